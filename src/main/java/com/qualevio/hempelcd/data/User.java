/*
 * Stores the app's user account as an ORMLite row and caches one logged user in static state,
 * loaded from the first row of the users table. Loading through getLoggedUser runs init, which
 * builds the assortment, favourite, address and notification providers. The assortment and
 * favourite queries read this user's current filters and the shared static search text at each
 * run. Static helpers lazily create and persist a local basket order, then reload the user so its
 * foreign references are filled in. Filter operations are forwarded to a replaceable
 * FilterPropertiesManager.
 */
package com.qualevio.hempelcd.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.framework.DataProviderImpl;
import com.qualevio.hempelcd.framework.DatabaseDataProvider;
import com.qualevio.hempelcd.framework.FilterPropertiesManager;
import com.qualevio.hempelcd.framework.FilterPropertiesManagerImpl;
import com.qualevio.hempelcd.framework.OrdersManager;
import com.qualevio.hempelcd.framework.PinManager;
import com.qualevio.hempelcd.framework.ProductProperty;
import com.qualevio.hempelcd.framework.Strings;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@DatabaseTable(tableName = "users")
public class User extends IdModelImpl implements FilterPropertiesManager {
    private static final String TAG = "User";
    /**
     * Static, so it is shared by every User; setCurrentQuery writes it even though it is an
     * instance method, and both provider queries read it.
     */
    private static String currentQuery;
    /**
     * Stays null until getLoggedUser finds a stored row or logIn assigns a user.
     */
    private static User loggedUser;
    /**
     * Set by logIn: true when the token it compares matches the token of the user being logged in.
     */
    private static boolean wasAlreadyLogged;
    /**
     * These provider fields are assigned only in init, so they stay null on a User that was never
     * initialised; logIn does not call init.
     */
    private DatabaseDataProvider<Address> addressesProvider;
    private DatabaseDataProvider<Product> assortmentProvider;
    @DatabaseField
    private long authExpireTime;
    @DatabaseField
    private String authorizationToken;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    Order basketOrder;
    private DatabaseDataProvider<Favourite> favouriteProvider;

    private FilterPropertiesManager filterPropertiesManager;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    AccountInfo info;
    @DatabaseField
    private boolean isActive;
    @DatabaseField
    private boolean hasDataFinished;

    private DatabaseDataProvider<Notification> notificationsProvider;
    private OrdersManager ordersManager;

    @DatabaseField
    private String serverUrl;

