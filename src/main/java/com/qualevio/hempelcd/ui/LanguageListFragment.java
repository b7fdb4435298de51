/*
 * Account-tab list of the app's languages with the currently selected locale marked. The adapter
 * receives the list, the selected language, the queryType argument and flags for logging and
 * titles. The search query is read, but getLanguages here ignores it and returns LanguageManager's
 * full list.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.adapters.LanguageAdapter;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.LanguageManager;
import com.qualevio.hempelcd.framework.LocaleManager;

import java.util.List;

public class LanguageListFragment extends ListViewFragment<Language> {
    private String queryType;

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ACCOUNT;
    }

    @Override
    protected void init(Bundle b) {
        super.init(b);
        queryType = b.getString("queryType");
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return new LanguageAdapter(ctx, getLanguages(searchWidgetManager.getQuery()), getSelected(), queryType, enableLogs(), enableTitles());
    }

    private boolean enableTitles() {
        // Titles stay on unless the enableTitles argument is explicitly false.
        return this.getArguments().getBoolean("enableTitles", true);
    }

    protected List<Language> getLanguages(String query) {
        return LanguageManager.getLanguages();
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {
    }

    @Override
    public boolean isCurrent(Language mObj) {
        // A row is current when it equals the language LocaleManager reports as selected, using
        // Language.equals.
        return mObj.equals(getSelected());
    }

    public Language getSelected() {
        return LocaleManager.getSelectedLocale();
    }

    @Override
    protected boolean disablePadding() {
        return true;
    }

    @Override
    protected int getTitleResource() {
        return R.string.language;
    }

    /**
     * Returns true here; a subclass may override it.
     */
    protected boolean enableLogs() {
        return true;
    }

    @Override
    protected String getClauseField() {
        return "";
    }

    @Override
    protected int getSearchHint() {
        return R.string.language_search;
    }
}
