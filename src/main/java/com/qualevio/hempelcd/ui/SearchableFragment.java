/*
 * Base for search screens that list the results of a text query, with the query edited in an
 * expanded search action view. init takes the starting query from the saved bundle, and initView
 * wires the list and runs the first search. Each submitted query replaces query, rebuilds the
 * adapter through the subclass's getAdapter(String) and then calls saveQuery. Collapsing the
 * search view leaves the fragment; tapping a result collapses the view and then passes the
 * position to onItemClick.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.SearchWidgetManager;

public abstract class SearchableFragment<T> extends CustomFragment {
    private static final String TAG = "SearchableActivity";
    /**
     * The current query: set from the bundle, replaced on each submit, and read by subclasses in
     * getAdapter and saveQuery.
     */
    protected String query;
    private SearchView searchView;
    private ListView list;
    private BaseAdapter adapter;
    private MenuItem searchItem;

    public SearchableFragment() {
    }

    protected abstract BaseAdapter getAdapter(String query);

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void init(Bundle savedSearchFragmentData) {
        // Bundle.getString gives null when the "query" key is absent, and that null goes on to
        // setQuery and getAdapter(String).
        query = savedSearchFragmentData.getString("query");
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
        icons.search = true;
        // The order matters: setActionBarSearchViewAndHideKeyboard assigns searchItem, which
        // closeFragmentOnSearchViewClose then uses.
        setActionBarSearchViewAndHideKeyboard();
        closeFragmentOnSearchViewClose();
    }

    private void closeFragmentOnSearchViewClose() {
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The listener removes itself before going back, so it reacts to one collapse
                // only.
                MenuItemCompat.setOnActionExpandListener(searchItem, null);
                ctx.onBackPressed();
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning false blocks any later expansion; the item was already expanded before
                // this listener was set.
                return false;
            }
        });
    }

    private void setActionBarSearchViewAndHideKeyboard() {
        searchItem = ctx.getActivityMenu().findItem(ActionBarIconsManager.ActionBarIconsId.searchId.id);
        // The item is expanded before getActionView is read, and the SearchView is then filled
        // with the current query.
        searchItem.expandActionView();
        searchView = (SearchView) searchItem.getActionView();
        SearchWidgetManager.initSearch(ctx, searchView, getSearchHint());
        setSearchViewQueryAndListener();
        searchView.clearFocus(); //hide keyboard
    }

    protected abstract int getSearchHint();

    private void setSearchViewQueryAndListener() {
        // false sets the text without submitting it; the first search comes from initView.
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String submittedQuery) {
                query = submittedQuery;
                // A submit reruns the search and saveQuery even when the text is unchanged.
                refreshQuery();
                searchView.clearFocus();
                return true;
            }

            /**we don't do anything, but must be implemented*/
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves typing to the SearchView, so results change only on
                // submit.
                return false;
            }
        });
    }

    @Override
    protected void initView(View view) {
        initList(view);
        // refreshQuery also calls saveQuery, so the starting query is saved when the screen opens.
        refreshQuery();
    }

    private void refreshQuery() {
        doSearch();
        saveQuery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returns true only for the search icon, marking that click as handled; every other item
        // returns false.
        return itemId == ActionBarIconsManager.ActionBarIconsId.searchId.id;
    }

    private void initList(View view) {
        list = (ListView) view.findViewById(R.id.results);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //close searchView
                searchItem.collapseActionView();
                SearchableFragment.this.onItemClick(position);
            }
        });
    }

    public abstract void onItemClick(int position);

    private void doSearch() {
        // A new adapter is made for each search; getAdapter() returns it and is null before the
        // first search.
        adapter = getAdapter(query);
        list.setAdapter(adapter);
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.search;
    }

    @Override
    protected int getTitleResource() {
        return 0;
    }

    /**
     * Method called after query was applied by user (it can be recent query, or new one)
     */
    protected void saveQuery() {}
}
