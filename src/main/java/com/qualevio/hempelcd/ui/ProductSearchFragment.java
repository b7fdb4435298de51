/*
 * Product search screen on top of SearchableFragment: each query is run through
 * SearchQueries.searchForContains and shown with a ProductAdapter. Tapping a result opens that
 * product's card. After every search the base class calls saveQuery, which records the query in
 * two stores.
 */
package com.qualevio.hempelcd.ui;

import android.provider.SearchRecentSuggestions;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.ProductSuggestionProvider;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.ProductAdapter;
import com.qualevio.hempelcd.data.SearchHistory;
import com.qualevio.hempelcd.database.SearchQueries;

public class ProductSearchFragment extends SearchableFragment {

    @Override
    public void onItemClick(int position) {
        // getAdapter() returns the adapter from the latest search, so position indexes the list
        // now on screen.
        Utils.startProductCardFragmentFor(getAdapter().getItem(position), ctx);
    }

    @Override
    protected BaseAdapter getAdapter(String query) {
        return new ProductAdapter(SearchQueries.searchForContains(query), ctx);
    }

    @Override
    protected int getSearchHint() {
        return 0;
    }

    /**
     * <b>Two</b> engines are saving query.<br/>
     * - system based engine, saves into content provider (used for query suggestions)<br/>
     * - self made engine, saves new queries as search history
     */
    @Override
    protected void saveQuery() {
        saveQueryInSystemBasedEngine();
        saveQueryInSelfMadeEngine();
    }

    private void saveQueryInSelfMadeEngine() {
        // Only queries not already in the history are saved, so repeating a search adds no
        // duplicate SearchHistory row.
        if (SearchQueries.isQueryNew(query)) {
            new SearchHistory(query).save();
        }
    }

    private void saveQueryInSystemBasedEngine() {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(ctx,
                ProductSuggestionProvider.AUTHORITY, ProductSuggestionProvider.MODE);
        // Null as the second argument stores no second display line with the suggestion.
        suggestions.saveRecentQuery(query, null);
    }
}
