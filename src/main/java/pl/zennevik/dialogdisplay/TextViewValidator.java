/*
 * Validates text fields that are linked in a singly linked chain, and colours each failing field
 * with an error colour. firstInvalid checks this node's text with its Validator. On failure it
 * saves the original colours and paints the text, the hint and the enclosing TextInputLayout's
 * hint colours. It then recurses through next. Each failing field gets focus and a one-shot
 * TextWatcher that restores its colours at the first edit. EditTextValidatorBuilder links the
 * nodes, and removeError relies on the colours saved during a failed check.
 */
package pl.zennevik.dialogdisplay;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

/**
 * Class manages colouring TextView and EditText errors. Run isValid method
 * to check if field contains valid data. Validators can be chained; the
 * first invalid field in the chain is returned by firstInvalid.
 */

public class TextViewValidator {

    private static final String TAG = "TextViewValidator";

    /**
     * Rule applied to the field's whole text, returning true when the text is acceptable.
     */
    public interface Validator {
        boolean isValid(String text);

        String getErrorMessage();
    }

    /**
     * Following node in the chain, set by EditTextValidatorBuilder.add; null ends the chain.
     */
    private TextViewValidator next;
    /**
     * Watcher currently attached to clear the error, kept so that a repeated failed check replaces
     * it instead of stacking a second one.
     */
    private TextWatcher textWatcher;
    private TextView textView;
    private int color;
    private Validator validator;
    /**
     * Captured only on the first failed check (the null checks guard this), so a later failure
     * while the field is already coloured can't overwrite the originals with the error colour.
     */
    private ColorStateList oldTextColor;
    private ColorStateList oldDefaultTextColor;
    private ColorStateList oldFocusedTextColor;
    private ColorStateList oldHintColor;

    public TextViewValidator(TextView textView, Validator validator, int color) {
        this.textView = textView;
        this.validator = validator;
        this.color = color;
    }

    /**Method checks whole chain of validators.
     * @return True if every field in the chain is valid
     * */
    public boolean isValid() {
        return firstInvalid() == null;
    }

