/*
 * Decides whether a named tab may be opened from the user's and client's flags. For a denied
 * assortment or orders tab, it fills the bundle with the arguments the no-permission screen needs.
 */
package com.qualevio.hempelcd.framework;

import android.os.Bundle;

import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.ui.CustomTabManager;
import com.qualevio.hempelcd.ui.NoPermissionInfoFragment;

public class TabPermissionManager {

    /**
     * Tabs are matched by string. A null tab or any tab not named here is always permitted, and
     * the bundle is written only on a denial.
     */
    public static boolean isPermitted(String tab, Bundle bundle) {
        boolean permitted = true;
        if (tab != null && tab.equals(CustomTabManager.DefaultTabs.ASSORTMENT.toString())) {
            permitted = User.isShowAssortment();

            if (!permitted)
                NoPermissionInfoFragment.initAssortmentArgs(bundle);

        } else if (tab != null && tab.equals(CustomTabManager.DefaultTabs.ORDERS.toString())) {
            permitted = User.getClientDetails().isShowMyOrders();

            if (!permitted)
                NoPermissionInfoFragment.initOrdersArgs(bundle);

        } else if (tab != null && tab.equals(Strings.autoIncrementOrderNumber)) {
            // Unlike the branches above, a denial here adds nothing to the bundle.
            permitted = User.getClientDetails().isAutoIncrementOrderNumber();
        }
        return permitted;
    }


}
