package com.qualevio.hempelcd.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.framework.BasketCountManager;

public class CustomTabManager {

    private LinearLayout result;

    private Activity ctx;
    private View.OnClickListener listener;

    /**
     * Each addTab uses idCnt++ as the view id, so ids match child positions 0, 1, 2… in
     * tab_container. selectTab relies on this: getChildAt(tab.getValue()) only works if tab_icons
     * lists the tabs in ASSORTMENT, ORDERS, BASKET, ACCOUNT order.
     */
    private int idCnt;

    private BasketCountManager basketManager;

    private LinearLayout tabs;
    /**
     * Starts as NONE, so the first selectTab has no previous tab to deselect.
     */
    private DefaultTabs selectedTab = DefaultTabs.NONE;

    /**
     * Manager of custom tabs on the bottom of the screen
     *
     * @param ctx activity
     * @param loadTabs if true the tabs are loaded automatcally
     */
    public CustomTabManager(Activity ctx, boolean loadTabs, View root, View.OnClickListener listener)
    {
        this.ctx = ctx;
        this.listener = listener;
        initView();
        if (loadTabs)
            loadData(root);
    }

    /*
    Automatically loads the tabs at the bottom of the screen
     */
    private void loadData(View root)
    {
        TypedArray ar = ctx.getResources().obtainTypedArray(R.array.tab_icons);

        for(int i = 0; i < ar.length(); i++)
        {
            // The array order sets each tab's position and id. An entry that is not a resource
            // yields 0.
            addTab(ar.getResourceId(i, 0));
        }
        // Recycle only after the last read; the TypedArray cannot be used afterwards.
        ar.recycle();

        if (root != null)
        {
            ((ViewGroup)root.findViewById(R.id.tab_view)).addView(result);
        }
    }

    private void initView()
    {
        result = (LinearLayout)ctx.getLayoutInflater().inflate(R.layout.tab_view, null);
    }


    /**
     * Set the onclick listener of the tabs
     *
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    /**
     *
     * Add a new tab
     *
     * @param resource resource with the icon of the icon
     */
    public void addTab(int resource)
    {
        // tabs stays null until the first addTab, and selectTab treats null as "no tabs".
        tabs = ((LinearLayout)result.findViewById(R.id.tab_container));
        tabs.addView(makeTabElement(resource, idCnt++));
    }

    /*
    Creates the view of the tab element that is inserted in the main tab view
     */
    private View makeTabElement(int resource, int id)
    {
        View element = ctx.getLayoutInflater().inflate(R.layout.tab_element_with_number, null);

        ImageView icon = (ImageView)element.findViewById(R.id.tab_element_icon);

        icon.setImageResource(resource);

        element.setId(id);

        // The listener is bound when the tab is created. A later setOnClickListener does not reach
        // tabs that already exist.
        element.setOnClickListener(listener);

        setBasketManagerIfItsBasketIcon(resource, element);
        return element;
    }

    private void setBasketManagerIfItsBasketIcon(int resource, View element)
    {
        if (resource == R.drawable.icon_basket_grey)
        {
            // If more than one basket tab is added, only the last one keeps a count manager.
            basketManager = new BasketCountManager(element);
        }

    }

    public View getTabs()
    {
        return result;
    }

    /**
     * Selects the given tab, or hides the tab view if there are no tabs or the tab is NONE
     */
    public void selectTab(DefaultTabs tab)
    {
        /*
        Tabs might be null if they are not initialized
         */
        if (tabs != null && tabs.getChildCount() > 0 && tab != DefaultTabs.NONE) {

            result.setVisibility(View.VISIBLE);
            Log.d("tab", "" + selectedTab.getValue());

            // SHOW_NONE and VIEW_ABOVE become selectedTab without selecting a child, so they are
            // skipped here on the next call.
            if (DefaultTabs.isSelectableTab(selectedTab))
            {
                tabs.getChildAt(selectedTab.getValue()).setSelected(false);
            }

            if (!(tab == DefaultTabs.SHOW_NONE || tab == DefaultTabs.VIEW_ABOVE))
            {
                tabs.getChildAt(tab.getValue()).setSelected(true);
            }

            selectedTab = tab;
        }
        else
            result.setVisibility(View.GONE);
    }

    public void refreshCountManagers()
    {
        // Call only after a basket-icon tab has been added; basketManager is set nowhere else.
        basketManager.refresh();
    }

    public enum DefaultTabs {
        ASSORTMENT(0), ORDERS(1), BASKET(2), ACCOUNT(3), NONE(-1), SHOW_NONE(-2), VIEW_ABOVE(-3);

        private final int id;
        DefaultTabs(int id) { this.id = id; }
        public int getValue() { return id; }

        public static DefaultTabs getTabFromInt(int id)
        {
            for (DefaultTabs t : values())
            {
                if (t.getValue() == id)
                    return t;
            }
            // Any id without a matching tab, for example 7, maps to NONE.
            return NONE;
        }

        public static boolean isSelectableTab(DefaultTabs tab)
        {
            return !(tab == DefaultTabs.NONE || tab == DefaultTabs.SHOW_NONE || tab == DefaultTabs.VIEW_ABOVE);
        }

        /**
         *
         * If the given string matches the name of any of the tabs, it returns that tab.
         *
         * @param tab string meant to describe a tab
         *
         * @return tab that was matched, NONE if there was none, or null if the string is null
         */
        public static DefaultTabs fromString(String tab)
        {
            // This matches enum names exactly and is case-sensitive. "SHOW_NONE", "VIEW_ABOVE" and
            // unknown names all give NONE.
            if (tab == null)
                return null;
            else if (tab.equals(DefaultTabs.ASSORTMENT.toString()))
                return DefaultTabs.ASSORTMENT;
            else if (tab.equals(DefaultTabs.ORDERS.toString()))
                return DefaultTabs.ORDERS;
            else if (tab.equals(DefaultTabs.BASKET.toString()))
                return DefaultTabs.BASKET;
            else if (tab.equals(DefaultTabs.ACCOUNT.toString()))
                return DefaultTabs.ACCOUNT;
            else
                return DefaultTabs.NONE;
        }
    }
}
