package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.payment.PaymentCallback;
import app.payment.PendingPayment;

/**
 * Online charge (letters B and G): shows the image at imagePath and the amount; the left soft key
 * charges through PayFlowClient, the right one cancels. A direct charge, or one with no display
 * (startService), is charged without waiting for the key.
 */
public final class GameCanvas extends Canvas {

	public static String imagePath;

	private PaymentCallback callback;

	private PendingPayment payment;

	private int amount;

	private String paymentCode;

	private Display display;

	private Displayable previous;

	private Image image;

	private boolean charging;

	private boolean done;

	public void start(PaymentCallback callback, PendingPayment payment, int amount, String paymentCode, Display display) {
		this.callback = callback;
		this.payment = payment;
		this.amount = amount;
		this.paymentCode = paymentCode;
		this.display = display;
		if (display != null) {
			image = ImageUtil.loadImage(imagePath);
			previous = display.getCurrent();
			display.setCurrent(this);
		}
		if (display == null || payment.getChargeMode() == 1) {
			charge();
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0);
		g.drawString("支付" + amount + "元", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(charging ? "支付中…" : "确定", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("取消", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	}

	protected void keyPressed(int keyCode) {
		if (!charging && keyCode == -6) {
			charge();
		} else if (!charging && keyCode == -7) {
			onResult(0);
		}
	}

	private void charge() {
		charging = true;
		repaint();
		new PayFlowClient(this, amount).start();
	}

	/**
	 * Ends the charge once, with the yuan charged: gives the display back and tells the callback.
	 */
	void onResult(int charged) {
		synchronized (this) {
			if (done) {
				return;
			}
			done = true;
		}
		if (display != null) {
			display.setCurrent(previous);
		}
		callback.onPaymentProgress(payment, paymentCode, charged);
	}
}
