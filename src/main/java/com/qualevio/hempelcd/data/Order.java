/*
 * Models an order kept in the orders table, with billing, delivery address, totals, details and a
 * basket held as foreign rows. fromServerJson builds these parts from one server object, gives
 * them the order's id and queues the parsed order lines in waitingElements. save then writes each
 * part and flushes those lines before the order row itself. setLocal marks an order being composed
 * on the device, and from then on inProgress makes the totals getters recompute from the basket
 * instead of the stored TotalData.
 */
package com.qualevio.hempelcd.data;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.EfficientForeignCollection;
import com.qualevio.hempelcd.framework.OrdersManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DateManager;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@DatabaseTable(tableName = "orders")
public class Order extends IdModelImpl {

    /**
     * Outcome of a payment confirmation; isSuccess is true only for SUCCESS, so NONE and FAIL both
     * read as not succeeded.
     */
    public static enum NeededConfirmation {
        NONE(false),
        SUCCESS(true),
        FAIL(false);

        public boolean isSuccess;

        NeededConfirmation(boolean success) {
            isSuccess = success;
        }
    }

    private static final String TAG = "Order";
    public static final int CREDIT_CARD = 0;

    /**
     * Stored values with no matching constant are read back as NONE.
     */
    @DatabaseField(unknownEnumName = "NONE")
    public NeededConfirmation needsConfirmation;

    @DatabaseField
    public int number;

    @DatabaseField()
    public String date;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    BillingData billing;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    DeliveryAddress address;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    TotalData totalData;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public OrderDetails orderDetails;

    @DatabaseField
    public int statusId;

    @DatabaseField
    public int paymentType;

    @DatabaseField
    public String orderNumber;

    @DatabaseField
    public String qualevioId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    Basket orderBasket;

    @DatabaseField
    boolean inProgress;

    /**
     * Order lines parsed from the server, wrapped around the basket's serverElements and held
     * until save calls flush on them.
     */
    private EfficientForeignCollection<Basket.ServerBasketElement> waitingElements;

    @DatabaseField
    public String paymentUrl;

    @Getter
    @Setter
    @DatabaseField
    public Double handlingFee;

    /**
     * Shifts the details' placed and status dates, the order date and the details timestamp into
     * the device time zone, but only when the placed date is more than one hour from now in either
     * direction. Example: a placed date two hours old gives a difference of 7,200,000 ms, above
     * 3,600,000, so the shift is applied; one ten minutes old is left as is.
     */
    public void adjustTimeZone() {
        String date = getOrderDetails().placedDate;
        String details = getOrderDetails().statusDate;
        long currentTimestamp = System.currentTimeMillis();
        long tempDate = DateManager.getStringAsTimestamp(date);
        long difference = Math.abs(tempDate - currentTimestamp);
        long oneHour = TimeUnit.HOURS.toMillis(1);

        if (difference > oneHour) {
            getOrderDetails().placedDate = DateManager.applyTimeZone(date, TimeZone.getDefault());
            getOrderDetails().statusDate = DateManager.applyTimeZone(details, TimeZone.getDefault());
            this.date = DateManager.applyTimeZone(this.date, TimeZone.getDefault());

            TimeZone timeZone = TimeZone.getDefault();
            // Offset in milliseconds of the default zone at the current instant, daylight saving
            // included, added to the timestamp so that it matches the shifted strings.
            int tzOffset = timeZone.getOffset(GregorianCalendar.getInstance(timeZone).getTimeInMillis());

            getOrderDetails().timestamp += tzOffset;
        }
    }

    public Order() {
        this(new Basket());
    }

    /**
     * waitingElements wraps the basket's serverElements, so orderBasket must be assigned before it
     * and must not be null.
     */
    public Order(Basket basket) {
        orderBasket = basket;
        orderDetails = new OrderDetails();
        address = new DeliveryAddress();
        waitingElements = new EfficientForeignCollection<>(orderBasket.serverElements);
    }

    public void setStatus(OrdersManager.OrderStatus orderStatus) {
        statusId = orderStatus.getId();
    }

