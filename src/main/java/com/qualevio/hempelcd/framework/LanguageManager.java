/*
 * Keeps the app's current Language as a static value shared by all instances, and builds lists of
 * languages and countries for pickers. changeLocaleWithoutRefresh sets that value and returns a
 * Context for the new locale. getLanguages fills in the current language from the client details
 * if none is set, and sorts the supported languages with the current one last. getCountries builds
 * its list from the locales available to the JVM, filters them by a query, and takes the flags
 * from the country picker library.
 */
package com.qualevio.hempelcd.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.data.User;
import com.mukesh.countrypicker.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LanguageManager {
    public static final String TAG = "LanguageManager";

    public static Locale DEFAULT_LANGUAGE = Locale.ENGLISH;
    public static Locale[] SUPPORTED_LANGUAGES = new Locale[]{DEFAULT_LANGUAGE, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE} ;

    /**
     * Null until setLanguage, changeLocaleWithoutRefresh or getLanguages sets it.
     */
    private static Language language = null;
    private final Activity ctx;

    public LanguageManager(Activity ctx) {
        this.ctx = ctx;
    }

    public static void setLanguage(Language l) {
        language = l;
    }

    public static Language getCurrent() {
        return language;
    }

    public Context changeLocaleWithoutRefresh(Language l) {
        language = l;
        Locale loc = LocaleManager.getLocale(l.getLang());
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Context recreate = ctx;
        // From API 17 on, only the returned Context carries the new locale, so the caller must use
        // it. Older versions update ctx's resources in place and return ctx itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(loc);
            recreate = ctx.createConfigurationContext(conf);
        } else {
            conf.locale = loc;
            res.updateConfiguration(conf, dm);
        }
        return recreate;
    }

    public static List<Language> getLanguages() {
        List<Language> languages = new ArrayList<>();

        // Needs client details to be available the first time it runs without a current language.
        if (language == null) {
            language = new Language(LocaleManager.getLocale(User.getClientDetails().getLang()));
        }

        for (Locale l : SUPPORTED_LANGUAGES) {
            languages.add(new Language(l));
        }

        List<Language> sortedLanguages = new ArrayList<>(languages);

        Collections.sort(sortedLanguages, new Comparator<Language>() {
            @Override
            public int compare(Language o1, Language o2) {
                // The current language compares greater than any other, so it sorts last; the rest
                // follow by code, ignoring case. Example: A, B and C with B current give A, C, B.
                if (o1.getLang().equals(language.getLang())) {
                    return 1;
                } else if (o2.getLang().equals(language.getLang())) {
                    return -1;
                }
                return o1.getLang().toLowerCase().compareTo(o2.getLang().toLowerCase());
            }
        });

        int y = 0;
        for (Language l : sortedLanguages) {
            Log.d("lang", l.getLang());
            // Ids follow the sorted order from 0, so a current language among the three supported
            // ones gets id 2.
            l.id = y++;
        }

        return sortedLanguages;
    }

    /**
     * Get list of countries with flags
     * @param selected given language which is placed last in the list
     * @param query query to filter the list of countries
     * @return list of languages/countries
     */
    public static List<Language> getCountries(final Language selected, String query) {
        // A null query becomes the empty string, which every country name contains, so nothing is
        // filtered out.
        String qry = query != null ? query : "";
        qry = qry.toLowerCase();
        Locale locales[] = Locale.getAvailableLocales();
        // A set, so locales that produce equal Language objects, such as several languages of one
        // country, appear only once.
        Set<Language> languages = new HashSet<>();

        for (int i = 0; i < locales.length; i++) {
            String country = locales[i].getDisplayCountry();
            // Skips locales that have only a language and no country.
            if (!country.isEmpty()) {
                // filter by query
                if (country.toLowerCase().contains(qry)) {
                    try {
                        // Countries the picker library cannot find, or that make it throw, are
                        // left out without notice.
                        Country countryByIso = Country.getCountryByISO(locales[i].getCountry());
                        if (countryByIso != null) {
                            languages.add(new Language(country, locales[i], countryByIso.getFlag()));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        List<Language> finalList = new ArrayList<>(languages);
        Collections.sort(finalList, new Comparator<Language>() {
            @Override
            public int compare(Language o1, Language o2) {
                // The selected country is placed last; all other countries are ordered by getLang.
                if (selected != null) {
                    if(selected.equals(o1)){
                        return 1;
                    } else if (selected.equals(o2)) {
                        return -1;
                    }
                }
                return o1.getLang().compareTo(o2.getLang());
            }
        });

        return finalList;
    }

}
