/*
 * Drives the game's title and menu screen through one whole MIDlet run by pointer events, each
 * test starting on the page the previous one left. start records when each intro stage began by
 * polling the screen's private stage and timestamp fields every 5 ms. The tests move between pages
 * with tapTo, which waits for page(menu), and read private fields such as scrollX, offsets,
 * pageIndex, pressed and themePlayer, plus the static slot labels and tip index. The later tests
 * play and leave a game so it is saved, read the save back through RecordStorage, load it from its
 * slot, and end and restart the MIDlet. menu is reassigned after each battle to the screen that
 * leaving returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static test.Emulator.await;
import static test.Emulator.field;
import static test.Emulator.page;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import test.Emulator;
import test.GameConfig;
import test.Item;
import test.MIDletGeneral;
import test.Util;

/**
 * The title and menu screen's jobs in one run of the game, step by step (the methods run in name
 * order and each starts where the one before stopped), by the canvas's pointer events.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The label an empty save slot shows, compared with slotLabels.
     */
    private static final String EMPTY = "Нет записи";
    private static ImageLoader menu;
    /**
     * Indexed by intro stage; test a compares entries 1, 3, 4 and 5.
     */
    private static long[] seen = new long[6];

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(MIDletGeneral.class);
        menu = (ImageLoader) LoadingCanvas.getScreen();
        // the start time of each intro stage; the timestamp is read before the stage, so the last
        // reading within a stage is that stage's own
        long end = System.currentTimeMillis() + 12000;
        int stage;
        do {
            long timestamp = (Long) field(menu, "timestamp");
            stage = (Integer) field(menu, "stage");
            seen[stage] = timestamp;
            assertTrue("the intro ends; stage " + stage, System.currentTimeMillis() < end);
            Thread.sleep(5);
        } while (stage != 3);
        // The reading that ended the loop may carry the previous stage's timestamp, so stage 3's
        // own time is read once more.
        seen[3] = (Long) field(menu, "timestamp");
    }

    /** Taps and waits until the menu has slid to the page. */
    private static void tapTo(int x, int y, int page) throws Exception {
        Emulator.tap(x, y);
        // The slide to the page is given 3 s.
        await("page " + page, 3000, () -> page(menu) == page);
    }

    private static boolean themePlays() throws Exception {
        Player theme = (Player) field(menu, "themePlayer");
        // A theme not yet created counts as not playing.
        return theme != null && theme.getState() == Player.STARTED;
    }

    private static String[] slotLabels() throws Exception {
        // The labels are static in ImageLoader, so they outlive any one menu screen, and writing
        // to them (as test k does) changes what the game shows.
        java.lang.reflect.Field labels = ImageLoader.class.getDeclaredField("slotLabels");
        labels.setAccessible(true);
        return (String[]) labels.get(null);
    }

    private static int tipIndex() throws Exception {
        java.lang.reflect.Field index = LoadingCanvas.class.getDeclaredField("tipIndex");
        index.setAccessible(true);
        return (Integer) index.get(null);
    }

    @Test
    public void a_startRunsTheIntroStagesTwoSecondsEachOntoTheSoundPrompt() throws Exception {
        // Stages run 4, 5, 1, 3; each difference is one stage's length, for example seen[5] -
        // seen[4] for stage 4, and each must fall between 2 and 3 s.
        assertTrue(seen[5] > seen[4] && seen[1] > seen[5] && seen[3] > seen[1]);
        long[] stageTimes = {seen[5] - seen[4], seen[1] - seen[5], seen[3] - seen[1]};
        for (long t : stageTimes)
            assertTrue("a stage lasts 2 s: " + t, t >= 2000 && t < 3000);
        // Page 7 is the sound prompt.
        assertEquals(7, page(menu));
        // a fresh record store holds no save: the first one goes to slot 0
        assertEquals(-1, GameConfig.lastSaveSlot);
        assertEquals(0, GameConfig.usedSlotCount);
    }

    @Test
    public void b_soundOffLeadsToTheTitleAndTheMainMenuWithTheBackgroundSlidingBack() throws Exception {
        // The prompt's off button leads to the title (page 8), where the background sits scrolled
        // by 70.
        tapTo(487, 179, 8);
        assertFalse(GameConfig.soundOn);
        assertEquals(70, field(menu, "scrollX"));
        // On the main menu the title page lies at -640 and page 0 at 0, and the scroll is back to
        // 0.
        tapTo(320, 180, 0);
        int[] offsets = (int[]) field(menu, "offsets");
        assertEquals(-640, offsets[8]);
        assertEquals(0, offsets[0]);
        assertEquals(0, field(menu, "scrollX"));
        assertFalse(themePlays());
    }

    @Test
    public void c_settingsTurnTheSoundOnAndOffAndOffStopsTheTheme() throws Exception {
        // On settings (page 1), (401, 179) turns sound on and the theme starts within 2 s; (487,
        // 179) turns it off.
        tapTo(320, 114, 1);
        Emulator.tap(401, 179);
        assertTrue(GameConfig.soundOn);
        await("the theme", 2000, MenuTest::themePlays);
        Emulator.tap(487, 179);
        assertFalse(GameConfig.soundOn);
        // Twenty polls 20 ms apart show the theme does not restart over about 0.4 s.
        for (int i = 0; i < 20; i++, Thread.sleep(20))
            assertFalse("the theme stays stopped", themePlays());
        tapTo(600, 20, 0);
        // the settings page slid out to the right
        assertEquals(640, ((int[]) field(menu, "offsets"))[1]);
    }

    @Test
    public void d_helpHasSevenPagesWrappingBothWays() throws Exception {
        // Help opens on page 0; the previous button wraps to 6, and the first of seven taps on
        // next wraps from 6 back to 0.
        tapTo(320, 180, 4);
        assertEquals(0, field(menu, "pageIndex"));
        Emulator.tap(30, 195);
        assertEquals(6, field(menu, "pageIndex"));
        for (int i = 0; i <= 6; i++) {
            Emulator.tap(610, 195);
            assertEquals(i, field(menu, "pageIndex"));
        }
        tapTo(600, 20, 0);
    }

    @Test
    public void e_aPressReleasedOnAnotherButtonDoesNothing() throws Exception {
        tapTo(320, 180, 4);
        // The press marks the previous button as held in pressed[15].
        Emulator.press(30, 195);
        assertTrue(((boolean[]) field(menu, "pressed"))[15]);
        Emulator.release(610, 195);
        // pageIndex stays at 6, where test d left it: neither the pressed button's move (to 5) nor
        // the released one's (to 0) took place, and releasing clears the mark.
        assertEquals(6, field(menu, "pageIndex"));
        assertFalse(((boolean[]) field(menu, "pressed"))[15]);
        tapTo(600, 20, 0);
    }

    @Test
    public void f_creditsAndExitGoBack() throws Exception {
        // Credits (page 3) and the exit page (page 5) each lead back to page 0 without a new
        // screen.
        tapTo(320, 246, 3);
        tapTo(600, 20, 0);
        tapTo(320, 312, 5);
        tapTo(600, 340, 0);
        assertSame(menu, LoadingCanvas.getScreen());
    }

    @Test
    public void g_continueAndSurvivalShowEmptySlotsThatDoNothing() throws Exception {
        // Continue's slot page: bonusMode false and all three slots empty.
        tapTo(320, 48, 2);
        tapTo(320, 143, 6);
        assertFalse(BattleScene.bonusMode);
        assertEquals(java.util.Arrays.asList(EMPTY, EMPTY, EMPTY), java.util.Arrays.asList(slotLabels()));
        // A tap on an empty slot leaves the same screen and page 6 even after 300 ms.
        Emulator.tap(320, 106);
        Thread.sleep(300);
        assertSame(menu, LoadingCanvas.getScreen());
        assertEquals(6, page(menu));
        tapTo(600, 20, 2);
        // Survival's button reaches the same slot page with bonusMode set.
        tapTo(320, 209, 6);
        assertTrue(BattleScene.bonusMode);
        tapTo(600, 20, 2);
        tapTo(320, 275, 0);
    }

    @Test
    public void h_pauseStopsTheThemeAndResumePlaysItAgain() throws Exception {
        tapTo(320, 114, 1);
        tapTo(401, 179, 1);
        await("the theme", 2000, MenuTest::themePlays);
        // The canvas's pause and start counters are compared to show each call arrived once.
        int pauses = LoadingCanvas.pauseCount, starts = LoadingCanvas.startCount;
        // as MicroEmulator pauses the MIDlet when its window is minimised: the canvas stays current
        MIDletBridge.getMIDletAccess().pauseApp();
        for (int i = 0; i < 10; i++, Thread.sleep(20))
            assertFalse("no theme while paused", themePlays());
        // Resuming brings the theme back within 2 s.
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(pauses + 1, LoadingCanvas.pauseCount);
        assertEquals(starts + 1, LoadingCanvas.startCount);
        await("the theme again", 2000, MenuTest::themePlays);
        tapTo(600, 20, 0);
    }

    @Test
    public void i_aNewGameLeftThroughThePauseMenuFillsTheFirstSlot() throws Exception {
        BattleScene battle = Emulator.newGame(menu);
        int firstTip = tipIndex();
        // Loading a battle counts 101 steps; loading the menu afterwards counts 49.
        assertEquals(101, LoadingCanvas.progressMax);
        Emulator.skipIntro(battle);
        // the game menu's first tutorial step, done and closed
        Emulator.tap(520, 330);
        Emulator.tap(400, 200);
        // This corner closes the game menu back to the battle, which leaveBattle then leaves
        // through the pause menu.
        Emulator.tap(580, 22);
        menu = Emulator.leaveBattle();
        assertEquals(49, LoadingCanvas.progressMax);
        // The tip rotation goes on from the battle's load.
        assertTrue("the next tip is another one", tipIndex() != firstTip);
        assertNull("the battle was released", BattleScene.world);
        assertFalse(GameConfig.isNewGame);
        assertEquals(0, GameConfig.selectedSlot);
        assertEquals(0, GameConfig.lastSaveSlot);
        assertEquals(1, GameConfig.usedSlotCount);
        // The store must open; finally closes it even when an assertion fails.
        assertTrue(RecordStorage.openStore());
        try {
            assertEquals("one slot used", 1, RecordStorage.loadUsedSlotCount());
            assertEquals(0, RecordStorage.loadLastSaveSlot());
            Item weapon = RecordStorage.loadInventory(0)[0];
            assertEquals(6, weapon.getType());
            assertEquals(5, weapon.getEnhancement());
            // With only the weapon left, the last filled cell is 0.
            assertEquals("the last filled inventory cell", 0, RecordStorage.loadState(0)[3]);
            assertEquals("tutorial step 1 done", 1, RecordStorage.loadTutorialFlags(0)[0]);
        } finally {
            RecordStorage.closeStore();
        }
        tapTo(320, 48, 2);
        // The date read here must match the date part of slot 0's label; the time at its end is
        // matched only by pattern, since the minute can differ.
        int[] date = Util.getDate();
        tapTo(320, 143, 6);
        String[] labels = slotLabels();
        assertTrue(labels[0], labels[0].startsWith("Переход: 1  Бог уровень: 1   " + date[0] + "." + date[1] + "." + date[2] + "  "));
        assertTrue(labels[0], labels[0].matches(".*  \\d{1,2}:\\d{1,2}"));
        assertEquals(EMPTY, labels[1]);
        assertEquals(EMPTY, labels[2]);
    }

    @Test
    public void j_aFilledSlotLoadsItsBattleAnEmptyOneNot() throws Exception {
        // (320, 172) is the second, empty slot: nothing loads; (320, 106), the first, loads the
        // saved battle.
        Emulator.tap(320, 172);
        Thread.sleep(300);
        assertSame(menu, LoadingCanvas.getScreen());
        Emulator.tap(320, 106);
        BattleScene battle = Emulator.awaitBattle("the saved battle", null);
        assertEquals(0, GameConfig.selectedSlot);
        assertFalse(GameConfig.isNewGame);
        Emulator.skipIntro(battle);
        menu = Emulator.leaveBattle();
        // Leaving the loaded game saves it again into slot 0, so the count stays 1.
        assertEquals(1, GameConfig.usedSlotCount);
    }

    @Test
    public void k_exitOkEndsTheMidletAndAStartRestoresBothStores() throws Exception {
        // a paid purchase, as the billing form would report it (its stand-in always answers unpaid)
        new SmsSender(0).onPaymentResult(true);
        // The exit page's OK button is pressed through the emulator helper.
        tapTo(320, 312, 5);
        Emulator.press(50, 340);
        // released without Emulator.sync: the MIDlet's event queue ends with it
        ((InputMethodImpl) DeviceFactory.getDevice().getInputMethod()).pointerReleased(50, 340);
        // The emulator's private static instance is read to reach its launcher.
        java.lang.reflect.Field common = org.microemu.app.Common.class.getDeclaredField("instance");
        common.setAccessible(true);
        final org.microemu.app.Common emulator = (org.microemu.app.Common) common.get(null);
        // the emulator shows its launcher in the MIDlet's place; a new start must wait until it has
        await("the MIDlet's end", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof MIDletGeneral)
                && emulator.getLauncher().getCurrentMIDlet() == emulator.getLauncher());
        // Ending the MIDlet clears its static instance.
        assertNull(MIDletGeneral.instance);

        // A new start runs in a new JVM, whose statics are fresh: set them as such here, where the
        // emulator starts the MIDlet again in the same JVM and the same record stores.
        GameConfig.lastSaveSlot = -1;
        // The counters and slot 0's label are reset to a fresh start's values, so the checks after
        // the restart pass only if the start reads them back from the record stores.
        GameConfig.usedSlotCount = 0;
        GameConfig.smsSentCount = 0;
        GameConfig.expBoostOwned = 0;
        slotLabels()[0] = EMPTY;
        // Starts the MIDlet again in the same emulator and JVM.
        emulator.initMIDlet(true);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MIDletGeneral);
        // The save slot, the used count, the one paid purchase, the owned boost and slot 0's label
        // all come back from the stores.
        assertEquals(0, GameConfig.lastSaveSlot);
        assertEquals(1, GameConfig.usedSlotCount);
        assertEquals(1, GameConfig.smsSentCount);
        assertEquals(1, GameConfig.expBoostOwned);
        assertTrue(slotLabels()[0].startsWith("Переход: 1"));
    }
}
