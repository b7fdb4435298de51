/*
 * Lists orders in three tabs: placed, in progress and shipped. Each tab's list gets an
 * OrdersListAdapter filtered by the matching status. A fake search icon in the action bar opens
 * OrdersSearchFragment instead of searching inline. The chosen tab is kept in the static lastTab,
 * which is updated on tab switch and pause and restored on resume. The action bar divider is
 * hidden while this screen is shown.
 */
package com.qualevio.hempelcd.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.adapters.OrdersListAdapter;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.OrdersManager;
import com.qualevio.hempelcd.framework.TabEntry;

public class OrdersViewFragment extends ListSearchFragment {

    private static final String TAG = "OrdersViewFragment";
    private MenuItem searchItem;
    private boolean wasSearchClicked;

    @Override
    public TabEntry[] getTabEntries() {
        // The order of the entries must match the status array in setListAdapters, index by index.
        return new TabEntry[] { TabEntry.builder().title(R.string.order_placed).contentId(R.id.placed_list).emptyTextId(0).build(),
                                TabEntry.builder().title(R.string.order_tab_in_progress).contentId(R.id.in_progress_list).emptyTextId(0).build(),
                                TabEntry.builder().title(R.string.order_tab_shipped).contentId(R.id.shipped_list).emptyTextId(0).build()
        };
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.orders_layout;
    }

    @Override
    public void initView(View fragmentView) {
        super.initView(fragmentView);

        if (sv != null) sv.setQueryHint(ctx.getString(R.string.search_for_order));
        disableListDivider();
    }

    @Override
    protected void tabSwitched(boolean switched, int newTabNumber) {
        // Records every switch so that onResume can return to the same tab.
        lastTab = newTabNumber;
    }

    private void disableListDivider() {
        for (View list : lists) {
            if (list instanceof ListView) {
                ((ListView) list).setDividerHeight(0);
            }
        }
    }

    @Override
    protected SearchView getSearchView(View view) {
        return null;
    }

    @Override
    public void setListAdapters() {
        // The status at index i is paired with the list at index i: 0 PLACED, 1 CONFIRMED, 2
        // DELIVERED. Views that are not ListViews get no adapter but still have their padding
        // cleared.
        final OrdersManager.OrderStatus statuses[] = {OrdersManager.OrderStatus.PLACED,
                OrdersManager.OrderStatus.CONFIRMED, OrdersManager.OrderStatus.DELIVERED};
        for (int i = 0; i < statuses.length; i++) {
            View list = lists.get(i);
            if (list instanceof ListView) {
                ListView lv = ((ListView) list);
                setAdapterFor(i, new OrdersListAdapter(lv, statuses[i], ctx));
            }
            list.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected int getTitleResource() {
        return R.string.orders_title;
    }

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
        actionBarIcons.fakeSearch = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        lastTab = getTabHost().getCurrentTab();
        ctx.findViewById(R.id.actionBar_divider).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the fake search item acts, but true is returned for every item.
        if (menuItem.getItemId() == R.id.actionBar_fakeSearch) {
            stackManager.startFragment(OrdersSearchFragment.class, CustomTabManager.DefaultTabs.ORDERS.toString());
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        getTabHost().setCurrentTab(lastTab);
        refreshScrollableView();
        // Hidden while this screen is shown; onPause makes it visible again.
        ctx.findViewById(R.id.actionBar_divider).setVisibility(View.GONE);
    }

    /**
     * Static, so a new instance opens on the last tab used; it starts at 0, the placed tab.
     */
    private static int lastTab;
}
