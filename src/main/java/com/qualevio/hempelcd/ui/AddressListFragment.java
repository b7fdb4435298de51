/*
 * Lists delivery addresses from the local database, with the default address first and the rest
 * ordered by label, narrowed by the search query when one is typed. The adapter built in
 * getListAdapter reloads its rows through getCurrentData on every notifyDataSetChanged, so
 * setDefaultAddress and the delete button refresh the list just by calling it. The "arrows" and
 * "OnlySelect" arguments are read by getConfig in both initView and onResume. In select mode a tap
 * opens a bottom sheet to pick, edit, make default or delete an address; otherwise a tap opens the
 * address screen, and picking hands the address id back and leaves the screen.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.DataDownloadListAdapter;
import com.qualevio.hempelcd.adapters.SwipeRefreshListAdapter;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AddressListFragment extends SwipeRefreshListFragment<Address> {
    /**
     * Shows or hides the arrow view in every row built by getCustomView.
     */
    private boolean showArrows;
    private boolean onlySelect;
    private View bottomSheet;
    /**
     * Count returned by sortAndGetCurrentCount, set only in select mode, so it stays 0 until a
     * select-mode load; rows with a position below it get the checked filter styling.
     */
    private int currentCount;

    @Override
    public void onResume() {
        super.onResume();
        // The flags are read from the arguments again each time the fragment resumes.
        getConfig();
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        ((CustomSwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayout)).setScrollableView(lv);
        // Must run before the onlySelect test below, since that test picks which click listener
        // the list gets.
        getConfig();
        if(onlySelect){
            registerForContextMenu(lv);
            setSelectListListener(lv);
        }
        else
            setNormalListListener(lv);
    }

    public void getConfig(){
        showArrows = getArguments().getBoolean("arrows");
        onlySelect = getArguments().getBoolean("OnlySelect");
    }

    private void setNormalListListener(ListView lv) {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This listener is set only when onlySelect is false, so the last argument passed
                // here is always true.
                Utils.startAddressFragment(ctx, ((Address) adapter.getItem(position)), customStackId,!onlySelect);
            }
        });
    }

    private void setSelectListListener(ListView lv) {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelect(position);
            }
        });
    }

    public void onSelect(final int position) {
        showBottomDialog(position);
    }
    public void showBottomDialog(final int position) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (ctx);
        // The sheet view is stored in the field because setSheetListeners looks its buttons up
        // through that field, so inflation has to come first.
        bottomSheet = ctx.getLayoutInflater().inflate(R.layout.address_bottom_sheet,null);
        setSheetListeners(position, mBottomSheetDialog);
        mBottomSheetDialog.setContentView(bottomSheet);
        mBottomSheetDialog.show();
    }

    private void setSheetListeners(final int position, final BottomSheetDialog dialog) {
        // The address is taken from the adapter once, so each button acts on this object even if
        // the list reloads while the sheet is open.
        final Address address = (Address) adapter.getItem(position);
        bottomSheet.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
                // Returns the chosen address id under the "address" key, then goes back to the
                // screen that asked for it.
                ctx.setFragmentResult(address.id, "address");
                ctx.onBackPressed();
            }
        });
        bottomSheet.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
                Utils.startAddressFragment(ctx, address, customStackId, !onlySelect);
            }
        });
        bottomSheet.findViewById(R.id.set_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
                // The flag is set on the local object before the request; it is saved locally only
                // on a 200 code that is online, or on the success callback.
                address.isDefault = true;
                Services.getInstance(getActivity()).putAddress(address, new OnDataDownloadedListener<Address>() {
                    @Override
                    public void onDataDownloadedRaw(JsonObject data, int code, boolean online) {
                        if(code == 200) {
                            if (online)
                                setDefaultAddress(address);
                        }
                    }

                    @Override
                    public void onDataDownloadedSuccess(Address data, JsonObject jParams) {
                        setDefaultAddress(address);
                    }
                });
            }
        });
        bottomSheet.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server request, the local delete and the reload run in this order, so the
                // row is gone from the reloaded list right away.
                Services.getInstance(getActivity()).deleteAddress(address);
                address.delete();
                adapter.notifyDataSetChanged();
                dialog.hide();
            }
        });
    }

    /**
     * Saves the address, lets DatabaseQueries update the default for it, then reloads the rows so
     * the default label and the ordering follow.
     */
    public void setDefaultAddress(Address address){
        address.save();
        DatabaseQueries.setDefaultAddress(address);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected BaseAdapter getListAdapter() {
        // Rows come from the addresses list loaded from the database, not from paging: downloads
        // are turned off and addPage does nothing.
        BaseAdapter toRet = new SwipeRefreshListAdapter<Address>(ctx, 0, lv, Address.class){
            List<Address> addresses;

            @Override
            protected DataDownloadListAdapter.DownloadType isDownloadEnabled() {
                return DataDownloadListAdapter.DownloadType.NONE;
            }

            @Override
            public void notifyDataSetChanged() {
                // On an SQLException the trace is printed and the previously loaded list stays in
                // place.
                try {
                    this.addresses = getCurrentData();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return addresses.size();
            }

            @Override
            public Address getItem(int position) {
                return addresses.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is just its position, since rows are reread on every reload.
                return position;
            }

            @Override
            protected void addPage(int page, int start, int end) {}

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView);
            }
            @Override
            public View getCustomView(int position, View convertView) {
                // A recycled row view is reused, and a new one is inflated only when none is
                // given.
                if(convertView == null){
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.address_list_element,null);
                }
                Address address = addresses.get(position);
                ((TextView)convertView.findViewById(R.id.address_label)).setText(address.label);
                setVisible(convertView.findViewById(R.id.arrow),showArrows);
                setVisible(convertView.findViewById(R.id.default_label),address.isDefault);
                // Both calls compare the position with currentCount; with currentCount 2, rows 0
                // and 1 are checked and the rest are not.
                Utils.setDividerFromCurrent(convertView, position, currentCount);
                Utils.setFilterViewChecked(ctx,convertView,position < currentCount);
                return convertView;
            }
        };
        // Loads the rows at once, so addresses is filled before the ListView first asks for the
        // count.
        toRet.notifyDataSetChanged();
        return toRet;
    }

    private List<Address> getCurrentData() throws SQLException {
        Dao<Address,Integer> dao = DatabaseManager.dao(Address.class);
        // isDefault descending puts the default address first, and the rest follow by label in
        // ascending order.
        QueryBuilder<Address,Integer> qB = dao.queryBuilder().orderBy("isDefault",false).orderBy("label",true);

        // setSearch gives null when the search query is empty.
        qB.setWhere(setSearch(qB.where()));
        List<Address> toRet = dao.query(qB.prepare());
        setSearchViewVisibility(toRet);
        if(onlySelect)
            currentCount = sortAndGetCurrentCount(toRet);
        return toRet;
    }

    @Override
    public Where<Address, Integer> setSearch(Where<Address, Integer> where){
        if(Strings.isEmpty(searchWidgetManager.getQuery()))
            return null;
        try {
            // Substring match on the label: the query "main" becomes the pattern "%main%".
            return where.like(Strings.label, "%"+searchWidgetManager.getQuery()+"%");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getEmptySearchMsg() {
        return R.string.no_address_found;
    }

    @Override
    protected boolean disablePadding() {
        return true;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        // Select mode and normal mode ask the tab manager for different tab settings.
        return onlySelect ? CustomTabManager.DefaultTabs.NONE : CustomTabManager.DefaultTabs.SHOW_NONE;
    }

    @Override
    protected int getTitleResource() {
        return R.string.delivery_address;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons items) {
        // Turns on the add icon, whose clicks onButtonClicked handles.
        items.add = true;
    }

    @Override
    protected int getSearchHint() {
        return R.string.search_address;
    }

    @Override
    public void onButtonClicked(int iconId) {
        if(iconId == R.id.actionBar_add){
            Bundle bundle = new Bundle();
            // Passes this screen's stack id to the new address screen under the "tab" key.
            bundle.putString("tab", customStackId);
            stackManager.startFragment(AddressFragment.class, bundle, customStackId);
        }
    }
}
