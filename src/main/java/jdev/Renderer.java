/*
 * Drawing helpers over the canvas: strip images in plain colours, a fixed shop table for placing
 * frames, rounded panels and single-frame blits. Every layout id resolves to the shop's table, and
 * refresh only asks the canvas to repaint later.
 */
package jdev;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer {
	/** Layout 7, the shop's: x and y from the centre for parts 0 to 3. */
	private static final short[] SHOP_LAYOUT = { 0, 0, -84, 100, -80, -104, -80, 104 };

	// Blank placeholder art: strips of square frames, each image one plain colour.
	final Image frameImage = Renderer.placeholder(24, 10, 0xF0D090);
	final Image cursorImage = Renderer.placeholder(10, 6, 0xD02020);
	final Image arrowImage = Renderer.placeholder(8, 5, 0x2060D0);

	/**
	 * Entry 2 holds the nine shop item names joined by newlines; entries 0 and 1 are null.
	 */
	final String[] menuTexts = { null, null,
			"Siêu Cấp Linh Khí\nKinh nghiệm x5\n50000 lượng bạc\nTăng 5 cấp\n"
					+ "Tự động hồi máu\nHình thái khinh công\nTẩy điểm kỹ năng\n"
					+ "Mở khóa rương báu\nTụ Linh Thạch" };
	final byte[] purchaseState = new byte[8];
	final byte[] purchaseCount = new byte[11];

	private final Canvas canvas;

	Renderer(final Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * The strip is frames squares wide and one square high, so drawImage can cut frame k at x = k
	 * * size. For the frame strip that gives 240 by 24.
	 */
	private static Image placeholder(final int size, final int frames, final int color) {
		final Image image = Image.createImage(size * frames, size);
		final Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, size * frames, size);
		return image;
	}

	/** The {x, y} of a part of the layout drawn about (cx, cy). */
	final short[] measureFrame(short[] out, final Image image, final int cx,
			final int cy, final int layout, final int part) {
		if (out == null) {
			out = new short[2];
		}
		// The image and layout are ignored, and part picks a pair in the table. Part 1 about (cx,
		// cy) lands at (cx - 84, cy + 100), and a part above 3 runs off the table.
		out[0] = (short) (cx + Renderer.SHOP_LAYOUT[part * 2]);
		out[1] = (short) (cy + Renderer.SHOP_LAYOUT[part * 2 + 1]);
		return out;
	}

	/**
	 * A filled rounded rectangle with a border; the last two give the frame's style, which the
	 * placeholder art does not use.
	 */
	final void drawPanel(final Graphics graphics, final int x, final int y,
			final int width, final int height, final int fill, final int arcWidth,
			final int arcHeight, final int border, final int style, final int depth) {
		graphics.setColor(fill);
		graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		graphics.setColor(border);
		// Drawing the outline one pixel smaller keeps its right and bottom edges inside the filled
		// area, since drawRoundRect covers width + 1 pixels.
		graphics.drawRoundRect(x, y, width - 1, height - 1, arcWidth, arcHeight);
	}

	/** One frame of the image; transform is a Sprite.TRANS_* value, -1 for none. */
	final void drawImage(final Graphics graphics, final Image image, final int x,
			final int y, final int frame, final int transform, final Object unused) {
		final int size = image.getHeight();
		// The image's height is taken as the frame size, so the frames are assumed to be squares
		// laid side by side.
		graphics.drawRegion(image, frame * size, 0, size, size,
				transform == -1 ? Sprite.TRANS_NONE : transform, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	final void refresh() {
		this.canvas.repaint();
	}
}
