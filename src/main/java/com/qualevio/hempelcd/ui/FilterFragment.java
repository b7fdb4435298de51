/*
 * Shows a filter screen with a brand button and a category button, each labelled with the values
 * currently selected for its filter type, plus a filter button whose text reports how many
 * products match. initView registers both buttons in the filters list. onResume recounts the
 * results and relabels every entry, so choices committed by the brand or category grid screens
 * appear on return. The reset-all action clears every filter after confirmation and then refreshes
 * in the same way.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.FilterPropertiesManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main fragment for setting search filters
 *
 */
public class FilterFragment extends CustomFragment {

    private static final String TAG = "FilterFragment";


    /*Associates the type of filter and a button and maintain the list of all filter buttons*/
    private class FilterEntry
    {
        String type;
        View view;

        public FilterEntry(String type, View view)
        {
            this.type = type;
            this.view = view;
        }
    }

    /**
     * Filled by initFilter during initView; refreshActiveFilters walks this list to relabel each
     * button.
     */
    private List<FilterEntry> filters = new ArrayList<>();
    private FilterPropertiesManager filterPropertiesManager;
    /**
     * Zero counts the whole assortment for the result count; any other value counts favourites
     * only.
     */
    private int assortmentTab = 0;

    @Override
    public void init(Bundle args) {

        assortmentTab = args.getInt(Strings.ASSORTMENT_TAB, 0);

        // The logged user itself serves as the filter manager, so this screen reads and clears the
        // live filters rather than a copy.
        filterPropertiesManager = User.getLoggedUser();
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    public void onResume() {

        super.onResume();

        displayResultCount();

        refreshActiveFilters();
    }

    private void displayResultCount()
    {
        TextView filterBtn = (TextView)getView().findViewById(R.id.filter_button);

        // Receives the matching row count from the query as an out value.
        Cont<Long> cnt = new Cont<>();

        ArrayList<DatabaseQueries.OrderByQuery> ordering = new ArrayList<>();

        // Only the count is shown, not the returned rows, and the ordering list is left empty.
        if (assortmentTab == 0) {
            DatabaseQueries.getProductsWithPropertiesAndQuery(0, 0, filterPropertiesManager.getCurrentFiltering(), null, ordering, cnt);

            filterBtn.setText(ctx.getString(R.string.filter_button, cnt.value));
        } else {
            DatabaseQueries.getFavouriteProductsWithPropertiesAndQuery(0, 0, filterPropertiesManager.getCurrentFiltering(), null, ordering, cnt);

            filterBtn.setText(ctx.getString(R.string.filter_button_favourites, cnt.value));
        }
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
        icons.resetAll = true;
    }

    @Override
    protected void initView(View root) {
        initFilter(root, R.id.brand_button, R.string.brand, Strings.brand);

        initFilter(root, R.id.category_button, R.string.product_category, Strings.category);

        addViewToListener(R.id.filter_button);
    }

    /*
    Initializes the view associated with the given filter type, sets the title and maintains reference to the view
    in the filters list
     */
    private void initFilter(View root, int viewResource, int label, String filterType)
    {
        View view = root.findViewById(viewResource);

        ((TextView)view.findViewById(R.id.name)).setText(label);

        filters.add(new FilterEntry(filterType, view));

        // Labels the button at once; onResume labels it again from the filters list.
        refreshActiveFilters(view, filterType);

        addViewToListener(view);
    }

    /*
    Refreshes all active filters in all filter buttons
     */
    private void refreshActiveFilters()
    {
        for(FilterEntry entry : filters)
        {
            refreshActiveFilters(entry.view, entry.type);
        }
    }

    /*
     Refreshes the active filter in the view associated with the given filter type
      */
    private void refreshActiveFilters(View filter, String filterType)
    {
        // Selected values are joined with a comma and a space, so A and B become "A, B"; an empty
        // selection leaves a blank label.
        String value = TextUtils.join(", ", filterPropertiesManager.getCurrentFiltering(filterType));

        ((TextView)filter.findViewById(R.id.selected)).setText(value);
    }


    @Override
    protected void fragmentOnClick(View v, Cont<Class<? extends CustomFragment>> nextFragment, Bundle out) {

        // The brand and category buttons only name the next fragment; the filter button names none
        // and returns to the previous screen.
        switch(v.getId())
        {
            case R.id.brand_button:
                nextFragment.value = BrandFilterFragment.class;

                break;
            case R.id.category_button:
                nextFragment.value = ProductCategoryFilterFragment.class;

                break;
            case R.id.filter_button:
                ctx.onBackPressed();
        }
    }

    @Override
    public void onButtonClicked(int button) {
        if (button == ActionBarIconsManager.ActionBarIconsId.resetAllId.id)
        {
            // Clearing runs only inside the dialog's runnable. The count and labels are then
            // recomputed so the screen matches the emptied filters.
            DialogUtils.showFiltersDialog(ctx, R.string.reset_filters, new Runnable() {
                @Override
                public void run() {
                    filterPropertiesManager.clearFilter();
                    displayResultCount();
                    refreshActiveFilters();
                }
            });
        }
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.filter_layout;
    }

    @Override
    protected int getTitleResource() {
        return R.string.search_filter;
    }
}
