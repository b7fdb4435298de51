/*
 * Shows a fixed message with an icon in place of a tab's content, while the tab stays selected.
 * The title, icon, text and tab come from a bundle filled by initAssortmentArgs or initOrdersArgs.
 * init reads them back under the same four keys, and initView puts the text and icon on the
 * layout.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;

public class NoPermissionInfoFragment extends CustomFragment {
    private int titleId;
    private int iconId;
    private int textId;
    private CustomTabManager.DefaultTabs tab;

    @Override
    protected void init(Bundle savedState) {
        // savedState is expected to hold the keys written by one of the init…Args helpers; a
        // missing key gives 0, or null for the tab.
        titleId = savedState.getInt("TITLE");
        iconId = savedState.getInt("ICON");
        textId = savedState.getInt("TEXT");
        tab = (CustomTabManager.DefaultTabs) savedState.getSerializable("TAB");
    }

    @Override
    protected int getTitleResource() {
        return titleId;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return tab;
    }

    /**
     * This screen adds no action bar icons.
     */
    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
    }

    @Override
    protected void initView(View v) {
        TextView text = ((TextView) v.findViewById(R.id.main_text));
        text.setText(textId);
        // The icon goes in the top slot, so it is drawn above the text.
        text.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }

    public static void initAssortmentArgs(Bundle arguments) {
        arguments.putInt("TITLE", R.string.assortment_title);
        arguments.putInt("ICON", R.drawable.icon_logo_qualevio);
        arguments.putInt("TEXT", R.string.no_permission_assortment);
        arguments.putSerializable("TAB", CustomTabManager.DefaultTabs.ASSORTMENT);
    }

    public static void initOrdersArgs(Bundle arguments) {
        arguments.putInt("TITLE", R.string.orders_title);
        arguments.putInt("ICON", R.drawable.icon_logo_qualevio);
        arguments.putInt("TEXT", R.string.no_permission_orders);
        arguments.putSerializable("TAB", CustomTabManager.DefaultTabs.ORDERS);
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.no_permission;
    }
}
