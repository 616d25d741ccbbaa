/*
 * Starts PaymentMidlet as the fixture's MIDlet and reads the form's items from index 2 on. It then
 * presses pay, confirm and back, and reads item 1 as the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.ui.PaymentMidlet;

/**
 * The test page as its user drives it: the form, a payment the stand-ins leave unpaid, and an
 * empty amount.
 */
public class PaymentPageTest extends BillingCase {

	private static String resultOf(Form form) throws InterruptedException {
		// 300 ms gives the page time to write its result.
		Thread.sleep(300);
		return ((StringItem) form.get(1)).getText();
	}

	@Test
	public void formShowsTheChannelAndAPaymentEndsUnpaid() throws Exception {
		PaymentMidlet page = new PaymentMidlet();
		BillingFixture.midlet = page;
		// Creates the page's Display before startApp, on this thread only.
		BillingFixture.display();
		page.startApp();
		Form form = (Form) BillingFixture.waitForScreen(Form.class);
		assertEquals("测试页面", form.getTitle());
		StringBuffer shown = new StringBuffer();
		// Items from index 2 are joined without separators, hence the run-on expected text.
		for (int i = 2; i < form.size(); i++) {
			shown.append(((StringItem) form.get(i)).getText());
		}
		assertEquals("通道：移动短信\n是否免提：false优先码为:BGD", shown.toString());

		BillingFixture.press("支付");
		BillingFixture.press("确定");
		BillingFixture.press("返回");
		BillingFixture.waitForScreen(form);
		assertEquals("支付失败", resultOf(form));

		// An empty amount only prints its error: the result text stays.
		((TextField) form.get(0)).setString("");
		BillingFixture.press("支付");
		// Same text as before: the empty amount changed nothing.
		assertEquals("支付失败", resultOf(form));
	}
}
