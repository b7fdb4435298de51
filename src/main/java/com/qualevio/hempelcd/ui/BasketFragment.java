/*
 * Shows the user's basket as a list where rows can be swiped away, with a footer giving the total
 * plus handling fee and a short summary that can be opened above it. initView builds everything in
 * a fixed order: first the recycler, whose adapter constructor fills the shared elements list from
 * User.getBasket(), then the footer, whose bottom field later calls read, then the summary, and
 * last the empty-state view. A left swipe removes an element from both the local list and the
 * basket, and a snackbar offers undo, which puts it back at the basket's position. Taps on the
 * footer, the summary's close button and the empty-state title are handled in fragmentOnClick,
 * which picks the next fragment.
 */
package com.qualevio.hempelcd.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Basket;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.helpers.ViewManagers;
import com.qualevio.hempelcd.viewmakers.OrderElementViewMaker;
import com.qualevio.hempelcd.viewmakers.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class BasketFragment extends CustomFragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener{

    private static final String TAG = "BasketFragment";

    private RecyclerView recyclerView;
    private BasketAdapter adapter;
    /**
     * Copy of the basket elements in display order, filled by the BasketAdapter constructor; the
     * adapter reads only this list, so onSwiped and the undo action keep it in step with
     * User.getBasket() by hand.
     */
    private List<Basket.BasketElement> elements;
    /**
     * Footer inflated by getBottomView; setArrow, onItemRemoved and row binding all read it, so it
     * must exist before they run.
     */
    private View bottom;
    /**
     * Assigned in emptyView(), which initView calls before setEmptyVisibility reads it.
     */
    private View emptyView;

    @Override
    protected int getTitleResource() {
        return R.string.basket_title;
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.basket_recycler_fragment;
    }

    /**
     * Looks up the empty-state views, sets the grey basket icon and the HTML-formatted message,
     * and registers the message so a tap on it reaches fragmentOnClick, which opens the
     * assortment; returns the view it was given.
     */
    protected View emptyView(View fragmentView){
        emptyView = fragmentView.findViewById(android.R.id.empty);

        ImageView image = (ImageView) fragmentView.findViewById(R.id.listViewEmpty);
        image.setImageResource(R.drawable.icon_basket_grey);

        TextView textView = fragmentView.findViewById(R.id.listViewEmptyTitle);
        textView.setText(Html.fromHtml(getString(R.string.listView_basket_empty)));
        addViewToListener(R.id.listViewEmptyTitle);
        return fragmentView;
    }

    @Override
    protected void init(Bundle data) {}

    @Override
    protected void initView(View fragmentView) {
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
        Log.d(TAG, "Displaying basket " + User.getBasket().getId() + " with size " + User.getBasket().size());
        ViewGroup viewGroup = fragmentView.findViewById(R.id.additional_content);
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        // Inflated with a null parent, so it takes default layout params from additional_content
        // when addView attaches it.
        View v = layoutInflater.inflate(R.layout.short_summary, null);
        viewGroup.addView(v);
        // Order matters: initBottom must run before hideSummary because setArrow reads the footer,
        // and emptyView must run before setEmptyVisibility because it assigns the emptyView field.
        initRecycler();
        initBottom(fragmentView);
        initSummary(viewGroup);
        hideSummary();
        emptyView(fragmentView);
        setEmptyVisibility();
    }

    private void initBottom(View fragmentView) {
        FrameLayout bottomView = (FrameLayout) fragmentView.findViewById(R.id.listView_bottom_view);
        bottomView.addView(getBottomView());
    }

    /**
     * Decides from the basket's own size, not from the adapter list, whether the list or the
     * empty-state view shows.
     */
    private void setEmptyVisibility(){
        boolean empty = User.getBasket().size() == 0;
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void initRecycler(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ctx);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = getListAdapter();
        recyclerView.setAdapter(adapter);
        initSwipe();
    }

    /**
     * No drag directions (0) and only left swipes; each completed swipe comes back to this
     * fragment's onSwiped.
     */
    private void initSwipe(){
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction, int position) {
        // Other holder types are ignored; the holder's current adapter position is used instead of
        // the position argument, both for the lookup and for the removal.
        if (holder instanceof Holder) {
            // get the removed item name to display it in snack bar
            final Basket.BasketElement deletedItem = elements.get(holder.getAdapterPosition());
            String name = deletedItem.getProductSku().name;

            // remove the item from recycler view
            adapter.removeItem(holder.getAdapterPosition());
            // Removing from the basket after the local list keeps both the same size;
            // refreshBasketCount and onItemRemoved then update the count, title and footer.
            User.getBasket().remove(deletedItem);
            ctx.refreshBasketCount();
            onItemRemoved();

            // showing snack bar with Undo option
            String text = getString(R.string.removed_undo, name);
            Snackbar snackbar = Snackbar.make(fragmentView, text, Snackbar.LENGTH_LONG);
            snackbar.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // undo is selected, restore the deleted item where the basket adds it back
                    // (last), so the list keeps the basket's order
                    User.getBasket().addElement(deletedItem);
                    // The position is read after addElement, so the list index matches wherever
                    // the basket placed the element.
                    adapter.restoreItem(deletedItem, User.getBasket().getPositionOf(deletedItem));
                    ctx.refreshBasketCount();
                    onItemRemoved();
                    setEmptyVisibility();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
            // Runs right after the removal so the empty view shows once the last element is swiped
            // away; the undo handler calls it again when the list refills.
            setEmptyVisibility();
        }
    }

    @Override
    public View getForeground(RecyclerView.ViewHolder viewHolder) {
        // Found by id on each call instead of read from Holder.fore; if the row layout lacks the
        // id, findViewById returns null.
        return viewHolder.itemView.findViewById(R.id.foreground);
    }

    @Override
    public View getBackground(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView.findViewById(R.id.view_background);
    }

    /**
     * Hides the small-delivery box only when no handling fee exists; the total amount and freight
     * charge boxes are hidden in every case.
     */
    private void initSummary(ViewGroup whole) {
        if(noSmallDelivery()){
            whole.findViewById(R.id.small_delivery_box).setVisibility(View.GONE);
        }
        whole.findViewById(R.id.total_amount_box).setVisibility(View.GONE);
        whole.findViewById(R.id.freight_charge_box).setVisibility(View.GONE);
    }

    private boolean noSmallDelivery() {
        return (DatabaseQueries.getHandlingFee() == null);
    }

    @Override
    protected String getTitleString() {
        // Appends the element count, so a basket of 3 elements gets " (3)" after the title text.
        return ctx.getString(R.string.basket_title) + makeStringBasketCount();
    }

    protected View getBottomView() {
        bottom = ctx.getLayoutInflater().inflate(R.layout.basket_list_footer, null);
        ViewHelper.setCurrencyName(bottom, R.id.buy_button_currency);

        double fee = DatabaseQueries.getHandlingFeeValue();
        // Shown price is the basket total plus the handling fee; a total of 120.0 and a fee of 5.0
        // show as Utils.doubleToString(125.0).
        double sumPrice = User.getBasket().getTotalCount() + fee;
        ViewHelper.setText(bottom, R.id.buy_button_price, Utils.doubleToString(sumPrice));
        // Both are registered so their taps reach fragmentOnClick: the buy button to place the
        // order, the text container to toggle the summary.
        addViewToListener(bottom.findViewById(R.id.buy_button));
        addViewToListener(bottom.findViewById(R.id.text_container));
        hideBottomViewWhenNoItems();
        return bottom;
    }

    /**
     * Called at setup and after each removal or undo, so the footer disappears when the basket
     * empties and returns on undo.
     */
    private void hideBottomViewWhenNoItems(){
        if(User.getBasket().size() == 0){
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
        icons.add = true;
    }

    private String makeStringBasketCount(){
        return " (" + User.getBasket().size() + ")";
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.BASKET;
    }

    @Override
    public void fragmentOnClick(View v, Cont<Class<? extends CustomFragment>> whereToGo, Bundle extras) {
        switch (v.getId()) {
            case (R.id.buy_button):
                // The fee is stored and saved before the empty check, so a tap on an empty basket
                // still saves it while whereToGo stays unset.
                saveHandlingFee();
                if(User.getBasket().size() == 0){
                    return;
                }

                // Sets the next fragment to OrderSummaryFragment and passes the basket order's id
                // under "DATA" with isConfirmation true; setLocal is called on the order before
                // its id is taken.
                whereToGo.value = OrderSummaryFragment.class;
                Order order = User.getBasketOrder();
                order.setLocal();
                extras.putInt("DATA", order.getId());
                extras.putBoolean("isConfirmation", true);
                break;
            case (R.id.text_container):
                toggleSummary();
                break;
            case (R.id.close_short_summary):
                hideSummary();
                break;
            // Tapping the empty-basket message leads to the assortment.
            case (R.id.listViewEmptyTitle):
                whereToGo.value = AssortmentFragment.class;
                break;
        }
    }

    /**
     * Copies the current handling fee, which is null when none exists, onto the basket order and
     * saves it.
     */
    private void saveHandlingFee() {
        User.getBasketOrder().setHandlingFee(DatabaseQueries.getHandlingFee());
        User.getBasketOrder().save();
    }

    /**
     * The visibility of additional_content is the only open or closed state kept.
     */
    private void toggleSummary() {
        View view = fragmentView.findViewById(R.id.additional_content);
        if (view.getVisibility() == View.VISIBLE) {
            hideSummary();
        } else {
            displaySummary();
        }
    }

    private void hideSummary() {
        View view = fragmentView.findViewById(R.id.additional_content);
        // Arrow up marks the summary as closed, arrow down as open.
        setArrow(R.drawable.icon_arrow_up_gray);
        view.setVisibility(View.GONE);
    }

    private void displaySummary() {
        View view = fragmentView.findViewById(R.id.additional_content);
        view.setVisibility(View.VISIBLE);
        // Refilled from the basket order on every opening so it shows current amounts; the
        // returned Order decides whether extra cost rows show.
        Order order = Utils.fillSummaryWithData(view,
                User.getBasketOrder(),
                false);

        // The close button is registered again on each opening.
        addViewToListener(view.findViewById(R.id.close_short_summary));
        setArrow(R.drawable.icon_arrow_down_gray);
        Utils.showAdditionalCostIfNeeded(view, order, ctx);
    }

    protected BasketAdapter getListAdapter(){
        return new BasketAdapter();
    }

    /**
     * Changes the arrow icon in the footer; bottom must already be set by getBottomView.
     */
    public void setArrow(int image){
        ImageView arrow = (ImageView) bottom.findViewById(R.id.arrow);
        arrow.setImageResource(image);
    }

    @Override
    public void onButtonClicked(int id) {
        switch (id) {
            case (R.id.actionBar_add):
                // Opens the assortment inside the basket tab's stack.
                stackManager.startFragment(AssortmentFragment.class, CustomTabManager.DefaultTabs.BASKET.toString());
                break;
        }
    }

    /**
     * Called after both a removal and an undo. It logs a removal event each time and shows the
     * footer total anew.
     */
    public void onItemRemoved(){
        ctx.setTitle(getTitleString());
        FlurryLogger.basketItemRemoved();
        hideBottomViewWhenNoItems();
        ViewManagers.refreshTotalPrice((TextView) bottom.findViewById(R.id.buy_button_price));
    }

    /**
     * Keeps the background and foreground views of a row that can be swiped.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public View back;
        public View fore;

        public Holder(View itemView) {
            super(itemView);
            back = itemView.findViewById(R.id.view_background);
            fore = itemView.findViewById(R.id.foreground);
        }
    }

    /**
     * Reads only the fragment's elements list; changes go through removeItem and restoreItem so
     * RecyclerView gets per-item notifications.
     */
    public class BasketAdapter extends RecyclerView.Adapter{

        /**
         * Replaces the fragment's elements field with a fresh copy of the basket, so each new
         * adapter resets the list to the basket's current contents.
         */
        public BasketAdapter() {
            elements = new ArrayList<Basket.BasketElement>();
            for(int i = 0; i < User.getBasket().size(); i++){
                elements.add(User.getBasket().getElementAt(i));
            }
        }

        public void removeItem(int position) {
            elements.remove(position);
            // notify the item removed by position
            // to perform recycler view delete animations
            // NOTE: don't call notifyDataSetChanged()
            notifyItemRemoved(position);
        }

        /**
         * The position must be between 0 and the list size, or ArrayList.add throws
         * IndexOutOfBoundsException.
         */
        public void restoreItem(Basket.BasketElement item, int position) {
            elements.add(position, item);
            // notify item added by position
            notifyItemInserted(position);
        }

        /**
         * The divider is hidden only on the last row; with 3 elements rows 0 and 1 show it and row
         * 2 does not.
         */
        protected View getCustomView(int i, View view) {
            Basket.BasketElement element = elements.get(i);
            Log.d(TAG, "make view " + element.totalQuantity);
            view = OrderElementViewMaker.makeView(ctx.getLayoutInflater(), view, element, ctx,true,  false);
            Utils.setVisibleOrInvisible(view.findViewById(R.id.divider), i != (getItemCount() - 1));

            setMoreLessListeners(i, view);
            return view;
        }

        /**
         * Wires a row's quantity controls through ViewManagers.setUnitsListener, passing the
         * element, its product, its units, the footer's price TextView, this fragment and this
         * adapter; since it reads bottom, rows can be bound only after the footer exists.
         */
        private void setMoreLessListeners(int i, View view){
            Basket.BasketElement element = elements.get(i);
            ProductSku product = element.getProductSku();

            ViewManagers.setUnitsListener(
                    element,
                    product,
                    (ViewGroup) view,
                    element.getUnits(), (TextView) bottom.findViewById(R.id.buy_button_price),
                    BasketFragment.this, this, BasketFragment.this)
                            .setQuantityWithUnits(true)
                            .setUnitsWithUnit(true)
                            .onClick(null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only a fresh row view; its data is set in onBindViewHolder.
            return new Holder(OrderElementViewMaker.getFreshView(ctx.getLayoutInflater(), parent));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The row is filled in place; the view returned by getCustomView is not used here.
            View view = holder.itemView;
            getCustomView(position, view);
        }

        @Override
        public int getItemCount() {
            return elements.size();
        }
    }
}
