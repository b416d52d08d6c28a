package test;

import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;
import org.microemu.device.ui.CommandUI;

/**
 * MicroEmulator without a window, in the test's own JVM, started as
 * {@code Headless --rms memory --resizableDevice 640 360 --appclassloader system <MIDlet>} starts it:
 * every start gets a fresh, empty record store. Pointer events and commands reach the MIDlet the way
 * the emulator's window delivers a mouse click or a soft key.
 */
public final class Emulator {

    /** A MIDlet that shows nothing, for tests that need only RecordStore or lcdui. */
    public static final class Blank extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** Starts the emulator and runs the MIDlet's startApp; returns the MIDlet. */
    public static MIDlet start(Class<? extends MIDlet> midlet) {
        Headless.main(new String[] {"--resizableDevice", "640", "360", "--appclassloader", "system", midlet.getName()});
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits until the current Displayable is a {@code type} and returns it; fails after timeoutMs. */
    public static <T extends Displayable> T waitFor(Class<T> type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no " + type.getSimpleName() + " shown; current: " + current());
            Thread.sleep(20);
        }
        return type.cast(current());
    }

    private static InputMethodImpl input() {
        return (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
    }

    /** Each pointer call returns once the Canvas has handled the event. */
    public static void press(int x, int y) throws InterruptedException {
        input().pointerPressed(x, y);
        sync();
    }

    public static void drag(int x, int y) throws InterruptedException {
        input().pointerDragged(x, y);
        sync();
    }

    public static void release(int x, int y) throws InterruptedException {
        input().pointerReleased(x, y);
        sync();
    }

    public static void tap(int x, int y) throws InterruptedException {
        press(x, y);
        release(x, y);
    }

    /** Fires the current Displayable's command with this label, as its soft key does. */
    public static void command(String label) {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (Enumeration<?> e = access.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command command = ((CommandUI) e.nextElement()).getCommand();
            if (command.getLabel().equals(label)) {
                access.commandAction(command, access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + access.getCurrent());
    }

    /** Waits until the MIDlet's event queue has run everything queued before this call. */
    public static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS))
            throw new AssertionError("event queue stuck");
    }
}
