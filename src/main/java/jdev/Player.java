/*
 * The player's silver, level, experience, skills, equipment and a bag of six rows.
 */
package jdev;

public final class Player {
	/** A new game: enough silver for one 30000 purchase. */
	int gold = 30000;
	/** [0] x, [1] y, [5] level. */
	final int[] stats = { 0, 0, 0, 0, 0, 1 };
	int exp;
	/** Where this level starts, where the next starts. */
	final int[] expRange = { 0, 100 };
	int chapter = 1;
	/** [i][1] the points spent in skill i. */
	final int[][] flags = new int[17][2];
	int bonus;
	final int[] equipped = { -1, -1, -1, -1 };

	private final int[][] bag = new int[6][];

	/** Each time exp reaches the next level's start, the level rises by one. */
	final void addExp(final int amount, final boolean flag) {
		this.exp += amount;
		// For example, from level 1 with range {0, 100}, adding 250 gives level 2 with range {100,
		// 300}. Each new span is 100 times the new level.
		while (this.exp >= this.expRange[1]) {
			++this.stats[5];
			this.expRange[0] = this.expRange[1];
			this.expRange[1] += 100 * this.stats[5];
		}
	}

	/** Whether the bag takes the item; with add, it goes into the first free row. */
	final boolean hasItem(final int id, final int a, final int b, final boolean add) {
		// Returns true as soon as any row is free, whatever the id, and false only when all six
		// rows are taken.
		for (int i = 0; i < this.bag.length; ++i) {
			if (this.bag[i] == null) {
				if (add) {
					this.bag[i] = new int[] { id, a, b };
				}
				return true;
			}
		}
		return false;
	}
}
