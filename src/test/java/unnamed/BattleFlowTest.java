/*
 * Drives one shared battle through the tests in name order, keeping it and its hero in static
 * fields that are replaced when the defeat and victory tests load a new battle. Input goes through
 * Emulator's taps and drags, which return once the canvas has handled them. Private fields are
 * read and written by reflection. Any direct change to hero or unit state runs through
 * onEventThread, so it does not interleave with a frame. Hit points, rage, experience and kill
 * counts are set directly, in place of long play.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleMenuInventoryTest.onEventThread;
import static test.Emulator.await;
import static test.Emulator.field;
import static test.Emulator.state;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import test.Emulator;
import test.GameConfig;
import test.Hero;
import test.Item;
import test.MIDletGeneral;
import test.Stage;

/**
 * A new game's battle from its load to the next stage, in one run (the methods in name order, each
 * where the one before stopped), by taps and drags at the places BattleScene.hitTest knows: the
 * joystick round (82, 214), the A button (484, 208), the skill bar at y 330 and the 78 button
 * (545, 253) of the cards and end screens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleFlowTest {
    /**
     * Reassigned after each new battle loads, so later tests act on the scene and hero currently
     * shown.
     */
    private static BattleScene battle;
    private static Hero hero;

    @BeforeClass
    public static void start() throws Exception {
        battle = Emulator.newGame(Emulator.startToMenu());
        // Read after awaitBattle has seen BattleScene.hero non-null.
        hero = BattleScene.hero;
    }

    /**
     * getDeclaredField finds only fields declared on the owner's own runtime class, not inherited
     * ones.
     */
    static void set(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** The first live unit of this level (-1: any) within the hero's reach, or null. */
    static Stage inReach(int level) {
        // Goes through the units in slot order, skipping empty slots and units with no hit points
        // left.
        for (Stage unit : BattleScene.units)
            if (unit != null && unit.currentHp > 0 && unit.checkHit(BattleScene.hero, 4000)
                    && (level < 0 || unit.getLevel() == level))
                return unit;
        return null;
    }

    static Stage awaitInReach(final int level) throws Exception {
        // Polls every 20 ms for up to 30 s, then asks again to return the unit.
        await("a unit within reach", 30000, () -> inReach(level) != null);
        return inReach(level);
    }

    /** A on the attack button until the unit falls; its hit points are cut first (a shortcut of many blows). */
    static void strikeDown(final Stage unit) throws Exception {
        // With one hit point left, the first blow that lands fells the unit; the loop taps A every
        // 200 ms and fails after 60 taps.
        onEventThread(() -> unit.setCurrentHp(1));
        for (int i = 0; unit.currentHp > 0; i++) {
            assertTrue("the unit falls", i < 60);
            Emulator.tap(484, 208);
            Thread.sleep(200);
        }
    }

    /** One joystick stroke from the centre toward (dx, dy), held for ms. */
    static void stick(int dx, int dy, long ms) throws Exception {
        // Pressing on the joystick centre and dragging sets the direction; the release at the same
        // point ends the stroke.
        Emulator.press(82, 214);
        Emulator.drag(82 + dx, 214 + dy);
        Thread.sleep(ms);
        Emulator.release(82 + dx, 214 + dy);
    }

    /** A short joystick stroke toward the screen point (the hero stands at 320, 180). */
    static void stepToward(int x, int y) throws Exception {
        // The +1 keeps d above zero when the point is the hero's own. Toward (420, 180): dx 100,
        // dy 0, d 101, giving a stroke of (31, 1), since "| 1" makes each component odd and so
        // never zero.
        float dx = x - 320, dy = y - 180, d = (float) Math.sqrt(dx * dx + dy * dy) + 1;
        stick(Math.round(30 * dx / d) | 1, Math.round(30 * dy / d) | 1, 50);
    }

    /** Short strokes toward each drop on the map until the hero has walked over them all. */
    static void pickUpDrops() throws Exception {
        // The inner condition is reread after every stroke, so it moves on once the slot is empty
        // or its item has no sprite; there is no step limit.
        for (int i = 0; i < 5; i++)
            for (Item item; (item = GameConfig.groundDrops[i]) != null && item.getSprite() != null;) {
                Sprite drop = item.getSprite();
                stepToward(drop.getX() + drop.getWidth() / 2, drop.getY() + drop.getHeight() / 2);
            }
    }

    @Test
    public void a_aNewGameLoadsTheStageWithHeroUnitsAndBossAndStartsTheClock() throws Exception {
        // The scene starts in state 9, and the first item slot holds type 6, the first hero weapon
        // type of MoveData.
        assertEquals("the prologue", 9, state(battle));
        assertEquals("the hero's parts", 8, hero.parts.length);
        Object[] parts = (Object[]) field(battle, "spawners");
        for (int i = 0; i < parts.length; i++)
            assertEquals("stage 0 fills spawner slots 0, 1 and 4", i == 0 || i == 1 || i == 4, parts[i] != null);
        int[] levels = {0, 1, 0, 1};
        for (int i = 0; i < 4; i++)
            assertEquals(levels[i], BattleScene.units[i].getLevel());
        Stage boss = (Stage) field(battle, "boss");
        assertEquals("the boss is type stage + 4", 4, boss.getLevel());
        assertEquals(10000, field(battle, "campSupply"));
        assertEquals(6, GameConfig.itemSlots[0].getType());
        assertNull(GameConfig.equipSlots[6]);
        // Two reads 200 ms apart must differ, proving the battle clock advances.
        int t = battle.getElapsedTime();
        Thread.sleep(200);
        assertTrue("the clock runs", battle.getElapsedTime() > t);
    }

    @Test
    public void b_tapsAdvanceTheIntroDialogueThroughItsCameraPanToTheBattle() throws Exception {
        // The 78 button only answers once the prologue has reached step 1; the tap then sets state
        // 0.
        await("the prologue typed", 10000, () -> (Integer) field(battle, "prologueStep") == 1);
        Emulator.tap(545, 253);
        assertEquals(0, state(battle));
        await("the first line", 3000, () -> (Integer) field(battle, "scriptStep") == 0);
        int x = BattleScene.offsetX;
        Emulator.tap(320, 180);
        await("the pan to the enemy and its line", 3000, () -> (Integer) field(battle, "scriptStep") == 2);
        // The pan shifts offsetX by 560, and the hero's screen x moves with the map: 320 - 560.
        assertEquals("panned by the stage's distance", x - 560, BattleScene.offsetX);
        assertEquals("the hero stays on its map point", 320 - 560, hero.getScreenX());
        Emulator.tap(320, 180);
        await("the pan back and the chapter card", 5000, () -> state(battle) == 8);
        assertEquals(x, BattleScene.offsetX);
        Emulator.tap(545, 253);
        assertEquals(1, state(battle));
        assertTrue((Boolean) field(battle, "active"));
    }

    @Test
    public void c_theJoystickMovesTheHeroAndScrollsTheMapUpToItsWalls() throws Exception {
        // The drag to (60, 200) is 22 pixels left and 14 up of the joystick centre.
        float x = hero.posX, y = hero.posY;
        int offsetX = BattleScene.offsetX;
        Emulator.press(82, 214);
        Emulator.drag(60, 200);
        Thread.sleep(300);
        assertEquals(hero.walkState, hero.state);
        assertTrue("left", hero.posX < x);
        assertTrue("up", hero.posY < y);
        // The map offset changes by the hero's travel, truncated to int, so the hero stays at the
        // screen centre (320, 180).
        assertEquals("the map scrolls under the hero", offsetX + (int) (x - hero.posX), BattleScene.offsetX);
        assertEquals(320, hero.getScreenX());
        assertEquals(180, hero.getScreenY());
        // After 3 s the hero has reached the walls; two reads 300 ms apart must then match
        // exactly.
        Thread.sleep(3000);
        float stopX = hero.posX, stopY = hero.posY;
        Thread.sleep(300);
        assertEquals("the walls stop it", stopX, hero.posX, 0);
        assertEquals(stopY, hero.posY, 0);
        assertTrue("on the floor (381, 310 on)", stopX > 381 && stopY > 310);
        Emulator.release(60, 200);
        assertEquals(0, hero.state);
    }

    @Test
    public void ca_anEdgeArrowPointsOnlyAtAUnitOffScreen() throws Exception {
        // Filled inside the event-thread lambda, which can only write into an effectively final
        // array.
        final int[][] rays = new int[2][];
        onEventThread(() -> {
            Stage far = BattleScene.units[0], near = BattleScene.units[1];
            // The unit positions are saved and restored within the same event-thread turn, so no
            // frame sees the moved units.
            float[] kept = {far.posX, far.posY, near.posX, near.posY};
            far.posX = hero.posX + 1000;
            far.posY = hero.posY;
            near.posX = hero.posX + 10;
            near.posY = hero.posY;
            // Painting into an offscreen image fills rayTable; its rows are cloned before the
            // positions are restored.
            battle.paint(Image.createImage(640, 360).getGraphics());
            try {
                int[][] table = (int[][]) field(battle, "rayTable");
                rays[0] = table[0].clone();
                rays[1] = table[1].clone();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            far.posX = kept[0];
            far.posY = kept[1];
            near.posX = kept[2];
            near.posY = kept[3];
        });
        // Row 0 belongs to units[0], placed 1000 to the right of the hero, so its arrow sits at x
        // 640.
        assertEquals("the far unit's arrow on the right edge", 640, rays[0][0]);
        assertArrayEquals("none for the unit beside the hero", new int[] {0, 0}, new int[] {rays[1][0], rays[1][1]});
    }

    /** Each unit's state (-2 for an empty slot). */
    private static int[] unitStates() {
        // -2 marks an empty slot, keeping it apart from every real state.
        int[] states = new int[BattleScene.units.length];
        for (int i = 0; i < states.length; i++)
            states[i] = BattleScene.units[i] == null ? -2 : BattleScene.units[i].state;
        return states;
    }

    @Test
    public void d_afterTheGameMenuTheUnitsKeepTheirStatesAndTheAButtonHurtsOneWithinReach() throws Exception {
        // The tap at (520, 330) opens the game menu.
        Emulator.tap(520, 330);
        Emulator.tap(400, 200); // closes tutorial step 1
        final int[][] states = new int[2][];
        // the states read and the menu closed in one turn of the event thread, where frames run too
        onEventThread(() -> {
            states[0] = unitStates();
            // The menu is closed by calling the canvas directly, so the states are read and the
            // menu closed with no frame in between.
            MIDletGeneral.loadingCanvas.pointerPressed(580, 22);
            MIDletGeneral.loadingCanvas.pointerReleased(580, 22);
            states[1] = unitStates();
        });
        assertEquals(1, state(battle));
        assertArrayEquals(states[0], states[1]);
        final Stage unit = awaitInReach(-1);
        final int hp = unit.currentHp;
        // Taps A every 200 ms until the unit's hit points change, failing after 30 taps.
        for (int i = 0; unit.currentHp == hp; i++) {
            assertTrue("a blow lands", i < 30);
            Emulator.tap(484, 208);
            Thread.sleep(200);
        }
        assertEquals(hp - unit.lastDamage, unit.currentHp);
        // Damage is attack rating minus defense, times 3/2 in integer maths on a critical: a base
        // of 41 gives 61.
        int base = hero.getAttackRating(-1) - unit.getDefense();
        assertEquals(unit.critical == 1 ? base * 3 / 2 : base, unit.lastDamage);
        assertTrue("its damage popup", unit.damagePopups[0] >= 0 || unit.damagePopups[1] >= 0 || unit.damagePopups[2] >= 0);
        Thread.sleep(2100); // a new chain
        Emulator.tap(484, 208);
        // The first tap of a new chain puts the hero in readyState; once that blow ends, the next
        // tap gives readyState + 1.
        assertEquals(hero.readyState, hero.state);
        await("the first blow's end", 3000, () -> hero.state < hero.readyState);
        Emulator.tap(484, 208);
        assertEquals("the chain's second blow", hero.readyState + 1, hero.state);
    }

    /** A, then the full-rage skill: its lightning lets every unit strike again (each strikes once till then). */
    static void fullRage() throws Exception {
        // The chain is started first because the full-rage button at (432, 330) is tapped while
        // the hero is in readyState or later.
        while (BattleScene.hero.state < BattleScene.hero.readyState)
            Emulator.tap(484, 208);
        Emulator.tap(432, 330);
        assertTrue(BattleScene.hero.getRage() < 10);
        assertTrue(((int[]) field(battle, "cooldowns"))[5] > 30);
        // Waits for effect slot 0 to start and then to end, with the hero back below attackState.
        await("the lightning", 3000, () -> ((int[][]) field(battle, "effectAnimations"))[0][0] != 0);
        await("its end", 3000, () -> ((int[][]) field(battle, "effectAnimations"))[0][0] == 0
                && BattleScene.hero.state < BattleScene.hero.attackState);
    }

    @Test
    public void e_deathRevivesTheHeroWhileTheLivesPurchaseIsOwnedElseTheBattleIsLost() throws Exception {
        // With reviveOwned set to 1, the hero's death ends in a revive instead of a defeat.
        GameConfig.reviveOwned = 1; // the lives purchase, paid in the test (the billing stand-in never pays)
        fullRage();
        onEventThread(() -> hero.setCurrentHp(1)); // a shortcut of many blows
        // With one hit point left, any unit's blow fells the hero; the revive restores full hit
        // points and leaves 2 lives.
        await("the hero falls", 20000, () -> hero.state == hero.deathState);
        await("and rises", 10000, () -> hero.state != hero.deathState);
        assertEquals(hero.getMaxHp(), hero.currentHp);
        assertEquals(2, field(battle, "lives"));
        assertEquals(1, state(battle));
        GameConfig.reviveOwned = 0;
        // Full rage needs rage again after its first use.
        onEventThread(() -> hero.setRage(1000)); // a shortcut of 50 s of rage gain
        fullRage();
        onEventThread(() -> hero.setCurrentHp(1));
        // Without the purchase the death leads to state 6, the defeat screen, and the battle
        // stops.
        await("the defeat screen", 30000, () -> state(battle) == 6);
        assertFalse((Boolean) field(battle, "active"));
        Thread.sleep(300);
        Emulator.tap(545, 253);
        // Passing the old scene makes awaitBattle wait for a new one, and the static fields follow
        // it.
        battle = Emulator.awaitBattle("the battle again", battle);
        hero = BattleScene.hero;
        assertEquals("from the slot the defeat saved", 0, GameConfig.currentStage);
        assertEquals(0, state(battle));
    }

    @Test
    public void f_theSkillButtonsHealAndSpendOrGiveRageUnderCooldowns() throws Exception {
        // The reloaded battle opens with its intro again (state 0), so this test starts by
        // skipping it.
        Emulator.skipIntro(battle);
        onEventThread(() -> hero.setCurrentHp(100));
        Emulator.tap(132, 330);
        int[] cooldowns = (int[]) field(battle, "cooldowns");
        // Rage goes from 1000 to 700 for the heal, back to 1000 with the war cry, and to 250 for
        // power; the tolerance of 10 allows for rage gained between reads.
        assertEquals("heal: 300 rage", 700, hero.getRage(), 10);
        assertEquals("a third of the maximum", 200, hero.currentHp);
        assertTrue(cooldowns[0] > 30);
        Emulator.tap(192, 330);
        assertEquals("war cry: 300 rage", 1000, hero.getRage(), 10);
        assertTrue(cooldowns[1] > 70);
        Emulator.tap(252, 330);
        assertEquals("power: 750 rage", 250, hero.getRage(), 10);
        assertTrue(hero.isSkillOneActive());
        // Skill one active makes the attack rating force × 6/5, so a force of 50 gives 60.
        assertEquals(hero.getForce() * 6 / 5, hero.getAttackRating(-1));
        // A second war cry while it cools gives nothing, and guard at 250 rage is refused, leaving
        // cooldown slot 3 at 0.
        Emulator.tap(192, 330);
        Emulator.tap(312, 330);
        assertEquals("no rage from a cooling war cry, no guard without 750 rage", 250, hero.getRage(), 10);
        assertEquals(0, cooldowns[3]);
    }

    @Test
    public void fa_anEffectShownOverATimedOneHandsBackToItOnce() throws Exception {
        // Both effects are shown in one event-thread turn: effect 1 replaces the timed effect 0,
        // which is queued to come back once.
        onEventThread(() -> {
            hero.showEffect(0); // full rage's
            hero.showEffect(1); // then a level-up's
        });
        await("the level-up's effect ends", 3000, () -> (Integer) field(hero, "animationIndex") != 1);
        assertEquals("full rage's again", 0, field(hero, "animationIndex"));
        assertEquals("and nothing queued", -1, field(hero, "queuedAnimationIndex"));
        await("its end", 3000, () -> (Integer) field(hero, "animationIndex") == -1);
    }

    @Test
    public void g_aFallenUnitGivesExperienceAndALevelUpRaisesLevelAndPoints() throws Exception {
        stick(-22, -14, 500); // toward the units, not so near the walls that their drops fall beyond reach
        set(battle, "killCount", 8); // a shortcut of eight kills: the next one calls the boss
        // At 95 experience the kill brings the hero to at least 105, level 1 and 3 stat points.
        onEventThread(() -> hero.setExperience(95));
        final Stage unit = awaitInReach(-1);
        strikeDown(unit);
        // Done once the unit object is no longer in any unit slot.
        await("the unit's death and its place taken", 10000, () -> !java.util.Arrays.asList(BattleScene.units).contains(unit));
        assertEquals(9, field(battle, "killCount"));
        assertTrue(hero.getExperience() >= 105);
        assertEquals(1, GameConfig.heroLevel);
        assertEquals(3, GameConfig.statPoints);
        assertTrue("the boss comes", (Boolean) field(battle, "bossSpawned"));
        assertEquals(4, ((Stage) field(battle, "boss")).getLevel());
    }

    @Test
    public void h_theBossFallsItsDropIsPickedUpAndVictoryLeadsToTheNextStage() throws Exception {
        strikeDown(awaitInReach(4));
        await("the level ends", 10000, () -> (Boolean) field(battle, "finished"));
        // The slot before dropWriteIndex in the five-slot ring: an index of 0 gives slot 4.
        Item gear = GameConfig.groundDrops[(GameConfig.dropWriteIndex + 4) % 5];
        assertEquals("the boss always leaves gear", 0, gear.getKind());
        pickUpDrops();
        // Searched backward from lastItemIndex for the same object the boss dropped.
        final int items = GameConfig.lastItemIndex;
        int at = items;
        while (at >= 0 && GameConfig.itemSlots[at] != gear)
            at--;
        assertTrue("the boss's gear in the inventory", at >= 0);
        await("the closing dialogue", 5000, () -> state(battle) == 3 && (Integer) field(battle, "scriptStep") == 0);
        Emulator.tap(320, 180);
        await("the victory screen", 5000, () -> state(battle) == 4);
        Emulator.tap(545, 253);
        battle = Emulator.awaitBattle("the next stage", battle);
        assertEquals(1, GameConfig.currentStage);
        assertEquals(1, field(battle, "stageIndex"));
        assertEquals("the saved level", 1, GameConfig.heroLevel);
        assertTrue(BattleScene.hero.getExperience() >= 105);
        assertEquals(items, GameConfig.lastItemIndex);
        // Carried into the next stage; the slot's item is compared by type and level, not by
        // identity.
        assertEquals(gear.getType(), GameConfig.itemSlots[at].getType());
        assertEquals(gear.getLevel(), GameConfig.itemSlots[at].getLevel());
        assertNotNull(field(battle, "boss"));
    }
}
