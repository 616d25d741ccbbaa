/*
 * Tests SMS payment under priority letter D. Before each test the settings select D and the SMS
 * stub is told to deliver, so sends succeed. One test runs a whole PaymentFlow through
 * BillingFixture.pay, which returns a FutureTask, and accepts the confirmation by pressing its
 * label. The others call PaymentSender.send directly and read its reports from a
 * BillingFixture.Progress as letter and amount, such as "D:2". A screen shown first through
 * showBefore lets them check that the sender gives the display back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import app.payment.PendingPayment;
import app.payment.flow.PaymentFlow;

/**
 * Letter D: SMS through the SMS stand-in, with the user's confirmation unless the charge is direct.
 */
public class SmsPaymentTest extends BillingCase {

	@Before
	public void chargeBySmsOnlyAndDeliver() {
		context.settings.put("priority", "D");
		// The stub's flag is static, so delivery stays on for later tests in the same JVM until
		// deliver(false) is called.
		org.microemu.cldc.sms.Connection.deliver(true);
	}

	/** Puts a screen of its own on the display, for the sender to give back. */
	private static Form showBefore() throws InterruptedException {
		Form before = new Form("before");
		BillingFixture.display().setCurrent(before);
		// Waiting until the form is current means a later check on the display can only pass if
		// the sender restored this form.
		BillingFixture.waitForScreen(before);
		return before;
	}

	@Test
	public void confirmedMessagesPayInFullWhenDelivered() throws Exception {
		FutureTask<Boolean> paid = BillingFixture.pay(new PaymentFlow(), new Form("back"), 3, "");
		BillingFixture.press("确定");
		// The timeout makes a flow stuck on a screen fail with TimeoutException instead of hanging
		// the run.
		assertTrue(paid.get(10, TimeUnit.SECONDS));
		// Two messages of 2 yuan cover 3; the yuan over stays in the balance.
		assertEquals(1, context.getBalance());
	}

	@Test
	public void decliningTheConfirmationChargesNothing() throws Exception {
		Form before = showBefore();
		BillingFixture.Progress progress = new BillingFixture.Progress();
		// The sixth argument is 0, so the sender asks first; the next test passes 1 for a direct
		// charge.
		new PaymentSender().send(progress, new PendingPayment(2, false), "D", false, BillingFixture.display(), 0, 2);
		BillingFixture.press("取消");
		// A decline reports 0 yuan for letter D.
		assertEquals("D:0", progress.next());
		BillingFixture.waitForScreen(before);
	}

	@Test
	public void directChargesAreSentWithoutAsking() throws Exception {
		Form before = showBefore();
		BillingFixture.Progress progress = new BillingFixture.Progress();
		new PaymentSender().send(progress, new PendingPayment(2, false), "D", false, BillingFixture.display(), 1, 2);
		assertEquals("D:2", progress.next());
		// A hands-free channel (type 3) sends without asking too.
		context.settings.put("sms.MicroEmulator", "免提,3,10658008,2,KB8");
		// This is the same call with 0, but the channel entry now has type 3, so no press is
		// needed.
		new PaymentSender().send(progress, new PendingPayment(2, false), "D", false, BillingFixture.display(), 0, 2);
		assertEquals("D:2", progress.next());
		// No confirmation screen replaced the form, because neither send asked.
		assertSame(before, BillingFixture.display().getCurrent());
	}
}
