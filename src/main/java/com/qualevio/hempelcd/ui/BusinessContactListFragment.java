/*
 * Lists business contacts through BusinessContactListAdapter in the account tab, titled with the
 * contact-us string, with search hidden, padding disabled and no action bar icons.
 */
package com.qualevio.hempelcd.ui;

import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.adapters.BusinessContactListAdapter;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;

public class BusinessContactListFragment extends ListViewFragment {

    @Override
    protected int getSearchHint() {
        // Returns 0 as the hint resource; isSearchVisible hides the search field anyway.
        return 0;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {}

    @Override
    protected BaseAdapter getListAdapter() {
        return new BusinessContactListAdapter(ctx, getListView());
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ACCOUNT;
    }

    @Override
    protected boolean disablePadding() {
        return true;
    }

    @Override
    protected boolean isSearchVisible(){
        return false;
    }

    @Override
    protected int getTitleResource() {
        return R.string.contact_us_button;
    }
}
