/*
 * Runs a shop menu. The constructor sizes the list rows to the frame area. drawMenu draws a
 * scrolling list of nine entries with a bobbing cursor, plus an optional two-entry sub-panel.
 * handleKey moves the selection or, on confirm, applies the chosen entry's purchase rules to
 * player gold, the renderer's purchaseState and purchaseCount arrays, and PurchaseTask. The
 * methods share selected, subMenu, subSelected and rowSizes. Every key press ends by setting state
 * to 7 and raising bit 0 of dirtyFlags, which drawMenu clears once it has drawn.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends BaseScreen {
	/**
	 * When nonzero, the close key calls onClose and resets this to 0 instead of leaving the screen
	 * through changeScreen.
	 */
	public static int pending;

	public ShopScreen(final GameContext context) {
		super(context);
		this.renderer = context.renderer;
		// The usable list height is what computeSize gives for frame parts 2 and 3, less 8,
		// matching the 8-pixel top inset drawMenu uses before the first row.
		final int increment = this.computeSize(ShopScreen.state, 2,
				ShopScreen.state, 3, true) - 8;
		this.itemCount = 9;
		// The row pitch spreads the height over nine entries with a floor of 26, and the
		// visible-row count is then height / pitch, capped at nine. For a height of 200, 200/9 =
		// 22 is raised to 26, and 200/26 = 7 rows show.
		this.rowSizes[2] = (byte) (increment / this.itemCount);
		if (this.rowSizes[2] < 26) {
			this.rowSizes[2] = 26;
		}
		this.rowSizes[1] = (byte) (increment / this.rowSizes[2]);
		if (this.rowSizes[1] > this.itemCount) {
			this.rowSizes[1] = (byte) this.itemCount;
		}
	}

	final void drawMenu(final Graphics graphics) {
		this.drawFrame(graphics, ShopScreen.state, 0);
		// -1 means the selected entry was not among the drawn rows, so no cursor is drawn.
		int rightOffset = -1;
		int bottomOffset = -1;
		final short[] offset = this.renderer.measureFrame(null,
				this.renderer.frameImage, Display.width / 2,
				Display.height / 2, ShopScreen.state, 2);
		final short left = offset[0];
		final short top = offset[1];
		final short[] offset2 = this.renderer.measureFrame(null,
				this.renderer.frameImage, Display.width / 2,
				Display.height / 2, ShopScreen.state, 3);
		this.renderer.drawPanel(graphics, left, top, Display.width - (left << 1),
				offset2[1] - top, 16771517, 16, 16, 0, 5, 3);
		final int visibleCount = this.rowSizes[1];
		int startIndex = 0;
		int pageIndex = 0;
		int currentY = 0;
		// The window scrolls so the selection stays on the last visible row once it passes the
		// window. With 7 visible rows and selected 8, startIndex is 2 and entries 2 to 8 are
		// drawn.
		startIndex = this.selected - visibleCount + 1;
		if (startIndex < 0) {
			startIndex = 0;
		}
		currentY = top + 8;
		final int stepY = this.rowSizes[2];
		for (int row = 0; row < visibleCount; ++row) {
			pageIndex = (row + startIndex) % this.itemCount;
			this.renderer.drawImage(graphics, this.renderer.frameImage,
					Display.width / 2, currentY, 9, -1, null);
			// Entry labels are the newline-separated lines of menuTexts[2], indexed by entry
			// number.
			final String value = Display.splitLines(
					this.renderer.menuTexts[2], '\n')[pageIndex];
			Display.drawText(value,
					Display.width / 2 - Display.font.stringWidth(value) / 2,
					currentY + 3, graphics, 5912108, 13669736, 20);
			if (pageIndex == this.selected) {
				// The cursor sits 40 pixels right of centre and 12 pixels below the row top.
				rightOffset = Display.width / 2 + 30 + 10;
				bottomOffset = currentY + 10 + 2;
			}
			currentY += stepY;
		}
		if (rightOffset != -1 && bottomOffset != -1) {
			// Counting animTicks[0] up from 0, the offset gives 1,1,2,2,3,3 and then repeats.
			// While a sub-panel is open it is held at 0, so only the sub-panel cursor moves.
			int border = this.context.animTicks[0] / 2 % 3 + 1;
			if (this.subMenu != 0) {
				border = 0;
			}
			this.renderer.drawImage(graphics, this.renderer.cursorImage,
					rightOffset + border, bottomOffset + border, 5, 2, null);
		}
		// The sub-panel is 150 by 96, placed at centre minus 75 and centre minus 48. It holds two
		// rows 30 pixels apart, taking text from menuTexts[12 + subMenu], so subMenu 1 reads index
		// 13.
		if (this.subMenu > 0) {
			final int subWidth = 150;
			final int subHeight = 96;
			final int subX = Display.width / 2 - 70 - 5;
			final int subY = Display.height / 2 - 48;
			this.renderer.drawPanel(graphics, subX, subY, subWidth, subHeight,
					16771517, 16, 16, 0, 5, 3);
			for (int j = 0; j < 2; ++j) {
				this.renderer.drawImage(graphics, this.renderer.frameImage,
						Display.width / 2,
						Display.height / 2 - 48 + j * 30 + 15, 9, -1, null);
				final String txt = Display.splitLines(
						this.renderer.menuTexts[13 + this.subMenu - 1], '\n')[j];
				Display.drawText(txt,
						Display.width / 2 - Display.font.stringWidth(txt) / 2,
						Display.height / 2 - 48 + j * 30 + 15 + 3, graphics,
						5912108, 13669736, 20);
				// This reuses the main cursor variables, so the sub-panel cursor takes the
				// position of subSelected.
				if (j == this.subSelected) {
					rightOffset = Display.width / 2 + 30 + 10;
					bottomOffset = Display.height / 2 - 48 + j * 30 + 15 + 10 + 2;
				}
			}
			if (rightOffset != -1 && bottomOffset != -1) {
				final int n2 = this.context.animTicks[0] / 2 % 3 + 1;
				this.renderer.drawImage(graphics, this.renderer.cursorImage,
						rightOffset + n2, bottomOffset + n2, 5, 2, null);
			}
			this.drawArrow(graphics, Display.width / 2 - 70, Display.height / 2 + 48, 3);
		}
		// Arrows mark the top and bottom edges of the list area.
		this.renderer.drawImage(graphics, this.renderer.arrowImage,
				Display.width / 2 - 4, top - 2, 4, 2, null);
		this.renderer.drawImage(graphics, this.renderer.arrowImage,
				Display.width / 2 - 4, offset2[1] - 10, 4, 3, null);
		final short[] offset3 = this.renderer.measureFrame(null,
				this.renderer.frameImage, Display.width / 2,
				Display.height / 2, ShopScreen.state, 1);
		this.drawArrow(graphics, Display.width - offset3[0], offset3[1], 3);
		// Clears the redraw request that handleKey raises.
		this.context.dirtyFlags = 0;
	}

	/**
	 * -7 is back. -5, -6 and 53 (digit 5) confirm. -1 to -4 and the digits 2, 4, 6 and 8 (codes 50
	 * to 56) navigate, either the main list or the two sub-panel rows.
	 */
	final void handleKey(final int key) {
		switch (key) {
		case -7: {
			if (this.subMenu == 0) {
				if (ShopScreen.pending != 0) {
					this.onClose();
					ShopScreen.pending = 0;
					return;
				}
				// Leaving the shop switches screen, empties and trims the event queue, and sets
				// shouldExit.
				this.context.changeScreen(0, 14, true);
				this.context.events.removeAllElements();
				this.context.events.trimToSize();
				this.context.shouldExit = true;
			} else {
				// Back inside a sub-panel only closes it and resets its selection to the first
				// row.
				this.subSelected = 0;
				this.subMenu = 0;
			}
			this.renderer.refresh();
			break;
		}
		default: {
			break;
		}
		case -5:
		case -6:
		case 53: {
			if (this.subMenu == 0) {
				switch (this.selected) {
				case 0: {
					// Blocked when already bought (state 2) or when purchaseCount[2] is at least
					// 1. Only the first case shows a message.
					if (this.renderer.purchaseState[0] == 2
							|| this.renderer.purchaseCount[2] >= 1) {
						if (this.renderer.purchaseState[0] == 2) {
							DialogManager.forContext(this.context).show(
									"Đã mua Siêu Cấp Linh Khí", null, 2);
						}
						break;
					}
					if (DialogManager
							.forContext(this.context)
							.ask("Có cần tốn 30000 lượng bạc mua Siêu Cấp Linh Khí không",
							0)) {
						// Gold is checked before any deduction, so a refused purchase changes no
						// state.
						if (this.context.player.gold < 30000) {
							DialogManager.forContext(this.context).show(
									"Lượng bạc không đủ!", null, 2);
							break;
						}
						this.context.player.gold -= 30000;
						this.renderer.purchaseState[0] = 2;
						new PurchaseTask(this.context).execute();
						DialogManager.forContext(this.context).show(
								"Mua thành công!", null, 2);
						break;
					}
					break;
				}
				case 1: {
					// This entry costs no gold. It goes ahead only when checkEvent accepts it and
					// it is not already at state 4.
					if (this.renderer.purchaseState[1] == 4
							|| this.renderer.purchaseCount[0] >= 1
							|| !this.context.checkEvent(2, " IF3", 1, -1)) {
						if (this.renderer.purchaseState[1] == 4) {
							DialogManager
									.forContext(this.context)
									.show("Hiện tại bội số kinh nghiệm đã là 5 lần",
											null, 2);
						}
						break;
					}
					this.renderer.purchaseState[1] = 4;
					new PurchaseTask(this.context).execute();
					break;
				}
				case 2: {
					// Adds 50000 gold and then clamps to 999999, for example 980000 + 50000 =
					// 1030000, which becomes 999999. update(3, true) runs before the clamp.
					if (this.renderer.purchaseCount[1] < 1
							&& this.context.checkEvent(8, " IF9", 1, -1)) {
						this.renderer.purchaseCount[1] = 0;
						new PurchaseTask(this.context).execute();
						this.context.player.gold += 50000;
						this.context.update(3, true);
						if (this.context.player.gold > 999999) {
							this.context.player.gold = 999999;
						}
					}
					break;
				}
				case 3: {
					// Level 99 or above blocks the entry, but the message appears only at exactly
					// 99.
					if (this.context.player.stats[5] >= 99
							|| this.renderer.purchaseCount[7] >= 1
							|| !this.context.checkEvent(7, " IF8", 1, 7)) {
						if (this.context.player.stats[5] == 99) {
							DialogManager.forContext(this.context).show(
									"Cấp độ đã tối đa", null, 2);
						}
						break;
					}
					this.renderer.purchaseCount[7] = 0;
					// Adds, five times, the span between expRange[1] and expRange[0] as read at
					// each step, because addExp may change the range.
					for (int i = 0; i < 5; ++i) {
						this.context.player.addExp(this.context.player.expRange[1]
								- this.context.player.expRange[0], true);
					}
					++this.renderer.purchaseState[2];
					new PurchaseTask(this.context).execute();
					break;
				}
				case 4: {
					// Works like entry 0 at the same 30000 price, but records the purchase in
					// purchaseState[3] and blocks on any nonzero state.
					if (this.renderer.purchaseState[3] != 0
							|| this.renderer.purchaseCount[10] >= 1) {
						if (this.renderer.purchaseState[3] == 1) {
							DialogManager.forContext(this.context).show(
									"Đã mua", null, 2);
						}
						break;
					}
					if (DialogManager
							.forContext(this.context)
							.ask("Có cần tốn 30000 lượng bạc mua tự động hồi máu không",
							0)) {
						if (this.context.player.gold < 30000) {
							DialogManager.forContext(this.context).show(
									"Lượng bạc không đủ!", null, 2);
							break;
						}
						this.context.player.gold -= 30000;
						this.renderer.purchaseState[3] = 1;
						new PurchaseTask(this.context).execute();
						DialogManager.forContext(this.context).show(
								"Mua thành công!", null, 2);
						break;
					}
					break;
				}
				case 5: {
					// Locked until chapter 2. The lock message is skipped once purchaseState[7] is
					// 1.
					if (this.context.player.chapter <= 1) {
						if (this.renderer.purchaseState[7] != 1) {
							DialogManager
									.forContext(this.context)
									.show("Tính năng này sẽ mở sau khi mở cốt truyện",
											null, 2);
						}
						break;
					}
					if (this.renderer.purchaseCount[8] >= 1
							|| !this.context.checkEvent(11, " IF12", 1, 8)) {
						if (this.renderer.purchaseState[7] == 1) {
							DialogManager.forContext(this.context).show(
									"Đã mua hình thái khinh công", null, 2);
						}
						break;
					}
					this.renderer.purchaseState[7] = 1;
					new PurchaseTask(this.context).execute();
					DialogManager.forContext(this.context).show(
							this.context.texts[104], null, 2);
					break;
				}
				case 6: {
					if (this.context.player.chapter <= 1) {
						DialogManager
								.forContext(this.context)
								.show("Tính năng này sẽ mở sau khi mở cốt truyện",
										null, 2);
						break;
					}
					if (this.context.checkEvent(12, " IF13", 1, -1)) {
						// Refunds every point in flags[i][1] into bonus except one, which flag 16
						// keeps. For a total of 5, bonus gains 4 and flags[16][1] ends at 1.
						int bonus = 0;
						for (int i = 0; i < this.context.player.flags.length; ++i) {
							bonus += this.context.player.flags[i][1];
						}
						--bonus;
						this.context.player.bonus += bonus;
						for (int i = 0; i < this.context.player.flags.length; ++i) {
							this.context.player.flags[i][1] = 0;
						}
						this.context.player.flags[16][1] = 1;
						// Each of the four equipped slots not holding 16 is emptied to -1, so only
						// 16 can stay equipped.
						for (int i = 0; i < 4; ++i) {
							if (this.context.player.equipped[i] != 16) {
								this.context.player.equipped[i] = -1;
							}
						}
						DialogManager.forContext(this.context).show(
								this.context.texts[90], null, 2);
						break;
					}
					break;
				}
				case 7: {
					if (this.renderer.purchaseState[4] == 1) {
						DialogManager.forContext(this.context).show(
								"Đã mua mở khóa rương báu", null, 2);
						break;
					}
					if (DialogManager
							.forContext(this.context)
							.ask("Có cần tốn 15000 lượng bạc mua mở khóa rương báu không",
							0)) {
						// Costs 15000 and works once, recorded in purchaseState[4] = 1.
						if (this.context.player.gold >= 15000) {
							this.context.player.gold -= 15000;
							this.renderer.purchaseState[4] = 1;
							new PurchaseTask(this.context).execute();
							DialogManager.forContext(this.context).show(
									"Mua thành công!", null, 2);
						} else {
							DialogManager.forContext(this.context).show(
									"Lượng bạc không đủ!", null, 2);
						}
					}
					break;
				}
				case 8: {
					// This entry can be bought again and again, with each confirmation costing
					// 15000.
					if (DialogManager
							.forContext(this.context)
							.ask("Có cần tốn 15000 lượng bạc mua 1 Tụ Linh Thạch không",
							0)) {
						if (this.context.player.gold >= 15000) {
							this.context.player.gold -= 15000;
							if (!this.context.player.hasItem(131, 6, 5, true)) {
								// the item did not fit, so drop it on the map near the player
								final short[] array = new short[5];
								final short[] state3 = new short[2];
								int x = (short) this.context.player.stats[0]
										+ this.context.world.offset[0][0];
								final int y = (short) this.context.player.stats[1]
										+ this.context.world.offset[0][1];
								// The dropped entity record is [item 131, x, y, 6, 5], with x and
								// y being the free spot that findPlace chooses near the player's
								// world position.
								array[0] = 131;
								array[3] = 6;
								array[4] = 5;
								this.context.findPlace(x, y, state3);
								array[1] = state3[0];
								array[2] = state3[1];
								this.context.world.entities.addElement(array);
							}
							DialogManager.forContext(this.context).show(
									"Mua thành công!", null, 2);
						} else {
							DialogManager.forContext(this.context).show(
									"Lượng bạc không đủ!", null, 2);
						}
					}
					break;
				}
				}
			}
			this.renderer.refresh();
			break;
		}
		case -4:
		case -3:
		case -2:
		case -1:
		case 50:
		case 52:
		case 54:
		case 56: {
			if (this.subMenu == 0) {
				this.selected = (byte) Display.navigate(this.selected,
						this.itemCount, key, 6);
			} else {
				this.subSelected = (byte) Display.navigate(this.subSelected, 2,
						key, 6);
			}
			this.renderer.refresh();
			break;
		}
		}
		// Runs after every key, including ignored ones, marking the state and requesting a redraw
		// through bit 0.
		ShopScreen.state = 7;
		final GameContext context = this.context;
		context.dirtyFlags |= 0x1;
	}

	/**
	 * Returns twice the successor, so 3 gives 8 and -1 gives 0.
	 */
	public static int doubleNext(final int value) {
		return 2 * (value + 1);
	}
}
