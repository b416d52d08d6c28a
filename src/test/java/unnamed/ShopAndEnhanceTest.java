package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static test.Emulator.await;
import static test.Emulator.field;
import static test.Emulator.state;
import static unnamed.BattleMenuInventoryTest.tapCell;
import static unnamed.BattleMenuInventoryTest.tapTab;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import test.Emulator;
import test.GameConfig;
import test.Item;

/**
 * The battle menu's shop (tab 3) and enhance (tab 1) in one run of a new game, the methods in
 * name order. The billing form is the stand-in, which always answers unpaid; a paid answer is
 * given here the way a real form gives it, through the listener the game registered on it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopAndEnhanceTest {
    private static final int[][] ENTRIES = {{38, 78}, {38, 162}, {38, 246}, {240, 78}, {240, 162}, {240, 246}};
    private static BattleScene battle;

    @BeforeClass
    public static void start() throws Exception {
        battle = BattleMenuInventoryTest.toBattle();
        Emulator.tap(520, 330);
        Emulator.tap(400, 200);
        tapTab(3);
        assertEquals(3, field(battle, "currentTab"));
    }

    /** Selects shop entry i and taps the buy button; returns the billing form it opens, else null. */
    private static InfoForm buy(int i, boolean form) throws Exception {
        await("the shop's input", 3000, () -> (Integer) field(battle, "menuPhase") == 0);
        Emulator.tap(ENTRIES[i][0] + 36, ENTRIES[i][1] + 36);
        assertEquals(i, field(battle, "shopSelection"));
        Emulator.tap(560, 308);
        if (form)
            return Emulator.waitFor(InfoForm.class, 3000);
        Thread.sleep(300);
        assertFalse("entry " + i + " opens no form", Emulator.current() instanceof InfoForm);
        return null;
    }

    private static void backToTheShop() throws Exception {
        Emulator.waitFor(LoadingCanvas.class, 3000);
        assertEquals("the form does not pause the game", 5, state(battle));
        assertEquals(3, field(battle, "currentTab"));
    }

    private static int sentCountSaved() {
        assertTrue(RecordStorage.openStore());
        try {
            return RecordStorage.loadSentCount();
        } finally {
            RecordStorage.closeStore();
        }
    }

    private static int[] saveStateSaved() {
        assertTrue(RecordStorage.openStore());
        try {
            return RecordStorage.loadState(GameConfig.selectedSlot);
        } finally {
            RecordStorage.closeStore();
        }
    }

    private static int shopFlagSaved(int entry) {
        assertTrue(RmsStorage.open());
        try {
            return entry == 0 ? RmsStorage.readExpBoost() : entry == 1 ? RmsStorage.readRevive() : RmsStorage.readCampRegen();
        } finally {
            RmsStorage.close();
        }
    }

    private static String granted() {
        return "" + GameConfig.expBoostOwned + GameConfig.reviveOwned + GameConfig.campRegenOwned + " " + GameConfig.materialCounts[2] + " "
                + GameConfig.materialCounts[3] + " " + GameConfig.statPoints;
    }

    @Test
    public void a_eachEntryOpensTheBillingFormAndUnpaidGrantsNothing() throws Exception {
        for (int i = 0; i < 6; i++) {
            InfoForm form = buy(i, true);
            assertEquals(GameConfig.itemNames[i], form.getTitle());
            // the first form is left unpaid, the others by their back command
            Emulator.command(i == 0 ? "Оплатить" : "Назад");
            backToTheShop();
        }
        assertEquals("000 0 0 0", granted());
        assertEquals(0, GameConfig.smsSentCount);
        assertEquals(0, sentCountSaved());
    }

    @Test
    public void b_aPaidFormAppliesSavesAndCountsEachPurchaseUpToFour() throws Exception {
        String[] after = {"100 0 0 0", "110 0 0 0", "111 0 0 0", "111 5 0 0", "111 5 5 0", "111 5 5 3"};
        for (int i = 0; i < 6; i++) {
            InfoForm form = buy(i, i < 4);
            if (i < 4) {
                // the stand-in only answers unpaid: answer paid as a real form does, then go back
                ((PaymentCallback) field(form, "listener")).onPaymentResult(true);
                Emulator.command("Назад");
                backToTheShop();
            } else {
                // after four purchases an entry is granted without the form, with a message
                assertEquals(1, field(battle, "menuPhase"));
            }
            assertEquals("entry " + i, after[i], granted());
            assertEquals(Math.min(i + 1, 4), GameConfig.smsSentCount);
            assertEquals(Math.min(i + 1, 4), sentCountSaved());
            if (i < 3)
                assertEquals(1, shopFlagSaved(i));
        }
        int[] saved = saveStateSaved();
        assertEquals("rubies saved", 5, saved[6]);
        assertEquals("stones saved", 5, saved[7]);
        assertEquals("stat points saved", 3, saved[2]);
    }

    @Test
    public void c_ownedEntriesCannotBeBoughtAgain() throws Exception {
        for (int i = 0; i < 3; i++) {
            buy(i, false);
            assertEquals(0, field(battle, "menuPhase"));
        }
        assertEquals("111 5 5 3", granted());
        assertEquals(4, GameConfig.smsSentCount);
    }

    @Test
    public void d_enhancingSpendsMaterialsAndTheFirstTimeOpensTutorialStep6() throws Exception {
        tapTab(1);
        // A helmet as the battle drops it; picking a drop up needs a pixel collision of the art,
        // which is blank here, so it goes into the inventory the way the pickup stores it.
        Item helmet = new Item(0, 1, 2, 0, 0);
        GameConfig.itemSlots[++GameConfig.lastItemIndex] = helmet;
        tapCell(battle, 1);
        tapCell(battle, 1);
        assertEquals(1, field(battle, "upgradeSlot"));
        assertEquals(1, field(battle, "upgradeCost"));
        Emulator.tap(200, 300);
        assertEquals(1, helmet.getEnhancement());
        assertEquals(4, GameConfig.materialCounts[2]);
        assertEquals(4, GameConfig.materialCounts[3]);
        assertEquals(2, field(battle, "upgradeCost"));
        assertTrue((Boolean) field(battle, "isTeaching"));
        assertEquals(6, field(battle, "tutorialStep"));
        Emulator.tap(100, 200);
        assertFalse((Boolean) field(battle, "isTeaching"));
        assertEquals(1, GameConfig.tutorialFlags[6]);

        Emulator.tap(200, 300);
        assertEquals(2, helmet.getEnhancement());
        assertFalse("only the first time", (Boolean) field(battle, "isTeaching"));
        assertEquals(4, field(battle, "upgradeCost"));
    }

    @Test
    public void e_aShortageShowsTheDialogWhoseOkLeadsToTheShop() throws Exception {
        Emulator.tap(200, 300);
        assertEquals(2, GameConfig.itemSlots[1].getEnhancement());
        assertEquals(2, GameConfig.materialCounts[2]);
        assertEquals(1, field(battle, "showWarning"));
        Emulator.tap(390, 229);
        assertEquals(0, field(battle, "showWarning"));
        assertEquals(1, field(battle, "currentTab"));
        Emulator.tap(200, 300);
        assertEquals(1, field(battle, "showWarning"));
        Emulator.tap(240, 229);
        assertEquals(0, field(battle, "showWarning"));
        assertEquals(3, field(battle, "currentTab"));
    }

    @Test
    public void f_anItemAtPlus15IsNotEnhancedFurther() throws Exception {
        tapTab(1);
        Item weapon = GameConfig.itemSlots[0];
        // +15 by enhancing would take hundreds of materials: raise the starter weapon (+5) the
        // way an enhancement does
        while (weapon.getEnhancement() < 15)
            weapon.upgrade();
        tapCell(battle, 0);
        tapCell(battle, 0);
        assertEquals(0, field(battle, "upgradeSlot"));
        Emulator.tap(200, 300);
        assertEquals(15, weapon.getEnhancement());
        assertEquals("no shortage dialog either", 0, field(battle, "showWarning"));
        assertEquals(2, GameConfig.materialCounts[2]);
        // cancel drops the choice
        Emulator.tap(300, 300);
        assertEquals(-1, field(battle, "upgradeSlot"));
    }
}
