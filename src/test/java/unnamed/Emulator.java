/*
 * Headless.main constructs this class by name, and the constructor records the instance that boot
 * returns. synchronized keeps concurrent callers from booting twice.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Boots MicroEmulator without a display once per test JVM (memory record stores), so lcdui, rms,
 * media and io work in tests. boot() returns this placeholder MIDlet; other MIDlets can be
 * constructed after it.
 */
public final class Emulator extends MIDlet {
	private static Emulator booted;

	public Emulator() {
		booted = this;
	}

	public static synchronized MIDlet boot() {
		if (booted == null) {
			System.setProperty("java.awt.headless", "true");
			// booted is set only by the constructor, so boot returns null unless this run creates
			// an Emulator.
			Headless.main(new String[] {"--resizableDevice", "320", "240", "--appclassloader", "system", Emulator.class.getName()});
		}
		return booted;
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
