/*
 * Sets up the dialog's buttons from DialogDisplayButton annotations on the class's fields, or adds
 * OK and Cancel when there are none. Once the dialog is shown, it replaces each button's click
 * handler. The new handler tags the clicked view with its button constant and forwards it to one
 * shared listener. setButtons must run on the builder before create, and setListeners must run on
 * the created dialog before show.
 */
package pl.zennevik.dialogdisplay;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;

import pl.zennevik.annotations.dialogdisplay.DialogDisplayButton;

public class ButtonManager {
	private Context ctx;
	private Class clazz;
	/**
	 * Receives every button click. The view's tag tells it which button was pressed.
	 */
	private View.OnClickListener listener;

	public ButtonManager(Context ctx, Class clazz, View.OnClickListener listener) {
		this.ctx = ctx;
		this.clazz = clazz;
		this.listener = listener;
	}

	/**
	 * Only fields declared directly on the class are scanned. If none carries DialogDisplayButton,
	 * an OK and a Cancel button are added so the dialog can still be accepted or closed.
	 */
	public void setButtons(AlertDialog.Builder builder) {
		Field fields[] = clazz.getDeclaredFields();
		boolean annotationsPresent = false;
		for(Field field: fields) {
			if (field.isAnnotationPresent(DialogDisplayButton.class)) {
				annotationsPresent = true;
				addButton(builder, field.getAnnotation(DialogDisplayButton.class));
			}
		}
		if (!annotationsPresent) {
			addButton(builder, "", 0, DialogDisplayButton.ButtonType.POSITIVE);
			addButton(builder, "", 0, DialogDisplayButton.ButtonType.NEGATIVE);
		}
	}

	private void addButton(AlertDialog.Builder builder, DialogDisplayButton ann) {
		addButton(builder, ann.text(), ann.textId(), ann.type());
	}

	/**
	 * Explicit text wins over textId, so text "" with a nonzero textId reads the resource. Empty
	 * positive or negative text falls back to the platform OK or Cancel string, but empty neutral
	 * text is passed as it is.
	 */
	private void addButton(AlertDialog.Builder builder, String text, int id, DialogDisplayButton.ButtonType buttonType) {
		if (text.length() == 0 && id != 0) {
			text = ctx.getString(id);
		}
		switch(buttonType) {
			case POSITIVE:
                builder.setPositiveButton(text.length() == 0 ? ctx.getString(android.R.string.ok) : text, null);
				break;
			case NEGATIVE:
                builder.setNegativeButton(text.length() == 0 ? ctx.getString(android.R.string.cancel) : text, null);
                break;
            case NEUTRAL:
                builder.setNeutralButton(text, null);
                break;
		}
	}

	/**
	 * The buttons can only be fetched once the dialog is shown, so the handlers are attached in
	 * the show callback rather than through the builder.
	 */
	public void setListeners(final AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				setListenerForButton(dialog, DialogInterface.BUTTON_POSITIVE);
				setListenerForButton(dialog, DialogInterface.BUTTON_NEGATIVE);
				setListenerForButton(dialog, DialogInterface.BUTTON_NEUTRAL);
			}
		});
    }

    /**
     * Replacing the button's own click listener stops the dialog from dismissing itself, so
     * closing is left to the shared listener. A button type that was never added returns null and
     * is skipped.
     */
    private void setListenerForButton(AlertDialog dialog, final int type) {
        Button button = dialog.getButton(type);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setTag(type);
                    listener.onClick(view);
                }
            });
        }
	}
}
