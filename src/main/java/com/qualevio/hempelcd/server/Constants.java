/*
 * Collects the fixed values the server layer shares: relative endpoint paths, JSON key names for
 * request and response bodies, query-parameter names for paging and language, and page-size and
 * status-code numbers. The class holds no state, and RestUtils uses LANG as the name of the
 * language parameter its interceptor adds to each request.
 */
package com.qualevio.hempelcd.server;

public class Constants {
    /**
     * The leading '?' opens a query string, so this fits only when appended to a URL that has no
     * query yet; the interceptor in RestUtils instead adds a 'timestamp' parameter by name.
     */
    public static final String TIMESTAMP_STRING = "?timestamp=";
    public static final String CODE_STRING = "my_unique_code_string";
    public static final String TOKEN_QUERY = "token";
    public static final String ACCESS_TOKEN_EXPIRE = "expires_in";

    public static final String BRAND_LIST_QUERY = "api/assortment/brands";
    /**
     * Under Retrofit, a relative path with a leading '/' resolves from the host root and drops any
     * path part of the base URL, while a path without it is appended after the base URL's last
     * '/'.
     */
    public static final String ASSORTMENT_LIST_QUERY = "/api/assortment/assortmentlist";
    public static final String COLOR_SYSTEM_LIST_QUERY = "api/assortment/colorsystemlist";
    public static final String MULTITINT_LIST_QUERY = "api/assortment/multitintlist";
    public static final String TERM_LIST_QUERY = "api/terms";
    public static final String INTERFACE_LANG_QUERY = "api/account/interfacelang";
    public static final String PASSWORD_RESET_QUERY = "api/account/resetpassword";
    public static final String LOGIN_QUERY = "api/account/login";
    public static final String REFRESH_TOKEN_QUERY = "api/account/refreshToken";
    public static final String FAVOURITES_QUERY = "api/favourites";
    public static final String ADD_ACCOUNT_INFO_QUERY = "api/account/accountinfo";
    public static final String ACCOUNT_INFO_QUERY = "api/account/accountinfo";
    public static final String NOTIFICATION_LIST_QUERY = "api/account/notificationlist";
    public static final String BUSSINESS_UNIT_LIST_QUERY = "api/businessUnits";
    public static final String BUSSINESS_CONTACT_LIST_QUERY = "api/businessContacts";
    public static final String ADDRESS_LIST_QUERY = "api/deliveryaddresses/all";
    public static final String ORDER_LIST_QUERY = "api/order/orderList";
    public static final String SIGNUP_QUERY = "api/account/register";
    public static final String PASSWORD_CHANGE_QUERY = "/api/account/changepassword";
    public static final String HANDLING_FEE_QUERY = "/api/order/handlingfee";
    public static final String ADD_ORDER_QUERY = "api/order/createorder";
    public static final String CONFIRM_ORDER_QUERY = "api/order/confirmorder";
    public static final String ADD_ADDRESS_QUERY = "/api/deliveryaddresses";
    /**
     * Delete and update share one templated path, where {id} marks the segment that names a single
     * address.
     */
    public static final String DELETE_ADDRESS_QUERY = "/api/deliveryaddresses/{id}";
    public static final String PUT_ADDRESS_QUERY = "/api/deliveryaddresses/{id}";
    public static final String SHIPPING_COST_QUERY = "api/order/getshippingcost";


    public static final String WEIGHT = "weight";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String ZIP_CODE = "zipCode";
    public static final String COST = "cost";

    /**
     * 'items' is the list key for terms, favourites, business units and business contacts alike,
     * so the key alone does not tell these lists apart.
     */
    public static final String TERM_FIELD = "items";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String PASSWORD_FIELD = "password";
    public static final String ASSORTMENTS_FIELD = "products";
    public static final String BRANDS_FIELD = "brands";
    public static final String COLOR_SYSTEMS_FIELD = "colorSystems";
    public static final String MULTITINT_FIELD = "multitints";
    public static final String FAVOURITE_FIELD = "items";
    public static final String NOTIFICATIONS_FIELD = "notifications";
    public static final String BUSSINESS_UNIT_FIELD = "items";
    public static final String BUSSINESS_CONTACT_FIELD = "items";
    public static final String ORDER_FIELD = "order";
    public static final String ADDRESSES_FIELD = "addresses";
    public static final String USER_ID_FIELD = "userId";
    public static final String ORDERS_FIELD = "orders";
    public static final String USERNAME_FIELD = "username";
    public static final String MULTITINT_ID_FIELD = "multitintId";

    public static final String PRODUCT_SKU_ID_FIELD = "productSkuId";

    public static final String DEVICE = "device";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String SUCCESS_FIELD = "success";
    public static final String TOTAL_PAGE = "totalPage";

    /**
     * The server's per-page key is spelled 'itemPerPage', in the singular, so the constant name
     * and its value differ.
     */
    public static final String ITEMS_PER_PAGE = "itemPerPage";
    public static final String CURRENT_PAGE = "currentPage";
    public static final String LANG = "lang";

    /**
     * HTTP 401 Unauthorized.
     */
    public static final int ERROR_NOT_AUTHORIZED_CODE = 401;

    /**
     * Two separate page sizes, 20 and 5000; the second is a long, so it needs a cast wherever an
     * int is expected.
     */
    public static final int DEFAULT_ITEMS_PER_PAGE = 20;
    public static final long REQUEST_ITEMS_PER_PAGE = 5000;


}
