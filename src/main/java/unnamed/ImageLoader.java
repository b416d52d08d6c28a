/*
 * Drives a touch-screen front end: a chain of timed full-screen stages leads into stage 3, where
 * nine menu pages slide sideways over a scrolling background. load reads save-slot summaries
 * through RecordStorage, prepares the sound players and decodes every image, reporting each step
 * to LoadingCanvas. It must run before update and paint, which read those fields, and unload later
 * drops them. update advances the stage timers, the row shake and the page slide, and paint draws
 * whatever the shared stage, page and offset fields describe. pointerPressed and pointerReleased
 * turn touches into hit codes through hitTest, then mark buttons and start slides, sound changes,
 * game loading or quitting.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import test.GameConfig;
import test.MIDletGeneral;
import test.Util;

/**
 * Keeps all of its menu state in instance fields except labels, slotLabels, titleImage and
 * startImage, which are static and so are shared by every instance and outlive any one of them.
 */
public final class ImageLoader extends TimedScreen {
    /**
     * Chooses what update, paint and hitTest do: 4 shows a text message on black, 5 the splash
     * logo, 1 the logo, and 3 the sliding menu pages. update moves 4 to 5 to 1 to 3, two seconds
     * each. Stages 0 and 2 and any other value draw nothing of their own and produce no hits.
     */
    private int stage;
    /**
     * Only the theme player's volume control is kept, and load sets it once.
     */
    private VolumeControl volumeControl;
    private Player themePlayer;
    private Player swingPlayer;
    private Player attackPlayer;
    private Player musicOnPlayer;
    private Player chTagPlayer;
    /**
     * Index of the page sliding in, or -1 while no slide runs. paint draws it after the current
     * page, so it lies on top.
     */
    private int pendingIndex = -1;
    /**
     * Page now shown in stage 3, an index 0 to 8 into offsets. It is set to 7 when the timed
     * stages end and takes pendingIndex's value when a slide completes.
     */
    private int currentIndex;
    /**
     * Horizontal shift of the background, which is drawn at scrollBase + scrollX. Each slide step
     * adds direction * scrollSpeed, so one slide of 10 steps moves the background 70 px.
     */
    private int scrollX = 140;
    private int scrollSpeed = 7;
    /**
     * Horizontal offset in pixels of each of the nine pages. A page is on screen at 0, waits on
     * the right at 640 before a forward slide, and is parked at -640 on the left after one.
     */
    private int[] offsets = new int[9];
    /**
     * -1 slides the pages left, bringing a new page in from the right; +1 slides them right,
     * bringing a page back from the left.
     */
    private int direction;
    /**
     * Pixels each page moves per update during a slide; 640 / 64 gives 10 updates per slide.
     * update ends a slide only when the incoming offset hits 0 exactly, so every starting offset
     * must be a multiple of this step on the far side of 0.
     */
    private int stepSize = 64;
    /**
     * True while a slide runs. pointerPressed skips hit testing and pointerReleased returns at
     * once, so no button acts mid-slide.
     */
    private boolean scrolling;
    private Image okImage;
    private Image backImage;
    /**
     * Width and half height of okImage, used to cut and hit-test both the ok and the back buttons.
     * Each button image holds its normal look in the top half and its pressed look in the bottom
     * half, as the drawRegion calls show.
     */
    private int backWidth;
    private int backHalfHeight;
    private Image splashLogo;
    /**
     * Pieces joined in load into a slot label. labels[2] replaces the labels[0] part when the
     * saved value at info[11] is positive; labels[1] precedes the number from info[0] in both
     * forms.
     */
    private static String[] labels = {"Переход: ", "Бог уровень: ", "Имеет клиренс"};
    /**
     * One line of text per save slot, drawn by the slot page. load rewrites only the first
     * usedSlotCount entries; because the array is static, the rest keep the starting placeholder
     * or text set by an earlier instance.
     */
    private static String[] slotLabels = {"Нет записи", "Нет записи", "Нет записи"};
    /**
     * Fourteen help icons, indexed in the order of iconPaths in load; drawHelpPage picks them by
     * index.
     */
    private Image[] helpIcons;
    /**
     * Help arrow images: index 0 for the normal look, index 1 while that arrow is pressed.
     */
    private Image[] rollImages;
    /**
     * Fixed layout of the sound row: x of the music icon, left edges of the on and off buttons,
     * and the row's top edge. hitTest uses these same numbers, so moving a button here moves its
     * hit box too.
     */
    private int musicIconX = 208;
    private int onX = 361;
    private int offX = 447;
    private int rowY = 159;
    private Image musicImage;
    private Image onImage;
    private Image offImage;
    /**
     * Width and half height of onImage. offImage is cut and hit-tested with these same values.
     */
    private int onWidth;
    private int onHalfHeight;
    /**
     * Static and loaded only while null, so these two images survive unload and are reused by
     * later instances.
     */
    public static Image titleImage;
    public static Image startImage;
    /**
     * Horizontal centre of the 640-wide screen; the background is centred at this plus scrollX.
     */
    private int scrollBase = 320;
    private Image logoImage;
    private Image menuWords;
    private Image gameWords;
    private Image shortFrame;
    private Image longFrame;
    private Image musicBack;
    // vertical shake applied to a pressed menu row, played back once per press
    private int[] offsetTable = {-3, 3, -2, 2, -1, 1, 0};
    /**
     * Position in offsetTable. The last index, whose value is 0, means no shake; pointerPressed
     * sets 0 to start one and update steps it back to the end.
     */
    private int offsetIndex;
    private int shortFrameWidth;
    private int shortFrameHeight;
    private Image knifeImage;
    /**
     * Knife top for main-menu rows, 6 px above menuBaseY, so the knife sits 6 px above the pressed
     * frame.
     */
    private int knifeY = 12;
    /**
     * Knife top for game-mode rows, likewise 6 px above shortFrameBaseY.
     */
    private int knifeBaseY = 41;
    /**
     * Slot-label base; drawSlotPage adds 20 and rowSpacing * row, giving text tops at 90, 156 and
     * 222.
     */
    private int textBaseY = 70;
    /**
     * Vertical distance between rows on every list page, used by both the drawing methods and
     * hitTest.
     */
    private int rowSpacing = 66;
    /**
     * Left edge of every row hit box; the right edge is this plus shortFrameWidth.
     */
    private int columnX = 168;
    /**
     * Top of row 0 on the main menu, game-mode and slot pages respectively; row i starts
     * rowSpacing * i below it.
     */
    private int menuBaseY = 18;
    private int shortFrameBaseY = 47;
    private int gridBaseY = 76;
    private int menuWordWidth;
    /**
     * Height of one of the five word strips stacked in menuWords. gameWords is cut with this same
     * height and menuWordWidth.
     */
    private int menuWordFrameHeight;
    /**
     * Start time in milliseconds of the current timed stage. It stays 0 until load reaches its
     * last step, and the stage timers in update run only once it is positive.
     */
    private long timestamp;
    /**
     * Blink counter for the title page, cycling 0 to 9 while page 8 is current.
     */
    private int animTick;
    /**
     * Help page shown, 0 to 6, wrapping in both directions.
     */
    private int pageIndex;
    /**
     * Help layout: right edge of the icons, left edge of the wrapped text, and wrap width.
     */
    private int pageX = 155;
    private int pageTextX = 170;
    private int pageTextWidth = 420;
    /**
     * Hit codes under the finger at release and at press; -1 means none. A release acts only when
     * both match.
     */
    private int lastHit = -1;
    private int currentHit = -1;
    /**
     * Press flag per hit code. The codes produced are 0 to 7, 15, 16, 23 and 24, all below the
     * length of 25.
     */
    private boolean[] pressed = new boolean[25];

