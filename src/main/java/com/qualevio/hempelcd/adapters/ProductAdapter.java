/*
 * Shows each product as an assortment row built from its first SKU and inflated through the given
 * activity, while the inherited DataAdapter holds the list and serves getItem.
 */
package com.qualevio.hempelcd.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.viewmakers.AssortmentElementViewMaker;

import java.util.List;

public class ProductAdapter extends DataAdapter<Product> {
    private final Activity ctx;

    public ProductAdapter(List<Product> objects, Activity ctx) {
        super(objects);
        this.ctx = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return AssortmentElementViewMaker.makeView(ctx.getLayoutInflater(), convertView, getItem(position).getFirstSku(), ctx);
    }
}
