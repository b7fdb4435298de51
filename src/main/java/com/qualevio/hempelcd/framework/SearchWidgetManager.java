/*
 * Sets up an androidx SearchView as an always-expanded field with a dropdown of earlier queries. A
 * static initSearch call builds a manager and runs the setup steps in order. Unless the caller
 * passes its own listener, submitting opens ProductSearchFragment with the typed text. initTime is
 * set at construction and reset by onResume, and the click handlers read it, so taps within
 * interval milliseconds of either are ignored. onResume also refills the field from the user's
 * current query and submits it.
 */
package com.qualevio.hempelcd.framework;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.SearchQueries;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.ui.ProductSearchFragment;

public class SearchWidgetManager {

    public static final String TAG = "SearchWidgetManager";

    private MainFragmentActivity ctx;
    private SearchView searchView;
    private String query;
    private int hintId;
    private SearchView.OnQueryTextListener listener;

    /**
     * Time in milliseconds from System.currentTimeMillis, taken at construction or at the last
     * onResume; the grace period after it lasts interval (500) milliseconds.
     */
    private long initTime;
    private long interval = 500;

    private SearchWidgetManager(MainFragmentActivity ctx, SearchView searchView, int hintId) {
        this.ctx = ctx;
        this.searchView = searchView;
        this.hintId = hintId;
        notifyInit();
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void notifyInit() {
        initTime = System.currentTimeMillis();
    }


    /**
     * This overload and the next discard the manager they build, so no onResume call can reach it
     * later; a hintId of 0 means no hint is set.
     */
    public static void initSearch(MainFragmentActivity ctx, SearchView searchView) {
        new SearchWidgetManager(ctx, searchView, 0).initSearch(null);
    }

    public static void initSearch(MainFragmentActivity ctx, SearchView searchView, int hintId) {
        new SearchWidgetManager(ctx, searchView, hintId).initSearch(null);
    }

    /**
     * Returns the configured manager, or null when searchView is null.
     */
    public static SearchWidgetManager initSearch(MainFragmentActivity ctx, SearchView searchView, int hintId, SearchView.OnQueryTextListener listener) {
        return new SearchWidgetManager(ctx, searchView, hintId).initSearch(listener);
    }

    /**
     * Returns null without changing anything when there is no view; otherwise it runs every setup
     * step on the same view.
     */
    public SearchWidgetManager initSearch(SearchView.OnQueryTextListener listener) {
        if (searchView == null)
            return null;

        removeViewBackground();

        initQueryHintList();

        setOnQueryTextListener(listener);

        showSearchHint();

        forceAlwaysExpanded();

        gainFocusOnClickAnywhereOnViewAndShowDropdown();

        // Runs after the focus listener is attached, so if the field held focus, that listener
        // fires and closes the dropdown.
        searchView.clearFocus();

        return this;
    }

    private void forceAlwaysExpanded() {
        searchView.setIconifiedByDefault(false);
    }

    private void showSearchHint() {
        if (hintId != 0) {
            searchView.setQueryHint(ctx.getString(hintId));
        }
    }

    private void gainFocusOnClickAnywhereOnViewAndShowDropdown() {

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "OnClick");
                // Example: with initTime 10000 and interval 500, a click at 10400 is ignored, and
                // a click at 10501 expands the view and opens the dropdown.
                if (System.currentTimeMillis() > initTime + interval) {
                    searchView.setIconified(false);
                    getSearchAutoCompleteView().showDropDown();
                }
            }
        });

        SearchView.SearchAutoComplete searchSrcTextView = getSearchAutoCompleteView();

        searchSrcTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "OnClick");
                if (System.currentTimeMillis() > initTime + interval) {
                    searchView.setIconified(false);
                    getSearchAutoCompleteView().showDropDown();
                }
            }
        });

        searchSrcTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "focusChanged");
                // Any focus change, gained or lost, closes the dropdown; the early-time check
                // below only logs and changes nothing.
                getSearchAutoCompleteView().dismissDropDown();
                if (System.currentTimeMillis() < initTime + interval) {
                    Log.d(TAG, "focusChanged too early");
                }
            }
        });
    }

    private void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        this.listener = listener;
        // A null listener is replaced by a default one. On submit it opens ProductSearchFragment
        // with the field's text under the key "query" and returns true to mark the event handled.
        // On text change it returns false, so SearchView keeps its own behaviour.
        if (listener == null) {
            this.listener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    Bundle bundle = new Bundle();
                    bundle.putString("query", searchView.getQuery().toString());
                    TabDependentBackStackManager.getInstance().startFragment(ProductSearchFragment.class, bundle, null);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            };
        }
        searchView.setOnQueryTextListener(this.listener);
    }

    private void initQueryHintList() {
        final SearchView.SearchAutoComplete searchSrcTextView = getSearchAutoCompleteView();

        // The dropdown lists the result of SearchQueries.getLastQueries("") at setup time, and
        // nothing here refreshes the adapter, so later queries appear only after initSearch runs
        // again.
        searchSrcTextView.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_dropdown_item_1line, SearchQueries.getLastQueries("")));
        setOnQueryHintListListener(searchSrcTextView);
        // The threshold starts at 1 and is set to 0 after 300 ms by a Handler bound to the calling
        // thread's Looper, so this must run on a thread that has one, such as the UI thread.
        searchSrcTextView.setThreshold(1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchSrcTextView.setThreshold(0);
            }
        }, 300);
    }

    private SearchView.SearchAutoComplete getSearchAutoCompleteView() {
        return (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
    }

    private void setOnQueryHintListListener(SearchView.SearchAutoComplete searchSrcTextView) {
        searchSrcTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the tapped row's text into the field and submits it, which reaches the
                // query listener's submit method.
                searchView.setQuery(((TextView) view).getText(), true);
            }
        });
    }

    private void removeViewBackground() {
        View searchPlate = null;
        if (searchView == null)
            return;
        // Tries the app's own search_plate id first, then the framework's android:id/search_plate;
        // getIdentifier returns 0 for an unknown name, hence the check for a positive id.
        searchPlate = searchView.findViewById(R.id.search_plate);
        int identifier = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        if (searchPlate == null && identifier > 0) {
            searchPlate = searchView.findViewById(identifier);
        }
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
    }

    public void onResume(View view) {
        // Restarts the click grace period, puts the user's current query into the field with
        // submit set to true, then moves focus to the given view.
        notifyInit();
        User.getLoggedUser();
        searchView.setQuery(User.getCurrentQuery(), true);
        view.requestFocus();
    }
}
