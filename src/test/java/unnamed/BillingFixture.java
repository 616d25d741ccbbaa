/*
 * setUp boots the emulator and pins billing.hosts. It waits out host detection, snapshots the
 * settings, then resets through tearDown. tearDown puts back the static AppContext instance and
 * its fields, so tests share one context without passing state on. restart swaps in a newly built
 * instance to see what was persisted. pay, waitForScreen and press let a test drive lcdui screens
 * while pay() blocks on another thread. The two waits poll the display 100 times at 50 ms, about 5
 * s, before failing.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import app.payment.PaymentCallback;
import app.payment.PendingPayment;
import app.payment.flow.PaymentFlow;

/**
 * Shared set-up of the billing tests: the emulator, billing hosts on loopback, the shared
 * AppContext put back as it was after each test, and helpers to press commands and wait.
 */
final class BillingFixture {

	/**
	 * Four loopback ports, used only when billing.hosts is not set already.
	 */
	static final String HOSTS = "127.0.0.1:18092,127.0.0.1:18093,127.0.0.1:18094,127.0.0.1:18095";

	static MIDlet midlet;

	static AppContext context;

	/**
	 * Taken once, after detection; tearDown installs a fresh clone each time, so puts made by one
	 * test never reach the next.
	 */
	private static Hashtable settings;

	/** Records what channels report, as "letters:yuan". */
	static final class Progress implements PaymentCallback {
		/**
		 * Unbounded queue: reports may come from a payment thread while the test blocks in next.
		 */
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		public void onPaymentProgress(PendingPayment payment, String paymentCode, int amount) {
			calls.add(paymentCode + ":" + amount);
		}

		String next() throws InterruptedException {
			// Returns null after 10 s with no report, so a comparison fails instead of hanging.
			return calls.poll(10, TimeUnit.SECONDS);
		}
	}

	static AppContext setUp() throws Exception {
		// A value already given to the JVM wins over HOSTS.
		if (System.getProperty("billing.hosts") == null) {
			System.setProperty("billing.hosts", HOSTS);
		}
		midlet = Emulator.boot();
		// The first getDisplay makes the MIDlet's Display; two threads racing there would make two.
		display();
		context = AppContext.getInstance();
		// The detection getInstance started must end before a test sets a host of its own.
		Thread.sleep(100);
		// Threads are matched by stack text, so no reference to the detection thread is needed.
		// One that has already ended is not listed and is skipped.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(thread.getStackTrace()).contains("DetectionTask")) {
				thread.join();
			}
		}
		// The snapshot holds whatever detection left in settings; the hosts it found are cleared
		// by tearDown instead.
		settings = (Hashtable) context.settings.clone();
		// Gives the first test the same starting state as every later one.
		tearDown();
		return context;
	}

	/** Puts the shared AppContext back: shipped settings, no host, no balance, nothing pending. */
	static void tearDown() throws Exception {
		// Undoes any swap by restart or by a test that cleared the instance.
		instanceField().set(null, context);
		context.settings = (Hashtable) settings.clone();
		context.billingHost = null;
		context.forwardHost = null;
		context.getPendingPayments().removeAllElements();
		context.setBalance(0);
		// Set to false on every reset, so a test that turns delivery on cannot leave it on.
		org.microemu.cldc.sms.Connection.deliver(false);
	}

	/** What the next start of the MIDlet finds: a new AppContext read from the record store. */
	static AppContext restart() throws Exception {
		Constructor<AppContext> constructor = AppContext.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		// The constructor is private, hence reflection. From here getInstance returns next until
		// tearDown reinstalls context.
		AppContext next = constructor.newInstance();
		instanceField().set(null, next);
		return next;
	}

	static Field instanceField() throws Exception {
		Field field = AppContext.class.getDeclaredField("instance");
		field.setAccessible(true);
		return field;
	}

	static Display display() {
		return Display.getDisplay(midlet);
	}

	/** Runs pay() on its own thread, as the test page and the game do. */
	static FutureTask<Boolean> pay(final PaymentFlow flow, final Form back, final int amount, final String code) {
		// flow.pay blocks until the outcome, so it runs here while the test presses commands;
		// get() yields its boolean.
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> flow.pay(midlet, back, amount, code, 0));
		new Thread(task).start();
		return task;
	}

	/** Waits for a screen of the given class, or this very screen, on the display. */
	static Displayable waitForScreen(Object kind) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Displayable current = display().getCurrent();
			// kind may be a screen object, matched by identity, or a Class, matched by isInstance.
			if (current == kind || ((kind instanceof Class) && ((Class<?>) kind).isInstance(current))) {
				return current;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + kind + " shown, current " + display().getCurrent());
	}

	/** Waits for a screen with a command of this label and fires it, as a key press would. */
	static void press(String label) throws Exception {
		// Displayable's own getCommands and getCommandListener are reached by reflection, because
		// MIDP offers no public way to fire a command.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (int i = 0; i < 100; i++) {
			Displayable current = display().getCurrent();
			if (current != null) {
				for (Object command : (Vector) commands.invoke(current)) {
					// The first command with the label is fired at once on the calling thread.
					// Polling resumes only if no shown screen has it yet.
					if (((Command) command).getLabel().equals(label)) {
						((CommandListener) listener.invoke(current)).commandAction((Command) command, current);
						return;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no command " + label + " on " + display().getCurrent());
	}
}
