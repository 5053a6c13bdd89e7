/*
 * Keeps the renderer's purchase state and counts as one record: execute writes them, and load,
 * called from the canvas constructor, copies them back. Storage errors are swallowed in both
 * directions.
 */
package jdev;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Saves what was bought in a RecordStore; the canvas reads it back when built. */
public final class PurchaseTask {
	private static final String STORE = "purchases";

	private final Renderer renderer;

	PurchaseTask(final GameContext context) {
		this.renderer = context.renderer;
	}

	final void execute() {
		final byte[] state = this.renderer.purchaseState;
		final byte[] count = this.renderer.purchaseCount;
		// The 8 state bytes are followed by the 11 count bytes in one 19-byte record. load splits
		// the record at the same point, so both array sizes must stay in step with it.
		final byte[] data = new byte[state.length + count.length];
		System.arraycopy(state, 0, data, 0, state.length);
		System.arraycopy(count, 0, data, state.length, count.length);
		try {
			final RecordStore store = RecordStore.openRecordStore(PurchaseTask.STORE, true);
			// The first record added to a new store gets id 1, which is why later saves overwrite
			// record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (final RecordStoreException e) {
			// not saved: the purchase holds for this run only
		}
	}

	static void load(final Renderer renderer) {
		try {
			// Opening with create set to true makes an empty store on the first run, which then
			// simply has no records.
			final RecordStore store = RecordStore.openRecordStore(PurchaseTask.STORE, true);
			if (store.getNumRecords() != 0) {
				final byte[] data = store.getRecord(1);
				System.arraycopy(data, 0, renderer.purchaseState, 0,
						renderer.purchaseState.length);
				System.arraycopy(data, renderer.purchaseState.length,
						renderer.purchaseCount, 0, renderer.purchaseCount.length);
			}
			store.closeRecordStore();
		} catch (final RecordStoreException e) {
			// nothing saved yet
		}
	}
}
