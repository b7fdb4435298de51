/*
 * Builds or reuses a row view for one product SKU, caching its title TextView in a tag so recycled
 * rows skip the lookup.
 */
package com.qualevio.hempelcd.viewmakers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;

public class AssortmentElementViewMaker {

    private static class AssortmentElementTag {
        private TextView itemTitle;
    }

    public static View makeView(LayoutInflater layoutInflater, View convertView, ProductSku sku, Context context) {

        // A null sku leaves the row untouched and returns convertView as given, which may itself
        // be null.
        if (sku == null) {
            return convertView;
        }

        AssortmentElementTag tag;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.assortment_list_element, null);

            tag = new AssortmentElementTag();
            setAssortmentElementTagValues(tag, convertView);

            convertView.setTag(tag);
        } else {
            // Recycled views are assumed to come from this method and carry an
            // AssortmentElementTag.
            tag = (AssortmentElementTag) convertView.getTag();
        }
        setAssortmentElementViewValues(tag, sku, context);

        return convertView;
    }

    private static void setAssortmentElementViewValues(AssortmentElementTag tag, ProductSku sku, Context context) {
        Product product = sku.getProduct();
        // The title is the product name and code joined by a space; name Primer and code 12 give
        // "Primer 12".
        tag.itemTitle.setText(String.format("%s %s", product.name, product.productCode));
    }

    private static void setAssortmentElementTagValues(AssortmentElementTag tag, View view) {
        tag.itemTitle = (TextView) view.findViewById(R.id.assortment_item_title);
    }
}
