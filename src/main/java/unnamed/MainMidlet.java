package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {
	GameScreen canvas;
	Display display;

	public MainMidlet() {
		canvas = new GameScreen(this);
		display = Display.getDisplay(this);
	}
	protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(canvas);
	}
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
	protected void pauseApp() {
		canvas.hideNotify();
	}
	/**
	 * The MIDlet is handed to billing on its own thread, and notifyDestroyed does not wait for it.
	 */
	public void exitApp() {
		new Thread(new Runnable(){
			public void run(){
				canvas.paymentListener.attachMidlet(canvas.midlet);
			}
		}).start();
		notifyDestroyed();
		System.gc();
	}
}
