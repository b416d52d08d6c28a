package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleMenuInventoryTest.onEventThread;
import static unnamed.BattleMenuInventoryTest.state;
import static unnamed.GameStartTest.await;
import static unnamed.GameStartTest.field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import test.Emulator;
import test.GameConfig;
import test.Item;
import test.MIDletGeneral;

/** The battle's pause menu in one run of a new game, the methods in name order, by taps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleMenuPauseTest {
    private static BattleScene battle;

    @BeforeClass
    public static void start() throws Exception {
        battle = BattleMenuInventoryTest.toBattle();
    }

    /** When the sound stand-in last started this player of the battle (0: never), in ms. */
    private static long startedAt(String player) throws Exception {
        return (Long) field(field(battle, player), "startedAt");
    }

    @Test
    public void a_thePauseButtonStopsTheBattleAndTheFirstCardTogglesTheSound() throws Exception {
        Emulator.tap(608, 330);
        assertEquals(2, state(battle));
        assertEquals(0, field(battle, "battleSubState"));
        assertFalse((Boolean) field(battle, "active"));
        assertTrue(GameConfig.soundOn);
        long click = startedAt("swSound"), jingle = startedAt("musicOnSound");
        Emulator.tap(120, 200);
        assertFalse(GameConfig.soundOn);
        assertEquals("sound off: no click", click, startedAt("swSound"));
        Emulator.tap(120, 200);
        assertTrue(GameConfig.soundOn);
        assertTrue("sound on: its jingle", startedAt("musicOnSound") > jingle);
    }

    @Test
    public void b_theHelpCardOpensAPageThatTheCornerCloses() throws Exception {
        Emulator.tap(260, 200);
        assertEquals(1, field(battle, "battleSubState"));
        Emulator.tap(120, 200);
        assertTrue("the cards do not answer on the help page", GameConfig.soundOn);
        Emulator.tap(600, 20);
        assertEquals(0, field(battle, "battleSubState"));
    }

    @Test
    public void c_theLastCardResumesTheBattle() throws Exception {
        Emulator.tap(550, 200);
        assertEquals(1, state(battle));
        assertTrue((Boolean) field(battle, "active"));
    }

    @Test
    public void d_anInterruptionPausesTheClockAndResumeGoesBackToTheMenuItCameFrom() throws Exception {
        Emulator.tap(520, 330);
        Emulator.tap(400, 200);
        assertEquals(5, state(battle));
        // the phone shows something else, as an incoming call does, then the game again
        onEventThread(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form("call")));
        Emulator.waitFor(Form.class, 3000);
        await("the pause menu", 3000, () -> state(battle) == 2);
        int frozen = battle.getElapsedTime();
        Thread.sleep(200);
        assertEquals("the clock stands", frozen, battle.getElapsedTime());
        onEventThread(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(MIDletGeneral.loadingCanvas));
        Emulator.waitFor(LoadingCanvas.class, 3000);
        await("the clock runs", 3000, () -> battle.getElapsedTime() > frozen);
        assertEquals(2, state(battle));
        Emulator.tap(550, 200);
        assertEquals(5, state(battle));
        Emulator.tap(580, 20);
        assertEquals(1, state(battle));
    }

    @Test
    public void e_theThirdCardGoesBackToTheTitleMenuAndSavesTheGame() throws Exception {
        Emulator.tap(608, 330);
        Emulator.tap(410, 210);
        await("the title menu", 20000, () -> LoadingCanvas.getScreen() instanceof ImageLoader
                && GameStartTest.page((ImageLoader) LoadingCanvas.getScreen()) == 0);
        assertNull("the battle was released", BattleScene.world);
        assertFalse(GameConfig.isLoaded);
        assertEquals(0, GameConfig.selectedSlot);
        assertTrue(RecordStorage.openStore());
        try {
            assertEquals("one slot used", 1, RecordStorage.loadRetryCount());
            assertEquals(0, RecordStorage.loadCurrentIndex());
            Item weapon = RecordStorage.loadEntriesAlt(0)[0];
            assertEquals(6, weapon.getType());
            assertEquals(5, weapon.getTier());
            assertEquals("the last filled inventory cell", 0, RecordStorage.loadIndexedInts(0)[3]);
            assertEquals("tutorial step 1 done", 1, RecordStorage.loadCounterArray(0)[0]);
        } finally {
            RecordStorage.closeStore();
        }
    }
}
