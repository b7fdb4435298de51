/*
 * Adds pull-to-refresh to a download list: the constructor finds the enclosing SwipeRefreshLayout
 * and registers this adapter on it, download start and finish drive the spinner through
 * setRefreshing, and a pull is handed to the parent's onRefresh.
 */
package com.qualevio.hempelcd.adapters;

import android.util.Log;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.ui.CustomFragment;
import com.qualevio.hempelcd.ui.CustomSwipeRefreshLayout;
import com.qualevio.hempelcd.ui.ListViewFragment;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.ui.TabbedFragment;

public abstract class SwipeRefreshListAdapter<T extends DatabaseModel> extends DataDownloadListAdapter<T> implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "SwipeRefreshListAdapter";
	private CustomSwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	protected void onDownloadStarted() {
		setRefreshing(true);
	}

	@Override
	protected void onDownloadFinished(boolean success) {
		// The parent handles the finish first, then the spinner is stopped.
		super.onDownloadFinished(success);
		setRefreshing(false);
	}

	public SwipeRefreshListAdapter(MainFragmentActivity ctx, int resource, AdapterView listView, Class clazz) {
		super(ctx, resource, listView, clazz);
		ViewParent parent = listView.getParent();
		// Walks up the parents until a SwipeRefreshLayout is found; if the top is reached first,
		// the field stays null and no listener or colours are set.
		while(!(parent instanceof SwipeRefreshLayout)){
			parent=parent.getParent();
			if(parent == null){
				return;
			}
		}
		// The found layout must be a CustomSwipeRefreshLayout or the cast fails.
		swipeRefreshLayout = (CustomSwipeRefreshLayout) parent; 
		swipeRefreshLayout.setOnRefreshListener(this);
		setSwipeColors();
	}

	private void setSwipeColors() {
		swipeRefreshLayout.setColorSchemeResources(R.color.blue_theme_color);
	}

	public void setRefreshing(final boolean refresh) {
		Runnable r = new Runnable() {		
			public void run() {
				Log.d(TAG, "Refresh: "+refresh);
				swipeRefreshLayout.setRefreshing(refresh);
			}

		};
		// The spinner starts at once and stops after 500 ms; a list outside a refresh layout has no
		// spinner. When downloads are off, the current fragment rebuilds its adapters before the
		// spinner stops.
		if(refresh){
			if(swipeRefreshLayout != null)
				swipeRefreshLayout.post(r);
		}else{
			if(isDownloadEnabled() == DownloadType.NONE){
				CustomFragment currentFragment = getCtx().getCurrentFragment();
				if(currentFragment instanceof ListViewFragment){
					((ListViewFragment)currentFragment).initAdapter();
				}else if(currentFragment instanceof TabbedFragment){
					((TabbedFragment)currentFragment).setListAdapters();	
				}
			}
			if(swipeRefreshLayout != null)
				swipeRefreshLayout.postDelayed(r, 500);
		}
	}

	@Override
	public void onRefresh() {
		// A pull only delegates; the spinner is switched on by onDownloadStarted.
		super.onRefresh();
	}

}
