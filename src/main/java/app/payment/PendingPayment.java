package app.payment;

/**
 * One charge of a price in yuan. Deferrable ones may wait in AppContext's saved pending list.
 */
public class PendingPayment {

	private final int price;

	private final boolean deferrable;

	private boolean paid;

	private int chargeMode;

	public PendingPayment(int price, boolean deferrable) {
		this.price = price;
		this.deferrable = deferrable;
	}

	public int getPrice() {
		return price;
	}

	public boolean isDeferrable() {
		return deferrable;
	}

	public boolean isPaid() {
		return paid;
	}

	public void onPaid() {
		paid = true;
	}

	public void onFailed() {
		paid = false;
	}

	/**
	 * A direct charge is sent without asking the user first.
	 */
	public void markDirectCharge() {
		chargeMode = 1;
	}

	/**
	 * @return 1 for a direct charge, 0 when the user is asked first
	 */
	public int getChargeMode() {
		return chargeMode;
	}
}
