/*
 * Draws every state of a 640×360 battle screen through paint2, which picks a layout from
 * screenState and then from a sub-state field such as battleSubState, tapCount or endSubState.
 * After the main drawing, a second switch on screenState draws short floating popups and moves
 * them a step each time it runs, so painting also advances their animation. Each popup field is
 * both a countdown and the popup's current y coordinate. The flags array picks highlighted or
 * checked images. The static hero, baseGauge and bonusMode are public and are read here by name.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;
import test.GameConfig;
import test.Hero;
import test.Util;

public final class BattleScene extends Screen {
	private int screenState;
	private Image background2, getItemImage;
	private boolean initialized;
	/**
	 * Public and static; paint2 in state 1 counts it down by 5 per frame until it reaches 100, so
	 * it keeps its value between scene instances.
	 */
	public static int baseGauge = 100;
	private Player bgmPlayer2;
	public static Hero hero;
	private int menuStage;
	/**
	 * These popup counters double as y positions, and each one is drawn only while above its
	 * threshold (150, 125 or 100).
	 */
	private int inventoryFullY, inventoryTextY, townTextY, iconTimer, gold,
			hintTimer, popupX, bonusY;
	private Player alarmPlayer;
	private Image horizontalLineImage, dialogImage;
	private Image[] icons, slot3Icons, backToGameImages, slot1Icons,
			slot1AltIcons, slot2Icons, effectImages, checkBoxes;
	private Image lineImage;
	private int bannerIndex, bottomBarSrcH;
	private Image bottomBar;
	private Image overlay;
	private int horizontalLineHeight;
	private int[] hudRows;
	private Image cursorImage3;
	private int cursorX, cursorY;
	private int typedChars;
	public static World world;

	private int itemPopupTimer, itemPopupY;
	private String itemName;
	private Image itemPopupIcon;
	private int[][] effectAnimations;
	private Image victoryBanner, defeatBanner;
	private int[] collected;
	private int killCount;
	private Image heroFrames[];
	private Player alertSound, introSound, bgmLevelPlayer;
	public static Player bgmPlayer;
	private int[][] buttonPositions3;
	private boolean[] flags;
	private int endSubState;
	private int tapCount;
	private static final int[] collisionSpriteCounts = { 5, 5 };
	private int battleSubState;
	private int barWidth;
	public static boolean bonusMode;
	private int currentTab;
	private int bigBonusTimer, rubyTimer;
	private int rubyCount, bigBonusAmount;

	/**
	 * All anchors are MIDP Graphics constants: 3 centers on both axes, 17 is top-centre, 33 is
	 * bottom-centre, 36 is bottom-left and 40 is bottom-right.
	 */
	public final void paint2(Graphics g) {
		switch (screenState) {
		case 0:
			drawGame(g);
			drawFade(g);
			break;
		case 1:
			drawGame(g);
			break;
		case 2:
			// Sub-state 0 is a row of four checkbox columns spaced 144 px apart (x 79, 223, 367,
			// 511); index 1 of each image pair is drawn when the matching flag is set.
			switch (battleSubState) {
			case 0:

				g.drawImage(ImageLoader.startImage, 320, 180, 3);
				// Each column gets two copies of lineImage 46 px apart, starting 16 px right of
				// the checkbox x.
				for (int i = 0; i < 2; i++)
					g.drawImage(lineImage, 95 + i * 46, 6, 0);
				for (int i = 0; i < 2; i++)
					g.drawImage(lineImage, 239 + i * 46, 6, 0);
				for (int i = 0; i < 2; i++)
					g.drawImage(lineImage, 383 + i * 46, 6, 0);
				for (int i = 0; i < 2; i++)
					g.drawImage(lineImage, 527 + i * 46, 6, 0);
				// The first column picks its icon set from GameConfig.soundOn, and flags[15]
				// chooses the checked or unchecked image within that set.
				if (GameConfig.soundOn) {
					if (flags[15]) {
						g.drawImage(checkBoxes[1], 79, 120, 0);
						g.drawImage(slot1Icons[1], 93, 149, 0);
					} else {
						g.drawImage(checkBoxes[0], 79, 120, 0);
						g.drawImage(slot1Icons[0], 93, 149, 0);
					}
				} else {
					if (flags[15]) {
						g.drawImage(checkBoxes[1], 79, 120, 0);
						g.drawImage(slot1AltIcons[1], 93, 149, 0);
					} else {
						g.drawImage(checkBoxes[0], 79, 120, 0);
						g.drawImage(slot1AltIcons[0], 93, 149, 0);
					}
				}
				if (flags[79]) {
					g.drawImage(checkBoxes[1], 223, 120, 0);
					g.drawImage(slot2Icons[1], 235, 149, 0);
				} else {
					g.drawImage(checkBoxes[0], 223, 120, 0);
					g.drawImage(slot2Icons[0], 235, 149, 0);
				}
				if (flags[55]) {
					g.drawImage(checkBoxes[1], 367, 120, 0);
					g.drawImage(slot3Icons[1], 383, 149, 0);
				} else {
					g.drawImage(checkBoxes[0], 367, 120, 0);
					g.drawImage(slot3Icons[0], 383, 149, 0);
				}
				if (flags[51]) {
					g.drawImage(checkBoxes[1], 511, 120, 0);
					g.drawImage(backToGameImages[1], 528, 152, 0);
				} else {
					g.drawImage(checkBoxes[0], 511, 120, 0);
					g.drawImage(backToGameImages[0], 528, 152, 0);
				}
				break;
			case 1:
				g.drawImage(ImageLoader.startImage, 320, 180, 3);
				g.drawImage(background2, 320, 355, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString("\u0421\u0438\u0441\u0442\u0435\u043c\u0430 \u043c\u0435\u043d\u044e, \u043f\u043e\u043c\u043e\u0449\u044c",
						320, 180, 33);
				// flags[80] swaps both the top-right frame and its icon to their alternate images
				// at the same time.
				if (flags[80]) {
					g.drawImage(heroFrames[1], 640, 0, Graphics.RIGHT | Graphics.TOP);
					g.drawImage(icons[1], 575, 6, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(heroFrames[0], 640, 0, Graphics.RIGHT | Graphics.TOP);
					g.drawImage(icons[0], 575, 6, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			}
			// Frames the menu with the line image at the top-left, and a region of it gold pixels
			// wide, rotated and mirrored, anchored bottom-left at y 360; bottomBar does the same
			// on the left and right edges.
			g.drawImage(horizontalLineImage, 0, 0, 0);
			g.drawRegion(horizontalLineImage, 0, 0, gold, horizontalLineHeight, Sprite.TRANS_MIRROR_ROT180, 0, 360,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(bottomBar, 0, 180, Graphics.LEFT | Graphics.VCENTER);
			g.drawRegion(bottomBar, 0, 0, bannerIndex, bottomBarSrcH, Sprite.TRANS_MIRROR_ROT180, 640, 180,
					Graphics.RIGHT | Graphics.VCENTER);

			break;
		case 3:
			drawGame(g);
			drawFade(g);
			break;
		case 4:
			// initialized makes sure the victory music starts only on the first paint of this
			// state; the flag is not cleared anywhere in this class.
			if (!initialized) {
				initialized = true;
				startPlayer(bgmPlayer2);
			}
			drawGame(g);
			drawOverlay(g);
			g.drawImage(victoryBanner, 320, 15, 17);
			g.setColor(0xffffff);
			if (bonusMode) {
				g.drawString("\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c,\u0443\u0431\u0438\u0442\u044b\u0445:" + killCount, 320, 120, 17);
				g.drawString("\u0421\u0432\u043e\u0431\u043e\u0434\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c \u0442\u0430\u043c\u043e\u0436\u0435\u043d\u043d\u043e\u0433\u043e \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f!",
						320, 160, 17);
				g.drawString("\u0423 \u0432\u0430\u0441 \u0435\u0441\u0442\u044c \u043d\u0435\u043f\u043e\u0431\u0435\u0434\u0438\u043c\u043e\u0441\u0442\u044c!",
						320, 200, 17);
			} else {
				g.drawString("\u0423\u0431\u0438\u0439\u0441\u0442\u0432:" + killCount, 320, 120, 17);
				g.drawString("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044e:" + collected[0], 320, 160, 17);
				g.drawString("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442:" + collected[1], 320, 200, 17);
			}
			break;
		case 5:
			drawShop(g);
			g.drawImage(horizontalLineImage, 0, 0, 0);
			g.drawRegion(horizontalLineImage, 0, 0, gold, horizontalLineHeight, Sprite.TRANS_MIRROR_ROT180, 0, 360,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(bottomBar, 0, 180, Graphics.LEFT | Graphics.VCENTER);
			g.drawRegion(bottomBar, 0, 0, bannerIndex, bottomBarSrcH, Sprite.TRANS_MIRROR_ROT180, 640, 180,
					Graphics.RIGHT | Graphics.VCENTER);
			break;
		case 6:
			// The same once-only guard as the victory state, shared through the same initialized
			// flag, here starting bgmLevelPlayer.
			if (!initialized) {
				initialized = true;
				startPlayer(bgmLevelPlayer);
			}
			drawGame(g);
			drawOverlay(g);
			g.drawImage(defeatBanner, 320, 15, 17);
			g.setColor(0xffffff);
			if (bonusMode) {
				g.drawString("\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u044b \u043d\u0435\u0443\u0434\u0430\u0447\u0438",
						320, 180, 33);
			} else {
				g.drawString("\u0423\u0431\u0438\u0439\u0441\u0442\u0432:" + killCount, 320, 120, 17);
				g.drawString("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044e:" + collected[0], 320, 160, 17);
				g.drawString("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442:" + collected[1], 320, 200, 17);
			}
			break;
		case 7:
			drawGame(g);
			drawStatusBar(g);
			break;
		case 8:
			drawGame(g);
			// Dims the game view first, then draws the overlay panel and the optional cursor on
			// top, so the text stays readable.
			ScreenFader.drawFade(g, 0);
			g.setColor(0xffffff);
			g.setFont(GameConfig.bodyFont);
			g.drawImage(overlay, 320, 180, 3);
			if (flags[78])
				g.drawImage(cursorImage3, cursorX, cursorY, 0);
			// Draws one line per entry of the current save slot's chapter script, 32 px apart from
			// y 85.
			for (int i = 0; i < GameConfig.chapterScripts[GameConfig.saveSlot].length; i++)
				g.drawString(GameConfig.chapterScripts[GameConfig.saveSlot][i], 320, 85 + i * 32, 17);
			break;
		case 9:
			drawGame(g);
			ScreenFader.drawFade(g, 0);
			g.setColor(0xffffff);
			g.drawImage(overlay, 320, 180, 3);
			if (flags[78])
				g.drawImage(cursorImage3, cursorX, cursorY, 0);
			int rowCount = 0;
			// Characters are laid out vertically: y steps down by fontHeight + 3 from 85, and a
			// new column starts 50 px further left once the offset reaches 170. With a font height
			// of 24 the step is 27, so offsets 0, 27, …, 162 fill one column of seven characters
			// at x 450, the next column goes at x 400, and so on.
			int stringHeight = GameConfig.fontHeight + 3;
			int isSmall = 0;
			// vertical text: one character per line, columns run from right to left
			switch (tapCount) {
			case 0:
				// While tapCount is 0, each paint reveals one more character until the whole
				// string is shown; tapCount then becomes 1 and the full text is drawn every frame.
				if (typedChars < "2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
						.length())
					typedChars++;
				else
					tapCount = 1;
				for (int i = 0; i < typedChars; i++) {
					g.drawString("2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
							.substring(i, i + 1), (450 - rowCount * 50), isSmall + 85, 0);
					isSmall = isSmall + stringHeight;
					if (isSmall >= 170) {
						isSmall = 0;
						rowCount++;
					}
				}
				break;
			case 1:
				for (int i = 0; i < "2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
						.length(); i++) {
					g.drawString("2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
							.substring(i, i + 1), (450 - rowCount * 50), isSmall + 85, 0);
					isSmall = isSmall + stringHeight;
					if (isSmall >= 170) {
						isSmall = 0;
						rowCount++;
					}
				}
				break;
			default:
				break;
			}
			break;
		case 10:
			// The third sub-state clears the screen to black and shows a centred question, with
			// two soft-key labels in the bottom-left and bottom-right corners.
			switch (endSubState) {
			case 0:
				g.drawImage(null, 0, 0, 0);
				{
					boolean preserveMapTile = flags[81];

					g.drawRegion(null, 0, 0, 0, 0, 0, buttonPositions3[0][0], buttonPositions3[0][1], 0);

					if (flags[82]) {
						g.drawRegion(null, 0, 0, 0, 0, 0, buttonPositions3[1][0], buttonPositions3[1][1], 0);
					} else {
						g.drawRegion(null, 0, 0, 0, 0, 0, buttonPositions3[1][0], buttonPositions3[1][1], 0);
					}

				}
				break;
			case 1:
				g.drawImage(null, 0, 0, 0);
				{
					boolean preserveMapTile = flags[81];

					g.drawRegion(null, 0, 0, 0, 0, 0, buttonPositions3[0][0], buttonPositions3[0][1], 0);

					if (flags[82]) {
						g.drawRegion(null, 0, 0, 0, 0, 0, buttonPositions3[1][0], buttonPositions3[1][1], 0);
					} else {
						g.drawRegion(null, 0, 0, 0, 0, 0, buttonPositions3[1][0], buttonPositions3[1][1], 0);
					}

				}
				break;
			case 2:

				g.setColor(0x000000);
				g.fillRect(0, 0, 640, 360);
				g.setColor(0xFFFFFF);
				g.drawString("\u0423\u0432\u0435\u0440\u0435\u043d\u044b, \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b \u0438 \u0441\u043a\u0430\u0447\u0430\u0442\u044c \u043d\u043e\u0432\u0443\u044e \u0438\u0433\u0440\u0443?",
						320, 180, 33);
				g.drawString("\u0414\u0430", 0, 360, 36);
				g.drawString("\u041d\u0430\u0437\u0430\u0434", 640, 360, 40);
				break;
			}
			break;
		}
		// Runs after the main drawing, so popups appear above the state's layout; every branch
		// changes its own counter, which is why painting also moves the animation.
		switch (screenState) {
		case 1:
			if (inventoryFullY > 150) {
				inventoryFullY -= 5;
				g.drawString("\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c \u043f\u043e\u043b\u043e\u043d, \u043e\u0442\u043a\u0430\u0436\u0438\u0442\u0435\u0441\u044c \u043e\u0442 \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0445!",
						320, inventoryFullY, 33);
			}
			// This popup moves 10 px per frame, twice as fast as the others, and logs to the
			// console every frame while it is visible.
			if (itemPopupTimer > 150) {
				System.out.println("\u0421\u043e\u0432\u0435\u0442\u044b, \u0438\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c");
				itemPopupTimer -= 10;
				g.drawImage(itemPopupIcon, 267, 101, 3);
				g.drawImage(getItemImage, 320, itemPopupY, 33);
				// Drawing the name in black at four one-pixel offsets and then in white in the
				// centre gives the text an outline.
				g.setColor(0x000000);
				g.drawString(itemName, 339, itemPopupY - 5, 33);
				g.drawString(itemName, 341, itemPopupY - 5, 33);
				g.drawString(itemName, 340, itemPopupY - 1 - 5, 33);
				g.drawString(itemName, 340, itemPopupY + 1 - 5, 33);
				g.setColor(0xffffff);
				g.drawString(itemName, 340, itemPopupY - 5, 33);
			}
			if (iconTimer > 125) {
				iconTimer -= 5;
				g.drawImage(effectImages[0], 266, 104, 0);
			}
			// The icon appears only while the counter is above 125, and the text while it is above
			// 100. Starting from 150, that gives five frames of icon and text and then five frames
			// of text alone, as the counter falls 5 each frame.
			if (hintTimer > 100) {
				if (hintTimer > 125)
					g.drawImage(effectImages[3], 266, 104, 0);
				hintTimer -= 5;
				g.setColor(0xff0000);
				// The floating heal text shows a third of the hero's maximum HP, rounded down by
				// integer division.
				g.drawString(new StringBuffer("+").append(hero.getMaxHp() / 3).toString(),
						popupX, hintTimer, 33);
			}
			if (baseGauge > 100) {
				if (baseGauge > 125)
					g.drawImage(effectImages[2], 266, 104, 0);
				baseGauge -= 5;
			}
			if (townTextY > 150) {
				townTextY -= 5;
				g.drawString("\u0413\u043e\u0440\u043e\u0434, \u0434\u0432\u0435\u0440\u044c, \u0430\u0432\u0442\u043e\u0440\u0435\u043c\u043e\u043d\u0442",
						320, townTextY, 33);
			}
			// Uses the same two-threshold timing as the heal popup above, with a fixed cyan label
			// at popupX.
			if (bonusY > 100) {
				if (bonusY > 125)
					g.drawImage(effectImages[1], 266, 104, 0);
				bonusY -= 5;
				g.setColor(0x00ffff);
				g.drawString("+ 100", popupX, bonusY, 33);
			}
			break;
		case 5:
			// Tab 2 shows none of these shop popups, and its counters stay frozen until another
			// tab is shown.
			if (currentTab != 2) {
				if (inventoryTextY > 100) {
					inventoryTextY -= 5;
					g.drawString("\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c \u043f\u043e\u043b\u043e\u043d, \u043e\u0442\u043a\u0430\u0436\u0438\u0442\u0435\u0441\u044c \u043e\u0442 \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0445!",
							150, inventoryTextY, 17);
				}
				g.setColor(0x00ff00);
				if (bigBonusTimer > 100) {
					bigBonusTimer -= 5;
					// When the ruby popup is also active, this line is raised 30 px so the two
					// texts drawn at x 470 don't overlap. Both counters fall 5 per frame, so the
					// gap stays the same while both are shown.
					if (rubyTimer > 100)
						g.drawString(new StringBuffer("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043a\u0430\u043c\u0435\u043d\u044c \u0434\u0443\u0448\u0438 \u0434\u0440\u0430\u043a\u043e\u043d\u0430 x")
								.append(bigBonusAmount).toString(), 470, bigBonusTimer - 30, 0);
					else
						g.drawString(new StringBuffer("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043a\u0430\u043c\u0435\u043d\u044c \u0434\u0443\u0448\u0438 \u0434\u0440\u0430\u043a\u043e\u043d\u0430 x")
								.append(bigBonusAmount).toString(), 470, bigBonusTimer, 0);
				}
				if (rubyTimer > 100) {
					rubyTimer -= 5;
					g.drawString(new StringBuffer("\u041f\u0435\u0440\u0435\u0440\u0430\u0431\u043e\u0442\u043a\u0430 \u0440\u0443\u0431\u0438\u043d X")
							.append(rubyCount).toString(), 470, rubyTimer, 0);
				}
			}
			break;
		}
	}

	/**
	 * Draws the tutorial entry chosen by menuStage inside the dialog image, 10 px in from its left
	 * and top edges, with a text width of barWidth minus 20.
	 */
	private void drawStatusBar(Graphics g) {
		g.drawImage(dialogImage, 210, hudRows[0] + 5, 0);
		Util.drawTextLines(g, GameConfig.tutorialTexts[menuStage], 220, hudRows[0] + 15, barWidth - 20, g.getFont(), "/");
	}

	/**
	 * Shared backdrop for the victory and defeat states: dims the scene, draws the centred overlay
	 * and the cursor when flags[78] is set, and sets the red title font for text drawn by the
	 * caller.
	 */
	private void drawOverlay(Graphics g) {
		ScreenFader.drawFade(g, 0);
		g.setColor(0xff0000);
		g.setFont(GameConfig.titleFont);
		g.drawImage(overlay, 320, 180, 3);
		if (flags[78])
			g.drawImage(cursorImage3, cursorX, cursorY, 0);
	}
}
