/*
 * Renders a 640x360 battle screen. drawGame paints the world back to front: hero, units, scrolled
 * scene sprites, item drops, the M3G world, cell and map overlays. It then draws the HUD, blinking
 * skill arrows, hit animations and unit overlays. Along the way it picks up drops the hero touches
 * and changes screenState once a finished level has no drops left. drawFade animates black
 * letterbox bars, shows dialogue or hint lines and advances screenState when the bars close.
 * drawInventory draws the 20-slot equipment grid with an animated cursor and the selected item's
 * stats. All three share state through instance fields and public static fields such as hero,
 * units, world and the scroll offsets.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;
import test.Enemy;
import test.GameConfig;
import test.Hero;
import test.Util;

/**
 * Screen subclass whose draw methods both paint and mutate game state (pickups, screenState,
 * animation counters), so each is expected to run once per frame.
 */
public final class BattleScene extends Screen {

    /**
     * Remaining lives; the counter is drawn only while it is above zero and GameConfig.levelValue
     * is 1.
     */
    private int lives = 3;
    private Image background;
    private int frameWidth;
    private int frameHeight;
    private int[] frameIndices;
    /**
     * Rows of {x, y, step}: an x of 0 marks a free slot, so an animation can never be placed at x
     * = 0, and step indexes frameIndices.
     */
    private int[][] effectAnimations;
    private Image[] spriteImages;
    private Image overlayImage;
    private boolean active;
    private Player musicPlayer;
    public static Player currentPlayer;
    private Player effectPlayer;
    private Player skillPlayer;
    private Player hitPlayer;
    private Player alertPlayer;
    private int mode;
    /**
     * When set, a finished level switches to screenState 4 instead of 3.
     */
    public static boolean bonusMode;
    /**
     * Pickup tallies: index 0 counts equipment, index 1 counts potions.
     */
    private int[] collected;
    private Camera camera;
    /**
     * Parallel to spawnPoints: sprite i is placed at spawnPoints[i] plus the scroll offsets, so
     * spawnPoints needs at least as many rows.
     */
    private static Sprite[] collisionSprites;
    private int[][] spawnPoints;
    private Image sceneImage;
    private Image[] frameImages;
    private Image[][] imageGrid;
    private int levelIndex;
    private Image lifeIcon;
    private int viewX;
    private int viewY;
    private Image[] arrowImages;
    private Image[] mapImages;
    private int[][][] overlayPositions;
    private Image lvImage;
    private Image alarmIcon;
    private Image expImage;
    private Enemy auxSprite;
    private Image dialogImage;
    private Image frameA1Image;
    private Image frameB1Image;
    private Image frameB0Image;
    private Image frameB2Image;
    private Image frameGeneralImage;
    private Image frameBossImage;
    private Image bossNameImage;
    private Image healthFrame;
    private Image goldFrame;
    private Image healthBar;
    private Image energyBar;
    private Image digitsImage;
    private int healthBarWidth;
    private Image[] cornerImages;
    private Image[] panelImages;
    private Image blackImage;
    private Image selectorImage;
    private int selectorWidth;
    private int selectorHeight;
    private Image[][] headIcons50;
    private Image[][] headIcons30;
    private Image[] itemHelpImages;
    public static World world;
    public static Hero hero;
    public static Enemy[] units;
    private Graphics3D graphics3D;
    private Image cursorImage;
    private Image directionBallImage;
    /**
     * Full scale of the charge gauge; charge is drawn as charge / maxCharge of a 50 px column.
     */
    private static int maxCharge = 10000;
    private int charge;
    private boolean bossSpawned;
    private int barWidth;
    private int[] hudPositions;
    private int[] hudRows;
    private int attackBtnX;
    private int attackBtnY;
    private int rightButtonX;
    private int rightButtonY;
    private int barHeight;
    private int energyBarWidth;
    private int[] cooldowns;
    private int[] panelX;
    private int panelBaseY;
    private int cornerWidth;
    private int cornerHeightSrc;
    private int panelWidth;
    private int panelHeight;
    private int screenState;
    private boolean isTeaching;
    private int menuStage;
    private int modeIndex;
    private int animFrame2;
    /**
     * Scroll offsets added to every world-space position (scene sprites, map overlays) before
     * drawing.
     */
    public static int offsetX;
    public static int offsetY;
    private int touchX;
    private int touchY;
    /**
     * The charge gauge is drawn only when this is even, so at 5 it stays hidden.
     */
    private static int blinkPeriod = 5;
    private int animFrame;
    /**
     * Height in pixels of each letterbox bar, stepped by 5 between 0 and 50.
     */
    private int fadeOffset;
    private int unitScreenX;
    private int unitScreenY;
    /**
     * Set while any item drop is still on the ground; a finished level waits for it to be false.
     */
    private boolean anyUnitHit;
    private boolean finished;
    /**
     * Set to 310 on each pickup, as is inventoryFullY when equipment cannot be stored; both are
     * only set here.
     */
    private int itemPopupTimer;
    private String itemName;
    private Image itemPopupIcon;
    private int inventoryFullY;
    private int gridOriginX;
    private int gridOriginY;
    private int cellIndex;
    private int animFrame3;
    private int animTick;
    /**
     * Indexed by GameConfig.saveSlot; in screenState 0 a dialogue line is shown only when
     * currentEnergy is at least this value or at most 0.
     */
    private final int[] phaseDurations;
    private int currentEnergy;
    private boolean[] flags;
    private int chargeWidth;
    /**
     * Rows of {x, y, frame}; a negative frame hides the cell, otherwise frame % 4 picks one of
     * four frames from the background strip.
     */
    private int[][] cellGrid;
    private int cellCount;
    private int attackTimer;
    private Image geniusRayImage;
    private int badgeWidth;
    private int badgeHeight;

