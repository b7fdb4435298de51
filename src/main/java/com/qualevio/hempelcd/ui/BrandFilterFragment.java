/*
 * Shows every brand from the local database as a three-column image grid of filter choices, with a
 * cell checked when its brand is already an active filter. getDataProvider reloads the brands into
 * the brands field and returns a provider that hands over the whole list on the first page. The
 * adapter built by getListAdapter calls getDataProvider again, and its getCustomView loads each
 * cell's image by the same index into brands, so the adapter's rows and brands must stay in the
 * same order.
 */
package com.qualevio.hempelcd.ui;

import android.view.View;
import android.widget.ImageView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.adapters.FilterElementAdapter;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.FilterElementWithImage;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.framework.Strings;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BrandFilterFragment extends ImageFilterGridFragment {

    private static final String TAG = "BrandFilterFragment";

    private List<Brand> brands;

    @Override
    protected String getFilterType() {
        return Strings.brand;
    }

    @Override
    protected int getTitleResource() {
        return R.string.brand;
    }

    @Override
    protected int getNumberOfColumns(){
        return 3;
    }

    @Override
    protected DataProvider<FilterElementWithImage> getDataProvider() {

        brands = getBrands();
        return new DataProvider<FilterElementWithImage>() {
            @Override
            public List<FilterElementWithImage> getData(int start, int limit, Cont howManyAreLeft) {

                List<FilterElementWithImage> list = new ArrayList<>();
                // All brands arrive on the first page; later pages are empty.
                if (start == 0)
                for(Brand brand : brands){
                    list.add(FilterElementWithImage.fromBrand(brand));
                }
                return list;
            }
        };
    }

    @Override
    protected boolean isMatching(Object filterElement, String s) {
        return true;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
        icons.reset = true;
    }

    @Override
    protected FilterElementAdapter getListAdapter() {
        return new FilterElementAdapter<FilterElementWithImage>(ctx, getView(), getDataProvider(), FilterElementWithImage.class, getElementLayoutId()){

            @Override
            protected boolean isChecked(FilterElementWithImage filterElement) {
                // A cell is checked when its brand's property is already among the active filters.
                return filterPropertiesManager.containsFilter(filterElement.getProperty());
            }

            @Override
            protected View getCustomView(int i, View v) {

                v = super.getCustomView(i, v);
                ImageView imageView = v.findViewById(R.id.image);
                // Picasso loads the image into the cell in the background; index i is applied to
                // brands, not to the adapter's own data.
                Picasso.get().load(brands.get(i).getImageSrc()).into(imageView);
                return v;
            }

            @Override
            protected boolean isMatching(Object filterElement, String s) {
                return true;
            }
        };
    }

    /**
     * Returns every Brand row; on SQLException the stack trace is printed and an empty list is
     * returned, so the grid shows no brands.
     */
    private List<Brand> getBrands() {
        try {
            return DatabaseManager.dao(Brand.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
