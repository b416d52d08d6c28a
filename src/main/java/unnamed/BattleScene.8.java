/*
 * Runs one touch-driven battle screen. A press is hit-tested to a control id, and both press and
 * release are routed by screenState to a handler for the current mode: intro animation, action,
 * pause menu, timer, next stage, command tabs, new game, or end screen. The hero, the unit array
 * and the 3D world are static, so other screens and threads can reach them. Saved progress, the
 * item slot list and the two currency counters saveFlags[2] and saveFlags[3] live in GameConfig.
 * Handlers mostly change fields such as currentTab, menuStage or endSubState, or start a fade or
 * worker thread. Only ids 61, 37, 77, 53 and 54 act on press; everything else acts on a release
 * over the same control that was pressed.
 */
package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

import test.GameConfig;
import test.Hero;
import test.Item;
import test.MIDletGeneral;
import test.Stage;

public final class BattleScene extends Screen {

    // ── fields ───────────────────────────────────────────────────────────────
    private int[] intBuffer;
    private int[][] intGrid;
    private Image[] images;
    private Image mainImage;
    public static Player bgmPlayer;
    private Player alarmPlayer;
    private Player buyPlayer;
    private Player alertSound;
    private Player alertPlayer;
    private Player introSound;
    public static boolean bonusMode;
    public static World world;
    public static Hero hero;
    /**
     * Entries may be null; collision search and re-adding to the world both skip null slots.
     */
    public static Stage[] units;
    /**
     * Cleared on every pointer release, whatever was tapped.
     */
    public static boolean gameOver;

    private int counter;
    private Random random;
    /**
     * Selects the handler in pointerPressed and pointerReleased; values 0 to 6 are routed on both,
     * while 8, 9 and 10 are handled only on release.
     */
    private int screenState;
    /**
     * End-screen page: 0 and 1 are the two pages, and 2 is a confirm page that returns to
     * previousMenuState when key 63 is tapped.
     */
    private int endSubState;
    private int previousMenuState;
    private int tapCount;
    /**
     * State that key 51 resumes to; -1 or 2 makes resume fall back to state 1.
     */
    private int previousState;
    private int battleSubState;
    private boolean isTeaching;
    /**
     * Tutorial step; tab-2 taps advance it 2 to 3 to 4 to 5, and the first successful upgrade sets
     * it to 6.
     */
    private int menuStage;
    /**
     * When it equals menuStage + 1, the tab-2 tutorial intercept is skipped; it is set to 2 when
     * tutorial step 1 ends.
     */
    private int modeIndex;
    /**
     * Set to -1 when play resumes; -2 marks that the frame table for the current saveSlot has been
     * run through.
     */
    private int animFrame2;
    private int currentTab;
    private int showWarning;
    private int menuPhase;
    private long menuStartTime;
    private int selectedIndex;
    private boolean busy;
    private int touchX;
    private int touchY;
    private long eventTime;
    private int inventoryTextY;
    /**
     * rubyTimer and bigBonusTimer are set to 200 whenever removeUnit grants the matching reward;
     * rubyCount and bigBonusAmount hold the amount granted.
     */
    private int rubyTimer;
    private int bigBonusTimer;
    private int rubyCount;
    private int bigBonusAmount;
    /**
     * Slot that key 60 removes; removal happens only while it is at most pendingActionId.
     */
    private int cellIndex;
    private int upgradeTextY;
    private boolean upgradeSucceeded;
    private boolean active2;
    /**
     * 1 while the joystick is held and -1 after any release, so busy is set only once per joystick
     * drag.
     */
    private int hoverIndex;
    /**
     * Id of the control under the last press, or -1 after a release.
     */
    private int pressedKey;
    private int releasedKey;
    private int keyCode;
    /**
     * Pressed highlight per control id; pointerPressed sets only ids inside its length, and every
     * release clears all of them.
     */
    private boolean[] flags;
    /**
     * -1 means no slot is chosen for upgrading; upgradeCost is taken from both currency counters
     * at once.
     */
    private int upgradeSlot;
    private int upgradeCost;
    /**
     * Skill index 0 to 15, chosen by keys 83 to 98 and unlocked by key 99.
     */
    private int focusIndex;

