package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static test.Emulator.await;
import static test.Emulator.field;
import static test.Emulator.state;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import test.Emulator;
import test.GameConfig;
import test.Hero;
import test.Item;

/**
 * The battle's menu, tabs 0 (inventory, stat points) and 2 (talents), and the tutorial steps that
 * lead through them, in one run of a new game (the methods run in name order, each where the one
 * before stopped), by taps at the places BattleScene.hitTest knows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleMenuInventoryTest {
    private static BattleScene battle;

    /** From the title to a new game's battle (screenState 1): the intro taps. */
    static BattleScene toBattle() throws Exception {
        final BattleScene scene = Emulator.newGame(Emulator.startToMenu());
        Emulator.skipIntro(scene);
        return scene;
    }

    /** Taps and waits until the worker a grid or slot tap starts (UpdateThread, IncrementThread) is done. */
    static void tapAndWait(BattleScene scene, int x, int y) throws Exception {
        Emulator.tap(x, y);
        await("the menu worker", 5000, () -> !(Boolean) field(scene, "workerRunning") && !LoadingCanvas.busy);
        Emulator.sync();
    }

    /** Centre of inventory cell i (5 by 4 cells of 56 px from 348, 60). */
    static void tapCell(BattleScene scene, int i) throws Exception {
        tapAndWait(scene, 348 + 56 * (i % 5) + 28, 60 + 56 * (i / 5) + 28);
    }

    /** Tab i (0 to 3) of the menu's top row; 4 is the way back to the battle. */
    static void tapTab(int i) throws Exception {
        Emulator.tap(72 + 128 * i, 20);
    }

    /** Runs r on the MIDlet's event thread, where the game's own input and level-ups run. */
    static void onEventThread(final Runnable r) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            r.run();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Paints the scene into an image and counts the pixels of the colour in the rectangle. */
    static int pixels(final BattleScene scene, int x, int y, int w, int h, int colour) throws InterruptedException {
        final Image image = Image.createImage(640, 360);
        onEventThread(() -> scene.paint(image.getGraphics()));
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xffffff) == colour)
                n++;
        return n;
    }

    private static final int GREEN = 0x00ff00, RED = 0xff0000;

    /** The green or red difference after the attack value (row at statsY 75) or defence value (105). */
    private static int attackDiff(int colour) throws InterruptedException {
        return pixels(battle, 230, 75, 200, 22, colour);
    }

    private static int defenceDiff(int colour) throws InterruptedException {
        return pixels(battle, 230, 105, 200, 22, colour);
    }

    /** Experience as a kill gives it (Stage calls hero.gainExperience), on the thread the battle runs on. */
    private static void gainExperience(final int amount) throws InterruptedException {
        onEventThread(() -> BattleScene.hero.gainExperience(amount));
    }

    @BeforeClass
    public static void start() throws Exception {
        battle = toBattle();
    }

    @Test
    public void a_theMenuButtonOpensTheInventoryWithItsTutorialAndTheStarterWeaponEquips() throws Exception {
        Emulator.tap(520, 330);
        assertEquals(5, state(battle));
        assertEquals(0, field(battle, "currentTab"));
        assertEquals("tutorial step 1", 1, field(battle, "tutorialStep"));
        assertTrue((Boolean) field(battle, "isTeaching"));
        // a tap anywhere closes the step, and it never comes again
        Emulator.tap(400, 200);
        assertFalse((Boolean) field(battle, "isTeaching"));
        assertEquals(1, GameConfig.tutorialFlags[0]);

        Item weapon = GameConfig.itemSlots[0];
        assertEquals(6, weapon.getType());
        assertTrue("nothing equipped: the weapon's attack shows as a green gain", attackDiff(GREEN) > 0);
        Object oldGroup = BattleScene.hero.group;
        // the cursor starts on cell 0, so this tap is the second on it and equips
        tapCell(battle, 0);
        assertSame(weapon, GameConfig.equipSlots[6]);
        assertNull(GameConfig.itemSlots[0]);
        assertEquals(-1, GameConfig.lastItemIndex);
        assertNotSame("the hero's models were rebuilt", oldGroup, BattleScene.hero.group);
        assertEquals(GameConfig.skillModelPaths[0], ((String[]) field(BattleScene.hero, "modelPaths"))[6]);
        assertEquals(4 + 30, BattleScene.hero.getAttackRating(0));
    }

    @Test
    public void b_theWeaponSlotUnequipsBackIntoTheInventory() throws Exception {
        Object oldGroup = BattleScene.hero.group;
        tapAndWait(battle, 123, 114);
        assertEquals(5, field(battle, "equipCursor"));
        tapAndWait(battle, 123, 114);
        assertNull(GameConfig.equipSlots[6]);
        assertEquals(6, GameConfig.itemSlots[0].getType());
        assertEquals(-1, Hero.weaponType);
        assertNotSame(oldGroup, BattleScene.hero.group);
        assertEquals(GameConfig.modelPaths[6][0], ((String[]) field(BattleScene.hero, "modelPaths"))[6]);
        // an empty slot: a second tap does nothing
        tapAndWait(battle, 162, 130);
        tapAndWait(battle, 162, 130);
        assertEquals(0, GameConfig.lastItemIndex);
    }

    @Test
    public void c_armourSwapsWithTheEquippedPieceAndAWeakerOneShowsRed() throws Exception {
        // Two helmets as the battle drops them (Stage puts them on the ground); picking a drop up
        // needs a pixel collision of the art, which is blank here, so they go into the inventory
        // the way the pickup stores them.
        Item strong = new Item(0, 1, 3, 0, 0), weak = new Item(0, 1, 1, 0, 0);
        GameConfig.itemSlots[++GameConfig.lastItemIndex] = strong;
        GameConfig.itemSlots[++GameConfig.lastItemIndex] = weak;
        tapCell(battle, 1);
        tapCell(battle, 1);
        assertSame(strong, GameConfig.equipSlots[1]);
        assertSame(weak, GameConfig.itemSlots[1]);
        assertEquals(GameConfig.modelPaths[1][3], ((String[]) field(BattleScene.hero, "modelPaths"))[1]);
        assertEquals(30 + strong.getDefense(), BattleScene.hero.getDefense());

        assertEquals("the cursor stays on cell 1, now the weaker helmet", 1, field(battle, "cellIndex"));
        assertTrue("a weaker helmet's defence shows in red", defenceDiff(RED) > 0);
        assertEquals(0, defenceDiff(GREEN));
        tapCell(battle, 1);
        assertSame(weak, GameConfig.equipSlots[1]);
        assertSame("the replaced helmet goes to the front", strong, GameConfig.itemSlots[0]);
        assertEquals(1, GameConfig.lastItemIndex);
        tapCell(battle, 0);
        assertTrue("the stronger one now shows in green", defenceDiff(GREEN) > 0);
    }

    @Test
    public void d_theFourStatButtonsSpendThePointsOfALevel() throws Exception {
        tapTab(4);
        assertEquals(1, state(battle));
        gainExperience(GameConfig.levelExpTable[0]);
        assertEquals(1, GameConfig.heroLevel);
        assertEquals(3, GameConfig.statPoints);
        Emulator.tap(520, 330);
        Hero hero = BattleScene.hero;
        int maxHp = hero.getMaxHp(), strength = hero.getStrength(), force = hero.getForce(), agility = hero.getAgility(), spirit = hero.getSpirit();
        Emulator.tap(260, 163);
        assertEquals(strength + 1, hero.getStrength());
        assertEquals(maxHp + 10, hero.getMaxHp());
        Emulator.tap(260, 204);
        assertEquals(force + 1, hero.getForce());
        Emulator.tap(260, 245);
        assertEquals(agility + 1, hero.getAgility());
        assertEquals(0, GameConfig.statPoints);
        Emulator.tap(260, 286);
        assertEquals("no point left", spirit, hero.getSpirit());
        assertEquals(0, GameConfig.statPoints);
    }

    @Test
    public void e_theSelectedItemIsThrownAwayWithoutRewardBeforeTheMerchantTalent() throws Exception {
        assertEquals(0, field(battle, "cellIndex"));
        Emulator.tap(605, 310);
        assertEquals(0, GameConfig.lastItemIndex);
        assertEquals(6, GameConfig.itemSlots[0].getType());
        assertEquals(0, GameConfig.materialCounts[2] + GameConfig.materialCounts[3]);
        // the cursor on an empty cell: nothing to throw
        tapCell(battle, 2);
        Emulator.tap(605, 310);
        assertEquals(0, GameConfig.lastItemIndex);
    }

    @Test
    public void f_talentsUnlockOnlyWithPoints() throws Exception {
        tapTab(2);
        assertEquals(2, field(battle, "currentTab"));
        // talent 4 (cost 8) chosen while there are no points: the learn button does nothing
        Emulator.tap(402 + 29, 62 + 29);
        assertEquals(4, field(battle, "selectedSkill"));
        Emulator.tap(500, 185);
        assertEquals(0, BattleScene.hero.skillUnlocked[4]);
        tapTab(4);
        gainExperience(GameConfig.levelExpTable[2] - GameConfig.levelExpTable[0]);
        assertEquals(3, GameConfig.heroLevel);
        assertEquals(3, BattleScene.hero.getSkillPoints());
    }

    @Test
    public void g_level3OpensTheTalentTutorialWhichGivesTheMerchantTalent() throws Exception {
        Emulator.tap(520, 330);
        assertEquals(2, field(battle, "currentTab"));
        assertEquals("tutorial step 2", 2, field(battle, "tutorialStep"));
        // left alone, the step moves on after 5 s and unlocks talent 15 (cost 2) as a tap would
        await("tutorial step 3", 7000, () -> (Integer) field(battle, "tutorialStep") == 3);
        assertEquals(1, BattleScene.hero.skillUnlocked[15]);
        assertEquals(1, BattleScene.hero.getSkillPoints());
        Emulator.tap(100, 300);
        assertEquals(4, field(battle, "tutorialStep"));
        Emulator.tap(100, 300);
        assertEquals("step 5 goes back to the inventory", 0, field(battle, "currentTab"));
        assertEquals(5, field(battle, "tutorialStep"));
        Emulator.tap(100, 300);
        assertFalse((Boolean) field(battle, "isTeaching"));
        assertEquals(1, GameConfig.tutorialFlags[2]);
    }

    @Test
    public void h_talentsNeedTheirPrerequisites() throws Exception {
        tapTab(2);
        Emulator.tap(30 + 29, 62 + 29);
        Emulator.tap(500, 185);
        assertEquals(1, BattleScene.hero.skillUnlocked[0]);
        assertEquals(0, BattleScene.hero.getSkillPoints());
        tapTab(4);
        gainExperience(GameConfig.levelExpTable[7] - GameConfig.levelExpTable[2]);
        assertEquals(5, BattleScene.hero.getSkillPoints());
        Emulator.tap(520, 330);
        assertEquals("no tutorial the second time", 2, field(battle, "currentTab"));
        // talent 2 (cost 5) needs talents 1 and 7
        Emulator.tap(216 + 29, 62 + 29);
        Emulator.tap(500, 185);
        assertEquals(0, BattleScene.hero.skillUnlocked[2]);
        assertEquals(5, BattleScene.hero.getSkillPoints());
        // talent 1 (cost 5) needs talent 0, which is unlocked
        Emulator.tap(123 + 29, 62 + 29);
        Emulator.tap(500, 185);
        assertEquals(1, BattleScene.hero.skillUnlocked[1]);
        assertEquals(0, BattleScene.hero.getSkillPoints());
    }

    @Test
    public void i_withTheMerchantTalentAThrownItemPaysMaterials() throws Exception {
        tapTab(0);
        // the starter weapon, +5: 5 rubies and 5 / 2 dragon-soul stones
        tapCell(battle, 0);
        assertEquals(5, GameConfig.itemSlots[0].getEnhancement());
        Emulator.tap(605, 310);
        assertEquals(5, GameConfig.materialCounts[2]);
        assertEquals(2, GameConfig.materialCounts[3]);
        assertEquals(-1, GameConfig.lastItemIndex);
    }
}
