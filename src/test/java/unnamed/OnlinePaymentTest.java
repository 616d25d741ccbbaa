/*
 * Runs host detection and charges against BillingServers, plus a socket that accepts but never
 * answers. billing.hosts is swapped for one test and restored in finally, because setUp sets it
 * only when it is unset and other tests expect HOSTS.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import app.payment.PendingPayment;
import app.payment.flow.PaymentFlow;
import standin.BillingServer;

/**
 * Letters B and G: billing-host detection, and charges through GameCanvas and PayFlowClient
 * against the billing-server stand-in.
 */
public class OnlinePaymentTest extends BillingCase {

	@Test
	public void detectionPicksTheAnsweringHostForEachOrder() throws Exception {
		String hosts = System.getProperty("billing.hosts");
		// ServerSelector reads the property when built, so it is replaced only around the
		// constructor.
		System.setProperty("billing.hosts", "127.0.0.1:18096,127.0.0.1:18097,127.0.0.1:18098,127.0.0.1:18099");
		ServerSelector selector;
		try {
			selector = new ServerSelector();
		} finally {
			System.setProperty("billing.hosts", hosts);
		}
		// Host 0 does not answer; the others do.
		BillingServer[] servers = { new BillingServer(18097), new BillingServer(18098), new BillingServer(18099) };
		try {
			// Order 1 skips silent host 0 and picks host 1; order 2 picks host 2.
			assertEquals(1, ServerSelector.selectHostOf(selector, 1));
			assertEquals(2, ServerSelector.selectHostOf(selector, 2));
			context.settings.put("network", "3");
			new DetectionTask(selector, context).run();
			assertEquals("127.0.0.1:18099", context.billingHost);
			assertEquals("127.0.0.1:18096", context.forwardHost);
		} finally {
			for (int i = 0; i < servers.length; i++) {
				servers[i].stop();
			}
		}
		// With every server stopped, detection leaves no billing host.
		new DetectionTask(selector, context).run();
		assertNull(context.billingHost);
	}

	@Test
	public void paymentRightAfterTheFirstStartSeesTheAnsweringHost() throws Exception {
		BillingServer server = new BillingServer(18092);
		String hosts = System.getProperty("billing.hosts");
		try {
			server.setCharging(true);
			// Clearing the instance makes getInstance build a new context and start detection with
			// HOSTS. The payment straight after must already see the host, "BG:2".
			BillingFixture.instanceField().set(null, null);
			System.setProperty("billing.hosts", BillingFixture.HOSTS);
			AppContext.getInstance();
			System.setProperty("billing.hosts", hosts);
			BillingFixture.Progress progress = new BillingFixture.Progress();
			new PaymentFlow().processPayment(progress, new PendingPayment(2, true));
			assertEquals("BG:2", progress.next());
		} finally {
			System.setProperty("billing.hosts", hosts);
			server.stop();
		}
	}

	@Test
	public void silentHostEndsTheChargeWithNothingAfterTheTimeOut() throws Exception {
		// Backlog 5: connects succeed, but nothing is ever read or written.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		try {
			context.billingHost = "127.0.0.1:" + silent.getLocalPort();
			// timeout 1 gives the charge at least 1000 ms before it ends with "BG:0".
			context.settings.put("timeout", "1");
			BillingFixture.Progress progress = new BillingFixture.Progress();
			long start = System.currentTimeMillis();
			new GameCanvas().start(progress, new PendingPayment(5, true), 5, "BG", null);
			assertEquals("BG:0", progress.next());
			assertTrue(System.currentTimeMillis() - start >= 1000);
		} finally {
			silent.close();
		}
	}

	@Test
	public void confirmedChargeTheStandInPaysCoversThePrice() throws Exception {
		BillingServer server = new BillingServer(18092);
		try {
			server.setCharging(true);
			context.billingHost = "127.0.0.1:18092";
			context.settings.put("priority", "BD");
			PaymentFlow flow = new PaymentFlow();
			flow.setPriorityCode("/title.png");
			FutureTask<Boolean> paid = BillingFixture.pay(flow, new Form("back"), 3, "");
			((GameCanvas) BillingFixture.waitForScreen(GameCanvas.class)).keyPressed(-6);
			// Soft key -6 on the GameCanvas confirms. pay must return true within 10 s, and the
			// price 3 leaves the balance at 0.
			assertTrue(paid.get(10, TimeUnit.SECONDS));
			assertEquals(0, context.getBalance());
		} finally {
			server.stop();
		}
	}
}
