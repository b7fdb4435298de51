/*
 * Holds the string keys used to read and write named fields, plus a helper that treats empty and
 * "null" text alike. Most fields hold their own name as the key. Several differ in case or
 * spelling from their field names, or share a value with another field, so choose a field by its
 * value, not its name.
 */
package com.qualevio.hempelcd.framework;

import android.text.TextUtils;

public class Strings {

    /**
     * The Address fields repeat keys such as fullName, city, state and isDefault that also appear
     * below; only AddressName holds a capitalized key of its own.
     */
    public static String AddressName = "AddressName";
    public static String AddressIsDefault = "isDefault";
    public static String AddressFullName = "fullName";
    public static String AddressCompanyName = "companyName";
    public static String AddressAddress = "address";
    public static String AddressMobile = "mobile";
    public static String AddressCountry = "country";
    public static String AddressNotes = "notes";
    public static String AddressCountryCode = "countryCode";
    public static String AddressPostalCode = "postalCode";
    public static String AddressIsActive = "isActive";
    public static String AddressCity = "city";
    public static String AddressLabel = "label";
    public static String AddressState = "state";

    /**
     * These fields are public, static and not final, so they are not compile-time constants, and
     * an assignment anywhere would change the key for every reader.
     */
    public static String avatar = "avatar";
    public static String businessRole = "businessRole";
    public static String phone = "phone";
    public static String phoneNumber = "phoneNumber";
    public static String currency = "currency";
    public static String name = "name";
    public static String lang = "lang";
    public static String userId = "userId";
    public static String accountNumber = "accountNumber";
    public static String charge = "charge";
    public static String active = "active";
    public static String credit = "credit";
    public static String creditLimitAmount = "creditLimitAmount";
    /**
     * label, fullName, companyName, address, city, postalCode, country and countryCode hold the
     * same strings as the matching Address fields above.
     */
    public static String label = "label";
    public static String fullName = "fullName";
    public static String companyName = "companyName";
    public static String address = "address";
    /**
     * street and zipCode are keys of their own, separate from address and postalCode.
     */
    public static String street = "street";
    public static String city = "city";
    public static String postalCode = "postalCode";
    public static String zipCode = "zipCode";
    public static String country = "country";
    public static String countryCode = "countryCode";
    public static String email = "email";
    /**
     * Named defaultField because default is a reserved word in Java; the key itself is "default".
     */
    public static String defaultField = "default";
    /**
     * mobile holds the same key as AddressMobile.
     */
    public static String mobile = "mobile";
    public static String website = "website";
    public static String vat = "vat";
    public static String photoUrl = "photoUrl";
    public static String type = "type";
    public static String sizeValue = "sizeValue";
    public static String unit = "unit";
    /**
     * productName holds "name", the same key as name, while productName2 holds "productName".
     */
    public static String productName = "name";
    public static String title = "title";
    public static String status = "status";
    public static String size = "size";
    public static String price = "price";
    public static String amount = "amount";
    public static String productName2 = "productName";
    public static String productCode = "productCode";
    public static String orderNumber = "orderNumber";
    public static String unitPrice = "unitPrice";
    public static String value = "value";
    /**
     * timeStamp and timestamp differ only in case and are different keys.
     */
    public static String timeStamp = "timeStamp";
    public static String productId = "productId";
    public static String qualevioId = "qualevioId";
    public static String brandId = "brandId";
    public static String category = "category";
    public static String segments = "segments";
    public static String productSkus = "productSkus";
    public static String skuId = "skuId";
    public static String fullSku = "fullSku";
    public static String color = "color";
    public static String image = "image";
    /**
     * isDeleted and deleted both hold "deleted".
     */
    public static String isDeleted = "deleted";
    public static String deleted = "deleted";
    public static String availability = "availability";
    /**
     * colorQualevio holds "color", the same as color. colorQualevio2 holds "colorQualevio".
     */
    public static String colorQualevio = "color";
    public static String colorQualevio2 = "colorQualevio";
    public static String handlingFee = "handlingFee";
    public static String currentPassword = "currentPassword";
    public static String newPassword = "newPassword";
    public static String colorSystem = "colorSystem";
    public static String colorRal = "colorRal";
    public static String colorSystemId = "colorSystemId";
    public static String canCapacity = "canCapacity";
    public static String canMetricUnit = "canMetricUnit";
    public static String orderDate = "orderDate";
    public static String totalPrice = "totalPrice";
    public static String tint = "tint";
    public static String isDefault = "isDefault";
    public static String success = "success";
    public static String multitint = "multitint";
    public static String productSkuId = "productSkuId";
    public static String orderId = "orderId";
    public static String orderLines = "orderLines";
    public static String orderInfo = "orderInfo";
    public static String recommendedUse = "recommendedUse";
    public static String colorSystems = "colorSystems";
    public static String metricUnit = "metricUnit";
    public static String base = "base";
    /**
     * The key's spelling differs from the field name; a lookup uses the key text exactly as
     * written.
     */
    public static String threshold = "treshold";
    public static String certificates = "certificates";
    public static String description = "description";
    public static String function = "function";
    public static String serviceTemperature = "serviceTemperature";
    public static String isMultitinted = "isMultitinted";
    public static String isThinner = "isThinner";
    public static String autoIncrementOrderNumber = "autoIncrementOrderNumber";
    public static String placedDate = "placedDate";
    public static String totalUnits = "totalUnits";
    public static String items = "items";
    public static String paymentStatus = "paymentStatus";
    public static String id = "id";
    /**
     * favouriteProductSku reuses the productSkuId key, favouriteMultitint uses the snake_case key
     * multitint_id, and defaultColorSystemId's key ends in upper-case ID.
     */
    public static String favouriteProductSku = "productSkuId";
    public static String favouriteMultitint = "multitint_id";
    public static String defaultColorSystemId = "defaultColorSystemID";
    public static String totalPage = "totalPage";
    public static String paymentUrl = "paymentUrl";
    /**
     * isActive repeats the key of AddressIsActive.
     */
    public static String isActive = "isActive";
    public static String timestamp = "timestamp";
    public static String billingCompanyAddress = "billingCompanyAddress";
    public static String paymentType = "paymentType";
    public static String b = "b";
    public static String g = "g";
    public static String r = "r";
    public static String netWeight = "netWeight";
    public static String grossWeight = "grossWeight";
    /**
     * OrderId and PaymentStatus hold capitalized keys, distinct from orderId and paymentStatus
     * because string comparison is case-sensitive.
     */
    public static String OrderId = "OrderId";
    public static String PaymentStatus = "PaymentStatus";
    /**
     * The delivery keys give each part of a delivery address its own key, with deliveryState
     * further down.
     */
    public static String deliveryCompanyName = "deliveryCompanyName";
    public static String deliveryFullName = "deliveryFullName";
    public static String deliveryAddress = "deliveryAddress";
    public static String deliveryPostalCode = "deliveryPostalCode";
    public static String deliveryMobile = "deliveryMobile";
    public static String deliveryCity = "deliveryCity";
    public static String deliveryCountry = "deliveryCountry";
    public static String totalPayment = "totalPayment";
    public static String statusDate = "statusDate";
    public static String shortDescription = "shortDescription";
    public static String includeHanlingFee = "includeHanlingFee";
    public static String customerPhoneNumber = "customerPhoneNumber";
    public static String customerEmailAddress = "customerEmailAddress";
    public static String deliveryAddressName = "deliveryAddressName";
    public static String hasInvoice = "hasInvoice";
    public static String stockStatus = "stockStatus";
    public static String vatNumber = "vatNumber";
    public static String brand = "brand";
    public static String volume = "volume";
    public static String deliveryType = "deliveryType";
    public static String addressLine1 = "addressLine1";
    public static String addressLine2 = "addressLine2";
    public static String addressLine3 = "addressLine3";
    public static String addressLine4 = "addressLine4";
    public static String totalNetWeight = "totalNetWeight";
    public static String totalGrossWeight = "totalGrossWeight";
    public static String totalQuantity = "totalQuantity";
    public static String totalDeliveryCost = "totalDeliveryCost";
    public static String deliveryState = "deliveryState";

