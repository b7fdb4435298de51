/*
 * Offers several levels of reset. It can empty the database, sign the logged-in user out and
 * restart the activity, or clear the database and restart. A private helper can also sweep the
 * app's data directory.
 */
package com.qualevio.hempelcd.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.io.File;

public class DataCleaner {
    private static final String TAG = "DataCleaner";

    /**
     * Deletes every entry except "lib" in the parent of the cache directory, which is the app's
     * own data directory.
     */
    private static void clearApplicationData(Context ctx) {
        File cacheDir = ctx.getCacheDir();
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Deletes files recursively, but directories are only emptied and stay in place. The result is
     * false if any file inside could not be deleted.
     */
    private static boolean deleteFile(File file) {
        boolean deleted = true;

        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++)
                    if (deleteFile(new File(file, children[i])) && deleted)
                        deleted = true;
                    else
                        deleted = false;
            } else {
                Log.d(TAG, "Removing " + file.getName());
                deleted = file.delete();
            }
        }
        return deleted;
    }

    /**
     * Empties the tables but keeps the logged user in memory, so a request already sent still
     * finds it; the caller saves the user again.
     */
    public static void reloadDatabase() {
        DatabaseManager.getCurrentInstance().clearDatabase();
    }

    /**
     * The logged-in user must exist. The basket and language are cleared, then the user is marked
     * inactive and its token is dropped and saved, before the restart reloads the UI without a
     * session.
     */
    public static void signOutOnlyUser(Activity act){
        User.clearBasket();
        LocaleManager.removeLanguage(act);
        User.getLoggedUser().setActive(false);
        User.getLoggedUser().setAuthorizationToken(null);
        User.getLoggedUser().save();
        Utils.restartActivity(act);
    }

    /**
     * Unlike reloadDatabase, this also restarts the activity so the UI rebuilds from the cleared
     * data.
     */
    public static void clearDatabase(MainFragmentActivity act) {
        DatabaseManager.getCurrentInstance().clear();
        Utils.restartActivity(act);
    }
}
