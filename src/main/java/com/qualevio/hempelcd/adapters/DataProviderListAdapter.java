/*
 * Swipe-refresh adapter that fills each page from a DataProvider. If the provider fills the Cont
 * holder, the count reports the provider's total rather than the rows loaded so far.
 */
package com.qualevio.hempelcd.adapters;

import android.util.Log;
import android.widget.AdapterView;

import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public abstract class DataProviderListAdapter<T extends DatabaseModel> extends SwipeRefreshListAdapter<T> {

	private DataProvider<T> provider;
	private Cont<Long> lastTotalSize;
	private static final String TAG = "DataProviderListAdapter";

	public Cont<Long> getLastTotalSize() {
		return lastTotalSize;
	}

	public DataProviderListAdapter(MainFragmentActivity context, int layoutId,
								   AdapterView listView, Class<T> clazz, DataProvider<T> provider) {
		super(context, layoutId, listView, clazz);
		this.provider = provider;
		lastTotalSize = new Cont<>();
	}

	@Override
	protected void addPage(int currentPage, int start, int end) {
		Log.d(TAG, String.format("Adding page %d (%d - %d)", currentPage, start, end));
		// A fresh holder per page means the total comes from the latest query. If the provider
		// leaves it empty, getCount falls back to the loaded rows.
		lastTotalSize = new Cont<>();
		addAllElements(provider.getData(start, end, lastTotalSize));
	}

	@Override
	public int getCount() {
		Long value = lastTotalSize.value;
		// Example: a total of 120 with 20 rows loaded gives a count of 120.
		return value != null ? value.intValue() : getElements().size();
	}
}
