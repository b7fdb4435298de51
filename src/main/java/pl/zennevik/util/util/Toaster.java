/*
 * Shows long-duration toasts in two ways. Static helpers show a toast and forget it. An instance
 * remembers its last toast, so with autoRemove set each new toast cancels the previous one. The
 * intentServiceToast variants post the work to the main looper, letting callers on threads without
 * a looper, such as an IntentService worker, show toasts.
 */
package pl.zennevik.util.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Operates on toast.
 */
public class Toaster {
    Context ctx;
    boolean autoRemove;
    Toast lastToast;

    public Toaster(Context ctx) {
        this.ctx = ctx;
    }

    public void toast(int textId) {
        toast(ctx.getString(textId));
    }

    public void setAutoRemove(boolean toSet) {
        autoRemove = toSet;
    }

    // ====================================================================
    // Static methods
    // ====================================================================
    public static void toast(Context ctx, int textId) {
        toast(ctx, ctx.getString(textId));
    }

    public static void toast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }

    public void toast(String text) {
        if (autoRemove)
            closeToast();

        lastToast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
        lastToast.show();
    }

    public void closeToast() {
        if (lastToast != null)
            lastToast.cancel();
        // Cleared even when already null, so a repeated call does nothing.
        lastToast = null;
    }

    // ====================================================================
    // Static methods
    // ====================================================================
    public static void intentServiceToast(final Context ctx, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                toast(ctx, text);
            }
        });
    }

    public static void intentServiceToast(Context ctx, int textId) {
        intentServiceToast(ctx, ctx.getString(textId));
    }

    public void intentServiceToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Goes through the instance method, so autoRemove and lastToast are handled on the
                // main thread.
                toast(text);
            }
        });
    }

    public void intentServiceToast(int textId) {
        intentServiceToast(ctx.getString(textId));
    }
}
