/*
 * Fixed contact list built once, at construction, from the database. In order it holds an
 * office-address title, every BussinessUnit, a local-sales title, then every BussinessContact.
 * Type 0 is a unit, 1 a contact and 2 a title, and each type has its own layout. Dividers show
 * only between neighbours of the same non-title type. Contact rows also load an avatar with
 * Picasso from the server address joined to the contact's photo path.
 */
package com.qualevio.hempelcd.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.BussinessContact;
import com.qualevio.hempelcd.data.BussinessUnit;
import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.data.SimpleTitleData;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.zennevik.listelement.ViewInsertProcessor;

public class BusinessContactListAdapter extends BaseAdapter {

    private final MainFragmentActivity ctx;
    private final AdapterView view;
    /**
     * Final and filled once; later database changes are not picked up by this adapter.
     */
    private final List<IdModel> elements;

    public BusinessContactListAdapter(MainFragmentActivity context, AdapterView view) {
        this.ctx = context;
        this.view = view;
        // The view must be a ListView, or the cast below throws.
        elements = initElements();
        ((ListView) view).setDividerHeight(0); // no dividers (for group header with custom style)
    }

    private List<IdModel> initElements() {
        try {
            List<IdModel> list = new ArrayList<>();
            SimpleTitleData titleData = new SimpleTitleData(ctx.getString(R.string.office_address));
            list.add(titleData);
            List<BussinessUnit> units = DatabaseManager.dao(BussinessUnit.class).queryForAll();
            list.addAll(units);
            titleData = new SimpleTitleData(ctx.getString(R.string.contact_to_local_sales));
            list.add(titleData);
            List<BussinessContact> contacts = DatabaseManager.dao(BussinessContact.class).queryForAll();
            list.addAll(contacts);
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int i) {
        return elements.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns. The framework then only hands back a
        // recycled view of the same type, which matters because the layout is chosen only when a
        // view is inflated.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object model = getItem(position);

        if (convertView == null) {
            // getLayoutFor must stay in step with getItemViewType, or a recycled view could be the
            // wrong layout for its type.
            int layout = getLayoutFor(position);
            convertView = LayoutInflater.from(ctx).inflate(layout, null);
        }
        View divider = convertView.findViewById(R.id.divider);

        // Example: for [title, unit A, unit B, title, contact C], only unit A shows a divider. B
        // is followed by a title, and C is last. The first test stops position + 1 from going past
        // the end.
        boolean showDivider = position < getCount() - 1 // not last
                && getItemViewType(position) != 2 // not group header
                && getItemViewType(position + 1) != 2 // next not group header
                && getItemViewType(position + 1) == getItemViewType(position); // next of same type

        Utils.setVisibleOrInvisible(divider, showDivider);

        ViewInsertProcessor.insertValuesToView(convertView, model);

        if (model instanceof BussinessContact) {
            RoundedImageView imageView = convertView.findViewById(R.id.avatar);
            // Drops the last character of the server address, such as a trailing '/', then appends
            // the photo path.
            String propertyValue = Services.getServerAddress().substring(0, Services.getServerAddress().length() - 1)
                    + ((BussinessContact) model).getPhotoUrl();
            Picasso.get().load(propertyValue)
                    .placeholder(R.drawable.avatar_default)
                    .into(imageView);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Object element = getItem(position);
        if (element instanceof BussinessUnit) {
            return 0;
        } else if (element instanceof BussinessContact) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getLayoutFor(int position) {
        Object element = getItem(position);
        if (element instanceof BussinessUnit) {
            return R.layout.bussiness_unit;
        } else if (element instanceof BussinessContact) {
            return R.layout.bussiness_contact;
        } else {
            return R.layout.simple_title;
        }
    }
}
