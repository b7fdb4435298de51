package pl.zennevik.dialogblocks;

/**
 * Also called with success false and a null value on cancel, and once with BLOCKS_FINISHED and id
 * -1 after the last block.
 */
public interface DialogBlockCallback {
	/**
	 * @return 0 to close the dialog, otherwise the id of an error message to show
	 *         (-1 for the default one) while the dialog stays open.
	 */
	public int onValueReturned(boolean success, String returnedValue, DialogBlock.BlockAction blockAction, int id);
}
