/*
 * Shows one product with a standard tab and a special multitint tab. Each tab keeps its own SKU in
 * normalSku or specialSku, and currentProductSku follows the tab on screen. Picks made in list
 * screens come back as a FragmentResult in onResume. The chosen SKU ids, colour system and
 * multitint are also written into the arguments, so init can rebuild the same state when the card
 * is created again. init must run before initView, which uses product, and initView must run
 * before any tab or favourite code, which needs the views and multitintFieldsManager it sets up.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.ColorSystemProduct;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.dto.FavouriteResponseDto;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.FragmentResult;
import com.qualevio.hempelcd.framework.MultitintFieldsManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.helpers.ViewManagers;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.viewmakers.ProductViewMaker;

import java.sql.SQLException;

public class ProductCardFragment extends CustomFragment {

    /**
     * FragmentResult type that setSkuFromResult treats as the id of a chosen multitint.
     */
    public static final String MULTITINT = "MULTITINT";
    public static final String TAG = "ProductCardFragment";
    private Product product;
    /**
     * Points at normalSku or specialSku for the shown tab, or at a newly picked SKU until setSkus
     * files it under that tab.
     */
    private ProductSku currentProductSku;
    private ProductSku normalSku;
    private ProductSku specialSku;
    private double quantity = 1;
    private TextView unitsCount;
    private TabLayout tabLayout;
    private Multitint selectedMultitint;
    private ColorSystem selectedColorSystem;
    private MultitintFieldsManager multitintFieldsManager;
    /**
     * Static, so it is shared by every instance and survives recreation. It is reset in
     * onBackPressed and when a card opens afresh.
     */
    private static boolean isSpecialTab = false;
    private ScrollView scrollView;
    /**
     * Cached result of checkFavourite, which setFavourites reads to choose between delete and add.
     */
    private boolean isFavourite = false;
    private ViewManagers.UnitListener unitListener;

    @Override
    public void onResume() {
        // Applies any result left by a picker, then makes currentProductSku match the shown tab.
        // On the special tab, showMultitintTab also restores the stored multitint and colour
        // system from the arguments.
        super.onResume();
        FragmentResult fragmentResult = ctx.getFragmentResult();
        if (fragmentResult != null) {
            setSkuFromResult(fragmentResult);
        }

        if (isSpecialTab) {
            showMultitintTab();
        } else {
            currentProductSku = normalSku;
        }
    }

    private void setDefaultColorSystem() {
        User.getLoggedUser();
        int defaultColorSystemId = User.getClientDetails().getDefaultColorSystemId();

        // An id of 0 means the client has no default colour system, so the field keeps its current
        // value.
        if (defaultColorSystemId != 0) {
            try {
                selectedColorSystem = DatabaseManager.dao(ColorSystem.class).queryForId(defaultColorSystemId);
                setSelectedColorSystem(selectedColorSystem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void setSkuFromResult(FragmentResult fragmentResult) {
        String type = fragmentResult.fragmentResultType;
        // SKU: the id picked in a shade or size list. It replaces the SKU of the shown tab through
        // setSkus, and the other tab's SKU is reloaded from the arguments. Every id is then
        // written back, so a recreated card restores all three.
        if (type.equals("SKU")) {
            try {
                // Each branch expects fragmentResult to hold an Integer id.
                currentProductSku = DatabaseManager.dao(ProductSku.class).queryForId((Integer) fragmentResult.fragmentResult);
                normalSku = DatabaseQueries.getObjectByIdOrNull(ProductSku.class, getArguments().getInt("normal" + Strings.skuId));
                specialSku = DatabaseQueries.getObjectByIdOrNull(ProductSku.class, getArguments().getInt("special" + Strings.skuId));
                setSkus();

                getArguments().putInt(Strings.skuId, currentProductSku.getId());
                if (normalSku != null) {
                    getArguments().putInt("normal" + Strings.skuId, normalSku.getId());
                }
                if (specialSku != null) {
                    getArguments().putInt("special" + Strings.skuId, specialSku.getId());
                }
                // Rebuilds the unit listener for the new SKU, keeping the count already typed in
                // the units field.
                refreshUnitListener();

            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else if (type.equals("COLOR_SYSTEM")) {
            try {
                // COLOR_SYSTEM: the result is a ColorSystemProduct id, and its colour system
                // becomes the selected one. The multitint is cleared and stored as 0, so later
                // calls to setMultitintValues do not bring back a multitint from the former
                // system.
                showMultitintTab();
                ColorSystemProduct colorSystemProduct = DatabaseManager.dao(ColorSystemProduct.class).queryForId((Integer) fragmentResult.fragmentResult);
                ColorSystem colorSystem = DatabaseManager.dao(ColorSystem.class).queryForId(colorSystemProduct.getColorSystem().getId());
                setSelectedColorSystem(colorSystem);
                setMultitint(null);
                getArguments().putInt(Strings.colorSystemId, colorSystem.getId());
                getArguments().putInt(Strings.multitint, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else if (type.equals(MULTITINT)) {
            try {
                // MULTITINT forces the special tab. setMultitint may then swap the special SKU for
                // the one matching the multitint's base.
                isSpecialTab = true;
                showMultitintTab();
                Multitint multitint = DatabaseManager.dao(Multitint.class).queryForId((Integer) fragmentResult.fragmentResult);
                setMultitint(multitint);
                getArguments().putInt(Strings.multitint, selectedMultitint.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        refeshSkuViewValues(getView());

        // Brings currentProductSku back to the SKU of the shown tab after whichever branch ran
        // above.
        if (isSpecialTab) {
            showMultitintTab();
        } else {
            currentProductSku = normalSku;
        }
        checkFavourite();
    }

    private void refeshSkuViewValues(View view) {
        // getView() may be null here. In that case the views are skipped, but the unit listener
        // still moves to the current SKU.
        if (view != null) {
            ProductViewMaker.setProductViewValues(view, currentProductSku, ctx);
        }
        setUnitListenerSku();
    }


    private void setSkus() {
        // Files currentProductSku under the shown tab and records its id under the matching
        // "normal" or "special" key. A null SKU empties the slot and leaves the argument at its
        // former id. Example: on the standard tab with SKU 7 current, normalSku becomes 7 and
        // "normal"+skuId is set to 7.
        if (isSpecialTab) {
            specialSku = currentProductSku;
            if (specialSku != null) {
                getArguments().putInt("special" + Strings.skuId, specialSku.getId());
            }

        } else {
            normalSku = currentProductSku;
            if (normalSku != null) {
                getArguments().putInt("normal" + Strings.skuId, normalSku.getId());
            }
        }
    }

    private void setUnitListenerSku() {
        if (unitListener != null) {
            unitListener.setSku(currentProductSku);
        }
    }


    private void showMultitintTab() {
        // Switches the card to the special tab: it hides the standard-tab fields, selects tab 1
        // and reapplies the stored multitint and colour system. Selecting tab 1 while it is not
        // already selected also fires onTabSelected, which sets isSpecialTab.
        currentProductSku = specialSku;
        multitintFieldsManager.showOnSwitchToggle(false);
        selectTab(1);
        setMultitintValues();
    }

    private void selectTab(int position) {
        tabLayout.getTabAt(position).select();
    }

    private void setMultitint(Multitint multitint) {
        selectedMultitint = multitint;
        // On the special tab, when the current SKU is missing or its colour differs from the
        // multitint's base, the SKU for that multitint is loaded and filed through setSkus. On the
        // standard tab only the field and the colour text change.
        if (isSpecialTab && selectedMultitint != null) {
            if (currentProductSku == null || !currentProductSku.color.equals(selectedMultitint.getBase())) {
               currentProductSku = DatabaseQueries.getSkuForMultitint(selectedMultitint);
               setSkus();
            }
        }
        TextView productColorValue = (TextView) fragmentView.findViewById(R.id.product_color_value);
        // A null multitint blanks the colour value.
        productColorValue.setText(selectedMultitint == null ? "" : selectedMultitint.getColor());

    }

    private void setSelectedColorSystem(ColorSystem selectedColorSystem) {
        this.selectedColorSystem = selectedColorSystem;
        TextView textView = (TextView) fragmentView.findViewById(R.id.product_color_system_value);
        textView.setText(selectedColorSystem.name);
    }

    private void refreshUnitListener(){
        TextView textView = (TextView) fragmentView.findViewById(R.id.product_units_count);
        // Parses the count as a float so a comma decimal is accepted, then truncates it. Example:
        // "2,5" becomes 2.5, and the listener starts from 2.
        float orderQuantity = Float.valueOf(
                textView.getText().toString().replace(",", "."));
        unitListener = ViewManagers.setUnitsListener(null, currentProductSku, (ViewGroup) fragmentView, (int)orderQuantity, null, null, null, this);
    }

    @Override
    protected void init(Bundle args) {
        // A card opened afresh has no SKU of either tab in its arguments yet and starts on the
        // standard tab; a card recreated on return from a picker keeps its tab.
        if (!args.containsKey("normal" + Strings.skuId) && !args.containsKey("special" + Strings.skuId))
            isSpecialTab = false;
        tryToInitializeProductSkuFrom(args);

        // Only when no SKU id from the arguments resolves is the product loaded by productId.
        // Otherwise the product is taken from the SKU.
        if (productSkuWasNotInitialized()) {
            initializeProductAndExtractSkuFrom(args);
        } else {
            initializeProductFromSku();
        }
    }

    private void setMultitintValues() {
        // 0, which getInt returns for a missing key, means no multitint is stored. The same holds
        // for the colour system id below.
        int multitintValue = getArguments().getInt(Strings.multitint);
        if (multitintValue != 0) {
            try {
                Multitint multitint = DatabaseManager.dao(Multitint.class).queryForId(multitintValue);
                setMultitint(multitint);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        int colorSystemValue = getArguments().getInt(Strings.colorSystemId);
        if (colorSystemValue != 0) {
            try {
                ColorSystem colorSystem = DatabaseManager.dao(ColorSystem.class).queryForId(colorSystemValue);
                setSelectedColorSystem(colorSystem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeProductFromSku() {
        product = currentProductSku.getProduct();
        product.printProperties();
    }

    private void initializeProductAndExtractSkuFrom(Bundle arguments) {
        product = DatabaseQueries.getObjectById(Product.class, arguments.getInt(Strings.productId));
        // With no SKU found, the product's first SKU becomes current and is filed under the shown
        // tab.
        if (currentProductSku == null) {
            currentProductSku = product.getFirstSku();
            setSkus();
        }
        // Any value under the multitint key, even 0, opens the card on the special tab.
        Object multitint = arguments.get(Strings.multitint);
        if (multitint != null) {
            isSpecialTab = true;
        }
    }

    private boolean productSkuWasNotInitialized() {
        return currentProductSku == null;
    }

    private void tryToInitializeProductSkuFrom(Bundle arguments) {
        // The guard keeps a SKU this instance already holds. setSkus then files the current SKU
        // under the shown tab, overriding the SKU just loaded for that tab. Example: skuId 5 and a
        // "normal" id of 3 on the standard tab give normalSku 5.
        if (currentProductSku == null) {
            currentProductSku = DatabaseQueries.getObjectByIdOrNull(ProductSku.class, arguments.getInt(Strings.skuId));
            normalSku = DatabaseQueries.getObjectByIdOrNull(ProductSku.class, arguments.getInt("normal" + Strings.skuId));
            specialSku = DatabaseQueries.getObjectByIdOrNull(ProductSku.class, arguments.getInt("special" + Strings.skuId));
            setSkus();
        }
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.product_card;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {
        actionBarIcons.basket = true;
    }

    @Override
    protected int getTitleResource() {
        return R.string.app_name;
    }

    @Override
    public boolean onBackPressed() {
        // Clears the shared tab flag so the next card opened starts on the standard tab.
        isSpecialTab = false;
        return super.onBackPressed();
    }

    @Override
    protected String getTitleString() {
        return "";
    }
    private Brand getBrand(){
        // Returns null when the query fails, and initView then stores that null as the brand.
        try {
            return DatabaseManager.dao(Brand.class).queryForId(product.brandId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    protected void initView(View view) {
        product.brand = getBrand();
        product.save();
        ProductViewMaker.setProductViewValues(view, currentProductSku, ctx);
        // Must come before initToggleSwitch and the calls below, because the tab listener and
        // showMultitintTab use the multitintFieldsManager created here.
        setIsMultitint(view);
        initToggleSwitch(view);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        unitsCount = (TextView) view.findViewById(R.id.product_units_count);
        // The field starts at 1, the same count the unit listener is built with on the next lines.
        unitsCount.setText(String.valueOf((int)quantity));
        unitsCount.setTextColor(Utils.getColor(ctx, R.color.blue_theme_color));
        unitListener = ViewManagers.setUnitsListener(null, currentProductSku, (ViewGroup) view, 1, null, null, null, this);

        addViewToListener(view.findViewById(R.id.product_add_to_basket));
        addViewToListener(view.findViewById(R.id.ral_container));
        addViewToListener(view.findViewById(R.id.qualevio_container));
        addViewToListener(view.findViewById(R.id.size_container));
        addViewToListener(view.findViewById(R.id.color_system_container));
        addViewToListener(view.findViewById(R.id.color_container));
        addViewToListener(view.findViewById(R.id.product_add_to_my_favourites));

        hideThinner(view);
        // setMultitintValues runs after the default colour system is applied, so a colour system
        // stored in the arguments replaces the client's default. checkFavourite runs last, once
        // the SKU and multitint are settled.
        setDefaultColorSystem();
        setMultitintValues();
        checkFavourite();
    }

    private void hideThinner(View view) {
        // Thinner products hide both shade pickers.
        if (product.isThinner()) {
            view.findViewById(R.id.ral_container).setVisibility(View.GONE);
            view.findViewById(R.id.qualevio_container).setVisibility(View.GONE);
        }
    }

    private void initToggleSwitch(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(Utils.getColor(ctx, R.color.blue_theme_color));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the standard tab and 1 is the special one. The select call below
                // hits a tab that is already selected, so it reaches the empty onTabReselected and
                // does not re-enter this method. The tab flag, current SKU, stored multitint and
                // colour system, shown values and favourite state are then refreshed in that
                // order.
                multitintFieldsManager.showOnSwitchToggle(tab.getPosition() == 0);
                selectTab(tab.getPosition());
                isSpecialTab = tab.getPosition() == 1;
                setCurrentSku();
                setMultitintValues();
                refeshSkuViewValues(fragmentView);
                checkFavourite();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setCurrentSku() {
        currentProductSku = isSpecialTab ? specialSku : normalSku;
    }

    private void setIsMultitint(View view) {
        multitintFieldsManager = new MultitintFieldsManager(view);
        boolean isMultitint = product.isMultitint();
        multitintFieldsManager.showInitial(isMultitint);
        multitintFieldsManager.showOnSwitchToggle(true);
    }

    @Override
    protected void fragmentOnClick(View view, Cont<Class<? extends CustomFragment>> contf, Bundle args) {
        // Each picker case writes the next fragment class into contf and its arguments into args.
        // Cases that show a dialog or return early leave contf untouched.
        switch (view.getId()) {
            case R.id.qualevio_container:
                getSkuListFragment(contf, args, true);
                break;

            case R.id.ral_container:
                getSkuListFragment(contf, args, false);
                break;

            case R.id.size_container:
                // On the special tab a multitint must be chosen before picking a size, adding to
                // the basket or changing favourites.
                if (multitintSelectedAndNoColour()) {
                    DialogUtils.showInfoDialog(ctx, 0, R.string.please_select_colour);
                } else {
                    getSkuSizeListFragment(contf, args);
                }
                break;

            case R.id.color_system_container:
                getColorSystemListFragment(contf, args);
                break;

            case R.id.color_container:
                getColorListFragment(contf, args);
                break;

            case R.id.product_add_to_basket:
                if (multitintSelectedAndNoColour()) {
                    DialogUtils.showInfoDialog(ctx, 0, R.string.please_select_colour);
                } else {
                    Utils.hideKeyboard(ctx, null);
                    addToBasketAndShowDialog();
                }
                break;

            case R.id.product_add_to_my_favourites:

                if (multitintSelectedAndNoColour()) {
                    DialogUtils.showInfoDialog(ctx, 0, R.string.please_select_colour);
                } else {
                    setFavourites(contf, args);
                }
                break;
        }
    }

    private void setFavourites(Cont<Class<? extends CustomFragment>> contf, Bundle args) {
        // The favourite is keyed by the SKU of the shown tab, with the multitint included only on
        // the special tab.
        final Favourite favourite = new Favourite(isSpecialTab ? specialSku.getId() : normalSku.getId(), isSpecialTab ? selectedMultitint : null);

        if(isFavourite){
            // The server knows the favourite by the id of the stored one.
            favourite.id = DatabaseQueries.getFavouriteIdByProductSkuAndMultitint(favourite.getProductSkuId(), favourite.getMultitint());
            Services.getInstance(getActivity()).deleteFavourite(favourite, new OnDataDownloadedListener<FavouriteResponseDto>() {
                @Override
                public void onDataDownloadedSuccess(FavouriteResponseDto responsesObject, JsonObject content) {
                    // The local rows are deleted only after the server answers with a success flag
                    // and a non-null item list. onDataDownloadedRaw ignores failures, so the
                    // button keeps its state.
                    if(responsesObject != null && responsesObject.isSuccess() && responsesObject.getItems() != null){
                        DatabaseQueries.deleteFavouritesByProductSkuAndMultitint(favourite.getProductSkuId(), favourite.getMultitint());
                        checkFavourite();
                    }
                }

                @Override
                public void onDataDownloadedRaw(JsonObject content, int responseCode, boolean success) {

                }
            });

        }
        else {
            Services.getInstance(getActivity()).addFavourite(favourite, new OnDataDownloadedListener<FavouriteResponseDto>() {
                @Override
                public void onDataDownloadedSuccess(FavouriteResponseDto responsesObject, JsonObject content) {
                    // Saves the favourites returned by the server, so checkFavourite finds them in
                    // the local database.
                    if(responsesObject != null && responsesObject.isSuccess() && responsesObject.getItems() != null){
                        for (Favourite favourite : responsesObject.getItems()) {
                            favourite.save();
                        }
                        checkFavourite();
                    }
                }

                @Override
                public void onDataDownloadedRaw(JsonObject content, int responseCode, boolean success) {

                }
            });
        }




    }

    private void checkFavourite() {
        try {
            // On the standard tab the count passes null for the multitint. On the special tab, a
            // missing multitint makes the result false even if matching rows exist, and any
            // exception also counts as not favourite.
            long favouriteCount = DatabaseQueries.countFavouritesByProductSkuAndMultitint(currentProductSku, isSpecialTab ? selectedMultitint : null);
            isFavourite = isSpecialTab ? (favouriteCount > 0 && selectedMultitint != null) : favouriteCount > 0;

        } catch (Exception e) {
            isFavourite = false;
            e.printStackTrace();
        }
        setFavourite(isFavourite);
    }

    private void setFavourite(boolean favourite) {
        TextView view = (TextView) fragmentView.findViewById(R.id.product_add_to_my_favourites_button);

        // The text and icon show what a tap will do: remove when the SKU is already a favourite,
        // add otherwise.
        if(favourite){
            view.setText(R.string.product_remove_from_my_favourites);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favourite_blue_full, 0, 0, 0);
        }
        else{
            view.setText(R.string.product_add_to_my_favourites);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favourite_blue, 0, 0, 0);
        }
    }

    private boolean multitintSelectedAndNoColour() {
        return isSpecialTab && selectedMultitint == null;
    }

    private void addToBasketAndShowDialog() {
        String orderCount = unitsCount.getText().toString();
        // An empty count defaults to 1. A comma decimal such as "2,5" is parsed as 2.5 and
        // truncated to 2 units.
        if (orderCount.isEmpty()) {
            orderCount = "1";
        }
        // The multitint goes into the basket only from the special tab.
        User.getBasket().addProduct(currentProductSku, isSpecialTab ? selectedMultitint : null,
                (int) Float.parseFloat(orderCount.replace(",", ".")));
        ctx.refreshBasketCount();

        // The first runnable opens the basket, and the second only logs the addition.
        DialogUtils.showYesNoDialog(ctx, R.string.element_added_to_basket, R.string.dialog_button_go_to_basket,
                R.string.dialog_button_ok, new Runnable() {
                    @Override
                    public void run() {
                        FlurryLogger.goToBasket();
                        stackManager.startFragment(BasketFragment.class, null);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        FlurryLogger.addToBasket();
                    }
                });
    }

    private void getSkuSizeListFragment(Cont<Class<? extends CustomFragment>> contf, Bundle args) {
        // Passes the product id, the current SKU id and both of its colour codes.
        contf.value = SkuSizeListFragment.class;
        args.putInt("data", product.getId());
        args.putString("qualevioCode", currentProductSku.color);
        args.putInt("current", currentProductSku.id);
        args.putString("ralCode", currentProductSku.colorRal);
        args.putString("title", ctx.getString(R.string.product_size_title));
    }

    private void getSkuListFragment(Cont<Class<? extends CustomFragment>> contf, Bundle args, boolean isQualevio) {
        // The same list fragment serves both shade lists. isQualevio selects between them through
        // the "qualevio" argument and the title.
        contf.value = SkusListFragment.class;
        args.putBoolean("qualevio", isQualevio);
        args.putString("title", ctx.getString(isQualevio ? R.string.product_shade_qualevio : R.string.product_shade_ral));
        args.putInt("current", currentProductSku.id);
        args.putInt("data", product.getId());
    }

    private void getColorSystemListFragment(Cont<Class<? extends CustomFragment>> contf, Bundle args) {
        contf.value = ColorSystemListFragment.class;
        args.putString("title", ctx.getString(R.string.colour_system));
        args.putInt("data", product.getId());
        args.putBoolean("arrows", false);
        // "current" is sent only when a colour system is selected.
        if (selectedColorSystem != null) {
            args.putInt("current", selectedColorSystem.id);
        }
    }

    private void getColorListFragment(Cont<Class<? extends CustomFragment>> contf, Bundle args) {
        // Without a colour system the tap does nothing, because contf stays unchanged.
        if (selectedColorSystem == null) {
            return;
        }
        contf.value = ColorListFragment.class;
        args.putString("title", ctx.getString(R.string.colour));
        args.putInt("data", product.getId());
        args.putInt("colorSystemId", selectedColorSystem.getId());
        if (selectedMultitint != null) {
            args.putInt("current", selectedMultitint.id);
        }
    }
}
