/*
 * Holds the details row of an order: dates, info, number, payment data and currency.
 * fromServerJson fills it from server JSON, then setDates rewrites the placed and status dates
 * into display strings through makeDateFrom. toServerJsonAbstract sends currency and info, plus
 * the order number when one is present.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DateManager;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;

import org.json.JSONException;

import lombok.NoArgsConstructor;

@DatabaseTable(tableName = "orderDetails")
@NoArgsConstructor
public class OrderDetails extends IdModelImpl {

    @DatabaseField
    public String statusDate;

    @DatabaseField
    public String info;

    @DatabaseField
    public String placedDate;

    @DatabaseField
    public String number;

    @DatabaseField
    boolean hasInvoice;

    @DatabaseField
    public int paymentType;

    @DatabaseField
    public int orderId;

    @DatabaseField
    public String paymentUrl;

    @DatabaseField
    public String currency;

    @DatabaseField(foreign = true)
    Order order;

    @DatabaseField
    public String date;

    private static SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * makeDateFrom uses only the pattern text of these formats, passing it to DateManager; both
     * are yyyy-MM-dd HH:mm.
     */
    private static SimpleDateFormat placedOnFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat confirmedOnFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final String TAG = "OrderDetails";

    public static OrderDetails fromServerJson(JsonObject jsonObject) {

        OrderDetails details = new OrderDetails();

        addFromServerJson(jsonObject, details);

        try {
            // Currency falls back to the logged-in user's currency when the JSON has none, so this
            // needs a logged-in user.
            details.currency = JsonUtils.optString(jsonObject, Strings.currency, User.getLoggedUser().getCurrency());
            details.date = JsonUtils.optString(jsonObject, Strings.orderDate);
            details.hasInvoice = JsonUtils.optBoolean(jsonObject, Strings.hasInvoice);

            // id and orderId are read directly rather than optionally. A JsonParseException in
            // this block is printed, and the partly filled details are returned by the final
            // return.
            details.id = jsonObject.get(Strings.id).getAsInt();
            details.orderId = jsonObject.get(Strings.orderId).getAsInt();
            details.info = JsonUtils.optString(jsonObject, Strings.orderInfo);
            details.placedDate = JsonUtils.optString(jsonObject, Strings.placedDate);
            details.number = JsonUtils.optString(jsonObject, Strings.orderNumber);
            details.statusDate = JsonUtils.optString(jsonObject, Strings.statusDate);
            details.paymentType = JsonUtils.optInt(jsonObject, Strings.paymentType);
            details.paymentUrl = JsonUtils.optString(jsonObject, Strings.paymentUrl);
            details.timestamp = JsonUtils.optInt(jsonObject, Strings.timeStamp);

            setDates(details);

            return details;
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return details;
    }

    /**
     * Both dates are converted before either field is written back.
     */
    public static void setDates(OrderDetails details) {
        final String placed = makeDateFrom(details.placedDate, placedOnFormat);
        final String status = makeDateFrom(details.statusDate, confirmedOnFormat);

        details.placedDate = placed;
        details.statusDate = status;
    }

    /**
     * Returns an empty string when the date is null or DateManager reads it as timestamp 0.
     * Otherwise it reformats the date to the given pattern and upper-cases the first character, so
     * a result that starts with a letter is capitalised and a leading digit is left unchanged.
     */
    private static String makeDateFrom(String d, SimpleDateFormat simpleDateFormat) {
        if (d == null || DateManager.getStringAsTimestamp(d) == 0) {
            return "";
        }

        final String result = DateManager.changeDateFormat(d, simpleDateFormat.toPattern());
        return result.substring(0, 1).toUpperCase() + result.substring(1);
    }

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
        json.addProperty(Strings.currency, currency);
        json.addProperty(Strings.orderInfo, info);

        // The order number is sent only when it is not empty.
        if(!Strings.isEmpty(number)){
            json.addProperty(Strings.orderNumber, number);
        }
    }

    public void addToSaveList() {
        addToSaveList(this);
    }
}
