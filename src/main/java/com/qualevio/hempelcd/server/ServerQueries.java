/*
 * Sends the app's REST requests through one shared instance and turns the JSON replies into model
 * objects. Each public call builds a QueryFunctions that supplies the path, HTTP method, body and
 * result handling. startAsyncTask then runs it in a QueryTask, unless a request with the same raw
 * query is already running; in that case the callback waits for that request's result instead.
 * QueryTask refreshes the auth token when it is close to expiry, sends the request, and runs the
 * request once more after a first 401; on the UI thread it notifies the waiting callbacks first,
 * then the owner's, and dismisses the progress dialog. List downloads are incremental: the newest
 * timestamp seen is stored per query and sent with the next request for that query.
 */
package com.qualevio.hempelcd.server;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.AccountInfo;
import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.BussinessContact;
import com.qualevio.hempelcd.data.BussinessUnit;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.InterfaceLang;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.Notification;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.OrderConfirmation;
import com.qualevio.hempelcd.data.PasswordChange;
import com.qualevio.hempelcd.data.PasswordReset;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.Term;
import com.qualevio.hempelcd.data.Timestamp;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.dto.FavouriteResponseDto;
import com.qualevio.hempelcd.dto.favourite.FavouriteDeleteDto;
import com.qualevio.hempelcd.dto.favourite.FavouritePostDto;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.LocaleManager;
import com.qualevio.hempelcd.framework.ServerDialogs;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.framework.TimeCounter;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.server.listener.OnDataListDownloadedListener;
import com.qualevio.hempelcd.ui.DoubleProgressDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class ServerQueries {
    private static final String TAG = "ServerQueries";
    /**
     * Activity used by QueryTask to show the scheduled dialog on the UI thread, and passed to
     * ServerUrlResolver. setCtx must have been called before a task starts with a dialog
     * scheduled.
     */
    private static Activity ctx;
    private static ServerQueries ourInstance = new ServerQueries();
    /**
     * When false, getList still parses the items and queues them with addToSaveList, but skips the
     * DatabaseModel.saveLists call.
     */
    private static boolean enableListSaving = true;
    /**
     * Worker that getList uses to parse each array element through fromServerJson.
     */
    private ExecutorService pool;
    private TimeCounter timeCounter;
    /**
     * dialogId, forceDialog and scheduleDialog are written by showDialog, read by the next
     * QueryTask's onPreExecute, and reset by every task's onPostExecute.
     */
    private int dialogId;
    private boolean forceDialog;
    private boolean scheduleDialog;
    protected String tokenToLogIn;
    protected boolean enableDebugLogin = false;
    /**
     * Per-class cache of the static fromServerJson(JsonObject) method, so each class's reflective
     * lookup happens only once.
     */
    private Map<Class, Method> fromServerJsonCache = new HashMap<Class, Method>();
    private ServerDialogs dialogs;
    private String workingServerToken;
    /**
     * Keyed by raw query; holds the QueryFunctions of calls that arrived while a request with that
     * raw query was running. They are notified with that request's response and then removed.
     */
    private Map<String, List<QueryFunctions>> pendingListeners = new HashMap<>();
    /**
     * Only the presence of a key matters: a key is added when a task starts and removed in
     * onPostExecute. A task restarted after a 401 keeps its key.
     */
    private Map<String, Boolean> isQueryExecuted = new HashMap<>();

    public static void setCtx(Activity ctx) {
        ServerQueries.ctx = ctx;
    }

    public String getTokenToLogIn() {
        return tokenToLogIn;
    }

    public void setWorkingServerToken(String workingServerToken) {
        this.workingServerToken = workingServerToken;
    }

    public String getWorkingServerToken() {
        return workingServerToken;
    }

    public ServerDialogs getDialogs() {
        return dialogs;
    }

    private ServerQueries() {
        // With one thread, getList parses its elements one after another, and the futures come
        // back in the same order as the JSON array.
        pool = Executors.newFixedThreadPool(1);
        timeCounter = new TimeCounter();
    }

    private int getCoresCount() {
        // availableProcessors is used on API 17 and later; older devices get a fixed 2.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        }
        return 2;
    }

    /**
     * Must run before any QueryTask finishes, because onPostExecute calls dismiss on these dialogs
     * without a null check.
     */
    public void initDialogs(Context ctx) {
        dialogs = new ServerDialogs(ctx);
    }

    /**
     * Shows nothing by itself. It only records the request, and the next QueryTask shows the
     * dialog in onPreExecute. resetPassword and signUp call it right before they start their task.
     */
    public void showDialog(int dialogId, boolean force) {
        this.scheduleDialog = true;
        this.forceDialog = force;
        this.dialogId = dialogId;
    }

    public static ServerQueries getInstance() {
        return ourInstance;
    }

    public void getToken(User u){
        // Synchronous POST to the token endpoint of the user's own server URL. It passes false
        // where QueryTask's builder passes true for the first RequestBuilder flag.
        JsonObject token = getTokenInner(null, u.getServerUrl());
        if(token!=null) {
            try {
                u.setAuthorizationToken(token.get("access_token").getAsString());
                // expires_in is in seconds, so it is scaled to milliseconds and added to now. For
                // example, expires_in 3600 sets the expiry to now + 3,600,000 ms.
                u.setAuthExpireTime(System.currentTimeMillis() + token.get("expires_in").getAsLong() * 1000);
                // The user is saved only when it already has a database id and a user token;
                // otherwise the new token is kept in memory only.
                if (u.id != 0 && u.getUserToken() != null) {
                    u.save();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    private JsonObject getTokenInner(OnDataDownloadedListener listener, String url) {
        return new ServerUtils.RequestBuilder(false, null, url)
                .addOnDataDownloadedListener(listener)
                .setQuery("token")
                .sendPost(null);
    }

    private ServerUtils.RequestBuilder getSynchronousBuilder(String url, boolean useBasic) {
        return new ServerUtils.RequestBuilder(useBasic, null, url)
                .addOnDataDownloadedListener(null);
    }

    public void logIn(final String username, final String password, final OnDataDownloadedListener<User> listener) {
        // The Firebase instance-id token is fetched asynchronously and sent with the login. If the
        // fetch fails, only a warning is logged, and the listener is never called.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        String newToken = task.getResult().getToken();
                        logInWithDeviceId(username, password, newToken, listener);
                    }
                });
    }

    public void logInWithDeviceId(final String username, final String password, final String deviceToken, final OnDataDownloadedListener<User> listener) {
        // ServerUrlResolver performs the actual login check, using the stored Activity and the
        // login title string.
        new ServerUrlResolver(ServerQueries.this, ctx, R.string.title_logIn)
                .checkLogIn(username, password, deviceToken, listener);
    }

    public void getAccountInfo(final OnDataDownloadedListener<AccountInfo> listener) {
        get("api/account/accountinfo", AccountInfo.class, new OnDataDownloadedListener<AccountInfo>() {
            @Override
            public void onDataDownloadedRaw(JsonObject response, int code, boolean success) {
                Log.d(TAG, "download error " + response);
                if (listener != null)
                    listener.onDataDownloadedRaw(response, code, success);
            }

            @Override
            public void onDataDownloadedSuccess(AccountInfo accountInfo, JsonObject response) {
                Log.d(TAG, "AccountInfo downloaded");
                // Runs after get() has already saved the object, and assumes a user is logged in.
                User.getLoggedUser().setAccountInfo(accountInfo);
                if (listener != null)
                    listener.onDataDownloadedSuccess(accountInfo, response);
            }
        });
    }

    public void getOrderList(final OnDataListDownloadedListener<Order> listener) {
        getList("api/order/orderList", "orders", Order.class, listener);
    }

    public void getNotificationList(final OnDataListDownloadedListener<Notification> listener) {
        getList("api/account/notificationlist", "notifications", Notification.class, listener);
    }

    public void getColorSystemList(final OnDataListDownloadedListener<ColorSystem> listener) {
        getList("api/assortment/colorsystemlist", "colorSystems", ColorSystem.class, listener);
    }

    public void getMultitintList(OnDataListDownloadedListener<Multitint> listener, int productId, int colorSystemId) {
        // For productId 5 and colorSystemId 7 this gives "&productId=5&colorSystemId=7". It starts
        // with '&' because getQuery always puts a '?' before it.
        String additionalParameters = String.format("&productId=%d&colorSystemId=%d", productId, colorSystemId);
        getList("api/assortment/multitintlist", "multitints", Multitint.class, listener, additionalParameters);
    }

    public void getBrandList(final OnDataListDownloadedListener<Brand> listener) {
        getList("api/assortment/brands", "brands", Brand.class, listener);
    }

    public void getBussinessUnitList(final OnDataListDownloadedListener<BussinessUnit> listener) {
        getList("api/businessUnits", "items", BussinessUnit.class, listener);
    }

    public void getBussinessContactList(final OnDataListDownloadedListener<BussinessContact> listener) {
        getList("api/businessContacts", "items", BussinessContact.class, listener);
    }

    public void getAddressList(final OnDataListDownloadedListener<Address> listener) {
        getList("api/deliveryaddresses/all", "addresses", Address.class, listener);
    }

    public void getTermList(final OnDataListDownloadedListener<Term> listener) {
        getList("api/terms", "items", Term.class, listener);
    }

    public void getAssortmentList(final OnDataListDownloadedListener<Product> listener) {
        getList("/api/assortment/assortmentlist", "products", Product.class, listener);
    }

    public void getFavouritesList(final OnDataListDownloadedListener<Favourite> listener) {
        getList("api/favourites", "items", Favourite.class, listener);
    }

    public void deleteFavourite(final Favourite favourite, final OnDataDownloadedListener<FavouriteResponseDto> listener) {
        // The favourite is converted to a FavouriteDeleteDto and handed to the delete overload
        // that takes a body object. The reply is parsed as FavouriteResponseDto.
        delete("api/favourites", FavouriteResponseDto.class, FavouriteDeleteDto.fromFavourite(favourite), listener);
    }

    public void addFavourite(Favourite favourite, OnDataDownloadedListener<FavouriteResponseDto> listener) {
        // Uses the Object overload of getPostFun, which allows DTOs that are not DatabaseModel
        // subclasses.
        addObject(FavouritePostDto.fromFavourite(favourite), FavouriteResponseDto.class, "api/favourites", listener);
    }

    public void addOrder(Order order, OnDataDownloadedListener<Order> listener) {
        // The language parameter is part of the raw query, so two order submissions made under the
        // same locale are deduplicated by startAsyncTask.
        add(order, "api/order/createorder" + getLang("?"), listener);
    }

    public void addAddress(Address address, OnDataDownloadedListener listener) {
        add(address, "/api/deliveryaddresses", listener);
    }

    public void putAddress(Address address, OnDataDownloadedListener listener) {
        // PUT goes to the address's own id path, so the address must already have the id the
        // server knows it by.
        put(address, "/api/deliveryaddresses/" + address.id, listener);
    }

    public void addAccountInfo(AccountInfo info, OnDataDownloadedListener listener) {
        add(info, "api/account/accountinfo", listener);
    }

    public void addInterfaceLang(String iso3, OnDataDownloadedListener listener) {
        add(new InterfaceLang(iso3), "api/account/interfacelang", listener);
    }

    public void changePassword(String oldPass, String newPass, OnDataDownloadedListener listener) {
        add(new PasswordChange(oldPass, newPass), "/api/account/changepassword", listener);
    }

    public void resetPassword(String email, final OnDataDownloadedListener listener) {
        showDialog(0, false);
        add(new PasswordReset(email), "api/account/resetpassword", listener);
    }

    public void resetPasswordMultipleServers(String email, final OnDataDownloadedListener listener) {
        // ServerUrlResolver sends the reset request. Unlike resetPassword, no dialog is scheduled
        // here.
        new ServerUrlResolver(ServerQueries.this, ctx, 0)
                .resetPassword(email, listener);
    }

    public void getHandlingFee(final OnDataDownloadedListener<AdditionalCost> listener) {
        get("/api/order/handlingfee", AdditionalCost.class, new OnDataDownloadedListener<AdditionalCost>() {
            @Override
            public void onDataDownloadedRaw(JsonObject response, int code, boolean success) {
                if (response != null)
                    Log.d(TAG, "download error " + response.toString());
                if (listener != null)
                    listener.onDataDownloadedRaw(response, code, success);
            }

            @Override
            public void onDataDownloadedSuccess(AdditionalCost handlingFee, JsonObject response) {
                Log.d(TAG, "AccountInfo downloaded");
                if (listener != null)
                    listener.onDataDownloadedSuccess(handlingFee, response);
            }
        });
    }

    public <T extends DatabaseModel> void getList(final String query, final String fieldName, final Class<T> clazz, final OnDataListDownloadedListener<T> listener) {
        getList(query, fieldName, clazz, listener, "");
    }

    public <T extends DatabaseModel> void getList(final String query, final String fieldName, final Class<T> clazz, final OnDataListDownloadedListener<T> listener, final String additionalParameters) {
        // getRawQuery returns the bare path, so the deduplication key contains neither the
        // timestamp, the language, nor additionalParameters. The timestamp key, by contrast, does
        // include additionalParameters.
        startAsyncTask(new QueryTask<List<T>>(this), new QueryFunctions<List<T>>(listener) {
            @Override
            void getBody(JsonObject query) throws JsonParseException {
            }

            @Override
            String getQuery() {
                // The stored timestamp is 0 when nothing has been downloaded for this query yet,
                // and the request then asks for the full list.
                long timestamp = getTimestampForQuery(query + additionalParameters);
                Log.d(TAG, "Looking fot data in " + query + " from time " + timestamp);
                // With timestamp 1500 and a supported language "en" and country "US", "api/terms"
                // becomes "api/terms?timestamp=1500&lang=en_US". With timestamp 0 it becomes
                // "api/terms?lang=en_US".
                String real_query = timestamp == 0 ? query + getLang("?") :
                        query + "?timestamp=" + timestamp + getLang("&");
                // Addresses carry the timestamp as a path segment, even when it is 0. For example:
                // "api/deliveryaddresses/all/0?lang=en_US".
                if (clazz == Address.class)
                    real_query = query + "/" + timestamp + getLang("?");
                real_query += additionalParameters;
                return real_query;
            }

            @Override
            List<T> onSuccess(JsonObject response) {
                try {
                    DataDownloader downloader = DataDownloader.getInstance();
                    DoubleProgressDialog dialog = downloader.getDialog();
                    List<T> items = new ArrayList<T>();

                    // fieldName is the JSON key holding the array; it differs per endpoint, e.g.
                    // "orders" or "items".
                    final JsonArray data = response.getAsJsonArray(fieldName);
                    final int length = data.size();
                    List<Future<T>> tasks = new ArrayList<Future<T>>();
                    Log.d(TAG, "received " + length + " elements");

                    // The dialog's first bar is sized to the element count before parsing begins.
                    if (dialog != null)
                        dialog.setFirstMax(length);

                    for (int i = 0; i < length; i++) {
                        final JsonObject content = data.get(i).getAsJsonObject();
                        tasks.add(pool.submit(new Callable<T>() {
                            @Override
                            public T call() throws Exception {
                                // A null return here means fromServerJson could not be found or
                                // failed. The loop below skips such elements.
                                return callFromJsonMethodForClass(clazz, content);
                            }
                        }));
                    }
                    // Tracks the newest timestamp among items that are not deleted. Deleted items
                    // are still added to the save list and to the result. For example, items at
                    // 10, 25 (deleted) and 20 store 20.
                    long lastTimestamp = -1;
                    // f.get() blocks this background thread until the pool has parsed that
                    // element. A failed element is logged and left out of the result.
                    for (Future<T> f : tasks) {
                        try {
                            T t = f.get();
                            if (t != null) {
                                if(!t.isDeleted() && t.getTimestamp() > lastTimestamp)
                                    lastTimestamp = t.getTimestamp();
                                t.addToSaveList();
                                items.add(t);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    // Writes everything queued by addToSaveList in one step.
                    if (enableListSaving)
                        DatabaseModel.saveLists();

                    // If no non-deleted item arrived, lastTimestamp stays -1, so the stored
                    // timestamp keeps its previous value.
                    if (lastTimestamp >= 0) {
                        Log.d(TAG, "Saving timestamp for " + query + additionalParameters + " to " + lastTimestamp);
                        // Keyed by query plus additionalParameters, so multitint lists for
                        // different product/color-system pairs keep separate timestamps.
                        new Timestamp(query + additionalParameters, lastTimestamp).save();
                    }
                    Utils.endTime("Add to database");
                    timeCounter.checkForResults(true);
                    if (dialog != null)
                        dialog.onProgress(0, 1);
                    return items;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // Reached only after a JsonParseException. A null list is still delivered to
                // notifyListener.
                return null;
            }

            @Override
            void onFail(JsonObject response, int code) {
                throw new UnsupportedOperationException();
            }

            @Override
            void notifyListener(JsonObject response, List<T> data) {
                // No null check on listener: callers of getList must pass one.
                listener.onDataDownloadedSuccess(data, response);
            }

            @Override
            public String getRawQuery() {
                return query;
            }

            @Override
            boolean isPost() {
                return false;
            }
        });
    }

    private String getLang(String first) {
        // Builds a tag of the form language[-script][_country]. For example, language "sr", script
        // "Latn" and country "RS" give "sr-Latn_RS". The script is read only on API 21 and later;
        // earlier versions use the locale variant in its place.
        String language = LocaleManager.convertToSupported(Locale.getDefault().getLanguage());
        String script = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                Locale.getDefault().getScript() : Locale.getDefault().getVariant();
        if (!Strings.isEmpty(script))
            language += "-" + script;
        String country = Locale.getDefault().getCountry();
        if (!Strings.isEmpty(country))
            language += "_" + country;
        // The caller picks the separator: "?" when lang is the first parameter, "&" when it
        // follows another. getLang("?") then yields e.g. "?lang=en_US".
        return String.format("%slang=%s", first, language);
    }

    private long getTimestampForQuery(String query) {
        return Timestamp.getTimestampFor(query);
    }

    public <T extends DatabaseModel> void get(final String query, final Class<T> clazz, final OnDataDownloadedListener<T> listener) {
        startAsyncTask(new QueryTask<T>(this), new QueryFunctions<T>() {
            @Override
            void getBody(JsonObject query) throws JsonParseException {
            }

            @Override
            String getQuery() {
                return query;
            }

            @Override
            T onSuccess(JsonObject response) {
                // A successful reply is parsed through the class's fromServerJson. A non-null
                // result is saved to the database before it is passed back.
                T c = callFromJsonMethodForClass(clazz, response);
                if (c != null) c.save();
                return c;
            }

            @Override
            void onFail(JsonObject response, int code) {
                // Failures reach listener.onDataDownloadedRaw with success false; the listener
                // must be non-null.
                listener.onDataDownloadedRaw(response, code, false);
            }

            @Override
            void notifyListener(JsonObject response, T data) {
                listener.onDataDownloadedSuccess(data, response);
            }

            @Override
            public String getRawQuery() {
                return query;
            }

            @Override
            boolean isPost() {
                return false;
            }
        });
    }

    public <T> void delete(final String query, final Class<T> clazz, final Object bodyObject,
                           final OnDataDownloadedListener<T> listener) {
        startAsyncTask(new QueryTask<T>(this), new QueryFunctions<T>() {
            @Override
            void getBody(JsonObject query) throws JsonParseException {
                throw new UnsupportedOperationException();
            }

            @Override
            String getQuery() {
                return query;
            }

            @Override
            T onSuccess(JsonObject response) {
                // Parses the reply through fromServerJson without saving it, unlike get().
                return callFromJsonMethodForClass(clazz, response);
            }

            @Override
            void onFail(JsonObject response, int code) {
                listener.onDataDownloadedRaw(response, code, false);
            }

            @Override
            void notifyListener(JsonObject response, T data) {
                listener.onDataDownloadedSuccess(data, response);
            }

            @Override
            public String getRawQuery() {
                return query;
            }

            @Override
            boolean isDelete() {
                return true;
            }

            @Override
            boolean isPost() {
                return false;
            }
        });
    }

    public <T extends DatabaseModel> void delete(final String query, final Class<T> clazz,
                                                 final OnDataDownloadedListener<T> listener) {
        startAsyncTask(new QueryTask<T>(this), new QueryFunctions<T>() {
            @Override
            void getBody(JsonObject query) throws JsonParseException {
            }

            @Override
            String getQuery() {
                return query;
            }

            @Override
            T onSuccess(JsonObject response) {
                // The result is only parsed; nothing is saved to or removed from the local
                // database here.
                return callFromJsonMethodForClass(clazz, response);
            }

            @Override
            void onFail(JsonObject response, int code) {
                listener.onDataDownloadedRaw(response, code, false);
            }

            @Override
            void notifyListener(JsonObject response, T data) {
                listener.onDataDownloadedSuccess(data, response);
            }

            @Override
            public String getRawQuery() {
                return query;
            }

            @Override
            boolean isDelete() {
                return true;
            }

            @Override
            boolean isPost() {
                return false;
            }
        });
    }

    /**
     * fromServerJson must be a public static method taking a JsonObject, since it is invoked with
     * a null receiver. Any reflection failure, or an exception thrown inside it, is logged and
     * turned into a null result.
     */
    private <T> T callFromJsonMethodForClass(Class<T> clazz, JsonObject content) {
        try {
            Method m = fromServerJsonCache.get(clazz);
            if (m == null) {
                m = clazz.getMethod("fromServerJson", JsonObject.class);
                fromServerJsonCache.put(clazz, m);
            }
            return (T) m.invoke(null, content);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T extends DatabaseModel> void put(T object, String query, OnDataDownloadedListener listener) {
        // useForPut true and useForPost false: QueryTask checks isPost before isPut, so this is
        // sent as a PUT.
        startAsyncTask(new QueryTask<T>(this), getPostFun(object, query, listener, false, true));
    }

    public <T extends DatabaseModel> void add(T object, String query, OnDataDownloadedListener listener) {
        // useForPost true: QueryTask sends this as a POST.
        startAsyncTask(new QueryTask<T>(this), getPostFun(object, query, listener, true, false));
    }

    public void addObject(Object object, Class<?> clto, String query, OnDataDownloadedListener listener) {
        startAsyncTask(new QueryTask<Object>(this), getPostFun(object, clto, query, listener, true, false));
    }

    /**
     * The two flags choose the HTTP method in QueryTask: isPost is tested first, then isPut; with
     * both false and isDelete false, a GET is sent.
     */
    public <T> QueryFunctions<T> getPostFun(final Object object, final Class<T> clto,
                                            final String query, final OnDataDownloadedListener listener,
                                            final boolean useForPost, final boolean useForPut) {
        return new QueryFunctions<T>() {
            @Override
            void getBody(JsonObject query) throws JsonParseException {
                throw new UnsupportedOperationException();
            }

            @Override
            String getQuery() {
                return query;
            }

            @Override
            T onSuccess(JsonObject response) {
                throw new UnsupportedOperationException();
            }

            @Override
            void onFail(JsonObject response, int code) {
                // listener is called without a null check, so the add, put and addObject callers
                // must pass one.
                listener.onDataDownloadedRaw(response, code, false);
            }

            @Override
            boolean isPost() {
                return useForPost;
            }

            @Override
            boolean isPut() {
                return useForPut;
            }

            @Override
            void notifyListener(JsonObject response, T data) {
                listener.onDataDownloadedSuccess(data, response);
            }

            @Override
            public String getRawQuery() {
                return query;
            }
        };
    }

    public <T extends DatabaseModel> QueryFunctions<T> getPostFun(final T object, final String query, final OnDataDownloadedListener listener,
                                                                  final boolean useForPost, final boolean useForPut) {
        return new QueryFunctions<T>() {
            @Override
            void getBody(JsonObject body) throws JsonParseException {
                Log.d("ServerQueries", "getBody to send " + body.toString());
                throw new UnsupportedOperationException();
            }

            @Override
            String getQuery() {
                return query;
            }

            @Override
            T onSuccess(JsonObject response) {
                throw new UnsupportedOperationException();
            }

            @Override
            void onFail(JsonObject response, int code) {
                listener.onDataDownloadedRaw(response, code, false);
            }

            @Override
            boolean isPost() {
                return useForPost;
            }

            @Override
            boolean isPut() {
                return useForPut;
            }

            @Override
            void notifyListener(JsonObject response, T data) {
                listener.onDataDownloadedSuccess(data, response);
            }

            @Override
            public String getRawQuery() {
                return query;
            }
        };
    }

    private String getClassName(Object object) {
        String name = object.getClass().getSimpleName();
        // Lower-cases only the first character: "AccountInfo" becomes "accountInfo". An anonymous
        // class has an empty simple name, so charAt(0) would throw.
        name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        Log.d(TAG, name);
        return name;
    }

    private String getClassName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        Log.d(TAG, name);
        return name;
    }

    private void refreshAuthToken(boolean forceRefresh) {
        User u = User.getLoggedUser();
        // Refreshes once the current time passes the expiry minus the safety interval. For
        // example, with expiry 1,000,000 ms and an interval of 60,000 ms, the refresh starts after
        // 940,000 ms. forceRefresh skips the time check. Nothing happens when no user is logged
        // in.
        if (u != null && (forceRefresh || u.getAuthExpireTime() - User.authSafeInterval() < System.currentTimeMillis())) {
            // getToken blocks, which is why this method is only called from
            // QueryTask.doInBackground.
            ServerQueries.getInstance().getToken(User.getLoggedUser());
        }
    }

    public void signUp(JsonObject account, final OnDataDownloadedListener<User> listener) {
        showDialog(0, false);
        // The request goes to the fixed path "api/account/register" as a POST. The same string is
        // used as the raw query, so concurrent sign-ups share one request.
        startAsyncTask(new QueryTask<User>(this), new QueryFunctions<User>() {
            @Override
            void getBody(JsonObject query) throws JsonParseException {
                throw new UnsupportedOperationException();
            }

            @Override
            User onSuccess(JsonObject response) {
                throw new UnsupportedOperationException();
            }

            @Override
            void onFail(JsonObject response, int code) {
                listener.onDataDownloadedRaw(response, code, false);
            }

            @Override
            void notifyListener(JsonObject response, User data) {
                if (listener != null) {
                    if (data == null) {
                        throw new UnsupportedOperationException();
                    } else
                        listener.onDataDownloadedSuccess(data, response);
                }
            }

            @Override
            public String getRawQuery() {
                return getQuery();
            }

            @Override
            String getQuery() {
                return "api/account/register";
            }

            @Override
            boolean isPost() {
                return true;
            }
        });
    }

    public void sendOrderConfirmation(Order order, final OnDataDownloadedListener<OrderConfirmation> listener) {
        sendOrderResult(order, listener, true);
    }

    public void sendOrderFailure(Order order, OnDataDownloadedListener<OrderConfirmation> listener) {
        sendOrderResult(order, listener, false);
    }

    private void sendOrderResult(final Order order, final OnDataDownloadedListener<OrderConfirmation> listener, final boolean success) {
        // The default allows five further attempts after the first.
        sendOrderResult(order, listener, success, 5);
    }

    // On failure the confirmation is sent again, at most once per attempt, until repeatCount runs out.
    private void sendOrderResult(final Order order, final OnDataDownloadedListener<OrderConfirmation> listener, final boolean success, final int repeatCount) {
        Log.d(TAG, "Repeat count " + repeatCount);
        // Every attempt gets a fresh listener with its own wasRestarted flag. A failed raw
        // callback, or a success with null data, makes that attempt start the next one with
        // repeatCount reduced by one. When a callback arrives with repeatCount 0, the caller's
        // onDataDownloadedRaw receives that failure. For example, with repeatCount 2: attempt 2
        // fails, attempt 1 fails, attempt 0 fails and reports.
        add(new OrderConfirmation(order, success), "api/order/confirmorder", new OnDataDownloadedListener<OrderConfirmation>() {
            private boolean wasRestarted = true;

            @Override
            public void onDataDownloadedRaw(JsonObject response, int code, boolean downloaded) {
                if (repeatCount == 0)
                    listener.onDataDownloadedRaw(response, code, downloaded);
                else if (wasRestarted) {
                    wasRestarted = false;
                    sendOrderResult(order, listener, success, repeatCount - 1);
                }
            }

            @Override
            public void onDataDownloadedSuccess(OrderConfirmation data, JsonObject whole_data) {
                if (data == null && repeatCount != 0) {
                    if (wasRestarted) {
                        wasRestarted = false;
                        sendOrderResult(order, listener, success, repeatCount - 1);
                    }
                    return;
                }
                listener.onDataDownloadedSuccess(data, whole_data);
                // Clearing the flag means a later callback on this same attempt cannot start
                // another retry.
                wasRestarted = false;
            }
        });
    }

    public void resendWaitingPayments() {
        // Success confirmations are queued before failure confirmations. Each goes through
        // sendOrderResult with its own retry budget.
        resendWaitingPaymentsWithStatus(Order.NeededConfirmation.SUCCESS);
        resendWaitingPaymentsWithStatus(Order.NeededConfirmation.FAIL);
    }

    public void resendWaitingPaymentsWithStatus(Order.NeededConfirmation status) {
        try {
            // Selects orders whose needsConfirmation column equals the given status.
            List<Order> orders = DatabaseManager.dao(Order.class).queryForEq("needsConfirmation", status);
            for (final Order order : orders) {
                Log.d(TAG, "Order " + order.getId() + " needs confirmation of status " + status);
                sendOrderResult(order, new OnDataDownloadedListener<OrderConfirmation>() {
                    @Override
                    public void onDataDownloadedRaw(JsonObject response, int code, boolean success) {

                    }

                    @Override
                    public void onDataDownloadedSuccess(OrderConfirmation data, JsonObject whole_data) {
                        // The confirmation is cleared only when the server reply parses to an
                        // OrderConfirmation whose isSuccess is true.
                        if (data != null && data.isSuccess()) {
                            order.needsConfirmation = Order.NeededConfirmation.NONE;
                            order.save();
                        }
                    }
                }, status.isSuccess);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAddress(Address address) {
        // The reply is parsed as an Address, and both callbacks ignore the outcome. The local
        // address record is not touched here.
        delete("/api/deliveryaddresses/" + address.getId(), Address.class,
                new OnDataDownloadedListener<Address>() {
                    @Override
                    public void onDataDownloadedRaw(JsonObject response, int code, boolean success) {

                    }

                    @Override
                    public void onDataDownloadedSuccess(Address data, JsonObject whole_data) {
                    }
                });
    }

    void startAsyncTask(AsyncTask task, QueryFunctions function) {
        // The check and the insertion below are not atomic. The maps are plain HashMaps;
        // onPostExecute updates them on the UI thread.
        if (isQueryExecuted.containsKey(function.getRawQuery())) {
            Log.d(TAG, "Query " + function.getRawQuery() + " is currently executed, just adding listener");
            addPendingListener(function);
        } else {
            Log.d(TAG, "Executing " + function.getRawQuery());
            isQueryExecuted.put(function.getRawQuery(), true);
            // The QueryFunctions is passed as params[0], where doInBackground picks it up.
            task.execute(function);
        }
    }

    /**
     * The waiting function never sends its own request; it only receives the running request's
     * response and result through notifyListener.
     */
    private void addPendingListener(QueryFunctions function) {
        List l = pendingListeners.get(function.getRawQuery());
        if (l == null)
            l = new ArrayList<>();
        l.add(function);
        pendingListeners.put(function.getRawQuery(), l);

    }

    /**
     * Runs one request off the UI thread. After a 401 it refreshes the token and runs the same
     * QueryFunctions again, once, in a new task.
     */
    static class QueryTask<T> extends AsyncTask<Object, T, T> {
        private final ServerQueries queries;
        private QueryFunctions<T> fun;
        /**
         * Kept after doInBackground so that onPostExecute can pass the raw response to every
         * listener.
         */
        private JsonObject resObj;
        /**
         * Set in doInBackground after a first 401. onPostExecute then starts a rerun instead of
         * notifying anyone.
         */
        private boolean restartQuery;
        // Set on the one rerun after a 401, whose own 401 is a failure like any other.
        private boolean restarted;

        public QueryTask(ServerQueries queries) {
            this.queries = queries;
        }

        @Override
        protected void onPreExecute() {
            // The dialog parameters are read from the shared instance, so the dialog comes from
            // the latest showDialog call before this task started.
            if (queries.scheduleDialog)
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queries.dialogs.showDialog(queries.dialogId, queries.forceDialog);
                        queries.scheduleDialog = false;
                    }
                });
        }

        @Override
        protected T doInBackground(Object... params) {
            // The lock on pendingListeners also means no two QueryTask requests run their network
            // round trip at the same time.
            synchronized (queries.pendingListeners) {
                queries.refreshAuthToken(false);
                fun = (QueryFunctions<T>) params[0];
                // Lets the function reach its current task, for example to publish progress. On a
                // rerun this points to the new task.
                fun.task = this;
                fun.prepare();
                // The base URL comes from fun.getBaseUrl, which defaults to
                // ServerUtils.getServerAddress.
                ServerUtils.RequestBuilder builder = queries.getSynchronousBuilder(fun.getBaseUrl(), true);
                try {
                    JsonObject body = new JsonObject();
                    // Callbacks fill the body in place. An empty object is sent as "{}" for POST,
                    // PUT and DELETE.
                    fun.getBody(body);
                    builder.setQuery(fun.getQuery());
                    // Method priority: POST, then PUT, then DELETE, otherwise GET. Only GET sends
                    // no body.
                    resObj = fun.isPost() ? builder.sendPost(body.toString()) :
                            fun.isPut() ? builder.sendPut(body.toString()) :
                                    fun.isDelete() ? builder.sendDelete(body.toString()) :
                                            builder.sendGet();
                    if (ServerUtils.isSuccess(resObj)) {
                        // onSuccess runs on this background thread. Its return value becomes the
                        // result that onPostExecute delivers.
                        return fun.onSuccess(resObj);
                    } else {
                        // On a first 401 onFail is skipped. onPostExecute then restarts the same
                        // function once instead of notifying anyone.
                        if (ServerUtils.getCode(resObj) == Constants.ERROR_NOT_AUTHORIZED_CODE && !restarted) {
                            Log.d(TAG, "Not authorized, refreshing and restarting.");
                            queries.refreshAuthToken(true);
                            restartQuery = true;
                        } else {
                            fun.onFail(resObj, ServerUtils.getCode(resObj));
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // Reached on failure, on a first 401, and on a JsonParseException. Listeners still
                // get a null result with the raw response, except in the 401 case, which reruns
                // instead.
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            if (restartQuery) {
                Log.d(TAG, "Restarting after unathorized execution.");
                // The rerun reuses the same QueryFunctions and keeps the isQueryExecuted entry.
                // Calls arriving meanwhile still join as pending listeners. Dialog state is left
                // as it is until the rerun finishes.
                QueryTask<T> rerun = new QueryTask<T>(queries);
                rerun.restarted = true;
                rerun.execute(fun);
                return;
            }
            Log.d(TAG, "Task " + fun.getRawQuery() + " execution finished.");
            // The key must be removed before the listeners run, so a listener can start a new
            // request with the same raw query and have it executed rather than queued.
            queries.isQueryExecuted.remove(fun.getRawQuery());
            queries.scheduleDialog = false;
            queries.dialogId = 0;
            queries.forceDialog = false;
            // Waiting callbacks are notified before the function that made the request, and all
            // receive the same result object.
            managePendingListeners(resObj, fun, result);
            fun.notifyListener(resObj, result);
            // Dismissed after every finished task, whether or not this task showed a dialog.
            queries.dialogs.dismiss(false);
        }

        private void managePendingListeners(JsonObject resObj, QueryFunctions<T> fun, T result) {
            List<QueryFunctions> l = queries.pendingListeners.get(fun.getRawQuery());
            if (l == null)
                return;
            for (QueryFunctions q : l) {
                q.notifyListener(resObj, result);
            }
            // The whole list for this raw query is dropped after notification, so each waiting
            // callback is notified only once.
            queries.pendingListeners.remove(fun.getRawQuery());
        }

        public void publish(T t) {
            // Exposes publishProgress so a QueryFunctions can push intermediate values through its
            // task field.
            publishProgress(t);
        }
    }

    /**
     * Callbacks for one request. getQuery, the body, the method flags and getBaseUrl define what
     * is sent. onSuccess runs on the background thread, notifyListener on the UI thread, and
     * getRawQuery is the key for deduplication and pending listeners.
     */
    static abstract class QueryFunctions<T> {
        /**
         * Stored only by the list constructor; it is not read within this class.
         */
        private OnDataListDownloadedListener listener;
        protected QueryTask task;

        public QueryFunctions() {

        }

        public QueryFunctions(OnDataListDownloadedListener listener) {
            this.listener = listener;
        }

        String getBaseUrl() {
            return ServerUtils.getServerAddress();
        }

        abstract void getBody(JsonObject query) throws JsonParseException;

        /**
         * The full request path including query parameters. It may differ from getRawQuery, as it
         * does in getList.
         */
        abstract String getQuery();

        abstract T onSuccess(JsonObject response);

        /**
         * Called for failures other than a first 401, on the background thread.
         */
        abstract void onFail(JsonObject response, int code);

        /**
         * Also called for each pending duplicate, with the result produced by the function that
         * actually ran.
         */
        abstract void notifyListener(JsonObject response, T data);

        public abstract String getRawQuery();

        boolean isDelete() {
            return false;
        }

        abstract boolean isPost();

        boolean isPut() {
            return false;
        }

        /**
         * Hook run in doInBackground before the request is built, after task has been set.
         */
        public void prepare() {
        }

        void setRequestBuilder(ServerUtils.RequestBuilder builder) {

        }
    }
}
