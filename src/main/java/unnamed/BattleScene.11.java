/*
 * Draws and handles input for a screen with a skill board, a shop and an inventory grid over a 3D
 * world, sharing the static hero, world and item models with other code. paintBoard and paintShop
 * draw from hero and GameConfig state and also advance animation counters, so each paint call is
 * one animation step. show and hide switch the screen in and out, and hide or show the item model
 * nodes depending on the saved state. Static helpers expose the cell grid, take touches, and
 * equip, price or unequip items according to menuMode.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

/**
 * Extends TimedScreen, and show and hide delegate to its showScreen and hideScreen.
 */
public final class BattleScene extends TimedScreen {

    private Image backgroundImage;
    private Image overlayImage;
    public static Player bgmPlayer;
    private Player confirmSound;
    private Player cancelSound;
    private Player selectSound;
    private Player buySound;
    private Image[] shopIcons;
    private int shopIconSize;
    private Image buyButton;
    private int buyButtonWidth;
    private int buyButtonHeight;
    private Image messageBox;
    private Image cursorImage;
    private int cursorWidth;
    private int cursorHeight;
    public static World world;
    public static test.Hero hero;
    public static test.ItemModel[] items;
    private int counter;
    /**
     * show saves this into previousState before setting it to 2.
     */
    private int state;
    private int previousState;
    private int stateTick;
    private boolean inventoryOpen;
    /**
     * handleTouch equips the tapped item in mode 0 and prices it for sale in mode 1; show leaves
     * state and models alone when state is 5 and this is 3.
     */
    private int menuMode;
    /**
     * paintShop draws the message while this is 1 and resets it to 0 once 2000 ms have passed
     * since messageTime.
     */
    private int messageState;
    private long messageTime;
    private int shopSelection;
    /**
     * Indexed as [entry][0 for x, 1 for y], the reverse of skillIconPositions, which is [0 for x,
     * 1 for y][skill].
     */
    private final int[][] shopIconPositions;
    private int buyButtonX;
    private int buyButtonY;
    public static int indicatorX;
    public static int indicatorY;
    private boolean modelsVisible;
    private int gridX;
    private int gridY;
    private int selectedCell;
    private int cursorFrame;
    private boolean active;
    /**
     * Index 99 picks the pressed frame of the learn button and index 100 the pressed frame of the
     * buy button.
     */
    private boolean[] pressed;
    private int sellSlot;
    private int sellPrice;
    private int[][] cellGrid;
    private int cellCount;
    private int selectedSkill;
    private Image learnButton;
    private int learnButtonWidth;
    private int learnButtonHeight;
    private int learnButtonX;
    private int learnButtonY;
    private Image infoPanel;
    private Image[] skillIcons;
    private Image skillGlow;
    private Image linkImage;
    private Image branchImage;
    private int[][] skillIconPositions;
    /**
     * Row 0 picks the sprite (0 for linkImage, 1 for branchImage), rows 1 and 2 give x and y, and
     * row 3 is the drawRegion transform.
     */
    private int[][] skillLinks;
    private int skillIconWidth;
    private int skillIconHeight;
    private int glowWidth;
    private int glowHeight;
    private int linkWidth;
    private int linkHeight;
    private int branchWidth;
    private int branchHeight;
    /**
     * Cycles 0 to 5, and glowTick / 3 picks glow frame 0 for ticks 0 to 2 and frame 1 for ticks 3
     * to 5.
     */
    private int glowTick;