    /**
     * The stage passed in picks where the timed chain begins.
     */
    public ImageLoader(int stage) {
        // Parks the shake on its last, zero entry so no row is shaken before the first press.
        this.offsetIndex = this.offsetTable.length - 1;
        this.stage = stage;
        // Starting at 140, the two forward slides from the sound prompt to the title page and from
        // there to the first menu page each subtract 70, so the background is centred (scrollX 0)
        // when the menu appears.
        if (stage == 4) {
            this.scrollX = 140;
        } else {
            this.scrollX = 0;
        }
    }

    /**
     * Ends every sound player and drops image references in a fixed order, calling
     * LoadingCanvas.advanceProgress between groups, eight times when nothing throws. titleImage
     * and startImage are static and stay loaded.
     */
    public final void unload() {
        if (this.themePlayer != null) {
            // deallocate gives back the prefetched resources before close ends the player. Nulling
            // the field makes paint and pause, which both test for null, skip it afterwards.
            this.themePlayer.deallocate();
            this.themePlayer.close();
            this.themePlayer = null;
        }
        if (this.musicOnPlayer != null) {
            this.musicOnPlayer.deallocate();
            this.musicOnPlayer.close();
            this.musicOnPlayer = null;
        }
        LoadingCanvas.advanceProgress();
        if (this.swingPlayer != null) {
            this.swingPlayer.deallocate();
            this.swingPlayer.close();
            this.swingPlayer = null;
        }
        if (this.attackPlayer != null) {
            this.attackPlayer.deallocate();
            this.attackPlayer.close();
            this.attackPlayer = null;
        }
        LoadingCanvas.advanceProgress();
        if (this.chTagPlayer != null) {
            this.chTagPlayer.deallocate();
            this.chTagPlayer.close();
            this.chTagPlayer = null;
        }
        LoadingCanvas.advanceProgress();
        this.themePlayer = null;
        this.musicImage = null;
        this.onImage = null;
        this.offImage = null;
        this.logoImage = null;
        this.menuWords = null;
        LoadingCanvas.advanceProgress();
        this.gameWords = null;
        LoadingCanvas.advanceProgress();
        this.shortFrame = null;
        // Assumes load got far enough to create helpIcons and rollImages, since both are
        // dereferenced here without a null check.
        for (int i = 0; i < this.helpIcons.length; i = i + 1) {
            this.helpIcons[i] = null;
        }
        this.helpIcons = null;
        LoadingCanvas.advanceProgress();
        for (int i = 0; i < this.rollImages.length; i = i + 1) {
            this.rollImages[i] = null;
        }
        this.rollImages = null;
        LoadingCanvas.advanceProgress();
        this.splashLogo = null;
        LoadingCanvas.advanceProgress();
        this.okImage = null;
        this.backImage = null;
    }

