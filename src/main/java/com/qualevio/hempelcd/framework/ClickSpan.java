/*
 * Makes the first occurrence of a given substring in a TextView clickable and runs a listener when
 * it is tapped. clickify attaches a ClickSpan either to the view's existing spannable text or to a
 * spannable copy that it sets back on the view. It then installs LinkMovementMethod so the view
 * passes taps on to its spans.
 */
package com.qualevio.hempelcd.framework;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickSpan extends ClickableSpan{
    private  View.OnClickListener mListener;
    public ClickSpan(View.OnClickListener listener) {
        mListener = listener;
    }
    @Override
    public void onClick(View widget) {
        // The listener always receives null instead of the tapped view, so it must not rely on its
        // argument.
        if (mListener != null) mListener.onClick(null);
    }

    public static void clickify(TextView view, final String clickableText, final View.OnClickListener listener) {
        CharSequence text = view.getText();
        String string = text.toString();
        ClickSpan clickableSpan = new ClickSpan(listener);

        int start = string.indexOf(clickableText);
        int end = start + clickableText.length();
        // If the substring is absent, the text and movement method are left unchanged.
        if (start == -1) return;

        // Spannable text is changed in place, so no setText call is needed on this branch.
        if (text instanceof Spannable) {
            ((Spannable)text).setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(s);
        }

        MovementMethod m = view.getMovementMethod();
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
