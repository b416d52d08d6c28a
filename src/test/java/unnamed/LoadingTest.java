/*
 * Checks LoadingCanvas's tip choice and progress bar against a blank MIDlet, so the game's own
 * screens take no part. Steps is a TimedScreen whose load calls advanceProgress a set number of
 * times and then blocks on a latch; this lets a test read the bar in the middle of a load. begin
 * runs beginLoading on the event thread. load reads the private static tipIndex and then waits
 * until the new screen is current and the private state byte is back to 0. Test a checks that a
 * round of tipTexts.length loads shows each tip once. Test b checks that progress stops at
 * progressMax and the bar's end follows it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.Emulator.await;
import static test.Emulator.field;
import static unnamed.BattleMenuInventoryTest.onEventThread;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import test.Emulator;
import test.GameConfig;

/** The loading screen between two screens: its bar and its tips. The canvas starts on the menu screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadingTest {
    /**
     * Shown on the display once and read for its barEndX field.
     */
    private static LoadingCanvas canvas;

    /** A screen whose load advances the bar by the given steps and then waits until let go. */
    private static final class Steps extends TimedScreen {
        /**
         * Opened once load has made its steps, so a test can read progress before the load ends.
         */
        final CountDownLatch loading = new CountDownLatch(1);
        /**
         * Holds load until the test opens it.
         */
        final CountDownLatch go = new CountDownLatch(1);
        private final int steps;

        Steps(int steps) {
            this.steps = steps;
            // With no steps there is nothing to observe mid-load, so go starts open and load
            // returns at once.
            if (steps == 0)
                go.countDown();
        }

        public void load() {
            for (int i = 0; i < steps; i++)
                LoadingCanvas.advanceProgress();
            loading.countDown();
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Drawing and input are unused: only load matters here.
         */
        public void paint(Graphics g) {
        }

        public void unload() {
        }

        public void pointerPressed(int x, int y) {
        }

        public void pointerReleased(int x, int y) {
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Display display = Display.getDisplay(Emulator.start(Emulator.Blank.class));
        // The canvas starts on an ImageLoader built with 3.
        canvas = new LoadingCanvas(new ImageLoader(3));
        display.setCurrent(canvas);
        Emulator.sync();
    }

    /**
     * Reads a private static field of LoadingCanvas; a static field needs no instance, hence null.
     */
    private static Object loading(String name) throws Exception {
        java.lang.reflect.Field field = LoadingCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Starts loading the next screen on the event thread, as the game's taps do. */
    private static void begin(TimedScreen next) throws InterruptedException {
        onEventThread(() -> LoadingCanvas.beginLoading(next));
    }

    /** Loads the next screen and returns the tip shown while it loads. */
    private static int load(TimedScreen next) throws Exception {
        begin(next);
        // Read right after beginLoading returns on the event thread, so it is the tip chosen for
        // this load.
        int tip = (Integer) loading("tipIndex");
        // Both conditions are required: the screen set and the loader idle, so the next begin
        // never overlaps a running load.
        await("the load's end", 5000, () -> LoadingCanvas.getScreen() == next && (Byte) loading("state") == 0);
        return tip;
    }

    @Test
    public void a_noTipComesAgainUntilAllWereShown() throws Exception {
        int tips = GameConfig.tipTexts.length;
        Set<Integer> round = new HashSet<Integer>();
        // tips loads giving tips distinct values means no tip repeats within a round.
        for (int i = 0; i < tips; i++)
            round.add(load(new Steps(0)));
        assertEquals(tips, round.size());
        // the next load finds every tip shown and starts a new round
        load(new Steps(0));
        // The tip of the load that started the new round is left out of the count.
        round.clear();
        for (int i = 0; i < tips; i++)
            round.add(load(new Steps(0)));
        assertEquals(tips, round.size());
    }

    @Test
    public void b_theBarGrowsWithTheStepsUpToItsFullWidth() throws Exception {
        // Twenty of 49 steps: the bar ends at 113 + (int) (414 * 20 / 49) = 113 + 168 = 281.
        Steps next = new Steps(20);
        begin(next);
        next.loading.await();
        assertEquals(49, LoadingCanvas.progressMax);
        assertEquals(20, LoadingCanvas.progress);
        await("the bar drawn", 2000, () -> (Integer) field(canvas, "barEndX") == 113 + (int) (414f * 20 / 49));
        // Let go and awaited to its end, so the next load starts from an idle loader.
        next.go.countDown();
        await("the load's end", 5000, () -> (Byte) loading("state") == 0);

        // 80 steps exceed 49, yet progress stops at 49 and the bar reaches its full end at 527.
        next = new Steps(80);
        begin(next);
        next.loading.await();
        assertEquals(49, LoadingCanvas.progress);
        await("the full bar drawn", 2000, () -> (Integer) field(canvas, "barEndX") == 113 + 414);
        // Let go so the loader does not stay blocked after the test.
        next.go.countDown();
    }
}
