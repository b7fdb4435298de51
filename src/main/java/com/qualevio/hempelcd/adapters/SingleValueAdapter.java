/*
 * Lists selectable values whose row text comes from the subclass; tapping a row posts the value's
 * id back to the activity under callbackTag and then presses back. The first currentCount rows are
 * drawn as checked, and the divider is placed relative to that count.
 */
package com.qualevio.hempelcd.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.util.List;

public abstract class SingleValueAdapter<T extends IdModel> extends BaseAdapter {

    protected final List<T> values;
    private final MainFragmentActivity ctx;
    private final String callbackTag;
    private final int currentCount;

    public SingleValueAdapter(List<T> values, MainFragmentActivity ctx, String callbackTag, int currentCount) {
        super();
        this.values = values;
        this.ctx = ctx;
        this.callbackTag = callbackTag;
        this.currentCount = currentCount;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the model id is only used on click.
        return position;
    }

    @Override
    public View getView(final int position, View u, ViewGroup parent) {
        u = Utils.getSingleValueView(ctx, u, getTextFor(values.get(position)));
        u.setOnClickListener(getModelListener(position));
        u.findViewById(R.id.arrow).setVisibility(enableArrows() ? View.VISIBLE : View.GONE);
        Utils.setDividerFromCurrent(u, position, currentCount);
        Utils.setFilterViewChecked(ctx, u, position < currentCount);
        return u;
    }

    protected View.OnClickListener getModelListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before onBackPressed, so it is in place when the screen
                // closes.
                ctx.setFragmentResult(values.get(position).getId(), callbackTag);
                ctx.onBackPressed();
            }
        };
    }

    /**
     * Subclasses return true to show the arrow on every row; by default it is gone.
     */
    protected boolean enableArrows() {
        return false;
    }

    protected abstract String getTextFor(T element);

}
