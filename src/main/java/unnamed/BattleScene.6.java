/*
 * Draws a four-tab menu screen over a shaded background. Tab 0 shows a 5 by 4 inventory grid, the
 * equipped slots, the hero's stats with green or red differences for the selected item, and either
 * the 3D world or a rotating hint. Tab 1 shows material counts and enhance and cancel buttons, a
 * rising result message and an optional shortage dialog. Tabs 2 and 3 are passed to paintBoard and
 * paintShop. The row of tab buttons is drawn last, and drawRays places edge arrows toward units
 * far from the static hero, using the shared offsetX and offsetY.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

import test.GameConfig;
import test.Hero;
import test.Stage;
import test.Util;

/**
 * Everything it draws comes from GameConfig, the static hero and units, and the pressed-state
 * flags array, so painting never changes game data.
 */
public final class BattleScene extends Screen {

	private int frameWidth;

	private int frameHeight;

	private int[][] slotPositions;

	private Image background2;

	private Image getItemImage;

	private boolean initialized;

	public static Player bgmPlayer;

	private Player alarmPlayer;

	private Player hitPlayer;

	private Player ambientPlayer;

	private Player alertSound;

	private int bannerIndex;

	private int[] collected;

	private Image overlayImage;

	private Image[] buttonBackgrounds;

	private Image[][] buttonIcons;

	private Image askFrameImage;

	private Image askOkButtonImage;

	private Image askCancelImage;

	private Image gridCell;

	private Image slotHighlight;

	private Image[] cancelImages;

	private Image[] enStrengthImages;

	private int menuX1;

	private int menuY1;

	private int menuX2;

	private int menuY2;

	private Image nameFrameImage;

	private Image downFrame0Image;

	private Image backButton;

	private Image fieldFrameImage;

	private Image enStrength1Image;

	private Image cellFrame;

	private Image levelBackdrop;

	private Image arrowImage;

	private Image blueImage;

	private Image greenImage;

	private Image frameOnOffImage;

	private int frameOnOffWidth;

	private int frameOnOffHalfHeight;

	private Image arrow01Image;

	private int arrow01Width;

	private int arrow01Height;

	private Image[] addPointImages;

	private Image minusIcon;

	private Image plusIcon;

	private Image fangImage;

	private Image cursorImage2;

	private Image[][] headIcons50;

	private Image[][] headIcons30;

	public static World world;

	public static Hero hero;

	public static Stage[] units;

	private Graphics3D graphics3D;

	/**
	 * Index into cellPositions of the equip cell that carries the cursor image.
	 */
	private int counter;

	private boolean isTeaching;

	/**
	 * Chooses which of the four pages paintContent draws, 0 to 3, and also highlights that tab's
	 * button.
	 */
	private int currentTab;

	/**
	 * Only the value 1 opens the shortage dialog on tab 1.
	 */
	private int showWarning;

	/**
	 * The dialog buttons hold two frames stacked vertically, each this wide and this tall.
	 */
	private int askCancelWidth;

	private int askCancelHalfHeight;

	public static int offsetX;

	public static int offsetY;

	/**
	 * Top of the tab button row; backgrounds sit 8 px above it and overlays 11 px above it.
	 */
	private int baseY;

	/**
	 * levelBackdrop holds two frames side by side, and flags[60] picks the right-hand one.
	 */
	private int cancelW;

	private int cancelH;

	/**
	 * Top-left corner of each equip cell; entry i shows GameConfig.equipSlots[i + 1], so slot 0 is
	 * never drawn here.
	 */
	private int[][] cellPositions;

	private int[][] buttonPositions;

	/**
	 * Origin of the 5-column by 4-row grid, with cells spaced cellSize apart.
	 */
	private int gridX;

	private int gridY;

	private int cellSize;

	/**
	 * Origin of the stats column; the rows below the defense row are 41 px apart.
	 */
	private int panelX2;

	private int panelY;

	/**
	 * Inventory cell whose item is compared against the matching equipped item.
	 */
	private int cellIndex;

	/**
	 * Y position of the tab 1 result message, which moves up 10 px on each paint while it is above
	 * 192.
	 */
	private int flashY;

	/**
	 * Picks between the item-result text and the shortage text in the floating message.
	 */
	private boolean canAfford;

	/**
	 * X of each tab button; it needs at least buttonIcons.length entries.
	 */
	private int[] buttonXs;

	/**
	 * Advances by one on each paint while active2 is set, then wraps to 0.
	 */
	private int hintIndex;

