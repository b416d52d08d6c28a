/*
 * Full-screen canvas that either draws the current TimedScreen and passes input to it, or draws a
 * loading bar with a random tip. The constructor starts one repaint thread that loops while
 * running is set. beginLoading switches to loading, picks a tip and starts a LoadingThread.
 * advanceProgress fills the bar, and resetState returns to screen drawing. Pause and resume go to
 * whatever screen is current.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import test.GameConfig;

public final class LoadingCanvas extends Canvas implements Runnable {
	/**
	 * The worker threads set this false when they finish; while it is true the repaint loop sleeps
	 * between frames.
	 */
	public static boolean busy = false;
	public static int loadBase = 0;
	public static int loadStep = 0;
	private static int hideCount = 0;
	private static int showCount = 0;
	/**
	 * paint draws nothing while these two counts are equal and nonzero.
	 */
	public static int pauseCount = 0;
	public static int startCount = 0;
	private static TimedScreen screen = null;
	private static Image lostBackground;
	private Image loadBackImage;
	private Image loadStartImage;
	private Image loadFillImage;
	private Image loadBarImage;
	private int barMinX = 70;
	private int barX = 70;
	private int barEndX = 113;
	private int barY = 306;
	private int barWidth;
	public static int progress = 0;
	public static int progressMax = 0;
	// Read by the repaint thread on every frame and written from the MIDlet's thread, so volatile.
	private static volatile boolean running = false;
	private static byte state = 0; // 0=screen, 1=loading
	/**
	 * One slot per tip, filled from the front with the tips shown so far; -1 marks a free slot.
	 */
	private static int[] shownTips;
	private static int tipIndex;
	private static Random random = new Random();
	private long frameTime = 0L;
	private static int tickCount = 0;
	private static int paintCount = 0;

	/**
	 * Starts the repaint thread once; every shownTips slot starts at -1, meaning no tip recorded
	 * yet.
	 */
	public LoadingCanvas(TimedScreen s) {
		setFullScreenMode(true);
		getHeight();
		getWidth();
		running = false;
		state = 0;
		screen = null;
		screen = s;
		// load runs before the repaint thread exists, so no paint reaches the screen until load
		// returns.
		s.load();
		if (!running) {
			running = true;
			new Thread(this).start();
		}
		hasPointerEvents();
		hasPointerMotionEvents();
		shownTips = new int[GameConfig.tipTexts.length];
		for (int i = 0; i < shownTips.length; i++)
			shownTips[i] = -1;
		try {
			lostBackground = Image.createImage("/play_UI/lost_bg.png");
			loadStartImage = Image.createImage("/play_UI/loading/load01.png");
			loadFillImage = Image.createImage("/play_UI/loading/load0.png");
			loadBarImage = Image.createImage("/play_UI/loading/load1.png");
			loadBackImage = Image.createImage("/play_UI/loading/loadBack.png");
			// Pixel width the fill covers at full progress; stays 0 if any image fails to load.
			barWidth = 414;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawBackground(Graphics g, int index) {
		g.drawImage(lostBackground, 0, 0, 0);
	}

	@Override
	public final void run() {
		for (;;) {
			if (!running)
				return;
			tickCount++;
			repaint();
			serviceRepaints();
			// Outside loading and with busy clear, the loop does not sleep, so frames come as fast
			// as serviceRepaints returns.
			if (state == 1 || LoadingCanvas.busy) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void advanceProgress() {
		progress++;
		// Clamps the value, so extra calls cannot push the bar past its end.
		if (progress > progressMax)
			progress = progressMax;
	}

	@Override
	protected final void paint(Graphics g) {
		// A phone paints no canvas from pauseApp to the next startApp; MicroEmulator does, and the
		// screen's paint would start the theme again that the pause stopped.
		if (startCount > 0 && pauseCount == startCount)
			return;
		g.setClip(0, 0, 640, 360);
		paintCount++;
		g.setColor(0);
		g.fillRect(0, 0, 640, 360);
		g.setColor(0xFFFFFF);
		g.setFont(GameConfig.tinyFont);
		frameTime = System.currentTimeMillis();
		switch (state) {
		case 0:
			if (screen != null) {
				screen.paint(g);
				screen.update();
			}
			break;
		case 1:
			g.drawImage(ImageLoader.startImage, 640, 180, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(loadStartImage, 320, barY, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(ImageLoader.titleImage, 320, 55, Graphics.TOP | Graphics.HCENTER);
			// Example: progress 50 of 101 gives 414*50/101 = 204.9, cast to 204, so the fill ends
			// at x 317; at full progress it ends at 527.
			barEndX = 113 + (int) ((float) barWidth * progress / progressMax);
			// The clip keeps the fill image and the moving highlight inside the filled part.
			g.setClip(0, 0, barEndX + 1, 360);
			g.drawImage(loadFillImage, 320, barY, Graphics.TOP | Graphics.HCENTER);
			// The highlight moves 10 pixels per frame and restarts at barMinX once it passes the
			// fill end or x 486.
			barX += 10;
			g.drawImage(loadBarImage, barX, barY, 0);
			if (barX > barEndX || barX > 486)
				barX = barMinX;
			g.setClip(0, 0, 640, 360);
			g.drawImage(loadBackImage, 320, barY, Graphics.TOP | Graphics.HCENTER);
			g.drawString(GameConfig.tipTexts[tipIndex], 320, 358, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// frameTime ends up holding how many milliseconds this paint took.
		frameTime = System.currentTimeMillis() - frameTime;
	}

	public static void beginLoading(TimedScreen s) {
		paintCount = 0;
		tickCount = 0;
		try {
			// A call while already loading does nothing, so a running load is not restarted.
			if (state != 1) {
				if (s instanceof BattleScene) {
					progressMax = 101;
				} else {
					progressMax = 49;
				}
				progress = 0;
				state = 1;
				tipIndex = -1;
				// Draws tips until it finds one not yet recorded and stores it in the first free
				// slot. Once every slot is full, reaching the last slot clears all slots and keeps
				// the drawn tip without recording it.
				while (tipIndex < 0) {
					tipIndex = random.nextInt(shownTips.length);
					for (int i = 0; i < shownTips.length; i++) {
						if (shownTips[i] >= 0) {
							if (i == shownTips.length - 1)
								for (int k = 0; k < shownTips.length; k++)
									shownTips[k] = -1;
							else if (shownTips[i] == tipIndex) {
								tipIndex = -1;
								break;
							}
						} else {
							shownTips[i] = tipIndex;
							break;
						}
					}
				}
				Thread.sleep(50L);
				new LoadingThread(s).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void pointerPressed(int x, int y) {
		// Input reaches the screen only in screen mode; during loading it is dropped.
		if (state == 0) {
			screen.pointerPressed(x, y);
		}
	}

	@Override
	protected final void pointerReleased(int x, int y) {
		if (state == 0) {
			screen.pointerReleased(x, y);
		}
	}

	@Override
	protected final void pointerDragged(int x, int y) {
		if (state == 0) {
			screen.pointerDragged(x, y);
		}
	}

	@Override
	public final void hideNotify() {
		hideCount++;
		screen.pause();
	}

	@Override
	public final void showNotify() {
		showCount++;
		screen.resume();
	}

	static TimedScreen getScreen() {
		return screen;
	}

	static void setScreen(TimedScreen ts) {
		screen = ts;
	}

	static void resetState(byte s) {
		state = 0;
	}
}
