/*
 * Shows a two-tab assortment screen: products in a ListView at index 0 and favourites in a
 * RecyclerView at index 1, with the product adapter linked to the favourites adapter. On each
 * resume it restores the tab saved in the static lastTab, registers DataDownloader listeners that
 * refresh the matching list when products or favourites arrive, hides the action bar and wires the
 * filter button. The filter button opens FilterFragment with the current tab index. lastTab is
 * written on every tab switch and on pause, and the action bar divider is hidden while the screen
 * is shown and shown again on pause.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.AssortmentListAdapter;
import com.qualevio.hempelcd.adapters.FavouriteListAdapter;
import com.qualevio.hempelcd.adapters.PaginatedAdapter;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.framework.TabEntry;
import com.qualevio.hempelcd.server.listener.OnDataListDownloadedListener;

public class AssortmentFragment extends ListSearchFragment {
    private static final String TAG = "AssortmentFragment";
    /**
     * Static, so the last tab survives a new instance of this fragment within the same process.
     */
    private static int lastTab;

    @Override
    public void onResume() {
        super.onResume();
        getTabHost().setCurrentTab(lastTab);
        refreshScrollableView();
        ctx.findViewById(R.id.actionBar_divider).setVisibility(View.GONE);

        // Sets the logged-in user's token as the logger's user id each time the screen resumes.
        FlurryLogger.setUserId(User.getLoggedUser().getUserToken());

        // When products are downloaded, tab 0 is refreshed if it is a ListView; its adapter is
        // cast to PaginatedAdapter.
        DataDownloader.getInstance().addListener(Product.class, new OnDataListDownloadedListener() {
            @Override
            public void onDataDownloadedSuccess(Object data, JsonObject jParams) {
                View view = lists.get(0);
                if(view instanceof ListView)
                    ((PaginatedAdapter)((ListView) view).getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onDataDownloadedRaw(JsonObject data, int code, boolean online) {

            }
        });

        // When favourites are downloaded, tab 1 is refreshed; the adapter is null-checked because
        // it is only set in setListAdapters.
        DataDownloader.getInstance().addListener(Favourite.class, new OnDataListDownloadedListener() {
            @Override
            public void onDataDownloadedSuccess(Object data, JsonObject jParams) {
                View view = lists.get(1);
                if(view instanceof RecyclerView) {
                    RecyclerView newList = (RecyclerView) view;
                    if(newList.getAdapter() != null)
                        newList.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onDataDownloadedRaw(JsonObject data, int code, boolean online) {

            }
        });

        hideActionBar();

        View v = getView();
        // getView can be null at this point, so the filter button is wired only when the view
        // exists.
        if (v != null)
            initListeners(v);

    }

    private void initListeners(View v) {
        v.findViewById(R.id.assortment_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(getActivity(), null);
                Bundle bundle = new Bundle();
                // The current tab index lets FilterFragment know whether products or favourites
                // are being filtered.
                bundle.putInt(Strings.ASSORTMENT_TAB, getTabHost().getCurrentTab());
                stackManager.startFragment(FilterFragment.class, bundle, null);
            }
        });
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        disableListDivider();
        initListeners(v);
    }

    private void disableListDivider() {
        // Only ListView tabs have a divider to remove; the RecyclerView tab is skipped.
        for (View view : lists) {
            if(view instanceof ListView)
                ((ListView)view).setDividerHeight(0);
        }
    }

    @Override
    protected void tabSwitched(boolean firstTime, int newIndex) {
       lastTab = newIndex;
    }

    @Override
    protected int getEmptySearchMsg() {
        return R.string.no_products_found;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ASSORTMENT;
    }

    @Override
    public void setListAdapters() {
        // Stays null when tab 0 is not a ListView, and in that case the favourites adapter is not
        // linked below.
        AssortmentListAdapter<Product> adapter = null;
        View view = lists.get(0);
        if(view instanceof ListView) {
            ListView list = (ListView) view;
            adapter = new AssortmentListAdapter<>(ctx, list, User.getAssortmentProvider(), Product.class);
            setAdapterFor(0, adapter);
        }

        view = lists.get(1);
        if(view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            FavouriteListAdapter favAdapter = new FavouriteListAdapter(ctx, User.getFavouriteProvider(), Favourite.class);
            list.setAdapter(favAdapter);
            if(adapter != null)
                adapter.setFavouritesAdapter(favAdapter);
        }
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons items) {
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.assortment_layout;
    }

    @Override
    public TabEntry[] getTabEntries() {
        // The order of these entries fixes the indexes 0 and 1 that lists.get uses throughout this
        // class.
        return new TabEntry[]{
                TabEntry.builder().title(R.string.assortment_title).contentId(R.id.assortment_list).build(),
                TabEntry.builder().title(R.string.favourites_title).contentId(R.id.favourites_list).build()};
    }


    @Override
    public void onPause() {
        super.onPause();
        // Saves the tab shown at pause so the next onResume can restore it.
        lastTab = getTabHost().getCurrentTab();
        ctx.findViewById(R.id.actionBar_divider).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getTitleResource() {
        return 0;
    }
}