    private void paintBoard(Graphics graphics) {
        glowTick++;
        if (glowTick >= 6) {
            glowTick = 0;
        }

        for (int i = 0; i < skillIcons.length; i++) {
            // unlocked skills use the upper half of each sprite, locked ones the lower half
            if (hero.skillUnlocked[i] == 1) {
                graphics.drawRegion(skillIcons[i], 0, 0, skillIconWidth, skillIconHeight, 0, skillIconPositions[0][i], skillIconPositions[1][i], 0);

                // Each link or branch uses the same half of its sprite as its skill, so a locked
                // skill's connector is drawn locked too.
                if (skillLinks[0][i] == 0) {
                    graphics.drawRegion(linkImage, 0, 0, linkWidth, linkHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);

                    // Skill 7 gets a second link, drawn with transform 5 (rotated 90 degrees) at a
                    // fixed y of 228.
                    if (i == 7) {
                        graphics.drawRegion(linkImage, 0, 0, linkWidth, linkHeight, 5, skillLinks[1][i], 228, 0);
                    }
                } else if (skillLinks[0][i] == 1) {
                    graphics.drawRegion(branchImage, 0, 0, branchWidth, branchHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);
                }
            } else {
                graphics.drawRegion(skillIcons[i], 0, skillIconHeight, skillIconWidth, skillIconHeight, 0, skillIconPositions[0][i], skillIconPositions[1][i], 0);

                if (skillLinks[0][i] == 0) {
                    graphics.drawRegion(linkImage, 0, linkHeight, linkWidth, linkHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);

                    if (i == 7) {
                        graphics.drawRegion(linkImage, 0, linkHeight, linkWidth, linkHeight, 5, skillLinks[1][i], 228, 0);
                    }
                } else if (skillLinks[0][i] == 1) {
                    graphics.drawRegion(branchImage, 0, branchHeight, branchWidth, branchHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);
                }
            }

            if (selectedSkill == i) {
                // cursorFrame runs 0 to 7 and shifting it right by one holds each of 4 cursor
                // frames for two paints; for example, 5 gives frame 2 at source y 2 *
                // cursorHeight.
                cursorFrame++;
                if (cursorFrame >= 8) {
                    cursorFrame = 0;
                }

                graphics.drawRegion(cursorImage, 0, cursorHeight * (cursorFrame >> 1), cursorWidth, cursorHeight, 0, skillIconPositions[0][i] - 8, skillIconPositions[1][i] - 8, 0);
            }

            // The glow is drawn 18 px up and to the left of the icon, and only for skills
            // hero.canUnlockSkill accepts.
            if (hero.canUnlockSkill(i)) {
                graphics.drawRegion(skillGlow, 0, glowTick / 3 * glowHeight, glowWidth, glowHeight, 0, skillIconPositions[0][i] - 18, skillIconPositions[1][i] - 18, 0);
            }
        }

        graphics.drawImage(infoPanel, 486, 45, 0);
        // Anchor 33 is HCENTER | BOTTOM, so the title is centred on x 560.
        graphics.drawString(test.GameConfig.skillTexts[0][selectedSkill], 560, 75, 33);
        graphics.setFont(test.GameConfig.font5);
        test.Util.drawTextLines(graphics, test.GameConfig.skillTexts[1][selectedSkill], 490, 80, 140, test.GameConfig.font5, "/");
        // The first line shows the selected skill's cost from the static Hero.skillCosts table;
        // the second shows the hero's current points.
        graphics.drawString(new StringBuffer().append("\u041f\u0443\u043d\u043a\u0442\u044b: ").append(test.Hero.skillCosts[selectedSkill]).toString(), 560, 320, 33);
        graphics.drawString(new StringBuffer().append("\u0422\u043e\u0447\u043a\u0438: ").append(hero.getSkillPoints()).toString(), 560, 347, 33);

        if (pressed[99]) {
            graphics.drawRegion(learnButton, 0, learnButtonHeight, learnButtonWidth, learnButtonHeight, 0, learnButtonX, learnButtonY, 0);
        } else {
            graphics.drawRegion(learnButton, 0, 0, learnButtonWidth, learnButtonHeight, 0, learnButtonX, learnButtonY, 0);
        }

        if (inventoryOpen) {
            drawInventory(graphics);
        }
    }

