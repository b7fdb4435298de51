/*
 * Filter grid whose cells sit flush with no spacing, separated by a divider that is hidden on the
 * last cell.
 */
package com.qualevio.hempelcd.ui;

import android.view.View;
import android.widget.GridView;

import com.qualevio.hempelcd.R;

public abstract class TextFilterGridFragment extends FilterGridFragment {
    @Override
    public void initView(View view) {
        super.initView(view);
        GridView grid = (GridView) view.findViewById(getViewId());
        grid.setVerticalSpacing(0);
        grid.setHorizontalSpacing(0);
    }

    @Override
    protected View customize(View view, int position, int gridSize) {
        // With gridSize 5, position 4 hides the divider and positions 0 to 3 show it.
        view.findViewById(R.id.divider).setVisibility(position == gridSize - 1 ? View.GONE : View.VISIBLE);
        return super.customize(view, position, gridSize);
    }

    @Override
    protected int getElementLayoutId() {
        return R.layout.filter_element;
    }
}
