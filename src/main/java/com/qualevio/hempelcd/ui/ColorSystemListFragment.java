/*
 * Lists the colour systems available for one product and marks the current one. onCreate
 * initialises ColorSystemProvider and then loads the product whose id is in the "data" argument.
 * init reads the current colour system id from "current". getListAdapter reads the product's
 * colour-system links, sets the search view's visibility from the full list, sorts the list to get
 * the count of current entries, and builds an adapter that shows each system's name from
 * ColorSystemProvider.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.SingleValueAdapter;
import com.qualevio.hempelcd.data.ColorSystemProduct;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.ColorSystemProvider;

import java.sql.SQLException;
import java.util.List;

public class ColorSystemListFragment extends ListViewFragment<ColorSystemProduct> {
    private static final String TAG = "ColorSystemListFragment";
    private Product product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ColorSystemProvider must be initialised before the adapter's getTextFor looks up names
        // through it.
        ColorSystemProvider.init(getActivity());
        initProduct();
    }

    private void initProduct() {
        Bundle bundle = getArguments();
        try {
            // The product id comes from the "data" argument; if the query fails, product stays
            // null.
            product = DatabaseManager.dao(Product.class).queryForId(bundle.getInt("data"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        current = bundle.getInt("current");
    }

    @Override
    public boolean isCurrent(ColorSystemProduct element) {
        // An entry is current when its colour system id equals the "current" value read in init.
        return element.getColorSystem().id == current;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ASSORTMENT;
    }

    @Override
    protected BaseAdapter getListAdapter() {

        try {
            // The search view's visibility depends on the full, unfiltered list size.
            // currentCount comes from sorting the same list in place before it goes to the
            // adapter.
            List<ColorSystemProduct> databaseList = Utils.getDatabaseListForProduct(product, ColorSystemProduct.class, getClauseField(), this);
            setSearchViewVisibility(databaseList);
            int currentCount = sortAndGetCurrentCount(databaseList);
            return new SingleValueAdapter<ColorSystemProduct>(databaseList, ctx, "COLOR_SYSTEM", currentCount) {
                @Override
                protected String getTextFor(ColorSystemProduct product) {
                    // The shown name comes from ColorSystemProvider by colour system id, not from
                    // the product link itself.
                    return ColorSystemProvider.getColorSystemFor(product.getColorSystem().getId()).name;
                }
            };
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error no adapter is built and null is returned.
            return null;
        }
    }

    @Override
    protected boolean disablePadding() {
        return true;
    }

    @Override
    protected String getClauseField() {
        // Colour systems are matched on their name field.
        return "name";
    }

    @Override
    protected int getEmptySearchMsg() {
        return R.string.no_color_systems_found;
    }

    @Override
    protected int getSearchHint() {
        return R.string.color_system_search;
    }

    @Override
    protected int getTitleResource() {
        return 0;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {

    }
}
