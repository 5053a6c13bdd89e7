/*
 * Modal text boxes drawn over whichever screen is showing. show and ask set the text, request a
 * repaint and block the calling thread, taking keys straight off the context's event queue until a
 * suitable one arrives; then they clear the text. paint draws the box through draw whenever text
 * is set.
 */
package jdev;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Message and question boxes over the screen. They run on the loop's thread and take their keys
 * from the context's events.
 */
public final class DialogManager {
	private static DialogManager current;

	private final GameContext context;

	private String text;

	private DialogManager(final GameContext context) {
		this.context = context;
	}

	/**
	 * One instance is kept and replaced whenever a different context asks, so a rebuilt game never
	 * sees another context's text.
	 */
	static DialogManager forContext(final GameContext context) {
		if (DialogManager.current == null || DialogManager.current.context != context) {
			DialogManager.current = new DialogManager(context);
		}
		return DialogManager.current;
	}

	/** Shows the text until any key. */
	final void show(final String text, final Image image, final int type) {
		this.open(text);
		this.nextKey();
		this.close();
	}

	/** True for left soft, fire or 5; false for right soft; other keys are ignored. */
	final boolean ask(final String text, final int choice) {
		this.open(text);
		int key;
		do {
			key = this.nextKey();
		} while (key != -6 && key != -5 && key != 53 && key != -7);
		this.close();
		return key != -7;
	}

	final void draw(final Graphics graphics) {
		if (this.text == null) {
			return;
		}
		// splitLines always returns at least one piece, so words[0] exists even when the text has
		// no spaces.
		final String[] words = Display.splitLines(this.text, ' ');
		final Vector lines = new Vector();
		String line = words[0];
		for (int i = 1; i < words.length; ++i) {
			// Words are packed greedily into lines no wider than the screen less 32 pixels. A
			// single word wider than that still gets a line of its own, unbroken.
			if (Display.font.stringWidth(line + ' ' + words[i]) > Display.width - 32) {
				lines.addElement(line);
				line = words[i];
			} else {
				line += ' ' + words[i];
			}
		}
		lines.addElement(line);
		final int lineHeight = Display.font.getHeight();
		// There are 8 pixels of padding above and below the text; for example, three lines of a
		// 14-pixel font give a 58-pixel box, centred vertically.
		final int height = lines.size() * lineHeight + 16;
		final int top = (Display.height - height) / 2;
		this.context.renderer.drawPanel(graphics, 8, top, Display.width - 16,
				height, 0xFFF8E0, 16, 16, 0, 5, 3);
		for (int i = 0; i < lines.size(); ++i) {
			Display.drawText((String) lines.elementAt(i), Display.width / 2,
					top + 8 + i * lineHeight, graphics, 5912108, 13669736,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void open(final String text) {
		this.text = text;
		this.context.renderer.refresh();
	}

	private void close() {
		this.text = null;
		this.context.renderer.refresh();
	}

	/** The first queued key, waiting while there is none. */
	private int nextKey() {
		final Vector events = this.context.events;
		// There is no timeout: if no key is ever queued, the caller never returns.
		while (events.isEmpty()) {
			try {
				Thread.sleep(50);
			} catch (final InterruptedException e) {
				// waits on
			}
		}
		final int key = ((Integer) events.elementAt(0)).intValue();
		events.removeElementAt(0);
		return key;
	}
}
