/*
 * Drives the battle's pause menu through one new game by emulated taps, with the tests run in name
 * order so each starts where the previous one stopped. start reaches a battle through
 * BattleMenuInventoryTest.toBattle, and every test works on that one scene. The tests read the
 * scene's state, battleSubState and active fields, and its Player fields, by reflection. They open
 * the pause menu (state 2), toggle sound, open and close help (substate 1) and resume. The last
 * test swaps in another Displayable to check that the clock freezes while hidden and that resuming
 * returns to the game menu (state 5) shown before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static test.Emulator.await;
import static test.Emulator.field;
import static test.Emulator.state;
import static unnamed.BattleMenuInventoryTest.onEventThread;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import test.Emulator;
import test.GameConfig;
import test.MIDletGeneral;

/** The battle's pause menu in one run of a new game, the methods in name order, by taps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleMenuPauseTest {
    /**
     * Set once in start and shared by all four tests.
     */
    private static BattleScene battle;

    @BeforeClass
    public static void start() throws Exception {
        battle = BattleMenuInventoryTest.toBattle();
    }

    /** Whether this player of the battle plays (each of its clips lasts 0.2 s). */
    private static boolean plays(String player) throws Exception {
        // A player reads STARTED only while a clip plays, so a finished click reads false again.
        return ((Player) field(battle, player)).getState() == Player.STARTED;
    }

    @Test
    public void a_thePauseButtonStopsTheBattleAndTheFirstCardTogglesTheSound() throws Exception {
        // The pause button stops the battle; its own click plays on swSound.
        Emulator.tap(608, 330);
        assertEquals(2, state(battle));
        assertEquals(0, field(battle, "battleSubState"));
        assertFalse((Boolean) field(battle, "active"));
        assertTrue(GameConfig.soundOn);
        // Waiting for that click to end keeps it from being taken for a click of the sound toggle
        // below.
        await("the pause button's click played", 3000, () -> !plays("swSound"));
        // The first card flips GameConfig.soundOn; turning sound on plays musicOnSound instead of
        // the click.
        Emulator.tap(120, 200);
        assertFalse(GameConfig.soundOn);
        assertFalse("sound off: no click", plays("swSound"));
        Emulator.tap(120, 200);
        assertTrue(GameConfig.soundOn);
        assertTrue("sound on: its jingle", plays("musicOnSound"));
    }

    @Test
    public void b_theHelpCardOpensAPageThatTheCornerCloses() throws Exception {
        // The help card; the tap at (120, 200) then hits where the sound card lies, and soundOn
        // staying true shows the cards are inactive there.
        Emulator.tap(260, 200);
        assertEquals(1, field(battle, "battleSubState"));
        Emulator.tap(120, 200);
        assertTrue("the cards do not answer on the help page", GameConfig.soundOn);
        // The corner button goes from help back to substate 0.
        Emulator.tap(600, 20);
        assertEquals(0, field(battle, "battleSubState"));
    }

    @Test
    public void c_theLastCardResumesTheBattle() throws Exception {
        // Resuming sets state 1 and active again.
        Emulator.tap(550, 200);
        assertEquals(1, state(battle));
        assertTrue((Boolean) field(battle, "active"));
    }

    @Test
    public void d_anInterruptionPausesTheClockAndResumeGoesBackToTheMenuItCameFrom() throws Exception {
        // The menu button opens the game menu (state 5); the next tap is the one that closes a
        // tutorial step in BattleMenuInventoryTest.
        Emulator.tap(520, 330);
        Emulator.tap(400, 200);
        assertEquals(5, state(battle));
        // the phone shows something else, as an incoming call does, then the game again
        onEventThread(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form("call")));
        Emulator.waitFor(Form.class, 3000);
        await("the pause menu", 3000, () -> state(battle) == 2);
        // The clock is sampled, then sampled again 200 ms later; an unchanged value shows it
        // stopped.
        int frozen = battle.getElapsedTime();
        Thread.sleep(200);
        assertEquals("the clock stands", frozen, battle.getElapsedTime());
        // Bringing the loading canvas back restarts the clock but keeps the pause menu up.
        onEventThread(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(MIDletGeneral.loadingCanvas));
        Emulator.waitFor(LoadingCanvas.class, 3000);
        await("the clock runs", 3000, () -> battle.getElapsedTime() > frozen);
        assertEquals(2, state(battle));
        // The resume card now returns to state 5, the menu shown before the call, not straight to
        // the battle.
        Emulator.tap(550, 200);
        assertEquals(5, state(battle));
        // That menu's corner button goes back to the battle, state 1.
        Emulator.tap(580, 20);
        assertEquals(1, state(battle));
    }
}
