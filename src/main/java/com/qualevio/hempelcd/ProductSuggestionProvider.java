/*
 * Recent-search suggestion provider that registers its authority and query-only database mode in
 * its constructor.
 */
package com.qualevio.hempelcd;

import android.content.SearchRecentSuggestionsProvider;

public class ProductSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.qualevio.hempelcd.ProductSuggestionProvider";
    /**
     * DATABASE_MODE_QUERIES stores only the query text, with no second description line.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;

    public ProductSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
