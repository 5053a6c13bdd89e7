/*
 * Shared game state handed to every screen: the renderer, player, world, message texts, the key
 * queue and the dirty bits the loop checks before repainting. Purchases made with real money are
 * charged through the billing class.
 */
package jdev;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import billing.Billing;

public final class GameContext {
	final Renderer renderer;
	final Player player = new Player();
	final World world = new World();
	final String[] texts = new String[105];
	final Vector events = new Vector();
	final int[] animTicks = new int[1];
	int dirtyFlags;
	boolean shouldExit;
	BaseScreen screen;

	GameContext(final Canvas canvas) {
		this.renderer = new Renderer(canvas);
		// Only entries 90 and 104 are filled; every other text is null.
		this.texts[90] = "Điểm kỹ năng đã được tẩy và hoàn lại.";
		this.texts[104] = "Hình thái khinh công đã được mở.";
	}

	/**
	 * Opens a screen. This part of the game holds only the shop, 7; any other id leaves the
	 * current screen in place.
	 */
	final void changeScreen(final int screen, final int ticks, final boolean fade) {
		if (screen == 7) {
			BaseScreen.state = 7;
			this.screen = new ShopScreen(this);
		}
	}

	final void update(final int part, final boolean now) {
		// Sets bit number part, so part 0 gives 1; Java takes the shift count modulo 32.
		this.dirtyFlags |= 1 << part;
		if (now) {
			this.renderer.refresh();
		}
	}

	/**
	 * The nearest spot to (x, y) that no entity row holds, searched in rings a tile wider each
	 * time.
	 */
	final void findPlace(final int x, final int y, final short[] out) {
		// The search has no bound and runs until a free spot is found.
		for (int ring = 0;; ++ring) {
			final int side = 2 * ring + 1;
			next: for (int i = 0; i < side * side; ++i) {
				final int dx = i % side - ring;
				final int dy = i / side - ring;
				// Only cells on the ring's border are tried, since the inner cells were tried by
				// earlier rings. Cells run row by row from the top-left, 16 units apart, so with
				// (48, 48) taken, ring 1 first tries and returns (32, 32).
				if (Math.max(Math.abs(dx), Math.abs(dy)) != ring) {
					continue;
				}
				out[0] = (short) (x + dx * 16);
				out[1] = (short) (y + dy * 16);
				for (int e = 0; e < this.world.entities.size(); ++e) {
					final short[] row = (short[]) this.world.entities.elementAt(e);
					if (row[1] == out[0] && row[2] == out[1]) {
						continue next;
					}
				}
				return;
			}
		}
	}

	/**
	 * The game's paid purchase: true only when the carrier's billing was paid for the messages.
	 */
	final boolean checkEvent(final int item, final String code, final int count,
			final int slot) {
		return Billing.charge(code, count);
	}
}
