/*
 * Loads everything the battle scene needs in a single call to update: HUD, skill, store, help and
 * equipment images, the map pieces and layers for the current stage, and a set of prefetched WAV
 * players. Before the map is chosen, it settles the starting state and restores hero data, either
 * from built-in defaults or from the selected save slot. The loaded stats are kept in fields and
 * applied only after setupScene has run. Static fields such as stageIndex, offsetX, offsetY,
 * m_hero and several players are shared class-wide and are overwritten on each run.
 * ScreenFader.step is called between batches of loads, and finishLoading is reached only when
 * every load succeeds.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Nearly every field is filled only by update, with widths, heights and half heights cached from
 * image sizes at load time. The static fields belong to the class, not the instance, so a second
 * update call replaces the values every other user of the class sees.
 */
public final class BattleScene extends Screen {

	private Image background;
	private int frameWidth;
	private int frameHeight;
	private Image[] heroFrames;
	private Image[] icons;
	private Image helpImage;
	private Image getItemImage;
	private Player bgmPlayer2;
	private Player bgmLevelPlayer;
	private Player attackPlayer;
	/**
	 * Static, so these players are reachable without an instance; each update run assigns newly
	 * created players to them.
	 */
	public static Player deadNormalMusic;
	public static Player deadPlayerMusic;
	private Player skillSound;
	private Player clickPlayer;
	public static Player battlePlayer;
	private Player hpSound;
	private Player mpSound;
	private Player itemSound;
	private Player changeItemSound;
	private Player itemLevelUpSound;
	private Player changeTagSound;
	private Player swSound;
	private Player musicOnSound;
	private Image horizontalLineImage;
	private Image verticalLineImage;
	private int hLineWidth;
	private int hLineHeight;
	private int vLineWidth;
	private int vLineHeight;
	/**
	 * When true, update keeps stageIndex at 5 instead of reading the save slot, picks startState 1
	 * unless GameConfig.isLoaded is set, and always takes the first map piece set.
	 */
	public static boolean bonusMode;
	private static Sprite[] collisionSprites;
	private int[][] mapPiecePositions;
	private Image upSelectedFrameImage;
	private Image[] selectImages;
	private Image[][] wordImages;
	private Image[] storeItemImages;
	private int storeItemWidth;
	private Image showNumImage;
	private Image buyImage;
	private int buyImageW;
	private int buyImageH;
	private Image storeAskOkImage;
	private Image askFrameImage;
	private Image askOkButtonImage;
	private Image askCancelImage;
	private Image toolFrame0Image;
	private Image weaponFrameImage;
	private Image[] cancelImages;
	private Image[] enhanceImages;
	private Image nameFrameImage;
	private Image downFrame0Image;
	private Image downFrame1Image;
	private Image fieldFrameImage;
	private Image enStrengthImage;
	private Image itemFrameImage;
	private Image throwImage;
	private Image arrowImage;
	private Image blueImage;
	private Image greenImage;
	private Image frameOnOffImage;
	private Image[] frameLineImages;
	private Image lineImage;
	private Image[] backToGameImages;
	private Image[] storeImages;
	private Image[] systemHelpImages;
	private Image[] systemOnImages;
	private Image[] systemOffImages;
	private int frameOnOffWidth;
	private int frameOnOffHalfHeight;
	private Image arrow01Image;
	private int arrow01Width;
	private int arrow01Height;
	private Image winImage;
	private Image loseImage;
	private Image[] arrowImages;
	private Image[] effectImages;
	private Image[] addButtonImages;
	private Image[] bgLayers;
	private int[][][] propPositions;
	private Image lvImage;
	private Image doorImage;
	private Image expImage;
	private Image dialogueImage;
	private Image frameA0Image;
	private Image frameA1Image;
	private Image frameB0Image;
	private Image frameB1Image;
	private Image tip1Image;
	private Image tip2Image;
	private Image frameGeneralImage;
	private Image frameBossImage;
	private Image bossNameImage;
	private Image photoGeneralImage;
	private Image bossPhotoImage;
	private Image hpImage;
	private Image mpImage;
	private Image digitsImage;
	private Image gongfangImage;
	private int healthBarWidth;
	private Image[] skillPanelImages;
	private Image[] skillImages;
	private Image blackImage;
	private Image selectedImage;
	private Image selectorImage;
	private int selectorWidth;
	private int selectorHeight;
	private Image[][] toolImages50;
	private Image[][] toolImages30;
	private Image[] itemHelpImages;
	public static World world;
	/**
	 * Dereferenced after setupScene when saved stats exist, so it must be assigned by then; a null
	 * here throws inside update's try block and skips the sounds and finishLoading.
	 */
	public static test.Hero m_hero;
	private Image directionArrowImage;
	private Image directionBallImage;
	private int dialogueWidth;
	private int dialogueHeight;
	private int[] slotX;
	private int[] slotY;
	private int healthBarHeight;
	private int energyBarWidth;
	private int[] skillCooldowns;
	public static int BASE_GAUGE = 100;
	private int skill6Width;
	private int skill6HalfHeight;
	private int skillWidth;
	private int skillHalfHeight;
	private int startState;
	private int skillLevel;
	private int boxY;
	private int activeIndex;
	private int askCancelWidth;
	private int askCancelHalfHeight;
	/**
	 * Set from the stage group in update; for a stage value outside 0 to 5 they keep whatever they
	 * held before.
	 */
	public static int offsetX;
	public static int offsetY;
	private int throwHalfWidth;
	private int throwHeight;
	private int mapType;
	private Image backConImage;
	private Image buttonConImage;
	/**
	 * Starts at 5 and is reset to 5 on every update, so bonus mode always lands in the stage group
	 * that covers 0, 2, 4 and 5.
	 */
	private static int stageIndex = 5;
	private int[] gData1;
	private int[] gData2;
	private int rowCount;
	private int lastRowIndex;
	private Image panelImage;
	private int panelWidth2;
	private int panelHeight2;
	private Image declareImage;
	private Image[] geniusImages;
	private Image geniusRayImage;
	private Image geniusArrowImage;
	private Image geniusArrowXieImage;
	private int geniusWidth;
	private int geniusHalfHeight;
	private int badgeWidth;
	private int badgeHeight;
	private int geniusArrowWidth;
	private int geniusArrowHalfHeight;
	private int geniusArrowXieWidth;
	private int geniusArrowXieHalfHeight;

