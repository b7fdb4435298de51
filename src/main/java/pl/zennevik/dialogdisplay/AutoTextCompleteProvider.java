package pl.zennevik.dialogdisplay;

import android.content.Context;
import android.widget.MultiAutoCompleteTextView;

import java.util.List;

/**
 * Interface to be implemented by classes, when you wish to use the autocomplete annotation feature
 */

public interface AutoTextCompleteProvider {
	/**
	 * Keyed by field name. Spinners may insert an entry at index 0, so the returned list must be
	 * mutable.
	 */
	List<String> getDialogDataForAdapter(String fieldName, Context ctx);
	MultiAutoCompleteTextView.Tokenizer getAutoTextCompleteTokenizer(String fieldName, Context ctx);
}
