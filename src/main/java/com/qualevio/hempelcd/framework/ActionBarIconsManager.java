/*
 * Keeps one set of visibility flags for the activity's action-bar items and applies them to the
 * activity's menu on demand. Callers change the flags through getCurrentIcons() or reset them with
 * clear(), then call setActionBarIcons(). That call shows or hides each menu item and rebuilds the
 * basket and filter count managers around the current items. refreshCountManagers() updates only
 * the badge counts and does nothing until setActionBarIcons() has run while a menu existed.
 */
package com.qualevio.hempelcd.framework;

import android.view.Menu;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public class ActionBarIconsManager {
	/**
	 * Maps each action-bar item to its menu resource id, which setMenuVisibility and the
	 * count-manager setup use to find the item.
	 */
	public enum ActionBarIconsId{
		basketId(R.id.actionBar_basket),
		searchId(R.id.actionBar_search),
		filterId(R.id.actionBar_filter),
		applyId(R.id.actionBar_apply),
		cancelId(R.id.actionBar_cancel),
		addId(R.id.actionBar_add),
        resetAllId(R.id.actionBar_resetAll),
        saveId(R.id.actionBar_save),
        resetId(R.id.actionBar_reset),
        fakeSearchId(R.id.actionBar_fakeSearch);

		public final int id;
		ActionBarIconsId(int id) { this.id = id; }
	}

	private MainFragmentActivity ctx;
	private BasketCountManager basketCountManager;
	private FilterCountManager filterCountManager;
    ActionBarIcons currentIcons;

    /**
     * Every flag starts false, so a new or cleared set hides all ten items once it is applied.
     */
    public static class ActionBarIcons{
        public boolean fakeSearch;
        public boolean reset;
        public boolean save;
        public boolean resetAll;
        public boolean add;
        public boolean cancel;
        public boolean apply;
        public boolean filter;
        public boolean basket;
        public boolean search;

        public void clear(){
            fakeSearch = false;
            reset = false;
            save = false;
            resetAll = false;
            add = false;
            cancel = false;
            apply = false;
            filter = false;
            basket = false;
            search = false;
        }
    }

    public ActionBarIconsManager(MainFragmentActivity activity){
        this.ctx = activity;
        currentIcons = new ActionBarIcons();
    }

    public void setActionBarIcons(){
        Menu menu = ctx.getActivityMenu();
        // Before the activity's menu exists, nothing is applied and the flags are kept until the
        // next call.
        if(menu != null){
            // set icons
            setMenuVisibility(menu, ActionBarIconsId.basketId, currentIcons.basket);
            setMenuVisibility(menu, ActionBarIconsId.searchId, currentIcons.search);
            setMenuVisibility(menu, ActionBarIconsId.filterId, currentIcons.filter);

            setMenuVisibility(menu, ActionBarIconsId.applyId, currentIcons.apply);
            setMenuVisibility(menu, ActionBarIconsId.cancelId, currentIcons.cancel);
            setMenuVisibility(menu, ActionBarIconsId.resetAllId, currentIcons.resetAll);
            setMenuVisibility(menu, ActionBarIconsId.resetId, currentIcons.reset);
            setMenuVisibility(menu, ActionBarIconsId.addId, currentIcons.add);
            setMenuVisibility(menu, ActionBarIconsId.saveId, currentIcons.save);
            setMenuVisibility(menu, ActionBarIconsId.fakeSearchId, currentIcons.fakeSearch);

            // init managers
            basketCountManager = new BasketCountManager(menu.findItem(ActionBarIconsId.basketId.id));
            filterCountManager = new FilterCountManager(menu.findItem(ActionBarIconsId.filterId.id));
            refreshCountManagers();
        }
    }

    public void refreshCountManagers(){
        if(basketCountManager != null)
            basketCountManager.refresh();
        if(filterCountManager != null)
            filterCountManager.refresh();
    }

    public void setMenuVisibility(Menu menu, ActionBarIconsId id, boolean visible){
        // Every id passed here must exist in the menu, because findItem returns null for an
        // unknown id and this call would then throw.
        menu.findItem(id.id).setVisible(visible);
    }

    public ActionBarIcons getCurrentIcons() {
        return currentIcons;
    }

    /**
     * Resets only the flags; the menu stays as it is until setActionBarIcons runs again.
     */
    public void clear(){
        currentIcons.clear();
    }
}
