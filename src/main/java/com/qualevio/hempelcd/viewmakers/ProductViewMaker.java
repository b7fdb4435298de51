/*
 * Fills a product detail layout from a ProductSku. The title comes from the product name and code,
 * and the brand name and image come from the Brand row found in the database by brandId. Three
 * HTML description sections are shown or hidden, then the SKU price, units, shades, size and
 * quantity are filled. A null SKU only clears the size value, so the other fields keep what they
 * showed before. The context must be an Activity, because the image width is taken from its screen
 * size.
 */
package com.qualevio.hempelcd.viewmakers;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;

public class ProductViewMaker {

    public static void setProductViewValues(View layout, ProductSku productSku, Context context) {
        if(productSku != null) {
            Product p = productSku.getProduct();
            // getBrand returns null on a database error, and the next lines call b.getName(), so
            // the brand row has to be loadable.
            Brand b = getBrand(p);
            TextView title = (TextView) layout.findViewById(R.id.assortment_item_title);
            title.setText(String.format("%s %s", p.name, p.productCode));
            TextView type = (TextView) layout.findViewById(R.id.product_type);
            type.setText(b.getName());
            ImageView image = (ImageView) layout.findViewById(R.id.assortment_item_image);
            // The width is a third of the screen, e.g. 1080 px gives 360 px, and a height of 0
            // lets Picasso keep the image's aspect ratio.
            Picasso.get().load(b.getImageSrc()).resize(Utils.getScreenX((Activity) context) / 3, 0).into(image);
            // Each section hides its title and content together when its text is empty.
            setDescValue(layout, R.id.product_description_content, R.id.product_description_title, p.description.description);
            setDescValue(layout, R.id.product_serviceTemp_content, R.id.product_serviceTemp_title, p.description.serviceTemperature);
            setDescValue(layout, R.id.product_recommended_use_content, R.id.product_recommended_use_title, p.description.recommendedUse);
            setSkuViewValues(productSku, layout, context);
        } else {
            clearSkuViewValues(layout, context);
        }

    }

    /**
     * Looks up the brand by primary key; on SQLException it prints the stack trace and returns
     * null.
     */
    private static Brand getBrand(Product product) {
        Brand brand = null;
        try {
            brand = DatabaseManager.dao(Brand.class).queryForId(product.brandId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return brand;
    }

    private static void setDescValue(View rootView, int contentViewId, int titleViewId, String value) {
        // Counts as empty when null, only whitespace, or exactly the text "null"; " null " with
        // spaces is not caught by the last test.
        if (value == null || value.trim().length() <= 0 || value.equals("null")) {
            rootView.findViewById(titleViewId).setVisibility(View.GONE);
            rootView.findViewById(contentViewId).setVisibility(View.GONE);
        } else {
            TextView contentView = (TextView) rootView.findViewById(contentViewId);
            // The value is read as HTML, so tags format the text instead of showing literally.
            contentView.setText(Html.fromHtml(value));
            rootView.findViewById(titleViewId).setVisibility(View.VISIBLE);
            rootView.findViewById(contentViewId).setVisibility(View.VISIBLE);
        }
    }

    private static void setSkuViewValues(ProductSku productSku, View rootView, Context context) {
        TextView productPriceUnit = (TextView) rootView.findViewById(R.id.product_cost_unit);
        // The item_total string resource is filled with the currency taken from the SKU or the
        // user.
        productPriceUnit.setText(context.getString(R.string.item_total, Utils.getCurrencyFromSkuOrUser(productSku)));
        TextView productQuantityUnitTextView = (TextView) rootView.findViewById(R.id.product_quantity_unit);
        productQuantityUnitTextView.setText(context.getString(R.string.item_quantity_total, productSku.metricUnit));
        TextView shadeTextView = (TextView) rootView.findViewById(R.id.product_shade_qualevio_value);
        shadeTextView.setText(productSku.color);
        TextView shadeRalTextView = (TextView) rootView.findViewById(R.id.product_shade_ral_value);
        shadeRalTextView.setText(productSku.colorRal);
        TextView productPriceTextView = (TextView) rootView.findViewById(R.id.product_cost_value);
        productPriceTextView.setText(Utils.doubleToString(productSku.getPriceSize()));
        TextView productSizeTextView = (TextView) rootView.findViewById(R.id.product_size_value);
        // The can capacity is shown together with the can's own metric unit, not the SKU's
        // metricUnit.
        productSizeTextView.setText(Utils.doubleToStringWithUnit(productSku.canCapacity, 1, productSku.canMetricUnit));
        TextView productQuantityTextView = (TextView) rootView.findViewById(R.id.product_quantity_value);
        productQuantityTextView.setText(Utils.doubleToString(productSku.sizeValue));
    }

    /**
     * Only the size field is reset; price, unit, shade and quantity texts keep earlier values.
     */
    private static void clearSkuViewValues(View rootView, Context context) {
        TextView productSizeTextView = (TextView) rootView.findViewById(R.id.product_size_value);
        productSizeTextView.setText("");
    }
}