    public OrdersManager.OrderStatus getStatus() {
        return OrdersManager.OrderStatus.getById(statusId);
    }

    /**
     * Points the element at this order's basket before adding it, so the element's reference and
     * the basket's contents agree.
     */
    public void add(Basket.BasketElement basketElement) {
        basketElement.basket = orderBasket;
        orderBasket.addElement(basketElement);
    }

    public String getFreightChargeString() {
        return Utils.doubleToString(totalData.deliveryCost);
    }

    public int getTotalUnits() {
        return (int) getProductBasket().getTotalUnits();
    }
    public double getTotalGrossWeight() {
        return getTotalData().grossWeight;
    }
    public double getTotalNetWeight() {
        return getTotalData().netWeight;
    }
    public double getTotalQuantity() {
        return getTotalData().quantity;
    }
    private Spanned getValuesDividedByTab(String description, double value) {
        return Html.fromHtml(description + "\t" + Utils.doubleToString(value));
    }

    /**
     * While inProgress the figure comes from the live basket, otherwise from the stored TotalData;
     * the two getters below follow the same rule.
     */
    public String getTotalQuantityString() {
        return Utils.doubleToString(inProgress ? orderBasket.getTotalQuantity() : getTotalQuantity());
    }
    public String getTotalNetWeightString() {
        return Utils.doubleToString(inProgress ? orderBasket.getTotalNetWeight() : getTotalNetWeight());
    }
    public String getTotalGrossWeightString() {
        return Utils.doubleToString(inProgress ? orderBasket.getTotalGrossWeight() : getTotalGrossWeight());
    }

    public Basket getProductBasket(){
        return orderBasket;
    }