	/**
	 * When true, tab 0 shows the cycling hint text instead of rendering the 3D world.
	 */
	private boolean active2;

	/**
	 * Widths measured during each paint of tab 0. Index 0 is coercion, 1 agility, 2 strength, 3
	 * spirit, and 4 and 5 are attack and defense plus 32.
	 */
	private int[] textWidths;

	/**
	 * Pressed or highlight states by index: 1 up to the button count for tabs, 33 and 34 for
	 * enhance and cancel, 56 to 59 for add-point, 60 for the backdrop, and 109 and 110 for the
	 * dialog.
	 */
	private boolean[] flags;

	/**
	 * Inventory cell chosen for enhancing; -1 means none, and the preview is skipped.
	 */
	private int pendingCell;

	/**
	 * Amount of each material needed; counts at or above it show green, otherwise red.
	 */
	private int requiredCount;

	/**
	 * One row per unit holding x, y, anchor and transform for its edge arrow, so it needs at least
	 * units.length rows.
	 */
	private int[][] rayTable;

	private void paintContent(Graphics graphics) {
		// Anchor 3 is HCENTER|VCENTER, which centres the image on the middle of the 640 by 360
		// area that drawRays also assumes.
		graphics.drawImage(Assets.menuBackground, 320, 180, 3);
		ScreenFader.drawShade(graphics, 0);
		switch(currentTab) {
		case 0:
		{
			int i;
			for(i = 0; i < 20; i++) {
				// Column is i % 5 and row is i / 5, so cell 7 lands at column 2, row 1.
				graphics.drawImage(gridCell, gridX + (i % 5) * cellSize, gridY + (i / 5) * cellSize, 0);
			}

			graphics.drawImage(nameFrameImage, 23, 60, 0);
			graphics.drawImage(fieldFrameImage, 186, 58, 0);
			graphics.drawImage(backButton, 343, 283, 0);
			if(flags[60]) {
				graphics.drawRegion(levelBackdrop, cancelW, 0, cancelW, cancelH, 0, 580, 283, 0);
			} else {
				graphics.drawRegion(levelBackdrop, 0, 0, cancelW, cancelH, 0, 580, 283, 0);
			}

			drawInventory(graphics);
			for(i = 0; i < cellPositions.length; i++) {
				graphics.drawImage(cellFrame, cellPositions[i][0], cellPositions[i][1], 0);
			}

			for(i = 0; i < cellPositions.length; i++) {
				if(GameConfig.equipSlots[i + 1] != null) {
					if(i < 5) {
						// Grade 1 maps to icon column 0, and grade 0 draws nothing. The first five
						// cells use their own slot row, and later cells use the hero class row.
						if(GameConfig.equipSlots[i + 1].getGrade() - 1 >= 0) {
							graphics.drawImage(headIcons30[i + 1][GameConfig.equipSlots[i + 1].getGrade() - 1], cellPositions[i][0] + 4, cellPositions[i][1] + 4, 0);
						}
					} else if(Hero.classIndex >= 0 && GameConfig.equipSlots[i + 1].getGrade() > 0) {
						graphics.drawImage(headIcons30[Hero.classIndex][GameConfig.equipSlots[i + 1].getGrade() - 1], cellPositions[i][0] + 4, cellPositions[i][1] + 4, 0);
					}
				}

				if(i == counter) {
					graphics.drawImage(cursorImage2, cellPositions[i][0] + 5, cellPositions[i][1] + 5, 0);
				}
			}

			if(!active2) {
				// Rendering must sit between bindTarget and releaseTarget, so 2D drawing after
				// this point goes straight to graphics again.
				graphics3D.bindTarget(graphics);
				graphics3D.render(world);
				graphics3D.releaseTarget();
			} else {
				hintIndex++;
				if(hintIndex >= GameConfig.loadingTexts.length) {
					hintIndex = 0;
				}

				graphics.drawString(GameConfig.loadingTexts[hintIndex], 40, 220, 36);
			}

			graphics.drawImage(minusIcon, 32, 229, 0);
			graphics.drawImage(plusIcon, 102, 229, 0);
			graphics.setColor(16777215);
			// The four add-point buttons appear only while coinBalance is positive. They are
			// spaced 41 px apart from y 145, and flags 56 to 59 select the pressed image.
			if(GameConfig.coinBalance > 0) {
				for(i = 0; i < 4; i++) {
					if(flags[i + 56]) {
						graphics.drawImage(addPointImages[1], 192, 145 + i * 41, 0);
					} else {
						graphics.drawImage(addPointImages[0], 192, 145 + i * 41, 0);
					}
				}
			}

			// Shows saveVersion plus one, so a stored 0 reads as 1. Anchor 17 centres the text on
			// x 100.
			graphics.drawString("\u0423\u0440\u043E\u0432\u0435\u043D\u044C: " + (GameConfig.saveVersion + 1), 100, 62, 17);
			// fangImage holds two 30 px frames stacked vertically: the top frame sits beside
			// attack and the bottom one beside defense.
			graphics.drawRegion(fangImage, 0, 0, 30, 30, 0, panelX2 - 3, panelY, 0);
			graphics.drawRegion(fangImage, 0, 30, 30, 30, 0, panelX2 - 3, panelY + 30, 0);
			graphics.drawString(hero.getAttack(0) + "-" + hero.getAttack(1), panelX2 + 27, panelY, 0);
			graphics.drawString("" + hero.getDefense(), panelX2 + 27, panelY + 30, 0);
			graphics.drawString("\u041F\u0440\u0438\u043D\u0443\u0434\u0438\u0442:" + hero.getCoercion(), panelX2, panelY - 10 + 41 * 3, 0);
			graphics.drawString("\u041B\u043E\u0432\u043A\u043E\u0441\u0442\u044C:" + hero.getAgility(), panelX2, panelY - 10 + 41 * 4, 0);
			graphics.drawString("\u0424\u0438\u0437 \u0441\u0438\u043B\u0430:" + hero.getStrength(), panelX2, panelY - 10 + 41 * 2, 0);
			graphics.drawString("\u0414\u0443\u0445:" + hero.getSpirit(), panelX2, panelY - 10 + 41 * 5, 0);
			graphics.drawString("\u0422\u043E\u0447\u043A\u0438: " + GameConfig.coinBalance, panelX2, 309, 0);
			// Widths are measured from the same strings just drawn, so each difference starts
			// right after its stat. Attack and defense text starts at panelX2 + 27, so the extra
			// 32 leaves a 5 px gap.
			textWidths[4] = 32 + graphics.getFont().stringWidth(hero.getAttack(0) + "-" + hero.getAttack(1));
			textWidths[5] = 32 + graphics.getFont().stringWidth("" + hero.getDefense());
			textWidths[0] = graphics.getFont().stringWidth("\u041F\u0440\u0438\u043D\u0443\u0434\u0438\u0442:" + hero.getCoercion());
			textWidths[2] = graphics.getFont().stringWidth("\u0424\u0438\u0437 \u0441\u0438\u043B\u0430:" + hero.getStrength());
			textWidths[1] = graphics.getFont().stringWidth("\u041B\u043E\u0432\u043A\u043E\u0441\u0442\u044C:" + hero.getAgility());
			textWidths[3] = graphics.getFont().stringWidth("\u0414\u0443\u0445:" + hero.getSpirit());
			// Show how the selected item would change the stats compared with what is equipped
			if(GameConfig.itemSlots[cellIndex] != null) {
				int level;
				// Item types 6 and above all compare against equip slot 6, so a type 8 item is
				// measured against equipSlots[6].
				if((level = GameConfig.itemSlots[cellIndex].getType()) >= 6) {
					level = 6;
				}

				// With nothing equipped, only positive stats appear, in green. Otherwise the
				// difference is shown: new attack 12 against equipped 9 gives a green +3, a drop
				// gives a red value, and zero shows nothing.
				if(GameConfig.equipSlots[level] == null) {
					if(GameConfig.itemSlots[cellIndex].getAttack(1) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + GameConfig.itemSlots[cellIndex].getAttack(1), panelX2 + textWidths[4], panelY, 0);
					}

					if(GameConfig.itemSlots[cellIndex].getDefense() > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + GameConfig.itemSlots[cellIndex].getDefense(), panelX2 + textWidths[5], panelY + 30, 0);
					}

					if(GameConfig.itemSlots[cellIndex].getCoercion() > 0) {
						graphics.setColor(65280);
						// panelY - 10 + 123 is the coercion row (41 * 3) and + 164 is the agility
						// row (41 * 4); strength and spirit are not compared.
						graphics.drawString("+" + GameConfig.itemSlots[cellIndex].getCoercion(), panelX2 + textWidths[0], panelY - 10 + 123, 0);
					}

					if(GameConfig.itemSlots[cellIndex].getAgility() > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + GameConfig.itemSlots[cellIndex].getAgility(), panelX2 + textWidths[1], panelY - 10 + 164, 0);
					}
				} else {
					int diff1;
					if((diff1 = GameConfig.itemSlots[cellIndex].getAttack(1) - GameConfig.equipSlots[level].getAttack(1)) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff1, panelX2 + textWidths[4], panelY, 0);
					} else if(diff1 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff1, panelX2 + textWidths[4], panelY, 0);
					}