    private void paintShop(Graphics graphics) {
        for (int i = 0; i < shopIcons.length; i++) {
            // Entries 0, 1 and 2 use the lower sprite half when coinCount, levelValue or
            // scoreValue, in that order, equals 1; all other entries always use the upper half.
            if (i == 0 && test.GameConfig.coinCount == 1) {
                graphics.drawRegion(shopIcons[i], 0, shopIconSize, shopIconSize, shopIconSize, 0, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            } else if (i == 1 && test.GameConfig.levelValue == 1) {
                graphics.drawRegion(shopIcons[i], 0, shopIconSize, shopIconSize, shopIconSize, 0, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            } else if (i == 2 && test.GameConfig.scoreValue == 1) {
                graphics.drawRegion(shopIcons[i], 0, shopIconSize, shopIconSize, shopIconSize, 0, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            } else {
                graphics.drawRegion(shopIcons[i], 0, 0, shopIconSize, shopIconSize, 0, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            }

            test.Util.drawTextLines(graphics, test.GameConfig.shopTitles[i], shopIconPositions[i][0] + 65, shopIconPositions[i][1] + 5, 200, test.GameConfig.font5, "/");
        }

        // Anchor 36 is LEFT | BOTTOM, so the text sits just above y 350.
        graphics.drawString("\u041f\u0440\u0438\u043e\u0431\u0440\u0435\u0441\u0442\u0438 4 \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u0430, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442.", 7, 350, 36);
        cursorFrame++;
        if (cursorFrame >= 8) {
            cursorFrame = 0;
        }

        graphics.drawRegion(cursorImage, 0, cursorHeight * (cursorFrame >> 1), cursorWidth, cursorHeight, 0, shopIconPositions[shopSelection][0] - 8, shopIconPositions[shopSelection][1] - 8, 0);
        graphics.drawImage(infoPanel, 486, 45, 0);
        test.Util.drawTextLines(graphics, test.GameConfig.shopDescriptions[shopSelection], 490, 80, 140, test.GameConfig.font5, "/");

        // the buy button is hidden for entries that are already owned
        if ((shopSelection != 0 || test.GameConfig.coinCount != 1) && (shopSelection != 1 || test.GameConfig.levelValue != 1) && (shopSelection != 2 || test.GameConfig.scoreValue != 1)) {
            if (pressed[100]) {
                graphics.drawRegion(buyButton, 0, buyButtonHeight, buyButtonWidth, buyButtonHeight, 0, buyButtonX, buyButtonY, 0);
            } else {
                graphics.drawRegion(buyButton, 0, 0, buyButtonWidth, buyButtonHeight, 0, buyButtonX, buyButtonY, 0);
            }
        }

        if (messageState == 1) {
            ScreenFader.drawOverlay(graphics, 0);
            // Anchor 3 is HCENTER | VCENTER, so the box is centred on 320, 180 over the dimming
            // overlay.
            graphics.drawImage(messageBox, 320, 180, 3);
            test.Util.drawWrappedText(graphics, test.GameConfig.shopMessages[shopSelection], 220, 120, 200);

            // The timeout is only checked while painting, so the message stays up until a paint
            // comes 2 seconds or more after messageTime.
            if (System.currentTimeMillis() - messageTime > 2000L) {
                messageState = 0;
            }
        }
    }

    /**
     * Always clears modelsVisible, but hides the item nodes only when the state before show was 1;
     * show sets previousState first, so that order matters.
     */
    private void disableRendering() {
        modelsVisible = false;

        if (previousState == 1) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    ((Node) items[i].node).setRenderingEnable(false);
                }
            }
        }
    }

    /**
     * Unlike disableRendering, this shows every non-null item node whatever the earlier state was.
     */
    private void enableRendering() {
        modelsVisible = true;

        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                ((Node) items[i].node).setRenderingEnable(true);
            }
        }
    }

    /**
     * Saves the current state, enters state 2 with stateTick reset and hides the models, except
     * when state is 5 and menuMode is 3, where only the screen is shown.
     */
    public final void show() {
        if (state != 5 || menuMode != 3) {
            previousState = state;
            state = 2;
            stateTick = 0;
            disableRendering();
        }

        showScreen();
    }

    public final void hide() {
        hideScreen();
    }

    static int[][] getCellGrid(BattleScene scene) {
        return scene.cellGrid;
    }

    static int getCellCount(BattleScene scene) {
        return scene.cellCount;
    }

    static void setActive(BattleScene scene, boolean enabled) {
        scene.active = enabled;
    }

    /**
     * Maps the point to a cell on a grid of 56 px cells, 5 columns wide, cell = row * 5 + column;
     * for example, an offset of 120, 60 from gridX, gridY gives row 1, column 2 and cell 7.
     */
    static void handleTouch(BattleScene scene, int x, int y) {
        int cell = (y - scene.gridY) / 56 * 5 + (x - scene.gridX) / 56;

        // the first tap selects a cell, a second tap on the same cell acts on it
        if (scene.selectedCell != cell) {
            scene.selectedCell = cell;
            return;
        }

        // Acts only on cells inside itemSlots that hold an item.
        if (scene.selectedCell < test.GameConfig.itemSlots.length && test.GameConfig.itemSlots[scene.selectedCell] != null) {
            startPlayer(scene.selectSound);

            switch (scene.menuMode) {
                case 0: {
                    int type = test.GameConfig.itemSlots[scene.selectedCell].getType();
                    test.Item existingItem;
                    // Types 6 and above all share equip slot 6, while types 0 to 5 have a slot
                    // each.
                    if (type >= 6) {
                        existingItem = test.GameConfig.equipSlots[6];
                    } else {
                        existingItem = test.GameConfig.equipSlots[type];
                    }
                    hero.equipItem(test.GameConfig.itemSlots[scene.selectedCell]);
                    // The item is removed from its cell before the replaced item is passed to
                    // addItem, so the old equipment goes back into the inventory.
                    scene.removeUnit(scene.selectedCell, false);

                    if (existingItem != null) {
                        addItem(existingItem);
                    }
                    break;
                }
                case 1:
                    scene.sellSlot = scene.selectedCell;

                    if (test.GameConfig.itemSlots[scene.sellSlot] != null) {
                        // Pricing: a price of 0 sells for 1, types up to 5 sell for twice the
                        // price (15 gives 30), and higher types sell for three times the price (15
                        // gives 45).
                        if (test.GameConfig.itemSlots[scene.sellSlot].getPrice() == 0) {
                            scene.sellPrice = 1;
                        } else if (test.GameConfig.itemSlots[scene.sellSlot].getType() <= 5) {
                            scene.sellPrice = test.GameConfig.itemSlots[scene.sellSlot].getPrice() << 1;
                        } else {
                            scene.sellPrice = test.GameConfig.itemSlots[scene.sellSlot].getPrice() * 3;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static int getCounter(BattleScene scene) {
        return scene.counter;
    }

    /**
     * Does nothing for an empty slot; otherwise plays selectSound and calls hero.unequipSlot even
     * when the item's id is 0.
     */
    static void clearSlot(BattleScene scene, int slotIndex) {
        test.Item item = test.GameConfig.equipSlots[slotIndex];
        if (item != null) {
            startPlayer(scene.selectSound);
            // Only items with a non-zero id go back to the inventory and have their equip slot
            // cleared, using the same slot rule as equipping (types 6 and above use slot 6).
            if (item.getId() != 0) {
                addItem(item);
                if (item.getType() < 6) {
                    test.GameConfig.equipSlots[item.getType()] = null;
                } else {
                    test.GameConfig.equipSlots[6] = null;
                }
            }

            hero.unequipSlot(slotIndex);
        }
    }
}
