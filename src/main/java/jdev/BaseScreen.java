/*
 * Base of the game's menu screens: subclasses draw and take keys, while the shared helpers place
 * the frame and arrow images by asking the renderer where a layout part falls about the screen's
 * centre. The cursor state lives here so that onClose can reset it for any screen.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
	/** The id of the screen shown; it picks the layout. */
	public static int state;

	final GameContext context;
	Renderer renderer;
	int itemCount;
	/** [1] the visible rows, [2] the row height. */
	final byte[] rowSizes = new byte[3];
	byte selected;
	byte subSelected;
	int subMenu;

	BaseScreen(final GameContext context) {
		this.context = context;
	}

	abstract void drawMenu(Graphics graphics);

	abstract void handleKey(int key);

	/**
	 * The distance from part A to part B as the layouts place them about the screen's centre, in
	 * y when vertical, else in x.
	 */
	final int computeSize(final int layoutA, final int partA, final int layoutB,
			final int partB, final boolean vertical) {
		// Both ends are measured about the same centre, so the centre cancels out. With the shop
		// table, parts 2 (y -104) and 3 (y 104) are 208 apart vertically.
		final short[] a = this.measure(layoutA, partA);
		final short[] b = this.measure(layoutB, partB);
		final int axis = vertical ? 1 : 0;
		return b[axis] - a[axis];
	}

	final void drawFrame(final Graphics graphics, final int layout, final int part) {
		final short[] at = this.measure(layout, part);
		// The part number also serves as the frame index into the frame strip, and -1 asks
		// drawImage for no transform.
		this.renderer.drawImage(graphics, this.renderer.frameImage, at[0], at[1],
				part, -1, null);
	}

	final void drawArrow(final Graphics graphics, final int x, final int y,
			final int transform) {
		this.renderer.drawImage(graphics, this.renderer.arrowImage, x, y, 4,
				transform, null);
	}

	/** The cursor goes back to the first item, with no submenu open. */
	final void onClose() {
		this.selected = 0;
		this.subSelected = 0;
		this.subMenu = 0;
	}

	private short[] measure(final int layout, final int part) {
		return this.renderer.measureFrame(null,
				this.renderer.frameImage, Display.width / 2,
				Display.height / 2, layout, part);
	}
}
