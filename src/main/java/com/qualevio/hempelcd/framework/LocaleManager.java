/*
 * Keeps the interface language in default shared preferences and converts between display names,
 * the stored tags "en", "zh_CN" and "zh_TW", and the server tags "en", "zh-Hans" and "zh-Hant".
 * setNewLocale first stores the normalised choice and passes it to LanguageManager, then applies
 * the locale to the context's resources. When a refresh is requested, it also registers the
 * language with the server, then clears and reloads local data behind a progress dialog. Input
 * that matches no known language falls back to English.
 */
package com.qualevio.hempelcd.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.AccountInfo;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.ui.DoubleProgressDialog;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.util.Locale;

public class LocaleManager {
    public static final String TAG = "LocaleManager";

    public static final String SIMPLIFIED_CHINESE = "zh_CN";
    public static final String SIMPLIFIED_CHINESE_SERVER = "zh-Hans";
    public static final String TRADITIONAL_CHINESE = "zh_TW";
    public static final String TRADITIONAL_CHINESE_SERVER = "zh-Hant";
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String DEFAULT_CHINESE = "zh";

    private static final String LANGUAGE_KEY = "locale_key";

    /**
     * Storing comes first, so getLanguage already reports the new value during the update. Callers
     * should use the returned context, because on API 17 and later it is a new configuration
     * context.
     */
    public static Context setNewLocale(Context context, String language, boolean refreshContent, final Activity activity) {
        persistLanguage(context, language);
        return updateResources(context, toISO(language), refreshContent, activity);
    }

