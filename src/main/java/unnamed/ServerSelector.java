/*
 * Finds a reachable billing host by sending an empty HTTP POST to candidates in a list of
 * host:port entries. startDetection starts a DetectionTask thread with the given context.
 * selectHost starts one HostPinger thread per candidate, and those threads write into a shared int
 * table that selectHost reads, with 0 meaning pending and 1 meaning reached. The static accessors
 * let those helper classes call the private methods and read the host list.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerSelector {
	private String[] hosts;
	private static boolean firstRun = true;

	public ServerSelector() {
		this.hosts = new String[] { "203.0.113.10:82", "10.0.0.172:80", "10.0.0.165:80", "10.0.0.200:80" };
		// The system property billing.hosts (comma separated) replaces the hosts entry by entry.
		String override = System.getProperty("billing.hosts");
		// Example: "a,b" sets hosts[0] to "a" and hosts[1] to "b" and leaves the last two entries
		// as they are; entries after the fourth are ignored.
		for (int i = 0; override != null && i < hosts.length; i++) {
			int end = override.indexOf(',');
			this.hosts[i] = end == -1 ? override : override.substring(0, end);
			override = end == -1 ? null : override.substring(end + 1);
		}
	}

	private boolean pingHost(int i) {
		HttpConnection httpConn = null;
		DataOutputStream dout = null;
		try {
			String url = "http://" + hosts[i] + "/v4/getkb.jsp";
			httpConn = (HttpConnection)Connector.open(url);
			httpConn.setRequestMethod("POST");
			// Hosts other than the first get an X-Online-Host header naming hosts[0]; host 0
			// itself is sent no such header.
			if (i != 0) {
				httpConn.setRequestProperty("X-Online-Host", hosts[0]);
			}
			dout = httpConn.openDataOutputStream();
			dout.flush();
			// Any response code counts as success; only an exception returns false.
			httpConn.getResponseCode();
			// firstRun is static, so the first success through a host other than hosts[0] clears
			// it for every instance.
			if (ServerSelector.firstRun && i != 0) {
				ServerSelector.firstRun = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (dout != null) {
					dout.close();
				}
				if (httpConn != null) {
					httpConn.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private int selectHost(int src) {
		int[] orders;
		// src 1 tries hosts 0 then 1, src 3 tries only host 3, and any other value tries hosts 0
		// then 2.
		if (src == 1) {
			orders = new int[] { 0, 1 };
		}
		else if (src == 3) {
			orders = new int[] { 3 };
		}
		else {
			orders = new int[] { 0, 2 };
		}
		int host = -1;
		int[] resultTable = new int[hosts.length];
		for (int attempt = 0; host == -1 && attempt < orders.length; attempt++) {
			final int i = orders[attempt];
			new Thread(new HostPinger(this, resultTable, i)).start();
			// Every candidate but the last is waited on for up to 20 sleeps of 500 ms, ten seconds
			// in all; the last one is started without waiting here.
			if (attempt < orders.length - 1) {
				for (int timeout = 0; resultTable[i] == 0 && timeout < 20; timeout++) {
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (resultTable[i] == 1) {
					host = i;
				}
			}
		}
		// Then polls every 500 ms, for at most 60 rounds or about 30 seconds, taking the first
		// candidate that reports 1. It stops early once no candidate is still at 0 and returns -1
		// when none was reached.
		int timeout2 = 0;
		boolean pending;
		do {
			pending = false;
			for (int j = 0; j < orders.length && host == -1; j++) {
				if (resultTable[orders[j]] == 1) {
					host = orders[j];
				}
				else {
					if (resultTable[orders[j]] != 0) {
						continue;
					}
					pending = true;
				}
			}
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (pending && ++timeout2 < 10 * 6);
		return host;
	}

	public final void startDetection(final AppContext context) {
		new Thread(new DetectionTask(this, context)).start();
	}

	static boolean pingHostOf(ServerSelector selector, int i) {
		return selector.pingHost(i);
	}

	static int selectHostOf(ServerSelector selector, int src) {
		return selector.selectHost(src);
	}

	static boolean isFirstRun() {
		return ServerSelector.firstRun;
	}

	static String[] getHosts(ServerSelector selector) {
		return selector.hosts;
	}
}