    // =====================================================================
    // drawFade — dialogue overlay + letterbox bar state machine
    // =====================================================================

    private void drawFade(Graphics graphics) {
        // 16777215 is 0xFFFFFF, white, used for the wrapped dialogue text.
        graphics.setColor(16777215);
        // animFrame2 counts script steps from 0 upward; -1 and -2 are bar-animation phases in
        // which no text is shown.
        if (animFrame2 >= 0) {
            // Index into equipBonuses picks which hudPositions and hudRows entry anchors the
            // dialogue box for this step.
            if (screenState == 0) {
                // Dialogue line for the current step
                if ((currentEnergy >= phaseDurations[GameConfig.saveSlot] || currentEnergy <= 0)
                        && GameConfig.dialogueScripts[GameConfig.saveSlot][animFrame2] != null) {
                    graphics.drawImage(dialogImage,
                            hudPositions[GameConfig.equipBonuses[GameConfig.saveSlot][animFrame2]],
                            hudRows[GameConfig.equipBonuses[GameConfig.saveSlot][animFrame2]], 0);
                    Util.drawWrappedText(graphics,
                            GameConfig.dialogueScripts[GameConfig.saveSlot][animFrame2],
                            hudPositions[GameConfig.equipBonuses[GameConfig.saveSlot][animFrame2]] + 10,
                            hudRows[0] + 15,
                            barWidth - 20);
                }
            } else {
                // Hint line for the current step
                graphics.drawImage(dialogImage,
                        hudPositions[GameConfig.skillLevels[GameConfig.saveSlot][animFrame2]],
                        hudRows[GameConfig.skillLevels[GameConfig.saveSlot][animFrame2]], 0);
                Util.drawWrappedText(graphics,
                        GameConfig.hintTexts[GameConfig.saveSlot][animFrame2],
                        hudPositions[GameConfig.skillLevels[GameConfig.saveSlot][animFrame2]] + 10,
                        hudRows[0] + 15,
                        barWidth - 20);
            }
        }
        // Letterbox bar state machine
        switch (screenState) {
            // Bars move 5 px per call, so opening or closing from 0 to 50 takes 10 frames.
            case 0:
                switch (animFrame2) {
                    // Closing ends in screenState 8 either way; with GameConfig.isLoaded set,
                    // animFrame2 is also reset to -1 so the next sequence starts with the bars
                    // extending.
                    case -2:  // Bars retract
                        if (fadeOffset > 0) {
                            fadeOffset -= 5;
                        } else if (GameConfig.isLoaded) {
                            animFrame2 = -1;
                            screenState = 8;
                        } else {
                            screenState = 8;
                        }
                        break;
                    // Once the bars reach 50 px, animFrame2 = 0 starts the first text line on the
                    // next call.
                    case -1:  // Bars extend
                        if (fadeOffset < 50) {
                            fadeOffset += 5;
                        } else {
                            animFrame2 = 0;
                        }
                        break;
                }
                break;
            // Same open and close cycle as state 0, but closing leads to screenState 4.
            case 3:
                switch (animFrame2) {
                    case -2:
                        if (fadeOffset > 0) {
                            fadeOffset -= 5;
                        } else {
                            screenState = 4;
                        }
                        break;
                    case -1:
                        if (fadeOffset < 50) {
                            fadeOffset += 5;
                        } else {
                            animFrame2 = 0;
                        }
                        break;
                }
                break;
        }
        // Draw letterbox bars
        graphics.setColor(0);
        // One bar at the top and one at the bottom, each fadeOffset high; at 0 both are empty.
        graphics.fillRect(0, 0, 640, fadeOffset);
        graphics.fillRect(0, 360 - fadeOffset, 640, fadeOffset);
    }

