/*
 * Base for fragments that show their adapter in the GridView from grid_view_layout. Subclasses
 * pick the adapter type and, through getNumberOfColumns, the column count, which is applied after
 * the parent sets the view up.
 */
package com.qualevio.hempelcd.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.qualevio.hempelcd.R;

public abstract class GridLayoutFragment<F extends ArrayAdapter> extends AdapterViewFragment<GridView, F> {

    @Override
    protected int getCustomLayoutId() {
        return R.layout.grid_view_layout;
    }

    @Override
    protected int getViewId() {
        return R.id.gridView;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        this.getView().setNumColumns(getNumberOfColumns());
    }

    protected abstract int getNumberOfColumns();
}
