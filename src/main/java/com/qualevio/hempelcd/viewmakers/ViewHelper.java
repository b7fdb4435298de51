/*
 * Static helpers that find a child view by id under a root view and set its text, image, text
 * colour, gravity or visibility, plus helpers that fill "[#]" placeholders in strings. Each lookup
 * casts the found view, so the id must name a TextView or ImageView as used, and an id that is
 * missing gives null and fails. String text is parsed as HTML, int text is set as a string
 * resource, and Spanned text is set as given. The TextView forms of insertValue and
 * insertHtmlValue read the view's current text, fill its placeholders and write the result back.
 */
package com.qualevio.hempelcd.viewmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.hempelcd.data.User;

import java.util.regex.Matcher;

public class ViewHelper {

    /**
     * Brackets are escaped because a bare "[#]" is a regex character class matching only "#".
     */
    public static final String REPLACE_VALUE = "\\[#\\]";

    /**
     * Uses the logged user's currency text.
     */
    public static void setCurrencyName(View rootView, int sectionId) {
        ((TextView) rootView.findViewById(sectionId)).setText(User.getLoggedUser().getCurrency());
    }

    /**
     * rootView itself must be a TextView here.
     */
    public static void setCurrencyName(View rootView) {
        ((TextView) rootView).setText(User.getLoggedUser().getCurrency());
    }

    public static void setText(View rootView, int sectionId, String text) {
        setText(rootView.findViewById(sectionId), text);
    }

    public static void setText(View rootView, int sectionId, int textId) {
        setText(rootView.findViewById(sectionId), textId);
    }

    /**
     * Plain text containing "<" or "&" will be parsed as markup.
     */
    private static void setText(View tv, String text) {
        ((TextView)tv).setText(Html.fromHtml(text));
    }

    private static void setText(View tv, int textId) {
        ((TextView)tv).setText(textId);
    }

    public static void setText(View rootView, int sectionId, Spanned text) {
        setText(rootView.findViewById(sectionId), text);
    }

    private static void setText(View tv, Spanned text) {
        ((TextView)tv).setText(text);
    }

    /**
     * Wraps the single value so it fills the first placeholder only.
     */
    public static String insertValue(String value, String text) {
        return insertValue(new String[]{value}, text);
    }

    /**
     * Values fill placeholders left to right. {"3","kg"} on "[#] [#]" gives "3 kg". Extra values
     * change nothing, and extra placeholders stay as they are. A value is inserted literally, "$"
     * and "\" included.
     */
    public static String insertValue(String[] values, String text) {
        for(String value : values) {
            text = text.replaceFirst(REPLACE_VALUE, Matcher.quoteReplacement(value));
        }
        return text;
    }

    public static void insertHtmlValue(TextView section, String... values) {
        // The cast needs the view's current text to be a plain String; text already holding spans
        // is a different CharSequence and the cast throws.
        section.setText(Html.fromHtml(insertValue(values, (String) section.getText())));
    }

    public static void insertHtmlValue(String value, TextView section) {
        String text = (String) section.getText();
        section.setText(Html.fromHtml(insertValue(value, text)));
    }

    public static void insertHtmlValue(String[] values, TextView section) {
        String text = (String) section.getText();
        section.setText(Html.fromHtml(insertValue(values, text)));
    }

    public static void insertValue(String value, TextView section) {
        String text = (String) section.getText();
        section.setText(insertValue(value, text));
    }

    public static void insertValue(String[] values, TextView section) {
        String text = (String) section.getText();
        section.setText(insertValue(values, text));
    }

    /**
     * Loads the string resource, then fills its placeholders in order.
     */
    public static String insertValue(String[] values, int textId, Context context) {
        return insertValue(values, context.getString(textId));
    }

    public static void setImage(View rootView, int sectionId, Bitmap image) {
        ((ImageView)rootView.findViewById(sectionId)).setImageBitmap(image);
    }

    public static void setImage(View rootView, int sectionId, Drawable image) {
        ((ImageView)rootView.findViewById(sectionId)).setImageDrawable(image);
    }

    /**
     * Makes the view visible before setting the HTML resource text, so a hidden view appears.
     */
    public static void setViewTextHtml(Context context, View rootView, int textViewId, int textId) {
        TextView textView = (TextView) rootView.findViewById(textViewId);
        textView.setVisibility(View.VISIBLE);
        textView.setText(Html.fromHtml(context.getString(textId)));
    }

    public static void setViewTextColor(Context context, View rootView, int textViewId, int colorId) {
        TextView textView = (TextView) rootView.findViewById(textViewId);
        // colorId is a colour resource id, resolved through the context's resources.
        textView.setTextColor(context.getResources().getColor(colorId));
    }

    public static void setViewTextGravity(View rootView, int textViewId, int gravity) {
        TextView textView = rootView.findViewById(textViewId);
        textView.setGravity(gravity);
    }

    /**
     * false uses GONE, so the view also gives up its layout space rather than leaving a blank gap.
     */
    public static void setVisibility(View rootView, int viewId, boolean flag) {
        rootView.findViewById(viewId).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

}
