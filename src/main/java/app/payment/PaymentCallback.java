package app.payment;

/**
 * Told by a channel what it charged for a payment.
 */
public interface PaymentCallback {

	/**
	 * @param payment the payment being charged
	 * @param paymentCode the channel letters, the one that charged first
	 * @param amount yuan the channel charged, 0 when nothing
	 */
	public void onPaymentProgress(PendingPayment payment, String paymentCode, int amount);
}
