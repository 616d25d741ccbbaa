/*
 * Drives PaymentFlow against a BillingServer on port 18092, or with no host at all. Outcomes are
 * read from Progress reports, the balance and the pending list. Servers stop in finally so the
 * port is free for the next test. BillingFixture.restart shows what was persisted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import app.payment.PendingPayment;
import app.payment.flow.PaymentFlow;
import standin.BillingServer;

/**
 * The billing core: balance first, channel letters, the saved pending list, and pay() waiting for
 * the outcome.
 */
public class BillingTest extends BillingCase {

	@Test
	public void balanceIsSpentFirstAndOnlyTheShortfallGoesToAChannel() throws Exception {
		BillingServer server = new BillingServer(18092);
		try {
			server.setCharging(true);
			context.settings.put("priority", "B");
			context.billingHost = "127.0.0.1:18092";
			context.setBalance(2);
			BillingFixture.Progress progress = new BillingFixture.Progress();
			// Price 6 against balance 2 leaves 4 for channel B, reported as "B:4".
			new PaymentFlow().processPayment(progress, new PendingPayment(6, true));
			assertEquals("B:4", progress.next());

			// Balance 7 covers price 6, leaving 1. No channel is asked, so no report arrives
			// within 300 ms.
			context.setBalance(7);
			PendingPayment covered = new PendingPayment(6, true);
			new PaymentFlow().processPayment(progress, covered);
			assertTrue(covered.isPaid());
			assertEquals(1, context.getBalance());
			assertNull(progress.calls.poll(300, TimeUnit.MILLISECONDS));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutOnlineSupportBAndGAreDropped() throws Exception {
		context.billingHost = null;
		PendingPayment payment = new PendingPayment(2, false);
		payment.markDirectCharge();
		BillingFixture.Progress progress = new BillingFixture.Progress();
		new PaymentFlow().processPayment(progress, payment);
		// D is tried first, and the SMS stand-in refuses.
		assertEquals("D:0", progress.next());
	}

	@Test
	public void failedPaymentThatMayWaitIsSavedAndChargedAtTheNextStart() throws Exception {
		context.settings.put("priority", "B");
		PendingPayment payment = new PendingPayment(3, true);
		// With no host and only B allowed the charge fails. The second argument true lets the
		// entry be kept for later.
		new PaymentFlow().processPayment(new BillingFixture.Progress(), payment);
		assertFalse(payment.isPaid());

		AppContext next = BillingFixture.restart();
		// The saved entry survives a new AppContext.
		assertEquals(1, next.getPendingPayments().size());
		BillingServer server = new BillingServer(18092);
		try {
			server.setCharging(true);
			next.settings.put("priority", "B");
			next.billingHost = "127.0.0.1:18092";
			// startService resumes the pending list; the loop gives it up to 5 s to empty.
			new PaymentFlow().startService();
			for (int i = 0; i < 100 && !next.getPendingPayments().isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertTrue(next.getPendingPayments().isEmpty());
			// A second restart proves the emptied list was saved too, not only cleared in memory.
			assertTrue(BillingFixture.restart().getPendingPayments().isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void resumingStopsOnceEveryLetterOfAnEntryFailed() throws Exception {
		final AtomicInteger failures = new AtomicInteger();
		// The subclass counts onFailed calls for this one entry.
		context.getPendingPayments().addElement(new PendingPayment(2, true) {
			public void onFailed() {
				failures.incrementAndGet();
			}
		});
		context.settings.put("priority", "D");
		context.settings.put("sms.MicroEmulator", "免提,3,10658008,2,KB8");
		new PaymentFlow().startService();
		for (int i = 0; i < 100 && failures.get() == 0; i++) {
			Thread.sleep(50);
		}
		// A further 500 ms lets a repeated failure show up before counting.
		Thread.sleep(500);
		// Starting again at the front would send for the same entry without end.
		assertEquals(1, failures.get());
		// The entry stays pending after failing.
		assertEquals(1, context.getPendingPayments().size());
	}

	@Test
	public void resumedEntryThatFailsAgainStaysSavedOnce() throws Exception {
		context.getPendingPayments().addElement(new PendingPayment(8, true));
		context.savePendingPayments();
		// No billing host and an SMS channel that is not hands-free: no letter is left to try.
		new PaymentFlow().startService();
		// Size 1, not 2: the failed resume did not append the entry to the saved list a second
		// time.
		assertEquals(1, BillingFixture.restart().getPendingPayments().size());
	}
}
