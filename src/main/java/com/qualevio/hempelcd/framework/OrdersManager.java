/*
 * Defines the order statuses, each with a label, list template, icon and numeric id. Order screens
 * get paged access to locally stored orders for each status and can send a new order to the
 * server. Only PLACED, CONFIRMED and DELIVERED are listed as tabs. WAITING exists so that its
 * status id can still be named in an order's details.
 */
package com.qualevio.hempelcd.framework;

import android.app.Activity;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrdersManager {
    private Map<OrderStatus, List<Order>> orders = new HashMap<>();

    public enum OrderStatus {
        PLACED(R.string.order_placed, R.string.orders_placed_template, R.drawable.icon_status_basket_blue_grey_big, 1),
        CONFIRMED(R.string.order_confirmed, R.string.orders_in_progres_template, R.drawable.icon_status_like_it_blue_grey_big, 2),
        DELIVERED(R.string.order_shipped, R.string.orders_shipped_template, R.drawable.icon_status_transport_blue_big, 3),
        /**
         * WAITING has no list tab, so no template or image; its name shows in an order's details.
         */
        WAITING(R.string.order_waiting, 0, 0, 4);

        /**
         * Matches the three list statuses returned by getStatusList; WAITING is not counted.
         */
        public static int statusCount = 3;

        private int strId, strTemplateId;
        public int getId() {
            return id;
        }
        public int getImageId() {
            return imageId;
        }

        public int getStrId() {
            return strId;
        }
        private int imageId, id;

        public int getStrTemplateId() {
            return strTemplateId;
        }

        /**
         * WAITING passes 0 for template and image, meaning it has neither.
         */
        OrderStatus(int strId, int strTemplateId, int imageId, int id) {
            this.strId = strId;
            this.strTemplateId = strTemplateId;
            this.imageId = imageId;
            this.id = id;
        }

        /**
         * Case 1 shares the default branch, so any unknown id, for example 0 or 7, yields PLACED
         * rather than an error.
         */
        public static OrderStatus getById(int id) {
            switch (id) {
                case 1:
                default:
                    return PLACED;
                case 2:
                    return CONFIRMED;
                case 3:
                    return DELIVERED;
                case 4:
                    return WAITING;
            }
        }
    }

    /**
     * Only the three list statuses get a bucket; WAITING has none.
     */
    public OrdersManager() {
        orders.put(OrderStatus.CONFIRMED, new ArrayList<Order>());
        orders.put(OrderStatus.PLACED, new ArrayList<Order>());
        orders.put(OrderStatus.DELIVERED, new ArrayList<Order>());

        getOrders();
    }

    private void getOrders() {

    }

    /**
     * Builds a new list on each call, in tab order PLACED, CONFIRMED, DELIVERED.
     */
    public Iterable<? extends OrderStatus> getStatusList() {
        List<OrderStatus> statusList = new ArrayList<>();
        statusList.add(OrderStatus.PLACED);
        statusList.add(OrderStatus.CONFIRMED);
        statusList.add(OrderStatus.DELIVERED);
        return statusList;
    }

    /**
     * Always adds a single ordering on the date column. Paging, the sort field, the status and the
     * totalCount holder go to DatabaseQueries unchanged.
     */
    public List<Order> getOrdersWithStatus(OrderStatus status, int offset, int limit, String sortField, Cont<Long> totalCount) {
        List<DatabaseQueries.OrderByQuery> orderBy = new ArrayList<>();
        orderBy.add(new DatabaseQueries.OrderByQuery("date", false));
        return DatabaseQueries.getOrdersWithQuery(offset, limit, sortField, orderBy, status, totalCount);
    }

    /**
     * The sending dialog is shown before the request starts and is not closed in this method; the
     * result reaches the caller only through the listener.
     */
    public void submitOrder(Activity activity, Order order, OnDataDownloadedListener<Order> listener) {
        Services serv = Services.getInstance(activity);
        Services.showDialog(R.string.dialog_sending_order, true);
        serv.addOrder(order, listener);
    }
}