	/**
	 * The order of steps matters here. Save data is read before setupScene, but stats and skill
	 * unlocks are pushed to the hero only after it. Any exception leaves every later field unset
	 * and finishLoading uncalled, because the catch only prints the stack trace.
	 */
	public final void update() {
		try {
			// Both statics are reset so that values left by an earlier run do not carry over;
			// stageIndex stays 5 only in bonus mode.
			BASE_GAUGE = 100;
			stageIndex = 5;

			background = Image.createImage("/play_UI/skill/light.png");
			// A quarter of the image width, with full height; e.g. a 320 px wide image gives
			// frameWidth 80.
			frameWidth = background.getWidth() >> 2;
			frameHeight = background.getHeight();

			ScreenFader.step();
			geniusRayImage = Image.createImage("/play_UI/skill/geniusRay.png");
			badgeWidth = geniusRayImage.getWidth();
			// Half the image height, e.g. 64 px gives 32; the width is used whole.
			badgeHeight = geniusRayImage.getHeight() >> 1;

			String[] geniusImagePaths = {"/play_UI/skill/genius0.png",
					"/play_UI/skill/genius1.png",
					"/play_UI/skill/genius2.png",
					"/play_UI/skill/genius3.png",
					"/play_UI/skill/genius4.png",
					"/play_UI/skill/genius5.png",
					"/play_UI/skill/genius6.png",
					"/play_UI/skill/genius7.png",
					"/play_UI/skill/genius8.png",
					"/play_UI/skill/genius9.png",
					"/play_UI/skill/genius10.png",
					"/play_UI/skill/genius11.png",
					"/play_UI/skill/genius12.png",
					"/play_UI/skill/genius13.png",
					"/play_UI/skill/genius14.png",
					"/play_UI/skill/genius15.png"
				};
			// The array is sized from the path list (16 entries). The width and half height cached
			// below come from image 0 alone.
			geniusImages = new Image[geniusImagePaths.length];
			for (int i = 0; i < geniusImagePaths.length; i++) {
			    geniusImages[i] = Image.createImage(geniusImagePaths[i]);
			}

			ScreenFader.step();

			geniusWidth = geniusImages[0].getWidth();
			geniusHalfHeight = geniusImages[0].getHeight() >> 1;

			declareImage = Image.createImage("/play_UI/skill/geniusDeclare.png");

			geniusArrowImage = Image.createImage("/play_UI/skill/geniusArrow.png");
			geniusArrowXieImage = Image.createImage("/play_UI/skill/geniusArrowXie.png");

			ScreenFader.step();

			panelImage = Image.createImage("/play_UI/skill/geniusStart.png");
			panelWidth2 = panelImage.getWidth();
			panelHeight2 = panelImage.getHeight() >> 1;

			geniusArrowWidth = geniusArrowImage.getWidth();
			geniusArrowHalfHeight = geniusArrowImage.getHeight() >> 1;
			geniusArrowXieWidth = geniusArrowXieImage.getWidth();
			geniusArrowXieHalfHeight = geniusArrowXieImage.getHeight() >> 1;
			ScreenFader.step();
			// isLoaded is tested first, so a loaded game with bonusMode also set still gets
			// startState 9. Only the third path resets activeIndex to -1; the other paths leave it
			// unchanged, which is 0 for a fresh instance.
			if (test.GameConfig.isLoaded) {
				startState = 9;
			} else if (bonusMode) {
				startState = 1;
			} else {
				startState = 0;
				activeIndex = -1;
			}

			ScreenFader.step();
			if (test.GameConfig.isLoaded) { // Initialise default hero with hardcoded values
				// After the defaults are restored, the hero gets 7 empty equipment slots, 20 item
				// slots with a single item in slot 0, and 10 zeroed reward counters. gData1 is not
				// set on this path; defaultStats are applied again after setupScene.
				test.GameConfig.restoreSaveState(test.GameConfig.defaultStats);
				test.GameConfig.equipSlots = null;
				ScreenFader.step();
				test.GameConfig.equipSlots = new test.Item[7];
				test.GameConfig.itemSlots = null;
				ScreenFader.step();
				test.GameConfig.itemSlots = new test.Item[20];
				test.GameConfig.itemSlots[0] = new test.Item(6, 1, 4, 6, 0, 0, 5);
				// Increments on every run through this path, so it counts how often it has been
				// reached rather than being reset.
				test.GameConfig.pendingActionId++;
				test.GameConfig.rewardCounters = new int[10];
				skillLevel = 0;
				ScreenFader.step();
			} else if (SaveData2.hasSave()) {
				// gData1 and gData2 are kept in fields because they are applied to m_hero only
				// after setupScene, further down.
				gData1 = SaveData2.loadStats(test.GameConfig.selectedSlot);
				test.GameConfig.restoreSaveState(gData1);
				ScreenFader.step();
				gData2 = SaveData2.loadSkillUnlocked(test.GameConfig.selectedSlot);
				test.GameConfig.equipSlots = SaveData2.loadEquipSlots(test.GameConfig.selectedSlot);
				ScreenFader.step();
				test.GameConfig.itemSlots = SaveData2
						.loadItemSlots(test.GameConfig.selectedSlot);
				ScreenFader.step();
				test.GameConfig.rewardCounters = SaveData2
						.loadRewardCounters(test.GameConfig.selectedSlot);

				SaveData2.close();

				// Only zero counters change these fields: counter 0 equal to 0 forces skillLevel
				// to 0, and counter 2 equal to 0 sets boxY to 2. Non-zero counters leave both at
				// their earlier values, and an array shorter than 3 throws and aborts loading.
				if (test.GameConfig.rewardCounters[0] == 0) {
					skillLevel = 0;
				}
				if (test.GameConfig.rewardCounters[2] == 0) {
					boxY = 2;
				}
				System.out
						.println("CommonData.teach_normal_normal[TEACH_0] = "
								+ test.GameConfig.rewardCounters[0] + "  CommonData.teach_normal_normal[TEACH_2] = "
								+ test.GameConfig.rewardCounters[2]);
				ScreenFader.step();
			}


			helpImage = Image.createImage("/play_UI/help/help.png");
			winImage = Image.createImage("/play_UI/win.png");
			loseImage = Image.createImage("/play_UI/lose.png");
			Image.createImage("/play_UI/pass0.png");

			ScreenFader.step();
			arrow01Image = Image.createImage("/arr01.png");
			arrow01Width = arrow01Image.getWidth();
			arrow01Height = arrow01Image.getHeight();

			ScreenFader.step();
			heroFrames = new Image[2];
			heroFrames[0] = Image.createImage("/play_UI/upSelect.png");
			heroFrames[1] = Image.createImage("/play_UI/upSelected.png");

			icons = new Image[2];
			icons[0] = Image.createImage("/play_UI/helpback0.png");
			icons[1] = Image.createImage("/play_UI/helpback1.png");

			ScreenFader.step();
			// Five empty effect slots are created fresh on each run, before the stage is chosen.
			test.GameConfig.activeEffects = new test.Item[5];
			// Outside bonus mode the stage comes from saveSlot; e.g. saveSlot 3 gives stageIndex
			// 3, which takes the second offset group, sets mapType 1 and loads no layer images.
			if (!bonusMode) {
				stageIndex = test.GameConfig.saveSlot;
			}
			// Stages 0, 2, 4 and 5 share one start offset, and 1 and 3 share another; any other
			// value falls to default and leaves offsetX and offsetY unchanged.
			switch (stageIndex) {
			case 0:
			case 2:
			case 4:
			case 5:
				offsetX = -434;
				offsetY = -316;
				break;
			case 1:
			case 3:
				offsetX = -43;
				offsetY = -77;
				break;
			default:
				break;
			}


			String[] tmpMap = null;
			// Only the first group builds layer paths and prop positions. For stages 1 and 3, and
			// for unmatched values, tmpMap stays null, so bgLayers and propPositions keep their
			// previous contents (null on a fresh instance). Unmatched values also leave mapType as
			// it was.
			switch (stageIndex) {
			case 0:
			case 2:
			case 4:
			case 5:
				mapType = 0;
				tmpMap = new String[2];
				tmpMap[0] = "/map/fence00.png";
				tmpMap[1] = "/map/tower.png";
				// Two groups of x,y pairs, seven and then two, the same count as the two layer
				// paths above.
				propPositions = new int[][][] {
						{ { 1666, 470 }, { 1394, 613 }, { 1383, 737 },
								{ 1283, 789 }, { 1183, 841 },
								{ 1083, 893 }, { 983, 945 }, },
						{ { 1668, 322 }, { 1431, 457 } } };
				break;
			case 1:
			case 3:
				mapType = 1;
				break;
			default:
				break;
			}

			ScreenFader.step();
			// tmpMap is null whenever the first stage group was not matched, so this guard keeps
			// the loop from failing.
			if (tmpMap != null) {
				bgLayers = new Image[tmpMap.length];
				for (int i = 0; i < tmpMap.length; i++) {
					bgLayers[i] = Image.createImage(tmpMap[i]);
				}
			}


			ScreenFader.step();
			Image img = null;
			// The piece set depends on bonusMode or stage 0, 2 or 4. Stage 5 outside bonus mode,
			// stages 1 and 3, and any other value all take the second set.
			if (bonusMode
					|| (stageIndex == 0 || stageIndex == 2 || stageIndex == 4 )) {
				String[] layers = new String[6];
				layers[0] = "/map/map00.jpg";
				layers[1] = "/map/map01.jpg";
				layers[2] = "/map/map02.jpg";
				layers[3] = "/map/map03.jpg";
				layers[4] = "/map/map04.jpg";
				layers[5] = "/map/map05.jpg";

				// collisionSprites is static and replaced as a whole; each of the six JPEG pieces
				// gets its own Sprite.
				collisionSprites = new Sprite[layers.length];
				for (int i = 0; i < layers.length; i++) {
					ScreenFader.step();
					img = Image.createImage(layers[i]);
					collisionSprites[i] = new Sprite(img);
				}
				ScreenFader.step();
				// Placement of each map piece
				mapPiecePositions = new int[6][];
				mapPiecePositions[0] = new int[2];
				mapPiecePositions[1] = new int[2];
				mapPiecePositions[1][0] = 381;
				mapPiecePositions[2] = new int[2];
				mapPiecePositions[2][0] = 1388;
				mapPiecePositions[3] = new int[2];
				mapPiecePositions[3][0] = 381;
				mapPiecePositions[3][1] = 842;
				mapPiecePositions[4] = new int[2];
				mapPiecePositions[4][0] = 381;
				mapPiecePositions[4][1] = 310;
				mapPiecePositions[5] = new int[2];
				mapPiecePositions[5][0] = 381;
				mapPiecePositions[5][1] = 310;
			} else {
				String[] layers = new String[6];

				layers[0] = "/map/map10.jpg";
				layers[1] = "/map/map11.jpg";
				layers[2] = "/map/map12.jpg";
				layers[3] = "/map/map13.jpg";
				layers[4] = "/map/map14.jpg";
				layers[5] = "/map/map15.jpg";

				collisionSprites = new Sprite[layers.length];
				for (int i = 0; i < layers.length; i++) {
					img = Image.createImage(layers[i]);
					collisionSprites[i] = new Sprite(img);
					ScreenFader.step();
				}
				ScreenFader.step();
				// The same zero-default rule holds here: piece 0 is at (-20, 0), piece 3 at (-20,
				// 687) and piece 5 at (308, 224).
				mapPiecePositions = new int[6][];
				mapPiecePositions[0] = new int[2];
				mapPiecePositions[0][0] = -20;
				mapPiecePositions[1] = new int[2];
				mapPiecePositions[1][0] = -20;
				mapPiecePositions[1][1] = 224;
				mapPiecePositions[2] = new int[2];
				mapPiecePositions[2][0] = 1232;
				mapPiecePositions[2][1] = 224;
				mapPiecePositions[3] = new int[2];
				mapPiecePositions[3][0] = -20;
				mapPiecePositions[3][1] = 687;
				mapPiecePositions[4] = new int[2];
				mapPiecePositions[4][0] = 652;
				mapPiecePositions[4][1] = 224;
				mapPiecePositions[5] = new int[2];
				mapPiecePositions[5][0] = 308;
				mapPiecePositions[5][1] = 224;
			}

			arrowImages = new Image[3];
			arrowImages[0] = Image.createImage("/play_UI/skill/app_14.png");
			arrowImages[1] = Image.createImage("/play_UI/skill/app_15.png");
			arrowImages[2] = Image.createImage("/play_UI/skill/app_16.png");

			ScreenFader.step();

			// ------------------ Effect sprites -----------------------
			effectImages = new Image[4];
			effectImages[0] = Image.createImage("/play_UI/efe0.png");
			effectImages[1] = Image.createImage("/play_UI/efe1.png");
			effectImages[2] = Image.createImage("/play_UI/efe2.png");
			effectImages[3] = Image.createImage("/play_UI/efe3.png");
			addButtonImages = new Image[2];
			addButtonImages[0] = Image.createImage("/play_UI/skill/addPoint0.png");
			addButtonImages[1] = Image.createImage("/play_UI/skill/addPoint1.png");

			ScreenFader.step();

			// ----------------- Level bar icons---------------------
			expImage = Image.createImage("/play_UI/exp.png");
			doorImage = Image.createImage("/play_UI/door.png");
			lvImage = Image.createImage("/play_UI/lv.png");
			ScreenFader.step();
			frameOnOffImage = Image.createImage("/play_UI/frameOnOff.png");
			frameOnOffWidth = frameOnOffImage.getWidth();
			frameOnOffHalfHeight = frameOnOffImage.getHeight() >> 1;

			frameLineImages = new Image[2];
			frameLineImages[0] = Image.createImage("/play_UI/frameLine.png");
			frameLineImages[1] = Image.createImage("/play_UI/frameLine1.png");

			lineImage = Image.createImage("/play_UI/line.png");
			backToGameImages = new Image[2];
			backToGameImages[0] = Image.createImage("/play_UI/backToGame.png");
			backToGameImages[1] = Image.createImage("/play_UI/backToGame1.png");
			storeImages = new Image[2];

			ScreenFader.step();
			storeImages[0] = Image.createImage("/play_UI/store.png");
			storeImages[1] = Image.createImage("/play_UI/store1.png");

			systemHelpImages = new Image[2];
			systemHelpImages[0] = Image.createImage("/play_UI/help/systemHelp0.png");
			systemHelpImages[1] = Image.createImage("/play_UI/help/systemHelp1.png");
			systemOnImages = new Image[2];
			systemOffImages = new Image[2];
			ScreenFader.step();
			systemOnImages[0] = Image.createImage("/play_UI/help/systemOn0.png");
			systemOnImages[1] = Image.createImage("/play_UI/help/systemOn1.png");
			systemOffImages[0] = Image.createImage("/play_UI/help/systemOff0.png");
			systemOffImages[1] = Image.createImage("/play_UI/help/systemOff1.png");

			// Two slots, matched by index across the arrays: slot 0 at (100, 80) and slot 1 at
			// (400, 80).
			slotX = new int[] { 100, 400 };
			slotY = new int[] { 80, 80 };

			dialogueImage = Image.createImage("/play_UI/UI_dialogue.png");
			dialogueWidth = dialogueImage.getWidth();
			dialogueHeight = dialogueImage.getHeight();

			frameA0Image = Image.createImage("/play_UI/a0.png");
			frameA1Image = Image.createImage("/play_UI/a1.png");
			ScreenFader.step();
			frameB0Image = Image.createImage("/play_UI/b0.png");
			frameB1Image = Image.createImage("/play_UI/b1.png");

			tip1Image = Image.createImage("/play_UI/new/tip1.png");
			tip2Image = Image.createImage("/play_UI/new/tip2.png");
			ScreenFader.step();
			frameGeneralImage = Image.createImage("/play_UI/frameGeneral.png");
			frameBossImage = Image.createImage("/play_UI/frameBoss.png");
			bossNameImage = Image.createImage("/play_UI/bossName.png");
			photoGeneralImage = Image.createImage("/play_UI/photoGeneral.png");
			hpImage = Image.createImage("/play_UI/HP.png");
			mpImage = Image.createImage("/play_UI/MP.png");
			// Bar sizes come from the bar images themselves: width and height from HP.png, and the
			// energy width from MP.png.
			healthBarWidth = hpImage.getWidth();
			ScreenFader.step();
			healthBarHeight = hpImage.getHeight();
			energyBarWidth = mpImage.getWidth();

			digitsImage = Image.createImage("/play_UI/level_n.png");
			gongfangImage = Image.createImage("/gongfang.png");
			ScreenFader.step();
			selectedImage = Image.createImage("/play_UI/selected.png");
			blueImage = Image.createImage("/blue.png");
			greenImage = Image.createImage("/green.png");

			// The path is built from saveSlot, not stageIndex, so in bonus mode it still follows
			// the save slot; e.g. saveSlot 2 gives "/play_UI/photoBoss2.png". A slot with no
			// matching file throws and stops the rest of loading.
			bossPhotoImage = Image.createImage("/play_UI/photoBoss"+test.GameConfig.saveSlot+".png");

			ScreenFader.step();
			String[] skillPaths = new String[8];

			skillPaths[0] = "play_UI/skill/skill0.png";
			skillPaths[1] = "play_UI/skill/skill1.png";
			skillPaths[2] = "play_UI/skill/skill2.png";
			skillPaths[3] = "play_UI/skill/skill3.png";
			skillPaths[4] = "play_UI/skill/skill4.png";
			skillPaths[5] = "play_UI/skill/skill5.png";
			skillPaths[6] = "play_UI/skill/skill6.png";
			skillPaths[7] = "play_UI/skill/skill7.png";

			// The length of skillImages, and through it skillCooldowns, follows skillPaths (8
			// entries). The skill6 sizes read index 6, so the list needs at least seven paths.
			skillImages = new Image[skillPaths.length];
			blackImage = Image.createImage("/play_UI/skill/black.png");
			ScreenFader.step();
			skillPanelImages = new Image[2];
			skillPanelImages[0] = Image.createImage("/play_UI/skill/skillBag.png");
			skillPanelImages[1] = Image.createImage("/play_UI/skill/skillSystem.png");

			for (int n1 = 0; n1 < skillPaths.length; n1++) {
				skillImages[n1] = Image.createImage(skillPaths[n1]);
            }
			skillWidth = skillImages[0].getWidth();
			skillHalfHeight = skillImages[0].getHeight() >> 1;
			// one cooldown per skill
			skillCooldowns = new int[skillImages.length];
			skill6Width = skillImages[6].getWidth();
			skill6HalfHeight = skillImages[6].getHeight() >> 1;
			ScreenFader.step();

			directionArrowImage = Image.createImage("/play_UI/directionArrow.png");
			directionBallImage = Image.createImage("/play_UI/directionBall.png");
			upSelectedFrameImage = Image.createImage("/play_UI/upSelectedFrame.png");
			// 5 rows of 2; every cell is assigned below, with column 0 and column 1 filled for
			// each row.
			wordImages = new Image[5][2];

			ScreenFader.step();
			wordImages[0][0] =  test.Util.loadImage("/play_UI/words00.png");
			wordImages[1][0] =  test.Util.loadImage("/play_UI/words10.png");
			wordImages[2][0] =  test.Util.loadImage("/play_UI/words20.png");

			wordImages[0][1] =  test.Util.loadImage("/play_UI/words01.png");
			wordImages[1][1] =  test.Util.loadImage("/play_UI/words11.png");
			wordImages[2][1] =  test.Util.loadImage("/play_UI/words21.png");

			wordImages[3][0] =  test.Util.loadImage("/play_UI/words30.png");
			wordImages[3][1] =  test.Util.loadImage("/play_UI/words31.png");

			wordImages[4][0] =  test.Util.loadImage("/play_UI/words40.png");
			wordImages[4][1] =  test.Util.loadImage("/play_UI/words41.png");

			showNumImage = Image.createImage("/play_UI/skill/showNum1.png");
			storeItemImages = new Image[6];
			storeItemImages[0] = Image.createImage("/play_UI/store/01.png");
			storeItemImages[1] = Image.createImage("/play_UI/store/02.png");
			storeItemImages[2] = Image.createImage("/play_UI/store/03.png");
			storeItemImages[3] = Image.createImage("/play_UI/store/04.png");
			storeItemImages[4] = Image.createImage("/play_UI/store/05.png");
			storeItemImages[5] = Image.createImage("/play_UI/store/06.png");
			// The width is taken from the last store image (index 5) only.
			storeItemWidth = storeItemImages[5].getWidth();
			Image.createImage("/play_UI/store/buy.png");
			buyImage = Image.createImage("/play_UI/store/buy.png");
			storeAskOkImage = Image.createImage("/play_UI/store/askOk.png");
			Image.createImage("/play_UI/store/askCancel.png");
			buyImageW = buyImage.getWidth();
			// Full width and half height of the buy image, e.g. 80 px tall gives 40.
			buyImageH = buyImage.getHeight() >> 1;
			storeAskOkImage.getWidth();
			storeAskOkImage.getHeight();
			ScreenFader.step();
			selectImages = new Image[2];
			selectImages[0] = Image.createImage("/play_UI/upSelect.png");
			selectImages[1] = Image.createImage("/play_UI/upSelected.png");

			ScreenFader.step();
			weaponFrameImage = Image.createImage("/play_UI/weaponFrame.png");
			cancelImages = new Image[2];
			cancelImages[0] = Image.createImage("/play_UI/cancel.png");
			cancelImages[1] = Image.createImage("/play_UI/cancel1.png");
			enhanceImages = new Image[2];
			enhanceImages[0] = Image.createImage("/play_UI/enstrength.png");
			enhanceImages[1] = Image.createImage("/play_UI/enstrength2.png");
			askFrameImage = Image.createImage("/play_UI/store/askFrame.png");
			askOkButtonImage = Image.createImage("/play_UI/store/askOk.png");
			askCancelImage = Image.createImage("/play_UI/store/askCancel.png");
			askCancelWidth = askCancelImage.getWidth();
			// Half height again, e.g. 50 px gives 25; askOkButtonImage loads the same file as
			// storeAskOkImage into a separate Image.
			askCancelHalfHeight = askCancelImage.getHeight() >> 1;

			ScreenFader.step();
			nameFrameImage = Image.createImage("/play_UI/nameFrame.png");
			fieldFrameImage = Image.createImage("/play_UI/fieldFrame.png");
			downFrame0Image = Image.createImage("/play_UI/downFrame0.png");
			downFrame1Image = Image.createImage("/play_UI/downFrame1.png");
			Image.createImage("/play_UI/enStrength0.png");
			enStrengthImage = Image.createImage("/play_UI/enStrength1.png");
			ScreenFader.step();
			itemFrameImage = Image.createImage("/play_UI/itemlFrame.png");
			throwImage = Image.createImage("/play_UI/throw.png");
			// Half the width but the full height, e.g. a 60 by 30 image gives 30 and 30.
			throwHalfWidth = throwImage.getWidth() >> 1;
			throwHeight = throwImage.getHeight();
			ScreenFader.step();
			arrowImage = Image.createImage("/play_UI/arrow.png");
			frameOnOffImage.getWidth();
			frameOnOffImage.getHeight();

			ScreenFader.step();
			toolFrame0Image = Image.createImage("/play_UI/toolFrame0.png");
			getItemImage = Image.createImage("/play_UI/getItem.png");

			backConImage = Image.createImage("/play_UI/skill/backCon.png");
			buttonConImage = Image.createImage("/play_UI/skill/buttonCon.png");

			ScreenFader.step();

			// Equipment icons at 50 px; row 0 is empty
			String[][] sfcImgNames = new String[][] { { "", "", "" },

					{ "/play_UI/tools/app_head1_50.png",
							"/play_UI/tools/app_head2_50.png",
							"/play_UI/tools/app_head3_50.png" },
					{ "/play_UI/tools/app_shoulder1_50.png",
							"/play_UI/tools/app_shoulder2_50.png",
							"/play_UI/tools/app_shoulder3_50.png" },

					{ "/play_UI/tools/app_hand1_50.png",
							"/play_UI/tools/app_hand2_50.png",
							"/play_UI/tools/app_hand3_50.png" },
					{ "/play_UI/tools/app_leg1_50.png",
							"/play_UI/tools/app_leg2_50.png",
							"/play_UI/tools/app_leg3_50.png" },
					{ "/play_UI/tools/app_shoes1_50.png",
							"/play_UI/tools/app_shoes2_50.png",
							"/play_UI/tools/app_shoes3_50.png" },
					{ "/play_UI/tools/app_weapon_d1_50.png",
							"/play_UI/tools/app_weapon_d2_50.png",
							"/play_UI/tools/app_weapon_d3_50.png" },
					{ "/play_UI/tools/app_weapon_p1_50.png",
							"/play_UI/tools/app_weapon_p2_50.png",
							"/play_UI/tools/app_weapon_p3_50.png" },
					{ "/play_UI/tools/app_weapon_k1_50.png",
							"/play_UI/tools/app_weapon_k2_50.png",
							"/play_UI/tools/app_weapon_k3_50.png" },
					{ "/play_UI/tools/app_weapon_s1_50.png",
							"/play_UI/tools/app_weapon_s2_50.png",
							"/play_UI/tools/app_weapon_s3_50.png" }, };

			// Rows come from the name table (10) and columns from row 1 (3). Cells whose name is
			// empty are skipped, so toolImages50[0][0..2] always stay null and callers must not
			// draw row 0.
			toolImages50 = new Image[sfcImgNames.length][sfcImgNames[1].length];
			for (int i = 0; i < toolImages50.length; i++) {
				for (int j = 0; j < toolImages50[i].length; j++) {
					if (sfcImgNames[i][j].length() > 0) {
						toolImages50[i][j] =  test.Util.loadImage(sfcImgNames[i][j]);
					}
				}
			}

			ScreenFader.step();

			// Equipment icons at 30 px; row 0 is empty
			String[][] sfcImgNames30 = new String[][] { { "", "", "" },

					{ "/play_UI/tools/app_head1_30.png",
							"/play_UI/tools/app_head2_30.png",
							"/play_UI/tools/app_head3_30.png" },
					{ "/play_UI/tools/app_shoulder1_30.png",
							"/play_UI/tools/app_shoulder2_30.png",
							"/play_UI/tools/app_shoulder3_30.png" },

					{ "/play_UI/tools/app_hand1_30.png",
							"/play_UI/tools/app_hand2_30.png",
							"/play_UI/tools/app_hand3_30.png" },
					{ "/play_UI/tools/app_leg1_30.png",
							"/play_UI/tools/app_leg2_30.png",
							"/play_UI/tools/app_leg3_30.png" },
					{ "/play_UI/tools/app_shoes1_30.png",
							"/play_UI/tools/app_shoes2_30.png",
							"/play_UI/tools/app_shoes3_30.png" },
					{ "/play_UI/tools/app_weapon_d1_30.png",
							"/play_UI/tools/app_weapon_d2_30.png",
							"/play_UI/tools/app_weapon_d3_30.png" },
					{ "/play_UI/tools/app_weapon_p1_30.png",
							"/play_UI/tools/app_weapon_p2_30.png",
							"/play_UI/tools/app_weapon_p3_30.png" },
					{ "/play_UI/tools/app_weapon_k1_30.png",
							"/play_UI/tools/app_weapon_k2_30.png",
							"/play_UI/tools/app_weapon_k3_30.png" },
					{ "/play_UI/tools/app_weapon_s1_30.png",
							"/play_UI/tools/app_weapon_s2_30.png",
							"/play_UI/tools/app_weapon_s3_30.png" }, };

			// Same layout as the 50 px table: 10 rows of 3, with row 0 left null and rows 1 to 9
			// loaded.
			toolImages30 = new Image[sfcImgNames30.length][sfcImgNames30[1].length];
			for (int i = 0; i < toolImages30.length; i++) {
				for (int j = 0; j < toolImages30[i].length; j++) {
					if (sfcImgNames30[i][j].length() > 0) {
						toolImages30[i][j] =  test.Util.loadImage(sfcImgNames30[i][j]);
					}
				}
			}

			ScreenFader.step();

			itemHelpImages = new Image[4];
			itemHelpImages[0] = Image.createImage("/play_UI/item/itemHelp0.png");
			itemHelpImages[1] = Image.createImage("/play_UI/item/itemHelp1.png");
			itemHelpImages[2] = Image.createImage("/play_UI/item/itemHelp2.png");
			itemHelpImages[3] = Image.createImage("/play_UI/item/itemHelp3.png");
			ScreenFader.step();
			selectorImage = Image.createImage("/play_UI/toolFrame1.png");
			selectorWidth = selectorImage.getWidth();
			// A quarter of the image height, e.g. 160 px gives 40, while the width is kept whole.
			selectorHeight = selectorImage.getHeight() >> 2;
			// Fixed at 14 rows, so lastRowIndex is 13.
			rowCount = 14;
			lastRowIndex = rowCount - 1;
			ScreenFader.step();

			// setupScene runs only after every image and map field above is set, and before any
			// stats are applied. Stats then come from defaultStats when isLoaded is set, or from
			// the saved gData1. Nothing is applied when no save existed and gData1 is still null.
			setupScene();
			if (test.GameConfig.isLoaded) {
				test.GameConfig.applyPlayerStats(test.GameConfig.defaultStats);
			} else if (gData1 != null) {
				test.GameConfig.applyPlayerStats(gData1);
				// The gData2 array reference itself is assigned, so the hero and this scene refer
				// to the same array.
				m_hero.skillUnlocked = gData2;
			}
			ScreenFader.step();

			horizontalLineImage = Image.createImage("/play_UI/heng.png");
			verticalLineImage = Image.createImage("/play_UI/shu.png");
			hLineWidth = horizontalLineImage.getWidth();
			hLineHeight = horizontalLineImage.getHeight();
			vLineWidth = verticalLineImage.getWidth();
			vLineHeight = verticalLineImage.getHeight();
			ScreenFader.step();

			// Each player is created from a resource stream as audio/x-wav, then realized and
			// prefetched, leaving it in the PREFETCHED state so a later start() need not acquire
			// its resources first. A missing file or a MediaException aborts every player after
			// it, as well as finishLoading.
			bgmPlayer2 = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/bgm_w.wav"), "audio/x-wav");
			bgmPlayer2.realize();
			bgmPlayer2.prefetch();
			ScreenFader.step();
			bgmLevelPlayer = Manager.createPlayer(getClass()
					.getResourceAsStream("/music/bgm_l.wav"), "audio/x-wav");
			bgmLevelPlayer.realize();
			bgmLevelPlayer.prefetch();
			ScreenFader.step();
			attackPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/atk_p1.wav"), "audio/x-wav");
			attackPlayer.realize();
			attackPlayer.prefetch();
			ScreenFader.step();
			// The two static death players are replaced on every run, so any reference held
			// elsewhere to the old players is no longer the current one.
			deadNormalMusic = Manager.createPlayer(getClass()
					.getResourceAsStream("/music/dead_n0.wav"), "audio/x-wav");
			deadNormalMusic.realize();
			deadNormalMusic.prefetch();

			deadPlayerMusic = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/dead_p.wav"), "audio/x-wav");
			deadPlayerMusic.realize();
			deadPlayerMusic.prefetch();

			ScreenFader.step();
			skillSound = Manager.createPlayer(getClass()
					.getResourceAsStream("/music/ski_p.wav"), "audio/x-wav");
			skillSound.realize();
			skillSound.prefetch();
			ScreenFader.step();

			clickPlayer = Manager.createPlayer(
					getClass().getResourceAsStream("/music/re_p.wav"),
							"audio/x-wav");
			clickPlayer.realize();
			clickPlayer.prefetch();
			ScreenFader.step();

			// battlePlayer is a separate, static player on the same re_p.wav resource as
			// clickPlayer, so each can be started and stopped on its own.
			battlePlayer = Manager.createPlayer(getClass()
					.getResourceAsStream("/music/re_p.wav"), "audio/x-wav");
			battlePlayer.realize();
			battlePlayer.prefetch();

			hpSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/hp_p.wav"), "audio/x-wav");
			hpSound.realize();
			hpSound.prefetch();

			ScreenFader.step();

			mpSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/mp_p.wav"), "audio/x-wav");
			mpSound.realize();
			mpSound.prefetch();

			ScreenFader.step();
			itemSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/item_p.wav"), "audio/x-wav");
			itemSound.realize();
			itemSound.prefetch();

			ScreenFader.step();
			changeItemSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/ch_item.wav"), "audio/x-wav");
			changeItemSound.realize();
			changeItemSound.prefetch();

			ScreenFader.step();
			itemLevelUpSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/item_lvup.wav"), "audio/x-wav");
			itemLevelUpSound.realize();
			itemLevelUpSound.prefetch();

			ScreenFader.step();
			changeTagSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/ch_tag.wav"), "audio/x-wav");
			changeTagSound.realize();
			changeTagSound.prefetch();

			swSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/sw.wav"), "audio/x-wav");
			swSound.realize();
			swSound.prefetch();
			ScreenFader.step();
			musicOnSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/musicon.wav"), "audio/x-wav");
			musicOnSound.realize();
			musicOnSound.prefetch();
			ScreenFader.step();

			ScreenFader.step();
			System.out.println("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u0440\u0435\u0441\u0443\u0440\u0441\u0430 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u0435 ");
			// Runs last, and only when every image, save read and player above has loaded without
			// an exception.
			finishLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
