package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One charge on the billing host detection chose: POSTs the fee to /v4/getkb.jsp and reads back
 * the yuan charged. A StartupWaiter ends the charge with 0 when the host has not answered within
 * the setting "timeout" (seconds).
 */
final class PayFlowClient implements Runnable {

	private final GameCanvas callback;

	private final int amount;

	private final int timeout = Integer.parseInt(AppContext.getInstance().setting("timeout"));

	/** 0 while waiting, 1 once the host answered, 2 failed. */
	private int connState;

	PayFlowClient(GameCanvas callback, int amount) {
		this.callback = callback;
		this.amount = amount;
	}

	void start() {
		new Thread(this).start();
		new StartupWaiter(this).start();
	}

	public void run() {
		int charged = 0;
		int state = 2;
		HttpConnection httpConn = null;
		try {
			httpConn = (HttpConnection) Connector.open("http://" + AppContext.getInstance().billingHost + "/v4/getkb.jsp");
			httpConn.setRequestMethod(HttpConnection.POST);
			if (AppContext.getInstance().forwardHost != null) {
				httpConn.setRequestProperty("X-Online-Host", AppContext.getInstance().forwardHost);
			}
			DataOutputStream dout = httpConn.openDataOutputStream();
			dout.write(("fee=" + amount).getBytes());
			dout.close();
			if (httpConn.getResponseCode() == HttpConnection.HTTP_OK) {
				InputStream in = httpConn.openInputStream();
				StringBuffer answer = new StringBuffer();
				for (int c = in.read(); c != -1; c = in.read()) {
					answer.append((char) c);
				}
				in.close();
				charged = Integer.parseInt(answer.toString().trim());
			}
			state = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (httpConn != null) {
				httpConn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (this) {
			// After the time-out the charge has already ended with 0.
			if (connState != 0) {
				return;
			}
			connState = state;
		}
		callback.onResult(charged);
	}

	static int getTimeout(PayFlowClient client) {
		return client.timeout;
	}

	static int getConnState(PayFlowClient client) {
		return client.connState;
	}

	static void markConnFailed(PayFlowClient client) {
		synchronized (client) {
			client.connState = 2;
		}
	}

	static GameCanvas getCallback(PayFlowClient client) {
		return client.callback;
	}
}
