/*
 * Links the layout's swipe refresh view to the list before the parent initView runs, and makes
 * disableSwipeRefresh do nothing.
 */
package com.qualevio.hempelcd.ui;

import android.view.View;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.IdModel;

public abstract class SwipeRefreshListFragment<T extends IdModel> extends ListViewFragment<T> {

	private CustomSwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void initView(View view) {
		setSwipeLayout(view);
		super.initView(view);
	}

	private void setSwipeLayout(View view) {
		swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setScrollableView(lv);
	}
	
	/**
	 * An empty override, so calls to it leave swipe refresh as it was.
	 */
	@Override
	protected void disableSwipeRefresh(View view) {};
}
