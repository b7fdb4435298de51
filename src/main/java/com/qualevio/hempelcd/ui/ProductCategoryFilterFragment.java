/*
 * Shows every product category from the database as a one-column, searchable list for the
 * "category" filter type. The provider built by getDataProvider reads the category names once,
 * turns each into a FilterElement carrying a ProductProperty of this filter type, and returns them
 * all on page 0. Categories already held by filterPropertiesManager are sorted first and the rest
 * follow by title. isMatching then narrows the list by a case-insensitive substring of the title.
 */
package com.qualevio.hempelcd.ui;

import android.view.View;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.FilterElement;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.framework.ProductProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductCategoryFilterFragment extends TextFilterGridFragment{
    private static final String TAG = "ProductCategoryFilterFr";

    @Override
    protected boolean isMatching(Object item, String query) {
        // A null query matches every item, so the whole list shows before any text is typed.
        if (query == null)
            return true;
        // Both sides are lower-cased, so the match ignores case: "prim" matches "Primers".
        return ((FilterElement) item).title.toLowerCase().contains(query.toLowerCase());
    }

    @Override
    protected DataProvider<FilterElement> getDataProvider() {
        // The names are read once, when the provider is created; every page-0 call rebuilds the
        // elements from this same list.
        final List<String> categories = DatabaseQueries.getAllCategories();
        return new DataProvider<FilterElement>() {
            @Override
            public List<FilterElement> getData(int page, int pageSize, Cont extraInfo) {
                //infinite scroll is not supported
                if (page == 0) {
                    List<FilterElement> newDataSet = new ArrayList<>();
                    for (String category: categories) {
                        FilterElement filter = FilterElement.builder().title(category).build();
                        // The category name is passed as both value arguments, and getFilterType()
                        // keys it as a category filter.
                        filter.setProperty(new ProductProperty(getFilterType(), category, category));
                        newDataSet.add(filter);
                    }
                    Collections.sort(newDataSet, new Comparator<FilterElement>() {
                        @Override
                        public int compare(FilterElement a, FilterElement b) {
                            Boolean xAlreadyChecked = filterPropertiesManager.containsFilter(a.getProperty()); //we want checked items to be top one
                            Boolean yAlreadyChecked = filterPropertiesManager.containsFilter(b.getProperty());

                            // XOR is true only when exactly one of the pair is checked. Since true
                            // compares above false, y.compareTo(x) puts the checked one first: a
                            // checked and b not gives false.compareTo(true) = -1, so a sorts
                            // before b.
                            if (xAlreadyChecked ^ yAlreadyChecked) {
                                return yAlreadyChecked.compareTo(xAlreadyChecked);
                            }
                            // When both or neither are checked, String.compareTo orders by title,
                            // which is case-sensitive, so uppercase initials sort before
                            // lowercase.
                            return a.title.compareTo(b.title);
                        }
                    });
                    // sv is made visible with 11 or more categories and hidden with 10 or fewer.
                    sv.setVisibility(newDataSet.size() > 10 ? View.VISIBLE : View.GONE);
                    return newDataSet;
                }
                // Any later page gets an empty list, so all categories arrive in the first page
                // only.
                return new ArrayList<>();
            }
        };
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
        icons.reset = true;
    }

    @Override
    protected String getFilterType() {
        return "category";
    }

    @Override
    protected int getNumberOfColumns() {
        return 1;
    }

    @Override
    protected int getTitleResource() {
        return R.string.product_category;
    }

    @Override
    protected boolean showSearchView() {
        return true;
    }
}
