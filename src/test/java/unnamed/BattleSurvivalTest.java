/*
 * Plays a new game's battle and then a survival battle in one MIDlet run, the tests in name order
 * and each depending on the one before. The first test calls the emulator's pauseApp and startApp
 * directly. The second leaves the battle, which saves it, then taps through the modes and slot
 * pages and replaces the shared battle field with the loaded survival scene. The last two steer
 * the hero and strike with BattleFlowTest's helpers. The unit that test c finds at the camp is
 * kept in the static atCamp for test d, so d cannot run on its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static test.Emulator.await;
import static test.Emulator.field;
import static test.Emulator.state;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import test.Emulator;
import test.GameConfig;
import test.Stage;

/**
 * A new game's battle paused and resumed as MicroEmulator pauses a MIDlet (its window minimised and
 * restored), left for the title menu, and the survival mode loaded from the slot that leaving
 * saved, played to its end: one run, the methods in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleSurvivalTest {
    /**
     * Replaced in test b by the survival battle; tests c and d work on that scene.
     */
    private static BattleScene battle;

    @BeforeClass
    public static void start() throws Exception {
        battle = BattleMenuInventoryTest.toBattle();
    }

    @Test
    public void a_pausingTheMidletStopsTheBattleAndResumingShowsThePauseMenu() throws Exception {
        // pauseApp as the emulator calls it when its window is minimised; sync lets the event
        // queue handle it.
        MIDletBridge.getMIDletAccess().pauseApp();
        Emulator.sync();
        assertEquals(2, state(battle));
        assertFalse((Boolean) field(battle, "active"));
        // The first unit's x is sampled, then compared with a delta of 0 after 300 ms, so any
        // movement while paused fails.
        float x = BattleScene.units[0].posX;
        Thread.sleep(300);
        assertEquals("the units stand", x, BattleScene.units[0].posX, 0);
        // startApp alone leaves the pause menu up (state 2): only the resume card at (550, 200)
        // returns to the battle.
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(2, state(battle));
        Emulator.tap(550, 200);
        assertEquals(1, state(battle));
    }

    @Test
    public void b_theSlotPageShowsTheGameLeftAndSurvivalLoadsFromIt() throws Exception {
        // Leaving saves the game into a slot and yields the title menu screen.
        final ImageLoader menu = Emulator.leaveBattle();
        // (320, 48) opens the game modes (page 2), (320, 209) survival's slot page (page 6), and
        // (320, 106) the top slot.
        Emulator.tap(320, 48);
        await("the game modes", 3000, () -> Emulator.page(menu) == 2);
        Emulator.tap(320, 209);
        await("the slots", 3000, () -> Emulator.page(menu) == 6);
        Emulator.tap(320, 106);
        battle = Emulator.awaitBattle("the survival battle", battle);
        assertTrue(BattleScene.bonusMode);
        assertEquals("no intro", 1, state(battle));
        // Stage index 5 and no boss: survival's setup, with the first four units at levels 0 to 3.
        assertEquals(5, field(battle, "stageIndex"));
        assertNull("no boss", field(battle, "boss"));
        for (int i = 0; i < 4; i++)
            assertEquals("the survival table's first units", i, BattleScene.units[i].getLevel());
        assertEquals("the saved weapon", 6, GameConfig.itemSlots[0].getType());
    }

    @Test
    public void c_unitsFartherFromTheHeroThanFromTheCampMarchOnItAndDrainItsCharge() throws Exception {
        // The helper moves the hero; the next line checks it ended past (1200, 780), far from the
        // camp at (854, 566).
        BattleFlowTest.stick(23, 15, 2500);
        assertTrue("the hero far from the camp (854, 566)", BattleScene.hero.posX > 1200 && BattleScene.hero.posY > 780);
        // A campSupply below 10000 shows a unit has struck the camp; 30 s gives the units time to
        // march there.
        await("a blow at the camp", 30000, () -> (Integer) field(battle, "campSupply") < 10000);
        // Any unit within 64 px of the camp qualifies; if several do, the last of the four is
        // kept.
        for (int i = 0; i < 4; i++)
            if (BattleScene.units[i].distanceTo(854, 566) <= 64)
                atCamp = BattleScene.units[i];
        assertNotNull(atCamp);
    }

    /**
     * Filled by test c and read by test d.
     */
    private static Stage atCamp;

    @Test
    public void d_survivalEndsWhenItsTableIsUsedUpAndReplaysFromItsVictoryScreen() throws Exception {
        // The hero steps toward the unit's screen position until checkHit with 4000 succeeds; the
        // cap of 200 steps turns a hero that cannot reach it into a failure rather than an endless
        // loop.
        for (int i = 0; !atCamp.checkHit(BattleScene.hero, 4000); i++) {
            assertTrue("the hero walks back to the camp", i < 200);
            BattleFlowTest.stepToward(atCamp.getScreenX(), atCamp.getScreenY());
        }
        BattleFlowTest.set(battle, "killCount", 14); // a shortcut of fourteen kills: the table is used up
        BattleFlowTest.strikeDown(atCamp);
        // After the final kill, finished turns true and all four unit slots are cleared.
        await("the end", 10000, () -> (Boolean) field(battle, "finished"));
        for (int i = 0; i < 4; i++)
            assertNull(BattleScene.units[i]);
        // The victory screen (state 4) is awaited only after the drops are collected.
        BattleFlowTest.pickUpDrops();
        await("the victory screen, with no closing dialogue", 3000, () -> state(battle) == 4);
        // The victory screen's replay button starts survival again at state 1, with currentStage
        // back at 0.
        Emulator.tap(545, 253);
        assertEquals(1, state(Emulator.awaitBattle("survival again", battle)));
        assertEquals(0, GameConfig.currentStage);
    }
}
