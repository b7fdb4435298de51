/*
 * Searches orders using a search view in the action bar that opens as soon as the screen is built.
 * The query is kept on the logged user, so onResume restores and resubmits it, and back clears it.
 * Selecting a result sets ignoreNextClear to 2 and collapses the search. The collapse listener
 * then does not navigate back, and the next two initAdapter calls skip rebuilding the list.
 * wasExited lets a user collapse trigger back navigation only once.
 */
package com.qualevio.hempelcd.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.SearchView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.OrdersSearchAdapter;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;

public class OrdersSearchFragment extends ListViewFragment {

    private MenuItem searchItem;
    /**
     * While above zero, initAdapter calls are skipped and collapsing does not navigate back.
     */
    private int ignoreNextClear;
    private boolean wasExited;

    @Override
    protected int getEmptySearchMsg() {
        return R.string.no_orders_found;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ORDERS;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {
        actionBarIcons.search = true;
    }

    @Override
    protected int getTitleResource() {
        return 0;
    }

    @Override
    public void initAdapter() {
        // After onItemSelected sets 2, the next two calls only decrement the counter, and the
        // third rebuilds the list.
        if (ignoreNextClear > 0) {
            ignoreNextClear--;
            return;
        }
        String query = searchWidgetManager.getQuery();
        // Keeps a non-null query on the user so onResume can restore it.
        if (query != null) {
            User.getLoggedUser().setCurrentQuery(query);
        }
        super.initAdapter();
    }

    @Override
    protected String getClauseField() {
        return null;
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return new OrdersSearchAdapter(ctx, lv, 0, this);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        sv = getSearchView(view);
        sv.setQueryHint(getString(R.string.search_for_order));
        setSearchManager();

        lv.setDividerHeight(0);
    }

    protected SearchView getSearchView(View view) {
        searchItem = ctx.getActivityMenu().findItem(R.id.actionBar_search);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                searchItem.setIcon(0);
                ctx.showTitle(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // A collapse that is not being ignored leaves the screen through back, and
                // wasExited stops a second one from doing it again.
                if (ignoreNextClear == 0) {
                    if (wasExited) {
                        return true;
                    }
                    wasExited = true;
                    ctx.onBackPressed();
                }
                return true;
            }
        });
        // Expanded at once, so the search field is open when the screen appears.
        searchItem.expandActionView();
        return (SearchView) searchItem.getActionView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapsing here also runs the collapse listener above.
        searchItem.collapseActionView();

        Utils.hideKeyboard(ctx, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        searchItem.setVisible(true);
        searchWidgetManager.setQuery(User.getLoggedUser().getCurrentQuery());
        // Passing true resubmits the restored query, so the results match it.
        sv.setQuery(searchWidgetManager.getQuery(), true);
        sv.requestFocus();
        Utils.showKeyboard(ctx, sv);

        ctx.hideHomeAsUp();
    }

    @Override
    public boolean onBackPressed() {
        // Clears the stored query so the next search starts empty.
        User.getLoggedUser().setCurrentQuery("");
        return super.onBackPressed();
    }

    @Override
    protected boolean disablePadding() {
        return true;
    }

    public void onItemSelected() {
        // Skips the two initAdapter calls that follow the collapse.
        ignoreNextClear = 2;
        searchItem.collapseActionView();
        searchItem.setVisible(false);
    }
}
