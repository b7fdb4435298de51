/*
 * Base fragment for screens built around one AdapterView: initView looks it up by the subclass's
 * id, attaches the empty view and the optional bottom view, then sets the subclass's adapter.
 * Subclasses supply the view id and adapter and may override the empty and bottom views.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;

/**
 * View could contain the adapter view, an empty view and a bottom view
 */
public abstract class AdapterViewFragment<T extends AdapterView, F extends BaseAdapter> extends CustomFragment {

    private final static String TAG = "AdapterViewFragment";

    protected F adapter;
    protected T view;

    /**
     * Returns the AdapterView, not the root view that Fragment.getView would give, and is null
     * until initView has run.
     */
    @Override
    public T getView() { return view; }

    @Override
    protected void init(Bundle arguments) { }

    protected abstract int getViewId();

    protected abstract F getListAdapter();

    protected View getHeaderView() {
        return null;
    }

    protected View getFooterView() {
        return null;
    }

    /**
     * By default the layout's empty container itself serves as the empty view.
     */
    protected View getEmptyView(ViewGroup parent) {
        return parent;
    }

    protected View getBottomView() { return null; }

    @Override
    protected void initView(View rootView) {
        disableSwipeRefresh(rootView);
        view = (T) rootView.findViewById(getViewId());
        setEmptyView(getEmptyView((ViewGroup) rootView.findViewById(android.R.id.empty)));

        addBottomView(rootView);
        adapter = getListAdapter();
        view.setAdapter(adapter);
    }

    private void setEmptyView(View list) {
        view.setEmptyView(list);
    }

    private void addBottomView(View rootView) {
        View bottomView = getBottomView();
        if (bottomView != null) {
            ViewGroup bottomContainer = (ViewGroup) rootView.findViewById(R.id.listView_bottom_view);
            bottomContainer.addView(bottomView);
        }
    }

    /**
     * The old empty view is hidden before detaching, because once detached the AdapterView no
     * longer sets its visibility and it would stay as it was.
     */
    protected void disableEmptyView() {
        View emptyView = view.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        view.setEmptyView(null);
    }


    protected void disableSwipeRefresh(View rootView) {
        Log.d(TAG, "Disabling swipe refresh");
        View swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * The cast is unchecked, so a wrong U only fails with a ClassCastException where the caller
     * uses the result.
     */
    protected <U> U getElement(int position) {
        return (U) getView().getAdapter().getItem(position);
    }
}
