/*
 * Runs a chain of dialogs one after another, each asking a question, informing, or collecting
 * typed input. Builder links blocks into a singly linked list and starts the first. Accepting a
 * block validates its input and asks its callback, then dismisses it and starts the next block;
 * the last block reports BLOCKS_FINISHED to its own callback. Cancelling reports failure and
 * continues unless the block breaks on cancel.
 */
package pl.zennevik.dialogblocks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pl.zennevik.util.R;
import pl.zennevik.util.util.ColorBase;
import pl.zennevik.util.util.Toaster;
import pl.zennevik.util.util.Util;

public class DialogBlock {

	public enum BlockAction {
		YES_NO,
		DO_YOU_WANT_TO_SAVE,
		ARE_YOU_SURE_TO_DELETE,
		INSERT_PASSWORD,
		INSERT_EMAIL,
		INSERT_DIGITS,
		INSERT_TEXT,
		INFORM,
		BLOCKS_FINISHED;
	}

	public static abstract class DialogBlockListener implements DialogBlockCallback {
	}

	public static class Builder {
		DialogBlock currentBlock;
		DialogBlock firstBlock = null;
		Activity ctx;

		public Builder(Activity activity) {
			ctx = activity;
			// Sets the static colorBase shared by all blocks.
			colorBase = ColorBase.getGlobalInstance(activity);
		}

		public Builder addBlock(DialogBlock newDialogBlock) {
			// Blocks get their activity here, so a block must be added to a Builder before
			// start().
			newDialogBlock.ctx = ctx;
			if (firstBlock == null) {
				currentBlock = newDialogBlock;
				firstBlock = newDialogBlock;
			} else {
				currentBlock.nextBlock = newDialogBlock;
				currentBlock = newDialogBlock;
			}
			return this;
		}
		
		/**
		 * Needs at least one addBlock call, since firstBlock starts null.
		 */
		public void start() {
			firstBlock.start();
		}
	}

	DialogBlockCallback callback;
	BlockAction action;
	Activity ctx;
	int id = -1;
	DialogBlock nextBlock;
	boolean breakOnCancel;
	AlertDialog dialog = null;
	String customTitle, details;
	EditText input;
	static ColorBase colorBase;

	public DialogBlock(DialogBlockCallback dialogBlockListener, BlockAction action, int id,
			boolean breakOnCancel) {
		callback = dialogBlockListener;
		this.action = action;
		this.id = id;
		this.breakOnCancel = breakOnCancel;
	}

	/**
	 * A custom dialog is shown as is: prepareViews isn't run, so the block's buttons, input and
	 * listeners aren't attached to it.
	 */
	public DialogBlock setCustomDialog(AlertDialog dialog) {
		this.dialog = dialog;
		return this;
	}

	public DialogBlock setCustomTitle(String text) {
		customTitle = text;
		return this;
	}

	public DialogBlock setCustomTitle(Context context, int textId) {
		customTitle = context.getString(textId);
		return this;
	}

	public DialogBlock setDetails(String text) {
		details = text;
		return this;
	}

	public void start() {
		if (dialog == null) {
			dialog = prepareDialog();
		}
		dialog.show();
	}

	private AlertDialog prepareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		View dialogView = ctx.getLayoutInflater().inflate(R.layout.insert_dialog, null);
		builder.setView(dialogView);
		prepareViews(dialogView);
		return builder.create();
	}

	private void prepareViews(View dialogView) {
		input = (EditText) dialogView.findViewById(R.id.insert_input);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Util.setImeVisibility(hasFocus, input, ctx);
			}
		});
		TextView detailsTextView = (TextView) dialogView.findViewById(R.id.insert_details);
		TextView titleTextView = (TextView) dialogView.findViewById(R.id.insert_title);
		setText(detailsTextView, details);
		setText(titleTextView, customTitle);
		View cancelButton = dialogView.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(dismissListener);
		View selectButton = dialogView.findViewById(R.id.button_select);
		selectButton.setOnClickListener(acceptListener);
		ColorBase.appendToView(cancelButton, true);
		ColorBase.appendToView(selectButton, true);
		ColorBase.appendToView(titleTextView, true);
		// An INFORM dialog keeps only the accept button.
		if (action == BlockAction.INFORM) {
			cancelButton.setVisibility(View.GONE);
		}
		setInputType(input, detailsTextView);
	}

	private void setText(TextView textView, String text) {
		if(text != null) textView.setText(text);
	}

	private boolean isInputAction() {
		return 	action == BlockAction.INSERT_PASSWORD | 
				action == BlockAction.INSERT_EMAIL | 
				action == BlockAction.INSERT_DIGITS |
				action == BlockAction.INSERT_TEXT;
	}
	
	private void setInputType(EditText editText, TextView detailsView) {
		// Input actions hide the details text; other actions hide the input field. INSERT_TEXT
		// keeps the layout's own input type.
		if (isInputAction()) {
			detailsView.setVisibility(View.GONE);
			switch (action) {
			case INSERT_PASSWORD:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			case INSERT_EMAIL:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case INSERT_DIGITS:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			default:
			}
		} else {
			editText.setVisibility(View.GONE);
		}
	}

	protected boolean isInformDialog() {
		return action == BlockAction.INFORM;
	}
	
	/**
	 * Only INSERT_EMAIL is checked; every other action passes.
	 */
	protected boolean isInputDataGood() {
		String value = getInputData();
		switch(action)
		{
		case INSERT_EMAIL:
			return Util.isValidEmail(value);
		default:
			return true;
		}
	}
	
	/**
	 * The next block starts before this one clears its fields; with no next block the callback
	 * gets success true, a null value and id -1.
	 */
	protected void onBlockFinished() {
		if (nextBlock != null) {
			nextBlock.start();
		} else {
			callback.onValueReturned(true, null, BlockAction.BLOCKS_FINISHED, -1);
		}
		nextBlock = null;
		utilize();
	}

	private void utilize() {
		action = null;
		dialog = null;
		callback = null;
	}

	View.OnClickListener acceptListener = new View.OnClickListener() {
		public void onClick(View v) {
			// INFORM blocks skip validation and the callback and simply advance.
			if (!isInformDialog()) {
				if (!isInputDataGood()) {
					displayErrorMessage(-1);
					return;
				}
				// A non-zero result keeps the dialog open and shows that message id, or the
				// default error for -1.
				int resultCode = callback.onValueReturned(true, getInputData(), action, id);
				if(resultCode != 0)
				{
					displayErrorMessage(resultCode);
					return;
				}
			}
			// Dismiss must come first, because onBlockFinished nulls dialog.
			dialog.dismiss();
			onBlockFinished();
		}
	};

	View.OnClickListener dismissListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The callback's return value is ignored on cancel; with breakOnCancel the chain stops
			// here and BLOCKS_FINISHED is not sent.
			callback.onValueReturned(false, null, action, id);
			dialog.dismiss();
			if (!breakOnCancel) onBlockFinished();
		}
	};

	/**
	 * Non-input actions return null, so a YES_NO accept passes a null value to the callback.
	 */
	protected String getInputData() {
		if(isInputAction())
		{
			return input.getText().toString();
		}
		return null;
	}
	
	protected void displayErrorMessage(int messageId) {
		Toaster.toast(ctx, messageId == -1 ? R.string.insertDialog_error : messageId);
	}

}
