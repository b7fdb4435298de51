package com.qualevio.hempelcd.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * EditText that does not display error popups, just the error icon, set icon is displayed to the right of text
 */
public class EditTextWithoutErrorMessage extends EditTextWithKeyboardClose {

    public EditTextWithoutErrorMessage(Context context) {
        super(context);
    }

    public EditTextWithoutErrorMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithoutErrorMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(CharSequence error, Drawable icon)
    {
        // The error text is ignored. The icon needs bounds set or it is not drawn. A null icon
        // clears every compound drawable.
        setCompoundDrawables(null, null, icon, null);
    }
}