    /**
     * Walks the whole chain even after a failure, so every invalid field is coloured, but returns
     * the earliest one: this node if invalid, otherwise what the rest returned. For A valid, B and
     * C invalid, the result is B and both are coloured. The recursion runs before requestFocus, so
     * C asks for focus first and B last, and B keeps it.
     */
    public TextView firstInvalid() {
        TextView invalid = null;

        if (!validator.isValid(getInput())) {
            Log.d(TAG, "Validating...");

            if (oldTextColor == null)
                oldTextColor = textView.getTextColors();

            if (oldHintColor == null)
                oldHintColor = textView.getHintTextColors();

            // Touch-mode focusability is switched on so the later requestFocus works in touch
            // mode, and the saved setting is put back 200 ms later.
            final boolean isFocus = textView.isFocusableInTouchMode();
            textView.setFocusableInTouchMode(true);
            textView.invalidate();
            textView.forceLayout();
            textView.setTextColor(color);
            textView.setHintTextColor(color);
            setInputTextLayoutColor(textView, color, false);

            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setFocusableInTouchMode(isFocus);
                }
            }, 200);

            invalid = textView;
        } else if (textView != null) {
            textView.clearFocus();
        }

        TextView nextInvalid = null;

        if (next != null) {
            nextInvalid = next.firstInvalid();
        }

        if (invalid != null) {
            invalid.requestFocus();

            // Drops a watcher left from an earlier failed check so only one is attached.
            if (textWatcher != null) {
                textView.removeTextChangedListener(textWatcher);
            }
            textWatcher = null;

            textView.addTextChangedListener(textWatcher = new TextWatcher(){
                // Runs at the first edit, before the text changes, and unregisters itself first so
                // it fires once per failed check.
                public void beforeTextChanged(CharSequence s, int start, int count, int after){
                    textView.removeTextChangedListener(this);
                    removeError();
                    textView.requestFocus();
                    removeError();
                    textWatcher = null;
                }

                public void onTextChanged(CharSequence s, int start, int before, int count){}

                public void afterTextChanged(Editable editable){}
            });
        }

        return invalid == null ? nextInvalid : invalid;
    }

    /**Method changes EditText color back to normal*/
    public void removeError() {
        // With restore true the color argument is not applied; the saved layout colours are
        // written back instead.
        setInputTextLayoutColor(textView, color,  true);
        textView.setTextColor(oldTextColor);
        textView.setHintTextColor(oldHintColor);
    }

    /**Method returns text from the TextView as String object*/
    public String getInput() {
        // Null when the node has no view, as in defaultValidator, so the rule then receives null.
        return textView == null ? null : textView.getText().toString();
    }

    /**Method changes EditText color
     * @param color New color to set
     * @param restore Set to true to restore old color*/
    public void setInputTextLayoutColor(View view, int color, boolean restore) {
        Log.d(TAG, "Setting color with restore: " + restore);
        View textInputLayout = (View) view.getParent();

        if (!(textInputLayout instanceof TextInputLayout)) {
            textInputLayout = (View) textInputLayout.getParent();
        }

        // A missing field, a failed cast, or a grandparent that isn't a TextInputLayout throws and
        // is caught here, leaving any changes made before it in place.
        try {
            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
            fDefaultTextColor.setAccessible(true);

            // Saved only on the first non-restore call, so the original survives repeated errors.
            if (oldDefaultTextColor == null && !restore) {
                oldDefaultTextColor = (ColorStateList) fDefaultTextColor.get(textInputLayout);
            }

            if (restore) {
                fDefaultTextColor.set(textInputLayout, oldDefaultTextColor);
            } else {
                // ColorStateList with color as its only entry, so lookups resolve to the error
                // colour.
                fDefaultTextColor.set(textInputLayout, new ColorStateList(new int[][]{{0}}, new int[]{color}));
            }

            Field fFocusedTextColor = TextInputLayout.class.getDeclaredField("focusedTextColor");
            fFocusedTextColor.setAccessible(true);

            if (oldFocusedTextColor == null && !restore) {
                oldFocusedTextColor = (ColorStateList) fFocusedTextColor.get(textInputLayout);
            }

            if (restore) {
                fFocusedTextColor.set(textInputLayout, oldFocusedTextColor);
            } else {
                fFocusedTextColor.set(textInputLayout, new ColorStateList(new int[][]{{0}}, new int[]{color}));
            }

            textInputLayout.invalidate();

            // Cast requires the view to be an EditText; any other TextView throws and ends in the
            // catch.
            EditText editText = (EditText) view;
            if(!restore){
                editText.setHintTextColor(color);
                editText.setTextColor(color);
            }

            view.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Method creates nonEmpty validator*/
    public static TextViewValidator nonEmptyValidator(final TextView textView, final String message, final int color) {
        // textView must be non-null, since toString is called on it at once.
        Log.d(TAG, textView.toString());

        return new TextViewValidator(textView, new Validator() {
            @Override
            public boolean isValid(String text) {
                return !(text == null || text.isEmpty());
            }

            @Override
            public String getErrorMessage() {
                return message;
            }
        }, color);
    }

    /**Method creates e-mail validator*/
    public static TextViewValidator emailValidator(final TextView textView, final String message, final int color) {
        return new TextViewValidator(textView, new Validator()  {
            @Override
            public boolean isValid(String text) {
                return !(TextUtils.isEmpty(text) || !Patterns.EMAIL_ADDRESS.matcher(text).matches());
            }

            @Override
            public String getErrorMessage() {
                return message;
            }
        }, color);
    }

    /**Class builds chain of TextViewValidator or EditText validator*/
    public static class EditTextValidatorBuilder {

        /**
         * first is the head returned by build; current is the tail that the next add links onto.
         */
        private TextViewValidator first;
        private TextViewValidator current;

        public EditTextValidatorBuilder add(EditText editText, Validator validator, int color) {
            return add(new TextViewValidator(editText, validator, color));
        }

        /**
         * Returns the builder so calls can be chained.
         */
        public EditTextValidatorBuilder add(TextViewValidator validator) {
            if (first == null) {
                first = validator;
            } else {
                current.next = validator;
            }

            current = validator;
            return this;
        }

        public TextViewValidator build() {
            // An empty builder yields a node that always passes, so isValid is true and
            // firstInvalid returns null.
            return first == null ? defaultValidator() : first;
        }
    }

    /**
     * Node with no view and an always-true rule; colour 0 is never applied because it never fails.
     */
    public static TextViewValidator defaultValidator() {
        return new TextViewValidator(null, new Validator() {
            @Override
            public boolean isValid(String text) {
                return true;
            }

            @Override
            public String getErrorMessage() {
                return null;
            }
        }, 0);
    }
}
