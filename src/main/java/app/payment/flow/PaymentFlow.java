package app.payment.flow;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.payment.PaymentCallback;
import app.payment.PaymentListener;
import app.payment.PendingPayment;
import unnamed.AppContext;
import unnamed.Channel;
import unnamed.GameCanvas;
import unnamed.MidletController;
import unnamed.PaymentSender;

/**
 * Charges a PendingPayment from the stored balance first, then through channels named by letters
 * in a payment code, tried in order until the price is covered.
 */
public final class PaymentFlow implements PaymentListener , PaymentCallback {
	
	private PaymentCallback callback;
	
	

	private PaymentScreen screen;
	
	
	private boolean pending;
	
	
	private boolean paying;
	
	private MidletController controller = new MidletController();
	
	private Display display;
	
	
	public static MIDlet midlet = null;
	
	public PaymentFlow(){
		screen = new PaymentScreen(this);
	}
	
	/**
	 * Every payment passed here is marked failed. Only deferrable ones are appended to the saved
	 * pending list, and only when not already there (a resumed entry is there).
	 */
	public static void queuePayment(PendingPayment payment){
		payment.onFailed();
		if(payment.isDeferrable() && !AppContext.getInstance().getPendingPayments().contains(payment)){
			AppContext.getInstance().getPendingPayments().addElement(payment);
			AppContext.getInstance().savePendingPayments();
		}
	}

	public void clearPendingFlag() {
		pending = false;
	}
	
	/**
	 * Stores the value in GameCanvas.imagePath.
	 */
	public void setPriorityCode(String priorityCode) {
		GameCanvas.imagePath = priorityCode;
	}

	public boolean pay(MIDlet midlet, Displayable callBackDisplayable,
			int amount, String paymentCode, int trackId) {
		display = Display.getDisplay(midlet);
		// The payment clears the wait once it is paid or has failed.
		PendingPayment payment = new PendingPayment(amount, AppContext.getInstance().isDeferrable(paymentCode)) {
			public void onPaid() {
				super.onPaid();
				clearPendingFlag();
			}

			public void onFailed() {
				super.onFailed();
				clearPendingFlag();
			}
		};
		pending = true;
		processPayment(this, payment);
		while (pending) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		display.setCurrent(callBackDisplayable);
		return payment.isPaid();
	}
	
	/**
	 * The balance is used first, and only the shortfall goes to a channel: price 6 with balance 2
	 * asks for 4. If the balance covers the price, no channel is tried.
	 */
	public void processPayment(PaymentCallback callback,PendingPayment payment){
		paying = true;
		System.out.println("余额为:"+AppContext.getInstance().getBalance()+"元");
		if(AppContext.getInstance().getBalance() >= payment.getPrice()){
			AppContext.getInstance().setBalance(AppContext.getInstance().getBalance()	- payment.getPrice());
			payment.onPaid();
		}else{			
			// Outside mode 1 the priority code is ignored. A payment that cannot wait is sent
			// through D, and a deferrable one is queued.
			if(AppContext.getInstance().getConfig().getMode()  !=   1){
				if(!payment.isDeferrable()){
					PaymentSender sender = new PaymentSender();
					sender.send(callback,payment,String.valueOf('D'),false,display,payment.getChargeMode(),payment.getPrice()-AppContext.getInstance().getBalance());
				}else{
					queuePayment(payment);
				}
				return;
			}
						
			StringBuffer paymentCode = new StringBuffer(AppContext.getInstance().getPriorityCode());
			System.out.println("优先码："+paymentCode);
			System.out.println("是否支持联网支付："+AppContext.getInstance().isOnlinePaymentSupported());
			System.out.println("是否支持短代支付："+ (AppContext.getInstance().getSmsChannel() != null));
			// 不支持联网支付时去掉B和G通道
			if(!AppContext.getInstance().isOnlinePaymentSupported()){
				int index;
				// Only the first B and the first G are removed.
				if((index = paymentCode.toString().indexOf('B')) != -1){
					paymentCode.deleteCharAt(index);
				}
				if((index = paymentCode.toString().indexOf('G')) != -1) {
					paymentCode.deleteCharAt(index);
				}
			}
			
			if(paymentCode.toString().indexOf('D') != -1) {
				Channel channel = AppContext.getInstance().getSmsChannel();
				// D stays only for an SMS channel of type 3, or when the payment cannot wait.
				if(channel != null && (channel.getType()  ==  3  || !payment.isDeferrable())){
					if(channel.getType()  ==   3){
						payment.markDirectCharge();
					}
				}else{
					int index;
					if((index = paymentCode.toString().indexOf('D')) != -1){
						paymentCode.deleteCharAt(index);
					}
				}
			} 
			// An empty code leaves no channel to try, so the payment is failed and kept only if
			// deferrable.
			if(paymentCode.length() > 0){
				if(paymentCode.toString().indexOf('D') == -1 && !payment.isDeferrable()){
					payment.markDirectCharge();
				}
				dispatchPayment(callback,payment,paymentCode.toString());
			}else{
				queuePayment(payment);
			}
		}
	}

