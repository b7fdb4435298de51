package com.qualevio.hempelcd;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedDrawable;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the account tab's screens, whose rows and fields are known by their hints. */
public abstract class AccountJobsBase extends AppTestBase {

    /**
     * Waits until the image view shows a picture that is not the placeholder. Picasso's
     * dispatcher batches its replies on a delay, so the clock has to move on for them.
     */
    protected static void waitForImage(String what, ImageView view) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Drawable d = view.getDrawable();
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap()
                    : d instanceof RoundedDrawable ? ((RoundedDrawable) d).getSourceBitmap() : null;
            return b != null && shadowOf(b).getCreatedFromResId() != R.drawable.avatar_default;
        });
    }

    /** Logs the seeded buyer in and opens the Account tab. */
    protected void openAccount() {
        logIn(USER, PASS);
        waitForText("Nordcoat Primer 100 NP100");
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(3).performClick();
        waitForText("Jan Nowak");
    }

    /** The first shown text field whose hint, or whose floating label, is the given text (a star aside). */
    protected TextView field(String hint) {
        List<TextView> found = new ArrayList<>();
        for (View root : roots()) fields(root, hint, found);
        if (found.isEmpty()) fail("No field '" + hint + "' on screen: " + texts());
        return found.get(0);
    }

    /** Clicks the row holding the field with that hint. */
    protected void clickRow(String hint) {
        View v = field(hint);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Taps the action bar item, which must be shown. */
    protected void menu(int id) {
        MenuItem item = activity.getActivityMenu().findItem(id);
        assertTrue(item.getTitle() + " is shown", item.isVisible());
        activity.onOptionsItemSelected(item);
        idle();
    }

    private static void fields(View v, String hint, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextInputLayout && matches(((TextInputLayout) v).getHint(), hint))
            out.add(((TextInputLayout) v).getEditText());
        else if (v instanceof TextView && matches(((TextView) v).getHint(), hint)) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), hint, out);
    }

    private static boolean matches(CharSequence shown, String hint) {
        return shown != null && shown.toString().replaceAll("\\*$", "").equals(hint);
    }
}
