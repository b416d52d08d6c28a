/*
 * Stand-in for the SMS billing form (the billing service is not rebuilt; no SMS is sent, so the
 * phone number is not used). It shows the item and the ServiceDetails that RecordStorage2 keeps
 * for it, counts each confirmed attempt there and always answers unpaid.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class InfoForm extends Form implements CommandListener {
	private final MIDlet midlet;
	private final Displayable back;
	private final String prefix, module, carrier, app;
	private final int index;
	private final ServiceDetails details;
	private final Command confirmCommand = new Command("Оплатить", Command.OK, 1);
	private PaymentCallback listener;

	public InfoForm(MIDlet midlet, Displayable back, String prefix, String module, String carrier, String app,
			int index, String name, String description, String phone) {
		super(name);
		this.midlet = midlet;
		this.back = back;
		this.prefix = prefix;
		this.module = module;
		this.carrier = carrier;
		this.app = app;
		this.index = index;
		ServiceDetails loaded = RecordStorage2.loadData(prefix, module, carrier, app, index);
		details = loaded != null ? loaded : new ServiceDetails();
		append(description + "\n");
		append(details.toString());
		addCommand(confirmCommand);
		addCommand(new Command("Назад", Command.BACK, 1));
		setCommandListener(this);
	}

	public void setListener(PaymentCallback listener) {
		this.listener = listener;
	}

	/** Confirm counts the attempt and answers unpaid; back only returns. */
	public void commandAction(Command command, Displayable displayable) {
		if (command == confirmCommand) {
			details.setAttempts(details.getAttempts() + 1);
			details.setTimestamp(System.currentTimeMillis());
			RecordStorage2.saveData(details, prefix, module, carrier, app, index);
			listener.onPaymentResult(false);
		}
		Display.getDisplay(midlet).setCurrent(back);
	}
}
