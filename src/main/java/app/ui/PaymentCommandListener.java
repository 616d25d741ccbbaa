package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import app.payment.PaymentListener;
import flow.PaymentFlowProvider;

/**
 * Handles the test form's two commands. The static getters let PaymentTask reach the form's parts.
 */
final class PaymentCommandListener implements CommandListener{
	
	private final Command payCommand;
	
	private final MIDlet midlet;
	
	private final Form form;
	
	private final TextField amountField;
	
	private final StringItem resultItem;
	
	
	private final Command exitCommand;

	PaymentCommandListener(final PaymentMidlet paymentMidlet, final Command payCommand,
			final MIDlet midlet, final Form form, final TextField amountField,
			final StringItem resultItem, final Command exitCommand){
		this.payCommand = payCommand;
		this.midlet = midlet;
		this.form = form;
		this.amountField = amountField;
		this.resultItem = resultItem;
		this.exitCommand = exitCommand;
	}

	
	public void commandAction(Command command, Displayable displayable) {
		if (command == payCommand) {
			// Paying runs on its own thread so this callback returns to the UI at once while the
			// charge is in progress.
			new Thread(new PaymentTask(this)).start();
		} else if(command == exitCommand){
			// Exit hands the MIDlet back through attachMidlet, as PaymentListener describes for
			// the test page.
			PaymentListener listener = PaymentFlowProvider.instance();
			listener.attachMidlet(midlet);
		}
	}

	/**
	 * @return the midlet
	 */
	static MIDlet getMidlet(PaymentCommandListener listener) {
		return listener.midlet;
	}

	/**
	 * @return the form
	 */
	 static Form getForm(PaymentCommandListener listener) {
		return listener.form;
	}

	/**
	 * @return the amountField
	 */
	static TextField getAmountField(PaymentCommandListener listener) {
		return listener.amountField;
	}

	/**
	 * @return the resultItem
	 */
	static StringItem getResultItem(PaymentCommandListener listener) {
		return listener.resultItem;
	}

}