    @DatabaseField
    private String userToken;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] pinHash;
    /**
     * Has no DatabaseField, so it is not stored and reads false again after the user is reloaded
     * from the database.
     */
    private boolean fingerprintEnabled;
    private PinManager pinManager;

    public static boolean isWasAlreadyLogged() {
        return wasAlreadyLogged;
    }

    public boolean isHasDataFinished() {
        return hasDataFinished;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }


    public AccountInfo getInfo() {
        return info;
    }

    public byte[] getPinHash() {
        return pinHash;
    }

    public void setPinHash(byte[] pinHash) {
        this.pinHash = pinHash;
    }

    public boolean isFingerprintEnabled() {
        return fingerprintEnabled;
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    /**
     * Left empty, so a User is never queued this way; code in this class persists it with save().
     */
    @Override
    public void addToSaveList() {

    }

    public PinManager getPinManager() {
        return pinManager;
    }

    /**
     * Fixed unit text, the same for every account.
     */
    public String getMassUnit() {
        return "KG";
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public FilterPropertiesManager getFilterPropertiesManager() {
        return filterPropertiesManager;
    }

    public String getQuantityUnit() {
        return "L";
    }

    public static String getCurrentQuery() {
        return currentQuery;
    }

    @Override
    public void toServerJsonAbstract(JsonObject object) throws JSONException {

    }

    /**
     * Every User starts with id 1, which fits the reads here that take only the first stored row.
     */
    public User() {
        pinManager = new PinManager(this);
        filterPropertiesManager = new FilterPropertiesManagerImpl();
        ordersManager = new OrdersManager();
        id = 1;
    }

    /**
     * Requires a logged user; if getLoggedUser returns null this throws NullPointerException.
     */
    public static OrdersManager getOrdersManager() {
        return getLoggedUser().ordersManager;
    }

    public static User getLoggedUser() {
        return getLoggedUser(false);
    }

    /**
     * With refresh, the row is re-read and init runs again even when a user is cached. If the
     * table is empty or the query fails, the previous cached value is kept and returned.
     */
    public static User getLoggedUser(boolean refresh) {
        if (loggedUser == null || refresh) {
            try {
                List<User> users = DatabaseManager.dao(User.class).queryForAll();
                if (users.size() >= 1) {
                    loggedUser = users.get(0);
                    loggedUser.init(DatabaseManager.getCurrentInstance().getContext());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return loggedUser;
    }

    public void setCurrentQuery(String currentQuery) {
        User.currentQuery = currentQuery;
    }

    public static void logOut() {
        loggedUser = null;
    }

    public static boolean logIn(User logged) {
        return logIn(logged, null);
    }

    /**
     * When no token is passed, the token stored in the first user row is used for the comparison.
     * Example: stored "abc" and logged.userToken "abc" gives wasAlreadyLogged true; a null logged
     * user always gives false.
     */
    public static boolean logIn(User logged, String userToken) {
        if (userToken == null) {
            try {
                List<User> users = DatabaseManager.dao(User.class).queryForAll();
                if (!users.isEmpty()) {
                    userToken = users.get(0).userToken;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        Log.d("User", "Logging user in...");
        if (userToken != null && logged != null && userToken.equals(logged.userToken)) {
            wasAlreadyLogged = true;
        } else {
            wasAlreadyLogged = false;
        }

        loggedUser = logged;
        if (logged != null) {
            // Marks the user active and saves it, so that isLogged still reports true after the
            // cache is reloaded.
            logged.isActive = true;
            logged.save();
        }
        return false;
    }

    public static DataProvider<Product> getAssortmentProvider() {
        return getLoggedUser().assortmentProvider;
    }

    public static DatabaseDataProvider<Favourite> getFavouriteProvider() {
        return getLoggedUser().favouriteProvider;
    }

    /**
     * getLoggedUser is called for its side effect of loading the cache. logOut only clears the
     * cache, so the next call here reloads the first stored row, and that row's stored isActive
     * flag decides the result.
     */
    public static boolean isLogged() {
        getLoggedUser();
        return loggedUser != null && loggedUser.isActive;
    }

    /**
     * On first use a local basket order is created and saved before the user, so the user row can
     * reference it. The user is then re-read with refresh so its foreignAutoRefresh fields are
     * loaded. An existing basket instead has its product cache invalidated, so its contents are
     * read again.
     */
    public static Order getBasketOrder() {
        User user = getLoggedUser();
        if (user.basketOrder == null) {
            Log.d("User", "Creating new basket");
            user.basketOrder = new Order(new Basket());
            user.basketOrder.setLocal();
            user.basketOrder.save();
            user.save();
            user = getLoggedUser(true);
        } else {
            user.basketOrder.getProductBasket().invalidateCache();
        }
        return user.basketOrder;
    }

    public static Basket getBasket() {
        return getBasketOrder().orderBasket;
    }

    public static AccountInfo getClientDetails() {
        return getLoggedUser().info;
    }


    public void init(Context applicationContext) {
        initAssortmentProvider(applicationContext);
        initFavouriteProvider(applicationContext);
        initAddressesProvider(applicationContext);
        initNotificationProvider(applicationContext);
    }

    private void initNotificationProvider(Context applicationContext) {
        // Uses no custom query; notifications are ordered by the date column.
        notificationsProvider = new DataProviderImpl<>(applicationContext, Notification.class, null, new DatabaseQueries.OrderByQuery("date", false));
    }

    private void initAddressesProvider(Context applicationContext) {
        addressesProvider = new DataProviderImpl<>(applicationContext, Address.class, null, new ArrayList<DatabaseQueries.OrderByQuery>());
    }

    /**
     * Products are sorted by name, and productCode breaks ties between equal names.
     */
    private List<DatabaseQueries.OrderByQuery> getOrderByForAssortment() {
        List<DatabaseQueries.OrderByQuery> queries = new ArrayList<>();
        queries.add(new DatabaseQueries.OrderByQuery("name", true));
        queries.add(new DatabaseQueries.OrderByQuery("productCode", true));
        return queries;
    }

    /**
     * Favourites are sorted by the joined product's productCode, then by id.
     */
    private List<DatabaseQueries.OrderByQuery> getOrderByForFavourites() {
        List<DatabaseQueries.OrderByQuery> queries = new ArrayList<>();
        queries.add(new DatabaseQueries.OrderByQuery("products.productCode", true));
        queries.add(new DatabaseQueries.OrderByQuery("id", true));
        return queries;
    }

    private void initAssortmentProvider(Context applicationContext) {
        assortmentProvider = new DataProviderImpl<Product>(applicationContext, Product.class, null, getOrderByForAssortment()) {
            @Override
            public List<Product> runQuery(int offset, int limit, Cont<Long> totalCount) {
                // Filters, search text and ordering are read at each call, not captured when the
                // provider is built, so a changed filter takes effect on the next page load.
                return DatabaseQueries.getProductsWithPropertiesAndQuery(offset, limit, User.this.getCurrentFiltering(), User.currentQuery, assortmentProvider.getOrderBy(), totalCount);
            }
        };
    }

    private void initFavouriteProvider(Context applicationContext) {
        favouriteProvider = new DataProviderImpl<Favourite>(applicationContext, Favourite.class, null, getOrderByForFavourites()) {
            @Override
            public List<Favourite> runQuery(int offset, int limit, Cont<Long> totalCount) {
                return DatabaseQueries.getFavouriteProductsWithPropertiesAndQuery(offset, limit, User.this.getCurrentFiltering(), User.currentQuery, favouriteProvider.getOrderBy(), totalCount);
            }
        };
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public long getAuthExpireTime() {
        return authExpireTime;
    }

    public void setAuthExpireTime(long authExpireTime) {
        this.authExpireTime = authExpireTime;
    }

    /**
     * Requires info to be set; if it is null this throws NullPointerException.
     */
    public String getCurrency() {
        return info.currency;
    }

    /**
     * The account info is saved before the user, so the user row refers to a stored record.
     * Passing null clears the link and still saves the user.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            accountInfo.save();
        }
        this.info = accountInfo;
        save();
    }

    public DataProvider getNotificationProvider() {
        return notificationsProvider;
    }

    public void addFilter(ProductProperty property) {
        filterPropertiesManager.addFilter(property);
    }

    public void clearFilter() {
        filterPropertiesManager.clearFilter();
    }

    public void clearType(String type) {
        filterPropertiesManager.clearType(type);
    }

    public void clearSingleProperty(ProductProperty property) {
        filterPropertiesManager.clearSingleProperty(property);
    }

    public List<ProductProperty> getCurrentFiltering() {
        return filterPropertiesManager.getCurrentFiltering();
    }

    public boolean containsFilter(ProductProperty property) {
        return filterPropertiesManager.containsFilter(property);
    }

    public boolean toggleFilter(ProductProperty filter) {
        return filterPropertiesManager.toggleFilter(filter);
    }

    public List<ProductProperty> getCurrentFiltering(String s) {
        return filterPropertiesManager.getCurrentFiltering(s);
    }

    public FilterPropertiesManager copyFilterPropertiesManager() {
        return filterPropertiesManager.copyFilterPropertiesManager();
    }

    /**
     * The providers call getCurrentFiltering on this user, which reads through this field, so a
     * replaced manager takes effect on their next query.
     */
    public void setFilterPropertiesManager(FilterPropertiesManager filterPropertiesManager) {
        this.filterPropertiesManager = filterPropertiesManager;
    }

    /**
     * Searches all stored addresses, not only this user's, and returns the first one flagged
     * default. It returns null when none is flagged or the query fails.
     */
    public Address getDefaultAddress() {
        try {
            List<Address> addresses = DatabaseManager.dao(Address.class).queryForEq(Strings.isDefault, true);
            if (!addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Builds a user with id 1, account info and one blank address with id 1. It seeds 300 products
     * with ids 100 to 399 only when the Product table is empty. Names cycle through the five
     * colour words, so i = 7 uses colors[7 % 5] = colors[2].
     */
    public static User getTestUser() {
        User user = new User();
        AccountInfo info = new AccountInfo();
        user.id = 1;
        info.id = 1;
        info.fullName = "Testowy User";
        user.setAccountInfo(info);
        Address address = new Address();
        address.id = 1;
        address.save();
        try {
            List<Product> productList = DatabaseManager.dao(Product.class).queryForAll();
            if (productList.isEmpty()) {
                List<Product> products = new ArrayList<>();
                List<ProductDescription> descriptions = new ArrayList<>();
                String[] colors = new String[]{"Czerwony", "Niebieski", "Zielony", "Pomarańczowy", "Brązowy"};
                for (int i = 0; i < 300; i++) {
                    Product product = new Product();
                    product.description = new ProductDescription();
                    product.name = "Test" + i + colors[i % colors.length];
                    product.description.name = product.name;
                    product.id = product.description.id = 100 + i;
                    Log.d(TAG, "Adding product ");
                    descriptions.add(product.description);
                    products.add(product);
                }
                // Descriptions are created before products so that each product's description
                // reference points to an existing row.
                DatabaseManager.dao(ProductDescription.class).create(descriptions);
                DatabaseManager.dao(Product.class).create(products);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns an empty BillingData when there is no account info, never null.
     */
    public BillingData getBillingData() {
        final BillingData data = new BillingData();
        if (info != null) {
            data.companyName = info.companyName;
            data.address = info.address;
            data.phoneNumber = info.phoneNumber;
        }
        return data;
    }

    /**
     * The old basket order is deleted and then replaced by getBasketOrder, so the user is left
     * with a fresh, saved basket.
     */
    public static void clearBasket() {
        User user = getLoggedUser();
        if (user.basketOrder != null) {
            user.basketOrder.delete();
        }
        user.basketOrder = null;
        getBasketOrder();
    }

    /**
     * An empty hash counts as no PIN, just like a missing one.
     */
    public static boolean hasPin() {
        User logged = getLoggedUser();
        return logged != null && logged.pinHash != null && logged.pinHash.length != 0;
    }

    /**
     * Stored on the row, so the flag survives restarts.
     */
    public void notifyDataDownloaded() {
        hasDataFinished = true;
        save();
    }

    /**
     * Sets empty text rather than null; before any search is set, the field is null.
     */
    public static void clearCurrentQuery() {
        currentQuery = "";
    }

    /**
     * Returns false when no account info is loaded.
     */
    public static boolean isShowAssortment() {
        if (getClientDetails() == null) return false;
        return getClientDetails().isShowAssortment();
    }

    /**
     * 1000 * 10 milliseconds, that is 10 seconds.
     */
    public static long authSafeInterval() {
        return 1000 * 10;
    }

}
