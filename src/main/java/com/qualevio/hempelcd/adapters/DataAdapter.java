/*
 * Backs a BaseAdapter with a list the caller passes in, leaving view creation to subclasses. Count
 * and items are read from that list on every call, and each item's id is simply its position.
 */
package com.qualevio.hempelcd.adapters;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a fixed list; subclasses only make the views.
 */
public abstract class DataAdapter<T> extends BaseAdapter {

    private final List<T> objects;

    public DataAdapter(List<T> objects) {
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