    /**
     * Returns null when TotalData.fromJson gives null. The details are parsed first because the
     * timestamp and date are both taken from orderDetails.date.
     */
    public static Order fromServerJson(JsonObject jsonResp) {
        Order order = new Order();
        Order.addFromServerJson(jsonResp, order);

        order.address = DeliveryAddress.fromServerJson(jsonResp);
        order.billing = BillingData.fromServerJson(jsonResp);
        order.orderDetails = OrderDetails.fromServerJson(jsonResp);

        order.timestamp = DateManager.getStringAsTimestamp(order.orderDetails.date);

        order.date = order.getOrderDetails().date;
        order.statusId = JsonUtils.optInt(jsonResp, Strings.status);
        order.orderNumber = JsonUtils.optString(jsonResp, Strings.orderNumber);
        order.totalData = TotalData.fromJson(jsonResp);
        if (order.totalData == null) return null;
        order.paymentUrl = JsonUtils.optString(jsonResp, Strings.paymentUrl);
        order.paymentType = JsonUtils.optInt(jsonResp, Strings.paymentType);
        order.qualevioId = JsonUtils.optString(jsonResp, Strings.qualevioId);
        order.handlingFee = JsonUtils.optDouble(jsonResp, Strings.handlingFee);

        if (order.orderBasket == null) order.orderBasket = new Basket();
        try {
            // The order id is copied to the basket, billing, totals and details so that all parts
            // share one key. A JsonParseException in this block is printed, and the partly filled
            // order is still returned.
            order.id = jsonResp.get(Strings.id).getAsInt();
            order.orderBasket.id = order.id;
            order.billing.id = order.id;
            order.totalData.id = order.id;
            order.orderDetails.id = order.id;

            JsonArray jsonArray = jsonResp.getAsJsonArray(Strings.orderLines);
            Basket.ServerBasketElement element;
            // Lines that ServerBasketElement.fromServerJson returns as null are skipped; the rest
            // get the order id and are queued rather than saved.
            for (int i = 0; i < jsonArray.size(); i++) {
                element = Basket.ServerBasketElement.fromServerJson(jsonArray.get(i).getAsJsonObject());
                if (element != null) {
                    element.setOrderId(order.id);
                    order.addBasketElementForLaterSave(element);
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return order;
    }

    private void addBasketElementForLaterSave(Basket.ServerBasketElement element) {
        element.basket = orderBasket;
        waitingElements.add(element);
    }

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
        // Billing is replaced with the logged-in user's data before serialising, and currency also
        // comes from that user, so a user must be logged in.
        billing = User.getLoggedUser().getBillingData();
        orderDetails.toServerJsonAbstract(json);
        address.toServerJsonAbstractWithPrefix(json, "Delivery");
        getTotalData().toServerJsonAbstract(json);
        billing.toServerJsonAbstract(json);
        json.addProperty(Strings.paymentType, paymentType);
        json.addProperty(Strings.currency, User.getLoggedUser().getCurrency());
        json.addProperty(Strings.orderNumber, orderNumber);
        getProductBasket().toServerJsonAbstract(json);
        Log.d(TAG, "Order to send: " + json.toString());
    }

    /**
     * Gives the billing, basket, details and totals the order id, saves each part, flushes the
     * queued order lines and saves the order row last. If billing is unset, it is taken from the
     * logged-in user.
     */
    @Override
    public void save() {
        if (billing == null) {
            billing = User.getLoggedUser().getBillingData();
            billing.id = id;
        }
        orderBasket.id = id;
        orderDetails.id = id;
        if (totalData != null) {
            totalData.id = id;
        }
        orderDetails.save();
        orderBasket.save();
        // getTotalData is saved rather than the field, so an in-progress order stores totals
        // freshly computed from its basket.
        getTotalData().save();
        address.save();
        billing.save();
        Log.d(TAG, "Order save");
        for (Basket.BasketElement element : waitingElements) {
            Log.d(TAG, "Applying " + element.getProduct().name);
        }
        waitingElements.flush();
        super.save();
    }

    /**
     * Adds the basket, details, totals, address and each waiting line to the save list, with the
     * order itself added last.
     */
    public void addToSaveList() {
        orderBasket.addToSaveList();
        addToSaveList(orderDetails);
        addToSaveList(totalData);
        addToSaveList(address);
        for (Basket.BasketElement serverElement : waitingElements) serverElement.addToSaveList();
        addToSaveList(this);
    }

    /**
     * Deletes the details, basket and totals, then the order row.
     */
    @Override
    public void delete() {
        orderDetails.delete();
        orderBasket.delete();
        totalData.delete();
        super.delete();
    }

    /**
     * For a stored order this returns the saved totals. While inProgress every call replaces the
     * field with a new cleared TotalData that carries the order id and is filled by the basket, so
     * callers see current basket values.
     */
    public TotalData getTotalData() {
        if (!inProgress) return totalData;
        totalData = new TotalData();
        totalData.id = id;
        totalData.clear();
        getProductBasket().setTotalData(totalData);
        return totalData;
    }

    public DeliveryAddress getDelivery() {
        return address;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    /**
     * Marks this as the local order: it sets inProgress, copies the default address into a new
     * delivery address and gives the order the fixed id Integer.MAX_VALUE before saving.
     */
    public void setLocal() {
        inProgress = true;
        address = new DeliveryAddress();
        DeliveryAddress.setData(DatabaseQueries.getDefaultAddress(), address);
        id = Integer.MAX_VALUE;
        save();
    }

    /**
     * Sets the cost through getTotalData, then saves the field that getTotalData has just replaced
     * when inProgress.
     */
    public void setShippingCost(Integer shippingCost) {
        getTotalData().deliveryCost = shippingCost;
        totalData.save();
    }

    /**
     * Replaces the delivery address with a new DeliveryAddress built from the Address row with
     * this id and deletes the old one first. An SQLException is printed and not rethrown.
     */
    public void setDeliveryData(int id) {
        try {
            Address newOne = DatabaseManager.dao(Address.class).queryForId(id);
            address.delete();
            address = new DeliveryAddress(newOne);
            save();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to a DeliveryAddress that is already stored, doing nothing when the id is the
     * current one. The row is read through the DeliveryAddress DAO, so the cast below holds.
     */
    public void setExistingDeliveryData(int id) {
        try {
            if (id == address.getId()) return;
            Address newOne = DatabaseManager.dao(DeliveryAddress.class).queryForId(id);
            address.delete();
            address = (DeliveryAddress) newOne;
            save();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
