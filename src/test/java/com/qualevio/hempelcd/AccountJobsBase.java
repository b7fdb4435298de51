package com.qualevio.hempelcd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

import java.time.Duration;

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
        tab(3);
        waitForText("Jan Nowak");
    }

    /** Taps the action bar item, which must be shown. */
    protected void menu(int id) {
        MenuItem item = activity.getActivityMenu().findItem(id);
        assertTrue(item.getTitle() + " is shown", item.isVisible());
        activity.onOptionsItemSelected(item);
        idle();
    }
}
