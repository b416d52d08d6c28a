/*
 * Keeps the battle screen's state as fields, with starting layout tables and counters set in the
 * constructor. startPlayer plays a sound only when sound is on and the player is not already
 * running. releaseResources tears everything down in a fixed order. It closes every media player,
 * then advances and saves progress through GameConfig and SaveData2, then detaches 3D nodes from
 * the shared World, and last drops image and table references. Several fields are public static
 * (world, hero, units, three players, bonusMode, offsets), so clearing them here also clears them
 * for every other class that reads them.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import test.GameConfig;
import test.Hero;
import test.Stage;
import test.UnitSpawner;

// Battle screen: its fields, their starting values, the release of its media players,
// images and scene objects, and the routine that starts a sound player.
public final class BattleScene extends Screen
{
	/**
	 * Starts at 3 for each new instance; nothing in the shown code changes it.
	 */
	private int lives = 3;
	private Image background;
	private int frameWidth;
	private int frameHeight;
	private int[] frameIndices;
	private int[][] effectAnimations;
	private Image[] heroFrames;
	private Image[] icons;
	private int[][] buttonPositions3;
	private Image background2;
	private Image getItemImage;
	private boolean initialized;
	private Player bgmPlayer2;
	private Player bgmLevelPlayer;
	private Player attackPlayer;
	/**
	 * These three players are static, so they outlive any one BattleScene; releaseResources closes
	 * and nulls them for all users.
	 */
	public static Player deadNormalMusic;
	public static Player bgmPlayer;
	private Player attackSound;
	private Player clickPlayer;
	public static Player battlePlayer;
	private Player chargeSound;
	private Player alarmPlayer;
	private Player hitPlayer;
	private Player ambientPlayer;
	private Player buyPlayer;
	private Player alertSound;
	private Player alertPlayer;
	private Player introSound;
	private Image horizontalLineImage;
	private Image bottomBar;
	private int gold;
	private int horizontalLineHeight;
	private int bannerIndex;
	private int bottomBarSrcH;
	/**
	 * Static flag read once by the constructor, which copies it into active, so it must be set
	 * before a BattleScene is built.
	 */
	public static boolean bonusMode;
	private int[] collected;
	private Camera camera;
	/**
	 * Static, like the scene objects below; releaseResources nulls the array itself, so later code
	 * must not index it without reloading.
	 */
	private static Sprite[] collisionSprites;
	private int[][] spawnPoints;
	/**
	 * Final two-entry table, 5 and 5, with no counterpart in the teardown because it is never
	 * released.
	 */
	private static final int[] collisionSpriteCounts = {5, 5};
	private Image overlayImage;
	private Image[] buttonBackgrounds;
	private Image[][] buttonIcons;
	private Image[] bossFrames;
	private int buttonSize;
	private Image lifeIcon;
	private Image buyImage;
	private int attackCount;
	private int boxH;
	private Image askOkImage;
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
	private Image[] checkBoxes;
	private Image lineImage;
	private Image[] backToGameImages;
	private Image[] slot3Icons;
	private Image[] slot2Icons;
	private Image[] slot1Icons;
	private Image[] slot1AltIcons;
	private int frameOnOffWidth;
	private int frameOnOffHalfHeight;
	private Image arrow01Image;
	private int arrow01Width;
	private int arrow01Height;
	private Image victoryBanner;
	private Image defeatBanner;
	private Image[] arrowImages;
	private UnitSpawner[] parts;
	private Image[] effectImages;
	private Image[] addPointImages;
	private Image[] mapImages;
	private int[][][] overlayPositions;
	private Image lvImage;
	private Image alarmIcon;
	private Image expImage;
	private Stage auxSprite;
	private Image dialogImage;
	private Image frameA0Image;
	private Image frameA1Image;
	private Image frameB0Image;
	private Image frameB1Image;
	private Image minusIcon;
	private Image plusIcon;
	private Image frameGeneralImage;
	private Image frameBossImage;
	private Image bossNameImage;
	private Image healthFrame;
	private Image goldFrame;
	private Image healthBar;
	private Image energyBar;
	private Image digitsImage;
	private Image fangImage;
	private int healthBarWidth;
	private Image[] cornerImages;
	private Image[] panelImages;
	private Image blackImage;
	private Image cursorImage2;
	private Image selectorImage;
	private int selectorWidth;
	private int selectorHeight;
	private Image[][] headIcons50;
	private Image[][] headIcons30;
	private Image[] itemHelpImages;
	/**
	 * world, hero and units are shared statics; releaseResources removes the hero's and units'
	 * nodes from world before dropping all three.
	 */
	public static World world;
	public static Hero hero;
	public static Stage[] units;
	private Graphics3D graphics3D;
	private Image cursorImage;
	private Image directionBallImage;
	/**
	 * Static ceiling of 10000, shared by all instances, set apart from the per-instance charge and
	 * chargeLevel.
	 */
	private static int chargeMax = 10000;
	private int charge;
	private int chargeLevel;
	private boolean charging;
	private int barWidth;
	private int dialogueHeight;
	private int[] hudPositions;
	private int[] hudRows;
	private int attackBtnX;
	private int attackBtnY;
	private int rightButtonX;
	private int rightButtonY;
	private int btnSize;
	public static boolean enabled;
	private int barHeight;
	private int energyBarWidth;
	private int[] cooldowns;
	private int[] panelXs;
	private int panelBaseY;
	private int popupX;
	private int hintTimer;
	private int bonusY;
	/**
	 * Public static, starting at 100, so any class can read or change it without an instance.
	 */
	public static int percent = 100;
	private int townTextY;
	private int cornerWidth;
	private int cornerHeightSrc;
	private int panelWidth;
	private int panelHeight;
	private int counter;
	private Random random;
	private int screenState;
	private int endSubState;
	private int previousMenuState;
	private int tapCount;
	private int previousState;
	private int battleSubState;
	private boolean isTeaching;
	private int menuStage;
	private int modeIndex;
	private int animFrame2;
	private int currentTab;
	private int showWarning;
	private int askCancelWidth;
	private int askCancelHalfHeight;
	private int menuPhase;
	private long menuStartTime;
	private int selectedIndex;
	/**
	 * Final, so the array reference is fixed once the constructor assigns it, though its entries
	 * can still change.
	 */
	private final int[][] buttonPositions2;
	private int cursorX2;
	private int cursorY2;
	private int killCount;
	public static int offsetX;
	public static int offsetY;
	private boolean active;
	private int baseY;
	private int cancelW;
	private int cancelH;
	private int[][] cellPositions;
	private int[][] buttonPositions;
	private int gridX;
	private int gridY;
	private int cellSize;
	private int frameTime;
	private boolean busy;
	private int touchX;
	private int touchY;
	private int panelX2;
	private int menuSelection;
	private int panelY;
	private int aiMode;
	private Image overlay;
	private Image cursorImage3;
	private int cursorX;
	private int cursorY;
	private static int blinkPeriod2 = 5;
	private int[] savedData1;
	private int[] savedData2;
	private int animFrame;
	private long eventTime;
	private int fadeOffset;
	private int typedCount;
	private int unitScreenX;
	private int unitScreenY;
	private boolean anyUnitHit;
	private boolean finished;
	private int itemPopupTimer;
	private int itemPopupY;
	private String itemName;
	private Image itemPopupIcon;
	private int inventoryFullY;
	private int iconTimer;
	private int inventoryTextY;
	private int rubyTimer;
	private int bigBonusTimer;
	private int rubyCount;
	private int bigBonusAmount;
	private int gridOriginX;
	private int gridOriginY;
	private int cellIndex;
	private int animFrame3;
	private int flashY;
	private boolean canAfford;
	private int[] buttonXs;
	private int iconW;
	private int hintIndex;
	private boolean active2;
	private int[] textWidths;
	private int animTick;
	/**
	 * Final like buttonPositions2; its five entries are set in the constructor.
	 */
	private final int[] phaseDurations;
	private int currentEnergy;
	private int moveSpeed;
	private int[] pathOffset;
	private int hoverIndex;
	private int pressedKey;
	private int releasedKey;
	private int keyCode;
	private boolean[] flags;
	private int pendingCell;
	private long attackPressTime;
	private long specialPressTime;
	private int pressCount;
	private int comboStep;
	private int requiredCount;
	private int chargeWidth;
	private int[][] cellGrid;
	private int cellCount;
	private int attackTimer;
	private int[][] rayTable;
	private int focusIndex;
	private Image panelImage;
	private int panelWidth2;
	private int panelHeight2;
	private int panelX3;
	private int panelY2;
	private Image declareImage;
	private Image[] geniusImages;
	private Image geniusRayImage;
	private Image geniusArrowImage;
	private Image geniusArrowXieImage;
	private int[][] talentBoxes;
	private int[][] tileInfo;
	private int geniusWidth;
	private int geniusHalfHeight;
	private int badgeWidth;
	private int badgeHeight;
	private int geniusArrowWidth;
	private int geniusArrowHalfHeight;
	private int geniusArrowXieWidth;
	private int geniusArrowXieHalfHeight;
	private int animTick2;

	/**
	 * Catches both exceptions start can throw and only prints them, so a failed sound never
	 * interrupts the caller. A null player or sound turned off makes this a no-op.
	 */
	private static void startPlayer(final Player player)
	{
		// 400 is the player's STARTED state
		if (GameConfig.soundOn && player != null && player.getState() != 400)
		{
			// A player already in the started state is skipped, so calling this every frame does
			// not restart a sound in progress.
			try
			{
				player.start();
			}
			catch (final IllegalStateException illegalStateException)
			{
				illegalStateException.printStackTrace();
			}
			catch (final MediaException mediaException)
			{
				mediaException.printStackTrace();
			}
		}
	}

	/**
	 * Order matters here: players first, then saving, which reads hero.skillUnlocked, then scene
	 * teardown, which disposes the hero, so saving must stay ahead of the hero block. Only
	 * mapImages is null-checked among the arrays; every other array below is dereferenced directly
	 * and must have been loaded before this runs.
	 */
	public final void releaseResources()
	{
		// Each player gets the same three steps: deallocate releases its acquired resources, close
		// ends it for good, and null lets the object be collected; the null check keeps a player
		// that was never created from being touched.
		if (bgmPlayer2 != null)
		{
			bgmPlayer2.deallocate();
			bgmPlayer2.close();
			bgmPlayer2 = null;
		}
		if (bgmLevelPlayer != null)
		{
			bgmLevelPlayer.deallocate();
			bgmLevelPlayer.close();
			bgmLevelPlayer = null;
		}
		if (attackPlayer != null)
		{
			attackPlayer.deallocate();
			attackPlayer.close();
			attackPlayer = null;
		}
		MemoryUtil.sync();
		// Clearing the static players here means any other screen holding BattleScene.bgmPlayer,
		// battlePlayer or deadNormalMusic sees null afterwards.
		if (deadNormalMusic != null)
		{
			deadNormalMusic.deallocate();
			deadNormalMusic.close();
			deadNormalMusic = null;
		}
		if (bgmPlayer != null)
		{
			bgmPlayer.deallocate();
			bgmPlayer.close();
			bgmPlayer = null;
		}
		if (attackSound != null)
		{
			attackSound.deallocate();
			attackSound.close();
			attackSound = null;
		}
		if (clickPlayer != null)
		{
			clickPlayer.deallocate();
			clickPlayer.close();
			clickPlayer = null;
		}
		MemoryUtil.sync();
		if (battlePlayer != null)
		{
			battlePlayer.deallocate();
			battlePlayer.close();
			battlePlayer = null;
		}
		if (chargeSound != null)
		{
			chargeSound.deallocate();
			chargeSound.close();
			chargeSound = null;
		}
		if (alarmPlayer != null)
		{
			alarmPlayer.deallocate();
			alarmPlayer.close();
			alarmPlayer = null;
		}
		if (hitPlayer != null)
		{
			hitPlayer.deallocate();
			hitPlayer.close();
			hitPlayer = null;
		}
		MemoryUtil.sync();
		if (ambientPlayer != null)
		{
			ambientPlayer.deallocate();
			ambientPlayer.close();
			ambientPlayer = null;
		}
		if (buyPlayer != null)
		{
			buyPlayer.deallocate();
			buyPlayer.close();
			buyPlayer = null;
		}
		if (alertSound != null)
		{
			alertSound.deallocate();
			alertSound.close();
			alertSound = null;
		}
		if (alertPlayer != null)
		{
			alertPlayer.deallocate();
			alertPlayer.close();
			alertPlayer = null;
		}
		MemoryUtil.sync();
		if (introSound != null)
		{
			introSound.deallocate();
			introSound.close();
			introSound = null;
		}
		MemoryUtil.sync();
		// Move on to the next stage and slot before saving
		if (GameConfig.isLoaded)
		{
			// Advances the stage and caps it at 3: from 2 it becomes 3, and from 3 it goes to 4
			// and is set back to 3.
			if (++GameConfig.currentStage > 3)
			{
				GameConfig.currentStage = 3;
			}
			// Wraps the slot over 0..2: from 1 it becomes 2, and from 2 it goes to 3 and becomes
			// 0.
			if (++GameConfig.targetIndex >= 3)
			{
				GameConfig.targetIndex = 0;
			}
			// The save below writes into selectedSlot, so it is set to the new targetIndex first;
			// when isLoaded is false neither value moves and the save uses whatever slot is
			// already selected.
			GameConfig.selectedSlot = GameConfig.targetIndex;
		}
		MemoryUtil.sync();
		// Every setter writes into slot selectedSlot; commit comes last so the whole group is
		// stored together. When storage is unavailable nothing is saved, but the teardown below
		// still runs.
		if (SaveData2.isAvailable())
		{
			SaveData2.setSlotIndex(GameConfig.targetIndex);
			SaveData2.setVersion(GameConfig.currentStage);
			MemoryUtil.sync();
			MemoryUtil.sync();
			SaveData2.setFlag(GameConfig.selectedSlot);
			SaveData2.setValue(GameConfig.getSaveState(), GameConfig.selectedSlot);
			// Reads from the static hero, which must still be alive here because it is disposed
			// only further down.
			SaveData2.setHeroValue(hero.skillUnlocked, GameConfig.selectedSlot);
			MemoryUtil.sync();
			SaveData2.setItems(GameConfig.itemSlots, GameConfig.selectedSlot);
			SaveData2.setEquips(GameConfig.equipSlots, GameConfig.selectedSlot);
			MemoryUtil.sync();
			SaveData2.setRewards(GameConfig.rewardCounters, GameConfig.selectedSlot);
			SaveData2.commit();
		}
		MemoryUtil.sync();
		// Cleared after saving, so the stage and slot advance above happens once per load.
		GameConfig.isLoaded = false;
		// When world is null, units and hero are left untouched by this block even though they are
		// static too.
		if (world != null)
		{
			if (units != null)
			{
				for (int i = 0; i < units.length; ++i)
				{
					if (units[i] != null)
					{
						// Each unit's node is detached from the World before the array slot is
						// cleared, so no node stays in the scene graph without an owner; empty
						// slots are skipped.
						world.removeChild(units[i].node);
						units[i] = null;
					}
				}
				units = null;
			}
			MemoryUtil.sync();
			if (hero != null)
			{
				// The hero's node is removed from world first, then the hero is disposed, then the
				// static reference is cleared.
				world.removeChild(hero.node);
				hero.dispose();
				hero = null;
			}
			if (auxSprite != null)
			{
				world.removeChild(auxSprite.node);
				auxSprite = null;
			}
			world = null;
		}
		MemoryUtil.sync();
		// Each spawner is destroyed before its slot is cleared; a null array or slot is skipped.
		if (parts != null)
		{
			for (int i = 0; i < parts.length; ++i)
			{
				if (parts[i] != null)
				{
					parts[i].destroy();
					parts[i] = null;
				}
			}
			parts = null;
		}
		MemoryUtil.sync();
		// Slots are cleared one by one and then the static array itself is nulled, so every later
		// access must handle null.
		for (int i = 0; i < collisionSprites.length; ++i)
		{
			collisionSprites[i] = null;
		}
		collisionSprites = null;
		camera = null;
		overlayImage = null;
		MemoryUtil.sync();
		// Nested image tables are cleared row by row, then each row, then the outer array.
		for (int i = 0; i < buttonBackgrounds.length; ++i)
		{
			buttonBackgrounds[i] = null;
		}
		buttonBackgrounds = null;
		for (int i = 0; i < buttonIcons.length; ++i)
		{
			for (int j = 0; j < buttonIcons[i].length; ++j)
			{
				buttonIcons[i][j] = null;
			}
			buttonIcons[i] = null;
		}
		buttonIcons = null;
		MemoryUtil.sync();
		gridCell = null;
		slotHighlight = null;
		cancelImages = null;
		enStrengthImages = null;
		MemoryUtil.sync();
		nameFrameImage = null;
		downFrame0Image = null;
		backButton = null;
		fieldFrameImage = null;
		enStrength1Image = null;
		cellFrame = null;
		levelBackdrop = null;
		MemoryUtil.sync();
		arrowImage = null;
		blueImage = null;
		greenImage = null;
		for (int i = 0; i < slot1Icons.length; ++i)
		{
			slot1Icons[i] = null;
		}
		slot1Icons = null;
		MemoryUtil.sync();
		for (int i = 0; i < slot2Icons.length; ++i)
		{
			slot2Icons[i] = null;
		}
		slot2Icons = null;
		MemoryUtil.sync();
		for (int i = 0; i < slot1AltIcons.length; ++i)
		{
			slot1AltIcons[i] = null;
		}
		slot1AltIcons = null;
		for (int i = 0; i < checkBoxes.length; ++i)
		{
			checkBoxes[i] = null;
		}
		checkBoxes = null;
		for (int i = 0; i < backToGameImages.length; ++i)
		{
			backToGameImages[i] = null;
		}
		backToGameImages = null;
		MemoryUtil.sync();
		for (int i = 0; i < heroFrames.length; ++i)
		{
			heroFrames[i] = null;
		}
		heroFrames = null;
		for (int i = 0; i < icons.length; ++i)
		{
			icons[i] = null;
		}
		icons = null;
		MemoryUtil.sync();
		for (int i = 0; i < slot3Icons.length; ++i)
		{
			slot3Icons[i] = null;
		}
		slot3Icons = null;
		frameOnOffImage = null;
		lineImage = null;
		arrow01Image = null;
		victoryBanner = null;
		defeatBanner = null;
		MemoryUtil.sync();
		for (int i = 0; i < arrowImages.length; ++i)
		{
			arrowImages[i] = null;
		}
		arrowImages = null;
		for (int i = 0; i < effectImages.length; ++i)
		{
			effectImages[i] = null;
		}
		effectImages = null;
		MemoryUtil.sync();
		for (int i = 0; i < addPointImages.length; ++i)
		{
			addPointImages[i] = null;
		}
		addPointImages = null;
		MemoryUtil.sync();
		// The one image array that may be absent, so it alone is guarded.
		if (mapImages != null)
		{
			for (int i = 0; i < mapImages.length; ++i)
			{
				mapImages[i] = null;
			}
			mapImages = null;
		}
		overlayPositions = null;
		MemoryUtil.sync();
		alarmIcon = null;
		expImage = null;
		auxSprite = null;
		dialogImage = null;
		frameA0Image = null;
		frameA1Image = null;
		frameB0Image = null;
		frameB1Image = null;
		MemoryUtil.sync();
		minusIcon = null;
		plusIcon = null;
		frameGeneralImage = null;
		frameBossImage = null;
		bossNameImage = null;
		healthFrame = null;
		goldFrame = null;
		healthBar = null;
		energyBar = null;
		digitsImage = null;
		fangImage = null;
		MemoryUtil.sync();
		for (int i = 0; i < panelImages.length; ++i)
		{
			panelImages[i] = null;
		}
		panelImages = null;
		for (int i = 0; i < itemHelpImages.length; ++i)
		{
			itemHelpImages[i] = null;
		}
		itemHelpImages = null;
		MemoryUtil.sync();
		for (int i = 0; i < cornerImages.length; ++i)
		{
			cornerImages[i] = null;
		}
		cornerImages = null;
		blackImage = null;
		cursorImage2 = null;
		MemoryUtil.sync();
		selectorImage = null;
		for (int i = 0; i < headIcons50.length; ++i)
		{
			for (int j = 0; j < headIcons50[i].length; ++j)
			{
				headIcons50[i][j] = null;
			}
			headIcons50[i] = null;
		}
		headIcons50 = null;
		MemoryUtil.sync();
		for (int i = 0; i < headIcons30.length; ++i)
		{
			for (int j = 0; j < headIcons30[i].length; ++j)
			{
				headIcons30[i][j] = null;
			}
			headIcons30[i] = null;
		}
		headIcons30 = null;
		graphics3D = null;
		MemoryUtil.sync();
		cursorImage = null;
		directionBallImage = null;
		horizontalLineImage = null;
		bottomBar = null;
		overlay = null;
		cursorImage3 = null;
		MemoryUtil.sync();
		background2 = null;
		greenImage = null;
		getItemImage = null;
		MemoryUtil.sync();
		geniusRayImage = null;
		for (int i = 0; i < geniusImages.length; ++i)
		{
			geniusImages[i] = null;
		}
		geniusImages = null;
		geniusArrowImage = null;
		geniusArrowXieImage = null;
		panelImage = null;
		declareImage = null;
		background = null;
		for (int i = 0; i < bossFrames.length; ++i)
		{
			bossFrames[i] = null;
		}
		bossFrames = null;
		askOkImage = null;
		buyImage = null;
		askFrameImage = null;
		askOkButtonImage = null;
		askCancelImage = null;
		MemoryUtil.sync();
	}

	/**
	 * Sets the layout tables, sentinels and starting timers; most image and player fields stay
	 * null here and are loaded elsewhere. Last of all it copies bonusMode into active.
	 */
	public BattleScene()
	{
		// Seven steps that climb from 0 to 3 and come back down: 0,1,2,3,2,1,0.
		frameIndices = new int[]{0, 1, 2, 3, 2, 1, 0};
		effectAnimations = new int[4][3];
		buttonPositions3 = new int[][]{{25, 313}, {416, 313}};
		initialized = false;
		collected = new int[2];
		menuX1 = 165;
		menuY1 = 281;
		menuX2 = 261;
		menuY2 = 281;
		attackBtnX = 432;
		attackBtnY = 156;
		rightButtonX = 529;
		rightButtonY = 119;
		btnSize = 104;
		// The first six entries are 60 apart (104 to 404); the last two are 88 apart (404, 492,
		// 580).
		panelXs = new int[]{104, 164, 224, 284, 344, 404, 492, 580};
		panelBaseY = 300;
		popupX = 320;
		hintTimer = 100;
		bonusY = 100;
		townTextY = 150;
		random = new Random();
		// previousState, menuStage, hoverIndex and pendingCell start at -1, not 0, so they differ
		// from any index of 0 or more until set.
		previousState = -1;
		menuStage = -1;
		// Two columns at x 38 and 240, each with rows at y 78, 162 and 246, which are 84 apart.
		buttonPositions2 = new int[][]{{38, 78}, {38, 162}, {38, 246}, {240, 78}, {240, 162}, {240, 246}};
		cursorX2 = 511;
		cursorY2 = 293;
		active = false;
		baseY = 14;
		// The first five pairs share x 144 and step down by 39 (112, 151, 190, 229, 268); the
		// sixth pair differs in both.
		cellPositions = new int[][]{{144, 112}, {144, 151}, {144, 190}, {144, 229}, {144, 268}, {105, 96}};
		buttonPositions = new int[][]{{214, 71}, {168, 203}, {267, 203}};
		gridX = 346;
		gridY = 57;
		cellSize = 56;
		touchX = 82;
		touchY = 214;
		panelX2 = 195;
		menuSelection = 0;
		panelY = 75;
		cursorX = 514;
		cursorY = 241;
		savedData1 = null;
		savedData2 = null;
		itemPopupTimer = 150;
		itemPopupY = 120;
		inventoryFullY = 150;
		inventoryTextY = 100;
		rubyTimer = 100;
		bigBonusTimer = 100;
		gridOriginX = 348;
		gridOriginY = 60;
		cellIndex = 0;
		flashY = 192;
		canAfford = false;
		// Each entry is 128 past the last, the same as iconW, so the five spots sit edge to edge
		// from 8 to 520.
		buttonXs = new int[]{8, 136, 264, 392, 520};
		iconW = 128;
		textWidths = new int[6];
		// Five durations alternating 540 and 400, starting and ending with 540.
		phaseDurations = new int[]{540, 400, 540, 400, 540};
		moveSpeed = 80;
		pathOffset = new int[2];
		hoverIndex = -1;
		// 111 flags, all false when created.
		flags = new boolean[111];
		pendingCell = -1;
		requiredCount = 0;
		chargeWidth = 140;
		rayTable = new int[5][4];
		panelX3 = 444;
		panelY2 = 166;
		// Two rows of 16; entry i of the first row pairs with entry i of the second.
		talentBoxes = new int[][]{{30, 123, 216, 309, 402, 30, 123, 216, 30, 123, 30, 123, 216, 309, 402, 309},
				{62, 62, 62, 62, 62, 132, 132, 167, 202, 202, 272, 272, 272, 272, 272, 167}};
		// Four rows of 16 indexed by the same column. Columns 4, 14 and 15 hold -1 in the first
		// three rows, and the last row holds -1 only at column 15.
		tileInfo = new int[][]{
				{0, 0, 0, 0, -1, 0, 1, 0, 0, 1, 0, 0, 0, 0, -1, -1},
				{88, 181, 274, 367, -1, 88, 184, 231, 88, 184, 88, 181, 274, 367, -1, -1},
				{77, 77, 77, 77, -1, 147, 154, 129, 217, 218, 287, 287, 287, 287, -1, -1},
				{0, 0, 0, 0, 0, 0, 5, 6, 0, 0, 0, 0, 0, 0, 0, -1}};
		// Overwrites the false set earlier, so active ends up equal to whatever bonusMode holds
		// when the scene is constructed.
		active = bonusMode;
	}
}
