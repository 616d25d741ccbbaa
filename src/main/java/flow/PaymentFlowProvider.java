package flow;

import app.payment.flow.PaymentFlow;

/**
 * The one PaymentFlow shared by the game and the test page.
 */
public final class PaymentFlowProvider {

	private static PaymentFlow flow;

	public static synchronized PaymentFlow instance() {
		if (flow == null) {
			flow = new PaymentFlow();
		}
		return flow;
	}
}
