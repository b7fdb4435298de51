/*
 * Pages rows from a DataProvider into a list that reports a single view type, so no separate
 * loader row type exists.
 */
package com.qualevio.hempelcd.adapters;

import android.util.Log;
import android.widget.ListView;

import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public abstract class TabbedListAdapter<T extends DatabaseModel> extends DataProviderListAdapter {
	public TabbedListAdapter(MainFragmentActivity ctx, ListView listView, DataProvider<T> productsProvider, Class c) {
		super(ctx, 0, listView, c, productsProvider);
		this.provider=productsProvider;
		// The provider is set before initElements, because the first page load calls addPage,
		// which reads it.
		initElements();
		enableProductListener();
	}

	protected final DataProvider<T> provider;

	private static final String TAG = "TabbedListAdapter";
	@Override
	protected void addPage(int page, int start, int end) {
		// The provider returns rows start..end and receives the holder from getLastTotalSize().
		addAllElements(getDataProvider().getData(start, end, getLastTotalSize()));
		Log.d(TAG, "Adding "+start+" "+end);
	}
	
	protected DataProvider<T> getDataProvider() {
		return provider;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
}
