package unnamed;

/**
 * Picks the billing host in the order the setting "network" names and hands it to AppContext;
 * a gateway forwards to the first host. No host leaves online payment unsupported.
 */
final class DetectionTask implements Runnable {

	private final ServerSelector selector;

	private final AppContext context;

	DetectionTask(ServerSelector selector, AppContext context) {
		this.selector = selector;
		this.context = context;
	}

	public void run() {
		try {
			int host = ServerSelector.selectHostOf(selector, Integer.parseInt(context.setting("network")));
			String[] hosts = ServerSelector.getHosts(selector);
			context.forwardHost = host > 0 ? hosts[0] : null;
			context.billingHost = host == -1 ? null : hosts[host];
		} finally {
			context.detecting = false;
		}
	}
}
