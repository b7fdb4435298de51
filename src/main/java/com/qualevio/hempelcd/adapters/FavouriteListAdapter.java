/*
 * Shows the stored favourites in a vertical RecyclerView, deletes one when its row is swiped left,
 * and opens a bottom sheet on tap to view the product, add it to the basket or remove it. Each
 * call to getItemCount reloads the whole list from the provider into data, toggles the list and
 * empty views, and updates the count label. The views it touches are looked up in
 * onAttachedToRecyclerView, which has to run first. onBindViewHolder and onSwiped then index into
 * that cached list. Deletes go through Services.deleteFavourite, and local rows are dropped only
 * after a successful reply; notifyDataSetChanged then triggers a fresh reload.
 */
package com.qualevio.hempelcd.adapters;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.dto.FavouriteResponseDto;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.framework.TabDependentBackStackManager;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.ui.BasketFragment;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.ui.ProductCardFragment;
import com.qualevio.hempelcd.ui.RecyclerItemTouchHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * The adapter is its own swipe listener: RecyclerItemTouchHelper reports left swipes through
 * onSwiped and asks getForeground and getBackground for the views to use.
 */
public class FavouriteListAdapter extends RecyclerView.Adapter<FavouriteListAdapter.FavouriteListAdapterHolder> implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    private static final String TAG = "FavouriteListAdapter";

    /**
     * Queried for every favourite each time getItemCount runs.
     */
    private final DataProvider<Favourite> provider;
    private MainFragmentActivity ctx;
    /**
     * Holds the list from the last getItemCount call and is null until that call; positions in
     * onBindViewHolder and onSwiped index into it.
     */
    private List<? extends Favourite> data;
    /**
     * Found by id from the root view rather than taken from the attached RecyclerView argument;
     * only its visibility is changed here.
     */
    private View recyclerView;
    private View emptyView;
    private TextView resultCountTextView;
    /**
     * Content of the most recently opened sheet; setSheetListeners reads it, so showBottomDialog
     * must assign it before wiring the buttons.
     */
    private View bottomSheet;

    public FavouriteListAdapter(MainFragmentActivity ctx, DataProvider<Favourite> provider, Class mClass) {
        this.ctx = ctx;
        this.provider = provider;
    }

    @Override
    public FavouriteListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_list_item, parent, false);
        return new FavouriteListAdapterHolder(root);
    }

    @Override
    public void onBindViewHolder(FavouriteListAdapterHolder holder, int position) {
        // data is null until the first getItemCount, and then the row is left as inflated; a
        // SQLException from the SKU lookup is swallowed and the row keeps its previous contents.
        if (data != null) {
            try {
                holder.setItem(data.get(position));
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // Skip 0 and take Integer.MAX_VALUE load everything on every call, so a
        // notifyDataSetChanged after a delete picks up the new list; the Cont argument is not read
        // afterwards.
        data = provider.getData(0, Integer.MAX_VALUE, new Cont<Long>());
        int size = data.size();
        // Example: 0 favourites hides the list and shows the empty view, while 3 shows the list
        // and fills the count text with 3.
        swapVisibility(size);
        displayRowsNumber(size);
        return size;
    }

    private void displayRowsNumber(int size) {
        resultCountTextView.setVisibility(View.VISIBLE);

        // search_showing_results is a format string that receives the row count.
        resultCountTextView.setText(String.format(ctx.getString(R.string.search_showing_results), size));
    }

    private void swapVisibility(int size) {
        boolean isEmpty = size == 0;
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Views are looked up from the root view, so the empty view and count label can sit
        // outside the RecyclerView itself; getItemCount relies on these fields being set here.
        View rootView = recyclerView.getRootView();
        this.recyclerView = rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // 0 enables no drag directions, and only left swipes are reported.
        RecyclerItemTouchHelper touchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);

        // attaching the touch helper to recycler view
        new ItemTouchHelper(touchHelper).attachToRecyclerView(recyclerView);

        this.emptyView = rootView.findViewById(R.id.recyclerViewEmpty);


        ImageView emptyImage = (ImageView) rootView.findViewById(R.id.recyclerViewEmptyImage);
        emptyImage.setImageResource(R.drawable.icon_favourite_gray);
        // getDimension returns pixels as a float, and the cast truncates it toward zero.
        emptyImage.setMaxWidth((int) rootView.getContext().getResources().getDimension(R.dimen.empty_my_favourites_icon_size));

        String emptyMessage = rootView.getContext().getString(R.string.my_favourites_empty);
        TextView mainMessage = (TextView) rootView.findViewById(R.id.recyclerViewEmptyTitle);
        // The message is parsed as HTML so that markup in the string resource is rendered.
        mainMessage.setText(Html.fromHtml(emptyMessage));

        this.resultCountTextView = (TextView) rootView.findViewById(R.id.recycler_view_results_count);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        // A position beyond the cached list does not delete anything; the else branch only
        // redraws.
        if (data.size() > position) {
            final Favourite favourite = data.get(position);
            // The local row is removed only after the server replies with success and a non-null
            // items list. notifyDataSetChanged runs on every parsed reply, so a refused delete
            // redraws the row from the unchanged database.
            Services.getInstance(ctx).deleteFavourite(favourite, new OnDataDownloadedListener<FavouriteResponseDto>() {
                @Override
                public void onDataDownloadedRaw(JsonObject response, int responseCode, boolean success) {
                }

                @Override
                public void onDataDownloadedSuccess(FavouriteResponseDto response, JsonObject responseBody) {
                    if (response != null && response.isSuccess() && response.getItems() != null) {
                        // The delete matches by SKU id and multitint, so every local favourite
                        // with that pair is removed, not only this row.
                        DatabaseQueries.deleteFavouritesByProductSkuAndMultitint(favourite.getProductSkuId(), favourite.getMultitint());
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getForeground(RecyclerView.ViewHolder viewHolder) {
        // Both layers come from favourite_list_item and are looked up on each call rather than
        // cached in the holder.
        return viewHolder.itemView.findViewById(R.id.foreground);
    }

    @Override
    public View getBackground(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView.findViewById(R.id.view_background);
    }

    /**
     * elementId is the Favourite database id stored by the holder in setItem; each sheet button
     * queries that row again when it is tapped.
     */
    public void showBottomDialog(int elementId) {
        final BottomSheetDialog dialog = new BottomSheetDialog(ctx);
        // Inflated fresh for every dialog and kept in the field so that setSheetListeners can
        // reach the buttons.
        this.bottomSheet = ctx.getLayoutInflater().inflate(R.layout.favourite_bottom_sheet, null);
        dialog.setContentView(bottomSheet);
        setSheetListeners(elementId, dialog);
        dialog.show();
    }

    private void setSheetListeners(final int elementId, final BottomSheetDialog dialog) {
        bottomSheet.findViewById(R.id.view_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The favourite is read from the database at tap time instead of from data.
                    Favourite favourite = DatabaseManager.dao(Favourite.class).queryForId(elementId);
                    Bundle bundle = new Bundle();
                    int productSkuId = favourite.getProductSkuId();
                    // A multitint favourite opens the product card by product id along with the
                    // multitint and colour system ids, and passes the SKU under a prefixed key. A
                    // plain favourite passes only the SKU id. Both paths also set a fragment
                    // result tagged MULTITINT or SKU.
                    if (favourite.getMultitint() != null) {
                        int productId = DatabaseManager.dao(ProductSku.class).queryForId(productSkuId).getProduct().getId();
                        bundle.putInt(Strings.multitint, favourite.getMultitint().getId());
                        bundle.putInt(Strings.colorSystemId, favourite.getMultitint().getColorSystemId());
                        bundle.putInt(Strings.productId, productId);
                        bundle.putInt("special" + Strings.skuId, productSkuId);
                        ctx.setFragmentResult(favourite.getMultitint().getId(), "MULTITINT");
                    } else {
                        bundle.putInt(Strings.skuId, productSkuId);
                        ctx.setFragmentResult(productSkuId, "SKU");
                    }
                    TabDependentBackStackManager.getInstance().startFragment(ProductCardFragment.class, bundle, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.hide();
            }
        });
        bottomSheet.findViewById(R.id.favourite_add_to_basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Favourite favourite = DatabaseManager.dao(Favourite.class).queryForId(elementId);
                    ProductSku sku = DatabaseManager.dao(ProductSku.class).queryForId(favourite.getProductSkuId());
                    // Adds one unit with the favourite's multitint, then refreshes the basket
                    // count shown by the activity.
                    User.getBasket().addProduct(sku, favourite.getMultitint(), 1);
                    ctx.refreshBasketCount();
                    // The runnable that opens BasketFragment pairs with the go-to-basket label and
                    // the other with OK; each one logs its own event.
                    DialogUtils.showYesNoDialog(ctx, R.string.element_added_to_basket, R.string.dialog_button_go_to_basket, R.string.dialog_button_ok, new Runnable() {
                        @Override
                        public void run() {
                            FlurryLogger.goToBasket();
                            TabDependentBackStackManager.getInstance().startFragment(BasketFragment.class, null);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            FlurryLogger.addToBasket();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.hide();
            }
        });
        bottomSheet.findViewById(R.id.remove_from_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Favourite favourite = DatabaseManager.dao(Favourite.class).queryForId(elementId);
                    // Same server-first delete as onSwiped: local rows are dropped only on a
                    // successful reply with items.
                    Services.getInstance(ctx).deleteFavourite(favourite, new OnDataDownloadedListener<FavouriteResponseDto>() {
                        @Override
                        public void onDataDownloadedRaw(JsonObject response, int responseCode, boolean success) {
                        }

                        @Override
                        public void onDataDownloadedSuccess(FavouriteResponseDto response, JsonObject responseBody) {
                            if (response != null && response.isSuccess() && response.getItems() != null) {
                                DatabaseQueries.deleteFavouritesByProductSkuAndMultitint(favourite.getProductSkuId(), favourite.getMultitint());
                            }
                            notifyDataSetChanged();
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // This refresh runs at once, before the server replies, so the favourite is still
                // listed until the callback's notifyDataSetChanged.
                notifyDataSetChanged();
                // The sheet is hidden rather than dismissed; showBottomDialog builds a new dialog
                // on every tap.
                dialog.hide();
            }
        });
        bottomSheet.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });
    }

    /**
     * Caches the row's views once per holder and remembers which favourite it shows, so the click
     * listener set in the constructor can open the matching sheet.
     */
    protected class FavouriteListAdapterHolder extends RecyclerView.ViewHolder {

        /**
         * Favourite id of the row last bound, read when the row is tapped.
         */
        private int elementId;

        public FavouriteListAdapterHolder(View itemView) {
            super(itemView);
            bindComponents(itemView);
            bindListeners(itemView);
        }

        private void bindListeners(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // elementId is read at click time, so a recycled holder opens the sheet for
                    // the favourite it was most recently bound to.
                    showBottomDialog(elementId);
                }
            });
        }

        private FavouriteListItem item;

        private void bindComponents(View itemView) {
            item = new FavouriteListItem();
            item.qualevioCode = (TextView) itemView.findViewById(R.id.item_qualevio_value);
            item.ralCode = (TextView) itemView.findViewById(R.id.item_ral_value);
            item.size = (TextView) itemView.findViewById(R.id.item_size_value);
            item.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            item.qualevioTitle = (TextView) itemView.findViewById(R.id.item_qualevio_title);
            item.ralTitle = (TextView) itemView.findViewById(R.id.item_ral_title);
            item.price = (TextView) itemView.findViewById(R.id.product_cost_value);
            item.colorRect = itemView.findViewById(R.id.color_rect);
            item.currency = (TextView) itemView.findViewById(R.id.product_currency);
        }

        /**
         * A SQLException from the SKU lookup propagates to onBindViewHolder, which ignores it.
         */
        public void setItem(Favourite favourite) throws SQLException {
            elementId = favourite.id;
            ProductSku sku = DatabaseManager.dao(ProductSku.class).queryForId(favourite.getProductSkuId());
            Product product = sku.getProduct();

            Multitint multitint = favourite.getMultitint();

            String qualevioInformation = null;
            String ralInformation = null;
            String colorSytemInformation = null;
            if (multitint != null) {
                try {
                    ColorSystem colorSystem = DatabaseManager.dao(ColorSystem.class).queryForId(multitint.getColorSystemId());
                    // The colour-system name is reused as the RAL text. When the system is missing
                    // or has an empty name, the row falls back to the SKU's RAL and Qualevio codes.
                    colorSytemInformation = colorSystem != null ? colorSystem.name : null;
                    ralInformation = colorSytemInformation;
                    qualevioInformation = multitint.getColor();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // a multitint with a known colour system shows the system and colour instead of RAL/Qualevio codes
            boolean isVisualInfo = multitint != null && ralInformation != null && !Strings.isEmpty(ralInformation);

            // Titles and values switch on the same flag, so a row never pairs a colour-system
            // label with a RAL value.
            item.ralTitle.setText(isVisualInfo ? R.string.colour_system : R.string.item_ral);
            item.qualevioTitle.setText(isVisualInfo ? R.string.color : R.string.item_qualevio);
            item.ralCode.setText(isVisualInfo ? ralInformation : sku.colorRal);
            item.qualevioCode.setText(isVisualInfo ? qualevioInformation : sku.color);
            item.itemTitle.setText(product.getNameWithNumber());
            // The currency comes from the logged-in user, not from the SKU.
            item.currency.setText(User.getLoggedUser().getCurrency());
            // Two decimals in the default locale, so 12.5 with unit L gives 12.50/L, or 12,50/L
            // where the comma is the decimal separator.
            item.price.setText(String.format("%.2f/%s", sku.getPrice(), sku.getMetricUnit()));

            // The swatch uses the multitint's RGB when there is one, otherwise the SKU's RGB.
            if (multitint != null) {
                Utils.setColorRect(item.colorRect, multitint.getR(), multitint.getG(), multitint.getB());
            } else {
                Utils.setColorRect(item.colorRect, sku.getR(), sku.getG(), sku.getB());
            }

            // Thinners show no colour codes; INVISIBLE keeps the space those views take up in the
            // layout.
            if (product.isThinner()) {
                hide(item.ralCode);
                hide(item.ralTitle);
                hide(item.qualevioCode);
                hide(item.qualevioTitle);
            } else {
                show(item.ralCode);
                show(item.ralTitle);
                show(item.qualevioCode);
                show(item.qualevioTitle);
            }

            item.size.setText(Utils.doubleToStringWithUnit(sku.canCapacity, 1D, sku.canMetricUnit));
        }

        private void hide(View view) {
            view.setVisibility(View.INVISIBLE);
        }

        private void show(View view) {
            view.setVisibility(View.VISIBLE);
        }

        /**
         * Row views looked up once in bindComponents, so binding does not call findViewById each
         * time.
         */
        private class FavouriteListItem {
            private TextView qualevioCode;
            private TextView ralCode;
            private TextView size;
            private TextView currency;
            private TextView price;
            private TextView itemTitle;
            private TextView qualevioTitle;
            private TextView ralTitle;
            private View colorRect;
        }

    }
}
