/*
 * Tabbed list screen with a search box whose text filters the lists. A typed query is trimmed and
 * stored on the logged user, then each list's adapter is told its data changed, and the
 * empty-result title is shown only while a query is set. The search view and its
 * SearchWidgetManager are set up again in initView and on each tab change, and the stored query is
 * cleared when the user goes back.
 */
package com.qualevio.hempelcd.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.adapters.PaginatedAdapter;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.SearchWidgetManager;

public abstract class ListSearchFragment extends TabbedFragment {

    protected SearchView sv;

    private SearchWidgetManager searchWidgetManager;

    @Override
    public void initView(View v) {
        super.initView(v);
        setSearchView(v);

        showSearch(shouldShowSearch());
        showActionBar();
        initEmptyView(v);
    }

    /**
     * Only the first list gets the shared empty view, and only if it is a ListView; the empty
     * title's text comes from the subclass.
     */
    private void initEmptyView(View v) {
        View firstListOnTheList = lists.get(0);
        if (firstListOnTheList instanceof ListView) {
            ((ListView) firstListOnTheList).setEmptyView(v.findViewById(android.R.id.empty));
        }
        TextView emptySearch = (TextView) v.findViewById(R.id.listViewEmptyTitle);
        emptySearch.setText(getEmptySearchMsg());
    }

    protected void showSearch(boolean show) {
        setVisible(sv, show);
    }

    protected abstract int getEmptySearchMsg();

    @Override
    public void onResume() {
        super.onResume();

        // searchWidgetManager stays null until setSearchView has run, hence the guard.
        if (searchWidgetManager != null)
            this.searchWidgetManager.onResume(fragmentView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Clears the stored query so the next visit starts unfiltered.
        User.getLoggedUser().setCurrentQuery(null);
        return super.onBackPressed();
    }

    @Override
    protected TabHost.OnTabChangeListener getTabHostListener(final View v) {
        // The search view is set up before the listener is returned and again on every tab switch,
        // rebinding searchListener to the view found in v.
        setSearchView(v);
        return new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (searchWidgetManager != null)
                    searchWidgetManager.notifyInit();

                // tabId must be the decimal index of a list in lists, for example "1" makes the
                // second list the one the swipe layout scrolls; a non-numeric id throws
                // NumberFormatException.
                swipeLayout.setScrollableView(lists.get(Integer.valueOf(tabId)));
                Log.d("TabbedFragment", "Swipe layout scrollable set " + tabId);
                setSearchView(v);
            }
        };
    }

    private void setSearchView(View v) {
        sv = getSearchView(v);
        this.searchWidgetManager = SearchWidgetManager.initSearch(ctx, sv, R.string.assortment_search, searchListener);
        setEmptyViewVisibilityBasedOnQuery();
    }

    protected void setEmptyViewVisibilityBasedOnQuery() {
        // TextUtils.isEmpty treats null and empty alike, so with no query the empty-result title
        // is hidden; INVISIBLE keeps its space in the layout.
        fragmentView.findViewById(android.R.id.empty).findViewById(R.id.listViewEmptyTitle).setVisibility(TextUtils.isEmpty(User.getCurrentQuery()) ? View.INVISIBLE : View.VISIBLE);
    }

    protected SearchView getSearchView(View v) {
        return (SearchView) v.findViewById(R.id.assortment_search);
    }

    protected boolean shouldShowSearch() {
        return true;
    }

    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("TabbedFragment", "Query " + query);
            if (query != null) {
                String q = query.trim();
                setCurrentQueryAndRefreshAdapters(q);
            }

            // Returning false leaves SearchView's default submit handling in place after the query
            // is applied.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters on every keystroke; trimming means leading or trailing spaces never change
            // the results.
            String q = query.trim();
            setCurrentQueryAndRefreshAdapters(q);

            return false;
        }
    };

    /**
     * Each ListView in lists must carry a PaginatedAdapter, since its adapter is cast without a
     * check; RecyclerView adapters are notified only when present.
     */
    protected void setCurrentQueryAndRefreshAdapters(String q) {
        User.getLoggedUser().setCurrentQuery(q);
        setEmptyViewVisibilityBasedOnQuery();

        for (View v : lists) {
            if (v instanceof ListView) {
                PaginatedAdapter adapter = (PaginatedAdapter) ((ListView) v).getAdapter();
                adapter.notifyDataSetChanged();
            }

            if (v instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) v).getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

}
