/*
 * Keeps the battle screen's state as fields, with starting layout tables and counters set in the
 * constructor. startPlayer plays a sound only when sound is on and the player is not already
 * running. unload tears everything down in a fixed order. It closes every media player,
 * then advances and saves progress through GameConfig and RecordStorage, then detaches 3D nodes from
 * the shared World, and last drops image and table references. Several fields are public static
 * (world, hero, units, three players, bonusMode, offsets), so clearing them here also clears them
 * for every other class that reads them.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import test.GameConfig;
import test.Hero;
import test.Item;
import test.Loader;
import test.MIDletGeneral;
import test.MoveData;
import test.Stage;
import test.UnitSpawner;
import test.Util;

// Battle screen: its fields, their starting values, the release of its media players,
// images and scene objects, and the routine that starts a sound player.
public final class BattleScene extends TimedScreen
{
	/**
	 * Starts at 3 for each new instance. Remaining lives; the counter is drawn only while it is
	 * above zero and GameConfig.reviveOwned is 1. Revives left when GameConfig.reviveOwned is 1; each
	 * death revive through that path uses one.
	 */
	private int lives = 3;
	private Image lightImage;
	private int frameWidth;
	private int frameHeight;
	private int[] frameIndices;
	/**
	 * Rows of {x, y, step}: an x of 0 marks a free slot, so an animation can never be placed at x = 0,
	 * and step indexes frameIndices. One row per lightning strike; a free row gets placed by the skill
	 * branch.
	 */
	private int[][] effectAnimations;
	private Image[] helpBackFrames;
	private Image[] helpBackIcons;
	private int[][] endButtonPositions;
	private Image helpImage;
	private Image getItemImage;
	private boolean endMusicStarted;
	private Player victoryPlayer;
	private Player defeatPlayer;
	private Player attackPlayer;
	/**
	 * These three players are static, so they outlive any one BattleScene; unload closes
	 * and nulls them for all users. Each load run assigns newly created players to them.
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
	 * Static flag read once by the constructor, which copies it into active, so it must be set
	 * before a BattleScene is built. When true, load keeps stageIndex at 5 instead of reading
	 * the current stage, picks screenState 1 unless GameConfig.isNewGame is set, and always takes the
	 * first map piece set.
	 * When set, a finished level switches to screenState 4 instead of 3.
	 */
	public static boolean bonusMode;
	/**
	 * Pickup tallies: index 0 counts equipment, index 1 counts potions.
	 */
	private int[] collected;
	private Camera camera;
	/**
	 * Static, like the scene objects below; unload nulls the array itself, so later code
	 * must not index it without reloading.
	 * Parallel to mapPiecePositions: sprite i is placed at mapPiecePositions[i] plus the scroll
	 * offsets, so mapPiecePositions needs at least as many rows.
	 */
	private static Sprite[] collisionSprites;
	private int[][] mapPiecePositions;
	/**
	 * Final two-entry table, 5 and 5, with no counterpart in the teardown because it is never
	 * released.
	 * How many entries of collisionSprites are tested, indexed by the sprite set chosen from bonusMode
	 * and stageIndex.
	 */
	private static final int[] collisionSpriteCounts = {5, 5};
	private Image upSelectedFrameImage;
	private Image[] buttonBackgrounds;
	private Image[][] buttonIcons;
	private Image[] storeItemImages;
	private int storeItemWidth;
	private Image lifeIcon;
	private Image buyImage;
	private int buyImageW;
	private int buyImageH;
	private Image askOkImage;
	private Image askFrameImage;
	private Image askOkButtonImage;
	private Image askCancelImage;
	private Image gridCell;
	private Image slotHighlight;
	private Image[] cancelImages;
	private Image[] enStrengthImages;
	private int enhanceButtonX;
	private int enhanceButtonY;
	private int cancelButtonX;
	private int cancelButtonY;
	private Image nameFrameImage;
	private Image downFrame0Image;
	private Image downFrame1Image;
	private Image fieldFrameImage;
	private Image enStrength1Image;
	private Image cellFrame;
	private Image throwImage;
	private Image arrowImage;
	private Image blueImage;
	private Image greenImage;
	private Image frameOnOffImage;
	private Image[] checkBoxes;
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
	private Image victoryBanner;
	private Image defeatBanner;
	private Image[] arrowImages;
	private UnitSpawner[] spawners;
	private Image[] effectImages;
	private Image[] addPointImages;
	private Image[] mapImages;
	private int[][][] overlayPositions;
	private Image lvImage;
	private Image doorImage;
	private Image expImage;
	private Stage boss;
	private Image dialogImage;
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
	private Image healthBar;
	private Image energyBar;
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
	/**
	 * world, hero and units are shared statics; unload removes the hero's and units'
	 * nodes from world before dropping all three. hero is dereferenced after setupScene when saved
	 * stats exist, so it must be assigned by then; a null here throws inside load's try block
	 * and skips the sounds and startTimer.
	 * world, hero and units are static, so setMenuView's camera and visibility changes and
	 * handleAction's state changes reach every user of these fields.
	 */
	public static World world;
	public static Hero hero;
	/**
	 * Entries may be null; collision search, re-adding to the world and every loop in setMenuView
	 * and handleAction skip null slots.
	 */
	public static Stage[] units;
	private Graphics3D graphics3D;
	private Image directionArrowImage;
	private Image directionBallImage;
	/**
	 * Static ceiling of 10000, shared by all instances, set apart from the per-instance campSupply.
	 * Full scale of the camp gauge; campSupply is drawn as campSupply / campSupplyMax of a 50 px column.
	 * Upper bound for campSupply while it regenerates.
	 */
	private static int campSupplyMax = 10000;
	/**
	 * Base health drained when units reach and hit the target point; at 0 or below the battle ends.
	 */
	private int campSupply;
	private int bossType;
	private boolean bossSpawned;
	private int dialogueWidth;
	private int dialogueHeight;
	private int[] dialogueX;
	private int[] dialogueY;
	private int attackBtnX;
	private int attackBtnY;
	private int rightButtonX;
	private int rightButtonY;
	private int btnSize;
	/**
	 * Cleared on every pointer release, whatever was tapped.
	 */
	public static boolean enabled;
	private int healthBarHeight;
	private int energyBarWidth;
	/**
	 * Indexed by keyCode - 41, so entries 0 to 5 belong to codes 41 to 46; a skill fires only when its
	 * entry is 0, except code 41, which never checks its cooldown.
	 */
	private int[] cooldowns;
	/**
	 * Eight slot x positions along the bottom bar, sharing skillWidth and panelBaseY; in hitTest,
	 * slots 0 to 7 map in order to codes 41 to 46, 49 and 50.
	 */
	private int[] panelXs;
	private int panelBaseY;
	private int popupX;
	/**
	 * Set to 150 when the heal of code 41 fires.
	 */
	private int healTimer;
	/**
	 * Set to 150 when the rage gain of code 42 fires.
	 */
	private int rageTimer;
	/**
	 * Public static, starting at 100, so any class can read or change it without an instance.
	 * paint in state 1 counts it down by 5 per frame until it reaches 100.
	 */
	public static int levelUpTimer = 100;
	private int townTextY;
	private int skill6Width;
	private int skill6HalfHeight;
	private int skillWidth;
	private int skillHalfHeight;
	/**
	 * Index into equipSlotPositions of the equip cell that carries the cursor image.
	 */
	private int equipCursor;
	private Random random;
	/**
	 * Frame mode: 0 is the intro pan, 1 is joystick movement, 3 skips the unit AI, and 6 means the
	 * battle is over. Selects the handler in pointerPressed and pointerReleased; values 0 to 6 are
	 * routed on both, while 8, 9 and 10 are handled only on release. Selects which layout hitTest
	 * checks: 1 is the battle view, 5 is the menu view and 2 is the screen opened by code 50, as
	 * handleAction and setMenuView set it. pause saves this into previousState before setting it to
	 * 2.
	 */
	private int screenState;
	/**
	 * End-screen page: 0 and 1 are the two pages, and 2 is a confirm page that returns to
	 * previousMenuState when key 63 is tapped.
	 */
	private int endSubState;
	private int previousMenuState;
	private int prologueStep;
	/**
	 * State that key 51 resumes to; -1 or 2 makes resume fall back to state 1.
	 */
	private int previousState;
	private int battleSubState;
	private boolean isTeaching;
	/**
	 * Tutorial prompt stage. Values 0 to 9 are animated and advance on a five-second timer while
	 * isTeaching is set. Tab-2 taps advance it 2 to 3 to 4 to 5, and the first successful upgrade sets
	 * it to 6.
	 */
	private int tutorialStep;
	/**
	 * When it equals tutorialStep + 1, the tab-2 tutorial intercept is skipped; it is set to 2 when
	 * tutorial step 1 ends.
	 */
	private int nextTutorialStep;
	/**
	 * Intro pan phase: 1 pans out, 3 pans back, other values hold, and -2 marks the pan as finished.
	 * Set to -1 when play resumes; -2 marks that the frame table for the current stage has been run
	 * through. Dialogue frame counter for advanceScript; -2 also stops further advancing.
	 */
	private int scriptStep;
	/**
	 * Chooses which of the four pages paintContent draws, 0 to 3, and also highlights that tab's
	 * button. handleTouch equips the tapped item in mode 0 and prices it for sale in mode 1; pause
	 * leaves screenState and models alone when screenState is 5 and this is 3.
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
	/**
	 * paintShop draws the message while this is 1 and resets it to 0 once 2000 ms have passed since
	 * menuStartTime.
	 */
	private int menuPhase;
	private long menuStartTime;
	private int shopSelection;
	/**
	 * Final, so the array reference is fixed once the constructor assigns it, though its entries
	 * can still change.
	 * Indexed as [entry][0 for x, 1 for y], the reverse of talentBoxes, which is [0 for x, 1 for
	 * y][skill].
	 */
	private final int[][] shopIconPositions;
	private int buyButtonX;
	private int buyButtonY;
	private int killCount;
	/**
	 * Set from the stage group in load; for a stage value outside 0 to 5 they keep whatever they
	 * held before.
	 * Scroll offsets added to every world-space position (scene sprites, map overlays) before drawing.
	 */
	public static int offsetX;
	public static int offsetY;
	private boolean active;
	/**
	 * Top of the tab button row; backgrounds sit 8 px above it and overlays 11 px above it.
	 */
	private int tabRowY;
	/**
	 * throwImage holds two frames side by side, and pressed[60] picks the right-hand one.
	 */
	private int throwHalfWidth;
	private int throwHeight;
	/**
	 * Top-left corner of each equip cell; entry i shows GameConfig.equipSlots[i + 1], so slot 0 is
	 * never drawn here.
	 */
	private int[][] equipSlotPositions;
	private int[][] buttonPositions;
	/**
	 * Origin of the 5-column by 4-row grid, with cells spaced cellSize apart.
	 */
	private int gridX;
	private int gridY;
	private int cellSize;
	private int frameTime;
	/**
	 * Set to true by the full-rage attack and by the aim circle; update clears it.
	 */
	private boolean forceRefresh;
	private int touchX;
	private int touchY;
	/**
	 * Origin of the stats column; the rows below the defense row are 41 px apart.
	 */
	private int statsX;
	private int statsY;
	private int aiMode;
	private Image backConImage;
	private Image buttonConImage;
	private int cursorX;
	private int cursorY;
	/**
	 * Starts at 5 and is reset to 5 on every load, so bonus mode always lands in the stage group
	 * that covers 0, 2, 4 and 5.
	 * The camp gauge is drawn only when this is even, so at 5 it stays hidden.
	 */
	private static int stageIndex = 5;
	private int[] savedState;
	private int[] savedSkills;
	private int animFrame;
	private long eventTime;
	/**
	 * Height in pixels of each letterbox bar, stepped by 5 between 0 and 50.
	 */
	private int fadeOffset;
	private int typedCount;
	private int unitScreenX;
	private int unitScreenY;
	/**
	 * Set while any item drop is still on the ground; a finished level waits for it to be false.
	 */
	private boolean dropsLeft;
	private boolean finished;
	/**
	 * Set to 310 on each pickup, as is inventoryFullY when equipment cannot be stored; drawGame is the
	 * only place that raises them.
	 */
	private int itemPopupTimer;
	private int itemPopupY;
	private String itemName;
	private Image itemPopupIcon;
	/**
	 * These popup counters double as y positions, and each one is drawn only while above its
	 * threshold (150, 125 or 100).
	 */
	private int inventoryFullY;
	private int reviveTimer;
	private int inventoryTextY;
	/**
	 * rubyTimer and bigBonusTimer are set to 200 whenever removeItem grants the matching reward;
	 * rubyCount and bigBonusAmount hold the amount granted.
	 */
	private int rubyTimer;
	private int bigBonusTimer;
	private int rubyCount;
	private int bigBonusAmount;
	private int gridOriginX;
	private int gridOriginY;
	/**
	 * Inventory cell whose item is compared against the matching equipped item. Slot that key 60
	 * removes; removal happens only while it is at most lastItemIndex.
	 */
	private int cellIndex;
	private int cursorFrame;
	/**
	 * Y position of the tab 1 result message, which moves up 10 px on each paint while it is above
	 * 192.
	 */
	private int upgradeTextY;
	/**
	 * Picks between the item-result text and the shortage text in the floating message.
	 */
	private boolean upgradeSucceeded;
	/**
	 * X of each tab button; it needs at least buttonIcons.length entries.
	 */
	private int[] buttonXs;
	private int iconW;
	/**
	 * Advances by one on each paint while workerRunning is set, then wraps to 0.
	 */
	private int hintIndex;
	/**
	 * When true, tab 0 shows the cycling hint text instead of rendering the 3D world.
	 */
	private boolean workerRunning;
	/**
	 * Widths measured during each paint of tab 0. Index 0 is coercion, 1 agility, 2 strength, 3
	 * spirit, and 4 and 5 are attack and defense plus 32.
	 */
	private int[] textWidths;
	private int animTick;
	/**
	 * Final like shopIconPositions; its five entries are set in the constructor.
	 * Indexed by GameConfig.currentStage; in screenState 0 a dialogue line is shown only when
	 * panDistance is at least this value or at most 0.
	 */
	private final int[] panLengths;
	/**
	 * Distance travelled so far by the intro pan, compared against panLengths for the current stage.
	 */
	private int panDistance;
	private int moveSpeed;
	private int[] pathOffset;
	/**
	 * -1 means no joystick touch is active, so the hero does not move. 1 while the joystick is held
	 * and -1 after any release, so forceRefresh is set only once per joystick drag.
	 */
	private int joystickTouch;
	/**
	 * Id of the control under the last press, or -1 after a release.
	 */
	private int pressedKey;
	private int releasedKey;
	private int keyCode;
	/**
	 * Pressed or highlight states by index: 1 up to the button count for tabs, 33 and 34 for enhance
	 * and cancel, 56 to 59 for add-point, 60 for the backdrop, and 109 and 110 for the dialog. Index
	 * 99 picks the pressed frame of the learn button and index 100 the pressed frame of the buy
	 * button. pointerPressed sets only ids inside its length, and every release clears all of them.
	 * Indexed by the raw key code, not by keyCode - 41, so it needs at least 47 entries.
	 */
	private boolean[] pressed;
	/**
	 * Inventory cell chosen for enhancing; -1 means none, and the preview is skipped. upgradeCost is
	 * taken from both currency counters at once.
	 */
	private int upgradeSlot;
	/**
	 * Holds a timestamp between presses, but during code 37 it briefly holds the elapsed milliseconds
	 * since the previous press before it is reset to the current time.
	 */
	private long attackPressTime;
	/**
	 * Used like attackPressTime, but for code 77; code 77 also reads attackPressTime to time the move
	 * from the fourth A press to the B press.
	 */
	private long specialPressTime;
	/**
	 * Number of quick A presses in the current chain, from 0 to 4; code 77 starts a combo only when it
	 * equals 4.
	 */
	private int pressCount;
	/**
	 * Combo progress after four A presses: 0 before the first B press, 1 after a B press that came in
	 * time.
	 */
	private int comboStep;
	/**
	 * Amount of each material needed; counts at or above it show green, otherwise red.
	 */
	private int upgradeCost;
	/**
	 * Fills by 1 per active frame up to 140. Enemies may only use their skill state once it is full.
	 */
	private int bossEnergy;
	/**
	 * Rows of three ints: target x, target y, and a marker that is 0 in row 0 and -1 in every
	 * other row. Row count by level is 8 for level 8, 5 for level 7, 4 for level 6, and 3 for
	 * levels 5 and 4. Each planStrike call builds a new array instead of editing the old one, so a
	 * reference taken from an earlier call keeps the earlier cells. Drawn as rows of {x, y, frame};
	 * a negative frame hides the cell, otherwise frame % 4 picks one of four frames from the
	 * light image strip.
	 */
	private int[][] cellGrid;
	private int cellCount;
	/**
	 * Counter that planStrike sets back to 0 on every call, so it always starts from zero together with
	 * each newly built cellGrid.
	 */
	private int attackTimer;
	/**
	 * One row per unit holding x, y, anchor and transform for its edge arrow, so it needs at least
	 * units.length rows.
	 */
	private int[][] rayTable;
	/**
	 * Skill index 0 to 15, chosen by keys 83 to 98 and unlocked by key 99.
	 */
	private int selectedSkill;
	private Image learnButton;
	private int learnButtonWidth;
	private int learnButtonHeight;
	private int learnButtonX;
	private int learnButtonY;
	private Image declareImage;
	private Image[] geniusImages;
	private Image geniusRayImage;
	private Image geniusArrowImage;
	private Image geniusArrowXieImage;
	/**
	 * Row 0 holds the x and row 1 the y of each talent box, indexed by talent number g.
	 */
	private int[][] talentBoxes;
	/**
	 * Row 0 picks the sprite (0 for geniusArrowImage, 1 for geniusArrowXieImage), rows 1 and 2 give x
	 * and y, and row 3 is the drawRegion transform.
	 */
	private int[][] skillLinks;
	private int geniusWidth;
	private int geniusHalfHeight;
	private int badgeWidth;
	private int badgeHeight;
	private int geniusArrowWidth;
	private int geniusArrowHalfHeight;
	private int geniusArrowXieWidth;
	private int geniusArrowXieHalfHeight;
	/**
	 * Cycles 0 to 5, and glowTick / 3 picks glow frame 0 for ticks 0 to 2 and frame 1 for ticks 3 to
	 * 5.
	 */
	private int glowTick;

	/**
	 * Catches both exceptions start can throw and only prints them, so a failed sound never
	 * interrupts the caller. A null player or sound turned off makes this a no-op.
	 */
	private static void startPlayer(final Player player)
	{
		if (GameConfig.soundOn && player != null && player.getState() != Player.STARTED)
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
	public final void unload()
	{
		// Each player gets the same three steps: deallocate releases its acquired resources, close
		// ends it for good, and null lets the object be collected; the null check keeps a player
		// that was never created from being touched.
		if (victoryPlayer != null)
		{
			victoryPlayer.deallocate();
			victoryPlayer.close();
			victoryPlayer = null;
		}
		if (defeatPlayer != null)
		{
			defeatPlayer.deallocate();
			defeatPlayer.close();
			defeatPlayer = null;
		}
		if (attackPlayer != null)
		{
			attackPlayer.deallocate();
			attackPlayer.close();
			attackPlayer = null;
		}
		MemoryUtil.sync();
		// Clearing the static players here means any other screen holding BattleScene.deadPlayerMusic,
		// battlePlayer or deadNormalMusic sees null afterwards.
		if (deadNormalMusic != null)
		{
			deadNormalMusic.deallocate();
			deadNormalMusic.close();
			deadNormalMusic = null;
		}
		if (deadPlayerMusic != null)
		{
			deadPlayerMusic.deallocate();
			deadPlayerMusic.close();
			deadPlayerMusic = null;
		}
		if (skillSound != null)
		{
			skillSound.deallocate();
			skillSound.close();
			skillSound = null;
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
		if (hpSound != null)
		{
			hpSound.deallocate();
			hpSound.close();
			hpSound = null;
		}
		if (mpSound != null)
		{
			mpSound.deallocate();
			mpSound.close();
			mpSound = null;
		}
		if (itemSound != null)
		{
			itemSound.deallocate();
			itemSound.close();
			itemSound = null;
		}
		MemoryUtil.sync();
		if (changeItemSound != null)
		{
			changeItemSound.deallocate();
			changeItemSound.close();
			changeItemSound = null;
		}
		if (itemLevelUpSound != null)
		{
			itemLevelUpSound.deallocate();
			itemLevelUpSound.close();
			itemLevelUpSound = null;
		}
		if (changeTagSound != null)
		{
			changeTagSound.deallocate();
			changeTagSound.close();
			changeTagSound = null;
		}
		if (swSound != null)
		{
			swSound.deallocate();
			swSound.close();
			swSound = null;
		}
		MemoryUtil.sync();
		if (musicOnSound != null)
		{
			musicOnSound.deallocate();
			musicOnSound.close();
			musicOnSound = null;
		}
		MemoryUtil.sync();
		// Move on to the next stage and slot before saving
		if (GameConfig.isNewGame)
		{
			// Advances the stage and caps it at 3: from 2 it becomes 3, and from 3 it goes to 4
			// and is set back to 3.
			if (++GameConfig.usedSlotCount > 3)
			{
				GameConfig.usedSlotCount = 3;
			}
			// Wraps the slot over 0..2: from 1 it becomes 2, and from 2 it goes to 3 and becomes
			// 0.
			if (++GameConfig.lastSaveSlot >= 3)
			{
				GameConfig.lastSaveSlot = 0;
			}
			// The save below writes into selectedSlot, so it is set to the new lastSaveSlot first;
			// when isNewGame is false neither value moves and the save uses whatever slot is
			// already selected.
			GameConfig.selectedSlot = GameConfig.lastSaveSlot;
		}
		MemoryUtil.sync();
		// Every setter writes into slot selectedSlot; closeStore comes last. When storage is
		// unavailable nothing is saved, but the teardown below still runs.
		if (RecordStorage.openStore())
		{
			RecordStorage.saveLastSaveSlot(GameConfig.lastSaveSlot);
			RecordStorage.saveUsedSlotCount(GameConfig.usedSlotCount);
			MemoryUtil.sync();
			MemoryUtil.sync();
			RecordStorage.saveDate(GameConfig.selectedSlot);
			RecordStorage.saveState(GameConfig.getSaveState(), GameConfig.selectedSlot);
			// Reads from the static hero, which must still be alive here because it is disposed
			// only further down.
			RecordStorage.saveSkills(hero.skillUnlocked, GameConfig.selectedSlot);
			MemoryUtil.sync();
			RecordStorage.saveInventory(GameConfig.itemSlots, GameConfig.selectedSlot);
			RecordStorage.saveEquipment(GameConfig.equipSlots, GameConfig.selectedSlot);
			MemoryUtil.sync();
			RecordStorage.saveTutorialFlags(GameConfig.tutorialFlags, GameConfig.selectedSlot);
			RecordStorage.closeStore();
		}
		MemoryUtil.sync();
		// Cleared after saving, so the stage and slot advance above happens once per load.
		GameConfig.isNewGame = false;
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
						world.removeChild(units[i].group);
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
				world.removeChild(hero.group);
				hero.releaseModels();
				hero = null;
			}
			if (boss != null)
			{
				world.removeChild(boss.group);
				boss = null;
			}
			world = null;
		}
		MemoryUtil.sync();
		// Each spawner is destroyed before its slot is cleared; a null array or slot is skipped.
		if (spawners != null)
		{
			for (int i = 0; i < spawners.length; ++i)
			{
				if (spawners[i] != null)
				{
					spawners[i].releaseAll();
					spawners[i] = null;
				}
			}
			spawners = null;
		}
		MemoryUtil.sync();
		// Slots are cleared one by one and then the static array itself is nulled, so every later
		// access must handle null.
		if (collisionSprites != null)
		{
			for (int i = 0; i < collisionSprites.length; ++i)
			{
				collisionSprites[i] = null;
			}
		}
		collisionSprites = null;
		camera = null;
		upSelectedFrameImage = null;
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
		downFrame1Image = null;
		fieldFrameImage = null;
		enStrength1Image = null;
		cellFrame = null;
		throwImage = null;
		MemoryUtil.sync();
		arrowImage = null;
		blueImage = null;
		greenImage = null;
		for (int i = 0; i < systemOnImages.length; ++i)
		{
			systemOnImages[i] = null;
		}
		systemOnImages = null;
		MemoryUtil.sync();
		for (int i = 0; i < systemHelpImages.length; ++i)
		{
			systemHelpImages[i] = null;
		}
		systemHelpImages = null;
		MemoryUtil.sync();
		for (int i = 0; i < systemOffImages.length; ++i)
		{
			systemOffImages[i] = null;
		}
		systemOffImages = null;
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
		for (int i = 0; i < helpBackFrames.length; ++i)
		{
			helpBackFrames[i] = null;
		}
		helpBackFrames = null;
		for (int i = 0; i < helpBackIcons.length; ++i)
		{
			helpBackIcons[i] = null;
		}
		helpBackIcons = null;
		MemoryUtil.sync();
		for (int i = 0; i < storeImages.length; ++i)
		{
			storeImages[i] = null;
		}
		storeImages = null;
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
		doorImage = null;
		expImage = null;
		boss = null;
		dialogImage = null;
		frameA0Image = null;
		frameA1Image = null;
		frameB0Image = null;
		frameB1Image = null;
		MemoryUtil.sync();
		tip1Image = null;
		tip2Image = null;
		frameGeneralImage = null;
		frameBossImage = null;
		bossNameImage = null;
		photoGeneralImage = null;
		bossPhotoImage = null;
		healthBar = null;
		energyBar = null;
		digitsImage = null;
		gongfangImage = null;
		MemoryUtil.sync();
		for (int i = 0; i < skillImages.length; ++i)
		{
			skillImages[i] = null;
		}
		skillImages = null;
		for (int i = 0; i < itemHelpImages.length; ++i)
		{
			itemHelpImages[i] = null;
		}
		itemHelpImages = null;
		MemoryUtil.sync();
		for (int i = 0; i < skillPanelImages.length; ++i)
		{
			skillPanelImages[i] = null;
		}
		skillPanelImages = null;
		blackImage = null;
		selectedImage = null;
		MemoryUtil.sync();
		selectorImage = null;
		for (int i = 0; i < toolImages50.length; ++i)
		{
			for (int j = 0; j < toolImages50[i].length; ++j)
			{
				toolImages50[i][j] = null;
			}
			toolImages50[i] = null;
		}
		toolImages50 = null;
		MemoryUtil.sync();
		for (int i = 0; i < toolImages30.length; ++i)
		{
			for (int j = 0; j < toolImages30[i].length; ++j)
			{
				toolImages30[i][j] = null;
			}
			toolImages30[i] = null;
		}
		toolImages30 = null;
		graphics3D = null;
		MemoryUtil.sync();
		directionArrowImage = null;
		directionBallImage = null;
		horizontalLineImage = null;
		verticalLineImage = null;
		backConImage = null;
		buttonConImage = null;
		MemoryUtil.sync();
		helpImage = null;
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
		learnButton = null;
		declareImage = null;
		lightImage = null;
		for (int i = 0; i < storeItemImages.length; ++i)
		{
			storeItemImages[i] = null;
		}
		storeItemImages = null;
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
		endButtonPositions = new int[][]{{25, 313}, {416, 313}};
		endMusicStarted = false;
		collected = new int[2];
		enhanceButtonX = 165;
		enhanceButtonY = 281;
		cancelButtonX = 261;
		cancelButtonY = 281;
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
		healTimer = 100;
		rageTimer = 100;
		townTextY = 150;
		random = new Random();
		// previousState, tutorialStep, joystickTouch and upgradeSlot start at -1, not 0, so they differ
		// from any index of 0 or more until set.
		previousState = -1;
		tutorialStep = -1;
		// Two columns at x 38 and 240, each with rows at y 78, 162 and 246, which are 84 apart.
		shopIconPositions = new int[][]{{38, 78}, {38, 162}, {38, 246}, {240, 78}, {240, 162}, {240, 246}};
		buyButtonX = 511;
		buyButtonY = 293;
		active = false;
		tabRowY = 14;
		// The first five pairs share x 144 and step down by 39 (112, 151, 190, 229, 268); the
		// sixth pair differs in both.
		equipSlotPositions = new int[][]{{144, 112}, {144, 151}, {144, 190}, {144, 229}, {144, 268}, {105, 96}};
		buttonPositions = new int[][]{{214, 71}, {168, 203}, {267, 203}};
		gridX = 346;
		gridY = 57;
		cellSize = 56;
		touchX = 82;
		touchY = 214;
		statsX = 195;
		statsY = 75;
		cursorX = 514;
		cursorY = 241;
		savedState = null;
		savedSkills = null;
		itemPopupTimer = 150;
		itemPopupY = 120;
		inventoryFullY = 150;
		inventoryTextY = 100;
		rubyTimer = 100;
		bigBonusTimer = 100;
		gridOriginX = 348;
		gridOriginY = 60;
		cellIndex = 0;
		upgradeTextY = 192;
		upgradeSucceeded = false;
		// Each entry is 128 past the last, the same as iconW, so the five spots sit edge to edge
		// from 8 to 520.
		buttonXs = new int[]{8, 136, 264, 392, 520};
		iconW = 128;
		textWidths = new int[6];
		// Five durations alternating 540 and 400, starting and ending with 540.
		panLengths = new int[]{540, 400, 540, 400, 540};
		moveSpeed = 80;
		pathOffset = new int[2];
		joystickTouch = -1;
		// 111 pressed states, all false when created.
		pressed = new boolean[111];
		upgradeSlot = -1;
		upgradeCost = 0;
		bossEnergy = 140;
		rayTable = new int[5][4];
		learnButtonX = 444;
		learnButtonY = 166;
		// Two rows of 16; entry i of the first row pairs with entry i of the second.
		talentBoxes = new int[][]{{30, 123, 216, 309, 402, 30, 123, 216, 30, 123, 30, 123, 216, 309, 402, 309},
				{62, 62, 62, 62, 62, 132, 132, 167, 202, 202, 272, 272, 272, 272, 272, 167}};
		// Four rows of 16 indexed by the same column. Columns 4, 14 and 15 hold -1 in the first
		// three rows, and the last row holds -1 only at column 15.
		skillLinks = new int[][]{
				{0, 0, 0, 0, -1, 0, 1, 0, 0, 1, 0, 0, 0, 0, -1, -1},
				{88, 181, 274, 367, -1, 88, 184, 231, 88, 184, 88, 181, 274, 367, -1, -1},
				{77, 77, 77, 77, -1, 147, 154, 129, 217, 218, 287, 287, 287, 287, -1, -1},
				{0, 0, 0, 0, 0, 0, 5, 6, 0, 0, 0, 0, 0, 0, 0, -1}};
		// Overwrites the false set earlier, so active ends up equal to whatever bonusMode holds
		// when the scene is constructed.
		active = bonusMode;
	}

    /*
     * Loads everything the battle scene needs in a single call to load: HUD, skill, store, help and
     * equipment images, the map pieces and layers for the current stage, and a set of prefetched WAV
     * players. Before the map is chosen, it settles the starting state and restores hero data, either
     * from built-in defaults or from the selected save slot. The loaded stats are kept in fields and
     * applied only after setupScene has run. Static fields such as stageIndex, offsetX, offsetY,
     * hero and several players are shared class-wide and are overwritten on each run.
     * LoadingCanvas.advanceProgress is called between batches of loads, and startTimer is reached
     * only when every load succeeds.
     */

    /**
     * Nearly every field is filled only by load, with widths, heights and half heights cached from
     * image sizes at load time. The static fields belong to the class, not the instance, so a second
     * load call replaces the values every other user of the class sees.
     */

	/**
	 * The order of steps matters here. Save data is read before setupScene, but stats and skill
	 * unlocks are pushed to the hero only after it. Any exception leaves every later field unset
	 * and startTimer uncalled, because the catch only prints the stack trace.
	 */
	public final void load() {
		try {
			// Both statics are reset so that values left by an earlier run do not carry over;
			// stageIndex stays 5 only in bonus mode.
			levelUpTimer = 100;
			stageIndex = 5;

			lightImage = Image.createImage("/play_UI/skill/light.png");
			// A quarter of the image width, with full height; e.g. a 320 px wide image gives
			// frameWidth 80.
			frameWidth = lightImage.getWidth() >> 2;
			frameHeight = lightImage.getHeight();

			LoadingCanvas.advanceProgress();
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

			LoadingCanvas.advanceProgress();

			geniusWidth = geniusImages[0].getWidth();
			geniusHalfHeight = geniusImages[0].getHeight() >> 1;

			declareImage = Image.createImage("/play_UI/skill/geniusDeclare.png");

			geniusArrowImage = Image.createImage("/play_UI/skill/geniusArrow.png");
			geniusArrowXieImage = Image.createImage("/play_UI/skill/geniusArrowXie.png");

			LoadingCanvas.advanceProgress();

			learnButton = Image.createImage("/play_UI/skill/geniusStart.png");
			learnButtonWidth = learnButton.getWidth();
			learnButtonHeight = learnButton.getHeight() >> 1;

			geniusArrowWidth = geniusArrowImage.getWidth();
			geniusArrowHalfHeight = geniusArrowImage.getHeight() >> 1;
			geniusArrowXieWidth = geniusArrowXieImage.getWidth();
			geniusArrowXieHalfHeight = geniusArrowXieImage.getHeight() >> 1;
			LoadingCanvas.advanceProgress();
			// isNewGame is tested first, so a loaded game with bonusMode also set still gets
			// screenState 9. Only the third path resets scriptStep to -1; the other paths leave it
			// unchanged, which is 0 for a fresh instance.
			if (GameConfig.isNewGame) {
				screenState = 9;
			} else if (bonusMode) {
				screenState = 1;
			} else {
				screenState = 0;
				scriptStep = -1;
			}

			LoadingCanvas.advanceProgress();
			if (GameConfig.isNewGame) { // Initialise default hero with hardcoded values
				// After the defaults are restored, the hero gets 7 empty equipment slots, 20 item
				// slots with a single item in slot 0, and 10 zeroed tutorial flags. savedState is not
				// set on this path; defaultStats are applied again after setupScene.
				GameConfig.restoreSaveState(GameConfig.defaultStats);
				GameConfig.equipSlots = null;
				LoadingCanvas.advanceProgress();
				GameConfig.equipSlots = new Item[7];
				GameConfig.itemSlots = null;
				LoadingCanvas.advanceProgress();
				GameConfig.itemSlots = new Item[20];
				GameConfig.itemSlots[0] = new Item(6, 1, 4, 6, 0, 0, 5);
				// Increments on every run through this path, so it counts how often it has been
				// reached rather than being reset.
				GameConfig.lastItemIndex++;
				GameConfig.tutorialFlags = new int[10];
				tutorialStep = 0;
				LoadingCanvas.advanceProgress();
			} else if (RecordStorage.openStore()) {
				// savedState and savedSkills are kept in fields because they are applied to hero only
				// after setupScene, further down.
				savedState = RecordStorage.loadState(GameConfig.selectedSlot);
				GameConfig.restoreSaveState(savedState);
				LoadingCanvas.advanceProgress();
				savedSkills = RecordStorage.loadSkills(GameConfig.selectedSlot);
				GameConfig.equipSlots = RecordStorage.loadEquipment(GameConfig.selectedSlot);
				LoadingCanvas.advanceProgress();
				GameConfig.itemSlots = RecordStorage
						.loadInventory(GameConfig.selectedSlot);
				LoadingCanvas.advanceProgress();
				GameConfig.tutorialFlags = RecordStorage
						.loadTutorialFlags(GameConfig.selectedSlot);

				RecordStorage.closeStore();

				// Only zero flags change these fields: flag 0 equal to 0 forces tutorialStep to 0,
				// and flag 2 equal to 0 sets nextTutorialStep to 2. Non-zero flags leave both at
				// their earlier values, and an array shorter than 3 throws and aborts loading.
				if (GameConfig.tutorialFlags[0] == 0) {
					tutorialStep = 0;
				}
				if (GameConfig.tutorialFlags[2] == 0) {
					nextTutorialStep = 2;
				}
				System.out
						.println("CommonData.teach_normal_normal[TEACH_0] = "
								+ GameConfig.tutorialFlags[0] + "  CommonData.teach_normal_normal[TEACH_2] = "
								+ GameConfig.tutorialFlags[2]);
				LoadingCanvas.advanceProgress();
			}


			helpImage = Image.createImage("/play_UI/help/help.png");
			victoryBanner = Image.createImage("/play_UI/win.png");
			defeatBanner = Image.createImage("/play_UI/lose.png");
			Image.createImage("/play_UI/pass0.png");

			LoadingCanvas.advanceProgress();
			arrow01Image = Image.createImage("/arr01.png");
			arrow01Width = arrow01Image.getWidth();
			arrow01Height = arrow01Image.getHeight();

			LoadingCanvas.advanceProgress();
			helpBackFrames = new Image[2];
			helpBackFrames[0] = Image.createImage("/play_UI/upSelect.png");
			helpBackFrames[1] = Image.createImage("/play_UI/upSelected.png");

			helpBackIcons = new Image[2];
			helpBackIcons[0] = Image.createImage("/play_UI/helpback0.png");
			helpBackIcons[1] = Image.createImage("/play_UI/helpback1.png");

			LoadingCanvas.advanceProgress();
			// Five empty effect slots are created fresh on each run, before the stage is chosen.
			GameConfig.groundDrops = new Item[5];
			// Outside bonus mode the stage comes from currentStage; e.g. currentStage 3 gives stageIndex
			// 3, which takes the second offset group, sets aiMode 1 and loads no layer images.
			if (!bonusMode) {
				stageIndex = GameConfig.currentStage;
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


			String[] layerPaths = null;
			// Only the first group builds layer paths and prop positions. For stages 1 and 3, and
			// for unmatched values, layerPaths stays null, so mapImages and overlayPositions keep their
			// previous contents (null on a fresh instance). Unmatched values also leave aiMode as
			// it was.
			switch (stageIndex) {
			case 0:
			case 2:
			case 4:
			case 5:
				aiMode = 0;
				layerPaths = new String[2];
				layerPaths[0] = "/map/fence00.png";
				layerPaths[1] = "/map/tower.png";
				// Two groups of x,y pairs, seven and then two, the same count as the two layer
				// paths above.
				overlayPositions = new int[][][] {
						{ { 1666, 470 }, { 1394, 613 }, { 1383, 737 },
								{ 1283, 789 }, { 1183, 841 },
								{ 1083, 893 }, { 983, 945 }, },
						{ { 1668, 322 }, { 1431, 457 } } };
				break;
			case 1:
			case 3:
				aiMode = 1;
				break;
			default:
				break;
			}

			LoadingCanvas.advanceProgress();
			// layerPaths is null whenever the first stage group was not matched, so this guard keeps
			// the loop from failing.
			if (layerPaths != null) {
				mapImages = new Image[layerPaths.length];
				for (int i = 0; i < layerPaths.length; i++) {
					mapImages[i] = Image.createImage(layerPaths[i]);
				}
			}


			LoadingCanvas.advanceProgress();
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
					LoadingCanvas.advanceProgress();
					img = Image.createImage(layers[i]);
					collisionSprites[i] = new Sprite(img);
				}
				LoadingCanvas.advanceProgress();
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
					LoadingCanvas.advanceProgress();
				}
				LoadingCanvas.advanceProgress();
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

			LoadingCanvas.advanceProgress();

			// ------------------ Effect sprites -----------------------
			effectImages = new Image[4];
			effectImages[0] = Image.createImage("/play_UI/efe0.png");
			effectImages[1] = Image.createImage("/play_UI/efe1.png");
			effectImages[2] = Image.createImage("/play_UI/efe2.png");
			effectImages[3] = Image.createImage("/play_UI/efe3.png");
			addPointImages = new Image[2];
			addPointImages[0] = Image.createImage("/play_UI/skill/addPoint0.png");
			addPointImages[1] = Image.createImage("/play_UI/skill/addPoint1.png");

			LoadingCanvas.advanceProgress();

			// ----------------- Level bar icons---------------------
			expImage = Image.createImage("/play_UI/exp.png");
			doorImage = Image.createImage("/play_UI/door.png");
			lvImage = Image.createImage("/play_UI/lv.png");
			LoadingCanvas.advanceProgress();
			frameOnOffImage = Image.createImage("/play_UI/frameOnOff.png");
			frameOnOffWidth = frameOnOffImage.getWidth();
			frameOnOffHalfHeight = frameOnOffImage.getHeight() >> 1;

			checkBoxes = new Image[2];
			checkBoxes[0] = Image.createImage("/play_UI/frameLine.png");
			checkBoxes[1] = Image.createImage("/play_UI/frameLine1.png");

			lineImage = Image.createImage("/play_UI/line.png");
			backToGameImages = new Image[2];
			backToGameImages[0] = Image.createImage("/play_UI/backToGame.png");
			backToGameImages[1] = Image.createImage("/play_UI/backToGame1.png");
			storeImages = new Image[2];

			LoadingCanvas.advanceProgress();
			storeImages[0] = Image.createImage("/play_UI/store.png");
			storeImages[1] = Image.createImage("/play_UI/store1.png");

			systemHelpImages = new Image[2];
			systemHelpImages[0] = Image.createImage("/play_UI/help/systemHelp0.png");
			systemHelpImages[1] = Image.createImage("/play_UI/help/systemHelp1.png");
			systemOnImages = new Image[2];
			systemOffImages = new Image[2];
			LoadingCanvas.advanceProgress();
			systemOnImages[0] = Image.createImage("/play_UI/help/systemOn0.png");
			systemOnImages[1] = Image.createImage("/play_UI/help/systemOn1.png");
			systemOffImages[0] = Image.createImage("/play_UI/help/systemOff0.png");
			systemOffImages[1] = Image.createImage("/play_UI/help/systemOff1.png");

			// Two slots, matched by index across the arrays: slot 0 at (100, 80) and slot 1 at
			// (400, 80).
			dialogueX = new int[] { 100, 400 };
			dialogueY = new int[] { 80, 80 };

			dialogImage = Image.createImage("/play_UI/UI_dialogue.png");
			dialogueWidth = dialogImage.getWidth();
			dialogueHeight = dialogImage.getHeight();

			frameA0Image = Image.createImage("/play_UI/a0.png");
			frameA1Image = Image.createImage("/play_UI/a1.png");
			LoadingCanvas.advanceProgress();
			frameB0Image = Image.createImage("/play_UI/b0.png");
			frameB1Image = Image.createImage("/play_UI/b1.png");

			tip1Image = Image.createImage("/play_UI/new/tip1.png");
			tip2Image = Image.createImage("/play_UI/new/tip2.png");
			LoadingCanvas.advanceProgress();
			frameGeneralImage = Image.createImage("/play_UI/frameGeneral.png");
			frameBossImage = Image.createImage("/play_UI/frameBoss.png");
			bossNameImage = Image.createImage("/play_UI/bossName.png");
			photoGeneralImage = Image.createImage("/play_UI/photoGeneral.png");
			healthBar = Image.createImage("/play_UI/HP.png");
			energyBar = Image.createImage("/play_UI/MP.png");
			// Bar sizes come from the bar images themselves: width and height from HP.png, and the
			// energy width from MP.png.
			healthBarWidth = healthBar.getWidth();
			LoadingCanvas.advanceProgress();
			healthBarHeight = healthBar.getHeight();
			energyBarWidth = energyBar.getWidth();

			digitsImage = Image.createImage("/play_UI/level_n.png");
			gongfangImage = Image.createImage("/gongfang.png");
			LoadingCanvas.advanceProgress();
			selectedImage = Image.createImage("/play_UI/selected.png");
			blueImage = Image.createImage("/blue.png");
			greenImage = Image.createImage("/green.png");

			// The path is built from currentStage, not stageIndex, so in bonus mode it still follows
			// the current stage; e.g. currentStage 2 gives "/play_UI/photoBoss2.png". A stage with no
			// matching file throws and stops the rest of loading.
			bossPhotoImage = Image.createImage("/play_UI/photoBoss"+GameConfig.currentStage+".png");

			LoadingCanvas.advanceProgress();
			String[] skillPaths = new String[8];

			skillPaths[0] = "/play_UI/skill/skill0.png";
			skillPaths[1] = "/play_UI/skill/skill1.png";
			skillPaths[2] = "/play_UI/skill/skill2.png";
			skillPaths[3] = "/play_UI/skill/skill3.png";
			skillPaths[4] = "/play_UI/skill/skill4.png";
			skillPaths[5] = "/play_UI/skill/skill5.png";
			skillPaths[6] = "/play_UI/skill/skill6.png";
			skillPaths[7] = "/play_UI/skill/skill7.png";

			// The length of skillImages, and through it cooldowns, follows skillPaths (8
			// entries). The skill6 sizes read index 6, so the list needs at least seven paths.
			skillImages = new Image[skillPaths.length];
			blackImage = Image.createImage("/play_UI/skill/black.png");
			LoadingCanvas.advanceProgress();
			skillPanelImages = new Image[2];
			skillPanelImages[0] = Image.createImage("/play_UI/skill/skillBag.png");
			skillPanelImages[1] = Image.createImage("/play_UI/skill/skillSystem.png");

			for (int i = 0; i < skillPaths.length; i++) {
				skillImages[i] = Image.createImage(skillPaths[i]);
            }
			skillWidth = skillImages[0].getWidth();
			skillHalfHeight = skillImages[0].getHeight() >> 1;
			// one cooldown per skill
			cooldowns = new int[skillImages.length];
			skill6Width = skillImages[6].getWidth();
			skill6HalfHeight = skillImages[6].getHeight() >> 1;
			LoadingCanvas.advanceProgress();

			directionArrowImage = Image.createImage("/play_UI/directionArrow.png");
			directionBallImage = Image.createImage("/play_UI/directionBall.png");
			upSelectedFrameImage = Image.createImage("/play_UI/upSelectedFrame.png");
			// 5 rows of 2; every cell is assigned below, with column 0 and column 1 filled for
			// each row.
			buttonIcons = new Image[5][2];

			LoadingCanvas.advanceProgress();
			buttonIcons[0][0] =  Util.loadImage("/play_UI/words00.png");
			buttonIcons[1][0] =  Util.loadImage("/play_UI/words10.png");
			buttonIcons[2][0] =  Util.loadImage("/play_UI/words20.png");

			buttonIcons[0][1] =  Util.loadImage("/play_UI/words01.png");
			buttonIcons[1][1] =  Util.loadImage("/play_UI/words11.png");
			buttonIcons[2][1] =  Util.loadImage("/play_UI/words21.png");

			buttonIcons[3][0] =  Util.loadImage("/play_UI/words30.png");
			buttonIcons[3][1] =  Util.loadImage("/play_UI/words31.png");

			buttonIcons[4][0] =  Util.loadImage("/play_UI/words40.png");
			buttonIcons[4][1] =  Util.loadImage("/play_UI/words41.png");

			lifeIcon = Image.createImage("/play_UI/skill/showNum1.png");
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
			askOkImage = Image.createImage("/play_UI/store/askOk.png");
			Image.createImage("/play_UI/store/askCancel.png");
			buyImageW = buyImage.getWidth();
			// Full width and half height of the buy image, e.g. 80 px tall gives 40.
			buyImageH = buyImage.getHeight() >> 1;
			askOkImage.getWidth();
			askOkImage.getHeight();
			LoadingCanvas.advanceProgress();
			buttonBackgrounds = new Image[2];
			buttonBackgrounds[0] = Image.createImage("/play_UI/upSelect.png");
			buttonBackgrounds[1] = Image.createImage("/play_UI/upSelected.png");

			LoadingCanvas.advanceProgress();
			slotHighlight = Image.createImage("/play_UI/weaponFrame.png");
			cancelImages = new Image[2];
			cancelImages[0] = Image.createImage("/play_UI/cancel.png");
			cancelImages[1] = Image.createImage("/play_UI/cancel1.png");
			enStrengthImages = new Image[2];
			enStrengthImages[0] = Image.createImage("/play_UI/enstrength.png");
			enStrengthImages[1] = Image.createImage("/play_UI/enstrength2.png");
			askFrameImage = Image.createImage("/play_UI/store/askFrame.png");
			askOkButtonImage = Image.createImage("/play_UI/store/askOk.png");
			askCancelImage = Image.createImage("/play_UI/store/askCancel.png");
			askCancelWidth = askCancelImage.getWidth();
			// Half height again, e.g. 50 px gives 25; askOkButtonImage loads the same file as
			// askOkImage into a separate Image.
			askCancelHalfHeight = askCancelImage.getHeight() >> 1;

			LoadingCanvas.advanceProgress();
			nameFrameImage = Image.createImage("/play_UI/nameFrame.png");
			fieldFrameImage = Image.createImage("/play_UI/fieldFrame.png");
			downFrame0Image = Image.createImage("/play_UI/downFrame0.png");
			downFrame1Image = Image.createImage("/play_UI/downFrame1.png");
			Image.createImage("/play_UI/enStrength0.png");
			enStrength1Image = Image.createImage("/play_UI/enStrength1.png");
			LoadingCanvas.advanceProgress();
			cellFrame = Image.createImage("/play_UI/itemlFrame.png");
			throwImage = Image.createImage("/play_UI/throw.png");
			// Half the width but the full height, e.g. a 60 by 30 image gives 30 and 30.
			throwHalfWidth = throwImage.getWidth() >> 1;
			throwHeight = throwImage.getHeight();
			LoadingCanvas.advanceProgress();
			arrowImage = Image.createImage("/play_UI/arrow.png");
			frameOnOffImage.getWidth();
			frameOnOffImage.getHeight();

			LoadingCanvas.advanceProgress();
			gridCell = Image.createImage("/play_UI/toolFrame0.png");
			getItemImage = Image.createImage("/play_UI/getItem.png");

			backConImage = Image.createImage("/play_UI/skill/backCon.png");
			buttonConImage = Image.createImage("/play_UI/skill/buttonCon.png");

			LoadingCanvas.advanceProgress();

			// Equipment icons at 50 px; row 0 is empty
			String[][] toolIconPaths50 = new String[][] { { "", "", "" },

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
			toolImages50 = new Image[toolIconPaths50.length][toolIconPaths50[1].length];
			for (int i = 0; i < toolImages50.length; i++) {
				for (int j = 0; j < toolImages50[i].length; j++) {
					if (toolIconPaths50[i][j].length() > 0) {
						toolImages50[i][j] =  Util.loadImage(toolIconPaths50[i][j]);
					}
				}
			}

			LoadingCanvas.advanceProgress();

			// Equipment icons at 30 px; row 0 is empty
			String[][] toolIconPaths30 = new String[][] { { "", "", "" },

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
			toolImages30 = new Image[toolIconPaths30.length][toolIconPaths30[1].length];
			for (int i = 0; i < toolImages30.length; i++) {
				for (int j = 0; j < toolImages30[i].length; j++) {
					if (toolIconPaths30[i][j].length() > 0) {
						toolImages30[i][j] =  Util.loadImage(toolIconPaths30[i][j]);
					}
				}
			}

			LoadingCanvas.advanceProgress();

			itemHelpImages = new Image[4];
			itemHelpImages[0] = Image.createImage("/play_UI/item/itemHelp0.png");
			itemHelpImages[1] = Image.createImage("/play_UI/item/itemHelp1.png");
			itemHelpImages[2] = Image.createImage("/play_UI/item/itemHelp2.png");
			itemHelpImages[3] = Image.createImage("/play_UI/item/itemHelp3.png");
			LoadingCanvas.advanceProgress();
			selectorImage = Image.createImage("/play_UI/toolFrame1.png");
			selectorWidth = selectorImage.getWidth();
			// A quarter of the image height, e.g. 160 px gives 40, while the width is kept whole.
			selectorHeight = selectorImage.getHeight() >> 2;
			// Fixed at 14 rows, so attackTimer is 13.
			cellCount = 14;
			attackTimer = cellCount - 1;
			LoadingCanvas.advanceProgress();

			// setupScene runs only after every image and map field above is set, and before any
			// stats are applied. Stats then come from defaultStats when isNewGame is set, or from
			// the saved savedState. Nothing is applied when no save existed and savedState is still null.
			setupScene();
			if (GameConfig.isNewGame) {
				GameConfig.applyPlayerStats(GameConfig.defaultStats);
			} else if (savedState != null) {
				GameConfig.applyPlayerStats(savedState);
				// The savedSkills array reference itself is assigned, so the hero and this scene refer
				// to the same array.
				hero.skillUnlocked = savedSkills;
			}
			LoadingCanvas.advanceProgress();

			horizontalLineImage = Image.createImage("/play_UI/heng.png");
			verticalLineImage = Image.createImage("/play_UI/shu.png");
			hLineWidth = horizontalLineImage.getWidth();
			hLineHeight = horizontalLineImage.getHeight();
			vLineWidth = verticalLineImage.getWidth();
			vLineHeight = verticalLineImage.getHeight();
			LoadingCanvas.advanceProgress();

			// Each player is created from a resource stream as audio/x-wav, then realized and
			// prefetched, leaving it in the PREFETCHED state so a later start() need not acquire
			// its resources first. A missing file or a MediaException aborts every player after
			// it, as well as startTimer.
			victoryPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/bgm_w.wav"), "audio/x-wav");
			victoryPlayer.realize();
			victoryPlayer.prefetch();
			LoadingCanvas.advanceProgress();
			defeatPlayer = Manager.createPlayer(getClass()
					.getResourceAsStream("/music/bgm_l.wav"), "audio/x-wav");
			defeatPlayer.realize();
			defeatPlayer.prefetch();
			LoadingCanvas.advanceProgress();
			attackPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/atk_p1.wav"), "audio/x-wav");
			attackPlayer.realize();
			attackPlayer.prefetch();
			LoadingCanvas.advanceProgress();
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

			LoadingCanvas.advanceProgress();
			skillSound = Manager.createPlayer(getClass()
					.getResourceAsStream("/music/ski_p.wav"), "audio/x-wav");
			skillSound.realize();
			skillSound.prefetch();
			LoadingCanvas.advanceProgress();

			clickPlayer = Manager.createPlayer(
					getClass().getResourceAsStream("/music/re_p.wav"),
							"audio/x-wav");
			clickPlayer.realize();
			clickPlayer.prefetch();
			LoadingCanvas.advanceProgress();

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

			LoadingCanvas.advanceProgress();

			mpSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/mp_p.wav"), "audio/x-wav");
			mpSound.realize();
			mpSound.prefetch();

			LoadingCanvas.advanceProgress();
			itemSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/item_p.wav"), "audio/x-wav");
			itemSound.realize();
			itemSound.prefetch();

			LoadingCanvas.advanceProgress();
			changeItemSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/ch_item.wav"), "audio/x-wav");
			changeItemSound.realize();
			changeItemSound.prefetch();

			LoadingCanvas.advanceProgress();
			itemLevelUpSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/item_lvup.wav"), "audio/x-wav");
			itemLevelUpSound.realize();
			itemLevelUpSound.prefetch();

			LoadingCanvas.advanceProgress();
			changeTagSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/ch_tag.wav"), "audio/x-wav");
			changeTagSound.realize();
			changeTagSound.prefetch();

			swSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/sw.wav"), "audio/x-wav");
			swSound.realize();
			swSound.prefetch();
			LoadingCanvas.advanceProgress();
			musicOnSound = Manager.createPlayer(getClass().getResourceAsStream(
					"/music/musicon.wav"), "audio/x-wav");
			musicOnSound.realize();
			musicOnSound.prefetch();
			LoadingCanvas.advanceProgress();

			LoadingCanvas.advanceProgress();
			System.out.println("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u0440\u0435\u0441\u0443\u0440\u0441\u0430 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u0435 ");
			// Runs last, and only when every image, save read and player above has loaded without
			// an exception.
			startTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /*
     * Builds the 3D battle scene once per battle: it loads the world and camera, assembles the hero
     * from default part models overridden by equipped items, sets the camp's supply capacity, creates
     * unit spawners for the current slot layout, places four units, and adds a boss model unless bonus
     * mode is on. LoadingCanvas.advanceProgress() is called between almost every loading step. The
     * static world, hero, units and campSupplyMax fields are overwritten on each setup and are visible to
     * other code.
     */

   private void setupScene() {
      world = Loader.loadWorld("/camera0.m3g");
      this.camera = world.getActiveCamera();
      LoadingCanvas.advanceProgress();
      // Switches to orthographic projection: view height 14, aspect 16:9, near plane 0.1, far
      // plane 1000.
      this.camera.setParallel(14.0F, 1.7777778F, 0.1F, 1000.0F);
      world.setActiveCamera(this.camera);
      LoadingCanvas.advanceProgress();
      Background background = new Background();
      // With color clearing off, the background does not wipe the color buffer before the world is
      // rendered.
      background.setColorClearEnable(false);
      world.setBackground(background);
      LoadingCanvas.advanceProgress();
      if(hero != null) {
         hero = null;
      }

      int motionIndex = 0;
      String[] paths = new String[]{"/actorSource/app_face1.m3g", "/actorSource/app_head1.m3g", "/actorSource/app_shoulder1.m3g", "/actorSource/app_hand1.m3g", "/actorSource/app_leg1.m3g", "/actorSource/app_shoes1.m3g", "/actorSource/shuangjian/skill_d1.m3g", "/actorSource/shuangjian_show.m3g"};

      for(int i = 0; i < paths.length; ++i) {
         LoadingCanvas.advanceProgress();
         // Slot 0 (face) always keeps its default model. Slots without an item, or beyond the
         // length of equipSlots, also keep their defaults.
         if(i != 0 && i < GameConfig.equipSlots.length && GameConfig.equipSlots[i] != null) {
            // Slots 6 and up use the first model of the item's type below tier 5, and the skill
            // model at type - 6 from tier 5. For example, type 7 at tier 5 gives
            // skillModelPaths[1], and motionIndex becomes 1.
            if(i >= 6) {
               if(GameConfig.equipSlots[i].getEnhancement() < 5) {
                  paths[i] = GameConfig.modelPaths[GameConfig.equipSlots[i].getType()][0];
               } else {
                  paths[i] = GameConfig.skillModelPaths[GameConfig.equipSlots[i].getType() - 6];
               }

               motionIndex = GameConfig.equipSlots[i].getType() - 6;
            } else {
               paths[i] = GameConfig.modelPaths[GameConfig.equipSlots[i].getType()][GameConfig.equipSlots[i].getModelIndex()];
            }
         }
      }

      int weaponKind;
      // An empty slot 6 falls back to kind 6, so modelPaths[6][1] becomes the weapon model.
      if(GameConfig.equipSlots[6] == null) {
         weaponKind = 6;
      } else {
         weaponKind = GameConfig.equipSlots[6].getType();
      }

      LoadingCanvas.advanceProgress();
      hero = new Hero(-1, 1000);
      hero.loadModelSet(paths, GameConfig.modelPaths[weaponKind][1]);
      hero.loadEffects();
      LoadingCanvas.advanceProgress();
      // motionIndex stays 0 unless a slot from 6 up holds an item.
      hero.setTiming(MoveData.heroClipStarts[motionIndex], MoveData.heroClipEnds[motionIndex]);
      hero.rotateModels(315.0F, 0.0F, 1.0F, 0.0F);
      hero.setModelPaths(paths);
      world.addChild(hero.group);
      LoadingCanvas.advanceProgress();
      LoadingCanvas.advanceProgress();
      // When skillUnlocked[7] is 1, the capacity doubles to 20000. The supply always starts full.
      if(hero.skillUnlocked[7] == 1) {
         campSupplyMax = 20000;
         this.campSupply = 20000;
      } else {
         campSupplyMax = 10000;
         this.campSupply = 10000;
      }

      LoadingCanvas.advanceProgress();
      hero.setState(0);
      // unit type for each slot in the current layout, -1 for an empty slot
      int[] slotTypes = null;
      // stageIndex picks one of six 14-slot layouts. Case 5 fills every slot.
      switch(stageIndex) {
      case 0:
         slotTypes = new int[]{0, 1, -1, -1, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1};
         break;
      case 1:
         slotTypes = new int[]{-1, 1, 2, -1, -1, 5, -1, -1, -1, -1, -1, -1, -1, -1};
         break;
      case 2:
         slotTypes = new int[]{-1, -1, -1, 3, -1, -1, 6, -1, -1, 9, 10, -1, -1, -1};
         break;
      case 3:
         slotTypes = new int[]{-1, -1, -1, -1, -1, -1, -1, 7, -1, -1, 10, 11, -1, -1};
         break;
      case 4:
         slotTypes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, 8, -1, 10, 11, 12, -1};
         break;
      case 5:
         slotTypes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
      }

      LoadingCanvas.advanceProgress();
      this.spawners = new UnitSpawner[slotTypes.length];

      for(int i = 0; i < this.spawners.length; ++i) {
         LoadingCanvas.advanceProgress();
         // Types 4–8 and 13 get a spawner built with 1 as its second argument, and other
         // non-negative types get 5. Slots marked -1 stay null.
         if(slotTypes[i] >= 4 && slotTypes[i] < 9 || slotTypes[i] == 13) {
            this.spawners[i] = new UnitSpawner(slotTypes[i], 1, i);
         } else if(slotTypes[i] >= 0) {
            this.spawners[i] = new UnitSpawner(slotTypes[i], 5, i);
         }
      }

      units = new Stage[4];

      for(int i = 0; i < units.length; ++i) {
         LoadingCanvas.advanceProgress();
         // The spawnOrder row for the layout gives, for each of the four units, the slot whose
         // spawner supplies it.
         units[i] = this.spawners[GameConfig.spawnOrder[stageIndex][i]].acquireUnit();
         world.addChild(units[i].group);
      }

      LoadingCanvas.advanceProgress();
      if(!bonusMode) {
         // The boss type is currentStage + 4 (currentStage 1 gives type 5), and it indexes the MoveData
         // tables. In bonus mode, boss is not set up here.
         this.bossType = GameConfig.currentStage + 4;
         this.boss = new Stage(5, this.bossType);
         this.boss.setPaths(MoveData.moveFilePaths[this.bossType], MoveData.moveFilePaths[this.bossType]);
         LoadingCanvas.advanceProgress();
         this.boss.rotateModels(GameConfig.directionAngles[2], 0.0F, 1.0F, 0.0F);
         this.boss.setState(0);
         // This timing call runs after the animation starts and uses the stage time and limit
         // tables.
         this.boss.setTiming(MoveData.unitClipStarts[this.bossType], MoveData.unitClipEnds[this.bossType]);
         world.addChild(this.boss.group);
      }

      this.graphics3D = Graphics3D.getInstance();
      LoadingCanvas.advanceProgress();
   }

    /*
     * Draws every state of a 640×360 battle screen through paint, which picks a layout from
     * screenState and then from a sub-state field such as battleSubState, prologueStep or endSubState.
     * After the main drawing, a second switch on screenState draws short floating popups and moves
     * them a step each time it runs, so painting also advances their animation. Each popup field is
     * both a countdown and the popup's current y coordinate. The pressed array picks highlighted or
     * checked images. The static hero, levelUpTimer and bonusMode are public and are read here by name.
     */

	public final void paint(Graphics g) {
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

				g.drawImage(ImageLoader.startImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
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
				// The first column picks its icon set from GameConfig.soundOn, and pressed[15]
				// chooses the checked or unchecked image within that set.
				if (GameConfig.soundOn) {
					if (pressed[15]) {
						g.drawImage(checkBoxes[1], 79, 120, 0);
						g.drawImage(systemOnImages[1], 93, 149, 0);
					} else {
						g.drawImage(checkBoxes[0], 79, 120, 0);
						g.drawImage(systemOnImages[0], 93, 149, 0);
					}
				} else {
					if (pressed[15]) {
						g.drawImage(checkBoxes[1], 79, 120, 0);
						g.drawImage(systemOffImages[1], 93, 149, 0);
					} else {
						g.drawImage(checkBoxes[0], 79, 120, 0);
						g.drawImage(systemOffImages[0], 93, 149, 0);
					}
				}
				if (pressed[79]) {
					g.drawImage(checkBoxes[1], 223, 120, 0);
					g.drawImage(systemHelpImages[1], 235, 149, 0);
				} else {
					g.drawImage(checkBoxes[0], 223, 120, 0);
					g.drawImage(systemHelpImages[0], 235, 149, 0);
				}
				if (pressed[55]) {
					g.drawImage(checkBoxes[1], 367, 120, 0);
					g.drawImage(storeImages[1], 383, 149, 0);
				} else {
					g.drawImage(checkBoxes[0], 367, 120, 0);
					g.drawImage(storeImages[0], 383, 149, 0);
				}
				if (pressed[51]) {
					g.drawImage(checkBoxes[1], 511, 120, 0);
					g.drawImage(backToGameImages[1], 528, 152, 0);
				} else {
					g.drawImage(checkBoxes[0], 511, 120, 0);
					g.drawImage(backToGameImages[0], 528, 152, 0);
				}
				break;
			case 1:
				g.drawImage(ImageLoader.startImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(helpImage, 320, 355, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString("\u0421\u0438\u0441\u0442\u0435\u043c\u0430 \u043c\u0435\u043d\u044e, \u043f\u043e\u043c\u043e\u0449\u044c",
						320, 180, Graphics.BOTTOM | Graphics.HCENTER);
				// pressed[80] swaps both the top-right frame and its icon to their alternate images
				// at the same time.
				if (pressed[80]) {
					g.drawImage(helpBackFrames[1], 640, 0, Graphics.RIGHT | Graphics.TOP);
					g.drawImage(helpBackIcons[1], 575, 6, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(helpBackFrames[0], 640, 0, Graphics.RIGHT | Graphics.TOP);
					g.drawImage(helpBackIcons[0], 575, 6, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			}
			// Frames the menu with the line image at the top-left, and a region of it hLineWidth pixels
			// wide, rotated and mirrored, anchored bottom-left at y 360; verticalLineImage does the same
			// on the left and right edges.
			g.drawImage(horizontalLineImage, 0, 0, 0);
			g.drawRegion(horizontalLineImage, 0, 0, hLineWidth, hLineHeight, Sprite.TRANS_MIRROR_ROT180, 0, 360,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(verticalLineImage, 0, 180, Graphics.LEFT | Graphics.VCENTER);
			g.drawRegion(verticalLineImage, 0, 0, vLineWidth, vLineHeight, Sprite.TRANS_MIRROR_ROT180, 640, 180,
					Graphics.RIGHT | Graphics.VCENTER);

			break;
		case 3:
			drawGame(g);
			drawFade(g);
			break;
		case 4:
			// endMusicStarted makes sure the victory music starts only on the first paint of this
			// state; the flag is not cleared anywhere in this class.
			if (!endMusicStarted) {
				endMusicStarted = true;
				startPlayer(victoryPlayer);
			}
			drawGame(g);
			drawOverlay(g);
			g.drawImage(victoryBanner, 320, 15, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xffffff);
			if (bonusMode) {
				g.drawString("\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c,\u0443\u0431\u0438\u0442\u044b\u0445:" + killCount, 320, 120, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u0421\u0432\u043e\u0431\u043e\u0434\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c \u0442\u0430\u043c\u043e\u0436\u0435\u043d\u043d\u043e\u0433\u043e \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f!",
						320, 160, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u0423 \u0432\u0430\u0441 \u0435\u0441\u0442\u044c \u043d\u0435\u043f\u043e\u0431\u0435\u0434\u0438\u043c\u043e\u0441\u0442\u044c!",
						320, 200, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString("\u0423\u0431\u0438\u0439\u0441\u0442\u0432:" + killCount, 320, 120, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044e:" + collected[0], 320, 160, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442:" + collected[1], 320, 200, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 5:
			paintContent(g);
			g.drawImage(horizontalLineImage, 0, 0, 0);
			g.drawRegion(horizontalLineImage, 0, 0, hLineWidth, hLineHeight, Sprite.TRANS_MIRROR_ROT180, 0, 360,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(verticalLineImage, 0, 180, Graphics.LEFT | Graphics.VCENTER);
			g.drawRegion(verticalLineImage, 0, 0, vLineWidth, vLineHeight, Sprite.TRANS_MIRROR_ROT180, 640, 180,
					Graphics.RIGHT | Graphics.VCENTER);
			break;
		case 6:
			// The same once-only guard as the victory state, shared through the same endMusicStarted
			// flag, here starting defeatPlayer.
			if (!endMusicStarted) {
				endMusicStarted = true;
				startPlayer(defeatPlayer);
			}
			drawGame(g);
			drawOverlay(g);
			g.drawImage(defeatBanner, 320, 15, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xffffff);
			if (bonusMode) {
				g.drawString("\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u044b \u043d\u0435\u0443\u0434\u0430\u0447\u0438",
						320, 180, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				g.drawString("\u0423\u0431\u0438\u0439\u0441\u0442\u0432:" + killCount, 320, 120, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044e:" + collected[0], 320, 160, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442:" + collected[1], 320, 200, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 7:
			drawGame(g);
			drawTutorial(g);
			break;
		case 8:
			drawGame(g);
			// Dims the game view first, then draws the overlay panel and the optional cursor on
			// top, so the text stays readable.
			LoadingCanvas.drawBackground(g, 0);
			g.setColor(0xffffff);
			g.setFont(GameConfig.bodyFont);
			g.drawImage(backConImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
			if (pressed[78])
				g.drawImage(buttonConImage, cursorX, cursorY, 0);
			// Draws one line per entry of the current stage's chapter script, 32 px apart from
			// y 85.
			for (int i = 0; i < GameConfig.chapterScripts[GameConfig.currentStage].length; i++)
				g.drawString(GameConfig.chapterScripts[GameConfig.currentStage][i], 320, 85 + i * 32, Graphics.TOP | Graphics.HCENTER);
			break;
		case 9:
			drawGame(g);
			LoadingCanvas.drawBackground(g, 0);
			g.setColor(0xffffff);
			g.drawImage(backConImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
			if (pressed[78])
				g.drawImage(buttonConImage, cursorX, cursorY, 0);
			int rowCount = 0;
			// Characters are laid out vertically: y steps down by fontHeight + 3 from 85, and a
			// new column starts 50 px further left once the offset reaches 170. With a font height
			// of 24 the step is 27, so offsets 0, 27, …, 162 fill one column of seven characters
			// at x 450, the next column goes at x 400, and so on.
			int stringHeight = GameConfig.fontHeight + 3;
			int columnY = 0;
			// vertical text: one character per line, columns run from right to left
			switch (prologueStep) {
			case 0:
				// While prologueStep is 0, each paint reveals one more character until the whole
				// string is shown; prologueStep then becomes 1 and the full text is drawn every frame.
				if (typedCount < "2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
						.length())
					typedCount++;
				else
					prologueStep = 1;
				for (int i = 0; i < typedCount; i++) {
					g.drawString("2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
							.substring(i, i + 1), (450 - rowCount * 50), columnY + 85, 0);
					columnY = columnY + stringHeight;
					if (columnY >= 170) {
						columnY = 0;
						rowCount++;
					}
				}
				break;
			case 1:
				for (int i = 0; i < "2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
						.length(); i++) {
					g.drawString("2019 \u0433. \u043d.\u044d. \u0426\u0430\u0440\u044c \u0426\u0430\u043e \u043e\u0442\u043a\u0440\u044b\u043b \u043f\u0440\u043e\u0445\u043e\u0434 \u043d\u0430 \u0425\u0430\u043d\u044c,  \u043d\u0430\u0447\u0430\u043b\u043e \u0431\u0438\u0442\u0432\u044b \u043d\u0430 \u0440\u0435\u043a\u0435 \u0425\u0430\u043d\u044c."
							.substring(i, i + 1), (450 - rowCount * 50), columnY + 85, 0);
					columnY = columnY + stringHeight;
					if (columnY >= 170) {
						columnY = 0;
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
					g.drawRegion(null, 0, 0, 0, 0, Sprite.TRANS_NONE, endButtonPositions[0][0], endButtonPositions[0][1], 0);

					if (pressed[82]) {
						g.drawRegion(null, 0, 0, 0, 0, Sprite.TRANS_NONE, endButtonPositions[1][0], endButtonPositions[1][1], 0);
					} else {
						g.drawRegion(null, 0, 0, 0, 0, Sprite.TRANS_NONE, endButtonPositions[1][0], endButtonPositions[1][1], 0);
					}

				}
				break;
			case 1:
				g.drawImage(null, 0, 0, 0);
				{
					g.drawRegion(null, 0, 0, 0, 0, Sprite.TRANS_NONE, endButtonPositions[0][0], endButtonPositions[0][1], 0);

					if (pressed[82]) {
						g.drawRegion(null, 0, 0, 0, 0, Sprite.TRANS_NONE, endButtonPositions[1][0], endButtonPositions[1][1], 0);
					} else {
						g.drawRegion(null, 0, 0, 0, 0, Sprite.TRANS_NONE, endButtonPositions[1][0], endButtonPositions[1][1], 0);
					}

				}
				break;
			case 2:

				g.setColor(0x000000);
				g.fillRect(0, 0, 640, 360);
				g.setColor(0xFFFFFF);
				g.drawString("\u0423\u0432\u0435\u0440\u0435\u043d\u044b, \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b \u0438 \u0441\u043a\u0430\u0447\u0430\u0442\u044c \u043d\u043e\u0432\u0443\u044e \u0438\u0433\u0440\u0443?",
						320, 180, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("\u0414\u0430", 0, 360, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("\u041d\u0430\u0437\u0430\u0434", 640, 360, Graphics.BOTTOM | Graphics.RIGHT);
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
						320, inventoryFullY, Graphics.BOTTOM | Graphics.HCENTER);
			}
			// This popup moves 10 px per frame, twice as fast as the others, and logs to the
			// console every frame while it is visible.
			if (itemPopupTimer > 150) {
				System.out.println("\u0421\u043e\u0432\u0435\u0442\u044b, \u0438\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c");
				itemPopupTimer -= 10;
				itemPopupY = itemPopupTimer;
				g.drawImage(itemPopupIcon, 267, 101, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(getItemImage, 320, itemPopupY, Graphics.BOTTOM | Graphics.HCENTER);
				// Drawing the name in black at four one-pixel offsets and then in white in the
				// centre gives the text an outline.
				g.setColor(0x000000);
				g.drawString(itemName, 339, itemPopupY - 5, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(itemName, 341, itemPopupY - 5, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(itemName, 340, itemPopupY - 1 - 5, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(itemName, 340, itemPopupY + 1 - 5, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffffff);
				g.drawString(itemName, 340, itemPopupY - 5, Graphics.BOTTOM | Graphics.HCENTER);
			}
			if (reviveTimer > 125) {
				reviveTimer -= 5;
				g.drawImage(effectImages[0], 266, 104, 0);
			}
			// The icon appears only while the counter is above 125, and the text while it is above
			// 100. Starting from 150, that gives five frames of icon and text and then five frames
			// of text alone, as the counter falls 5 each frame.
			if (healTimer > 100) {
				if (healTimer > 125)
					g.drawImage(effectImages[3], 266, 104, 0);
				healTimer -= 5;
				g.setColor(0xff0000);
				// The floating heal text shows a third of the hero's maximum HP, rounded down by
				// integer division.
				g.drawString("+" + hero.getMaxHp() / 3,
						popupX, healTimer, Graphics.BOTTOM | Graphics.HCENTER);
			}
			if (levelUpTimer > 100) {
				if (levelUpTimer > 125)
					g.drawImage(effectImages[2], 266, 104, 0);
				levelUpTimer -= 5;
			}
			if (townTextY > 150) {
				townTextY -= 5;
				g.drawString("\u0413\u043e\u0440\u043e\u0434, \u0434\u0432\u0435\u0440\u044c, \u0430\u0432\u0442\u043e\u0440\u0435\u043c\u043e\u043d\u0442",
						320, townTextY, Graphics.BOTTOM | Graphics.HCENTER);
			}
			// Uses the same two-threshold timing as the heal popup above, with a fixed cyan label
			// at popupX.
			if (rageTimer > 100) {
				if (rageTimer > 125)
					g.drawImage(effectImages[1], 266, 104, 0);
				rageTimer -= 5;
				g.setColor(0x00ffff);
				g.drawString("+ 100", popupX, rageTimer, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		case 5:
			// Tab 2 shows none of these shop popups, and its counters stay frozen until another
			// tab is shown.
			if (currentTab != 2) {
				if (inventoryTextY > 100) {
					inventoryTextY -= 5;
					g.drawString("\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c \u043f\u043e\u043b\u043e\u043d, \u043e\u0442\u043a\u0430\u0436\u0438\u0442\u0435\u0441\u044c \u043e\u0442 \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0445!",
							150, inventoryTextY, Graphics.TOP | Graphics.HCENTER);
				}
				g.setColor(0x00ff00);
				if (bigBonusTimer > 100) {
					bigBonusTimer -= 5;
					// When the ruby popup is also active, this line is raised 30 px so the two
					// texts drawn at x 470 don't overlap. Both counters fall 5 per frame, so the
					// gap stays the same while both are shown.
					if (rubyTimer > 100)
						g.drawString("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043a\u0430\u043c\u0435\u043d\u044c \u0434\u0443\u0448\u0438 \u0434\u0440\u0430\u043a\u043e\u043d\u0430 x" + bigBonusAmount, 470, bigBonusTimer - 30, 0);
					else
						g.drawString("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043a\u0430\u043c\u0435\u043d\u044c \u0434\u0443\u0448\u0438 \u0434\u0440\u0430\u043a\u043e\u043d\u0430 x" + bigBonusAmount, 470, bigBonusTimer, 0);
				}
				if (rubyTimer > 100) {
					rubyTimer -= 5;
					g.drawString("\u041f\u0435\u0440\u0435\u0440\u0430\u0431\u043e\u0442\u043a\u0430 \u0440\u0443\u0431\u0438\u043d X" + rubyCount, 470, rubyTimer, 0);
				}
			}
			break;
		}
	}

	/**
	 * Draws the tutorial entry chosen by tutorialStep inside the dialog image, 10 px in from its left
	 * and top edges, with a text width of dialogueWidth minus 20.
	 */
	private void drawTutorial(Graphics g) {
		g.drawImage(dialogImage, 210, dialogueY[0] + 5, 0);
		Util.drawTextLines(g, GameConfig.tutorialTexts[tutorialStep], 220, dialogueY[0] + 15, dialogueWidth - 20, g.getFont(), "/");
	}

	/**
	 * Shared backdrop for the victory and defeat states: dims the scene, draws the centred overlay
	 * and the cursor when pressed[78] is set, and sets the red title font for text drawn by the
	 * caller.
	 */
	private void drawOverlay(Graphics g) {
		LoadingCanvas.drawBackground(g, 0);
		g.setColor(0xff0000);
		g.setFont(GameConfig.titleFont);
		g.drawImage(backConImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
		if (pressed[78])
			g.drawImage(buttonConImage, cursorX, cursorY, 0);
	}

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

    /**
     * TimedScreen subclass whose draw methods both paint and mutate game state (pickups, screenState,
     * animation counters), so each is expected to run once per frame.
     */

    // =====================================================================
    // drawFade — dialogue overlay + letterbox bar state machine
    // =====================================================================

    private void drawFade(Graphics graphics) {
        // 16777215 is 0xFFFFFF, white, used for the wrapped dialogue text.
        graphics.setColor(16777215);
        // scriptStep counts script steps from 0 upward; -1 and -2 are bar-animation phases in
        // which no text is shown.
        if (scriptStep >= 0) {
            // Index into introBoxes picks which dialogueX and dialogueY entry anchors the
            // dialogue box for this step.
            if (screenState == 0) {
                // Dialogue line for the current step
                if ((panDistance >= panLengths[GameConfig.currentStage] || panDistance <= 0)
                        && GameConfig.dialogueScripts[GameConfig.currentStage][scriptStep] != null) {
                    graphics.drawImage(dialogImage,
                            dialogueX[GameConfig.introBoxes[GameConfig.currentStage][scriptStep]],
                            dialogueY[GameConfig.introBoxes[GameConfig.currentStage][scriptStep]], 0);
                    Util.drawWrappedText(graphics,
                            GameConfig.dialogueScripts[GameConfig.currentStage][scriptStep],
                            dialogueX[GameConfig.introBoxes[GameConfig.currentStage][scriptStep]] + 10,
                            dialogueY[0] + 15,
                            dialogueWidth - 20);
                }
            } else {
                // Hint line for the current step
                graphics.drawImage(dialogImage,
                        dialogueX[GameConfig.outroBoxes[GameConfig.currentStage][scriptStep]],
                        dialogueY[GameConfig.outroBoxes[GameConfig.currentStage][scriptStep]], 0);
                Util.drawWrappedText(graphics,
                        GameConfig.outroTexts[GameConfig.currentStage][scriptStep],
                        dialogueX[GameConfig.outroBoxes[GameConfig.currentStage][scriptStep]] + 10,
                        dialogueY[0] + 15,
                        dialogueWidth - 20);
            }
        }
        // Letterbox bar state machine
        switch (screenState) {
            // Bars move 5 px per call, so opening or closing from 0 to 50 takes 10 frames.
            case 0:
                switch (scriptStep) {
                    // Closing ends in screenState 8 either way; with GameConfig.isNewGame set,
                    // scriptStep is also reset to -1 so the next sequence starts with the bars
                    // extending.
                    case -2:  // Bars retract
                        if (fadeOffset > 0) {
                            fadeOffset -= 5;
                        } else if (GameConfig.isNewGame) {
                            scriptStep = -1;
                            screenState = 8;
                        } else {
                            screenState = 8;
                        }
                        break;
                    // Once the bars reach 50 px, scriptStep = 0 starts the first text line on the
                    // next call.
                    case -1:  // Bars extend
                        if (fadeOffset < 50) {
                            fadeOffset += 5;
                        } else {
                            scriptStep = 0;
                        }
                        break;
                }
                break;
            // Same open and close cycle as state 0, but closing leads to screenState 4.
            case 3:
                switch (scriptStep) {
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
                            scriptStep = 0;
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
                collisionSprites[i].setPosition(mapPiecePositions[i][0] + offsetX, mapPiecePositions[i][1] + offsetY);
                collisionSprites[i].paint(graphics);
            }
        }

        // --- Item drops ---
        if (screenState < 3) {
            // Reset each frame and set by any drop still present at the start of the check, so a
            // drop picked up this frame still counts; the finish transition below fires on the
            // next frame.
            dropsLeft = false;
            for (int i = 0; i < GameConfig.groundDrops.length; i++) {
                if (GameConfig.groundDrops[i] != null) {
                    dropsLeft = true;
                    GameConfig.groundDrops[i].draw(graphics);
                    // Pixel-level collision (second argument true) between the hero and the drop
                    // triggers the pickup.
                    if (hero.sprite.collidesWith(GameConfig.groundDrops[i].getSprite(), true)) {
                        startPlayer(itemSound);
                        switch (GameConfig.groundDrops[i].getKind()) {
                            case 0: // Equipment
                                // lastItemIndex holds the index of the last filled slot and is
                                // pre-incremented; with 20 slots, storing is allowed while it is
                                // at most 18, filling index 19 last.
                                if (GameConfig.lastItemIndex < GameConfig.itemSlots.length - 1) {
                                    GameConfig.itemSlots[++GameConfig.lastItemIndex] = GameConfig.groundDrops[i];
                                    collected[0]++;
                                    itemPopupTimer = 310;
                                    itemName = GameConfig.groundDrops[i].getName();
                                    // Icon rows are indexed by level - 1 while equipmentNames uses
                                    // the level directly.
                                    itemPopupIcon = toolImages30[GameConfig.groundDrops[i].getType()][GameConfig.groundDrops[i].getLevel() - 1];
                                } else {
                                    inventoryFullY = 310;
                                }
                                break;
                            case 1: // Potion
                                // Potions are counted per type in materialCounts rather than stored in
                                // a slot.
                                GameConfig.materialCounts[GameConfig.groundDrops[i].getType()]++;
                                collected[1]++;
                                itemPopupTimer = 310;
                                itemName = GameConfig.potionNames[GameConfig.groundDrops[i].getType()];
                                itemPopupIcon = itemHelpImages[GameConfig.groundDrops[i].getType()];
                                break;
                        }
                        // The drop is removed whenever it is touched, including when the inventory
                        // was full or the kind is neither 0 nor 1.
                        GameConfig.groundDrops[i].remove();
                        GameConfig.groundDrops[i] = null;
                    }
                }
            }
            // Ends the level only after every drop is gone; hero.setState(0) is called in both
            // branches.
            if (finished && !dropsLeft) {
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
                    // Frames sit side by side in the light image strip, frameWidth apart; the
                    // anchor puts the frame's bottom centre at the cell point.
                    graphics.drawRegion(lightImage,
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
            graphics.drawImage(photoGeneralImage, 4, 3, 0);
            // Clipping reveals only the filled part of the full bar image; e.g. width 120 with hp
            // 30 of 120 shows 30 px. The clip must be reset to the full screen afterwards, or
            // later draws would be cut.
            graphics.setClip(67, 3, (int) (healthBarWidth * ((float) hero.currentHp / hero.getMaxHp())), healthBarHeight);
            graphics.drawImage(healthBar, 67, 3, 0);
            graphics.setClip(0, 0, 640, 360);
            // Rage runs on a 0 to 1000 scale; rage 500 shows half of energyBarWidth.
            graphics.setClip(67, 24, (int) (energyBarWidth * (hero.getRage() / 1000.0F)), healthBarHeight);
            graphics.drawImage(energyBar, 67, 24, 0);
            graphics.setClip(0, 0, 640, 360);
            // Experience bar
            if (GameConfig.heroLevel >= 1) {
                // heroLevel acts as the level index, and the bar shows progress between the
                // previous and the next table threshold. With thresholds 100 and 300, exp 200 and
                // image width 80, the visible width is 80*100/200 = 40 px.
                int expBase = GameConfig.levelExpTable[GameConfig.heroLevel - 1];
                graphics.setClip(66, 45, (int) ((float) (expImage.getWidth() * (hero.getExperience() - expBase))
                        / (GameConfig.levelExpTable[GameConfig.heroLevel] - expBase)), 10);
                graphics.drawImage(expImage, 65, 42, 0);
                graphics.setClip(0, 0, 640, 360);
            }
            // Level label + digits
            graphics.drawImage(lvImage, 70, 44, 0);
            Image digits = digitsImage;
            // The displayed level is heroLevel + 1, clamped below to four digits.
            int number = GameConfig.heroLevel + 1;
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
                    graphics.drawRegion(digits, thousands * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX, numberY, 0);
                    graphics.drawRegion(digits, hundreds * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX + spacing, numberY, 0);
                    graphics.drawRegion(digits, tens * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX + (spacing << 1), numberY, 0);
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX + spacing * 3, numberY, 0);
                } else if (hundreds > 0) {
                    graphics.drawRegion(digits, hundreds * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX, numberY, 0);
                    graphics.drawRegion(digits, tens * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX + spacing, numberY, 0);
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX + (spacing << 1), numberY, 0);
                } else if (tens > 0) {
                    graphics.drawRegion(digits, tens * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX, numberY, 0);
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX + spacing, numberY, 0);
                } else {
                    graphics.drawRegion(digits, ones * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, numberX, numberY, 0);
                }
            }
            // Lives counter
            if (GameConfig.reviveOwned == 1 && lives > 0) {
                graphics.drawImage(lifeIcon, 5, 100, 0);
                graphics.drawString("" + lives,
                        lifeIcon.getWidth() + 10, 100, 0);
            }
            // Boss HUD (right side)
            if (screenState == 0 || bossSpawned) {
                // The boss panel needs boss; without it nothing on the right side is drawn.
                if (boss != null) {
                    graphics.drawImage(frameBossImage, 640, 0, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(bossPhotoImage, 577, 3, 0);
                    // Boss name
                    graphics.drawRegion(bossNameImage, 0,
                            bossNameImage.getHeight() / 5 * GameConfig.currentStage,
                            bossNameImage.getWidth(), bossNameImage.getHeight() / 5,
                            Sprite.TRANS_NONE, 544, 60, Graphics.BOTTOM | Graphics.HCENTER);
                    // Boss HP (right-to-left fill)
                    int bossHpWidth = (int) (healthBarWidth * ((float) boss.currentHp / boss.getMaxHp()));
                    graphics.setClip(575 - bossHpWidth, 4, bossHpWidth, healthBarHeight);
                    graphics.drawImage(healthBar, 575, 4, Graphics.TOP | Graphics.RIGHT);
                    graphics.setClip(0, 0, 640, 360);
                    // Boss energy (right-to-left fill)
                    graphics.setClip(575 - bossEnergy, 24, bossEnergy, healthBarHeight);
                    graphics.drawImage(energyBar, 575, 24, Graphics.TOP | Graphics.RIGHT);
                    graphics.setClip(0, 0, 640, 360);
                }
            }
            // Charge gauge
            if (screenState != 7 && stageIndex % 2 == 0) {
                graphics.setColor(0);
                graphics.fillRect(295, 0, 50, 50);
                graphics.setColor(225, 115, 0);
                // Fills from the bottom of a 50 px column: a supply of 2500 of 10000 gives 12 px, with
                // its top at 50 - 12 = 38.
                graphics.fillRect(295, 50 - (int) (50.0F * campSupply / campSupplyMax), 50, (int) (50.0F * campSupply / campSupplyMax));
                graphics.setColor(16777215);
                graphics.drawImage(doorImage, 320, 0, Graphics.HCENTER | Graphics.TOP);
            }
            // Virtual joystick
            graphics.drawImage(directionArrowImage, 18, 150, 0);
            graphics.fillArc(touchX - 3, touchY - 3, 6, 6, 0, 360);
            // In screenState 7 the element being taught blinks: it is hidden while animFrame < 3
            // in the matching tutorialStep.
            if (screenState != 7 || tutorialStep != 0 || animFrame >= 3) {
                graphics.drawImage(directionBallImage, touchX - 35, touchY - 35, 0);
            }
            // Action buttons
            if (screenState != 7 || tutorialStep != 1 || animFrame >= 3) {
                // pressed[37] and pressed[77] each switch their button to its alternate image.
                if (pressed[37]) {
                    graphics.drawImage(frameA1Image, attackBtnX + 50, attackBtnY + 50,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(frameA0Image, attackBtnX + 50, attackBtnY + 50,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                if (pressed[77]) {
                    graphics.drawImage(frameB1Image, rightButtonX + 50, rightButtonY + 50,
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
                    graphics.drawRegion(skillImages[i], 0, skillHalfHeight, skillWidth, skillHalfHeight,
                            Sprite.TRANS_NONE, panelXs[i], panelBaseY, 0);
                    graphics.drawImage(blackImage, panelXs[i] + 4, panelBaseY + 4, 0);
                    if (i == 1) {
                        graphics.setClip(panelXs[i], panelBaseY, skillWidth, cooldowns[i] >> 1);
                    } else {
                        graphics.setClip(panelXs[i], panelBaseY, skillWidth, cooldowns[i]);
                    }
                    graphics.drawImage(blackImage, panelXs[i] + 4, panelBaseY + 4, 0);
                    graphics.setClip(0, 0, 640, 360);
                } else {
                    graphics.drawRegion(skillImages[i], 0, 0, skillWidth, skillHalfHeight,
                            Sprite.TRANS_NONE, panelXs[i], panelBaseY, 0);
                    // Ready slots are dimmed while rage is below their cost: 300 for slot 0, 750
                    // for slots 2 to 4 and 1000 for slot 5; slot 1 is never dimmed here. With rage
                    // 800, only slot 5 is dim.
                    if ((i == 0 && hero.getRage() < 300) || (i >= 2 && i <= 4 && hero.getRage() < 750) || (i == 5 && hero.getRage() < 1000)) {
                        graphics.drawImage(blackImage, panelXs[i] + 4, panelBaseY + 4, 0);
                    }
                }
            }
            // Corner buttons
            graphics.drawImage(skillPanelImages[0], panelXs[6] - 28, panelBaseY, 0);
            graphics.drawImage(skillPanelImages[1], panelXs[7] - 28, panelBaseY, 0);
            // pressed[49] and pressed[50] pick the lower (alternate) row of each corner button image.
            if (pressed[49]) {
                graphics.drawRegion(skillImages[6], 0, skill6HalfHeight,
                        skill6Width, skill6HalfHeight, Sprite.TRANS_NONE,
                        panelXs[6], panelBaseY, 0);
            } else {
                graphics.drawRegion(skillImages[6], 0, 0,
                        skill6Width, skill6HalfHeight, Sprite.TRANS_NONE,
                        panelXs[6], panelBaseY, 0);
            }
            // Blinking highlight on the first corner button
            if ((GameConfig.tutorialFlags[0] == 0 && tutorialStep == 0)
                    || (nextTutorialStep == 2 && GameConfig.tutorialFlags[2] == 0 && GameConfig.heroLevel >= 3)) {
                if (animFrame < 3) {
                    graphics.drawRegion(geniusRayImage, 0, 0,
                            badgeWidth, badgeHeight, Sprite.TRANS_NONE,
                            panelXs[6] - 16, panelBaseY - 16, 0);
                } else {
                    graphics.drawRegion(geniusRayImage, 0, badgeHeight,
                            badgeWidth, badgeHeight, Sprite.TRANS_NONE,
                            panelXs[6] - 16, panelBaseY - 16, 0);
                }
            }
            if (pressed[50]) {
                graphics.drawRegion(skillImages[7], 0, skill6HalfHeight,
                        skill6Width, skill6HalfHeight, Sprite.TRANS_NONE,
                        panelXs[7], panelBaseY, 0);
            } else {
                graphics.drawRegion(skillImages[7], 0, 0,
                        skill6Width, skill6HalfHeight, Sprite.TRANS_NONE,
                        panelXs[7], panelBaseY, 0);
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
                graphics.drawRegion(lightImage,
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
            drawTutorial(graphics);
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
            Item item = GameConfig.itemSlots[i];
            if (item != null) {
                graphics.drawImage(toolImages50[item.getType()][item.getLevel() - 1],
                        gridOriginX + 56 * (i % 5), gridOriginY + 56 * (i / 5), 0);
            }
        }
        // Animate selection cursor (4-frame loop, 2 ticks per frame)
        cursorFrame++;
        if (cursorFrame >= 8) {
            cursorFrame = 0;
        }
        // Cursor cell from cellIndex: 7 gives column 2 and row 1, drawn at gridOriginX + 112 - 10
        // and gridOriginY + 56 - 11.
        graphics.drawRegion(selectorImage, 0, selectorHeight * (cursorFrame >> 1),
                selectorWidth, selectorHeight, Sprite.TRANS_NONE,
                gridOriginX + 56 * (cellIndex % 5) - 10, gridOriginY + 56 * (cellIndex / 5) - 11,
                0);
        // Item detail panel
        Item selected = GameConfig.itemSlots[cellIndex];
        if (selected != null) {
            graphics.setColor(16777215);
            // Types below 6 show a single defence value; other types show an attack range from
            // stat 0 to stat 1.
            if (selected.getType() < 6) {
                graphics.drawString("Защита" + selected.getProperty(0), 470, 292, 0);
            } else {
                graphics.drawString("Атака" + selected.getProperty(0) + "-" + selected.getProperty(1), 470, 292, 0);
            }
            // Force bonus indicator
            if (selected.getForceBonus() > 0) {
                graphics.drawString("Принудит+" + selected.getForceBonus(), 350, 320, 0);
            }
            // Agility bonus indicator
            if (selected.getAgilityBonus() > 0) {
                graphics.drawString("Ловкость+" + selected.getAgilityBonus(), 470, 320, 0);
            }
            // Additional attribute
            if (selected.getEnhancement() > 0) {
                // The 350,292 spot shows the name with the enhancement when it is positive,
                // otherwise the name alone.
                graphics.drawString(selected.getName() + ":+ " + selected.getEnhancement(), 350, 292, 0);
            } else {
                graphics.drawString(selected.getName(), 350, 292, 0);
            }
        }
    }

    /*
     * Draws a four-tab menu screen over a shaded background. Tab 0 shows a 5 by 4 inventory grid, the
     * equipped slots, the hero's stats with green or red differences for the selected item, and either
     * the 3D world or a rotating hint. Tab 1 shows material counts and enhance and cancel buttons, a
     * rising result message and an optional shortage dialog. Tabs 2 and 3 are passed to paintBoard and
     * paintShop. The row of tab buttons is drawn last, and drawRays places edge arrows toward units
     * far from the static hero, using the shared offsetX and offsetY.
     */

    /**
     * Everything it draws comes from GameConfig, the static hero and units, and the pressed-state
     * pressed array, so painting never changes game data.
     */

	private void paintContent(Graphics graphics) {
		// The image is centred on the middle of the 640 by 360 area that drawRays also assumes.
		graphics.drawImage(ImageLoader.startImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
		LoadingCanvas.drawBackground(graphics, 0);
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
			graphics.drawImage(downFrame1Image, 343, 283, 0);
			if(pressed[60]) {
				graphics.drawRegion(throwImage, throwHalfWidth, 0, throwHalfWidth, throwHeight, Sprite.TRANS_NONE, 580, 283, 0);
			} else {
				graphics.drawRegion(throwImage, 0, 0, throwHalfWidth, throwHeight, Sprite.TRANS_NONE, 580, 283, 0);
			}

			drawInventory(graphics);
			for(i = 0; i < equipSlotPositions.length; i++) {
				graphics.drawImage(cellFrame, equipSlotPositions[i][0], equipSlotPositions[i][1], 0);
			}

			for(i = 0; i < equipSlotPositions.length; i++) {
				Item equipped = GameConfig.equipSlots[i + 1];
				if(equipped != null) {
					if(i < 5) {
						// Grade 1 maps to icon column 0, and grade 0 draws nothing. The first five
						// cells use their own slot row, and later cells use the hero class row.
						if(equipped.getLevel() - 1 >= 0) {
							graphics.drawImage(toolImages30[i + 1][equipped.getLevel() - 1], equipSlotPositions[i][0] + 4, equipSlotPositions[i][1] + 4, 0);
						}
					} else if(Hero.weaponType >= 0 && equipped.getLevel() > 0) {
						graphics.drawImage(toolImages30[Hero.weaponType][equipped.getLevel() - 1], equipSlotPositions[i][0] + 4, equipSlotPositions[i][1] + 4, 0);
					}
				}

				if(i == equipCursor) {
					graphics.drawImage(selectedImage, equipSlotPositions[i][0] + 5, equipSlotPositions[i][1] + 5, 0);
				}
			}

			if(!workerRunning) {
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

				graphics.drawString(GameConfig.loadingTexts[hintIndex], 40, 220, Graphics.BOTTOM | Graphics.LEFT);
			}

			graphics.drawImage(tip1Image, 32, 229, 0);
			graphics.drawImage(tip2Image, 102, 229, 0);
			graphics.setColor(16777215);
			// The four add-point buttons appear only while statPoints is positive. They are
			// spaced 41 px apart from y 145, and pressed[56] to pressed[59] select the pressed image.
			if(GameConfig.statPoints > 0) {
				for(i = 0; i < 4; i++) {
					if(pressed[i + 56]) {
						graphics.drawImage(addPointImages[1], 192, 145 + i * 41, 0);
					} else {
						graphics.drawImage(addPointImages[0], 192, 145 + i * 41, 0);
					}
				}
			}

			// Shows heroLevel plus one, so a stored 0 reads as 1, centred on x 100.
			graphics.drawString("\u0423\u0440\u043E\u0432\u0435\u043D\u044C: " + (GameConfig.heroLevel + 1), 100, 62, Graphics.TOP | Graphics.HCENTER);
			// gongfangImage holds two 30 px frames stacked vertically: the top frame sits beside
			// attack and the bottom one beside defense.
			graphics.drawRegion(gongfangImage, 0, 0, 30, 30, Sprite.TRANS_NONE, statsX - 3, statsY, 0);
			graphics.drawRegion(gongfangImage, 0, 30, 30, 30, Sprite.TRANS_NONE, statsX - 3, statsY + 30, 0);
			graphics.drawString(hero.getAttackRating(0) + "-" + hero.getAttackRating(1), statsX + 27, statsY, 0);
			graphics.drawString("" + hero.getDefense(), statsX + 27, statsY + 30, 0);
			graphics.drawString("\u041F\u0440\u0438\u043D\u0443\u0434\u0438\u0442:" + hero.getTotalForce(), statsX, statsY - 10 + 41 * 3, 0);
			graphics.drawString("\u041B\u043E\u0432\u043A\u043E\u0441\u0442\u044C:" + hero.getTotalAgility(), statsX, statsY - 10 + 41 * 4, 0);
			graphics.drawString("\u0424\u0438\u0437 \u0441\u0438\u043B\u0430:" + hero.getTotalStrength(), statsX, statsY - 10 + 41 * 2, 0);
			graphics.drawString("\u0414\u0443\u0445:" + hero.getTotalSpirit(), statsX, statsY - 10 + 41 * 5, 0);
			graphics.drawString("\u0422\u043E\u0447\u043A\u0438: " + GameConfig.statPoints, statsX, 309, 0);
			// Widths are measured from the same strings just drawn, so each difference starts
			// right after its stat. Attack and defense text starts at statsX + 27, so the extra
			// 32 leaves a 5 px gap.
			textWidths[4] = 32 + graphics.getFont().stringWidth(hero.getAttackRating(0) + "-" + hero.getAttackRating(1));
			textWidths[5] = 32 + graphics.getFont().stringWidth("" + hero.getDefense());
			textWidths[0] = graphics.getFont().stringWidth("\u041F\u0440\u0438\u043D\u0443\u0434\u0438\u0442:" + hero.getTotalForce());
			textWidths[2] = graphics.getFont().stringWidth("\u0424\u0438\u0437 \u0441\u0438\u043B\u0430:" + hero.getTotalStrength());
			textWidths[1] = graphics.getFont().stringWidth("\u041B\u043E\u0432\u043A\u043E\u0441\u0442\u044C:" + hero.getTotalAgility());
			textWidths[3] = graphics.getFont().stringWidth("\u0414\u0443\u0445:" + hero.getTotalSpirit());
			// Show how the selected item would change the stats compared with what is equipped
			Item selected = GameConfig.itemSlots[cellIndex];
			if(selected != null) {
				int level;
				// Item types 6 and above all compare against equip slot 6, so a type 8 item is
				// measured against equipSlots[6].
				if((level = selected.getType()) >= 6) {
					level = 6;
				}

				// With nothing equipped, only positive stats appear, in green. Otherwise the
				// difference is shown: new attack 12 against equipped 9 gives a green +3, a drop
				// gives a red value, and zero shows nothing.
				Item equipped = GameConfig.equipSlots[level];
				if(equipped == null) {
					if(selected.getAttack(1) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + selected.getAttack(1), statsX + textWidths[4], statsY, 0);
					}

					if(selected.getDefense() > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + selected.getDefense(), statsX + textWidths[5], statsY + 30, 0);
					}

					if(selected.getForceBonus() > 0) {
						graphics.setColor(65280);
						// statsY - 10 + 123 is the coercion row (41 * 3) and + 164 is the agility
						// row (41 * 4); strength and spirit are not compared.
						graphics.drawString("+" + selected.getForceBonus(), statsX + textWidths[0], statsY - 10 + 123, 0);
					}

					if(selected.getAgilityBonus() > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + selected.getAgilityBonus(), statsX + textWidths[1], statsY - 10 + 164, 0);
					}
				} else {
					int diff1;
					if((diff1 = selected.getAttack(1) - equipped.getAttack(1)) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff1, statsX + textWidths[4], statsY, 0);
					} else if(diff1 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff1, statsX + textWidths[4], statsY, 0);
					}

					int diff2;
					if((diff2 = selected.getDefense() - equipped.getDefense()) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff2, statsX + textWidths[5], statsY + 30, 0);
					} else if(diff2 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff2, statsX + textWidths[5], statsY + 30, 0);
					}

					int diff3;
					if((diff3 = selected.getForceBonus() - equipped.getForceBonus()) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff3, statsX + textWidths[0], statsY - 10 + 123, 0);
					} else if(diff3 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff3, statsX + textWidths[0], statsY - 10 + 123, 0);
					}

					int diff4;
					if((diff4 = selected.getAgilityBonus() - equipped.getAgilityBonus()) > 0) {
						graphics.setColor(65280);
						graphics.drawString("+" + diff4, statsX + textWidths[1], statsY - 10 + 164, 0);
					} else if(diff4 < 0) {
						graphics.setColor(16711680);
						graphics.drawString("" + diff4, statsX + textWidths[1], statsY - 10 + 164, 0);
					}
				}
			}

			if(isTeaching) {
				drawTutorial(graphics);
			}
		}
		break;
		case 1:
			for(int i = 0; i < 20; i++) {
				graphics.drawImage(gridCell, gridX + (i % 5) * cellSize, gridY + (i / 5) * cellSize, 0);
			}

			graphics.drawImage(arrowImage, 189, 143, 0);
			// The second arrow is the first one flipped horizontally.
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, 270, 143, 0);
			graphics.drawImage(downFrame0Image, 343, 283, 0);
			for(int i = 0; i < 3; i++) {
				graphics.drawImage(slotHighlight, buttonPositions[i][0], buttonPositions[i][1], 0);
			}

			graphics.drawImage(enStrength1Image, 14, 59, 0);
			graphics.drawImage(enStrength1Image, 14, 213, 0);
			graphics.drawString("\u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B:", 25, 230, 0);
			graphics.drawImage(greenImage, 25, 255, 0);
			graphics.drawImage(blueImage, 25, 300, 0);
			// materialCounts[2] and materialCounts[3] are the two material counts. Holding 3 when 5 are
			// needed shows a red x 5.
			if(GameConfig.materialCounts[2] >= upgradeCost) {
				graphics.setColor(65280);
			} else {
				graphics.setColor(16711680);
			}

			graphics.drawString(" x " + upgradeCost, 65, 255, 0);
			if(GameConfig.materialCounts[3] >= upgradeCost) {
				graphics.setColor(65280);
			} else {
				graphics.setColor(16711680);
			}

			graphics.drawString(" x " + upgradeCost, 65, 300, 0);
			graphics.setColor(16777215);
			if(pressed[33]) {
				// The top half of frameOnOffImage is the pressed frame, and the button's icon
				// switches to index 1 with it.
				graphics.drawRegion(frameOnOffImage, 0, 0, frameOnOffWidth, frameOnOffHalfHeight, Sprite.TRANS_NONE, enhanceButtonX, enhanceButtonY, 0);
				graphics.drawImage(enStrengthImages[1], enhanceButtonX + 12, enhanceButtonY + 10, 0);
			} else {
				graphics.drawRegion(frameOnOffImage, 0, frameOnOffHalfHeight, frameOnOffWidth, frameOnOffHalfHeight, Sprite.TRANS_NONE, enhanceButtonX, enhanceButtonY, 0);
				graphics.drawImage(enStrengthImages[0], enhanceButtonX + 12, enhanceButtonY + 10, 0);
			}

			if(pressed[34]) {
				graphics.drawRegion(frameOnOffImage, 0, 0, frameOnOffWidth, frameOnOffHalfHeight, Sprite.TRANS_NONE, cancelButtonX, cancelButtonY, 0);
				graphics.drawImage(cancelImages[1], cancelButtonX + 12, cancelButtonY + 11, 0);
			} else {
				graphics.drawRegion(frameOnOffImage, 0, frameOnOffHalfHeight, frameOnOffWidth, frameOnOffHalfHeight, Sprite.TRANS_NONE, cancelButtonX, cancelButtonY, 0);
				graphics.drawImage(cancelImages[0], cancelButtonX + 12, cancelButtonY + 11, 0);
			}

			graphics.drawString("\u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B:", 25, 72, 0);
			graphics.drawImage(greenImage, 25, 100, 0);
			graphics.drawImage(blueImage, 25, 145, 0);
			graphics.setColor(16777215);
			graphics.drawString(" x " + GameConfig.materialCounts[2], 65, 100, 0);
			graphics.drawString(" x " + GameConfig.materialCounts[3], 65, 145, 0);
			graphics.setColor(0);
			drawInventory(graphics);
			// Result message floats upwards until it reaches y = 192
			if(upgradeTextY > 192) {
				// Starting from 252, the message is drawn for six paints and then stops once it
				// reaches 192.
				upgradeTextY -= 10;
				graphics.setColor(65280);
				if(upgradeSucceeded) {
					// A successful result names the item and adds its enhance bonus.
					graphics.drawString(GameConfig.itemSlots[upgradeSlot].getName() + ":+ " + GameConfig.itemSlots[upgradeSlot].getEnhancement(), 350, upgradeTextY, 0);
				} else {
					graphics.drawString("\u041C\u0430\u043B\u043E \u043C\u0430\u0442\u0435\u0440\u0438\u0430\u043B\u0430,", 350, upgradeTextY, 0);
				}

				graphics.setColor(16777215);
			}

			graphics.setColor(16777215);
			if(upgradeSlot != -1 && GameConfig.itemSlots[upgradeSlot] != null) {
				// toolImages50 is indexed by type and grade minus one, like the smaller icons.
				graphics.drawImage(toolImages50[GameConfig.itemSlots[upgradeSlot].getType()][GameConfig.itemSlots[upgradeSlot].getLevel() - 1], 217, 75, 0);
				graphics.drawImage(greenImage, 197, 232, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(blueImage, 295, 232, Graphics.HCENTER | Graphics.VCENTER);
			}

			// While isTeaching is set, the status bar replaces the shortage dialog for this tab.
			if(isTeaching) {
				drawTutorial(graphics);
				break;
			}

			if(showWarning == 1) {
				LoadingCanvas.drawBackground(graphics, 0);
				graphics.drawImage(askFrameImage, 320, 170, Graphics.HCENTER | Graphics.VCENTER);
				graphics.setFont(GameConfig.bodyFont);
				graphics.setColor(16777215);
				// Text wraps to the dialog width less 20 px.
				Util.drawWrappedText(graphics, "\u041C\u0430\u0442\u0435\u0440\u0438\u0430\u043B\u0430 \u043C\u0430\u043B\u043E \u0434\u043B\u044F \u0443\u043A\u0440\u0435\u043F\u043B\u0435\u043D\u0438\u044F \u0438\u0432\u0435\u043D\u0442\u0430\u0440\u044F, \u0437\u0430\u0439\u0442\u0438 \u0432 \u043C\u0435\u043D\u044E \u043A\u0443\u043F\u0438\u0442\u044C?", 179, 95, askFrameImage.getWidth() - 20);
				if(pressed[109]) {
					// On these dialog buttons a set flag shows the lower half, the opposite of the
					// enhance and cancel buttons.
					graphics.drawRegion(askOkButtonImage, 0, askCancelHalfHeight, askCancelWidth, askCancelHalfHeight, Sprite.TRANS_NONE, 169, 209, 0);
				} else {
					graphics.drawRegion(askOkButtonImage, 0, 0, askCancelWidth, askCancelHalfHeight, Sprite.TRANS_NONE, 169, 209, 0);
				}

				if(pressed[110]) {
					graphics.drawRegion(askCancelImage, 0, askCancelHalfHeight, askCancelWidth, askCancelHalfHeight, Sprite.TRANS_NONE, 321, 209, 0);
				} else {
					graphics.drawRegion(askCancelImage, 0, 0, askCancelWidth, askCancelHalfHeight, Sprite.TRANS_NONE, 321, 209, 0);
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
			graphics.drawImage(upSelectedFrameImage, buttonXs[i] - 11, tabRowY - 11, 0);
			// A tab is lit when it is current or pressed; tab 2's lit icon is raised 4 px.
			if(currentTab == i || pressed[i + 1]) {
				graphics.drawImage(buttonBackgrounds[1], buttonXs[i] - 8, tabRowY - 8, 0);
				if(i == 2) {
					graphics.drawImage(buttonIcons[i][1], buttonXs[i] + 10, tabRowY - 4, 0);
				} else {
					graphics.drawImage(buttonIcons[i][1], buttonXs[i] + 10, tabRowY, 0);
				}
			} else {
				graphics.drawImage(buttonBackgrounds[0], buttonXs[i] - 8, tabRowY - 8, 0);
				graphics.drawImage(buttonIcons[i][0], buttonXs[i] + 10, tabRowY, 0);
			}
		}
	}

	// Draws arrows on the screen edge pointing towards units that are off screen
	private void drawRays(Graphics graphics) {
		float targetX = 0.0F;
		float targetY = 0.0F;
		int anchor = 0;
		int transform = Sprite.TRANS_NONE;
		// A unit gets an arrow only when it is more than half a screen from the hero: over 180
		// px vertically or over 320 px horizontally.
		for(int i = 0; i < units.length; i++) {
			targetX = 0.0F;
			targetY = 0.0F;
			if(units[i] != null) {
				float deltaE = units[i].posY - hero.posY;
				float deltaD = units[i].posX - hero.posX;
				if(Math.abs(deltaE) > 180.0F || Math.abs(deltaD) > 320.0F) {
					// With a vertical line the arrow sits at the top or bottom centre, mirrored
					// and turned by 270 degrees.
					if(deltaD == 0.0F) {
						targetX = 320.0F;
						if(deltaE < 0.0F) {
							targetY = 0.0F;
							anchor = Graphics.TOP | Graphics.HCENTER;
						} else {
							targetY = 360.0F;
							anchor = Graphics.BOTTOM | Graphics.HCENTER;
						}

						transform = Sprite.TRANS_MIRROR_ROT270;
					} else {
						float ratio;
						// 0.5625 is the screen's height-to-width ratio (360 / 640)
						if(Math.abs(ratio = deltaE / deltaD) > 0.5625F) {
							// A steep line exits through the top or bottom edge, and x is scaled
							// by 180 / |deltaE|. For deltaD 100 and deltaE -400, x is hero.posX +
							// 45 + offsetX, y is 0 and the arrow is not turned; the bottom
							// edge mirrors it and turns it by 180 degrees.
							targetX = hero.posX + deltaD * Math.abs(180.0F / deltaE) + offsetX;
							if(deltaE > 0.0F) {
								targetY = 360.0F;
								anchor = Graphics.BOTTOM | Graphics.HCENTER;
								transform = Sprite.TRANS_MIRROR_ROT180;
							} else {
								targetY = 0.0F;
								anchor = Graphics.TOP | Graphics.HCENTER;
								transform = Sprite.TRANS_NONE;
							}
						} else if(Math.abs(ratio) < 0.5625F) {
							// A shallow line exits through a side, with y scaled by 320 /
							// |deltaD|, the arrow mirrored and turned by 90 degrees on the right
							// side and by 270 degrees on the left.
							targetY = hero.posY + deltaE * Math.abs(320.0F / deltaD) + offsetY;
							if(deltaD > 0.0F) {
								targetX = 640.0F;
								anchor = Graphics.VCENTER | Graphics.RIGHT;
								transform = Sprite.TRANS_MIRROR_ROT90;
							} else {
								anchor = Graphics.VCENTER | Graphics.LEFT;
								targetX = 0.0F;
								transform = Sprite.TRANS_MIRROR_ROT270;
							}
						} else if(deltaD > 0.0F) {
							if(deltaE > 0.0F) {
								targetX = 640.0F;
								targetY = 360.0F;
								anchor = Graphics.BOTTOM | Graphics.RIGHT;
								transform = Sprite.TRANS_MIRROR_ROT90;
							} else {
								targetX = 640.0F;
								targetY = 0.0F;
								anchor = Graphics.TOP | Graphics.RIGHT;
								transform = Sprite.TRANS_NONE;
							}
						} else if(deltaE > 0.0F) {
							targetX = 0.0F;
							targetY = 360.0F;
							anchor = Graphics.BOTTOM | Graphics.LEFT;
							transform = Sprite.TRANS_MIRROR_ROT270;
						} else {
							targetX = 0.0F;
							targetY = 0.0F;
							anchor = 0;
							transform = Sprite.TRANS_NONE;
						}
					}
				}
			}

			rayTable[i][0] = (int)targetX;
			rayTable[i][1] = (int)targetY;
			rayTable[i][2] = anchor;
			rayTable[i][3] = transform;
		}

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

    /*
     * Runs one frame of a battle. It ticks timers, advances a timed tutorial prompt, and then either
     * pans the intro camera or moves the hero from a touch joystick. Next it runs every enemy unit's
     * AI: respawning dead units from a spawn table, chasing the hero or marching on a target point,
     * and trading hits. Last come the hero's animation, skill effects, death and revive, the camp
     * supply, and the rotation keys. The static world, hero and units are shared. offsetX/offsetY
     * always shift together with the actors, so scrolled positions stay consistent. Setting
     * screenState to 6 ends the battle, and every later frame then returns early.
     */

    /**
     * Holds all state that update() carries from one frame to the next. The static fields are shared
     * with other screens and actors.
     */

	public final void update() {
		// An active battle ticks cooldowns, rage and the boss's energy bar; otherwise every unit's node
		// is hidden.
		if (this.active) {
			for (int i = 0; i < this.cooldowns.length; i++) {
				if (this.cooldowns[i] > 0) {
					this.cooldowns[i]--;
				}
			}
			hero.gainRage();
			if (this.bossEnergy < 140) {
				this.bossEnergy += 1;
			}
		} else {
			for (int i = 0; i < units.length; i++) {
				if (units[i] != null) {
					units[i].group.setRenderingEnable(false);
				}
			}
		}
		// Game over freezes everything below, including animation and input.
		if (this.screenState == 6) {
			return;
		}
		if (this.tutorialStep >= 0 && this.tutorialStep <= 9) {
			// Cycles animFrame through 0..6, so seven frames in all.
			if (this.animFrame < 6) {
				this.animFrame += 1;
			} else {
				this.animFrame = 0;
			}
			// After a prompt has shown for 5000 ms, stages 2 to 4 step forward and restart
			// eventTime, so each shows five seconds. Stages 1 and 5 just stop teaching. Stages 6
			// to 9 set their tutorialFlags entry so the prompt is not triggered again.
			if (this.isTeaching && (System.currentTimeMillis() - this.eventTime) > 5000) {
				switch (this.tutorialStep) {
					case 1 :
						this.nextTutorialStep = this.tutorialStep + 1;
						this.isTeaching = false;
						break;
					case 2 :
						this.tutorialStep = 3;
						// As with a tap on this step, skill 15 is unlocked when it is allowed.
						if (hero.canUnlockSkill(15)) {
							hero.unlockSkill(15);
						}
						this.eventTime = System.currentTimeMillis();
						break;
					case 3 :
						this.tutorialStep = 4;
						this.eventTime = System.currentTimeMillis();
						break;
					case 4 :
						this.tutorialStep = 5;
						this.eventTime = System.currentTimeMillis();
						this.currentTab = 0;
						if (GameConfig.soundOn) {
							try {
								this.changeTagSound.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case 5 :
						this.isTeaching = false;
						break;
					case 6 :
					case 7 :
					case 8 :
					case 9 :
						GameConfig.tutorialFlags[this.tutorialStep] = 1;
						this.isTeaching = false;
						break;
					default :
						break;
				}
			}
		}

		GameConfig.expireDrops();
		try {
			switch (this.screenState) {
				case 0 :
					// Intro camera pan: scroll toward the target area, then back.
					switch (GameConfig.currentStage) {
						case 0 :
						case 1 :
						case 2 :
							// Pan example with moveSpeed 4: offsetX drops by 4 and offsetY by 2,
							// and hero and boss move the same amount, so they stay put
							// relative to the map. The phase advances once the travelled distance
							// reaches its limit.
							switch (this.scriptStep) {
								case 1 :
									if (this.panDistance < this.panLengths[GameConfig.currentStage]) {
										this.panDistance += this.moveSpeed;

										offsetX -= this.moveSpeed;
										offsetY -= this.moveSpeed >> 1;
										hero.shiftPosition(-this.moveSpeed, -(this.moveSpeed >> 1));
										this.boss.shiftPosition(-this.moveSpeed, -(this.moveSpeed >> 1));
										if (this.panDistance >= this.panLengths[GameConfig.currentStage]) {
											this.scriptStep++;
										}
									}
									break;
								case 3 :
									if (this.panDistance > 0) {
										this.panDistance -= this.moveSpeed;

										offsetX += this.moveSpeed;
										offsetY += this.moveSpeed >> 1;
										hero.shiftPosition(this.moveSpeed, this.moveSpeed >> 1);
										this.boss.shiftPosition(this.moveSpeed, this.moveSpeed >> 1);
										if (this.panDistance <= 0) {
											this.scriptStep++;
										}
									}
									break;
								default :
									break;
							}
							break;
						default :
							break;
					}
					// Once the phase runs past the last entry of the slot's dialogue script, -2
					// stops the pan for good.
					if (this.scriptStep >= GameConfig.dialogueScripts[GameConfig.currentStage].length) {
						this.scriptStep = -2;
					}
					break;
				case 1 :
					if (this.joystickTouch != -1) {
						hero.setState(hero.walkState);

						float triX = 0;
						float triD = 0;
						// getMoveSpeed supplies the step length used to clamp the joystick vector
						// below.
						int localSpeed = hero.getMoveSpeed();

						// Step along the line from the touch point toward the joystick center (82, 214).
						if (82 != this.touchX && 214 != this.touchY) {
							// triX is the step length times the touch-to-center distance, and triD
							// is triX divided by the absolute slope. If triD reaches the step
							// length, triD is clamped to it; otherwise triX is clamped when it
							// reaches it. When the touch shares only one coordinate with the
							// center, neither branch runs, both stay 0, and the hero does not
							// move.
							if ((triD = (triX = localSpeed
									* test.Actor.computeDistance(this.touchX, this.touchY, 82.0F, 214.0F))
									/ Math.abs((float) (214 - this.touchY) / (82 - this.touchX))) >= localSpeed) {
								triD = localSpeed;
							} else if (triX >= localSpeed) {
								triX = localSpeed;
							}
						} else if (82 == this.touchX && 214 == this.touchY) {
							break;
						}
						// The signs point away from the touch; the hero later moves by the negated
						// offset. Example: a touch left of x 82 gives a positive stepX, so the
						// hero moves toward negative x.
						float stepX = (this.touchX < 82) ? triD : -triD;
						float stepY = (this.touchY < 214) ? triX : -triX;

						this.pathOffset[0] = (int) stepX;
						this.pathOffset[1] = (int) stepY;
						// Converts the proposed position to tile indices: x divided by 64 and y by
						// 32. For example, a position of 200 gives x tile 3.
						int destX = (int) (hero.posX - this.pathOffset[0]) >> 6;
						int destY = (int) (hero.posY - this.pathOffset[1]) >> 5;

						test.Actor collisionHero = hero;
						int dx = -this.pathOffset[0];
						int dy = -this.pathOffset[1];
						boolean canMove = true;
						int spriteIndex;
						// stageIndex starts at 5, which is odd, so set 1 is used unless bonusMode
						// is on.
						if (bonusMode || ((stageIndex % 2) == 0)) {
							spriteIndex = 0;
						} else {
							spriteIndex = 1;
						}
						// Two-stage test: a cheap pixel overlap with the hero's current sprite
						// first, then Util.collidesAt at the proposed map position with the scroll
						// offsets added. Any hit blocks the step.
						for (int i = 0; i < collisionSpriteCounts[spriteIndex]; i++) {
							if (collisionHero.sprite.collidesWith(collisionSprites[i], true)) {
								if (Util.collidesAt(
										(int) collisionHero.posX + dx + offsetX,
										(int) collisionHero.posY + dy + offsetY,
										collisionSprites[i], true)) {
									canMove = false;
									break;
								}
							}
						}
						if (canMove) {
							boolean collisionDetected = false;
							int goalX = this.pathOffset[0];
							int goalY = this.pathOffset[1];
							// A touching unit blocks only when the step brings the hero closer.
							// Example: unit at x 10, hero at x 0, offset 5 moves the hero to -5.
							// The new squared distance is 225, the current one is 100, so the step
							// is allowed.
							for (int i = 0; i < units.length; i++) {
								if (units[i] != null && hero.sprite.collidesWith(units[i].sprite, true)) {
									collisionDetected = true;
									float nextDeltaX = units[i].posX - (hero.posX - goalX);
									float nextDeltaY = units[i].posY - (hero.posY - goalY);
									float dist2 = nextDeltaX * nextDeltaX + nextDeltaY * nextDeltaY;
									float x1 = units[i].posX - hero.posX;
									float y1 = units[i].posY - hero.posY;
									float currentDist2 = x1 * x1 + y1 * y1;
									if (currentDist2 < dist2) {
										collisionDetected = false;
									}
									if (collisionDetected) {
										break;
									}
								}
							}
							// The hero moves by the negated offset while the scroll, every unit
							// and every effect shift by the offset, which keeps the scene centered
							// on the hero.
							if (!collisionDetected) {
								hero.savedX = destX;
								hero.savedY = destY;
								hero.setState(hero.walkState);
								hero.moveFormation(-this.pathOffset[0], -this.pathOffset[1]);
								offsetX += this.pathOffset[0];
								offsetY += this.pathOffset[1];
								for (int i = 0; i < units.length; i++) {
									if (units[i] != null) {
										units[i].shiftPosition(this.pathOffset[0], this.pathOffset[1]);
									}
								}
								for (int i = 0; i < GameConfig.groundDrops.length; i++) {
									if (GameConfig.groundDrops[i] != null) {
										GameConfig.groundDrops[i].shiftX(this.pathOffset[0]);
										GameConfig.groundDrops[i].shiftY(this.pathOffset[1]);
									}
								}
							}
						}
					}
					break;
				default :
					break;
			}
			if (this.active && this.screenState != 3) {
				try {
					// Bonus battles always use the slot 5 tables.
					int slot = 5;
					if (!bonusMode) {
						slot = GameConfig.currentStage;
					}
					switch (slot) {
						case 0 :
						case 1 :
						case 2 :
						case 3 :
						case 4 :
						case 5 :
							for (int i = 0; i < units.length; i++) {
								// A dead unit waits out respawnTimes for its level, then spawns. The
								// battle ends when the boss dies (non-bonus), a level 13 unit dies
								// in bonus mode, or killCount has used up the spawn table. In each
								// of those cases all units leave the world and the loop stops.
								if (units[i] != null && units[i].state == units[i].deathState) {
									units[i].update(this.frameTime, false);
									if (units[i].isReached(this.frameTime,
											MoveData.respawnTimes[units[i].getLevel()])) {
										units[i].grantKillReward();
										if (units[i].getLevel() == this.bossType && !bonusMode) {
											disableRendering();
											this.finished = true;
											for (int j = 0; j < units.length; j++) {
												if (units[j] != null) {
													world.removeChild(units[j].group);
													units[j] = null;
												}
											}
											this.boss = null;
											break;
										}
										if (bonusMode && units[i].getLevel() == 13) {
											disableRendering();
											this.finished = true;
											for (int j = 0; j < units.length; j++) {
												if (units[j] != null) {
													world.removeChild(units[j].group);
													units[j] = null;
												}
											}
											this.boss = null;
											break;
										}
										if (this.killCount >= GameConfig.spawnOrder[slot].length) {
											disableRendering();
											this.finished = true;
											for (int j = 0; j < units.length; j++) {
												if (units[j] != null) {
													world.removeChild(units[j].group);
													units[j] = null;
												}
											}
											break;
										}
										this.killCount++;
										world.removeChild(units[i].group);
										int randomIndex = 0;
										units[i].setPaused(false);
										units[i].refresh();
										units[i].setState(units[i].walkState);
										units[i] = null;
										// Replacements are read at killCount + 3. Example: with a
										// table length of 10 and killCount 7, index 10 is out of
										// range, so the slot stays empty.
										if ((this.killCount + 3) < GameConfig.spawnOrder[slot].length) {
											randomIndex = GameConfig.spawnOrder[slot][this.killCount + 3];
											units[i] = this.spawners[randomIndex].acquireUnit();
											if (units[i] != null) {
												// Offsetting by the negated position puts the new
												// unit at the origin before it is shown.
												units[i].offsetPosition(-units[i].posX, -units[i].posY);
												units[i].refreshPosition();
											}
											if (units[i] != null) {
												world.addChild(units[i].group);
											}
											// A spawned boss takes over boss, and the
											// previous boss node leaves the world.
											if (randomIndex == this.bossType && !bonusMode) {
												this.bossSpawned = true;
												world.removeChild(this.boss.group);
												this.boss = null;
												this.boss = units[i];
											}
										}
									}
								} else if (units[i] != null) {
									float triD = 0;
									units[i].update(this.frameTime, false);
									if (this.active) {
										// dist2 is the squared distance to the hero, and dist3 the
										// squared distance to the slot's target point, with
										// campX/campY read as coordinates.
										double dist2 = (hero.posX - units[i].posX)
												* (hero.posX - units[i].posX)
												+ (hero.posY - units[i].posY)
												* (hero.posY - units[i].posY);
										double dist3 = (GameConfig.campX[slot] - units[i].posX)
												* (GameConfig.campX[slot] - units[i].posX)
												+ (GameConfig.campY[slot] - units[i].posY)
												* (GameConfig.campY[slot] - units[i].posY);

										// Go for the hero when in chase mode or when the hero is closer than the target point.
										if (this.aiMode == 1 || dist2 < dist3) {
											triD = GameConfig.computeAimAngle(
													(int) units[i].posX, (int) units[i].posY,
													(int) hero.posX, (int) hero.posY);
											units[i].rotateModels(triD + 180, 0, 1, 0);
											int enemIndex = findCollidingUnit(i);
											// 4000 as a squared distance is about 63 units.
											// Farther away, a retreating unit chases, a colliding
											// unit rated higher by evaluateTarget also chases, and
											// the rest walk straight at the hero.
											if (dist2 > 4000) {
												if (units[i].isRetreating()) {
													units[i].chase(hero, false);
												} else if (enemIndex != -1
														&& units[i].evaluateTarget(hero) > units[enemIndex].evaluateTarget(hero)) {
													units[i].chase(hero, false);
												} else {
													units[i].moveTowardPoint(hero.posX, hero.posY, false);
												}
												units[i].setState(units[i].walkState);
												continue;
											}
											if (!units[i].isRetreating()) {
												// In reach, two of the four outcomes attack. The
												// attack becomes the skill when the unit has a skill
												// state and bossEnergy is full; otherwise the unit
												// idles.
												int rand = this.random.nextInt(4);
												if (rand <= 1) {
													if (units[i].skillState <= 0 || (this.bossEnergy < 140)) {
														units[i].setState(units[i].attackState);
													} else {
														units[i].setState(units[i].skillState);
													}
												} else {
													units[i].setState(0);
												}
												units[i].inAction = true;
												// The active flag makes one attack land on the hero
												// only once, when the hitTimes timer expires.
												if (units[i].state == units[i].attackState) {
													if (units[i].isReached(this.frameTime,
															MoveData.hitTimes[units[i].getLevel()])
															&& !units[i].getActive()) {
														hero.applyDamage(units[i]);
														units[i].setActive(true);
													}
												} else {
													// Skill states sit above attackState. At the clip end
													// minus 1000 ms they empty the energy bar, fire
													// planStrike() and start a TimerThread.
													if (units[i].state > units[i].attackState
															&& units[i].isReached(this.frameTime,
																	MoveData.unitClipEnds[units[i].getLevel()][units[i].state] - 1000)) {
														this.bossEnergy = 0;
														this.attackTimer = 0;
														this.planStrike(units[i]);
														(new TimerThread(this)).start();
													}
												}
											} else {
												units[i].chase(hero, false);
											}
											if (hero.state >= hero.attackState) {
												hero.rotateModels(triD + 15, 0, 1, 0);
											}
											// The hero's normal attack lands 400 ms before its
											// state ends. The unit is staggered unless it is
											// attacking or using its skill, and resolved keeps the
											// hit to one per unit.
											if (hero.state >= hero.attackState && hero.state != hero.skillState) {
												if (hero.isReached(this.frameTime,
														hero.trackEnds[hero.getLastState()] - 400)) {
													System.out.println("\u0410\u0442\u0430\u043a\u0430, \u0432\u0440\u0430\u0436\u0435\u0441\u043a\u0438\u0445 \u0441\u043e\u043b\u0434\u0430\u0442 DOT");
													if ((units[i].state < units[i].attackState)
															&& !(units[i].skillState > 0 && units[i].state == units[i].skillState)) {
														units[i].setState(units[i].hurtState);
													}
													if (!units[i].resolved) {
														units[i].resolveHit(hero);
														startPlayer(this.attackPlayer);
													}
												}
												continue;
											}
											// A hero skill hits every unit in this branch 1500 ms
											// before the skill state ends.
											if (hero.state == hero.skillState
													&& hero.isReached(this.frameTime,
															hero.trackEnds[hero.skillState] - 1500)) {
												units[i].setState(units[i].hurtState);
												if (!units[i].getActive()) {
													units[i].setActive(true);
												}
												if (!units[i].resolved) {
													units[i].resolveHit(hero);
													startPlayer(this.attackPlayer);
												}
											}
											continue;
										}
										// Units heading for the target point face it, while triX
										// keeps the hero's bearing for turning the hero.
										triD = GameConfig.computeAimAngle(
												(int) units[i].posX, (int) units[i].posY,
												GameConfig.campX[slot],
												GameConfig.campY[slot]);
										float triX = GameConfig.computeAimAngle(
												(int) units[i].posX, (int) units[i].posY,
												(int) hero.posX, (int) hero.posY);
										units[i].rotateModels(triD + 180, 0, 1, 0);
										// At the target point the unit attacks half the time, and
										// the hero can fight it only within a squared distance of
										// 5000.
										if (!(dist3 > 4000)) {
											if (this.random.nextInt(2) == 0) {
												units[i].setState(units[i].attackState);
											} else {
												units[i].setState(0);
											}
											units[i].inAction = true;
											if (hero.state >= hero.attackState && dist2 <= 4000) {
												hero.rotateModels(triX + 15, 0, 1, 0);
											}
											if (dist2 < 5000) {
												if (hero.state >= hero.attackState
														&& hero.state != hero.skillState
														&& hero.isReached(this.frameTime,
																hero.trackEnds[hero.getLastState()] - 400)) {
													if (hero.isReached(this.frameTime,
															hero.trackEnds[hero.getLastState()] - 400)) {
														System.out.println("\u0410\u0442\u0430\u043a\u0443\u0435\u0442\u0435 \u0412\u0440\u0430\u0433\u0430!!!!      !!!!!!!!!!!!!!!!");
														if (units[i].state != units[i].attackState) {
															if (!(units[i].skillState > 0 && units[i].state == units[i].skillState)) {
																units[i].setState(units[i].hurtState);
															}
															if (!units[i].resolved) {
																units[i].resolveHit(hero);
																startPlayer(this.attackPlayer);
															}
														}
													}
													if (hero.isReached(this.frameTime,
															hero.trackEnds[hero.getLastState()] - 150)) {
														hero.setState(0);
													}
												} else if (hero.state == hero.skillState) {
													if (hero.isReached(this.frameTime,
															hero.trackEnds[hero.skillState] - 1500)) {
														units[i].setState(units[i].hurtState);
														if (!units[i].resolved) {
															units[i].resolveHit(hero);
															startPlayer(this.attackPlayer);
														}
														if (!units[i].getActive()) {
															units[i].setActive(true);
														}
														startPlayer(this.attackPlayer);
													}
													if (hero.isReached(this.frameTime,
															hero.trackEnds[hero.skillState] - 200)) {
														hero.setState(0);
													}
												}
											}
											// A hit at the target drains the camp's supply by the unit's
											// attack range. The first such hit also starts
											// tutorial stage 7.
											if (units[i].isReached(this.frameTime,
													MoveData.hitTimes[units[i].getLevel()])) {
												this.campSupply -= units[i].getAttack();
												if (GameConfig.tutorialFlags[7] == 0) {
													GameConfig.tutorialFlags[7] = 1;
													this.tutorialStep = 7;
													this.isTeaching = true;
													this.eventTime = System.currentTimeMillis();
												}
											}
											continue;
										}
										// With no colliding unit, or when this unit is no farther
										// from the target than the one it collides with, it keeps
										// walking. Otherwise it falls through to idle and yields.
										int enemIndex = findCollidingUnit(i);
										if (enemIndex == -1) {
											units[i].moveTowardPoint(GameConfig.campX[slot],
													GameConfig.campY[slot], false);
											units[i].setState(units[i].walkState);
											continue;
										}
										if (!(units[i].distanceTo(GameConfig.campX[slot],
												GameConfig.campY[slot]) > units[enemIndex]
												.distanceTo(GameConfig.campX[slot],
														GameConfig.campY[slot]))) {
											units[i].moveTowardPoint(GameConfig.campX[slot],
													GameConfig.campY[slot], false);
											units[i].setState(units[enemIndex].walkState);
											units[i].inAction = false;
											continue;
										}
									}
									units[i].setState(0);
								}
							}
							break;
						default :
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					e.getClass().getName();
				}
			}
			// The new frame time is computed after the units run, so they used the previous
			// frame's value.
			this.frameTime = getElapsedTime();
			if (hero.state >= hero.attackState) {
				this.forceRefresh = false;
			}
			hero.update(this.frameTime, this.forceRefresh);
			hero.updateEffects();

			// Normal attacks return to idle 200 ms before their state ends.
			if ((hero.state >= hero.attackState)
					&& (hero.state != hero.skillState)
					&& hero.isReached(this.frameTime, hero.trackEnds[hero.state] - 200)) {
				hero.setState(0);
			}
			// The skill ends 400 ms before its duration runs out. Lightning is placed in the
			// earlier window from 1500 ms before the end. Example: a center of (100, 100) puts
			// strikes at (50, 55), (50, 155), (150, 55) and (150, 155).
			if (hero.isReached(this.frameTime, hero.trackEnds[hero.skillState] - 400)) {
				hero.setState(0);
				System.out.println("\u0412\u0440\u0435\u043c\u044f \u0443\u0434\u0430\u0440\u0430 \u043f\u0440\u043e\u0448\u043b\u043e, \u043f\u0435\u0440\u0435\u0445\u043e\u0434 \u0432 \u0440\u0435\u0436\u0438\u043c \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f");
			} else if (hero.isReached(this.frameTime, hero.trackEnds[hero.skillState] - 1500)) {
				// Place the four lightning strikes around the hero.
				int centerX = hero.getScreenX();
				int centerY = hero.getScreenY();
				for (int i = 0; i < this.effectAnimations.length; i++) {
					if (this.effectAnimations[i][0] == 0) {
						switch (i) {
							case 0 :
								this.effectAnimations[i][0] = centerX - 50;
								this.effectAnimations[i][1] = centerY - 45;
								break;
							case 1 :
								this.effectAnimations[i][0] = centerX - 50;
								this.effectAnimations[i][1] = centerY + 55;
								break;
							case 2 :
								this.effectAnimations[i][0] = centerX + 50;
								this.effectAnimations[i][1] = centerY - 45;
								break;
							case 3 :
								this.effectAnimations[i][0] = centerX + 50;
								this.effectAnimations[i][1] = centerY + 55;
								break;
							default :
								break;
						}
						this.effectAnimations[i][2] = 0;
					}
				}
				System.out.println("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043c\u043e\u043b\u043d\u0438\u0438");
			}
			if (this.boss != null) {
				this.boss.update(this.frameTime, false);
			}

			this.forceRefresh = false;
			world.animate(this.frameTime);
			// After 5000 ms in the death state the hero revives for free if skill 4 is unlocked
			// and rage is at least 1000. Otherwise revive mode 1 spends a life. With neither, the
			// battle ends.
			if (hero.currentHp <= 0 && this.active) {
				hero.setState(hero.deathState);
				if (hero.isReached(this.frameTime, 5100)) {
					System.out.println("\u0411\u043e\u0433 \u0441\u043c\u0435\u0440\u0442\u0438 \u043f\u043e\u0441\u043b\u0435 \u0432\u043e\u0441\u043a\u0440\u0435\u0441\u0435\u043d\u0438\u044f");
					if ((hero.skillUnlocked[4] == 1) && (hero.getRage() >= 1000)) {
						hero.setState(0);
						hero.setCurrentHp(hero.getMaxHp());
						this.cooldowns[2] = 40;
						this.reviveTimer = 150;
						hero.showEffect(2);
						startPlayer(this.clickPlayer);
					} else if ((GameConfig.reviveOwned == 1) && (this.lives > 0)) {
						this.lives--;
						hero.setState(0);
						hero.setCurrentHp(hero.getMaxHp());
						this.cooldowns[2] = 40;
						this.reviveTimer = 150;
						hero.showEffect(2);
						startPlayer(this.clickPlayer);
					} else {
						this.screenState = 6;
						disableRendering();
					}
				}
			}
			// When regenerating, the supply gains 10 per frame up to campSupplyMax. Example: 9995 would
			// become 10005 and is capped at 10000.
			if (this.campSupply <= 0) {
				this.screenState = 6;
				disableRendering();
			} else if (GameConfig.campRegenOwned == 1 && this.campSupply < campSupplyMax) {
				this.campSupply += 10;
				if (this.campSupply > campSupplyMax) {
					this.campSupply = campSupplyMax;
				}
			}

			// MIDP key codes 53 and 54 are the 5 and 6 keys; they turn the hero 10 degrees either
			// way. Returning here ends the frame the same way break does.
			switch (this.keyCode) {
				case 53 :
					hero.group.postRotate(-10, 0, 1, 0);
					return;
				case 54 :
					hero.group.postRotate(10, 0, 1, 0);
					break;
				default :
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /*
     * Runs one touch-driven battle screen. A press is hit-tested to a control id, and both press and
     * release are routed by screenState to a handler for the current mode: intro animation, action,
     * pause menu, timer, next stage, command tabs, new game, or end screen. The hero, the unit array
     * and the 3D world are static, so other screens and threads can reach them. Saved progress, the
     * item slot list and the two currency counters materialCounts[2] and materialCounts[3] live in GameConfig.
     * Handlers mostly change fields such as currentTab, tutorialStep or endSubState, or start a fade or
     * worker thread. Only ids 61, 37, 77, 53 and 54 act on press; everything else acts on a release
     * over the same control that was pressed.
     */


    // ── обнаружение столкновений ─────────────────────────────────────────────

    private static int findCollidingUnit(int excludeIndex) {
        // Keeps the last matching index, so if both 2 and 3 collide with unit 0 the result is 3,
        // and -1 means no collision; the entry at excludeIndex must be non-null.
        int found = -1;
        for (int i = 0; i < units.length; i++) {
            if (excludeIndex != i && units[i] != null &&
                units[excludeIndex].checkHit(units[i], 2000)) {
                found = i;
            }
        }
        return found;
    }

    // The on-screen joystick is centred at (82, 214) with a radius of 49.
    public final void pointerDragged(int x, int y) {
        // While workerRunning is set, joystick input is ignored.
        if(workerRunning) {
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
                // forceRefresh is raised only on the first move into the stick, not on every drag update.
                if (joystickTouch != 1) {
                    this.joystickTouch = 1;
                    this.forceRefresh = true;
                }
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        if(workerRunning) {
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
            this.advanceScript(this.pressedKey);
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

                // Each live unit's group goes back into the world before rendering resumes; null
                // slots are skipped.
                for (int i = 0; i < units.length; i++) {
                    if (units[i] != null) world.addChild(units[i].group);
                }

                this.enableRendering();
                this.scriptStep = -1;
            }
            break;
        }
        case 9: {
            switch (this.pressedKey) {
                case 78: {
                    // Leaving this screen takes two taps on 78: the first sets prologueStep to 1, and
                    // the second returns to state 0 with scriptStep reset.
                    switch (this.prologueStep) {
                        case 0: {
                            this.prologueStep = 1;
                            break;
                        }
                        case 1: {
                            this.screenState = 0;
                            this.scriptStep = -1;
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
                    LoadingCanvas.beginLoading(new ImageLoader(3));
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
                        MIDletGeneral.instance.quit();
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
            for (int i = 0; i < this.pressed.length; i++) {
                this.pressed[i] = false;
            }

            this.joystickTouch = -1;

            // Releasing inside the joystick circle returns the hero to state 0, which stops the
            // movement the stick started.
            if (distanceSquared(x, y, 82, 214) < 49 * 49) {
                hero.setState(0);
            }

            this.pressedKey = -1;
            this.forceRefresh = true;
            this.touchX = 82;
            this.touchY = 214;
            enabled = false;
            this.keyCode = 0;
            return;
       }

        // Release over a different control, or over 61, 37 or 77: the same reset runs, but no
        // handler is called.
        for (int i = 0; i < this.pressed.length; i++) {
            this.pressed[i] = false;
        }

        this.joystickTouch = -1;
        // Only a press that began on control 61 puts the hero back to state 0 here.
        if (this.pressedKey == 61) {
            hero.setState(0);
        }

        this.pressedKey = -1;
        this.forceRefresh = true;
        this.touchX = 82;
        this.touchY = 214;
        enabled = false;
        this.keyCode = 0;
    }

    /**
     * Removes item slot index and shifts the list; a reward is paid only when skill 15 is
     * unlocked, rewardPlayer is true and the slot is filled.
     */
    private void removeItem(final int index, final boolean rewardPlayer) {
        if (hero.skillUnlocked[15] == 1 && rewardPlayer && GameConfig.itemSlots[index] != null) {
                if(GameConfig.itemSlots[index].getEnhancement() == 0) {
                    // For tier 0 the roll is 0 to 2: roll 0 adds one to materialCounts[3], and roll 1
                    // or 2 adds one to materialCounts[2].
                    int roll = random.nextInt(3);
                            if(roll<1) {
                                ++GameConfig.materialCounts[3];
                                this.bigBonusAmount = 1;
                                this.bigBonusTimer = 200;
                            }
                            else {
                                if(roll<3) {
                                    ++GameConfig.materialCounts[2];
                                    this.rubyCount = 1;
                                    this.rubyTimer = 200;
                                }
                            }
                } else {

                    // For higher tiers the reward scales with tier; tier 5 adds 2 to materialCounts[3]
                    // and 5 to materialCounts[2], while tier 1 adds 0 and 1, so only rubyTimer starts.
                    GameConfig.materialCounts[3] += GameConfig.itemSlots[index].getEnhancement() >> 1;
                    GameConfig.materialCounts[2] += GameConfig.itemSlots[index].getEnhancement();
                    this.bigBonusAmount = GameConfig.itemSlots[index].getEnhancement() >> 1;
                    this.rubyCount = GameConfig.itemSlots[index].getEnhancement();
                    if (this.bigBonusAmount > 0) this.bigBonusTimer = 200;
                    if (this.rubyCount > 0) this.rubyTimer = 200;
                }
        }
        // Shifts every later slot one place left over the removed one; the last occupied slot, at
        // lastItemIndex, is then cleared and the count shrinks, so lastItemIndex stays the
        // index of the last filled slot.
        System.arraycopy(GameConfig.itemSlots, index + 1, GameConfig.itemSlots, index, GameConfig.itemSlots.length - index - 1);
        GameConfig.itemSlots[GameConfig.lastItemIndex] = null;
        --GameConfig.lastItemIndex;
    }

    /**
     * Inserts item at the front; with lastItemIndex 2, slots 0 to 2 move to 1 to 3, the item
     * goes to slot 0 and lastItemIndex becomes 3, while -1 means an empty list.
     */
    private static void addItem(final Item item) {
        // Needs lastItemIndex below itemSlots.length - 1, or the copy runs past the end of the
        // array.
        if (GameConfig.lastItemIndex >= 0) {
            System.arraycopy(GameConfig.itemSlots, 0, GameConfig.itemSlots, 1, GameConfig.lastItemIndex + 1);
        }

        GameConfig.itemSlots[0] = null;
        GameConfig.itemSlots[0] = item;
        ++GameConfig.lastItemIndex;
    }

    public final void pointerPressed(final int x, final int y) {
        if(workerRunning) {
            return;
        }

        // hit test
        final int hit = hitTest(x, y);
        // pressedKey is stored before the range check, so a release can still compare against a
        // miss.
        this.pressedKey = hit;
        // A negative hit means no control was touched.
        if (hit < 0 || hit >= this.pressed.length) {
            return;
        }

        this.pressed[hit] = true;

        // Only these ids act on press; every other control waits for a matching release.
        if (this.pressedKey != 61
            && this.pressedKey != 37 && this.pressedKey != 77
            && this.pressedKey != 53 && this.pressedKey != 54) return;

        switch (screenState) {
        case 0: {
            this.advanceScript(this.pressedKey);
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
            LoadingCanvas.beginLoading(new BattleScene());
            break;
        }
        }
    }

    private static void openNextScreen(final int key) {
        switch (key) {
        // Outside bonusMode each win moves to the next stage; going from stage 4 to 5 wraps it
        // to 0, raises clearCount and fades to ImageLoader(3) instead of a new battle, while
        // bonusMode replays without changing currentStage.
        case 78: {
            if (!BattleScene.bonusMode) {
                ++GameConfig.currentStage;
                if (GameConfig.currentStage > 4) {
                    GameConfig.currentStage = 0;
                    ++GameConfig.clearCount;
                    LoadingCanvas.beginLoading(new ImageLoader(3));
                    return;
                }
                LoadingCanvas.beginLoading(new BattleScene());
                return;
            }
            LoadingCanvas.beginLoading(new BattleScene());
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
            // key was hit, unless nextTutorialStep already equals the next step.
            if (this.isTeaching && this.tutorialStep >= 2 && this.tutorialStep <= 4 && this.nextTutorialStep != this.tutorialStep + 1) {
                switch (this.tutorialStep) {
                case 2: {
                    this.tutorialStep = 3;
                    // Step 2 also unlocks skill 15 when allowed, which turns on the removal
                    // rewards in removeItem.
                    if (hero.canUnlockSkill(15)) {
                        hero.unlockSkill(15);
                    }
                    this.eventTime = System.currentTimeMillis();
                    return;
                }
                case 3: {
                    this.tutorialStep = 4;
                    this.eventTime = System.currentTimeMillis();
                    return;
                }
                case 4: {
                    this.tutorialStep = 5;
                    this.eventTime = System.currentTimeMillis();
                    // Leaving step 4 switches to tab 0, where the default branch handles step 5.
                    this.currentTab = 0;

                    if (GameConfig.soundOn) {
                        try {
                            changeTagSound.start();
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

                if (GameConfig.soundOn) {
                    try {
                        this.changeTagSound.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 5: {
                this.setMenuView(false);
                if (GameConfig.soundOn) {
                    try {
                        changeTagSound.start();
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
                this.selectedSkill = key - 83;
                return;
            }
            case 99: {
                if (hero.canUnlockSkill(this.selectedSkill)) {
                    hero.unlockSkill(this.selectedSkill);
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
                    if (GameConfig.soundOn) {
                        try {
                            this.changeTagSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                case 5: {
                    this.setMenuView(false);
                    if (GameConfig.soundOn) {
                        try {
                            changeTagSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                    case 100: {
                        // When GameConfig.smsSentCount is below 4, a form is shown with
                        // SmsSender as its listener; otherwise the item at this.shopSelection is
                        // used at once, and phase 1 starts with its start time recorded.
                        if (GameConfig.smsSentCount < 4) {
                            final InfoForm form = new InfoForm(
                                    MIDletGeneral.instance,
                                    MIDletGeneral.loadingCanvas, "128", "002", "00",
                                    "000", 2, GameConfig.itemNames[this.shopSelection],
                                    GameConfig.itemTooltips[this.shopSelection], "010-55550100");
                            form.setListener(new SmsSender(this.shopSelection));
                            Display.getDisplay(MIDletGeneral.instance).setCurrent(form);
                            return;
                        }
                        SmsSender.send(this.shopSelection);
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
                    this.shopSelection = key - 103;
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
                if (this.tutorialStep == 1 && this.nextTutorialStep != 2) {
                    System.out.println("Второй этап обучения.");
                    this.nextTutorialStep = 2;
                    this.isTeaching = false;
                    return;
                }
                if (this.tutorialStep == 5) {
                    this.isTeaching = false;
                    return;
                }
                if (this.tutorialStep == 6) {
                    this.isTeaching = false;
                    System.out.println("После 6 этапа teachStep = " + this.tutorialStep + "   " + "teachNextStep = " + this.nextTutorialStep);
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
                    if (GameConfig.soundOn) {
                        try {
                            this.changeTagSound.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 5: {
                    this.setMenuView(false);
                    if (GameConfig.soundOn) {
                        try {
                            this.changeTagSound.start();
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
                    // Key 23 sets LoadingCanvas.busy and hands the tap coordinates to an
                    // UpdateThread, but only when workerRunning is clear.
                    if (!this.workerRunning) {
                        LoadingCanvas.busy = true;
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
                    if (this.equipCursor != key - 24) {
                        this.equipCursor = key - 24;
                        return;
                    }
                    if (!this.workerRunning) {
                        // Building needs a free slot, that is lastItemIndex below
                        // itemSlots.length - 1; when the list is full, inventoryTextY is set to
                        // 200 instead.
                        if (GameConfig.lastItemIndex < GameConfig.itemSlots.length - 1) {
                            LoadingCanvas.busy = true;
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
                        if (GameConfig.itemSlots[this.upgradeSlot].getEnhancement() < 15) {
                            if (GameConfig.materialCounts[2] >= this.upgradeCost && GameConfig.materialCounts[3] >= this.upgradeCost) {
                                GameConfig.itemSlots[this.upgradeSlot].upgrade();
                                GameConfig.materialCounts[2] -= this.upgradeCost;
                                GameConfig.materialCounts[3] -= this.upgradeCost;
                                // The next cost uses the new tier: tier 0 costs 1, type 5 or
                                // lower costs tier times 2, and higher types cost tier times 3,
                                // so tier 4 costs 8 at type 3 and 12 at type 7.
                                if (GameConfig.itemSlots[this.upgradeSlot].getEnhancement() == 0) {
                                    this.upgradeCost = 1;
                                } else if (GameConfig.itemSlots[this.upgradeSlot].getType() <= 5) {
                                    this.upgradeCost = GameConfig.itemSlots[this.upgradeSlot].getEnhancement() << 1;
                                } else {
                                    this.upgradeCost = GameConfig.itemSlots[this.upgradeSlot].getEnhancement() * 3;
                                }
                                this.upgradeTextY = 292;
                                this.upgradeSucceeded = true;
                                startPlayer(this.itemLevelUpSound);
                                // The first successful upgrade ever opens tutorial step 6.
                                if (GameConfig.tutorialFlags[6] == 0) {
                                    GameConfig.tutorialFlags[6] = 1;
                                    this.isTeaching = true;
                                    this.tutorialStep = 6;
                                    this.eventTime = System.currentTimeMillis();
                                    return;
                                }
                                break;
                            }
                            // Not enough currency: the alert plays and showWarning becomes 1; keys
                            // 109 and 110 close it.
                            startPlayer(this.swSound);
                            this.upgradeSucceeded = false;
                            this.showWarning = 1;
                            return;
                        }
                        // A slot already at tier 15 only plays the alert.
                        startPlayer(this.swSound);
                        return;
                    }
                    break;
                }
                case 34: {
                    // Key 34 clears the chosen upgrade slot and its cost.
                    this.upgradeCost = 0;
                    this.upgradeSlot = -1;
                    startPlayer(this.swSound);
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
                    startPlayer(this.swSound);
                    // Each stat key spends one stat point and does nothing when none are left.
                    if (GameConfig.statPoints > 0) {
                        hero.addStrength(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 57: {
                    startPlayer(this.swSound);
                    if (GameConfig.statPoints > 0) {
                        hero.addForce(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 58: {
                    startPlayer(this.swSound);
                    if (GameConfig.statPoints > 0) {
                        hero.incrementAgility(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 59: {
                    startPlayer(this.swSound);
                    if (GameConfig.statPoints > 0) {
                        hero.addSpirit(1);
                        --GameConfig.statPoints;
                    }
                    break;
                }
                case 60: {
                    startPlayer(this.swSound);
                    // Removes the chosen slot with a reward, but only if that slot is occupied.
                    if (this.cellIndex <= GameConfig.lastItemIndex) {
                        this.removeItem(this.cellIndex, true);
                    }
                    break;
                }
                case 109: {
                    startPlayer(this.swSound);
                    // Key 109 closes the warning and jumps to the item-use tab.
                    this.currentTab = 3;
                    this.showWarning = 0;
                    return;
                }
                case 110: {
                    startPlayer(this.swSound);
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
            if (this.scriptStep != -2) {
                ++this.scriptStep;
            }

            // With a frame table of length 3, frames 0, 1 and 2 show, and the next tap marks the
            // end with -2.
            if (this.scriptStep >= GameConfig.outroTexts[GameConfig.currentStage].length) {
                this.scriptStep = -2;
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
                // Turning sound on plays musicOnSound, and turning it off plays the alert.
                GameConfig.soundOn = (!GameConfig.soundOn);
                if (GameConfig.soundOn) {
                    startPlayer(this.musicOnSound);
                    return;
                }

                startPlayer(this.swSound);
                return;
            }
            case 51: {
                startPlayer(this.swSound);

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
                startPlayer(this.swSound);
                // Quitting fades to ImageLoader(3).
                LoadingCanvas.beginLoading(new ImageLoader(3));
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


    /*
     * Maps touches on a 3D battle screen to integer action codes and applies them to the shared hero,
     * units, camera and sounds. hitTest picks a code from the touch point using screenState and the
     * sub-state fields of the open menu. handleAction then spends or grants rage, starts cooldowns,
     * sets hero attack states and plays sounds, and some codes change screens. setMenuView swaps
     * between the battle view (screenState 1) and the menu view (screenState 5), and advanceScript steps
     * a dialogue counter. Other classes can also see and change the static world, hero, units and
     * deadPlayerMusic.
     */

    /**
     * Nothing here null-checks hero, camera, world or the position arrays, so all of them must be set
     * before the first touch reaches hitTest or handleAction.
     */

    /**
     * Applies one action code from hitTest to the game; codes it doesn't list do nothing, except
     * for the touch recording at the start.
     */
    private void handleAction(int touchX, int touchY, int keyCode) {
        // 2401 is 49 squared, so a touch within radius 49 of the aim centre (82, 214) is kept in
        // the fields; the parameters shadow those fields, hence the explicit this.
        if (distanceSquared(touchX, touchY, 82, 214) < 2401) {
            this.touchX = touchX;
            this.touchY = touchY;
        }
        switch (keyCode) {
            case 6:
                this.disableRendering();
                break;
            case 37:
                // A new A attack may start only while the hero's state is below readyState; at or
                // above it, the press is logged and ignored.
                if (hero.state < hero.readyState) {
                    hero.setPendingRefresh(true);
                    // On the first press attackPressTime is 0, so the elapsed value is the whole
                    // clock value, far above 2000, and the chain starts at 0.
                    this.attackPressTime = System.currentTimeMillis() - this.attackPressTime;

                    if (this.attackPressTime <= 2000L) {
                        // Presses within 2 seconds step through states readyState + 0 to
                        // readyState + 3; a fifth quick press finds pressCount 4 and wraps it to
                        // 0, so the chain restarts.
                        if (this.pressCount >= 4) {
                            this.pressCount = 0;
                        }

                        // Example: with readyState 20 and presses at 0, 500 and 900 ms, the states
                        // set are 20, 21 and 22, and pressCount ends at 3.
                        hero.setState(hero.readyState + this.pressCount);
                        this.pressCount++;
                        System.out.println("ATTACK_A_pressTimes = " + this.pressCount);
                    } else {
                        this.pressCount = 0;
                        hero.setState(hero.readyState + this.pressCount);
                        this.pressCount++;
                    }

                    // Each new attack clears resolved on every present unit, so no unit carries
                    // the mark over from the previous attack.
                    for (int i = 0; i < units.length; i++) {
                        if (units[i] != null) {
                            units[i].resolved = false;
                        }
                    }

                    // Stored only after the branch above, so the next press measures from this
                    // press and not from when its state ended.
                    this.attackPressTime = System.currentTimeMillis();
                } else {
                    System.out.println("Уже в атаке, кнопка недействует");
                }
                break;
            case 41:
            case 42:
                if (keyCode == 41) {
                    // Needs 300 rage and ignores the cooldown entry; heals half of max HP if
                    // skillUnlocked[10 | 2], which is index 10, equals 1, and a third otherwise.
                    if (hero.getRage() >= 300) {
                        this.pressed[keyCode] = true;
                        this.cooldowns[keyCode - 41] = 40;
                        hero.setRage(hero.getRage() - 300);
                        if (hero.skillUnlocked[10 | 2] == 1) {
                            hero.setCurrentHp(hero.currentHp + (hero.getMaxHp() / 2));
                        } else {
                            hero.setCurrentHp(hero.currentHp + (hero.getMaxHp() / 3));
                        }

                        // Clamp, for example max HP 900 and current 700 plus a heal of 300 gives
                        // 1000, which is cut back to 900.
                        if (hero.currentHp > hero.getMaxHp()) {
                            hero.setCurrentHp(hero.getMaxHp());
                        }

                        this.healTimer = 150;
                        startPlayer(this.hpSound);
                    }
                } else if (this.cooldowns[keyCode - 41] == 0) {
                    this.pressed[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 80;
                    this.rageTimer = 150;
                    hero.setRage(hero.getRage() + 300);
                    // Rage caps at 1000; only a gain that goes past the cap triggers
                    // showEffect(3), so a gain that lands exactly on 1000 does not.
                    if (hero.getRage() > 1000) {
                        hero.setRage(1000);
                        hero.showEffect(3);
                    }
                    startPlayer(this.mpSound);
                }
                break;
            case 43:
                // Codes 43 to 45 share one pattern: they need 750 rage and a zero cooldown, call
                // their own skill, then switch to states 4, 5 and 6. No rage is taken here, so any
                // cost is up to the skill methods.
                if (hero.getRage() >= 750 && this.cooldowns[keyCode - 41] == 0) {
                    this.pressed[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.useSkillOne();
                    startPlayer(this.skillSound);
                    hero.showEffect(4);
                }
                break;
            case 44:
                if (hero.getRage() >= 750 && this.cooldowns[keyCode - 41] == 0) {
                    this.pressed[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.useSkillTwo();
                    startPlayer(this.skillSound);
                    hero.showEffect(5);
                }
                break;
            case 45:
                if (hero.getRage() >= 750 && this.cooldowns[keyCode - 41] == 0) {
                    this.pressed[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.useSkillThree();
                    startPlayer(this.skillSound);
                    hero.showEffect(6);
                }
                break;
            case 46:
                // Needs full rage of 1000, a zero cooldown and a hero that is not idle, then
                // spends all rage.
                if (hero.state != hero.idleState && hero.getRage() >= 1000 && this.cooldowns[keyCode - 41] == 0) {
                    this.pressed[keyCode] = true;
                    this.cooldowns[keyCode - 41] = 40;
                    hero.setRage(0);
                    hero.setPendingRefresh(true);
                    hero.setState(hero.attackState);
                    for (int i = 0; i < units.length; i++) {
                        if (units[i] != null) {
                            units[i].resolved = false;
                        }
                    }
                    startPlayer(this.skillSound);
                    this.forceRefresh = true;
                    hero.showEffect(0);
                }
                break;
            case 49:
                startPlayer(this.swSound);
                // Opens the menu view; hitTest also returns 49 in screenState 7, so that state
                // leads here too.
                this.setMenuView(true);
                break;
            case 50:
                startPlayer(this.swSound);
                // screenState must change before rendering stops, so the next touch is tested
                // against the layout for state 2.
                this.screenState = 2;
                this.disableRendering();
                break;
            case 61:
                // Aiming is ignored while the hero is idle; otherwise the hero turns to face the
                // touch around the vertical axis (0, 1, 0).
                if (hero.state != hero.idleState) {
                    System.out.println("x = " + touchX + "   y = " + touchY + "   centralX = " + 82 + "   centralY = " + 214);
                    // The angle comes from the touch point relative to the same centre (82, 214)
                    // that hitTest uses for the aim circle.
                    float angle = GameConfig.computeAimAngle(touchX, touchY, 82, 214);
                    hero.rotateModels(angle, 0.0F, 1.0F, 0.0F);
                    this.joystickTouch = 1;
                    this.forceRefresh = true;
                }
                break;
            case 77:
                if (hero.state < hero.readyState) {
                    hero.setPendingRefresh(true);
                    this.specialPressTime = System.currentTimeMillis() - this.specialPressTime;

                    // A B press counts as a combo only if it follows exactly four quick A presses;
                    // any other B press resets both counters and sets state 10.
                    if (this.pressCount == 4) {
                        System.out.println("4个A后按B");
                        // The first B press advances comboStep only if the last A press was under
                        // 2 seconds ago. The second B press always ends the combo, and it sets
                        // state 11 only if it came within 2 seconds of the first.
                        switch (this.comboStep) {
                            case 0:
                                // Example: A presses end at t = 0 and B comes at t = 1500, so
                                // comboStep becomes 1; a second B at t = 2800 is 1300 ms later and
                                // sets state 11.
                                if (System.currentTimeMillis() - this.attackPressTime < 2000L) {
                                    this.comboStep++;
                                } else {
                                    this.pressCount = 0;
                                    this.comboStep = 0;
                                }

                                hero.setState(10);
                                break;
                            case 1:
                                this.comboStep++;
                                if (this.specialPressTime < 2000L) {
                                    hero.setState(11);
                                } else {
                                    hero.setState(10);
                                }

                                this.pressCount = 0;
                                this.comboStep = 0;
                                break;
                        }
                    } else {
                        hero.setState(10);
                        this.pressCount = 0;
                        this.comboStep = 0;
                    }

                    for (int i = 0; i < units.length; i++) {
                        if (units[i] != null) {
                            units[i].resolved = false;
                        }
                    }

                    // Stored after the combo logic so that the 2-second check for the next B press
                    // measures from this press.
                    this.specialPressTime = System.currentTimeMillis();
                } else {
                    System.out.println("Уже в атаке, кнопка недействует");
                }
        }

    }


    /**
     * Moves the dialogue counter forward on code 38, which hitTest returns for any touch in
     * screenState 0.
     */
    private void advanceScript(int keyCode) {
        switch (keyCode) {
            case 38:
                // Once the counter is -2 it no longer advances; the end check below keeps it
                // there, since -2 is below any script length.
                if (this.scriptStep != -2) {
                    switch (GameConfig.currentStage) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            // For stages 0, 1, 2 and 4 the counter moves only from 0 to 1 and
                            // from 2 to 3, so it stays on 1 or 3 until something else changes it;
                            // stage 3 advances on every touch.
                            switch (this.scriptStep) {
                                case 0:
                                    this.scriptStep++;
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    this.scriptStep++;
                                    break;
                                case 3:
                                    break;
                            }
                            break;
                        case 3:
                            this.scriptStep++;
                            break;
                    }
                }
                // Example: with stage 3 and a script of length 2, touches move the counter 0,
                // 1, 2, and reaching 2 sets it to -2.
                if (this.scriptStep >= GameConfig.dialogueScripts[GameConfig.currentStage].length) {
                    this.scriptStep = -2;
                }
                break;
        }
    }


    /**
     * The true branch enters the menu view and the false branch undoes it; the two view offsets
     * are exact opposites, so one call of each brings the hero view back to where it was.
     */
    private void setMenuView(boolean open) {
        if (open) {
            this.disableRendering();
            hero.moveView(-122.0F, 20.0F);
            hero.setState(0);
            // Before hiding, the hero is reset to state 0 and turned to the second directionAngles
            // entry; each unit's node is hidden and its current state is kept in its type.
            hero.rotateModels(GameConfig.directionAngles[1], 0.0F, 1.0F, 0.0F);
            hero.hideEffects();
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    units[i].group.setRenderingEnable(false);
                    units[i].setSavedState(units[i].state);
                }
            }

            // A tutorial opens only once per flag: the first entry with tutorialStep 0 marks
            // tutorialFlags[0] and teaches tab 0.
            if (this.tutorialStep == 0 && GameConfig.tutorialFlags[0] == 0) {
                GameConfig.tutorialFlags[0] = 1;
                System.out.println("Меню Разместить инвентарь");
                this.currentTab = 0;
                this.tutorialStep = 1;
                this.eventTime = System.currentTimeMillis();
                this.isTeaching = true;
            } else if (this.nextTutorialStep == 2 && GameConfig.tutorialFlags[2] == 0) {
                if (GameConfig.heroLevel >= 3) {
                    System.out.println("Меню талант CommonData.generalLevel = " + GameConfig.heroLevel);
                    GameConfig.tutorialFlags[2] = 1;
                    this.currentTab = 2;
                    this.tutorialStep = 2;
                    this.eventTime = System.currentTimeMillis();
                    this.isTeaching = true;
                } else {
                    this.currentTab = 0;
                }
            }

            this.screenState = 5;
            // For a parallel camera the first value is the height of the view volume, so 7 here
            // against 14 in battle shows half the height, twice as large; 1.7777778 is the 16:9
            // aspect ratio.
            camera.setParallel(7.0F, 1.7777778F, 0.1F, 1000.0F);
            world.setActiveCamera(this.camera);
        } else {
            // Restoring gives each unit back the state that entering kept in its type.
            hero.moveView(122.0F, -20.0F);
            hero.setState(0);
            hero.showCurrentEffect();
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    units[i].group.setRenderingEnable(true);
                    units[i].setState(units[i].getSavedState());
                }
            }

            camera.setParallel(14.0F, 1.7777778F, 0.1F, 1000.0F);
            world.setActiveCamera(this.camera);
            this.screenState = 1;
            this.enableRendering();
        }
    }


    // Определяет код действия по точке касания для текущего экрана
    private int hitTest(int x1, int y1) {

        // -1 means no target; each state tests its rectangles in order and the first match wins,
        // and all bounds are strict, so a touch exactly on an edge misses.
        int code = -1;

        switch (this.screenState) {
            case 0:
                code = 38;
                break;
            case 1:
                // The bar slots have no lower bound on y, so any touch below panelBaseY inside a
                // slot's x range counts.
                if (x1 > panelXs[0] && y1 > panelBaseY && x1 < panelXs[0] + skillWidth) {
                    code = 41;
                } else if (x1 > panelXs[1] && y1 > panelBaseY && x1 < panelXs[1] + skillWidth) {
                    code = 42;
                } else if (x1 > panelXs[2] && y1 > panelBaseY && x1 < panelXs[2] + skillWidth) {
                    code = 43;
                } else if (x1 > panelXs[3] && y1 > panelBaseY && x1 < panelXs[3] + skillWidth) {
                    code = 44;
                } else if (x1 > panelXs[4] && y1 > panelBaseY && x1 < panelXs[4] + skillWidth) {
                    code = 45;
                } else if (x1 > panelXs[5] && y1 > panelBaseY && x1 < panelXs[5] + skillWidth) {
                    code = 46;
                } else if (x1 > panelXs[6] && y1 > panelBaseY && x1 < panelXs[6] + skillWidth) {
                    code = 49;
                } else if (x1 > panelXs[7] && y1 > panelBaseY && x1 < panelXs[7] + skillWidth) {
                    code = 50;
                } else {
                    // This coarse box contains the whole aim circle, since 82 ± 49 is 33 to 131
                    // and 214 ± 49 is 165 to 263. A touch in the box but outside the circle
                    // returns -1 without checking the attack buttons.
                    if (x1 > 18 && x1 < 152 && y1 > 150 && y1 < 284) {
                        if (distanceSquared(x1, y1, 82, 214) < 2401) {
                            code = 61;
                        }
                    } else if (x1 > attackBtnX && y1 > attackBtnY && x1 < attackBtnX + btnSize && y1 < attackBtnY + btnSize) {
                        code = 37;
                    } else if (x1 > rightButtonX && y1 > rightButtonY && x1 < rightButtonX + btnSize && y1 < rightButtonY + btnSize) {
                        code = 77;
                    }
                }
                break;
            case 2:
                // Sub-state 0 has four card columns, each 87 wide and 166 tall; the third sits 10
                // pixels lower than the rest. Sub-state 1 has only a top right corner target.
                switch (this.battleSubState) {
                    case 0:

                        if (x1 > 81 && y1 > 120 && x1 < 168 && y1 < 286) {
                            code = 15;
                        } else if (x1 > 220 && y1 > 120 && x1 < 307 && y1 < 286) {
                            code = 79;
                        } else if (x1 > 370 && y1 > 130 && x1 < 457 && y1 < 296) {
                            code = 55;
                        } else if (x1 > 511 && y1 > 120 && x1 < 598 && y1 < 286) {
                            code = 51;
                        }
                        break;
                    case 1:

                        if (x1 > 510 && y1 < 35) {
                            code = 80;
                        }
                        break;
                }
                break;
            case 3:
                code = 39;
                break;
            case 4:
            case 6:
            case 8:
            case 9:

                // States 4, 6, 8 and 9 share one 80 by 43 button, which returns 78.
                if (x1 > 505 && y1 > 232 && x1 < 585 && y1 < 275) {
                    code = 78;
                }
                break;

            case 5:
                // During tutorial stages 1 to 4, any touch returns 64 unless nextTutorialStep already
                // equals tutorialStep + 1.
                if (this.isTeaching && (this.tutorialStep >= 1 && this.tutorialStep <= 4) && this.nextTutorialStep != this.tutorialStep + 1) {
                    code = 64;
                } else if (y1 < 44) {
                    if (x1 > buttonXs[0] && x1 < buttonXs[0] + iconW) {
                        code = 1;
                    } else if (x1 > buttonXs[1] && x1 < buttonXs[1] + iconW) {
                        code = 2;
                    } else if (x1 > buttonXs[2] && x1 < buttonXs[2] + iconW) {
                        code = 3;
                    } else if (x1 > buttonXs[3] && x1 < buttonXs[3] + iconW) {
                        code = 4;
                    } else if (x1 > buttonXs[4]) {
                        code = 5;
                    }
                } else {
                    switch (this.currentTab) {
                        case 0:

                            // Tab 0: the grid is 280 by 224 from gridOriginX and gridOriginY. Five
                            // equipment slots, each 37 square, share the column from 144 to 181,
                            // and the sixth sits in the column from 105 to 142.
                            if (x1 > gridOriginX && y1 > gridOriginY && x1 < gridOriginX + 280 && y1 < gridOriginY + 224) {
                                code = 23;
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[0][1] && x1 < 181 && y1 < this.equipSlotPositions[0][1] + 37) {
                                code = 24;
                                System.out.println("Выбор шлем");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[1][1] && x1 < 181 && y1 < this.equipSlotPositions[1][1] + 37) {
                                code = 25;
                                System.out.println("Выбор брони");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[2][1] && x1 < 181 && y1 < this.equipSlotPositions[2][1] + 37) {
                                code = 26;
                                System.out.println("Выбор перчатки");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[3][1] && x1 < 181 && y1 < this.equipSlotPositions[3][1] + 37) {
                                code = 27;
                                System.out.println("Выбор пояса");
                            } else if (x1 > 144 && y1 > this.equipSlotPositions[4][1] && x1 < 181 && y1 < this.equipSlotPositions[4][1] + 37) {
                                code = 28;
                                System.out.println("Выбор обувь");
                            } else if (x1 > 105 && y1 > this.equipSlotPositions[5][1] && x1 < 142 && y1 < this.equipSlotPositions[5][1] + 37) {
                                code = 29;
                                System.out.println("Выбор оружия");
                            } else if (x1 > 586 && y1 > 62 && x1 < 586 && y1 < 62) {
                                code = 31;
                            } else if (x1 > 586 && y1 > 254 && x1 < 586 && y1 < 254) {
                                code = 32;
                            } else if (x1 > 32 && x1 < 63 && y1 > 229 && y1 < 254) {
                                code = 53;
                            } else if (x1 > 102 && x1 < 133 && y1 > 229 && y1 < 254) {
                                code = 54;
                            } else if (x1 > this.statsX && y1 > 145 && x1 < this.statsX + 130 && y1 < 145 + 36) {
                                code = 56;
                            } else if (x1 > this.statsX && y1 > 186 && x1 < this.statsX + 130 && y1 < 186 + 36) {
                                code = 57;
                            } else if (x1 > this.statsX && y1 > 227 && x1 < this.statsX + 130 && y1 < 227 + 36) {
                                code = 58;
                            } else if (x1 > this.statsX && y1 > 268 && x1 < this.statsX + 130 && y1 < 268 + 36) {
                                code = 59;
                            } else if (x1 > 579 && y1 > 283 && x1 < 579 + this.throwHalfWidth && y1 < 283 + this.throwHeight) {
                                code = 60;
                            }
                            break;
                        case 1:
                            // Tab 1 returns 64 for any touch while a tutorial runs. While
                            // showWarning is nonzero, only the two dialog buttons at x 169 and 321
                            // respond, both sized by askCancelWidth and askCancelHalfHeight.
                            if (!this.isTeaching) {
                                if (this.showWarning == 0) {
                                    if (x1 > gridOriginX && y1 > gridOriginY && x1 < gridOriginX + 280 && y1 < gridOriginY + 224) {
                                        code = 23;
                                    } else if (x1 > 586 && y1 > 62 && x1 < 586 && y1 < 62) {
                                        code = 31;
                                    } else if (x1 > 586 && y1 > 254 && x1 < 586 && y1 < 254) {
                                        code = 32;
                                    } else if (x1 > enhanceButtonX && y1 > enhanceButtonY && x1 < enhanceButtonX + 79 && y1 < enhanceButtonY + 48) {
                                        code = 33;
                                    } else if (x1 > cancelButtonX && y1 > cancelButtonY && x1 < cancelButtonX + 79 && y1 < cancelButtonY + 48) {
                                        code = 34;
                                    }
                                } else if (x1 > 169 && x1 < 169 + askCancelWidth && y1 > 209 && y1 < 209 + askCancelHalfHeight) {
                                    code = 109;
                                } else if (x1 > 321 && x1 < 321 + askCancelWidth && y1 > 209 && y1 < 209 + askCancelHalfHeight) {
                                    code = 110;
                                }
                            } else {
                                code = 64;
                            }
                            break;
                        case 2:
                            // Only the top half of learnButton responds, since its height is
                            // shifted right by one.
                            if (x1 > learnButtonX && y1 > learnButtonY && x1 < learnButtonX + learnButton.getWidth() && y1 < learnButtonY + (learnButton.getHeight() >> 1)) {
                                code = 99;
                                break;
                            }
                            // Talent g returns 83 + g, so the code range grows with the length of
                            // geniusImages; the labelled break keeps the first matching box.
                            loop:
                            for (int g = 0; g < this.geniusImages.length; g++) {
                                if (x1 > this.talentBoxes[0][g] && x1 < this.talentBoxes[0][g] + this.geniusWidth && y1 > this.talentBoxes[1][g] && y1 < this.talentBoxes[1][g] + this.geniusHalfHeight) {
                                    code = g + 83;
                                    break loop;
                                }
                            }
                            break;

                        case 3:
                            // Tab 3 responds only in menuPhase 0.
                            if (this.menuPhase == 0) {
                                if (x1 > buyButtonX && x1 < buyButtonX + buyImageW && y1 > buyButtonY && y1 < buyButtonY + buyImageH) {
                                    // The main box returns 100 unless the selected entry's
                                    // matching GameConfig value is 1: expBoostOwned for index 0,
                                    // reviveOwned for 1 and campRegenOwned for 2. A blocked touch falls
                                    // through to the button test.
                                    if ((this.shopSelection != 0 || GameConfig.expBoostOwned != 1) &&
                                            (this.shopSelection != 1 || GameConfig.reviveOwned != 1) &&
                                            (this.shopSelection != 2 || GameConfig.campRegenOwned != 1)) {
                                        code = 100;
                                        // This break leaves the tab switch, so the button loop
                                        // below is skipped once 100 is chosen.
                                        break;
                                    }
                                }
                                // Button i, a square of side storeItemWidth, returns 103 + i; the
                                // inner break leaves only the loop.
                                for (int i = 0; i < this.shopIconPositions.length; i++) {
                                    if (x1 > this.shopIconPositions[i][0] && x1 < this.shopIconPositions[i][0] + storeItemWidth &&
                                            y1 > this.shopIconPositions[i][1] && y1 < this.shopIconPositions[i][1] + storeItemWidth) {
                                        code = i + 103;
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
                break;

            case 7:

                // Only bar slot 6 is live in state 7, and it returns 49.
                if (x1 > panelXs[6] && y1 > panelBaseY && x1 < panelXs[6] + skillWidth) {
                    code = 49;
                }
                break;
            case 10:

                switch (this.endSubState) {
                    case 0:
                    case 1:

                        if (x1 > this.endButtonPositions[0][0] && x1 < this.endButtonPositions[0][0] && y1 > this.endButtonPositions[0][1] && y1 < this.endButtonPositions[0][1]) {
                            code = 81;
                            break;
                        }
                        if (x1 > this.endButtonPositions[1][0] && x1 < this.endButtonPositions[1][0] && y1 > this.endButtonPositions[1][1] && y1 < this.endButtonPositions[1][1]) {
                            code = 82;
                        }
                        break;
                    case 2:
                        // In end sub-state 2, the bottom corners below y 280 return 62 on the left
                        // and 63 on the right.
                        if (x1 < 80 && y1 > 280) {
                            code = 62;
                        } else if (x1 > 560 && y1 > 280) {
                            code = 63;
                        }
                        break;
                }
                break;
        }

        return code;

    }

    /*
     * Builds a small set of target cells around a stage position for a battle screen, choosing the
     * pattern from the stage's level and from the 15-degree sector its angle falls in. planStrike reads
     * x, y, angle and level from the Stage once, clears the previous grid and the attack counter, then
     * fills cellGrid with rows of {x, y, marker}. The marker is 0 in row 0 and -1 in every later row.
     * Offsets are multiples of 25 or 50 from the stage position. Levels 4 to 8 have patterns. Any
     * other level, or a sector outside 0..23, leaves cellGrid null, so any reader of the grid has to
     * allow for null.
     */

    /**
     * Final subclass of TimedScreen. Its per-battle state is only set up by planStrike, so cellGrid
     * stays at its default null until a call with a supported level and sector.
     */

    /**
     * Takes one snapshot of the stage into locals, so every cell comes from the same x, y, angle
     * and level even if the Stage changes afterwards. The outer switch picks a shape by level, and
     * the inner switch picks it by sector group. Each group covers three 15-degree sectors, or 45
     * degrees, and the group 23, 0, 1 wraps across zero (345 up to 30 degrees). For example, angle
     * 100 gives 100 % 360 = 100 and 100 / 15 = 6, which selects the 5, 6, 7 group. Nothing is
     * returned; the result lives only in cellGrid.
     */
    private void planStrike(Stage unit){
        // приходит сюда Stage и строится путь
        // с
        // - учетом x, y, angle
        // - учетом уровня
        // k - сектор угла шириной 15 градусов (0..23)
        int k = (int)(unit.getAngle()%360/15);
        // Only the values 4 to 8 reach a pattern below; the level is used as read, with no range
        // check.
        int l = unit.getLevel();
        // Every cell is a fixed offset from this (x, y), with no clamping. A stage at x = 20
        // therefore yields cells at x - 50 = -30 wherever a pattern reaches left.
        int x = unit.getScreenX();
        int y = unit.getScreenY();

        // Cleared first, so a call that matches no level or sector leaves null behind instead of
        // the previous call's cells.
        cellGrid = null;

        // Reset on every call, including calls that end with a null grid.
        attackTimer = 0;

        // Levels other than 4..8 go to default and leave cellGrid null. Each level case ends in a
        // break because Java switch falls through; without the break, a level would run on into
        // the next case and replace its grid.
        switch (l) {
            // Level 8 builds the same eight cells for every sector group, so the angle has no
            // effect at this level. Rows 0..3 are the neighbours at distance 50 in the order +x,
            // -y, -x, +y. Rows 4..7 repeat that order at distance 100. For example, a stage at
            // (200, 300) gives (250,300), (200,250), (150,300), (200,350), (300,300), (200,200),
            // (100,300), (200,400).
            case 8:
                // A sector outside 0..23 matches no inner case and leaves cellGrid null even
                // though the level is supported.
                switch (k){
                    // Sectors 23, 0 and 1 cover 345 degrees up to 30 degrees, which is the group
                    // that wraps past zero.
                    case 0: case 1: case 23:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        // new int[][] already fills with zeros; the explicit 0 makes row 0 the
                        // only row whose marker is not -1.
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        // Outer ring at twice the distance, in the same direction order as rows
                        // 0..3, so row i + 4 always lies beyond row i.
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    // Same eight cells as the 23, 0, 1 group. Every level-8 group repeats the
                    // pattern, so changing it means editing all eight groups alike.
                    case 2: case 3: case 4:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 5: case 6: case 7:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 8: case 9: case 10:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 11: case 12: case 13:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;

                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;

                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;

                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    // Same eight cells as the other level-8 groups. Row 0's marker ends as 0
                    // because the new array is zero-filled, and row 1's marker ends as -1 because
                    // of the later assignment to it.
                    case 14: case 15: case 16:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[1][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;

                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;

                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;

                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 17: case 18: case 19:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;

                    case 20: case 21: case 22:
                        cellGrid = new int[8][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y+ 50;
                        cellGrid[3][2] = - 1;
                        cellGrid[4][0] = x + 100;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;
                        cellGrid[5][0] = x;
                        cellGrid[5][1] = y - 100;
                        cellGrid[5][2] = - 1;
                        cellGrid[6][0] = x - 100;
                        cellGrid[6][1] = y;
                        cellGrid[6][2] = - 1;
                        cellGrid[7][0] = x;
                        cellGrid[7][1] = y + 100;
                        cellGrid[7][2] = - 1;
                        break;
                }
                // Ends level 8; without it, control would fall into the level 7 case and overwrite
                // the eight cells with five.
                break;

            // Level 7 builds five neighbours at distance 50 that hug the side the sector faces,
            // and never includes the stage cell itself. Straight directions give a full row or
            // column of three plus the two cells flanking the centre. Diagonal directions give an
            // L of five around that corner. The cell placed in row 0, and so carrying marker 0,
            // changes from group to group.
            case 7:
                switch (k){
                    // Whole +x column (x+50 at y-50, y and y+50) plus (x, y+50) and (x-50, y+50),
                    // forming an L around the +x, +y corner. At (100, 100) this gives (150,50),
                    // (150,100), (150,150), (100,150), (50,150).
                    case 0: case 1: case 23:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y + 50;
                        cellGrid[4][2] = - 1;
                        // Prints a fixed console line for this group. Only three level-7 groups
                        // and one level-4 group print anything; the grid is already complete at
                        // that point.
                        System.out.println("boss Низ справа");
                        break;

                    // Whole +x column plus the cells directly at -y and +y of the centre: three
                    // sides of the ring around the stage, open toward -x.
                    case 2: case 3: case 4:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x + 50;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 50;
                        cellGrid[4][1] = y + 50;
                        cellGrid[4][2] = - 1;
                        System.out.println("boss Справа");
                        break;

                    // Whole +x column plus (x, y-50) and (x-50, y-50), forming an L around the +x,
                    // -y corner.
                    case 5: case 6: case 7:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        System.out.println("boss Верх справа");
                        break;

                    // Whole -y row (x-50, x and x+50 at y-50) plus the centre-row cells at x-50
                    // and x+50, open toward +y.
                    case 8: case 9: case 10:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x + 50;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole -x column plus (x, y-50) and (x+50, y-50), forming an L around the -x,
                    // -y corner. From this group on, row 0 is (x-50, y) instead of (x+50, y).
                    case 11: case 12: case 13:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x + 50;
                        cellGrid[3][1] = y - 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole -x column plus the cells directly at -y and +y of the centre, open
                    // toward +x.
                    case 14: case 15: case 16:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole -x column plus (x, y+50) and (x+50, y+50), forming an L around the -x,
                    // +y corner.
                    case 17: case 18: case 19:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x - 50;
                        cellGrid[4][1] = y - 50;
                        cellGrid[4][2] = - 1;
                        break;

                    // Whole +y row plus the centre-row cells at x-50 and x+50, open toward -y. Row
                    // 0 stays at (x-50, y), so the marker-0 cell is not on the +y side here.
                    case 20: case 21: case 22:
                        cellGrid = new int[5][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;

                        cellGrid[4][0] = x + 50;
                        cellGrid[4][1] = y;
                        cellGrid[4][2] = - 1;

                        break;
                }
                // Ends level 7, for the same fall-through reason as level 8.
                break;

            // Level 6 builds the four neighbours at distance 50 in the order +x, -y, -x, +y,
            // identical for every sector; this is the inner ring of level 8 alone. At (0, 0) it
            // gives (50,0), (0,-50), (-50,0), (0,50). The eight groups are copies, so a change
            // must be repeated in each.
            case 6:
                switch (k){
                    case 0: case 1: case 23:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 2: case 3: case 4:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 5: case 6: case 7:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 8: case 9: case 10:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 11: case 12: case 13:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 14: case 15: case 16:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 17: case 18: case 19:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;

                    case 20: case 21: case 22:
                        cellGrid = new int[4][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;

                        cellGrid[3][0] = x;
                        cellGrid[3][1] = y + 50;
                        cellGrid[3][2] = - 1;
                        break;
                }
                // Ends level 6 before the level 5 case.
                break;

            // Level 5 builds three cells at distance 50 on the faced side. Straight groups give a
            // full row or column: 2..4 the +x column, 8..10 the -y row, 14..16 the -x column and
            // 20..22 the +y row. Diagonal groups give the two side neighbours plus the corner
            // between them. For example, 23, 0, 1 gives (x+50,y), (x,y+50), (x+50,y+50).
            case 5:
                switch (k){
                    case 0: case 1: case 23:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 2..4 (30 up to 75 degrees) give the +x column, with its middle cell
                    // (x+50, y) as row 0.
                    case 2: case 3: case 4:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 5..7 give (x, y-50), (x+50, y) and the corner (x+50, y-50) between
                    // them. Row 0 here is the -y neighbour.
                    case 5: case 6: case 7:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // The -y row, with row 0 at its x-50 end rather than its middle. Which cell
                    // carries marker 0 varies by group and does not always sit straight ahead.
                    case 8: case 9: case 10:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x + 50;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 11..13 give (x-50, y), (x, y-50) and the corner (x-50, y-50).
                    case 11: case 12: case 13:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y - 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // The -x column, listed from y-50 down to y+50, with row 0 at its -y end.
                    case 14: case 15: case 16:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x - 50;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 17..19 give (x-50, y), (x, y+50) and the corner (x-50, y+50).
                    case 17: case 18: case 19:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;

                    // The +y row, with row 0 at its x+50 end.
                    case 20: case 21: case 22:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y + 50;
                        cellGrid[0][2] = 0;

                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;

                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y + 50;
                        cellGrid[2][2] = - 1;
                        break;
                }
                // Ends level 5 before the level 4 case.
                break;

            // Level 4 builds three cells in a straight line leading away from the stage. By group,
            // the directions turn 45 degrees at a time: +x+y, +x, +x-y, -y, -x-y, -x, -x+y, +y.
            // Straight lines step 50 per cell (50, 100, 150). Diagonal lines step 25 on each axis
            // (25, 50, 75), about 35 per step, so they reach roughly 106 from the stage instead of
            // 150.
            case 4:
                switch (k){
                    // For a stage at (100, 100), this gives (125,125), (150,150), (175,175).
                    case 0: case 1: case 23:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 25;
                        cellGrid[0][1] = y + 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x + 75;
                        cellGrid[2][1] = y + 75;
                        cellGrid[2][2] = - 1;
                        break;

                    // For a stage at (100, 100) and angle 40 (40 / 15 = 2), this gives (150,100),
                    // (200,100), (250,100).
                    case 2: case 3: case 4:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x + 100;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x + 150;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        break;

                    case 5: case 6: case 7:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x + 25;
                        cellGrid[0][1] = y - 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x + 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x + 75;
                        cellGrid[2][1] = y - 75;
                        cellGrid[2][2] = - 1;
                        break;

                    // Sectors 8..10 give the -y line: y-50, y-100, y-150 at the stage's x.
                    case 8: case 9: case 10:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x;
                        cellGrid[0][1] = y - 50;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y - 100;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y - 150;
                        cellGrid[2][2] = - 1;
                        break;

                    case 11: case 12: case 13:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 25;
                        cellGrid[0][1] = y - 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y - 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 75;
                        cellGrid[2][1] = y - 75;
                        cellGrid[2][2] = - 1;
                        break;

                    case 14: case 15: case 16:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 50;
                        cellGrid[0][1] = y;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x - 100;
                        cellGrid[1][1] = y;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 150;
                        cellGrid[2][1] = y;
                        cellGrid[2][2] = - 1;
                        break;

                    case 17: case 18: case 19:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x - 25;
                        cellGrid[0][1] = y + 25;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x - 50;
                        cellGrid[1][1] = y + 50;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x - 75;
                        cellGrid[2][1] = y + 75;
                        cellGrid[2][2] = - 1;
                        break;


                    // Sectors 20..22 (300 up to 345 degrees) give the +y line: (x, y+50), (x,
                    // y+100), (x, y+150).
                    case 20: case 21: case 22:
                        cellGrid = new int[3][3];
                        cellGrid[0][0] = x;
                        cellGrid[0][1] = y + 50;
                        cellGrid[0][2] = 0;
                        cellGrid[1][0] = x;
                        cellGrid[1][1] = y + 100;
                        cellGrid[1][2] = - 1;
                        cellGrid[2][0] = x;
                        cellGrid[2][1] = y + 150;
                        cellGrid[2][2] = - 1;
                        // Console line for this group only, printed after its three cells are set.
                        System.out.println("boss Следующий");
                        break;
                }
                break;


            // Every other level ends here with cellGrid still null from the reset above and
            // attackTimer at 0.
            default:
                break;
        }

    }


    /*
     * Draws and handles input for a screen with a skill board, a shop and an inventory grid over a 3D
     * world, sharing the static hero, world and units with other code. paintBoard and paintShop
     * draw from hero and GameConfig state and also advance animation counters, so each paint call is
     * one animation step. pause and resume switch the screen in and out, and hide or show the unit
     * nodes depending on the saved state. Static helpers expose the cell grid, take touches, and
     * equip, price or unequip items according to currentTab.
     */

    /**
     * Extends TimedScreen, and pause and resume delegate to its pauseTimer and resumeTimer.
     */

    private void paintBoard(Graphics graphics) {
        glowTick++;
        if (glowTick >= 6) {
            glowTick = 0;
        }

        for (int i = 0; i < geniusImages.length; i++) {
            // unlocked skills use the upper half of each sprite, locked ones the lower half
            if (hero.skillUnlocked[i] == 1) {
                graphics.drawRegion(geniusImages[i], 0, 0, geniusWidth, geniusHalfHeight, Sprite.TRANS_NONE, talentBoxes[0][i], talentBoxes[1][i], 0);

                // Each link or branch uses the same half of its sprite as its skill, so a locked
                // skill's connector is drawn locked too.
                if (skillLinks[0][i] == 0) {
                    graphics.drawRegion(geniusArrowImage, 0, 0, geniusArrowWidth, geniusArrowHalfHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);

                    // Skill 7 gets a second link, drawn with transform 5 (rotated 90 degrees) at a
                    // fixed y of 228.
                    if (i == 7) {
                        graphics.drawRegion(geniusArrowImage, 0, 0, geniusArrowWidth, geniusArrowHalfHeight, Sprite.TRANS_ROT90, skillLinks[1][i], 228, 0);
                    }
                } else if (skillLinks[0][i] == 1) {
                    graphics.drawRegion(geniusArrowXieImage, 0, 0, geniusArrowXieWidth, geniusArrowXieHalfHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);
                }
            } else {
                graphics.drawRegion(geniusImages[i], 0, geniusHalfHeight, geniusWidth, geniusHalfHeight, Sprite.TRANS_NONE, talentBoxes[0][i], talentBoxes[1][i], 0);

                if (skillLinks[0][i] == 0) {
                    graphics.drawRegion(geniusArrowImage, 0, geniusArrowHalfHeight, geniusArrowWidth, geniusArrowHalfHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);

                    if (i == 7) {
                        graphics.drawRegion(geniusArrowImage, 0, geniusArrowHalfHeight, geniusArrowWidth, geniusArrowHalfHeight, Sprite.TRANS_ROT90, skillLinks[1][i], 228, 0);
                    }
                } else if (skillLinks[0][i] == 1) {
                    graphics.drawRegion(geniusArrowXieImage, 0, geniusArrowXieHalfHeight, geniusArrowXieWidth, geniusArrowXieHalfHeight, skillLinks[3][i], skillLinks[1][i], skillLinks[2][i], 0);
                }
            }

            if (selectedSkill == i) {
                // cursorFrame runs 0 to 7 and shifting it right by one holds each of 4 cursor
                // frames for two paints; for example, 5 gives frame 2 at source y 2 *
                // selectorHeight.
                cursorFrame++;
                if (cursorFrame >= 8) {
                    cursorFrame = 0;
                }

                graphics.drawRegion(selectorImage, 0, selectorHeight * (cursorFrame >> 1), selectorWidth, selectorHeight, Sprite.TRANS_NONE, talentBoxes[0][i] - 8, talentBoxes[1][i] - 8, 0);
            }

            // The glow is drawn 18 px up and to the left of the icon, and only for skills
            // hero.canUnlockSkill accepts.
            if (hero.canUnlockSkill(i)) {
                graphics.drawRegion(geniusRayImage, 0, glowTick / 3 * badgeHeight, badgeWidth, badgeHeight, Sprite.TRANS_NONE, talentBoxes[0][i] - 18, talentBoxes[1][i] - 18, 0);
            }
        }

        graphics.drawImage(declareImage, 486, 45, 0);
        // Anchor 33 is HCENTER | BOTTOM, so the title is centred on x 560.
        graphics.drawString(GameConfig.skillTexts[0][selectedSkill], 560, 75, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setFont(GameConfig.descriptionFont);
        Util.drawTextLines(graphics, GameConfig.skillTexts[1][selectedSkill], 490, 80, 140, GameConfig.descriptionFont, "/");
        // The first line shows the selected skill's cost from the static Hero.skillCosts table;
        // the second shows the hero's current points.
        graphics.drawString("\u041f\u0443\u043d\u043a\u0442\u044b: " + Hero.skillCosts[selectedSkill], 560, 320, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("\u0422\u043e\u0447\u043a\u0438: " + hero.getSkillPoints(), 560, 347, Graphics.BOTTOM | Graphics.HCENTER);

        if (pressed[99]) {
            graphics.drawRegion(learnButton, 0, learnButtonHeight, learnButtonWidth, learnButtonHeight, Sprite.TRANS_NONE, learnButtonX, learnButtonY, 0);
        } else {
            graphics.drawRegion(learnButton, 0, 0, learnButtonWidth, learnButtonHeight, Sprite.TRANS_NONE, learnButtonX, learnButtonY, 0);
        }

        if (isTeaching) {
            drawTutorial(graphics);
        }
    }

    private void paintShop(Graphics graphics) {
        for (int i = 0; i < storeItemImages.length; i++) {
            // Entries 0, 1 and 2 use the lower sprite half when expBoostOwned, reviveOwned or
            // campRegenOwned, in that order, equals 1; all other entries always use the upper half.
            if (i == 0 && GameConfig.expBoostOwned == 1) {
                graphics.drawRegion(storeItemImages[i], 0, storeItemWidth, storeItemWidth, storeItemWidth, Sprite.TRANS_NONE, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            } else if (i == 1 && GameConfig.reviveOwned == 1) {
                graphics.drawRegion(storeItemImages[i], 0, storeItemWidth, storeItemWidth, storeItemWidth, Sprite.TRANS_NONE, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            } else if (i == 2 && GameConfig.campRegenOwned == 1) {
                graphics.drawRegion(storeItemImages[i], 0, storeItemWidth, storeItemWidth, storeItemWidth, Sprite.TRANS_NONE, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            } else {
                graphics.drawRegion(storeItemImages[i], 0, 0, storeItemWidth, storeItemWidth, Sprite.TRANS_NONE, shopIconPositions[i][0], shopIconPositions[i][1], 0);
            }

            Util.drawTextLines(graphics, GameConfig.shopTitles[i], shopIconPositions[i][0] + 65, shopIconPositions[i][1] + 5, 200, GameConfig.descriptionFont, "/");
        }

        // Anchor 36 is LEFT | BOTTOM, so the text sits just above y 350.
        graphics.drawString("\u041f\u0440\u0438\u043e\u0431\u0440\u0435\u0441\u0442\u0438 4 \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u0430, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442.", 7, 350, Graphics.BOTTOM | Graphics.LEFT);
        cursorFrame++;
        if (cursorFrame >= 8) {
            cursorFrame = 0;
        }

        graphics.drawRegion(selectorImage, 0, selectorHeight * (cursorFrame >> 1), selectorWidth, selectorHeight, Sprite.TRANS_NONE, shopIconPositions[shopSelection][0] - 8, shopIconPositions[shopSelection][1] - 8, 0);
        graphics.drawImage(declareImage, 486, 45, 0);
        Util.drawTextLines(graphics, GameConfig.shopDescriptions[shopSelection], 490, 80, 140, GameConfig.descriptionFont, "/");

        // the buy button is hidden for entries that are already owned
        if ((shopSelection != 0 || GameConfig.expBoostOwned != 1) && (shopSelection != 1 || GameConfig.reviveOwned != 1) && (shopSelection != 2 || GameConfig.campRegenOwned != 1)) {
            if (pressed[100]) {
                graphics.drawRegion(buyImage, 0, buyImageH, buyImageW, buyImageH, Sprite.TRANS_NONE, buyButtonX, buyButtonY, 0);
            } else {
                graphics.drawRegion(buyImage, 0, 0, buyImageW, buyImageH, Sprite.TRANS_NONE, buyButtonX, buyButtonY, 0);
            }
        }

        if (menuPhase == 1) {
            LoadingCanvas.drawBackground(graphics, 0);
            // Anchor 3 is HCENTER | VCENTER, so the box is centred on 320, 180 over the dimming
            // overlay.
            graphics.drawImage(askOkImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
            Util.drawWrappedText(graphics, GameConfig.shopMessages[shopSelection], 220, 120, 200);

            // The timeout is only checked while painting, so the message stays up until a paint
            // comes 2 seconds or more after menuStartTime.
            if (System.currentTimeMillis() - menuStartTime > 2000L) {
                menuPhase = 0;
            }
        }
    }

    /**
     * Always clears active, but hides the unit nodes only when the state before pause was 1;
     * pause sets previousState first, so that order matters.
     */
    private void disableRendering() {
        active = false;

        if (previousState == 1) {
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    units[i].group.setRenderingEnable(false);
                }
            }
        }
    }

    /**
     * Unlike disableRendering, this shows every non-null unit node whatever the earlier state was.
     */
    private void enableRendering() {
        active = true;

        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].group.setRenderingEnable(true);
            }
        }
    }

    /**
     * Saves the current state, enters state 2 with battleSubState reset and hides the models, except
     * when state is 5 and currentTab is 3, where only the screen is shown.
     */
    public final void pause() {
        if (screenState != 5 || currentTab != 3) {
            previousState = screenState;
            screenState = 2;
            battleSubState = 0;
            disableRendering();
        }

        pauseTimer();
    }

    public final void resume() {
        resumeTimer();
    }

    static int[][] getCellGrid(BattleScene scene) {
        return scene.cellGrid;
    }

    static int getCellCount(BattleScene scene) {
        return scene.cellCount;
    }

    static void setWorkerRunning(BattleScene scene, boolean enabled) {
        scene.workerRunning = enabled;
    }

    /**
     * Maps the point to a cell on a grid of 56 px cells, 5 columns wide, cell = row * 5 + column;
     * for example, an offset of 120, 60 from gridOriginX, gridOriginY gives row 1, column 2 and cell 7.
     */
    static void handleTouch(BattleScene scene, int x, int y) {
        int cell = (y - scene.gridOriginY) / 56 * 5 + (x - scene.gridOriginX) / 56;

        // the first tap selects a cell, a second tap on the same cell acts on it
        if (scene.cellIndex != cell) {
            scene.cellIndex = cell;
            return;
        }

        // Acts only on cells inside itemSlots that hold an item.
        if (scene.cellIndex < GameConfig.itemSlots.length && GameConfig.itemSlots[scene.cellIndex] != null) {
            startPlayer(scene.changeItemSound);

            switch (scene.currentTab) {
                case 0: {
                    int type = GameConfig.itemSlots[scene.cellIndex].getType();
                    Item existingItem;
                    // Types 6 and above all share equip slot 6, while types 0 to 5 have a slot
                    // each.
                    if (type >= 6) {
                        existingItem = GameConfig.equipSlots[6];
                    } else {
                        existingItem = GameConfig.equipSlots[type];
                    }
                    hero.equipItem(GameConfig.itemSlots[scene.cellIndex]);
                    // The item is removed from its cell before the replaced item is passed to
                    // addItem, so the old equipment goes back into the inventory.
                    scene.removeItem(scene.cellIndex, false);

                    if (existingItem != null) {
                        addItem(existingItem);
                    }
                    break;
                }
                case 1:
                    scene.upgradeSlot = scene.cellIndex;

                    if (GameConfig.itemSlots[scene.upgradeSlot] != null) {
                        // Cost: a tier of 0 costs 1, types up to 5 cost twice the tier (15
                        // gives 30), and higher types cost three times the tier (15 gives
                        // 45).
                        if (GameConfig.itemSlots[scene.upgradeSlot].getEnhancement() == 0) {
                            scene.upgradeCost = 1;
                        } else if (GameConfig.itemSlots[scene.upgradeSlot].getType() <= 5) {
                            scene.upgradeCost = GameConfig.itemSlots[scene.upgradeSlot].getEnhancement() << 1;
                        } else {
                            scene.upgradeCost = GameConfig.itemSlots[scene.upgradeSlot].getEnhancement() * 3;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static int getEquipCursor(BattleScene scene) {
        return scene.equipCursor;
    }

    /**
     * Does nothing for an empty slot; otherwise plays changeItemSound and calls hero.unequipSlot even
     * when the item's id is 0.
     */
    static void clearSlot(BattleScene scene, int slotIndex) {
        Item item = GameConfig.equipSlots[slotIndex];
        if (item != null) {
            startPlayer(scene.changeItemSound);
            // Only items with a non-zero id go back to the inventory and have their equip slot
            // cleared, using the same slot rule as equipping (types 6 and above use slot 6).
            if (item.getId() != 0) {
                addItem(item);
                if (item.getType() < 6) {
                    GameConfig.equipSlots[item.getType()] = null;
                } else {
                    GameConfig.equipSlots[6] = null;
                }
            }

            hero.unequipSlot(slotIndex);
        }
    }
}
