package app.payment.flow;

import app.payment.PaymentCallback;
import app.payment.PendingPayment;
import unnamed.AppContext;

/**
 * Used for payments resumed by startService. A fully paid entry is removed from the saved list
 * before the next unpaid one starts. When every letter fails, the entry stays in the list for the
 * next start and resuming stops (starting again at the front would charge the same entry forever).
 */
final class ContinuePaymentCallback implements PaymentCallback {

	private final PaymentFlow flow;

	ContinuePaymentCallback(final PaymentFlow flow) {
		this.flow = flow;
	}

	public void onPaymentProgress(PendingPayment paymentInfo,String paymentCode, int amount) {
		StringBuffer paymentCodeBuffer = new StringBuffer(paymentCode);
		paymentCodeBuffer.deleteCharAt(0);
		AppContext.getInstance().setBalance(AppContext.getInstance().getBalance() + amount);
		System.out.println("还需要支付："+AppContext.getInstance().getBalance());
		if(AppContext.getInstance().getBalance() >= paymentInfo.getPrice()){
			AppContext.getInstance().setBalance(AppContext.getInstance().getBalance() - paymentInfo.getPrice());
			paymentInfo.onPaid();
			AppContext.getInstance().getPendingPayments().removeElement(paymentInfo);
			AppContext.getInstance().savePendingPayments();
			PendingPayment info = PaymentFlow
					.getNextUnpaidPayment(flow);
			if (info != null) {
				flow.processPayment(PaymentFlow.getCallback(flow), info);
			}
		}else{
			if(paymentCodeBuffer.length() ==	0){
				paymentInfo.onFailed();
			}else{
				flow.dispatchPayment(PaymentFlow.getCallback(flow),paymentInfo,paymentCodeBuffer.toString());
			}
		}
				
	}

}
