/*
 * Tests two Util functions inside a running emulator. getDate is tested at fixed instants by
 * defining a fresh copy of Util whose System.currentTimeMillis calls are rewritten with ASM to
 * call UtilTest.currentTimeMillis, which returns the static now set just before each call.
 * drawTextLines is tested by the height it returns for text drawn into an offscreen image.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

public class UtilTest {

    /**
     * Font and Image need a running device, so the emulator starts once before any test, with the
     * MIDlet that shows nothing.
     */
    @BeforeClass
    public static void emulator() {
        Emulator.start(Emulator.Blank.class);
    }

    /**
     * Only the rewritten Util reads this, through currentTimeMillis; getDateAt sets it right
     * before invoking getDate.
     */
    private static long now;

    /** What System.currentTimeMillis() returns inside the Util that getDateAt loads. */
    public static long currentTimeMillis() {
        return now;
    }

    /** Util.getDate at a fixed instant: a fresh copy of Util whose clock is currentTimeMillis above. */
    private static int[] getDateAt(long instant) throws Exception {
        // Every name except test.Util is delegated to UtilTest's loader, so only Util is defined
        // anew, with fresh static state, each time getDateAt runs.
        ClassLoader loader = new ClassLoader(UtilTest.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("test.Util"))
                    return super.loadClass(name, resolve);
                try (InputStream in = getParent().getResourceAsStream("test/Util.class")) {
                    // With flag 0 no frames or max sizes are recomputed, which holds because a
                    // rewritten call keeps its descriptor and stack effect and only changes the
                    // owner class.
                    ClassWriter out = new ClassWriter(0);
                    new ClassReader(in).accept(new ClassAdapter(out) {
                        public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions) {
                            return new MethodAdapter(super.visitMethod(access, method, desc, signature, exceptions)) {
                                public void visitMethodInsn(int opcode, String owner, String called, String calledDesc) {
                                    // Only System.currentTimeMillis is redirected; the name and
                                    // descriptor stay, so the call binds to the public static
                                    // method above.
                                    boolean clock = owner.equals("java/lang/System") && called.equals("currentTimeMillis");
                                    super.visitMethodInsn(opcode, clock ? "test/UtilTest" : owner, called, calledDesc);
                                }
                            };
                        }
                    }, 0);
                    byte[] code = out.toByteArray();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        now = instant;
        // getDate must be a public static method without arguments, since it is looked up by name
        // and invoked with a null receiver.
        return (int[]) loader.loadClass("test.Util").getMethod("getDate").invoke(null);
    }

    @Test
    public void getDateIsUtcPlus8AcrossALeapDay() throws Exception {
        // 2024-02-28 15:30 UTC, then one hour and one day later
        assertArrayEquals(new int[] {2024, 2, 28, 23, 30}, getDateAt(1709134200000L));
        // The arrays hold year, month, day, hour and minute; 15:30 UTC plus 8 hours is 23:30, so
        // one hour later the date rolls over to the leap day at 00:30.
        assertArrayEquals(new int[] {2024, 2, 29, 0, 30}, getDateAt(1709137800000L));
        // Another 24 hours later the date must move from February 29 to March 1.
        assertArrayEquals(new int[] {2024, 3, 1, 0, 30}, getDateAt(1709224200000L));
        // the leap year's last day, 2024-12-31 04:00 UTC
        assertArrayEquals(new int[] {2024, 12, 31, 12, 0}, getDateAt(1735617600000L));
    }

    @Test
    public void drawTextLinesReturnsTheHeightOfTheRowsItDrew() {
        Font font = Font.getDefaultFont();
        int rows = Util.drawTextLines(Image.createImage(640, 360).getGraphics(), "a|b|c", 0, 0, 600, font, "|");
        // Each row is the font height plus 2 pixels, and "a|b|c" splits at "|" into three rows.
        assertEquals(3 * (font.getHeight() + 2), rows);
        // wider than w: "ab" then "cd" on a second row
        rows = Util.drawTextLines(Image.createImage(640, 360).getGraphics(), "ab|cd", 0, 0, font.stringWidth("ab"), font, "|");
        assertEquals(2 * (font.getHeight() + 2), rows);
        // one fitting line without a break is one row high
        rows = Util.drawTextLines(Image.createImage(640, 360).getGraphics(), "Опыт x1.5", 0, 0, 600, font, "/");
        assertEquals(font.getHeight() + 2, rows);
    }
}
