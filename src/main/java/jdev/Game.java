/*
 * MIDlet entry point: startApp builds the canvas, makes it current and starts its loop on a new
 * thread, while pause and destroy do nothing.
 */
package jdev;

import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
	protected void startApp() {
		final Display display = new Display(this);
		javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display);
		new Thread(display).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
	}
}
