package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The SMS pack's own MIDlet: the logo, then the payment form, which returns to the logo.
 */
public final class SMSPackDemoMIDlet extends MIDlet {

	protected final void startApp() {
		new SplashCanvas(Display.getDisplay(this), this);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	public final void onSplashFinished() {
		Display display = Display.getDisplay(this);
		InfoForm form = new InfoForm(this, display.getCurrent(), "128", "002", "00", "000", 2, "Товар",
				"Описание товара", "010-55550100");
		form.setListener(new PaymentResultListener());
		display.setCurrent(form);
	}
}
