/*
 * A country picker built on the language list, showing the countries for the language passed as
 * "selected". getLanguages asks LanguageManager for the countries matching the query, and shows
 * the search view only once the largest list seen so far has more than ten entries.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.framework.LanguageManager;

import java.util.List;

public class CountryListFragment extends LanguageListFragment {

    private Language selected;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        selected = (Language) bundle.getSerializable("selected");
    }

    @Override
    protected List<Language> getLanguages(String query) {
        List<Language> countryList = LanguageManager.getCountries(selected, query);
        // maxSize keeps the largest size seen, so narrowing the search doesn't hide the search
        // box: 25 and then 3 results leaves maxSize at 25, and the box stays visible.
        maxSize = Math.max(maxSize, countryList.size());
        sv.setVisibility(maxSize > 10 ? View.VISIBLE : View.GONE);
        return countryList;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    public Language getSelected() {
        return selected;
    }

    @Override
    protected boolean enableLogs() {
        return false;
    }

    @Override
    protected int getSearchHint() {
        return R.string.search_country;
    }

    @Override
    protected int getTitleResource() {
        return R.string.country_select;
    }
}
