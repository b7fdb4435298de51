/*
 * Carries a payment confirmation for an order in both directions. Outgoing, it sends the order's
 * id and the payment status as 1 or 0, so the constructor needs an order. Incoming, fromServerJson
 * reads success and the order number and leaves order null.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;

import org.json.JSONException;

import lombok.Getter;

public class OrderConfirmation extends IdModelImpl {

    public OrderConfirmation(Order order, boolean success) {
        this.order = order;
        this.success = success;
    }

    private Order order;
    @Getter
    private boolean success;
    @Getter
    private String orderNumber;

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
        json.addProperty(Strings.OrderId, order.getId());
        json.addProperty(Strings.PaymentStatus, success ? 1 : 0);
    }

    public static OrderConfirmation fromServerJson(JsonObject jsonObject) {
        OrderConfirmation orderConfirmation = new OrderConfirmation(null, false);
        orderConfirmation.success = JsonUtils.optBoolean(jsonObject, Strings.success);
        orderConfirmation.orderNumber = JsonUtils.optString(jsonObject, Strings.orderNumber);
        return orderConfirmation;
    }
}
