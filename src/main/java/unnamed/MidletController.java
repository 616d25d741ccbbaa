package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Takes the MIDlet when billing is done with it.
 */
public final class MidletController {

	/**
	 * Ends the MIDlet: the test page's 退出 and the game's exit come here.
	 */
	public void attach(MIDlet midlet) {
		midlet.notifyDestroyed();
	}

	/**
	 * The controller keeps nothing for a running MIDlet, so there is nothing to let go.
	 */
	public void detach(MIDlet midlet) {
	}
}
