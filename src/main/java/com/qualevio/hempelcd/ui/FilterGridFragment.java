package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.AnnotationArrayAdapter;
import com.qualevio.hempelcd.adapters.FilterElementAdapter;
import com.qualevio.hempelcd.data.DefaultFilterElement;
import com.qualevio.hempelcd.data.FilterElementWithImage;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.framework.FilterPropertiesManager;
import com.qualevio.hempelcd.framework.SearchWidgetManager;

/**
 *
 * This is public class for grid with filter product properties
 */
public abstract class FilterGridFragment extends GridLayoutFragment<FilterElementAdapter> {

    private static final String TAG = "FilterGridFragment";

    // FilterPropertiesManager used by this fragment
    protected FilterPropertiesManager filterPropertiesManager;

    protected String query;

    protected SearchWidgetManager searchWidgetManager;

    protected SearchView sv;
    protected Button submit;

    @Override
    public void init(Bundle args) {
        // Edits go to a copy and reach the logged user only on submit. Going back without
        // submitting discards them.
        filterPropertiesManager = User.getLoggedUser().copyFilterPropertiesManager();
    }

    @Override
    public void initView(View v) {

        sv = (SearchView)v.findViewById(R.id.search);

        super.initView(v);

        initItemListener();

        initSearch(v);

        // This runs after initSearch, so showSearchView() overrides the count-based visibility set
        // there.
        setVisible(sv, showSearchView());

        addViewToListener(R.id.filter_button);

        // submit is needed by setSubmitVisibility, which first runs in onResume after initView.
        submit = (Button)v.findViewById(R.id.filter_button);
    }

    @Override
    public void onResume() {
        super.onResume();

        setSubmitVisibility();
    }

    /**
     * Make the submit button visible or invisible depending on if any filters have been added or removed.
     *
     */
    public void setSubmitVisibility()
    {
        // The button shows only when the local copy differs from the user's committed filters, so
        // this depends on equals comparing filter contents.
        setVisible(submit, !filterPropertiesManager.equals(User.getLoggedUser().getFilterPropertiesManager()));

    }

    /*
    Initializes search view and it's listener in main fragment
     */
    private void initSearch(View root)
    {
        // An empty search returns the total number of elements, which decides whether the search
        // bar is needed.
        int count = adapter.applySearch("");

        sv = (SearchView)root.findViewById(R.id.search);

        setSearchViewVisibility(count);

        searchWidgetManager = SearchWidgetManager.initSearch(ctx, sv, R.string.search_product_category, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // The previous search is cleared before the new text is applied. Returning false
                // keeps the SearchView's default handling.
                adapter.removeSearch();
                adapter.applySearch(text);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                adapter.removeSearch();
                adapter.applySearch(text);
                return false;
            }
        });
    }



    /*
    Sets the visibility of the search view depending on number of elements in adapter, 10 or fewer elements
    are displayed fully, there is no need for search bar
     */
    private void setSearchViewVisibility(int count)
    {
        // Ten elements hide the bar; eleven show it.
        sv.setVisibility(count > 10 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the item click listener of the grid view, which toggles the filter of the clicked element.
     *
     */
    public void initItemListener()
    {
        getView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // toggleFilter returns the new checked state, and only the clicked view is updated
                // rather than the whole grid.
                boolean status = filterPropertiesManager.toggleFilter(((DefaultFilterElement)getElement(position)).getProperty());

                setSubmitVisibility();

                Utils.setFilterViewChecked(ctx, view, status);
            }
        });
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    protected FilterElementAdapter getListAdapter()
    {
        return new FilterElementAdapter<DefaultFilterElement>(ctx, getView(), getDataProvider(), FilterElementWithImage.class, getElementLayoutId())
        {
            @Override
            protected boolean isMatching(Object o, String query)
            {
                return FilterGridFragment.this.isMatching(o, query);
            }

            @Override
            protected boolean isChecked(DefaultFilterElement object)
            {
                // The checked state comes from the local copy, not the committed filters.
                return filterPropertiesManager.containsFilter(object.getProperty());
            }

            @Override
            protected View getCustomView(int position, View view)
            {
                return customize(super.getCustomView(position, view), position, size());
            }
        };
    }

    @Override
    public void onButtonClicked(int button) {
        if (button == ActionBarIconsManager.ActionBarIconsId.resetId.id)
        {
            // Only this fragment's filter type is cleared. notifyDataSetChanged redraws the checks
            // through isChecked.
            filterPropertiesManager.clearType(getFilterType());
            AnnotationArrayAdapter adapter = (AnnotationArrayAdapter)getView().getAdapter();
            setSubmitVisibility();

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void fragmentOnClick(View v, Cont<Class<? extends CustomFragment>> nextFragment, Bundle out) {

        switch(v.getId()) {
            case R.id.filter_button:
                // This commits the copy to the logged user, and FilterFragment recounts results in
                // its onResume.
                User.getLoggedUser().setFilterPropertiesManager(filterPropertiesManager);
                ctx.onBackPressed();
        }
    }

    /**
     * Method that is called with the default view and position in the list.
     *
     * It allows custom colors, icons and backgrounds if needed by the activity.
     * Called with the default generated by getCustomView, further customization should be done in that method.
     *
     */
    protected View customize(View view, int pos, int size)
    {
        // pos and size allow styling by position, for example for the last element; by default the
        // view is unchanged.
        return view;
    }

    /**
     * Determine if the given element meets search criteria.
     *
     */
    protected abstract boolean isMatching(Object o, String query);

    /**
     * Returns the type of the filter for this activity.
     *
     */
    protected abstract String getFilterType();

    /**
     * Returns DataProvider used for filtering.
     *
     */
    protected abstract DataProvider<?> getDataProvider();

    /**
     * Override to indicate that the fragment needs a search view.
     *
     * By default this method returns false.
     *
     */
    protected boolean showSearchView() {return false;}

    /**
     * Returns the resource id of the layout used for grid elements
     *
     */
    protected abstract int getElementLayoutId();
}
