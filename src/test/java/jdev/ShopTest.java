/*
 * Drives the whole shop on a headless emulator. Each test builds a fresh canvas, queues phone key
 * codes and steps the loop by hand, then checks the player, the purchase bytes, the world or
 * painted pixels. Billing answers unpaid unless a test calls setPaid, and the static shop and
 * billing state is reset before each test.
 */
package jdev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.microemu.app.Headless;

import billing.Billing;

public class ShopTest {
	/**
	 * Dialogs block until a key arrives, so a test that queues too few keys would hang without
	 * this limit.
	 */
	@Rule
	public final Timeout timeout = Timeout.seconds(20);

	private Display display;
	private GameContext context;
	private Player player;
	private byte[] state;

	@BeforeClass
	public static void startHost() {
		System.setProperty("java.awt.headless", "true");
		// The record stores live in memory, so nothing persists past the test run.
		Headless.main(new String[] { "--rms", "memory" });
	}

	@Before
	public void newGame() throws Exception {
		if (RecordStore.listRecordStores() != null) {
			RecordStore.deleteRecordStore("purchases");
		}
		Billing.setPaid(false);
		// Static fields survive from one test to the next, so they are reset by hand here.
		ShopScreen.pending = 0;
		this.restart();
	}

	/** Builds the canvas as the MIDlet does. */
	private void restart() {
		// The loop thread is never started, so the null MIDlet is never reached; the tests call
		// step themselves.
		this.display = new Display(null);
		this.context = this.display.context;
		this.player = this.context.player;
		this.state = this.context.renderer.purchaseState;
	}

	/** Presses the keys as the phone does and runs the loop until it has used them all. */
	private void press(final int... keys) {
		// All keys are queued before stepping, because a dialog opened inside handleKey reads its
		// answers straight from this queue and would otherwise wait forever.
		for (final int key : keys) {
			this.display.keyPressed(key);
		}
		while (!this.context.events.isEmpty()) {
			this.display.step();
		}
	}

	/** Moves down to the item, presses fire, then answers the dialogs with the keys. */
	private void buy(final int item, final int... answers) {
		for (int i = 0; i < item; ++i) {
			this.press(-2);
		}
		// Fire is only queued here. press then adds the answers behind it and steps, so any dialog
		// that fire opens finds them waiting.
		this.display.keyPressed(-5);
		this.press(answers);
	}

