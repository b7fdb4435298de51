/*
 * Runs background downloads of the app's data lists from the server and keeps track of them.
 * refreshData marks each requested type as downloading and asks Services for its list, with a
 * TypeListener bound to that type; it also fetches the handling fee. Each answer clears its type's
 * flag and is passed to the one listener registered for that class. A refresh with a dialog
 * finishes through the dialog; a refresh without one finishes when the last running list download
 * gives its raw answer. isDownloading lets a caller join a running download or, while the force
 * flag is set, start a fresh refresh.
 */
package com.qualevio.hempelcd.framework;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.BussinessContact;
import com.qualevio.hempelcd.data.BussinessUnit;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Notification;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.Term;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.server.listener.OnDataListDownloadedListener;
import com.qualevio.hempelcd.ui.DoubleProgressDialog;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataDownloader {
    /**
     * Created eagerly, so every caller of getInstance shares the same flags, listeners and pending
     * completion.
     */
    private static final DataDownloader instance = new DataDownloader();

    private static final String TAG = "DataDownloader";
    /**
     * The dialog passed to the latest refreshData call, or null when that refresh runs without
     * one; each call replaces it.
     */
    private DoubleProgressDialog dialog;
    /** The completion of a refresh without a dialog, run once no list download is running. */
    private Runnable onDone;
    /**
     * Private and only set here, so isDownloading starts a full refresh for a type that is not
     * downloading instead of returning false.
     */
    private boolean FORCE_DOWNLOAD_ON_REQUEST =true;

    /**
     * True from the moment a type is requested until its first answer arrives; a missing key means
     * the type was never requested.
     */
    private Map<Class, Boolean> isDownloading = new HashMap<>();
    /**
     * Holds one listener per class; TypeListener looks it up when an answer arrives, so a listener
     * added while a download runs still gets that answer.
     */
    private Map<Class, OnDataListDownloadedListener> listeners = new HashMap<>();

    /**
     * Replaces any listener already registered for cls.
     */
    public void addListener(Class cls, OnDataListDownloadedListener listener) {
        listeners.put(cls, listener);
    }

    public DoubleProgressDialog getDialog() {
        return dialog;
    }

    public static DataDownloader getInstance() {
        return instance;
    }

    /**
     * Returns true in both live branches. Example: with cls = Order.class not downloading, a full
     * dialog-less refresh starts; the listener gets Order's own raw and success answers and then
     * onDataDownloadedSuccess(null, null) once all ten types have answered.
     */
    public boolean isDownloading(Class cls, OnDataListDownloadedListener listener, Activity ctx) {
        // containsKey is checked first so that get never unboxes a null Boolean.
        if (isDownloading.containsKey(cls) && true == isDownloading.get(cls)) {
            Log.d(TAG, "Download in progress, adding listener");
            this.listeners.put(cls, listener);
            return true;
        } else if (FORCE_DOWNLOAD_ON_REQUEST) {
            Log.d(TAG, "Download was finished, refreshing in request");
            // A null dialog and a null cls refresh every type, so completion waits for all ten
            // lists, not just cls.
            refreshData(null, ctx, new Runnable() {
                @Override
                public void run() {
                    listener.onDataDownloadedSuccess(null, null);
                }
            }, true, null);
            this.listeners.put(cls, listener);
            return true;
        }
        Log.d(TAG, "Download finished, no need to add listener");
        return false;
    }

    /**
     * A null cls refreshes all types; otherwise only that type is requested. The screen stays on
     * until onSuccess clears the flag: when the dialog completes or, without a dialog, when the
     * last running list download answers.
     */
    public void refreshData(final DoubleProgressDialog dialog, final Activity ctx,
                            final Runnable onHide, boolean cancelable, Class cls) {
        this.dialog = dialog;
        // The flag stays set until onSuccess runs; if completion never comes, the screen stays on.
        ctx.getWindow().addFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        Log.d(TAG, "Start data refreshing");
        // Runs the caller's onHide, if any, then always hides the dialog, if any, and clears
        // keep-screen-on, even if onHide throws.
        final Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                try {
                    if (onHide != null)
                        onHide.run();
                } finally {
                    if (dialog != null)
                        dialog.hide();
                    MainFragmentActivity.current.getWindow().clearFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
                }
            }
        };
        // Only a dialog-less refresh sets onDone. A new call replaces any completion still pending
        // from an earlier dialog-less refresh, so that earlier onHide never runs.
        onDone = dialog == null ? onSuccess : null;

        try {
            if (dialog != null) {
                // one download per data type when refreshing everything
                int total = 10;
                if (cls != null) {
                    total = 1;
                }
                dialog.display(ctx, onSuccess, 1, total, cancelable);
            }

            // Each flag is set before its request, so an answer delivered during the request call
            // is not overwritten back to true.
            if (cls == null || cls == Address.class) {
                isDownloading.put(Address.class, true);
                Services.getInstance(ctx).getAddressList(new TypeListener<>(Address.class));
            }
            if (cls == null || cls == ColorSystem.class) {
                isDownloading.put(ColorSystem.class, true);
                Services.getInstance(ctx).getColorSystemList(new TypeListener<>(ColorSystem.class));
            }
            if (cls == null || cls == Product.class) {
                isDownloading.put(Product.class, true);
                Services.getInstance(ctx).getAssortmentList(new TypeListener<>( Product.class));
            }
            if (cls == null || cls == Order.class) {
                isDownloading.put(Order.class, true);
                Services.getInstance(ctx).getOrderList(new TypeListener<>(Order.class));
            }
            if (cls == null || cls == Brand.class) {
                isDownloading.put(Brand.class, true);
                Services.getInstance(ctx).getBrandList(new TypeListener<>(Brand.class));
            }

            if (cls == null || cls == BussinessContact.class) {
                isDownloading.put(BussinessContact.class, true);
                Services.getInstance(ctx).getBussinessContactList(new TypeListener<>(BussinessContact.class));
            }
            if (cls == null || cls == BussinessUnit.class) {
                isDownloading.put(BussinessUnit.class, true);
                Services.getInstance(ctx).getBussinessUnitList(new TypeListener<>(BussinessUnit.class));
            }
            if (cls == null || cls == Notification.class) {
                isDownloading.put(Notification.class, true);
                Services.getInstance(ctx).getNotificationList(new TypeListener<>(Notification.class));
            }
            if (cls == null || cls == Term.class) {
                isDownloading.put(Term.class, true);
                Services.getInstance(ctx).getTermList(new TypeListener<>(Term.class));
            }
            if (cls == null || cls == Favourite.class) {
                isDownloading.put(Favourite.class, true);
                Services.getInstance(ctx).getFavouritesList(new TypeListener<>(Favourite.class));
            }

            // Runs on every refresh whatever cls is, and is not tracked in isDownloading, so it
            // never delays onDone.
            getHandlingFee(ctx);

        } catch (Exception e) {
            // Only printed: types requested before the failure stay marked as downloading until
            // they answer, and later types are not requested.
            e.printStackTrace();
        }
    }

    /**
     * With a non-null result, all stored AdditionalCost rows are deleted before the new one is
     * saved. If the delete fails, it is only printed and the save still runs, so old rows can
     * remain.
     */
    public void getHandlingFee(Activity ctx) {
        Services.getInstance(ctx).getHandlingFee(new OnDataDownloadedListener<AdditionalCost>() {
            @Override
            public void onDataDownloadedRaw(JsonObject res, int responseCode, boolean success) {
                if (!Services.isSuccess(responseCode)) {
                    Log.d(TAG,"failure");
                }
            }

            @Override
            public void onDataDownloadedSuccess(AdditionalCost res, JsonObject jsonObject) {
                Log.d(TAG,"success");
                if (res != null) {
                    Dao dao = DatabaseManager.dao(AdditionalCost.class);
                    try {
                        dao.delete(dao.queryForAll());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    res.save();
                }
            }
        });
    }

    /**
     * Binds an answer to its data type so the right flag is cleared and the right listener is
     * called.
     */
    private class TypeListener<T> implements OnDataListDownloadedListener<T> {
        private Class clazz;
        OnDataListDownloadedListener listener;

        public TypeListener(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public void onDataDownloadedRaw(JsonObject res, int responseCode, boolean success) {
            // The listener is read at answer time, not when the TypeListener is created.
            listener = listeners.get(clazz);
            if (listener != null)
                listener.onDataDownloadedRaw(res, responseCode,success);
            isDownloading.put(clazz, false);
            // Every answer, success or not, comes through here first.
            if (onDone != null && !isDownloading.containsValue(true)) {
                // onDone is cleared before it runs, so it runs once, and a refresh started from
                // inside it can set a new onDone without that being wiped.
                Runnable done = onDone;
                onDone = null;
                done.run();
            }
        }

        @Override
        public void onDataDownloadedSuccess(List<T> res, JsonObject jsonObject) {
            listener = listeners.get(clazz);
            if (listener != null)
                listener.onDataDownloadedSuccess(res, jsonObject);
            Log.d(TAG , "Download for " + clazz.getSimpleName() + " finished");
            // Success answers only clear the flag; the completion check happens only in
            // onDataDownloadedRaw.
            isDownloading.put(clazz, false);
        }
    }
}