    /**
     * The PIN flag is set before startActivity so the new MainFragmentActivity sees it.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void restart(Activity activity, Context context) {
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainFragmentActivity.dontRequirePinOnce = true;
        context.startActivity(intent);
        activity.finish();
    }

    /**
     * With nothing stored, the default is already the English display name, so the final return
     * passes it through. A stored "zh_TW" yields the traditional Chinese locale's name in its own
     * language. Any other stored text is returned as it is.
     */
    public static String getReadableLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, localeToReadable(Locale.ENGLISH));

        if (language.equals(Locale.ENGLISH.toString())) {
            return localeToReadable(Locale.ENGLISH);
        }
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            return localeToReadable(Locale.SIMPLIFIED_CHINESE);
        }
        if (language.equals(Locale.TRADITIONAL_CHINESE.toString())) {
            return localeToReadable(Locale.TRADITIONAL_CHINESE);
        }
        return language;
    }

    private static String localeToReadable(Locale locale) {
        return locale.getDisplayName(locale);
    }

    /**
     * The fallback here is the JVM default locale and is not normalised, so an unsupported default
     * comes back as its own tag.
     */
    public static String getLanguage(Context context) {
         return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, Locale.getDefault().toString());
    }

    /**
     * Passing through toISO means only "en", "zh_CN" or "zh_TW" is ever written. commit() writes
     * synchronously, before setNewLocale goes on.
     */
    private static void persistLanguage(Context context, String language) {
        String ISOLanguage = toISO(language);
        LanguageManager.setLanguage(new Language(getLocale(ISOLanguage)));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, ISOLanguage).commit();
    }

    public static void removeLanguage(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(LANGUAGE_KEY).commit();
    }

    /**
     * Checks run in the order English, simplified, traditional, each as a prefix of the tag or of
     * the locale's own display name. For example "en_US" gives "en" and "zh_TW" gives "zh_TW". A
     * bare "zh" matches neither Chinese tag, so it falls through to "en".
     */
    public static String toISO(String localeName) {
        if (comesFrom(Locale.ENGLISH, localeName)) {
            return "en";
        }
        else if (comesFrom(Locale.SIMPLIFIED_CHINESE, localeName)) {
            return SIMPLIFIED_CHINESE;
        }
        else if (comesFrom(Locale.TRADITIONAL_CHINESE, localeName)) {
            return TRADITIONAL_CHINESE;
        }

        return "en";
    }

    /**
     * Only the exact strings "en" and "zh" pass through. A regional tag such as "zh_CN" becomes
     * "en".
     */
    public static String convertToSupported(String localeName) {
        if (LANGUAGE_ENGLISH.equals(localeName)) {
            return localeName;
        }
        else if (DEFAULT_CHINESE.equals(localeName)) {
            return localeName;
        }

        return LANGUAGE_ENGLISH;
    }

    private static boolean comesFrom(Locale locale, String language) {
        return language.startsWith(locale.toString()) || language.startsWith(locale.getDisplayName(locale));
    }
    
    /**
     * The configuration is copied, so nothing changes until updateConfiguration. API 17 and later
     * also get a new configuration context, which is returned. Older versions set the locale field
     * on the copy and return the context passed in.
     */
    @SuppressLint("NewApi")
	private static Context updateResources(Context context, String language, boolean refreshContent, final Activity activity) {
        Locale locale = getLocale(language);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        }
        else {
            config.locale = locale;
        }

        // Runs on every API level, so the existing Resources object switches language too.
        res.updateConfiguration(config, res.getDisplayMetrics());

        // This branch needs a non-null activity. The catch covers only posting the runnable, not
        // errors raised later while the dialog displays.
        if (refreshContent) {
            final DoubleProgressDialog progressDialog = new DoubleProgressDialog();
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.display(activity, new Runnable() {
                            @Override
                            public void run() {
                                // don't do anything here if you don't want progressDialog on upper level to be closed
                            }
                        }, 0, 1, true);
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The server gets its own tag, e.g. "zh_CN" becomes "zh-Hans".
            String serverLang = toServerLang(language);
            Services.getInstance(activity).addInterfaceLang(serverLang, new OnDataDownloadedListener<Object>() {
                @Override public void onDataDownloadedRaw(JsonObject mResponseJson, final int status, boolean success) {

                }

                @Override public void onDataDownloadedSuccess(Object mainObject, JsonObject response) {
                    // The logged-in user and account are read before the database is wiped. They
                    // are then saved back, so the session survives the data reload; the user stays
                    // logged in meanwhile, so requests in flight still find it.
                    User user = User.getLoggedUser();
                    AccountInfo accountInfo = user.getInfo();
                    DatabaseManager.getCurrentInstance().clearDatabase();

                    user.save();
                    accountInfo.save();

                    User.logIn(user);

                    // The completion runnable of this refresh is what closes the dialog opened
                    // above.
                    DataDownloader.getInstance().refreshData(new DoubleProgressDialog(), activity, new Runnable() {
                        @Override public void run() {
                            progressDialog.hide();
                        }
                    }, true, null);
                }
            });
        }

        return context;
    }

    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Matches only the exact stored tags; "en" and any other string give Locale.ENGLISH.
     */
    public static Locale getLocale(String isoLang) {
        if (isoLang.equals(SIMPLIFIED_CHINESE)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        else if (isoLang.equals(TRADITIONAL_CHINESE)) {
            return Locale.TRADITIONAL_CHINESE;
        }

        return Locale.ENGLISH;
    }

    /**
     * Reads the JVM default locale, not the stored preference.
     */
    public static Language getSelectedLocale() {
        return new Language(Locale.getDefault());
    }

    /**
     * Normalising through toISO first means display names are accepted too. For example "zh_TW"
     * gives "zh-Hant", and anything unknown gives "en".
     */
    public static String toServerLang(String localeName) {
        String iso = toISO(localeName);

        if (iso.equals(SIMPLIFIED_CHINESE)) {
            return SIMPLIFIED_CHINESE_SERVER;
        }
        else if (iso.equals(TRADITIONAL_CHINESE)) {
            return TRADITIONAL_CHINESE_SERVER;
        }
        else {
            return "en";
        }
    }

    /**
     * Both "zh" and "zh-Hans" map to simplified Chinese. Every other string, including "en",
     * yields "en".
     */
    public static String fromServerLang(String lang) {
        if (lang.equals(DEFAULT_CHINESE)) {
            return SIMPLIFIED_CHINESE;
        }
        else if (lang.equals(SIMPLIFIED_CHINESE_SERVER)) {
            return SIMPLIFIED_CHINESE;
        }
        else if (lang.equals(TRADITIONAL_CHINESE_SERVER)) {
            return TRADITIONAL_CHINESE;
        }
        else {
            return "en";
        }
    }
}
