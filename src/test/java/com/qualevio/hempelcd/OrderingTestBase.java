package com.qualevio.hempelcd;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.database.DatabaseManager;


import java.lang.reflect.Field;
import java.util.List;

/** Steps that the basket, order and orders tests share. */
public abstract class OrderingTestBase extends AppTestBase {
    protected static final String PRIMER = "Nordcoat Primer 100 NP100", THINNER = "Ferrox Thinner 08 FT08";

    /** Logs the buyer in and waits for the assortment and, when the server has one, the stored handling fee. */
    protected void logInBuyer() {
        logIn(USER, PASS);
        waitForText(PRIMER);
        if (server.handlingFee != null)
            waitFor("the handling fee stored", () -> DatabaseManager.dao(AdditionalCost.class).countOf() > 0);
    }

    /** From the assortment list: opens the product's card, types the units, adds and answers the dialog. */
    protected void addToBasket(String product, int units, int dialogButton) {
        waitForText(product);
        clickItem(product);
        ((TextView) activity.findViewById(R.id.product_units_count)).setText(String.valueOf(units));
        click(string(R.string.add_to_basket));
        click(string(dialogButton));
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The basket row of the product. */
    protected View line(String product) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.item_title).equals(product)) return list.getChildAt(i);
        fail("No basket line " + product + ": " + texts());
        return null;
    }

    /** Swipes the basket row away, as ItemTouchHelper reports a finished swipe. */
    protected void swipe(View line) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.getChildViewHolder(line), ItemTouchHelper.LEFT);
        idle();
    }

    /** The basket footer's total. */
    protected String footerTotal() {
        return text(activity.findViewById(R.id.listView_bottom_view), R.id.buy_button_price);
    }
}
