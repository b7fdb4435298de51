/*
 * Base for fragments that show one list per tab: it gathers each tab's list view, sets up a
 * FragmentTabHost and horizontal-fling tab switching when there is more than one tab, and keeps
 * the pull-to-refresh layout pointed at the visible tab's list. Subclasses supply the tab entries
 * and fill the lists through setAdapterFor. The selected index lives in lastTab, is written into
 * the arguments under "tab" on pause and read back on resume.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentTabHost;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.TabbedListAdapter;
import com.qualevio.hempelcd.framework.TabEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class TabbedFragment extends CustomFragment {
	public static final String TAG = "TabbedFragment";
	private FragmentTabHost tabHost;
	private TabHost.OnTabChangeListener tabHostListener;
	protected CustomSwipeRefreshLayout swipeLayout;

	/**
	 * Holds one view per tab, in entry order; positions here are used as tab indices, so they line
	 * up only if every entry's content yields a list.
	 */
	protected List<View> lists = new ArrayList<View>();
	private int lastTab = -1;

	public FragmentTabHost getTabHost() {
		return tabHost;
	}

	@Override
	protected void initView(View view) {
		setListViews(view);
		TabEntry[] entries = getTabEntries();
        // With a single entry no tab host or fling detection is set up, so tabHost stays null and
        // only the first list is used.
        if (entries.length > 1) {
			initTabHost(view, entries);
			initGestureListener(view);
        }
		swipeLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeLayout.setScrollableView(lists.get(0));
		setListAdapters();
	}

	private GestureDetectorCompat detector;

	private void initGestureListener(View view) {
		detector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {

			@Override public boolean onDown(MotionEvent motionEvent) {
				// Returning true makes the touch listener consume ACTION_DOWN, so the tab host
				// keeps receiving the rest of the gesture and onFling can fire.
				return true;
			}

			@Override public void onShowPress(MotionEvent motionEvent) {
			}

			@Override public boolean onSingleTapUp(MotionEvent motionEvent) {
				return false;
			}

			@Override public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
				return false;
			}

			@Override public void onLongPress(MotionEvent motionEvent) {
			}

			@Override public boolean onFling(MotionEvent firstDown, MotionEvent secondDown, float velocityX, float velocityY) {
				Log.i("motion", "onFling has been called!");
				try {
					// ignore mostly vertical flings
					if(Math.abs(firstDown.getY() - secondDown.getY()) > 250)
						return false;
					// A leftward drag of over 120 px at more than 200 px/s moves to the next tab;
					// from x=400 to x=250 is 150 px leftward, so switchTabs(false) runs.
					if(firstDown.getX() - secondDown.getX() > 120 && Math.abs(velocityX) > 200) {
						Log.i("motion", "Right to Left");
						switchTabs(false);
					}
					else if(secondDown.getX() - firstDown.getX() > 120 && Math.abs(velocityX) > 200) {
						Log.i("motion", "Left to Right");
						switchTabs(true);
					}
				} catch (Exception e) {
				}
				return false;
			}
		});

		this.getTabHost().setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View view , MotionEvent Event){
				return detector.onTouchEvent(Event);
			}
		});
	}

	/**
	 * isRight means a rightward swipe and goes to the previous tab, the other way to the next,
	 * with no wrap at either end; lastTab, the hook and the scroll target update even when the
	 * index is unchanged.
	 */
	private void switchTabs(boolean isRight) {
		FragmentTabHost tabHost = getTabHost();
		if(isRight) {
			if (tabHost.getCurrentTab() != 0) {
				tabHost.setCurrentTab(tabHost.getCurrentTab() - 1);
			}
		}
		else
		{
			if (tabHost.getCurrentTab() != tabHost.getTabWidget().getTabCount() - 1) {
				tabHost.setCurrentTab(tabHost.getCurrentTab() + 1);
			}
		}
		lastTab = tabHost.getCurrentTab();
		tabSwitched(isRight, lastTab);
		refreshScrollableView();
	}

	protected void tabSwitched(boolean isRight, int currentTab) {}

	protected void refreshScrollableView() {
		swipeLayout.setScrollableView(lists.get(lastTab));
	}

	private void initTabHost(View view, TabEntry[] entries) {
		tabHost = (FragmentTabHost) view.findViewById(R.id.tabHost);
		tabHost.setup(ctx, ctx.getSupportFragmentManager(), android.R.id.tabcontent);

		for (int i = 0; i < entries.length; i++) {
			TabEntry entry = entries[i];
			// Each tab's tag is its index as a string, which the change listener parses back into
			// a position in lists.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(ctx.getString(entry.getTitle())).setContent(entry.getContentId()));
			setEmptyView(entry, lists.get(i));
		}

		tabHost.setCurrentTab(this.lastTab);
		this.tabHostListener = getTabHostListener(view);
		tabHost.setOnTabChangedListener(tabHostListener);
		Utils.setActiveColor(tabHost, ctx, tabHostListener);
	}

	/**
	 * Copies the current tab into lastTab when a tab host exists and stores it in the arguments,
	 * so a later resume reads it back through setTab.
	 */
	protected void setLastTab() {
		if (tabHost != null) {
			this.lastTab = tabHost.getCurrentTab();
		}
		if (getArguments() != null) {
			getArguments().putInt("tab", lastTab);
		}
	}

	/**
	 * A missing "tab" key yields 0 from getInt; null arguments throw, and that case also falls
	 * back to tab 0.
	 */
	private void setTab() {
		try {
			this.lastTab = getArguments().getInt("tab");
		} catch (Exception e) {
			this.lastTab = 0;
		}
	}

	protected TabHost.OnTabChangeListener getTabHostListener(final View view) {
		return new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				swipeLayout.setScrollableView(lists.get(Integer.valueOf(tag)));
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		setLastTab();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTab();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
	}

	/**
	 * Looks in each entry's content view for the standard list id first, then the recycler list
	 * id; an entry with neither adds nothing and shifts later indices.
	 */
	public void setListViews(View view) {
		for (TabEntry entry : getTabEntries()) {
			View list = view.findViewById(entry.getContentId()).findViewById(android.R.id.list);
            if(list == null) {
                list = view.findViewById(entry.getContentId()).findViewById(R.id.recycler_list);
            }
			if (list != null) {
                lists.add(list);
            }
		}
	}

	private void setEmptyView(TabEntry entry, View list) {
		// The empty view is found beside the list in its parent; entry ids of 0 mean no text or
		// image is set, and only a ListView gets it attached.
		View emptyView = ((ViewGroup) list.getParent()).findViewById(android.R.id.empty);
		setEmptyViewTextIfGiven(entry, emptyView);
		setEmptyViewImageIfGiven(entry, emptyView);

		if (list instanceof ListView)
			((ListView) list).setEmptyView(emptyView);
	}

	private void setEmptyViewImageIfGiven(TabEntry entry, View emptyView) {
		if (entry.getEmptyImageId() != 0) {
			ImageView image = (ImageView) emptyView.findViewById(R.id.listViewEmptyImage);
			image.setImageResource(entry.getEmptyImageId());
		}
	}

	private void setEmptyViewTextIfGiven(TabEntry entry, View emptyView) {
		if (entry.getEmptyTextId() != 0) {
			TextView text = (TextView) emptyView.findViewById(R.id.listViewEmptyTitle);
			text.setText(entry.getEmptyTextId());
		}
	}

	/**
	 * Views that are not a ListView are ignored, so recycler-based tabs get no adapter through
	 * this method.
	 */
	protected void setAdapterFor(int tabNum, TabbedListAdapter<?> adapter) {
		View list = lists.get(tabNum);
		if (list instanceof ListView)
			((ListView) list).setAdapter(adapter);
	}

	public abstract TabEntry[] getTabEntries();

	public abstract void setListAdapters();
}
