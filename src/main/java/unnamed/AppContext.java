package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import app.payment.PendingPayment;

/**
 * Billing state: the settings from /billing.txt, the balance and the pending payments kept in the
 * record store "billing", and the billing host that detection chose.
 */
public final class AppContext {

	private static AppContext instance;

	Hashtable settings = new Hashtable();

	private int balance;

	private Vector pendingPayments = new Vector();

	/** Host charges go to, null while detection has found none. */
	volatile String billingHost;

	/** Sent as X-Online-Host when billingHost is a gateway, else null. */
	String forwardHost;

	/** True while the detection getInstance started is running. */
	volatile boolean detecting;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
			instance.detecting = true;
			new ServerSelector().startDetection(instance);
		}
		return instance;
	}

	private AppContext() {
		try {
			InputStream in = getClass().getResourceAsStream("/billing.txt");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			for (int start = 0; start < text.length();) {
				int end = text.indexOf('\n', start);
				if (end == -1) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				int eq = line.indexOf('=');
				if (!line.startsWith("#") && eq != -1) {
					settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
				start = end + 1;
			}
			RecordStore rs = RecordStore.openRecordStore("billing", true);
			if (rs.getNumRecords() > 0) {
				DataInputStream data = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				balance = data.readInt();
				for (int n = data.readInt(); n > 0; n--) {
					pendingPayments.addElement(new PendingPayment(data.readInt(), data.readBoolean()));
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String setting(String key) {
		return (String) settings.get(key);
	}

	public AppContext getConfig() {
		return this;
	}

	public int getMode() {
		return Integer.parseInt(setting("mode"));
	}

	public String getPriorityCode() {
		return setting("priority");
	}

	/**
	 * @return whether payments with this code may wait (setting "deferrable", codes separated by commas)
	 */
	public boolean isDeferrable(String paymentCode) {
		return ("," + setting("deferrable") + ",").indexOf("," + paymentCode + ",") != -1;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
		savePendingPayments();
	}

	public Vector getPendingPayments() {
		return pendingPayments;
	}

	/**
	 * Writes the balance and the pending list to the record store.
	 */
	public synchronized void savePendingPayments() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeInt(balance);
			data.writeInt(pendingPayments.size());
			for (int i = 0; i < pendingPayments.size(); i++) {
				PendingPayment payment = (PendingPayment) pendingPayments.elementAt(i);
				data.writeInt(payment.getPrice());
				data.writeBoolean(payment.isDeferrable());
			}
			byte[] record = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("billing", true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits until detection has ended, so a payment made right after the start sees its host.
	 */
	public boolean isOnlinePaymentSupported() {
		while (detecting) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		return billingHost != null;
	}

	/**
	 * @return the channel of setting "sms.PLATFORM" whose PLATFORM begins microedition.platform,
	 *         or null when no channel fits this handset
	 */
	public Channel getSmsChannel() {
		String platform = "" + System.getProperty("microedition.platform");
		for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (key.startsWith("sms.") && platform.startsWith(key.substring(4))) {
				return new Channel(setting(key));
			}
		}
		return null;
	}

	public Channel getDefaultChannel() {
		return new Channel(setting("default"));
	}
}
