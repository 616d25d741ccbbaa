// Stand-in for the handset's SMS service and the operator's SMS charge: refuses (unpaid) unless a test's own call lets it deliver.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Loaded by MicroEmulator's ConnectorImpl for sms:// URLs. Prints every message it is given;
 * send fails unless deliver(true) was called.
 */
public class Connection implements MessageConnection, ClosedConnection {

	private static boolean delivering;

	private String address;

	/** Only a test's own call may make messages go out (and so be charged). */
	public static void deliver(boolean on) {
		delivering = on;
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	/**
	 * The type is ignored, so every message is a TextMessage, whereas WMA gives a BinaryMessage
	 * for the binary type.
	 */
	public Message newMessage(String type, final String to) {
		return new TextMessage() {
			private String address = to;
			private String text;

			public String getAddress() {
				return address;
			}

			public Date getTimestamp() {
				return null;
			}

			public void setAddress(String address) {
				this.address = address;
			}

			public String getPayloadText() {
				return text;
			}

			public void setPayloadText(String text) {
				this.text = text;
			}
		};
	}

	/**
	 * This is always 1, whereas WMA counts the segments the payload needs.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("SMS stand-in receives nothing");
	}

	public void send(Message message) throws IOException {
		String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : "";
		System.out.println("SMS stand-in was given a message to " + message.getAddress() + ": " + text
				+ (delivering ? " (delivered)" : " (refused, unpaid)"));
		if (!delivering) {
			throw new IOException("SMS stand-in: message refused, nothing charged");
		}
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}
}
