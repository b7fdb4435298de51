/*
 * Helpers that turn a DialogDisplayField annotation and its field into a working view. They choose
 * the layout, fill text and hints, set input types, attach spinner and autocomplete adapters, and
 * add non-empty validation. DialogDisplayProcessor calls them in sequence for each element. The
 * context is used for inflation and for resolving resource strings.
 */
package pl.zennevik.dialogdisplay;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import pl.zennevik.R;
import pl.zennevik.annotations.dialogdisplay.AutoTextCompleteFlags;
import pl.zennevik.annotations.dialogdisplay.DialogDisplayField;

/**
 * A class that handles views used in the DialogDisplay library
 */

public class DialogDisplayUtils {
	private static final String TAG = "DialogDisplayUtils";
	private Context ctx;

	DialogDisplayUtils(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * The order of precedence is boolean switch, then edit text, then spinner, multi-autocomplete
	 * or autocomplete, and finally a plain text view.
	 */
	View makeViewForAnn(DialogDisplayField dialogField, Field field) {
		return LayoutInflater.from(ctx).inflate(
            isBoolean(field) ? R.layout.boolean_switch :
                (dialogField.editField() ? R.layout.edit_text : (
                    dialogField.autoTextComplete().isUsed() ?
                        (dialogField.autoTextComplete().isSpinner() ? R.layout.spinner_view :
                            (dialogField.autoTextComplete().hasTokenizer() ? R.layout.multi_auto_complete_text_view : R.layout.auto_complete_text_view)
                        ) : R.layout.text_view)), null);
	}

	/**
	 * A nonzero resource id always wins over the literal text.
	 */
	public String getString(int id, String text) {
		return id != 0 ? ctx.getString(id) : text;
	}

	void setHintForView(TextView v, DialogDisplayField ann) {
		v.setHint(getString(ann.hintId(), ann.hint()));
	}
	<T> void setTextForView(TextView v, DialogDisplayField ann, Field field, T object) {
		// The field's value is shown unless it is null, zero or empty, or the field is boolean;
		// then the annotation's text is used. For example, an int 0 shows the annotation text
		// while 5 shows "5".
		String retText = null;
		try {
			// This read of a possibly private field works because the DialogElement constructor
			// already made it accessible.
			Object obj = field.get(object);
			if (!isZero(obj)) {
				retText = obj.toString();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		boolean gotText = retText != null && retText.length() != 0;

		if (!gotText || DialogDisplayUtils.isBoolean(field)) {
			v.setText(getString(ann.textId(), ann.text()));
		} else {
			v.setText(retText);
		}
	}

    /**
     * Only Double, Integer and Float zeros match, because equals needs the same wrapper type, so a
     * Long 0 is not treated as zero.
     */
    private boolean isZero(Object obj) {
        return obj == null || obj.equals(0d) || obj.equals(0) || obj.equals(0f);
    }

    public void setSpinnerData(Spinner v, AutoTextCompleteProvider provider, String fieldName, String selected, DialogDisplayField ann) {
        // Inserting the empty entry changes the provider's list in place and shifts every provider
        // item up by one index.
        List<String> items = provider.getDialogDataForAdapter(fieldName, ctx);
        if (ann.autoTextComplete().spinnerEmptyFieldId() != 0) {
            items.add(0, ctx.getString(ann.autoTextComplete().spinnerEmptyFieldId()));
        }
        v.setAdapter(getArrayAdapterForData(items, true));

        // Every match calls setSelection, so the last equal item wins. With no match, such as a
        // null selection, the spinner keeps its default position.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                v.setSelection(i, false);
            }
        }
    }

    public <T> void setAutoCompleteForView(AutoCompleteTextView ctv, AutoTextCompleteFlags a, AutoTextCompleteProvider provider, String fieldName) {
        ctv.setAdapter(getArrayAdapterForData(provider.getDialogDataForAdapter(fieldName, ctx), a.isSpinner()));
        if (a.hasTokenizer()) {
            ((MultiAutoCompleteTextView) ctv).setTokenizer(provider.getAutoTextCompleteTokenizer(fieldName, ctx));
        }
        // The threshold is the number of typed characters before suggestions appear.
        ctv.setThreshold(a.threshold());
    }

	private ArrayAdapter getArrayAdapterForData(List<String> items, boolean isSpinner) {
		int layout = isSpinner ?  android.R.layout.simple_spinner_dropdown_item :  android.R.layout.simple_list_item_1;
		return new ArrayAdapter<String>(ctx, layout, items);
	}

	public static boolean isBoolean(Field field) {
		return DialogElement.getObjectClass(field.getType()).equals(Boolean.class);
	}

	/**
	 * isNumber or an Integer type gives whole-number input and is checked first, so it wins over
	 * isDouble. Double or Float gives decimal input, and other types keep the layout's input type.
	 */
	public void setInputTypeDependingOnClassOrAnn(TextView v, DialogElement el) {
        DialogDisplayField dialogField = el.ann;
        Class fieldType = DialogElement.getObjectClass(el.callback.getType());

        if (dialogField.isNumber() || fieldType.equals(Integer.class)) {
            v.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (dialogField.isDouble() || fieldType.equals(Double.class) ||
            fieldType.equals(Float.class)) {
            v.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |  InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Only nonEmpty fields get a validator, built with the message from getErrorMessage and red as
     * its colour.
     */
    public void addValidation(TextViewValidator.EditTextValidatorBuilder builder, TextView v, DialogDisplayField dialogField) {
        if (dialogField.nonEmpty()) {
            builder.add(TextViewValidator.nonEmptyValidator((EditText) v, getErrorMessage(dialogField), Color.RED));
        }
    }

    /**
     * An explicit message wins over its resource id. With neither, a default resource is chosen,
     * and for the nonEmpty callers here that is the should-not-be-empty string.
     */
    private String getErrorMessage(DialogDisplayField dialogField) {
        String errorText = dialogField.errorMessage();
        int errorId = dialogField.errorMessageId();
        if (errorText.length() == 0 && errorId == 0) {
            int autoErrorId = dialogField.nonEmpty() ? R.string.field_should_not_be_empty :
                R.string.field_content_error;
            errorText = ctx.getString(autoErrorId);
        } else if (errorText.length() == 0) {
            errorText = ctx.getString(errorId);
        }
        return errorText;
    }
}