	private int pixel(final int x, final int y) {
		final Image image = Image.createImage(Display.width, Display.height);
		this.display.paint(image.getGraphics());
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void startingShowsTheShop() {
		assertTrue(this.context.screen instanceof ShopScreen);
		assertEquals(7, this.context.screen.rowSizes[1]);
		assertEquals(26, this.context.screen.rowSizes[2]);
		assertEquals(0xFFE9BD, this.pixel(12, 110));
		// The red of the cursor placeholder, on the first row.
		assertEquals(0xD02020, this.pixel(131, 29));
	}

	@Test
	public void keysMoveWrapAndJumpAndTheListScrolls() {
		// The expected values imply nine items and a jump of six. Right goes from 0 to 6 and then
		// clamps at 8; left goes from 8 to 2 and then clamps at 0.
		final int[][] moves = { { -1, 8 }, { 56, 0 }, { -4, 6 }, { 54, 8 }, { -3, 2 },
				{ 52, 0 }, { 50, 8 } };
		for (int i = 0; i < moves.length; ++i) {
			this.press(moves[i][0]);
			assertEquals(moves[i][1], this.context.screen.selected);
		}
		// With 7 visible rows of 26 pixels, item 8 sits in the seventh visible row, so the list
		// has scrolled down by two.
		assertEquals(0xD02020, this.pixel(131, 29 + 6 * 26));
	}

	@Test
	public void rightSoftKeyFirstRunsOnCloseWhenPendingThenCloses() {
		ShopScreen.pending = 1;
		this.press(-2, -2, -7);
		assertEquals(0, this.context.screen.selected);
		assertEquals(0, ShopScreen.pending);
		assertFalse(this.context.shouldExit);
		this.display.keyPressed(-7);
		this.display.keyPressed(-2);
		// One step leaves the queue empty, so the -2 queued after the close key is never handled
		// as a move.
		this.display.step();
		assertTrue(this.context.shouldExit);
		assertTrue(this.context.events.isEmpty());
	}

	@Test
	public void item0AsksThenBuysWithSilver() {
		// -7 answers the question no; the -6 below answers yes.
		this.buy(0, -7);
		assertEquals(30000, this.player.gold);
		this.press(-5, -6, -5);
		assertEquals(0, this.player.gold);
		assertEquals(2, this.state[0]);
	}

	@Test
	public void tooLittleSilverChangesNothing() {
		this.player.gold = 29999;
		// 29999 is one short of the 30000 price.
		this.buy(0, -6, -5);
		assertEquals(29999, this.player.gold);
		assertEquals(0, this.state[0]);
	}

	@Test
	public void purchaseIsKeptAcrossRestart() {
		this.buy(0, -6, -5);
		this.restart();
		// After the restart one key is enough and no silver is spent, so the reloaded bytes mark
		// the item as already bought.
		this.buy(0, -5);
		assertEquals(30000, this.player.gold);
		assertEquals(2, this.state[0]);
	}

	@Test
	public void item4BuysAutoHeal() {
		this.buy(4, -5, -5);
		assertEquals(0, this.player.gold);
		assertEquals(1, this.state[3]);
	}

	@Test
	public void item7UnlocksOnceWithOneMessage() {
		// 53, the 5 key, counts as yes, and the final -2 moves the cursor to item 8.
		this.buy(7, 53, -5, -2);
		assertEquals(15000, this.player.gold);
		assertEquals(1, this.state[4]);
		assertEquals(8, this.context.screen.selected);
		this.press(-1, -5, -5);
		assertEquals(15000, this.player.gold);
	}

	@Test
	public void item8PutsTheStoneInTheBag() {
		this.buy(8, -5, -5);
		assertEquals(15000, this.player.gold);
		assertTrue(this.context.world.entities.isEmpty());
	}

	@Test
	public void item8DropsTheStoneNearThePlayerWhenTheBagIsFull() {
		while (this.player.hasItem(1, 0, 0, true)) {
		}
		this.player.stats[0] = 32;
		this.player.stats[1] = 48;
		this.context.world.offset[0][0] = 16;
		this.context.world.entities.addElement(new short[] { 5, 48, 48, 0, 0 });
		this.buy(8, -5, -5);
		assertEquals(2, this.context.world.entities.size());
		// With the bag full, the stone goes to the first free ring-one spot around the taken (48,
		// 48), which is up and to the left at (32, 32).
		assertArrayEquals(new short[] { 131, 32, 32, 6, 5 },
				(short[]) this.context.world.entities.elementAt(1));
	}

	@Test
	public void unpaidBillingRefusesAndChangesNothing() {
		this.player.chapter = 2;
		// Each fire on a billed item is refused without a box taking a key, so the moves alone end
		// on item 6.
		this.press(-2, -5, -2, -5, -2, -5, -2, -2, -5, -2, -5);
		assertEquals(6, this.context.screen.selected);
		assertArrayEquals(new byte[8], this.state);
		assertEquals(30000, this.player.gold);
		assertEquals(1, this.player.stats[5]);
		assertEquals(0, this.player.bonus);
	}

	@Test
	public void item1SetsExperienceTimesFiveOnce() {
		Billing.setPaid(true);
		this.buy(1);
		assertEquals(4, this.state[1]);
		this.restart();
		// The repeat answers with a box that takes the -2, so the cursor stays on item 1.
		this.buy(1, -2);
		assertEquals(1, this.context.screen.selected);
	}

	@Test
	public void item2AddsSilverUpToTheCap() {
		Billing.setPaid(true);
		this.player.gold = 960000;
		this.buy(2);
		// 960000 plus the item's silver passes 999999, which is kept as the cap.
		assertEquals(999999, this.player.gold);
	}

	@Test
	public void item3AddsFiveLevels() {
		Billing.setPaid(true);
		this.buy(3);
		assertEquals(6, this.player.stats[5]);
		assertEquals(1, this.state[2]);
	}

	@Test
	public void item3IsBlockedAtLevel99() {
		Billing.setPaid(true);
		this.player.stats[5] = 99;
		this.buy(3, -5);
		assertEquals(99, this.player.stats[5]);
		assertEquals(0, this.state[2]);
	}

	@Test
	public void items5And6OpenAfterChapter1() {
		Billing.setPaid(true);
		// In chapter 1, items 5 and 6 each answer fire with a box that takes the next key (-2,
		// then -1), so the cursor ends on 6.
		this.buy(5, -2);
		this.press(-2, -5, -1);
		assertEquals(6, this.context.screen.selected);
		assertEquals(0, this.state[7]);
		this.player.chapter = 2;
		this.press(-1, -5, -5);
		assertEquals(1, this.state[7]);
	}

	@Test
	public void item6ResetsSkillPoints() {
		Billing.setPaid(true);
		this.player.chapter = 2;
		this.player.flags[3][1] = 4;
		this.player.flags[16][1] = 2;
		this.player.equipped[0] = 3;
		this.player.equipped[1] = 16;
		this.buy(6, -5);
		// The 4 points from skill 3 plus 1 of skill 16's 2 make the 5 refunded; skill 16 keeps a
		// point and stays equipped.
		assertEquals(5, this.player.bonus);
		assertEquals(0, this.player.flags[3][1]);
		assertEquals(1, this.player.flags[16][1]);
		assertArrayEquals(new int[] { -1, 16, -1, -1 }, this.player.equipped);
	}
}