					int diff2;
					if((diff2 = GameConfig.itemSlots[cellIndex].getDefense() - GameConfig.equipSlots[level].getDefense()) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff2, panelX2 + textWidths[5], panelY + 30, 0);
					} else if(diff2 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff2, panelX2 + textWidths[5], panelY + 30, 0);
					}

					int diff3;
					if((diff3 = GameConfig.itemSlots[cellIndex].getCoercion() - GameConfig.equipSlots[level].getCoercion()) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff3, panelX2 + textWidths[0], panelY - 10 + 123, 0);
					} else if(diff3 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff3, panelX2 + textWidths[0], panelY - 10 + 123, 0);
					}

					int diff4;
					if((diff4 = GameConfig.itemSlots[cellIndex].getAgility() - GameConfig.equipSlots[level].getAgility()) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff4, panelX2 + textWidths[1], panelY - 10 + 164, 0);
					} else if(diff4 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff4, panelX2 + textWidths[1], panelY - 10 + 164, 0);
					}
				}
			}

			if(isTeaching) {
				drawStatusBar(graphics);
			}
		}
		break;
		case 1:
			for(int i = 0; i < 20; i++) {
				graphics.drawImage(gridCell, gridX + (i % 5) * cellSize, gridY + (i / 5) * cellSize, 0);
			}

			graphics.drawImage(arrowImage, 189, 143, 0);
			// Transform 2 is TRANS_MIRROR, so this second arrow is the first one flipped
			// horizontally.
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 270, 143, 0);
			graphics.drawImage(downFrame0Image, 343, 283, 0);
			for(int i = 0; i < 3; i++) {
				graphics.drawImage(slotHighlight, buttonPositions[i][0], buttonPositions[i][1], 0);
			}

			graphics.drawImage(enStrength1Image, 14, 59, 0);
			graphics.drawImage(enStrength1Image, 14, 213, 0);
			graphics.drawString("\u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B:", 25, 230, 0);
			graphics.drawImage(greenImage, 25, 255, 0);
			graphics.drawImage(blueImage, 25, 300, 0);
			// saveFlags[2] and saveFlags[3] are the two material counts. Holding 3 when 5 are
			// needed shows a red x 5.
			if(GameConfig.saveFlags[2] >= requiredCount) {
				graphics.setColor(65280);
			} else {
				graphics.setColor(16711680);
			}

			graphics.drawString(" x " + requiredCount, 65, 255, 0);
			if(GameConfig.saveFlags[3] >= requiredCount) {
				graphics.setColor(65280);
			} else {
				graphics.setColor(16711680);
			}

			graphics.drawString(" x " + requiredCount, 65, 300, 0);
			graphics.setColor(16777215);
			if(flags[33]) {
				// The top half of frameOnOffImage is the pressed frame, and the button's icon
				// switches to index 1 with it.
				graphics.drawRegion(frameOnOffImage, 0, 0, frameOnOffWidth, frameOnOffHalfHeight, 0, menuX1, menuY1, 0);
				graphics.drawImage(enStrengthImages[1], menuX1 + 12, menuY1 + 10, 0);
			} else {
				graphics.drawRegion(frameOnOffImage, 0, frameOnOffHalfHeight, frameOnOffWidth, frameOnOffHalfHeight, 0, menuX1, menuY1, 0);
				graphics.drawImage(enStrengthImages[0], menuX1 + 12, menuY1 + 10, 0);
			}

			if(flags[34]) {
				graphics.drawRegion(frameOnOffImage, 0, 0, frameOnOffWidth, frameOnOffHalfHeight, 0, menuX2, menuY2, 0);
				graphics.drawImage(cancelImages[1], menuX2 + 12, menuY2 + 11, 0);
			} else {
				graphics.drawRegion(frameOnOffImage, 0, frameOnOffHalfHeight, frameOnOffWidth, frameOnOffHalfHeight, 0, menuX2, menuY2, 0);
				graphics.drawImage(cancelImages[0], menuX2 + 12, menuY2 + 11, 0);
			}

			graphics.drawString("\u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B:", 25, 72, 0);
			graphics.drawImage(greenImage, 25, 100, 0);
			graphics.drawImage(blueImage, 25, 145, 0);
			graphics.setColor(16777215);
			graphics.drawString(" x " + GameConfig.saveFlags[2], 65, 100, 0);
			graphics.drawString(" x " + GameConfig.saveFlags[3], 65, 145, 0);
			graphics.setColor(0);
			drawInventory(graphics);
			// Result message floats upwards until it reaches y = 192
			if(flashY > 192) {
				// Starting from 252, the message is drawn for six paints and then stops once it
				// reaches 192.
				flashY -= 10;
				graphics.setColor(65280);
				if(canAfford) {
					// A successful result names the item by equipmentNames[type][grade] and adds
					// its enhance bonus.
					graphics.drawString(GameConfig.equipmentNames[GameConfig.itemSlots[pendingCell].getType()][GameConfig.itemSlots[pendingCell].getGrade()] + ":+ " + GameConfig.itemSlots[pendingCell].getEnhanceBonus(), 350, flashY, 0);
				} else {
					graphics.drawString("\u041C\u0430\u043B\u043E \u043C\u0430\u0442\u0435\u0440\u0438\u0430\u043B\u0430,", 350, flashY, 0);
				}

				graphics.setColor(16777215);
			}

			graphics.setColor(16777215);
			if(pendingCell != -1 && GameConfig.itemSlots[pendingCell] != null) {
				// headIcons50 is indexed by type and grade minus one, like the smaller icons.
				graphics.drawImage(headIcons50[GameConfig.itemSlots[pendingCell].getType()][GameConfig.itemSlots[pendingCell].getGrade() - 1], 217, 75, 0);
				graphics.drawImage(greenImage, 197, 232, 3);
				graphics.drawImage(blueImage, 295, 232, 3);
			}

			// While isTeaching is set, the status bar replaces the shortage dialog for this tab.
			if(isTeaching) {
				drawStatusBar(graphics);
				break;
			}

			if(showWarning == 1) {
				ScreenFader.drawShade(graphics, 0);
				graphics.drawImage(askFrameImage, 320, 170, 3);
				graphics.setFont(GameConfig.bodyFont);
				graphics.setColor(16777215);
				// Text wraps to the dialog width less 20 px.
				Util.drawWrappedText(graphics, "\u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B\u0430 \u043C\u0430\u043B\u043E \u0434\u043B\u044F \u0443\u043A\u0440\u0435\u043F\u043B\u0435\u043D\u0438\u044F \u0438\u0432\u0435\u043D\u0442\u0430\u0440\u044F, \u0437\u0430\u0439\u0442\u0438 \u0432 \u043C\u0435\u043D\u044E \u043A\u0443\u043F\u0438\u0442\u044C?", 179, 95, askFrameImage.getWidth() - 20);
				if(flags[109]) {
					// On these dialog buttons a set flag shows the lower half, the opposite of the
					// enhance and cancel buttons.
					graphics.drawRegion(askOkButtonImage, 0, askCancelHalfHeight, askCancelWidth, askCancelHalfHeight, 0, 169, 209, 0);
				} else {
					graphics.drawRegion(askOkButtonImage, 0, 0, askCancelWidth, askCancelHalfHeight, 0, 169, 209, 0);
				}

				if(flags[110]) {
					graphics.drawRegion(askCancelImage, 0, askCancelHalfHeight, askCancelWidth, askCancelHalfHeight, 0, 321, 209, 0);
				} else {
					graphics.drawRegion(askCancelImage, 0, 0, askCancelWidth, askCancelHalfHeight, 0, 321, 209, 0);
				}
			}
			break;
		case 2:
			paintBoard(graphics);
			break;
		case 3:
			paintShop(graphics);
		}

		for(int i = 0; i < buttonIcons.length; i++) {
			graphics.drawImage(overlayImage, buttonXs[i] - 11, baseY - 11, 0);
			// A tab is lit when it is current or pressed; tab 2's lit icon is raised 4 px.
			if(currentTab == i || flags[i + 1]) {
				graphics.drawImage(buttonBackgrounds[1], buttonXs[i] - 8, baseY - 8, 0);
				if(i == 2) {
					graphics.drawImage(buttonIcons[i][1], buttonXs[i] + 10, baseY - 4, 0);
				} else {
					graphics.drawImage(buttonIcons[i][1], buttonXs[i] + 10, baseY, 0);
				}
			} else {
				graphics.drawImage(buttonBackgrounds[0], buttonXs[i] - 8, baseY - 8, 0);
				graphics.drawImage(buttonIcons[i][0], buttonXs[i] + 10, baseY, 0);
			}
		}
	}

	// Draws arrows on the screen edge pointing towards units that are off screen
	private void drawRays(Graphics graphics) {
		float dirX = 0.0F;
		float dirY = 0.0F;
		float targetX = 0.0F;
		float targetY = 0.0F;
		int edgeCode = 0;
		float scratch = 0.0F;
		int exitCode = 0;
		// A unit gets a new arrow only when it is more than half a screen from the hero: over 180
		// px vertically or over 320 px horizontally.
		for(int i = 0; i < units.length; i++) {
			if(units[i] != null) {
				float deltaE = units[i].posY - hero.posY;
				float deltaD = units[i].posX - hero.posX;
				if(Math.abs(deltaE) > 180.0F || Math.abs(deltaD) > 320.0F) {
					// With a vertical line the arrow sits at the top or bottom centre. Anchor 17
					// is HCENTER|TOP and 33 is HCENTER|BOTTOM, with transform 4,
					// TRANS_MIRROR_ROT270.
					if(deltaD == 0.0F) {
						targetX = 320.0F;
						if(deltaE < 0.0F) {
							targetY = 0.0F;
							edgeCode = 17;
						} else {
							targetY = 360.0F;
							edgeCode = 33;
						}

						exitCode = 4;
					} else {
						float ratio;
						// 0.5625 is the screen's height-to-width ratio (360 / 640)
						if(Math.abs(ratio = deltaE / deltaD) > 0.5625F) {
							// A steep line exits through the top or bottom edge, and x is scaled
							// by 180 / |deltaE|. For deltaD 100 and deltaE -400, x is hero.posX +
							// 45 + offsetX, y is 0 and the transform is TRANS_NONE; the bottom
							// edge uses 1, TRANS_MIRROR_ROT180.
							targetX = hero.posX + deltaD * Math.abs(180.0F / deltaE) + offsetX;
							if(deltaE > 0.0F) {
								targetY = 360.0F;
								edgeCode = 33;
								exitCode = 1;
							} else {
								targetY = 0.0F;
								edgeCode = 17;
								exitCode = 0;
							}
						} else if(Math.abs(ratio) < 0.5625F) {
							// A shallow line exits through a side, with y scaled by 320 /
							// |deltaD|. The right side uses anchor 10 (VCENTER|RIGHT) and
							// transform 7, TRANS_MIRROR_ROT90; the left side uses anchor 6
							// (VCENTER|LEFT) and transform 4.
							targetY = hero.posY + deltaE * Math.abs(320.0F / deltaD) + offsetY;
							if(deltaD > 0.0F) {
								targetX = 640.0F;
								edgeCode = 10;
								exitCode = 7;
							} else {
								edgeCode = 6;
								targetX = 0.0F;
								exitCode = 4;
							}
						} else if(deltaD > 0.0F) {
							if(deltaE > 0.0F) {
								targetX = 640.0F;
								targetY = 360.0F;
								edgeCode = 40;
								exitCode = 7;
							} else {
								targetX = 640.0F;
								targetY = 0.0F;
								edgeCode = 24;
								exitCode = 0;
							}
						} else if(deltaE > 0.0F) {
							targetX = 0.0F;
							targetY = 360.0F;
							edgeCode = 36;
							exitCode = 4;
						} else {
							targetX = 0.0F;
							targetY = 0.0F;
							edgeCode = 0;
							exitCode = 0;
						}
					}
				}
			}

			rayTable[i][0] = (int)targetX;
			rayTable[i][1] = (int)targetY;
			rayTable[i][2] = edgeCode;
			rayTable[i][3] = exitCode;
		}

		rayTable = rayTable;
		for(int i = 0; i < rayTable.length; i++) {
			// A row holding 0,0 is treated as having no arrow and is skipped.
			if(rayTable[i][0] != 0 || rayTable[i][1] != 0) {
				graphics.drawRegion(arrow01Image, 0, 0, arrow01Width, arrow01Height, rayTable[i][3], rayTable[i][0], rayTable[i][1], rayTable[i][2]);
			}
		}
	}

	// Squared distance from (x, y) to the fixed point (82, 214); the last two arguments are ignored
	private static int distanceSquared(int x, int y, int otherX, int otherY) {
		// For (85, 218) this gives 3 * 3 + 4 * 4 = 25; no square root is taken, so compare it with
		// a squared radius.
		return (x - 82) * (x - 82) + (y - 214) * (y - 214);
	}
}
