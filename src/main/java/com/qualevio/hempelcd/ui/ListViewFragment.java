/*
 * A base fragment for a searchable list screen that shows database records and keeps the record
 * whose id matches current at the top. initView finds the search box, list and swipe layout,
 * installs the search manager and any bottom, header and footer views, then builds the adapter
 * from the subclass's getListAdapter. The empty view is attached half a second later. Every query
 * change trims the text, stores it in the search manager and rebuilds the adapter, so data built
 * through setSearch picks up the new filter. The same object is the comparator used to sort that
 * data.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.SearchWidgetManager;
import com.qualevio.hempelcd.framework.SelectedElementsComparator;
import com.qualevio.hempelcd.framework.Strings;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public abstract class ListViewFragment<T extends IdModel> extends
		CustomFragment implements SelectedElementsComparator<T> {

	private static final String TAG = "ListViewFragment";

	protected ListView lv;

	protected BaseAdapter adapter;

	protected SearchView sv;

	protected SearchWidgetManager searchWidgetManager;

	/**
	 * Id of the record treated as current; it is sorted first and counted by
	 * sortAndGetCurrentCount.
	 */
	protected int current;

	/**
	 * Largest list size seen so far by setSearchViewVisibility; it only grows, so once a load goes
	 * past 10 items the search box stays shown.
	 */
	protected int maxSize = 0;

	public ListView getListView() {
		return lv;
	}

	@Override
	protected void init(Bundle b) {
		// A null bundle throws NullPointerException here, which is swallowed so current keeps its
		// previous value.
		try {
			current = b.getInt("current");
		} catch (NullPointerException e) {

		}
	}

	@Override
	protected void initView(final View mainView) {
		sv = (SearchView) mainView.findViewById(R.id.search);
		disableSwipeRefresh(mainView);
		lv = (ListView) mainView.findViewById(R.id.listView);
		// The search manager must exist before initAdapter, because adapters built through
		// setSearch read its query.
		setSearchManager();

		addBottomView(mainView);

		initAdapter();
		if (disablePadding()) {
			lv.setPadding(0, 0, 0, 0);
		}

		setHeaderView();
		setFooterView();
		// The empty view is attached 500 ms later rather than at once, so until then an empty list
		// shows nothing.
		mainView.postDelayed(new Runnable() {

			@Override
			public void run() {
				setEmptyView(initEmptyView((ViewGroup) mainView
						.findViewById(android.R.id.empty)));
			}
		}, 500);
	}

	/**
	 * Builds a new adapter on each call, so search results are queried again rather than filtered
	 * in memory.
	 */
	public void initAdapter() {
		adapter = getListAdapter();
		lv.setAdapter(adapter);
	}

	protected void setSearchManager() {
		// Both submit and each text change run submitQuery; returning false leaves the
		// SearchView's default handling in place.
		searchWidgetManager = SearchWidgetManager.initSearch(ctx, sv, getSearchHint(), new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				submitQuery(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				submitQuery(newText);
				return false;
			}
		});
	}

	/**
	 * The empty title is hidden while no query is active and shown once there is one. It reads the
	 * query from User, not from searchWidgetManager.
	 */
	protected void setEmptyViewVisibilityBasedOnQuery() {
		fragmentView
				.findViewById(android.R.id.empty)
				.findViewById(R.id.listViewEmptyTitle)
				.setVisibility(
						TextUtils.isEmpty(User.getCurrentQuery()) ? View.INVISIBLE
								: View.VISIBLE);
	}

	public void submitQuery(String query) {
		// A query of only spaces becomes empty, e.g. "  ab " is stored as "ab".
		query = query.trim();
		searchWidgetManager.setQuery(query);
		initAdapter();
		setEmptyViewVisibilityBasedOnQuery();
	}

	private void setEmptyView(View initEmptyView) {
		lv.setEmptyView(initEmptyView);
	}

	private void addBottomView(final View mainView) {
		View v = getBottomView();
		if (v != null) {
			ViewGroup vg = (ViewGroup) mainView
					.findViewById(R.id.listView_bottom_view);
			vg.addView(v);
		}
	}

	private void setFooterView() {
		// getFooterView is called twice, so an override should return the same view each time.
		if (getFooterView() != null) {
			lv.addFooterView(getFooterView());
		}
	}

	private void setHeaderView() {
		View v = getHeaderView();
		if (v != null) {
			lv.addHeaderView(v);
		}
	}

	protected void disableEmptyView() {
		// Hides the current empty view before detaching it, since setEmptyView(null) alone leaves
		// it as it was.
		View emptyView = lv.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		lv.setEmptyView(null);
	}

	protected void disableSwipeRefresh(View mainView) {
		Log.d(TAG, "Disabling swipe refresh");
		View swipeRefreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setEnabled(false);
	}

	/**
	 * Called on every initAdapter, that is at setup and after every query change.
	 */
	protected abstract BaseAdapter getListAdapter();

	/**
	 * 0 means no hint, and isSearchVisible also treats 0 as search turned off.
	 */
	protected int getSearchHint() {
		return 0;
	}

	/**
	 * 0 keeps the layout's own empty title text.
	 */
	protected int getEmptySearchMsg() {
		return 0;
	}

	protected View getHeaderView() {
		return null;
	}

	protected View getFooterView() {
		return null;
	}

	/**
	 * Registers the supplier's empty child with the list, sets the custom title if there is one,
	 * and applies the query-based visibility; setEmptyView then replaces that registration with
	 * the returned supplier.
	 */
	protected View initEmptyView(ViewGroup supplier) {
		lv.setEmptyView(supplier.findViewById(android.R.id.empty));
		TextView titleTv = (TextView) supplier
				.findViewById(R.id.listViewEmptyTitle);
		if (getEmptySearchMsg() != 0) {
			titleTv.setText(getEmptySearchMsg());
		}
		setEmptyViewVisibilityBasedOnQuery();
		return supplier;
	}

	@Override
	public int compare(T lhs, T rhs) {
		if (isCurrent(lhs)) {
			return -1;
		} else {
			if (isCurrent(rhs)) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public boolean isCurrent(T lhs) {
		return lhs.getId() == current;
	}

	/**
	 * Sorts the list in place with this comparator and returns how many items have the current id;
	 * duplicates of that id are each counted.
	 */
	public int sortAndGetCurrentCount(List<T> findAll) {
		Collections.sort(findAll, this);
		int currentCount = 0;
		for (T element : findAll) {
			if( isCurrent(element) ) {
				currentCount++;
			}
		}
		return currentCount;
	}

	/**
	 * Appends a LIKE %query% condition on getClauseField, e.g. field name and query ab adds name
	 * LIKE '%ab%'. With no clause field the clause comes back unchanged, and with an empty query
	 * or an SQLException the result is null.
	 */
	public Where<T, Integer> setSearch(Where<T, Integer> clause) {
		try {
			String clauseField = getClauseField();
			if (TextUtils.isEmpty(clauseField)) {
				return clause;
			}
			String query = searchWidgetManager.getQuery();
			return !Strings.isEmpty(query) ? clause.and().like(
					clauseField, "%" + query + "%") : null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void setSearchViewVisibility(List findAll) {
		maxSize = Math.max(maxSize, findAll.size());
		sv.setVisibility(isSearchVisible() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onOtherTabClick() {
		// Leaving for another tab clears the query stored on the logged user, which
		// setEmptyViewVisibilityBasedOnQuery reads.
		User.getLoggedUser().setCurrentQuery(null);
	}

	protected boolean isSearchVisible() {
		// Search shows only when more than 10 items were loaded at some point and a hint resource
		// exists; 11 items with hint 0 keep it hidden.
		return maxSize > 10 && getSearchHint() != 0;
	}

	protected boolean disablePadding() {
		return false;
	}

	protected View getBottomView() {
		return null;
	}

	protected String getClauseField() {
		return null;
	}

	@Override
	protected int getCustomLayoutId() {
		return R.layout.list_view_layout;
	}

}
