package com.qualevio.hempelcd.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * This class is used for creating custom EditText that sets it's value to 1 when back button is pressed and EditText is empty.
 *
 */
public class EditTextWithOneWhenEmpty extends EditTextWithKeyboardClose {


    public EditTextWithOneWhenEmpty(Context context) {
        super(context);
    }

    public EditTextWithOneWhenEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithOneWhenEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The parent's focus change runs first, and its return value is ignored.
        super.onKeyPreIme(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Only a zero-length text becomes "1"; whitespace is not treated as empty.
            if (TextUtils.isEmpty(this.getText().toString()))
            {
                setText("1");
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;

        return false;
    }


}
