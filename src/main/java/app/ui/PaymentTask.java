package app.ui;

import app.payment.PaymentListener;
import flow.PaymentFlowProvider;

final class PaymentTask implements Runnable {

	private final PaymentCommandListener listener;

	PaymentTask(PaymentCommandListener listener) {
		this.listener = listener;
	}
	
	/**
	 * An empty amount field makes parseInt throw. Like any failure it is only printed, and the
	 * result text stays as it was.
	 */
	public void run() {
		try {
			PaymentListener paymentListener = PaymentFlowProvider.instance();
			boolean success = paymentListener.pay(PaymentCommandListener.getMidlet(listener), PaymentCommandListener.getForm(listener), Integer.parseInt(PaymentCommandListener.getAmountField(listener).getString()),"",0);
			if(success)
				PaymentCommandListener.getResultItem(listener).setText("支付成功");
			else
				PaymentCommandListener.getResultItem(listener).setText("支付失败");
		} catch(Exception ex){
			ex.printStackTrace();
		}

	}

}