    public static String state = "state";

    /**
     * These billing keys sit beside billingCompanyAddress, which is declared above.
     */
    public static String billingVatNumber = "billingVatNumber";
    public static String billingCompanyName = "billingCompanyName";
    public static String billingCompanyData = "billingCompanyData";
    public static String billingPhoneNumber = "billingPhoneNumber";
    public static String billingEmail = "billingEmail";


    /**
     * Unlike the other keys, firstLogin holds a dotted name rather than a field name.
     */
    public static String firstLogin = "C.User.FirstLogin";

    public static String TERMS_AND_CONDITION = "TERMS_AND_CONDITION";
    public static String SALES_CONDITIONS = "SALES_CONDITIONS";
    public static String ASSORTMENT_TAB = "ASSORTMENT_TAB";

    public static String showMyOrders = "showMyOrders";
    public static String showAssortment = "showAssortment";


    /**
     * Returns true for null, for an empty string and for the text "null"; whitespace is not
     * trimmed, so isEmpty(" ") is false and isEmpty("null") is true. The TextUtils check runs
     * first, so equals is never called on null.
     */
    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string) || string.equals("null");
    }


    /**
     * Holds a method name as text, so renaming a fromServerJson method does not update this value;
     * this field and HIGH are the only final ones here.
     */
    public static final String FROM_SERVER_JSON_METHOD_NAME = "fromServerJson";
    public static final String HIGH = "HIGH";
}
