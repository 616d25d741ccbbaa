package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS off the UI thread and tells its PaymentSender whether it went out.
 */
final class BackgroundTask implements Runnable {

	private final String number;

	private final String text;

	private final PaymentSender sender;

	BackgroundTask(BackgroundRunner runner, String number, String text, PaymentSender sender) {
		this.number = number;
		this.text = text;
		this.sender = sender;
	}

	public void run() {
		boolean delivered = false;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			delivered = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sender.onSent(delivered);
	}
}