    // ── обнаружение столкновений ─────────────────────────────────────────────

    private static int findCollidingUnit(int excludeIndex) {
        // Keeps the last matching index, so if both 2 and 3 collide with unit 0 the result is 3,
        // and -1 means no collision; the entry at excludeIndex must be non-null.
        int found = -1;
        for (int i = 0; i < units.length; i++) {
            if (excludeIndex != i && units[i] != null &&
                units[excludeIndex].collidesWith(units[i], 2000)) {
                found = i;
            }
        }
        return found;
    }

    // The on-screen joystick is centred at (82, 214) with a radius of 49.
    public final void keyPressed(int x, int y) {
        // While active2 is set, joystick input is ignored.
        if(active2) {
            return;
        }

        // Squared distance avoids a square root; a touch at (100, 214) gives 18 squared, 324,
        // which is below 2401, so it is inside the stick.
        if (distanceSquared(x, y, 82, 214) < 49 * 49) {
            this.touchX = x;
            this.touchY = y;
            float angle;
            // A negative angle is treated as no direction, so the hero keeps its current facing.
            if ((angle =
                    GameConfig.computeAimAngle(this.touchX, this.touchY, 82, 214)) >= 0.0f) {
                hero.rotateModels(angle, 0.0f, 1.0f, 0.0f);
                // busy is raised only on the first move into the stick, not on every drag update.
                if (hoverIndex != 1) {
                    this.hoverIndex = 1;
                    this.busy = true;
                }
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        if(active2) {
            return;
        }

       // Only a release over the same control as the press can trigger an action, which lets a
       // player cancel by sliding off the control.
       this.releasedKey = this.hitTest(x, y);

       // Ids 61, 37 and 77 already acted in pointerPressed, so they are left out here; 53 and 54
       // pass on both press and release.
       if (this.pressedKey != 61
           && this.pressedKey != 37
           && this.pressedKey != 77
           && this.releasedKey == this.pressedKey) {

        switch (screenState) {
        case 0: {
            this.advanceAnim(this.pressedKey);
            break;
        }
        case 1: {
            this.handleAction(x, y, this.pressedKey);
            break;
        }
        case 2: {
            this.handleMenuKey(this.pressedKey);
            break;
        }
        case 3: {
            this.handleTimerKey(this.pressedKey);
            break;
        }
        case 4: {
            openNextScreen(this.pressedKey);
            break;
        }
        case 5: {
            this.handleCommand(x, y, this.pressedKey);
            break;
        }
        case 6: {
            openNewGame(this.pressedKey);
            break;
        }
        case 8: {
            // releasedKey equals pressedKey here because of the outer check, so this is a tap on
            // control 78.
            if (this.releasedKey == 78) {
                this.screenState = 1;

                // Each live unit's root goes back into the world before rendering resumes; null
                // slots are skipped.
                for (int i = 0; i < units.length; i++) {
                    if (units[i] != null) world.addChild(units[i].root);
                }

                this.enableRendering();
                this.animFrame2 = -1;
            }
            break;
        }
        case 9: {
            switch (this.pressedKey) {
                case 78: {
                    // Leaving this screen takes two taps on 78: the first sets tapCount to 1, and
                    // the second returns to state 0 with animFrame2 reset.
                    switch (this.tapCount) {
                        case 0: {
                            this.tapCount = 1;
                            break;
                        }
                        case 1: {
                            this.screenState = 0;
                            this.animFrame2 = -1;
                            break;
                        }
                    }
                    break;
                }
            }
            break;
        }
        case 10: {
            switch (this.endSubState) {
            case 0: {
                switch (this.pressedKey) {
                case 81: {
                    // Remembers which end page was open so that key 63 on the confirm page can
                    // return to it.
                    this.previousMenuState = this.endSubState;
                    this.endSubState = 2;
                    break;
                }
                case 82: {
                    this.endSubState = 1;
                    break;
                }
                }
                break;
            }
            case 1: {
                switch (this.pressedKey) {
                case 81: {
                    this.previousMenuState = this.endSubState;
                    this.endSubState = 2;
                    break;
                }
                case 82: {
                    // From the second end page, key 82 fades to ImageLoader(3) instead of opening
                    // the confirm page.
                    ScreenFader.fadeTo(new ImageLoader(3));
                    break;
                }
                }
                break;
            }
            case 2: {
                switch (this.pressedKey) {
                case 62: {
                    try {
                        // The app exits in finally, so it closes even when platformRequest throws.
                        MIDletGeneral.instance.platformRequest(GameConfig.requestUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        MIDletGeneral.instance.exitApp();
                    }
                    break;
                }
                case 63: {
                    this.endSubState = this.previousMenuState;
                    break;
                }
                }
                break;
            }
            }
            break;
        }
        }

            // After a matched tap has been handled, every highlight and all touch state are reset
            // and the joystick is recentred.
            for (int i = 0; i < this.flags.length; i++) {
                this.flags[i] = false;
            }

            this.hoverIndex = -1;

            // Releasing inside the joystick circle returns the hero to state 0, which stops the
            // movement the stick started.
            if (distanceSquared(x, y, 82, 214) < 49 * 49) {
                hero.setState(0);
            }

            this.pressedKey = -1;
            this.busy = true;
            this.touchX = 82;
            this.touchY = 214;
            gameOver = false;
            this.keyCode = 0;
            return;
       }

        // Release over a different control, or over 61, 37 or 77: the same reset runs, but no
        // handler is called.
        for (int i = 0; i < this.flags.length; i++) {
            this.flags[i] = false;
        }

        this.hoverIndex = -1;
        // Only a press that began on control 61 puts the hero back to state 0 here.
        if (this.pressedKey == 61) {
            hero.setState(0);
        }

        this.pressedKey = -1;
        this.busy = true;
        this.touchX = 82;
        this.touchY = 214;
        gameOver = false;
        this.keyCode = 0;
    }

    /**
     * Removes item slot index and shifts the list; a reward is paid only when skill 15 is
     * unlocked, rewardPlayer is true and the slot is filled.
     */
    private void removeUnit(final int index, final boolean rewardPlayer) {
        if (hero.skillUnlocked[15] == 1 && rewardPlayer && GameConfig.itemSlots[index] != null) {
                if(GameConfig.itemSlots[index].getTier() == 0) {
                    // For tier 0 the roll is 0 to 2: roll 0 adds one to saveFlags[3], and roll 1
                    // or 2 adds one to saveFlags[2].
                    int roll = random.nextInt(3);
                            if(roll<1) {
                                ++GameConfig.saveFlags[3];
                                this.bigBonusAmount = 1;
                                this.bigBonusTimer = 200;
                            }
                            else {
                                if(roll<3) {
                                    ++GameConfig.saveFlags[2];
                                    this.rubyCount = 1;
                                    this.rubyTimer = 200;
                                }
                            }
                } else {

                    // For higher tiers the reward scales with tier; tier 5 adds 2 to saveFlags[3]
                    // and 5 to saveFlags[2], while tier 1 adds 0 and 1, so only rubyTimer starts.
                    GameConfig.saveFlags[3] += GameConfig.itemSlots[index].getTier() >> 1;
                    GameConfig.saveFlags[2] += GameConfig.itemSlots[index].getTier();
                    this.bigBonusAmount = GameConfig.itemSlots[index].getTier() >> 1;
                    this.rubyCount = GameConfig.itemSlots[index].getTier();
                    if (this.bigBonusAmount > 0) this.bigBonusTimer = 200;
                    if (this.rubyCount > 0) this.rubyTimer = 200;
                }
        }
        // Shifts every later slot one place left over the removed one; the last occupied slot, at
        // pendingActionId, is then cleared and the count shrinks, so pendingActionId stays the
        // index of the last filled slot.
        System.arraycopy(GameConfig.itemSlots, index + 1, GameConfig.itemSlots, index, GameConfig.itemSlots.length - index - 1);
        GameConfig.itemSlots[GameConfig.pendingActionId] = null;
        --GameConfig.pendingActionId;
    }

    /**
     * Inserts item at the front; with pendingActionId 2, slots 0 to 2 move to 1 to 3, the item
     * goes to slot 0 and pendingActionId becomes 3, while -1 means an empty list.
     */
    private static void addItem(final Item item) {
        // Needs pendingActionId below itemSlots.length - 1, or the copy runs past the end of the
        // array.
        if (GameConfig.pendingActionId >= 0) {
            System.arraycopy(GameConfig.itemSlots, 0, GameConfig.itemSlots, 1, GameConfig.pendingActionId + 1);
        }

        GameConfig.itemSlots[0] = null;
        GameConfig.itemSlots[0] = item;
        ++GameConfig.pendingActionId;
    }

    public final void pointerPressed(final int x, final int y) {
        if(active2) {
            return;
        }

        // hit test
        final int hit = hitTest(x, y);
        // pressedKey is stored before the range check, so a release can still compare against a
        // miss.
        this.pressedKey = hit;
        // A negative hit means no control was touched.
        if (hit < 0 || hit >= this.flags.length) {
            return;
        }

        this.flags[hit] = true;

        // Only these ids act on press; every other control waits for a matching release.
        if (this.pressedKey != 61
            && this.pressedKey != 37 && this.pressedKey != 77
            && this.pressedKey != 53 && this.pressedKey != 54) return;

        switch (screenState) {
        case 0: {
            this.advanceAnim(this.pressedKey);
            break;
        }
        case 1: {
            this.handleAction(x, y, this.pressedKey);
            break;
        }
        case 2: {
            this.handleMenuKey(this.pressedKey);
            break;
        }
        case 3: {
            this.handleTimerKey(this.pressedKey);
            break;
        }
        case 4: {
            openNextScreen(this.pressedKey);
            break;
        }
        case 5: {
            this.handleCommand(x, y, this.pressedKey);
            break;
        }
        case 6: {
            openNewGame(this.pressedKey);
            break;
        }
        default: {
            break;
        }
        }
    }

    // ── event handling ───────────────────────────────────────────────────────

    private static void openNewGame(final int key) {
        // Key 78 restarts the battle with a new scene.
        switch (key) {
        case 78: {
            ScreenFader.fadeTo(new BattleScene());
            break;
        }
        }
    }

    private static void openNextScreen(final int key) {
        switch (key) {
        // Outside bonusMode each win moves to the next save slot; going from slot 4 to 5 wraps it
        // to 0, raises playerLevel and fades to ImageLoader(3) instead of a new battle, while
        // bonusMode replays without changing saveSlot.
        case 78: {
            if (!BattleScene.bonusMode) {
                ++GameConfig.saveSlot;
                if (GameConfig.saveSlot > 4) {
                    GameConfig.saveSlot = 0;
                    ++GameConfig.playerLevel;
                    ScreenFader.fadeTo(new ImageLoader(3));
                    return;
                }
                ScreenFader.fadeTo(new BattleScene());
                return;
            }
            ScreenFader.fadeTo(new BattleScene());
            break;
        }
        }
    }

    // ── command merchant ─────────────────────────────────────────────────────

    private void handleCommand(final int x, final int y, final int key) {
        // currentTab 2 is the skill tab, 3 is the item-use tab, and every other tab goes to
        // default.
        switch (currentTab) {
        case 2: {
            // During tutorial steps 2 to 4, any tap on this tab advances the step no matter which
            // key was hit, unless modeIndex already equals the next step.
            if (this.isTeaching && this.menuStage >= 2 && this.menuStage <= 4 && this.modeIndex != this.menuStage + 1) {
                switch (this.menuStage) {
                case 2: {
                    this.menuStage = 3;
                    // Step 2 also unlocks skill 15 when allowed, which turns on the removal
                    // rewards in removeUnit.
                    if (hero.canUnlockSkill(15)) {
                        hero.unlockSkill(15);
                    }
                    this.eventTime = System.currentTimeMillis();
                    return;
                }
                case 3: {
                    this.menuStage = 4;
                    this.eventTime = System.currentTimeMillis();
                    return;
                }
                case 4: {
                    this.menuStage = 5;
                    this.eventTime = System.currentTimeMillis();
                    // Leaving step 4 switches to tab 0, where the default branch handles step 5.
                    this.currentTab = 0;

                    if (GameConfig.soundEnabled) {
                        try {
                            alertSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                }
                return;
            }

            switch (key) {
            case 1:
            case 2:
            case 3:
            case 4: {
                // Keys 1 to 4 map to tabs 0 to 3; opening tab 3 resets menuPhase so that tab
                // starts at phase 0.
                this.currentTab = key - 1;
                if (this.currentTab == 3) {
                    this.menuPhase = 0;
                }

                if (GameConfig.soundEnabled) {
                    try {
                        this.alertSound.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 5: {
                this.setCameraMode(false);
                if (GameConfig.soundEnabled) {
                    try {
                        alertSound.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98: {
                // Keys 83 to 98 choose skill 0 to 15; key 99 then unlocks it only if
                // hero.canUnlockSkill allows.
                this.focusIndex = key - 83;
                return;
            }
            case 99: {
                if (hero.canUnlockSkill(this.focusIndex)) {
                    hero.unlockSkill(this.focusIndex);
                }
                return;
            }
            default: {
                return;
            }
            }
        }
        case 3: {
            // Input on this tab is read only in phase 0; in later phases taps do nothing.
            if (this.menuPhase == 0) {
                switch (key) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    this.currentTab = key - 1;
                    if (GameConfig.soundEnabled) {
                        try {
                            this.alertSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                case 5: {
                    this.setCameraMode(false);
                    if (GameConfig.soundEnabled) {
                        try {
                            alertSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                    case 100: {
                        // When GameConfig.selectedIndex is below 4, a form is shown with
                        // PlayerState as its listener; otherwise the item at this.selectedIndex is
                        // used at once, and phase 1 starts with its start time recorded.
                        if (GameConfig.selectedIndex < 4) {
                            final InfoForm form = new InfoForm(
                                    MIDletGeneral.instance,
                                    MIDletGeneral.settings, "128", "002", "00",
                                    "000", 2, GameConfig.itemNames[this.selectedIndex],
                                    GameConfig.itemTooltips[this.selectedIndex], "010-55550100");
                            form.setListener(new PlayerState(this.selectedIndex));
                            Display.getDisplay(MIDletGeneral.instance).setCurrent(form);
                            return;
                        }
                        PlayerState.useItem(this.selectedIndex);
                        this.menuPhase = 1;
                        this.menuStartTime = System.currentTimeMillis();
                        return;
                    }
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108: {
                    // Keys 103 to 108 select entries 0 to 5.
                    this.selectedIndex = key - 103;
                    break;
                }
                default: {
                    break;
                }
                }
                return;
            }
            break;
        }
        default: {
            // While a tutorial step is showing, a tap on the default tabs only closes steps 1, 5
            // or 6; any other tap is consumed.
            if (this.isTeaching) {
                if (this.menuStage == 1 && this.modeIndex != 2) {
                    System.out.println("Второй этап обучения.");
                    this.modeIndex = 2;
                    this.isTeaching = false;
                    return;
                }
                if (this.menuStage == 5) {
                    this.isTeaching = false;
                    return;
                }
                if (this.menuStage == 6) {
                    this.isTeaching = false;
                    System.out.println("После 6 этапа teachStep = " + this.menuStage + "   " + "teachNextStep = " + this.modeIndex);
                    return;
                }
                break;
            }
                switch (key) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    this.currentTab = key - 1;
                    if (this.currentTab == 3) {
                        this.menuPhase = 0;
                    }
                    if (GameConfig.soundEnabled) {
                        try {
                            this.alertSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 5: {
                    this.setCameraMode(false);
                    if (GameConfig.soundEnabled) {
                        try {
                            this.alertSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 22: {
                    return;
                }
                case 23: {
                    // Key 23 sets ScreenFader.fading and hands the tap coordinates to an
                    // UpdateThread, but only when active2 is clear.
                    if (!this.active2) {
                        ScreenFader.fading = true;
                        new UpdateThread(this, x, y).start();
                        return;
                    }
                    break;
                }
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29: {
                    // first tap selects the unit type, a second tap on the same one builds it
                    if (this.counter != key - 24) {
                        this.counter = key - 24;
                        return;
                    }
                    if (!this.active2) {
                        // Building needs a free slot, that is pendingActionId below
                        // itemSlots.length - 1; when the list is full, inventoryTextY is set to
                        // 200 instead.
                        if (GameConfig.pendingActionId < GameConfig.itemSlots.length - 1) {
                            ScreenFader.fading = true;
                            new IncrementThread(this).start();
                            return;
                        }
                        this.inventoryTextY = 200;
                        return;
                    }
                    break;
                }
                case 33: {
                    // Upgrading needs a chosen, filled slot below tier 15, and both currency
                    // counters must be at least upgradeCost.
                    if (this.upgradeSlot >= 0 && GameConfig.itemSlots[this.upgradeSlot] != null) {
                        if (GameConfig.itemSlots[this.upgradeSlot].getTier() < 15) {
                            if (GameConfig.saveFlags[2] >= this.upgradeCost && GameConfig.saveFlags[3] >= this.upgradeCost) {
                                GameConfig.itemSlots[this.upgradeSlot].upgrade();
                                GameConfig.saveFlags[2] -= this.upgradeCost;
                                GameConfig.saveFlags[3] -= this.upgradeCost;
                                // The next cost uses the new tier: tier 0 costs 1, level 5 or
                                // lower costs tier times 2, and higher levels cost tier times 3,
                                // so tier 4 costs 8 at level 3 and 12 at level 7.
                                if (GameConfig.itemSlots[this.upgradeSlot].getTier() == 0) {
                                    this.upgradeCost = 1;
                                } else if (GameConfig.itemSlots[this.upgradeSlot].getLevel() <= 5) {
                                    this.upgradeCost = GameConfig.itemSlots[this.upgradeSlot].getTier() << 1;
                                } else {
                                    this.upgradeCost = GameConfig.itemSlots[this.upgradeSlot].getTier() * 3;
                                }
                                this.upgradeTextY = 292;
                                this.upgradeSucceeded = true;
                                startPlayer(this.buyPlayer);
                                // The first successful upgrade ever opens tutorial step 6.
                                if (GameConfig.tutorialFlags[6] == 0) {
                                    GameConfig.tutorialFlags[6] = 1;
                                    this.isTeaching = true;
                                    this.menuStage = 6;
                                    this.eventTime = System.currentTimeMillis();
                                    return;
                                }
                                break;
                            }
                            // Not enough currency: the alert plays and showWarning becomes 1; keys
                            // 109 and 110 close it.
                            startPlayer(this.alertPlayer);
                            this.upgradeSucceeded = false;
                            this.showWarning = 1;
                            return;
                        }
                        // A slot already at tier 15 only plays the alert.
                        startPlayer(this.alertPlayer);
                        return;
                    }
                    break;
                }
                case 34: {
                    // Key 34 clears the chosen upgrade slot and its cost.
                    this.upgradeCost = 0;
                    this.upgradeSlot = -1;
                    startPlayer(this.alertPlayer);
                    return;
                }
                case 53:
                case 54: {
                    // keyCode holds 53 or 54 from press until the release resets it to 0, so it
                    // reflects a button that is being held.
                    this.keyCode = key;
                    return;
                }
                case 56: {
                    startPlayer(this.alertPlayer);
                    // Each stat key spends one stat point and does nothing when none are left.
                    if (GameConfig.statPoints > 0) {
                        hero.addStats(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 57: {
                    startPlayer(this.alertPlayer);
                    if (GameConfig.statPoints > 0) {
                        hero.addWidth(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 58: {
                    startPlayer(this.alertPlayer);
                    if (GameConfig.statPoints > 0) {
                        hero.addDepth(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 59: {
                    startPlayer(this.alertPlayer);
                    if (GameConfig.statPoints > 0) {
                        hero.addHeight(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 60: {
                    startPlayer(this.alertPlayer);
                    // Removes the chosen slot with a reward, but only if that slot is occupied.
                    if (this.cellIndex <= GameConfig.pendingActionId) {
                        this.removeUnit(this.cellIndex, true);
                    }
                    break;
                }
                case 109: {
                    startPlayer(this.alertPlayer);
                    // Key 109 closes the warning and jumps to the item-use tab.
                    this.currentTab = 3;
                    this.showWarning = 0;
                    return;
                }
                case 110: {
                    startPlayer(this.alertPlayer);
                    this.showWarning = 0;
                    return;
                }
                default: {
                    break;
                }
                }
            break;
        }
        }
    }

    private void handleTimerKey(final int key) {
        switch (key) {
        case 39: {
            // -2 is final, so further taps keep it there; from -1 the first tap shows frame 0.
            if (this.animFrame2 != -2) {
                ++this.animFrame2;
            }

            // With a frame table of length 3, frames 0, 1 and 2 show, and the next tap marks the
            // end with -2.
            if (this.animFrame2 >= GameConfig.frameTables[GameConfig.saveSlot].length) {
                this.animFrame2 = -2;
            }
            break;
        }
        default: {
                break;
        }
        }
    }

    // ── menu input ───────────────────────────────────────────────────────────

    private void handleMenuKey(final int key) {
        // battleSubState 0 is the main pause page; 1 is a sub-page that key 80 closes.
        switch (battleSubState) {
        case 0: {
            switch (key) {
            case 15: {
                // Turning sound on plays introSound, and turning it off plays the alert.
                GameConfig.soundEnabled = (!GameConfig.soundEnabled);
                if (GameConfig.soundEnabled) {
                    startPlayer(this.introSound);
                    return;
                }

                startPlayer(this.alertPlayer);
                return;
            }
            case 51: {
                startPlayer(this.alertPlayer);

                // Resume returns to the saved state unless none was saved or it was the menu
                // itself, which is state 2; in those cases play resumes in state 1.
                if (this.previousState >= 0 && this.previousState != 2) {
                    this.screenState = this.previousState;
                    this.previousState = -1;
                } else {
                    this.screenState = 1;
                }

                // Rendering is turned back on only when play returns to the action state.
                if (this.screenState == 1) {
                    this.enableRendering();
                    return;
                }
                return;
            }
            case 55: {
                startPlayer(this.alertPlayer);
                // Quitting fades to ImageLoader(3).
                ScreenFader.fadeTo(new ImageLoader(3));
                return;
            }
            case 79: {
                this.battleSubState = 1;
                break;
            }
            default: {
                break;
            }
            }
            return;
        }
        case 1: {
            if (key == 80) {
                this.battleSubState = 0;
            }
            break;
        }
        default: {
            break;
        }
        }
    }

}
