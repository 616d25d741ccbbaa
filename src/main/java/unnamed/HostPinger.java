package unnamed;

/**
 * Pings host i and records 1 (answered) or -1 (failed) in its slot of the result table.
 */
final class HostPinger implements Runnable {

	private final ServerSelector selector;

	private final int[] resultTable;

	private final int i;

	HostPinger(ServerSelector selector, int[] resultTable, int i) {
		this.selector = selector;
		this.resultTable = resultTable;
		this.i = i;
	}

	public void run() {
		resultTable[i] = ServerSelector.pingHostOf(selector, i) ? 1 : -1;
	}
}
