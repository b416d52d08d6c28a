package test;

import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.concurrent.Callable;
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

import unnamed.BattleScene;
import unnamed.ImageLoader;
import unnamed.LoadingCanvas;

/**
 * MicroEmulator without a window, in the test's own JVM, started as
 * {@code Headless --resizableDevice 640 360 --appclassloader system <MIDlet>} starts it, with its
 * record stores in memory: every start gets a fresh, empty record store. Pointer events and commands
 * reach the MIDlet the way the emulator's window delivers a mouse click or a soft key. The game's
 * own ways from its start to a battle and back are here too, for every test class that takes them.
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

    /** Waits until the condition holds; fails after timeoutMs. */
    public static void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The screen the game's canvas shows. */
    public static Object screen() throws Exception {
        java.lang.reflect.Field screen = LoadingCanvas.class.getDeclaredField("screen");
        screen.setAccessible(true);
        return screen.get(null);
    }

    /** The menu's page once no slide is running (7 sound prompt, 8 title, 0 main menu, 2 game mode, ...), else -1. */
    public static int page(ImageLoader menu) throws Exception {
        if ((Boolean) field(menu, "scrolling") || (Integer) field(menu, "stage") != 3)
            return -1;
        return (Integer) field(menu, "currentIndex");
    }

    public static int state(BattleScene scene) throws Exception {
        return (Integer) field(scene, "screenState");
    }

    /** Starts MIDletGeneral and taps through the sound prompt ("on") and the title page to the main menu. */
    public static ImageLoader startToMenu() throws Exception {
        start(MIDletGeneral.class);
        final ImageLoader menu = (ImageLoader) screen();
        await("the sound prompt", 10000, () -> screen() == menu && page(menu) == 7);
        tap(401, 179);
        await("the title page", 3000, () -> page(menu) == 8);
        tap(320, 180);
        await("the main menu", 3000, () -> page(menu) == 0);
        return menu;
    }

    /** From the main menu: game mode, then its first row (new game); waits until the battle has loaded. */
    public static BattleScene newGame(ImageLoader menu) throws Exception {
        tap(320, 48);
        await("the game mode page", 3000, () -> page(menu) == 2);
        tap(320, 77);
        return awaitBattle("the battle", null);
    }

    /** Waits until a battle other than previous has loaded: its hero made, the bar full, its clock started. */
    public static BattleScene awaitBattle(String what, final BattleScene previous) throws Exception {
        await(what, 20000, () -> screen() instanceof BattleScene && screen() != previous && BattleScene.hero != null
                && LoadingCanvas.progress == LoadingCanvas.progressMax && ((BattleScene) screen()).getElapsedTime() < 100000);
        return (BattleScene) screen();
    }

    /** Taps through the prologue, the intro dialogue and the chapter card to the battle (screenState 1). */
    public static void skipIntro(BattleScene scene) throws Exception {
        for (int i = 0; state(scene) != 1; i++) {
            assertTrue("the intro ends", i < 100);
            tap(state(scene) == 0 ? 320 : 545, state(scene) == 0 ? 180 : 253);
            Thread.sleep(100);
        }
    }

    /** The battle's pause button, then the pause menu's third card: waits until the title menu shows. */
    public static ImageLoader leaveBattle() throws Exception {
        tap(608, 330);
        tap(410, 210);
        await("the title menu", 20000, () -> screen() instanceof ImageLoader
                && LoadingCanvas.progress == LoadingCanvas.progressMax && page((ImageLoader) screen()) == 0);
        return (ImageLoader) screen();
    }

    /** Waits until the MIDlet's event queue has run everything queued before this call. */
    public static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS))
            throw new AssertionError("event queue stuck");
    }
}
