package app.payment.flow;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import app.payment.PendingPayment;

/**
 * Shown when a payment that cannot wait has no channel left; leaving it fails the payment.
 */
public final class PaymentScreen extends Form implements CommandListener {

	private final Command backCommand = new Command("返回", Command.BACK, 1);

	private final StringItem text = new StringItem("", "");

	private PendingPayment payment;

	public PaymentScreen(PaymentFlow flow) {
		super("支付");
		append(text);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void showPayment(PendingPayment payment) {
		this.payment = payment;
		text.setText("支付" + payment.getPrice() + "元未能完成，所有通道均未扣费。");
	}

	public void commandAction(Command command, Displayable displayable) {
		payment.onFailed();
	}
}