    /**
     * Fills the fields read by paint and hitTest in the order slot labels, players, images,
     * calling LoadingCanvas.advanceProgress after each group: 14 calls, plus one per slot read,
     * when nothing throws. Everything sits in one outer try, so an exception skips all later steps
     * and leaves their fields null; timestamp then stays 0 and update never leaves the timed stage
     * it is in.
     */
    public final void load() {
        try {
            LoadingCanvas.advanceProgress();
            // With no used slot the store is not opened and slotLabels keep their current text.
            if (GameConfig.usedSlotCount > 0) {
                int[] info = null;
                int[] date = null;
                // The loop treats usedSlotCount as the number of filled save slots. It must not
                // exceed 3 (the length of slotLabels), or the index fails and the catch below
                // skips every resource after this point.
                if (RecordStorage.openStore()) {
                    for (int i = 0; i < GameConfig.usedSlotCount; i = i + 1) {
                        LoadingCanvas.advanceProgress();
                        // Each slot's state array is read at indexes 0, 1 and 11 below.
                        info = RecordStorage.loadState(i);
                        // info[11] chooses the label form. For example, with info[0] = 2, info[1]
                        // = 4 and info[11] = 0, the label becomes labels[0] + "5  " + labels[1] +
                        // "3"; every shown number is the stored value plus one.
                        if (info[11] > 0) {
                            slotLabels[i] = labels[2] + "  " + labels[1] + (info[0] + 1);
                        } else {
                            slotLabels[i] = labels[0] + (info[1] + 1) + "  " + labels[1] + (info[0] + 1);
                        }
                        date = RecordStorage.loadDate(i);
                        // Appends the five values from loadDate without zero padding. For
                        // example, {1, 2, 3, 4, 5} gives "1.2.3  4:5".
                        slotLabels[i] = slotLabels[i]
                                + "   " + date[0] + "." + date[1] + "." + date[2]
                                + "  " + date[3] + ":" + date[4];
                    }
                    // The store is closed only on the path where openStore returned true.
                    RecordStorage.closeStore();
                }
            }

            LoadingCanvas.advanceProgress();
            // A player that fails leaves the players after it unmade, but not the images below.
            try {
                // Each sound is read from a jar resource, then realized and prefetched up front so
                // that a later start has less to do; its stream is closed once prefetch has
                // returned.
                InputStream themeStream = getClass().getResourceAsStream("/music/maintheme.wav");
                this.themePlayer = Manager.createPlayer(themeStream, "audio/x-wav");
                this.themePlayer.realize();
                this.themePlayer.prefetch();
                // Level 50 on VolumeControl's 0 to 100 scale, for the theme only; the other
                // players keep their default level.
                this.volumeControl = (VolumeControl) this.themePlayer.getControl("VolumeControl");
                this.volumeControl.setLevel(50);
                themeStream.close();

                InputStream swingStream = getClass().getResourceAsStream("/music/sw.wav");
                this.swingPlayer = Manager.createPlayer(swingStream, "audio/x-wav");
                this.swingPlayer.realize();
                this.swingPlayer.prefetch();
                swingStream.close();

                InputStream attackStream = getClass().getResourceAsStream("/music/atk_p1.wav");
                this.attackPlayer = Manager.createPlayer(attackStream, "audio/x-wav");
                this.attackPlayer.realize();
                this.attackPlayer.prefetch();
                attackStream.close();

                InputStream musicOnStream = getClass().getResourceAsStream("/music/musicon.wav");
                this.musicOnPlayer = Manager.createPlayer(musicOnStream, "audio/x-wav");
                this.musicOnPlayer.realize();
                this.musicOnPlayer.prefetch();
                musicOnStream.close();

                this.chTagPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music/ch_tag.wav"), "audio/x-wav");
                this.chTagPlayer.realize();
                this.chTagPlayer.prefetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoadingCanvas.advanceProgress();
            this.okImage = Image.createImage("/play_UI/menu/ok.png");
            this.backImage = Image.createImage("/play_UI/menu/back.png");
            // Both button sizes come from okImage, so backImage is cut with the ok image's
            // measurements.
            this.backWidth = this.okImage.getWidth();
            LoadingCanvas.advanceProgress();
            // The shift halves the height: a 100 px tall button image gives 50, the height of one
            // button state.
            this.backHalfHeight = this.okImage.getHeight() >> 1;
            this.splashLogo = Image.createImage("/spLogo.png");
            LoadingCanvas.advanceProgress();
            this.musicImage = Util.loadImage("/play_UI/menu/music.png");
            this.onImage = Util.loadImage("/play_UI/menu/on.png");
            this.offImage = Util.loadImage("/play_UI/menu/off.png");
            LoadingCanvas.advanceProgress();
            this.onWidth = this.onImage.getWidth();
            this.onHalfHeight = this.onImage.getHeight() >> 1;
            LoadingCanvas.advanceProgress();

            // Static images are decoded only when absent, so a second instance reuses the first
            // one's.
            if (titleImage == null) {
                titleImage = Util.loadImage("/play_UI/menu/title.png");
            }
            if (startImage == null) {
                startImage = Util.loadImage("/play_UI/menu/start.jpg");
                startImage.getWidth();
            }

            LoadingCanvas.advanceProgress();
            this.logoImage = Util.loadImage("/play_UI/menu/logo0.png");
            this.menuWords = Image.createImage("/play_UI/menu/menuWords.png");
            LoadingCanvas.advanceProgress();
            this.gameWords = Image.createImage("/play_UI/menu/gameWords.png");
            this.menuWordWidth = this.menuWords.getWidth();
            // Five strips stacked vertically: a 300 px tall image gives 60 px strips, and row i is
            // cut from y = 60 * i.
            this.menuWordFrameHeight = this.menuWords.getHeight() / 5;
            LoadingCanvas.advanceProgress();
            this.shortFrame = Util.loadImage("/play_UI/menu/shortFrame.png");
            this.shortFrameWidth = this.shortFrame.getWidth();
            this.shortFrameHeight = this.shortFrame.getHeight();
            this.longFrame = Util.loadImage("/play_UI/menu/longFrame.png");
            LoadingCanvas.advanceProgress();
            this.musicBack = Util.loadImage("/play_UI/menu/musicBack.png");
            this.knifeImage = Image.createImage("/play_UI/menu/knife.png");
            LoadingCanvas.advanceProgress();

            // Array order fixes the helpIcons indexes: 0 and 1 open help pages 0 and 1, 2 and 3
            // sit lower on page 1, 4 and 5 on page 2, and 6 to 13 are the square-cropped icons of
            // pages 2 to 5.
            String[] iconPaths = {
                    "/play_UI/help/help0.png", "/play_UI/help/help1.png", "/play_UI/tools/app_27.png", "/play_UI/tools/app_26.png",
                    "/play_UI/help/help2.png", "/play_UI/help/help3.png", "/play_UI/skill/skill6.png", "/play_UI/skill/skill7.png",
                    "/play_UI/skill/skill0.png", "/play_UI/skill/skill1.png", "/play_UI/skill/skill2.png", "/play_UI/skill/skill3.png",
                    "/play_UI/skill/skill4.png", "/play_UI/skill/skill5.png"
            };

            this.helpIcons = new Image[iconPaths.length];
            for (int i = 0; i < this.helpIcons.length; i = i + 1) {
                this.helpIcons[i] = Image.createImage(iconPaths[i]);
            }

            LoadingCanvas.advanceProgress();
            // Two arrow states: normal and pressed.
            this.rollImages = new Image[2];
            this.rollImages[0] = Image.createImage("/play_UI/roll0.png");
            this.rollImages[1] = Image.createImage("/play_UI/roll1.png");
            LoadingCanvas.advanceProgress();
            // Setting the timer last makes the first timed stage's two seconds count from the end
            // of loading.
            this.timestamp = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one tick of the current stage. Stages 4, 5 and 1 each wait two seconds from
     * timestamp, then switch stage and restart the timer; stage 3 plays the row shake, moves any
     * slide and runs the title blink.
     */
    public final void update() {
        switch (this.stage) {
            case 0:
            case 2:
            default:
                break;
            case 1:
                // After the logo, stage 3 opens on page 7, the sound prompt; offsets[7] is still
                // 0, so it shows at once without a slide.
                if (this.timestamp > 0 && System.currentTimeMillis() - this.timestamp >= 2000) {
                    this.stage = 3;
                    this.currentIndex = 7;
                    this.timestamp = System.currentTimeMillis();
                    return;
                }
                break;
            case 3:
                // The shake plays first: while offsetIndex is below its last entry it advances one
                // step per tick and the slide waits, so a slide started during a shake is held for
                // up to six ticks.
                if (this.offsetIndex < this.offsetTable.length - 1) {
                    this.offsetIndex = this.offsetIndex + 1;
                } else if (this.scrolling) {
                    // Both pages move the same distance, so they stay 640 apart. In a forward
                    // slide the current page goes 0, -64, ... -640 while the incoming one goes
                    // 640, 576, ... 0.
                    this.offsets[this.currentIndex] = this.offsets[this.currentIndex] + this.direction * this.stepSize;
                    this.offsets[this.pendingIndex] = this.offsets[this.pendingIndex] + this.direction * this.stepSize;
                    this.scrollX = this.scrollX + this.direction * this.scrollSpeed;
                    // A slide ends on an exact 0. Back slides never set the incoming offset; they
                    // rely on that page still being at -640 from when it was left, which reaches 0
                    // after 10 steps of +64.
                    if (this.offsets[this.pendingIndex] == 0) {
                        this.currentIndex = this.pendingIndex;
                        this.pendingIndex = -1;
                        this.scrolling = false;
                    }
                }

                // animTick only runs while page 8 is current, wrapping from 9 to 0.
                if (this.currentIndex == 8) {
                    this.animTick = this.animTick + 1;
                    if (this.animTick >= 10) {
                        this.animTick = 0;
                    }
                }
                break;
            case 4:
                if (this.timestamp > 0 && System.currentTimeMillis() - this.timestamp >= 2000) {
                    this.stage = 5;
                    this.timestamp = System.currentTimeMillis();
                    return;
                }
                break;
            case 5:
                if (this.timestamp > 0 && System.currentTimeMillis() - this.timestamp >= 2000) {
                    this.stage = 1;
                    this.timestamp = System.currentTimeMillis();
                    return;
                }
                break;
        }
    }

    /**
     * Starts a player only when sound is enabled, the player exists and it is not already playing;
     * start errors are printed and ignored.
     */
    private static void startPlayer(Player player) {
        if (GameConfig.soundOn && player != null && player.getState() != Player.STARTED) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Before drawing, starts the theme whenever sound is on and it is not playing, so turning
     * sound on, or a pause that stopped it, leads to the music starting again on the next paint.
     */
    public final void paint(Graphics graphics) {
        if (GameConfig.soundOn && this.themePlayer != null && this.themePlayer.getState() != Player.STARTED) {
            try {
                this.themePlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }

        switch (this.stage) {
            case 0:
            case 2:
            default:
                break;
            case 1:
                // White full-screen fill with the logo centred at (320, 150).
                graphics.setColor(0x00FFFFFF);
                graphics.fillRect(0, 0, 640, 360);
                graphics.drawImage(this.logoImage, 320, 150, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3:
                // Background first, then the current page, then the incoming page, so the page
                // sliding in is drawn over the one leaving.
                graphics.drawImage(startImage, this.scrollBase + this.scrollX, 180, Graphics.HCENTER | Graphics.VCENTER);

                // Maps page indexes to drawing: 0 five word rows, 1 sound settings with back, 2
                // four word rows, 3 credit lines, 4 help, 5 a confirmation with ok and back, 6
                // three save slots, 7 sound choice, 8 title with blinking text. The switch below
                // uses the same mapping.
                switch (this.currentIndex) {
                    case 0: this.drawMainMenu(graphics, this.offsets[this.currentIndex]); break;
                    case 1: this.drawSettingsPage(graphics, this.offsets[this.currentIndex]); break;
                    case 2: this.drawGameModePage(graphics, this.offsets[this.currentIndex]); break;
                    case 3: this.drawCreditsPage(graphics, this.offsets[this.currentIndex]); break;
                    case 4: this.drawHelpPage(graphics, this.offsets[this.currentIndex]); break;
                    case 5: this.drawExitPage(graphics, this.offsets[this.currentIndex]); break;
                    case 6: this.drawSlotPage(graphics, this.offsets[this.currentIndex]); break;
                    case 7: this.drawSoundPrompt(graphics, this.offsets[this.currentIndex]); break;
                    case 8: this.drawTitlePage(graphics, this.offsets[this.currentIndex]); break;
                    default: break;
                }

                // With pendingIndex at -1 the default case draws nothing extra.
                switch (this.pendingIndex) {
                    case 0: this.drawMainMenu(graphics, this.offsets[this.pendingIndex]); break;
                    case 1: this.drawSettingsPage(graphics, this.offsets[this.pendingIndex]); break;
                    case 2: this.drawGameModePage(graphics, this.offsets[this.pendingIndex]); break;
                    case 3: this.drawCreditsPage(graphics, this.offsets[this.pendingIndex]); break;
                    case 4: this.drawHelpPage(graphics, this.offsets[this.pendingIndex]); break;
                    case 5: this.drawExitPage(graphics, this.offsets[this.pendingIndex]); break;
                    case 6: this.drawSlotPage(graphics, this.offsets[this.pendingIndex]); break;
                    case 7: this.drawSoundPrompt(graphics, this.offsets[this.pendingIndex]); break;
                    case 8: this.drawTitlePage(graphics, this.offsets[this.pendingIndex]); break;
                    default: break;
                }
                break;
            case 4:
                // Black screen with a white message whose bottom sits at the screen centre.
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 640, 360);
                graphics.setColor(0x00FFFFFF);
                graphics.setFont(GameConfig.titleFont);
                graphics.drawString("Игра только в ландшафтном режиме", 320, 180, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 5:
                // Same layout as stage 1, with the splash logo instead.
                graphics.setColor(0x00FFFFFF);
                graphics.fillRect(0, 0, 640, 360);
                graphics.drawImage(this.splashLogo, 320, 150, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    /**
     * update cycles animTick over 10 ticks, and the text is drawn for values 0 to 4 only, so it
     * shows on half the ticks.
     */
    private void drawTitlePage(Graphics graphics, int offset) {
        graphics.drawImage(titleImage, offset + 320, 55, Graphics.TOP | Graphics.HCENTER);
        if (this.animTick < 5) {
            graphics.setColor(0x00FFFFFF);
            graphics.setFont(GameConfig.titleFont);
            graphics.drawString("Нажмите на экран, продолжить!", offset + 320, 340, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Frame, backdrop and music icon, then the on and off buttons, each showing its bottom,
     * pressed half only while its own hit code is held.
     */
    private void drawSoundPrompt(Graphics graphics, int offset) {
        graphics.drawImage(this.longFrame, offset + 320, 179, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.musicBack, offset + 320, 179, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.musicImage, this.musicIconX + offset, this.rowY, Graphics.TOP | Graphics.HCENTER);

        if (this.pressed[1]) {
            graphics.drawRegion(this.onImage, 0, this.onHalfHeight, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.onX + offset, this.rowY, 0);
        } else {
            graphics.drawRegion(this.onImage, 0, 0, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.onX + offset, this.rowY, 0);
        }

        if (this.pressed[2]) {
            graphics.drawRegion(this.offImage, 0, this.onHalfHeight, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.offX + offset, this.rowY, 0);
        } else {
            graphics.drawRegion(this.offImage, 0, 0, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.offX + offset, this.rowY, 0);
        }
    }

    /**
     * Same sound row as the prompt, but the bottom half also marks the current setting: the on
     * button shows it while sound is on, the off button while sound is off. A back button sits at
     * the top right.
     */
    private void drawSettingsPage(Graphics graphics, int offset) {
        graphics.drawImage(this.longFrame, offset + 320, 179, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.musicBack, offset + 320, 179, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.musicImage, this.musicIconX + offset, this.rowY, Graphics.TOP | Graphics.HCENTER);

        if (!this.pressed[1] && !GameConfig.soundOn) {
            graphics.drawRegion(this.onImage, 0, 0, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.onX + offset, this.rowY, 0);
        } else {
            graphics.drawRegion(this.onImage, 0, this.onHalfHeight, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.onX + offset, this.rowY, 0);
        }

        if (!this.pressed[2] && GameConfig.soundOn) {
            graphics.drawRegion(this.offImage, 0, 0, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.offX + offset, this.rowY, 0);
        } else {
            graphics.drawRegion(this.offImage, 0, this.onHalfHeight, this.onWidth, this.onHalfHeight, Sprite.TRANS_NONE, this.offX + offset, this.rowY, 0);
        }

        // RIGHT anchoring at offset + 640 keeps the back button flush with the right edge of the
        // page as it slides.
        if (this.pressed[24]) {
            graphics.drawRegion(this.backImage, 0, this.backHalfHeight, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawRegion(this.backImage, 0, 0, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Three long frames with tops at 76, 142 and 208 and a label 14 px lower in each; no colour or
     * font is set here, so the text uses the Graphics state left by earlier drawing. The knife is
     * drawn over a pressed row's frame.
     */
    private void drawSlotPage(Graphics graphics, int offset) {
        for (int i = 0; i < 3; i = i + 1) {
            graphics.drawImage(this.longFrame, offset + 320, this.gridBaseY + this.rowSpacing * i, Graphics.TOP | Graphics.HCENTER);
            if (this.pressed[i + 3]) {
                graphics.drawImage(this.knifeImage, offset + 320, this.gridBaseY + this.rowSpacing * i, Graphics.TOP | Graphics.HCENTER);
            }
            graphics.drawString(slotLabels[i], offset + 320, this.textBaseY + this.rowSpacing * i + 20, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.pressed[24]) {
            graphics.drawRegion(this.backImage, 0, this.backHalfHeight, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawRegion(this.backImage, 0, 0, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Four rows with tops at 47, 113, 179 and 245, each showing strip i of gameWords. A pressed
     * row draws its knife 6 px above the frame.
     */
    private void drawGameModePage(Graphics graphics, int offset) {
        for (int i = 0; i < 4; i = i + 1) {
            if (this.pressed[i + 3]) {
                // The current shake value is added to the frame, the word strip and the knife
                // alike, so the three move together.
                graphics.drawImage(this.shortFrame, offset + 320, this.shortFrameBaseY + this.rowSpacing * i + this.offsetTable[this.offsetIndex], Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.gameWords, 0, this.menuWordFrameHeight * i, this.menuWordWidth, this.menuWordFrameHeight, Sprite.TRANS_NONE, offset + 320, this.shortFrameBaseY + this.rowSpacing * i + this.offsetTable[this.offsetIndex], Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.knifeImage, offset + 320, this.knifeBaseY + this.rowSpacing * i + this.offsetTable[this.offsetIndex], Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(this.shortFrame, offset + 320, this.shortFrameBaseY + this.rowSpacing * i, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.gameWords, 0, this.menuWordFrameHeight * i, this.menuWordWidth, this.menuWordFrameHeight, Sprite.TRANS_NONE, offset + 320, this.shortFrameBaseY + this.rowSpacing * i, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * The prompt's bottom sits at the screen centre; ok is anchored bottom-left and back
     * bottom-right, matching the corner hit boxes in hitTest.
     */
    private void drawExitPage(Graphics graphics, int offset) {
        graphics.drawString("Уверены, выйти из игры?", offset + 320, 180, Graphics.BOTTOM | Graphics.HCENTER);
        if (this.pressed[23]) {
            graphics.drawRegion(this.okImage, 0, this.backHalfHeight, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 0, 360, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawRegion(this.okImage, 0, 0, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 0, 360, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.pressed[24]) {
            graphics.drawRegion(this.backImage, 0, this.backHalfHeight, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 360, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            graphics.drawRegion(this.backImage, 0, 0, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 360, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawCreditsPage(Graphics graphics, int offset) {
        graphics.setColor(0x00FFFFFF);
        graphics.setFont(GameConfig.tinyFont);
        for (int i = 0; i < GameConfig.creditLines.length; i = i + 1) {
            graphics.drawString(GameConfig.creditLines[i], offset + 320, 100 + i * 28, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (this.pressed[24]) {
            graphics.drawRegion(this.backImage, 0, this.backHalfHeight, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawRegion(this.backImage, 0, 0, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Five rows with tops at 18, 84, 150, 216 and 282, row i showing strip i of menuWords; a
     * pressed row is shifted by the current shake value.
     */
    private void drawMainMenu(Graphics graphics, int offset) {
        for (int i = 0; i < 5; i = i + 1) {
            if (this.pressed[i + 3]) {
                graphics.drawImage(this.shortFrame, offset + 320, this.menuBaseY + this.rowSpacing * i + this.offsetTable[this.offsetIndex], Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.menuWords, 0, this.menuWordFrameHeight * i, this.menuWordWidth, this.menuWordFrameHeight, Sprite.TRANS_NONE, offset + 320, this.menuBaseY + this.rowSpacing * i + this.offsetTable[this.offsetIndex], Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.knifeImage, 320, this.knifeY + this.rowSpacing * i + this.offsetTable[this.offsetIndex], Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(this.shortFrame, offset + 320, this.menuBaseY + this.rowSpacing * i, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.menuWords, 0, this.menuWordFrameHeight * i, this.menuWordWidth, this.menuWordFrameHeight, Sprite.TRANS_NONE, offset + 320, this.menuBaseY + this.rowSpacing * i, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Draws the two arrows at mid-height, one of seven pages chosen by pageIndex, a page counter
     * at the bottom and the back button at the top right.
     */
    private void drawHelpPage(Graphics graphics, int offset) {
        graphics.setColor(0x00FFFFFF);
        graphics.setFont(GameConfig.tinyFont);
        if (this.pressed[15]) {
            // The rotations by 270 and 90 degrees turn the same roll image into the left and
            // right arrows.
            graphics.drawRegion(this.rollImages[1], 0, 0, this.rollImages[1].getWidth(), this.rollImages[1].getHeight(), Sprite.TRANS_ROT270, offset + 0, 180, 0);
        } else {
            graphics.drawRegion(this.rollImages[0], 0, 0, this.rollImages[0].getWidth(), this.rollImages[0].getHeight(), Sprite.TRANS_ROT270, offset + 0, 180, 0);
        }
        if (this.pressed[16]) {
            graphics.drawRegion(this.rollImages[1], 0, 0, this.rollImages[1].getWidth(), this.rollImages[1].getHeight(), Sprite.TRANS_ROT90, offset + 640, 180, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawRegion(this.rollImages[0], 0, 0, this.rollImages[0].getWidth(), this.rollImages[0].getHeight(), Sprite.TRANS_ROT90, offset + 640, 180, Graphics.TOP | Graphics.RIGHT);
        }
        switch (this.pageIndex) {
            case 0:
                // Pages 0 and 1 move icons and text 30 px left and widen the first text by 30:
                // icon right edge at 125, text at 140, wrap width 450.
                graphics.drawImage(this.helpIcons[0], this.pageX - 30 + offset, 65, Graphics.TOP | Graphics.RIGHT);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[0], this.pageTextX - 30 + offset, 65, this.pageTextWidth + 30);
                break;
            case 1:
                graphics.drawImage(this.helpIcons[1], this.pageX - 30 + offset, 65, Graphics.TOP | Graphics.RIGHT);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[1], this.pageTextX - 30 + offset, 65, this.pageTextWidth + 30);
                // Only the top-left 40 by 40 pixels of these two icons are drawn.
                graphics.drawRegion(this.helpIcons[2], 0, 0, 40, 40, Sprite.TRANS_NONE, this.pageX - 30 + offset, 210, Graphics.TOP | Graphics.RIGHT);
                graphics.drawRegion(this.helpIcons[3], 0, 0, 40, 40, Sprite.TRANS_NONE, this.pageX - 30 + offset, 270, Graphics.TOP | Graphics.RIGHT);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[2], this.pageTextX - 30 + offset, 210, this.pageTextWidth);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[3], this.pageTextX - 30 + offset, 270, this.pageTextWidth);
                break;
            case 2:
                graphics.drawImage(this.helpIcons[4], this.pageX + offset, 67, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.helpIcons[5], this.pageX + offset, 138, Graphics.TOP | Graphics.RIGHT);
                // Icons from index 6 on are cropped to a square as wide as helpIcons[13].
                graphics.drawRegion(this.helpIcons[6], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 240, Graphics.TOP | Graphics.RIGHT);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[4], this.pageTextX + offset, 67, this.pageTextWidth);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[5], this.pageTextX + offset, 138, this.pageTextWidth);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[6], this.pageTextX + offset, 235, this.pageTextWidth);
                break;
            case 3:
                graphics.drawRegion(this.helpIcons[7], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 80, Graphics.TOP | Graphics.RIGHT);
                graphics.drawRegion(this.helpIcons[8], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 175, Graphics.TOP | Graphics.RIGHT);
                graphics.drawRegion(this.helpIcons[9], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 270, Graphics.TOP | Graphics.RIGHT);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[7], this.pageTextX + offset, 80, this.pageTextWidth);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[8], this.pageTextX + offset, 175, this.pageTextWidth);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[9], this.pageTextX + offset, 270, this.pageTextWidth);
                break;
            case 4:
                graphics.drawRegion(this.helpIcons[10], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 80, Graphics.TOP | Graphics.RIGHT);
                graphics.drawRegion(this.helpIcons[11], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 175, Graphics.TOP | Graphics.RIGHT);
                graphics.drawRegion(this.helpIcons[12], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 270, Graphics.TOP | Graphics.RIGHT);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[10], this.pageTextX + offset, 80, this.pageTextWidth);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[11], this.pageTextX + offset, 175, this.pageTextWidth);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[12], this.pageTextX + offset, 270, this.pageTextWidth);
                break;
            case 5:
                graphics.drawRegion(this.helpIcons[13], 0, 0, this.helpIcons[13].getWidth(), this.helpIcons[13].getWidth(), Sprite.TRANS_NONE, this.pageX + offset, 80, Graphics.TOP | Graphics.RIGHT);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[13], this.pageTextX + offset, 80, this.pageTextWidth);
                // Switches to yellow and the body font for the heading, then back to white and the
                // tiny font so the wrapped text after it matches the other pages.
                graphics.setColor(0x00FFFF00);
                graphics.setFont(GameConfig.bodyFont);
                graphics.drawString("Выживание:", this.pageX + offset, 175, Graphics.TOP | Graphics.RIGHT);
                graphics.setColor(0x00FFFFFF);
                graphics.setFont(GameConfig.tinyFont);
                Util.drawWrappedText(graphics, GameConfig.helpTexts[14], this.pageTextX + offset, 175, this.pageTextWidth);
                break;
            case 6:
                // Two lines around the centre: the first ends at y 170, the second starts at y
                // 190.
                graphics.drawString(GameConfig.helpTexts[15], offset + 320, 170, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString(GameConfig.helpTexts[16], offset + 320, 190, Graphics.TOP | Graphics.HCENTER);
                break;
            default:
                break;
        }

        // Shows pageIndex + 1 over 7, for example "3/7" for pageIndex 2.
        graphics.drawString(String.valueOf(this.pageIndex + 1) + "/" + 7, offset + 320, 358, Graphics.BOTTOM | Graphics.HCENTER);

        if (this.pressed[24]) {
            graphics.drawRegion(this.backImage, 0, this.backHalfHeight, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawRegion(this.backImage, 0, 0, this.backWidth, this.backHalfHeight, Sprite.TRANS_NONE, offset + 640, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * When no slide runs, hit-tests the press, marks it pressed and plays a sound: attackPlayer
     * for row codes 3 to 7 except on the slot page, swingPlayer for any other hit. A row press on
     * pages 0 or 2 also starts the shake.
     */
    public final void pointerPressed(int x, int y) {
        if (!this.scrolling) {
            this.currentHit = hitTest(x, y);
            if (this.currentHit >= 0) {
                this.pressed[this.currentHit] = true;
            }
            if (GameConfig.soundOn && this.swingPlayer != null) {
                try {
                    if (this.currentHit >= 3 && this.currentHit <= 7 && this.currentIndex != 6) {
                        this.attackPlayer.start();
                    } else if (this.currentHit >= 0) {
                        this.swingPlayer.start();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // During a slide currentHit is still -1, left so by the last release, so no shake starts
        // then.
        switch (this.currentIndex) {
            case 0:
                switch (this.currentHit) {
                    case 3: case 4: case 5: case 6: case 7: this.offsetIndex = 0; break;
                    default: break;
                }
                break;
            case 1:
            default:
                break;
            case 2:
                switch (this.currentHit) {
                    case 3: case 4: case 5: case 6: this.offsetIndex = 0; break;
                    default: break;
                }
                break;
        }
    }

    /**
     * Maps a point to a hit code for the page shown in stage 3, or -1 for nothing and for every
     * other stage. Codes: 0 anywhere on page 8, 1 and 2 the on and off buttons, 3 upward the list
     * rows from the top, 15 and 16 the left and right arrows, 23 ok, 24 back. Boxes use fixed
     * screen positions with no page offset, which matches the drawing because both pointer
     * handlers call this only when no slide runs and the shown page sits at 0.
     */
    private int hitTest(int x, int y) {
        int hit = -1;
        switch (this.stage) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            default:
                break;
            case 3:
                switch (this.currentIndex) {
                    case 0:
                        for (int row = 0; row < 5; row = row + 1) {
                            // Strict comparisons leave the edges out: on page 0, row 1 takes y
                            // from 85 up to 83 + shortFrameHeight.
                            if (x > this.columnX && x < this.columnX + this.shortFrameWidth &&
                                    y > this.menuBaseY + this.rowSpacing * row &&
                                    y < this.menuBaseY + this.rowSpacing * row + this.shortFrameHeight) {
                                hit = row + 3;
                                break;
                            }
                        }
                        break;
                    case 1:
                        // Back is tested first, so a touch where it overlaps another box counts as
                        // back.
                        if (x > 640 - this.backWidth && y < this.backHalfHeight) {
                            hit = 24;
                        } else if (x > this.onX && y > this.rowY && x < this.onX + this.onWidth && y < this.rowY + this.onHalfHeight) {
                            hit = 1;
                        } else if (x > this.offX && y > this.rowY && x < this.offX + this.onWidth && y < this.rowY + this.onHalfHeight) {
                            hit = 2;
                        }
                        break;
                    case 2:
                        for (int row = 0; row < 4; row = row + 1) {
                            if (x > this.columnX && x < this.columnX + this.shortFrameWidth &&
                                    y > this.shortFrameBaseY + this.rowSpacing * row &&
                                    y < this.shortFrameBaseY + this.rowSpacing * row + this.shortFrameHeight) {
                                hit = row + 3;
                                break;
                            }
                        }
                        break;
                    case 3:
                        if (x > 640 - this.backWidth && y < this.backHalfHeight) {
                            hit = 24;
                        }
                        break;
                    case 4:
                        if (x > 640 - this.backWidth && y < this.backHalfHeight) {
                            hit = 24;
                        } else if (x < 60 && y > 165 && y < 225) {
                            hit = 15;
                        } else if (x > 580 && y > 165 && y < 225) {
                            hit = 16;
                        }
                        break;
                    case 5:
                        // ok takes the bottom-left corner and back the bottom-right, each one
                        // button wide and half an image tall.
                        if (x < this.backWidth && y > 360 - this.backHalfHeight) {
                            hit = 23;
                        } else if (x > 640 - this.backWidth && y > 360 - this.backHalfHeight) {
                            hit = 24;
                        }
                        break;
                    case 6:
                        if (x > 640 - this.backWidth && y < this.backHalfHeight) {
                            hit = 24;
                        } else {
                            // Slot rows use gridBaseY with the short frame's width and height.
                            for (int row = 0; row < 3; row = row + 1) {
                                if (x > this.columnX && x < this.columnX + this.shortFrameWidth &&
                                        y > this.gridBaseY + this.rowSpacing * row &&
                                        y < this.gridBaseY + this.rowSpacing * row + this.shortFrameHeight) {
                                    hit = row + 3;
                                    break;
                                }
                            }
                        }
                        break;
                    case 7:
                        if (x > this.onX && y > this.rowY && x < this.onX + this.onWidth && y < this.rowY + this.onHalfHeight) {
                            hit = 1;
                        } else if (x > this.offX && y > this.rowY && x < this.offX + this.onWidth && y < this.rowY + this.onHalfHeight) {
                            hit = 2;
                        }
                        break;
                    case 8:
                        // On the title page any touch counts.
                        hit = 0;
                        break;
                }
                break;
        }
        return hit;
    }

    /**
     * Acts only when the release lands on the same hit code as the press; otherwise the press is
     * cancelled. Actions depend on the current page: start a slide, change sound, start a game, or
     * quit. It always ends by clearing the press, so each press acts at most once.
     */
    public final void pointerReleased(int x, int y) {
        if (this.scrolling) {
            return;
        }

        this.lastHit = hitTest(x, y);
        // Moving off a button before lifting cancels it: its flag is cleared and nothing runs.
        if (this.currentHit != this.lastHit) {
            if (this.currentHit >= 0) {
                this.pressed[this.currentHit] = false;
                this.currentHit = -1;
            }
            this.lastHit = -1;
        } else if (this.currentHit >= 0 || this.stage == 3) {
            switch (this.stage) {
                case 0:
                case 1:
                case 2:
                case 4:
                default:
                    break;
                case 3:
                    switch (this.currentIndex) {
                        case 0:
                            switch (this.currentHit) {
                                // Forward slides set the target page, place it at 640 and move
                                // left. Rows map to pages 3 to 2, 4 to 1, 5 to 4, 6 to 3 and 7 to
                                // 5.
                                case 3:
                                    this.pendingIndex = 2;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    break;
                                case 4:
                                    this.pendingIndex = 1;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    break;
                                case 5:
                                    this.pendingIndex = 4;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    break;
                                case 6:
                                    this.pendingIndex = 3;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    break;
                                case 7:
                                    this.pendingIndex = 5;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            switch (this.currentHit) {
                                case 1:
                                    // Turning sound on plays the confirmation sound; paint then
                                    // starts the theme because soundOn is true.
                                    GameConfig.soundOn = true;
                                    if (this.musicOnPlayer != null && this.musicOnPlayer.getState() != Player.STARTED) {
                                        try {
                                            this.musicOnPlayer.start();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (MediaException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;
                                case 2:
                                    // Acts only if sound was on. soundOn is cleared first, so the
                                    // confirmation sound is started directly rather than through
                                    // startPlayer, which would refuse; the theme is then stopped
                                    // and paint no longer restarts it.
                                    if (GameConfig.soundOn) {
                                        GameConfig.soundOn = false;
                                        if (this.swingPlayer != null && this.swingPlayer.getState() != Player.STARTED) {
                                            try {
                                                this.swingPlayer.start();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (MediaException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        if (this.themePlayer != null && this.themePlayer.getState() == Player.STARTED) {
                                            try {
                                                this.themePlayer.stop();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (MediaException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                case 24:
                                    // Back slides move right without setting the target's offset,
                                    // relying on it still being at -640.
                                    this.pendingIndex = 0;
                                    this.direction = 1;
                                    this.scrolling = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (this.currentHit) {
                                case 3:
                                    // Row 3 starts a new game at once through
                                    // LoadingCanvas.beginLoading. Rows 4 and 5 both open the slot
                                    // page and differ only in BattleScene.bonusMode, which stays
                                    // set while a slot is chosen there.
                                    GameConfig.isNewGame = true;
                                    BattleScene.bonusMode = false;
                                    LoadingCanvas.beginLoading(new BattleScene());
                                    break;
                                case 4:
                                    BattleScene.bonusMode = false;
                                    this.pendingIndex = 6;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    break;
                                case 5:
                                    BattleScene.bonusMode = true;
                                    this.pendingIndex = 6;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    System.out.println("Режим выживания");
                                    break;
                                case 6:
                                    System.out.println("Назад");
                                    this.pendingIndex = 0;
                                    this.direction = 1;
                                    this.scrolling = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            if (this.currentHit == 24) {
                                this.pendingIndex = 0;
                                this.direction = 1;
                                this.scrolling = true;
                            }
                            break;
                        case 4:
                            switch (this.currentHit) {
                                case 15:
                                    // Page numbers wrap: below 0 goes to 6 and above 6 goes to 0,
                                    // matching the seven pages counted in drawHelpPage.
                                    this.pageIndex = this.pageIndex - 1;
                                    if (this.pageIndex < 0) {
                                        this.pageIndex = 6;
                                    }
                                    break;
                                case 16:
                                    this.pageIndex = this.pageIndex + 1;
                                    if (this.pageIndex > 6) {
                                        this.pageIndex = 0;
                                    }
                                    break;
                                case 24:
                                    this.pendingIndex = 0;
                                    this.direction = 1;
                                    this.scrolling = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            switch (this.currentHit) {
                                case 23:
                                    // ok on the confirmation page calls the MIDlet's quit.
                                    MIDletGeneral.instance.quit();
                                    break;
                                case 24:
                                    this.pendingIndex = 0;
                                    this.direction = 1;
                                    this.scrolling = true;
                                    break;
                            }
                            break;
                        case 6:
                            switch (this.currentHit) {
                                case 3:
                                    // A slot loads only if it was filled, i.e. its index is below
                                    // usedSlotCount. A tap on an empty slot does nothing.
                                    if (GameConfig.usedSlotCount > 0) {
                                        // A chosen slot index 0 to 2 is stored in selectedSlot
                                        // before the game scene is loaded.
                                        GameConfig.selectedSlot = 0;
                                        LoadingCanvas.beginLoading(new BattleScene());
                                    }
                                    break;
                                case 4:
                                    if (GameConfig.usedSlotCount > 1) {
                                        GameConfig.selectedSlot = 1;
                                        LoadingCanvas.beginLoading(new BattleScene());
                                    }
                                    break;
                                case 5:
                                    if (GameConfig.usedSlotCount > 2) {
                                        GameConfig.selectedSlot = 2;
                                        LoadingCanvas.beginLoading(new BattleScene());
                                    }
                                    break;
                                case 24:
                                    this.pendingIndex = 2;
                                    this.direction = 1;
                                    this.scrolling = true;
                                    // Returning to page 2 also plays the swing sound, through
                                    // startPlayer so that it sounds only while sound is on.
                                    startPlayer(this.swingPlayer);
                                    break;
                            }
                            break;
                        case 7:
                            switch (this.currentHit) {
                                case 1:
                                    // Both choices lead to the title page and differ only in the
                                    // soundOn value they set.
                                    this.pendingIndex = 8;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    this.timestamp = System.currentTimeMillis();
                                    GameConfig.soundOn = true;
                                    break;
                                case 2:
                                    this.pendingIndex = 8;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    this.timestamp = System.currentTimeMillis();
                                    GameConfig.soundOn = false;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            switch (this.currentHit) {
                                case 0:
                                    // The first menu page comes in from the right, so its offset
                                    // is set to 640 here.
                                    this.pendingIndex = 0;
                                    this.offsets[this.pendingIndex] = 640;
                                    this.direction = -1;
                                    this.scrolling = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }

        // Clears the press whatever happened above so the button is drawn released on the next
        // paint.
        if (this.currentHit >= 0) {
            this.pressed[this.currentHit] = false;
        }
        this.currentHit = -1;
        this.lastHit = -1;
    }

    /**
     * Stops the theme if playing; paint starts it again while sound is on.
     */
    public final void pause() {
        if (this.themePlayer != null && this.themePlayer.getState() == Player.STARTED) {
            try {
                this.themePlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing; the theme comes back through paint while sound is on.
     */
    public final void resume() {
    }
}
