/*
 * Shows a vertically centered logo. The constructor makes this canvas current and schedules a
 * LogoTimerTask for two seconds later. Any key press calls finish, which cancels the timer and
 * tells the MIDlet the splash is over.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
	private SMSPackDemoMIDlet midlet;
	private Timer timer = new Timer();
	private Image logo;
	private String logoPath = "/logo.png";

	public SplashCanvas(Display disp, SMSPackDemoMIDlet mid) {
		try {
			logo = Image.createImage(logoPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setFullScreenMode(true);
		midlet = mid;
		disp.setCurrent(this);
		timer.schedule(new LogoTimerTask(this), 2000L);
	}

	public final void finish() {
		timer.cancel();
		midlet.onSplashFinished();
	}

	@Override
	protected final void paint(Graphics g) {
		// Example: a screen height of 360 and a logo height of 200 give y 80.
		int logoY = (getHeight() - logo.getHeight()) / 2;
		g.drawImage(logo, 0, logoY, Graphics.LEFT | Graphics.TOP);
	}

	@Override
	protected final void keyPressed(int keyCode) {
		finish();
	}
}
