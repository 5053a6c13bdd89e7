/*
 * Holds the map's layer offsets and the entities placed on it.
 */
package jdev;

import java.util.Vector;

public final class World {
	/** [0] the first layer's offset. */
	final int[][] offset = new int[1][2];
	/** Rows of short {id, x, y, a, b}. */
	final Vector entities = new Vector();
}
