/*
 * The game canvas and its loop thread. Key presses are queued into the context's events, and every
 * 50 ms the loop hands at most one queued key to the current screen, then repaints when a dirty
 * bit is set. The screen size and font are kept in statics that the rest of the code reads, and
 * the class also holds small text and menu-navigation helpers.
 */
package jdev;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Display extends Canvas implements Runnable {
	public static int width;
	public static int height;
	public static Font font;

	final GameContext context;

	private final MIDlet midlet;

	public Display(final MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		// The statics are filled before the context is built, because the layout code measures
		// from them.
		Display.width = this.getWidth();
		Display.height = this.getHeight();
		Display.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		this.context = new GameContext(this);
		// Saved purchases are read into the renderer's arrays before the shop screen is opened
		// below.
		PurchaseTask.load(this.context.renderer);
		this.context.changeScreen(7, 0, false);
	}

	protected void keyPressed(final int keyCode) {
		this.context.events.addElement(new Integer(keyCode));
	}

	public void run() {
		while (!this.context.shouldExit) {
			this.step();
			try {
				Thread.sleep(50);
			} catch (final InterruptedException e) {
				break;
			}
		}
		// Reached once shouldExit is set or the thread is interrupted.
		this.midlet.notifyDestroyed();
	}

	/**
	 * One frame of the loop: the first queued key, the animation tick, a repaint when dirty.
	 */
	final void step() {
		final GameContext context = this.context;
		if (!context.events.isEmpty()) {
			// Only one key is handled per step. Later keys wait for the following steps, unless a
			// dialog opened by this key reads them first.
			final int key = ((Integer) context.events.elementAt(0)).intValue();
			context.events.removeElementAt(0);
			context.screen.handleKey(key);
		}
		// The cursor bobs every second tick, which marks the screen dirty.
		if (++context.animTicks[0] % 2 == 0) {
			context.update(0, false);
		}
		if (context.dirtyFlags != 0) {
			this.repaint();
		}
	}

	protected void paint(final Graphics graphics) {
		graphics.setColor(0x203040);
		graphics.fillRect(0, 0, Display.width, Display.height);
		this.context.screen.drawMenu(graphics);
		DialogManager.forContext(this.context).draw(graphics);
	}

	static void drawText(final String text, final int x, final int y,
			final Graphics graphics, final int color, final int outline,
			final int anchor) {
		graphics.setFont(Display.font);
		graphics.setColor(outline);
		for (int i = 0; i < 4; ++i) {
			// Java's % keeps the sign, so i = 0..3 gives the offsets (-1,0), (0,-1), (1,0) and
			// (0,1). The outline colour is drawn at the four neighbours before the text is drawn
			// on top.
			graphics.drawString(text, x + (i - 1) % 2, y + (i - 2) % 2, anchor);
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	static String[] splitLines(final String text, final char separator) {
		final Vector pieces = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
			pieces.addElement(text.substring(start, end));
		}
		pieces.addElement(text.substring(start));
		final String[] lines = new String[pieces.size()];
		pieces.copyInto(lines);
		return lines;
	}

	static int navigate(final int index, final int count, final int key,
			final int step) {
		switch (key) {
		case -1:
		case 50:
			// Up wraps: with 9 items it goes from 0 to 8, and down goes from 8 back to 0.
			return (index + count - 1) % count;
		case -2:
		case 56:
			return (index + 1) % count;
		case -3:
		case 52:
			// Left and right move by step and clamp instead of wrapping; any key not listed counts
			// as right.
			return Math.max(index - step, 0);
		default:
			return Math.min(index + step, count - 1);
		}
	}
}
