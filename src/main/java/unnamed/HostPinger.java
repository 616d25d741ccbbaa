package unnamed;

/**
 * Pings one host and records 1 (answered) or -1 (failed) in its slot of the result table.
 */
final class HostPinger implements Runnable {

	private final ServerSelector selector;

	private final int[] resultTable;

	private final int host;

	HostPinger(ServerSelector selector, int[] resultTable, int host) {
		this.selector = selector;
		this.resultTable = resultTable;
		this.host = host;
	}

	public void run() {
		resultTable[host] = ServerSelector.pingHostOf(selector, host) ? 1 : -1;
	}
}
