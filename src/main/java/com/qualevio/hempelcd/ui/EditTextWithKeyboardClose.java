/*
 * When the back key reaches this edit text before the input method, it drops its own focus and
 * gives focus to the view returned by MainFragmentActivity.getViewToFocus(). The menu key is
 * consumed here.
 */
package com.qualevio.hempelcd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that closes the keyboard and switches focus on an element specified by the app when back button is pressed.
 */
public class EditTextWithKeyboardClose extends androidx.appcompat.widget.AppCompatEditText {

    private static final String TAG = "EditTextWithKeyboardClo";

    public EditTextWithKeyboardClose(Context context) {
        super(context);
    }

    public EditTextWithKeyboardClose(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithKeyboardClose(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            clearFocus();

            View view = MainFragmentActivity.getViewToFocus();

            view.requestFocus();
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;

        // Returning false for back leaves the event unhandled, so the input method still processes
        // it and hides the keyboard.
        return false;
    }

}