	/**
	 * Only the first letter picks the channel. The whole code is passed on so later letters can
	 * follow through onPaymentProgress. Other letters start nothing, and the code must not be
	 * empty.
	 */
	public void dispatchPayment(PaymentCallback callback,PendingPayment payment, String paymentCode) {
		System.out.println(paymentCode.charAt(0) + "开始支付" +(payment.getPrice()-AppContext.getInstance().getBalance()) + "元");
		System.out.println("display=" + display);
		if(paymentCode.charAt(0) == 'D') {
			PaymentSender sender = new PaymentSender();
			sender.send(callback,payment,String.valueOf('D'),payment.isDeferrable(),display,payment.getChargeMode(),payment.getPrice()-AppContext.getInstance().getBalance());
		}else if(paymentCode.charAt(0)  ==  'B') {
			GameCanvas gameCanvas = new GameCanvas();
			gameCanvas.start(callback, payment, payment.getPrice()-AppContext.getInstance().getBalance(),paymentCode,display);
		} else if(paymentCode.charAt(0)  ==  'G') {
            GameCanvas gameCanvas = new GameCanvas();
			gameCanvas.start(callback, payment, payment.getPrice()-AppContext.getInstance().getBalance(),paymentCode,display);
		}
	}

	public void detachMidlet(MIDlet midlet) {
		controller.detach(midlet);
	}

	public void attachMidlet(MIDlet midlet) {
		controller.attach(midlet);
	}

	/**
	 * Called after channel paymentCode.charAt(0) paid amount. With price 6, if B pays 4, G is then
	 * asked for 2.
	 */
	public void onPaymentProgress(PendingPayment payment, String paymentCode,int amount) {
		System.out.println(paymentCode.charAt(0) + " 成功支付 " + amount);
		StringBuffer paymentCodeBuffer = new StringBuffer(paymentCode);
		paymentCodeBuffer.deleteCharAt(0);
		AppContext.getInstance().setBalance(AppContext.getInstance().getBalance() + amount);
		if(AppContext.getInstance().getBalance()	>=	payment.getPrice()){
			AppContext.getInstance().setBalance(AppContext.getInstance().getBalance()	- payment.getPrice());
			payment.onPaid();
		}else{
			// No letters left. A payment that cannot wait is shown on screen, and a deferrable one
			// is kept.
			if(paymentCodeBuffer.length() ==	0){
				if (!payment.isDeferrable()) {					
					if(display.getCurrent() != screen){
						display.setCurrent(screen);
					}
					screen.showPayment(payment);	
				} else {
					queuePayment(payment);
				}
			}else{
				dispatchPayment(this,payment,paymentCodeBuffer.toString());
			}
		}
	}

	/**
	 * Acts only while callback is null, so once per instance. It starts with the first unpaid
	 * entry, and ContinuePaymentCallback moves on to the rest.
	 */
	public void startService() {
		System.out.println("已经支付了 开始地铁计费了");
		if(callback == null){
			callback = new ContinuePaymentCallback(this);
			PendingPayment payment = findUnpaidPayment();
			if(payment != null){
				System.out.println("需补扣" + payment.getPrice() + "元");
				processPayment(callback,payment);
			}
		}
		
	}
	
	/**
	 * First entry not yet paid, in list order; null for an empty list.
	 */
	private static PendingPayment findUnpaidPayment(){
		for(int i=0;i<AppContext.getInstance().getPendingPayments().size();i++){
			PendingPayment payment;
			if(!(payment = ((PendingPayment)AppContext.getInstance().getPendingPayments().elementAt(i))).isPaid()){
				return payment;
			}
		}
		return null;
	}

	/**
	 * The argument is not used.
	 */
	static PendingPayment getNextUnpaidPayment(	PaymentFlow paymentFlow) {
		return findUnpaidPayment();
	}

	static PaymentCallback getCallback(PaymentFlow paymentFlow) {
		return paymentFlow.callback;
	}

}
