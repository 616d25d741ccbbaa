package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.payment.PaymentCallback;
import app.payment.PendingPayment;

/**
 * Charges through the handset's SMS channel: one message per channel price until the amount is
 * covered, each sent in the background. Unless the charge is direct, the user confirms first.
 */
public final class PaymentSender implements CommandListener {

	private final Command okCommand = new Command("确定", Command.OK, 1);

	private final Command cancelCommand = new Command("取消", Command.CANCEL, 1);

	private PaymentCallback callback;

	private PendingPayment payment;

	private String paymentCode;

	private Display display;

	private Displayable previous;

	private Channel channel;

	private int messages;

	private int charged;

	public void send(PaymentCallback callback, PendingPayment payment, String paymentCode, boolean deferrable,
			Display display, int chargeMode, int amount) {
		this.callback = callback;
		this.payment = payment;
		this.paymentCode = paymentCode;
		this.display = display;
		channel = AppContext.getInstance().getSmsChannel();
		// Without a channel for this handset nothing can be sent.
		if (channel == null) {
			callback.onPaymentProgress(payment, paymentCode, 0);
			return;
		}
		messages = (amount + channel.getPrice() - 1) / channel.getPrice();
		if (chargeMode == 1 || channel.getType() == 3) {
			sendNext();
			return;
		}
		previous = display.getCurrent();
		Form form = new Form("短信支付");
		form.append("将发送" + messages + "条短信到" + channel.getNumber() + "，共" + messages * channel.getPrice() + "元，是否确认？");
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		display.setCurrent(previous);
		if (command == okCommand) {
			sendNext();
		} else {
			callback.onPaymentProgress(payment, paymentCode, 0);
		}
	}

	private void sendNext() {
		new BackgroundRunner().runInBackground(channel.getText(), channel.getNumber(), this);
	}

	/**
	 * Called by BackgroundTask with whether the message went out; stops at the first refusal and
	 * reports what the delivered messages charged.
	 */
	void onSent(boolean delivered) {
		if (delivered) {
			charged += channel.getPrice();
			messages--;
		}
		if (delivered && messages > 0) {
			sendNext();
		} else {
			callback.onPaymentProgress(payment, paymentCode, charged);
		}
	}
}