    // =====================================================================
    // drawGame — main gameplay rendering
    // =====================================================================

    private void drawGame(Graphics graphics) {
        // Clears the whole frame to black because later layers do not cover every pixel.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 640, 360);

        hero.draw(graphics);

        // --- Units ---
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].draw(graphics);
            }
        }

        // --- Scene sprites ---
        if (collisionSprites != null) {
            for (int i = 0; i < collisionSprites.length; i++) {
                // Sprite positions are recomputed every frame so they follow the current scroll
                // offsets.
                collisionSprites[i].setPosition(spawnPoints[i][0] + offsetX, spawnPoints[i][1] + offsetY);
                collisionSprites[i].paint(graphics);
            }
        }

        // --- Item drops ---
        if (screenState < 3) {
            // Reset each frame and set by any drop still present at the start of the check, so a
            // drop picked up this frame still counts; the finish transition below fires on the
            // next frame.
            anyUnitHit = false;
            for (int i = 0; i < GameConfig.activeEffects.length; i++) {
                if (GameConfig.activeEffects[i] != null) {
                    anyUnitHit = true;
                    GameConfig.activeEffects[i].draw(graphics);
                    // Pixel-level collision (second argument true) between the hero and the drop
                    // triggers the pickup.
                    if (hero.sprite.collidesWith(GameConfig.activeEffects[i].getSprite(), true)) {
                        startPlayer(hitPlayer);
                        switch (GameConfig.activeEffects[i].getKind()) {
                            case 0: // Equipment
                                // pendingActionId holds the index of the last filled slot and is
                                // pre-incremented; with 20 slots, storing is allowed while it is
                                // at most 18, filling index 19 last.
                                if (GameConfig.pendingActionId < GameConfig.itemSlots.length - 1) {
                                    GameConfig.itemSlots[++GameConfig.pendingActionId] = GameConfig.activeEffects[i];
                                    collected[0]++;
                                    itemPopupTimer = 310;
                                    itemName = GameConfig.equipmentNames[GameConfig.activeEffects[i].getType()][GameConfig.activeEffects[i].getLevel()];
                                    // Icon rows are indexed by level - 1 while equipmentNames uses
                                    // the level directly.
                                    itemPopupIcon = headIcons30[GameConfig.activeEffects[i].getType()][GameConfig.activeEffects[i].getLevel() - 1];
                                } else {
                                    inventoryFullY = 310;
                                }
                                break;
                            case 1: // Potion
                                // Potions are counted per type in saveFlags rather than stored in
                                // a slot.
                                GameConfig.saveFlags[GameConfig.activeEffects[i].getType()]++;
                                collected[1]++;
                                itemPopupTimer = 310;
                                itemName = GameConfig.potionNames[GameConfig.activeEffects[i].getType()];
                                itemPopupIcon = itemHelpImages[GameConfig.activeEffects[i].getType()];
                                break;
                        }
                        // The drop is removed whenever it is touched, including when the inventory
                        // was full or the kind is neither 0 nor 1.
                        GameConfig.activeEffects[i].remove();
                        GameConfig.activeEffects[i] = null;
                    }
                }
            }
            // Ends the level only after every drop is gone; hero.setState(0) is called in both
            // branches.
            if (finished && !anyUnitHit) {
                if (bonusMode) {
                    screenState = 4;
                    hero.setState(0);
                } else {
                    screenState = 3;
                    hero.setState(0);
                }
            }
        }

        // --- 3D scene ---
        graphics3D.bindTarget(graphics);
        // 2D drawing resumes only after releaseTarget, because M3G owns the Graphics while it is
        // bound.
        graphics3D.render(world);
        graphics3D.releaseTarget();

        // --- Cell overlay ---
        if (attackTimer < cellCount - 1) {
            for (int i = 0; i < cellGrid.length; i++) {
                if (cellGrid[i][2] >= 0) {
                    // Frames sit side by side in the background strip, frameWidth apart; the
                    // anchor puts the frame's bottom centre at the cell point.
                    graphics.drawRegion(background,
                            frameWidth * (cellGrid[i][2] % 4), 0, frameWidth, frameHeight,
                            Sprite.TRANS_NONE, cellGrid[i][0], cellGrid[i][1],
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }

        // --- Unit HP bars (battle mode only) ---
        if (screenState == 1) {
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    unitScreenX = units[i].getScreenX();
                    unitScreenY = units[i].getScreenY();
                    graphics.setColor(0);
                    graphics.drawRect(unitScreenX - 16, unitScreenY - 80, 32, 5);
                    // Shifts compare without division: hp*2 >= max means at least 50 %, and hp*4
                    // >= max means at least 25 %. For example, max 200 and hp 60 gives 120 < 200
                    // but 240 >= 200, so the bar is orange.
                    if (units[i].currentHp << 1 >= units[i].getMaxHp()) {
                        graphics.setColor(65280);       // HP at least 50%
                    } else if (units[i].currentHp << 2 >= units[i].getMaxHp()) {
                        graphics.setColor(16748544);    // HP at least 25%
                    } else {
                        graphics.setColor(4262410);     // HP critical
                    }
                    // Fill sits one pixel inside the 32x5 outline; the float division keeps low hp
                    // from truncating to 0 early, e.g. 60/200 * 31 = 9 px.
                    graphics.fillRect(unitScreenX - 15, unitScreenY - 79,
                            (int) ((float) units[i].currentHp / units[i].getMaxHp() * 31.0F), 4);
                }
            }
        }

        // --- Map overlay images ---
        if (mapImages != null) {
            for (int i = 0; i < mapImages.length; i++) {
                // Each overlay image is stamped at every position listed for it, shifted by the
                // scroll offsets.
                for (int j = 0; j < overlayPositions[i].length; j++) {
                    graphics.drawImage(mapImages[i],
                            overlayPositions[i][j][0] + offsetX,
                            overlayPositions[i][j][1] + offsetY, 0);
                }
            }
        }

        // --- HUD ---
        if (screenState != 0 && screenState != 3 && screenState != 9) {
            graphics.setColor(16777215);
            // Player HUD
            graphics.drawImage(frameGeneralImage, 0, 0, 0);
            graphics.drawImage(healthFrame, 4, 3, 0);
            // Clipping reveals only the filled part of the full bar image; e.g. width 120 with hp
            // 30 of 120 shows 30 px. The clip must be reset to the full screen afterwards, or
            // later draws would be cut.
            graphics.setClip(67, 3, (int) ((float) healthBarWidth * ((float) hero.currentHp / hero.getMaxHp())), barHeight);
            graphics.drawImage(healthBar, 67, 3, 0);
            graphics.setClip(0, 0, 640, 360);
            // Rage runs on a 0 to 1000 scale; rage 500 shows half of energyBarWidth.
            graphics.setClip(67, 24, (int) ((float) energyBarWidth * (hero.getRage() / 1000.0F)), barHeight);
            graphics.drawImage(energyBar, 67, 24, 0);
            graphics.setClip(0, 0, 640, 360);
            // Experience bar
            if (GameConfig.saveVersion >= 1) {
                // saveVersion acts as the level index, and the bar shows progress between the
                // previous and the next table threshold. With thresholds 100 and 300, exp 200 and
                // image width 80, the visible width is 80*100/200 = 40 px.
                int expBase = GameConfig.levelExpTable[GameConfig.saveVersion - 1];
                graphics.setClip(66, 45, (int) ((float) (expImage.getWidth() * (hero.getExperience() - expBase))
                        / (GameConfig.levelExpTable[GameConfig.saveVersion] - expBase)), 10);
                graphics.drawImage(expImage, 65, 42, 0);
                graphics.setClip(0, 0, 640, 360);
            }
            // Level label + digits
            graphics.drawImage(lvImage, 70, 44, 0);
            Image digits = digitsImage;
            // The displayed level is saveVersion + 1, clamped below to four digits.
            int number = GameConfig.saveVersion + 1;
            int numberX = 86;
            int numberY = 44;
            // The digit image holds ten equal glyphs in a row, so glyph d starts at d *
            // digitWidth.
            int digitWidth = digits.getWidth() / 10;
            int digitHeight = digits.getHeight();
            if (number > 9999) {
                number = 9999;
            }
            if (number >= 0) {
                int ones = number % 10;
                int tens = number / 10 % 10;
                int hundreds = number / 100 % 10;
                int thousands = number / 1000 % 10;
                int spacing = digitWidth + 1;
                // Leading zeros are suppressed: 23 has tens 2 drawn at x 86 and ones 3 at 86 +
                // spacing, while 7 draws a single glyph at 86.
                if (thousands > 0) {
                    graphics.drawRegion(digits, thousands * digitWidth, 0, digitWidth, digitHeight, 0, numberX, numberY, 0);
                    graphics.drawRegion(digits, hundreds * digitWidth, 0, digitWidth, digitHeight, 0, numberX + spacing, numberY, 0);
                    graphics.drawRegion(digits, tens * digitWidth, 0, digitWidth, digitHeight, 0, numberX + (spacing << 1), numberY, 0);
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, 0, numberX + spacing * 3, numberY, 0);
                } else if (hundreds > 0) {
                    graphics.drawRegion(digits, hundreds * digitWidth, 0, digitWidth, digitHeight, 0, numberX, numberY, 0);
                    graphics.drawRegion(digits, tens * digitWidth, 0, digitWidth, digitHeight, 0, numberX + spacing, numberY, 0);
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, 0, numberX + (spacing << 1), numberY, 0);
                } else if (tens > 0) {
                    graphics.drawRegion(digits, tens * digitWidth, 0, digitWidth, digitHeight, 0, numberX, numberY, 0);
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, 0, numberX + spacing, numberY, 0);
                } else {
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, 0, numberX, numberY, 0);
                }
            }
            // Lives counter
            if (GameConfig.levelValue == 1 && lives > 0) {
                graphics.drawImage(lifeIcon, 5, 100, 0);
                graphics.drawString(new StringBuffer().append(lives).toString(),
                        lifeIcon.getWidth() + 10, 100, 0);
            }
            // Boss HUD (right side)
            if (screenState == 0 || bossSpawned) {
                // The boss panel needs auxSprite; without it nothing on the right side is drawn.
                if (auxSprite != null) {
                    graphics.drawImage(frameBossImage, 640, 0, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(goldFrame, 577, 3, 0);
                    // Boss name
                    graphics.drawRegion(bossNameImage, 0,
                            bossNameImage.getHeight() / 5 * GameConfig.saveSlot,
                            bossNameImage.getWidth(), bossNameImage.getHeight() / 5,
                            Sprite.TRANS_NONE, 544, 60, Graphics.BOTTOM | Graphics.HCENTER);
                    // Boss HP (right-to-left fill)
                    int bossHpWidth = (int) ((float) healthBarWidth * ((float) auxSprite.currentHp / auxSprite.getMaxHp()));
                    graphics.setClip(575 - bossHpWidth, 4, bossHpWidth, barHeight);
                    graphics.drawImage(healthBar, 575, 4, Graphics.TOP | Graphics.RIGHT);
                    graphics.setClip(0, 0, 640, 360);
                    // Boss energy (right-to-left fill)
                    graphics.setClip(575 - chargeWidth, 24, chargeWidth, barHeight);
                    graphics.drawImage(energyBar, 575, 24, Graphics.TOP | Graphics.RIGHT);
                    graphics.setClip(0, 0, 640, 360);
                }
            }
            // Charge gauge
            if (screenState != 7 && blinkPeriod % 2 == 0) {
                graphics.setColor(0);
                graphics.fillRect(295, 0, 50, 50);
                graphics.setColor(225, 115, 0);
                // Fills from the bottom of a 50 px column: charge 2500 of 10000 gives 12 px, with
                // its top at 50 - 12 = 38.
                graphics.fillRect(295, 50 - (int) (50.0F * charge / maxCharge), 50, (int) (50.0F * charge / maxCharge));
                graphics.setColor(16777215);
                graphics.drawImage(alarmIcon, 320, 0, Graphics.HCENTER | Graphics.TOP);
            }
            // Virtual joystick
            graphics.drawImage(cursorImage, 18, 150, 0);
            graphics.fillArc(touchX - 3, touchY - 3, 6, 6, 0, 360);
            // In screenState 7 the element being taught blinks: it is hidden while animFrame < 3
            // in the matching menuStage.
            if (screenState != 7 || menuStage != 0 || animFrame >= 3) {
                graphics.drawImage(directionBallImage, touchX - 35, touchY - 35, 0);
            }
            // Action buttons
            if (screenState != 7 || menuStage != 1 || animFrame >= 3) {
                // flags[37] and flags[77] each switch their button to its alternate image.
                if (flags[37]) {
                    graphics.drawImage(frameB1Image, attackBtnX + 50, attackBtnY + 50,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(frameA1Image, attackBtnX + 50, attackBtnY + 50,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                if (flags[77]) {
                    graphics.drawImage(frameB2Image, rightButtonX + 50, rightButtonY + 50,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(frameB0Image, rightButtonX + 50, rightButtonY + 50,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            // Skill slots + cooldown
            for (int i = 0; i <= 5; i++) {
                // During cooldown the second image row is shown with one black layer, plus a
                // second layer clipped to the cooldown height, so the darker band shrinks as the
                // cooldown falls; slot 1 uses half the value.
                if (cooldowns[i] > 0) {
                    graphics.drawRegion(panelImages[i], 0, panelHeight, panelWidth, panelHeight,
                            Sprite.TRANS_NONE, panelX[i], panelBaseY, 0);
                    graphics.drawImage(blackImage, panelX[i] + 4, panelBaseY + 4, 0);
                    if (i == 1) {
                        graphics.setClip(panelX[i], panelBaseY, panelWidth, cooldowns[i] >> 1);
                    } else {
                        graphics.setClip(panelX[i], panelBaseY, panelWidth, cooldowns[i]);
                    }
                    graphics.drawImage(blackImage, panelX[i] + 4, panelBaseY + 4, 0);
                    graphics.setClip(0, 0, 640, 360);
                } else {
                    graphics.drawRegion(panelImages[i], 0, 0, panelWidth, panelHeight,
                            Sprite.TRANS_NONE, panelX[i], panelBaseY, 0);
                    // Ready slots are dimmed while rage is below their cost: 300 for slot 0, 750
                    // for slots 2 to 4 and 1000 for slot 5; slot 1 is never dimmed here. With rage
                    // 800, only slot 5 is dim.
                    if ((i == 0 && hero.getRage() < 300) || (i >= 2 && i <= 4 && hero.getRage() < 750) || (i == 5 && hero.getRage() < 1000)) {
                        graphics.drawImage(blackImage, panelX[i] + 4, panelBaseY + 4, 0);
                    }
                }
            }
            // Corner buttons
            graphics.drawImage(cornerImages[0], panelX[6] - 28, panelBaseY, 0);
            graphics.drawImage(cornerImages[1], panelX[7] - 28, panelBaseY, 0);
            // flags[49] and flags[50] pick the lower (alternate) row of each corner button image.
            if (flags[49]) {
                graphics.drawRegion(panelImages[6], 0, cornerHeightSrc,
                        cornerWidth, cornerHeightSrc, Sprite.TRANS_NONE,
                        panelX[6], panelBaseY, 0);
            } else {
                graphics.drawRegion(panelImages[6], 0, 0,
                        cornerWidth, cornerHeightSrc, Sprite.TRANS_NONE,
                        panelX[6], panelBaseY, 0);
            }
            // Blinking highlight on the first corner button
            if ((GameConfig.rewardCounters[0] == 0 && menuStage == 0)
                    || (modeIndex == 2 && GameConfig.rewardCounters[2] == 0 && GameConfig.saveVersion >= 3)) {
                if (animFrame < 3) {
                    graphics.drawRegion(geniusRayImage, 0, 0,
                            badgeWidth, badgeHeight, Sprite.TRANS_NONE,
                            panelX[6] - 16, panelBaseY - 16, 0);
                } else {
                    graphics.drawRegion(geniusRayImage, 0, badgeHeight,
                            badgeWidth, badgeHeight, Sprite.TRANS_NONE,
                            panelX[6] - 16, panelBaseY - 16, 0);
                }
            }
            if (flags[50]) {
                graphics.drawRegion(panelImages[7], 0, cornerHeightSrc,
                        cornerWidth, cornerHeightSrc, Sprite.TRANS_NONE,
                        panelX[7], panelBaseY, 0);
            } else {
                graphics.drawRegion(panelImages[7], 0, 0,
                        cornerWidth, cornerHeightSrc, Sprite.TRANS_NONE,
                        panelX[7], panelBaseY, 0);
            }
            drawRays(graphics);
        }
        // animTick cycles 0 to 5, so the active-skill arrows show for 3 frames and hide for 3.
        animTick++;
        if (animTick >= 6) {
            animTick = 0;
        }
        if (animTick < 3) {
            if (hero.isSkillOneActive()) {
                graphics.drawImage(arrowImages[0], 0, 81, 0);
            }
            if (hero.isSkillTwoActive()) {
                graphics.drawImage(arrowImages[1], 12, 81, 0);
            }
            if (hero.isSkillThreeActive()) {
                graphics.drawImage(arrowImages[2], 24, 81, 0);
            }
        }
        // --- Hit/explosion animations ---
        for (int i = 0; i < effectAnimations.length; i++) {
            // Each frame draws the current step, then advances; after the last step the slot is
            // freed and every unit is set inactive.
            if (effectAnimations[i][0] != 0) {
                graphics.drawRegion(background,
                        frameWidth * frameIndices[effectAnimations[i][2]], 0, frameWidth, frameHeight,
                        Sprite.TRANS_NONE, effectAnimations[i][0], effectAnimations[i][1],
                        Graphics.BOTTOM | Graphics.HCENTER);
                effectAnimations[i][2]++;
                if (effectAnimations[i][2] >= frameIndices.length) {
                    effectAnimations[i][0] = 0;
                    for (int j = 0; j < units.length; j++) {
                        if (units[j] != null) {
                            units[j].setActive(false);
                        }
                    }
                }
            }
        }

        // --- Unit overlays (drawn last) ---
        for (int i = 0; i < units.length; i++) {
            // Overlays are drawn after the HUD so they stay on top.
            if (units[i] != null) {
                units[i].drawOverlay(graphics);
            }
        }

        // --- Teaching overlay ---
        if (isTeaching) {
            drawStatusBar(graphics);
        }
    }

    // =====================================================================
    // drawInventory — equipment grid + item detail panel
    // =====================================================================

    private void drawInventory(Graphics graphics) {
        // Draw equipment grid (5 columns, 56px cell size)
        for (int i = 0; i < 20; i++) {
            // Requires itemSlots to have at least 20 entries: 5 columns by 4 rows at a 56 px
            // pitch, with icons indexed by level - 1.
            if (GameConfig.itemSlots[i] != null) {
                graphics.drawImage(headIcons50[GameConfig.itemSlots[i].getType()][GameConfig.itemSlots[i].getLevel() - 1],
                        gridOriginX + 56 * (i % 5), gridOriginY + 56 * (i / 5), 0);
            }
        }
        // Animate selection cursor (4-frame loop, 2 ticks per frame)
        animFrame3++;
        if (animFrame3 >= 8) {
            animFrame3 = 0;
        }
        // Cursor cell from cellIndex: 7 gives column 2 and row 1, drawn at gridOriginX + 112 - 10
        // and gridOriginY + 56 - 11.
        graphics.drawRegion(selectorImage, 0, selectorHeight * (animFrame3 >> 1),
                selectorWidth, selectorHeight, Sprite.TRANS_NONE,
                gridOriginX + 56 * (cellIndex % 5) - 10, gridOriginY + 56 * (cellIndex / 5) - 11,
                0);
        // Item detail panel
        if (GameConfig.itemSlots[cellIndex] != null) {
            graphics.setColor(16777215);
            // Types below 6 show a single defence value; other types show an attack range from
            // stat 0 to stat 1.
            if (GameConfig.itemSlots[cellIndex].getType() < 6) {
                graphics.drawString(new StringBuffer().append("Защита").append(GameConfig.itemSlots[cellIndex].getStat(0)).toString(), 470, 292, 0);
            } else {
                graphics.drawString(new StringBuffer().append("Атака").append(GameConfig.itemSlots[cellIndex].getStat(0))
                        .append("-").append(GameConfig.itemSlots[cellIndex].getStat(1)).toString(), 470, 292, 0);
            }
            // Force bonus indicator
            if (GameConfig.itemSlots[cellIndex].getForceBonus() > 0) {
                graphics.drawString(new StringBuffer().append("Принудит+").append(GameConfig.itemSlots[cellIndex].getForceBonus()).toString(), 350, 320, 0);
            }
            // Agility bonus indicator
            if (GameConfig.itemSlots[cellIndex].getAgilityBonus() > 0) {
                graphics.drawString(new StringBuffer().append("Ловкость+").append(GameConfig.itemSlots[cellIndex].getAgilityBonus()).toString(), 470, 320, 0);
            }
            // Additional attribute
            if (GameConfig.itemSlots[cellIndex].getBonusValue() > 0) {
                // The 350,292 spot shows the bonus attribute when it is positive, otherwise the
                // item name from equipmentNames indexed by level.
                graphics.drawString(new StringBuffer().append(GameConfig.itemSlots[cellIndex].getBonusName()).append(":+ ").append(GameConfig.itemSlots[cellIndex].getBonusValue()).toString(), 350, 292, 0);
            } else {
                graphics.drawString(GameConfig.equipmentNames[GameConfig.itemSlots[cellIndex].getType()][GameConfig.itemSlots[cellIndex].getLevel()],
                        350, 292, 0);
            }
        }
    }
}
