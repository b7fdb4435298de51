/*
 * Swipe-to-refresh list whose adapter is an AnnotationArrayAdapter built from the subclass's data
 * provider, its element layout and the model class given to the constructor. Subclasses supply the
 * provider, the row layout and the click handling.
 */
package com.qualevio.hempelcd.ui;

import android.view.View;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.adapters.AnnotationArrayAdapter;
import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.framework.DataProvider;

public abstract class ListFromAnnotationFragment<T extends IdModel> extends SwipeRefreshListFragment {

    private Class<T> clazz;

    /**
     * clazz is passed to the adapter each time getListAdapter runs, alongside a DataProvider of
     * the same type T.
     */
    public ListFromAnnotationFragment(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return new AnnotationArrayAdapter(ctx, getListView(), getDataProvider(), clazz, getElementLayoutId());
    }

    protected abstract DataProvider<T> getDataProvider();

    protected abstract int getElementLayoutId();

    protected abstract void onElementClick(int pos, View v, T element);


}
