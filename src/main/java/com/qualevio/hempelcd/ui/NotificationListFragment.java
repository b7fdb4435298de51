/*
 * Lists the stored notifications that have content, newest first, in a swipe-to-refresh list under
 * the account tab. The adapter re-queries the database on every notifyDataSetChanged instead of
 * loading pages. Tapping a notification whose type is in the order range opens that order in the
 * orders tab. Only the first adapter this fragment builds also starts a refresh.
 */
package com.qualevio.hempelcd.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.DataDownloadListAdapter;
import com.qualevio.hempelcd.adapters.SwipeRefreshListAdapter;
import com.qualevio.hempelcd.data.Notification;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class NotificationListFragment extends SwipeRefreshListFragment<Notification> {

    public static final String TAG = "NotificationListFrag";
    /**
     * Notification types 53 to 57 inclusive point to an order, and the order id is in the
     * notification's item id.
     */
    private static final Integer ORDER_TYPES_MIN = 53;
    private static final Integer ORDER_TYPES_MAX = 57;
    /**
     * Set by the first getListAdapter call, so later calls skip the automatic refresh.
     */
    private boolean wasAutoRefreshed;

    @Override
    protected BaseAdapter getListAdapter() {
        final SwipeRefreshListAdapter adapter = new SwipeRefreshListAdapter(ctx, 0, lv, Notification.class) {
            List<Notification> notifications;

            @Override
            protected DataDownloadListAdapter.DownloadType isDownloadEnabled() {
                // Nothing is downloaded page by page; the whole list is read from the database.
                return DataDownloadListAdapter.DownloadType.NONE;
            }

            @Override
            public void notifyDataSetChanged() {
                try {
                    // Rows with null content are skipped, and orderBy with false sorts by date
                    // descending. If the query throws, the previous list is kept and the list is
                    // still redrawn.
                    QueryBuilder<Notification, Integer> builder = DatabaseManager.dao(Notification.class).queryBuilder();
                    builder.where().isNotNull("content");
                    notifications = builder.orderBy("date", false).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                // notifications is filled only by notifyDataSetChanged, which getListAdapter calls
                // before returning the adapter.
                return notifications.size();
            }

            @Override
            public Notification getItem(int i) {
                return notifications.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The position serves as the row id.
                return i;
            }

            // Empty because nothing is paged.
            @Override
            protected void addPage(int page, int start, int end) {

            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                return getCustomView(i, view);

            }

            @Override
            protected View getCustomView(int i, View view) {
                // A new row is inflated only when no recycled view is given.
                if (view == null) {
                    view = LayoutInflater.from(NotificationListFragment.this.ctx).inflate(R.layout.notification_list_element, null);
                }

                final Notification n = getItem(i);
                String time = n.getTime();
                ((TextView) view.findViewById(R.id.time)).setText(time);
                ((TextView) view.findViewById(R.id.text)).setText(n.getContent());

                // The listener is replaced each time a row is bound, so a recycled row opens the
                // notification it now shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationListFragment.this.onElementClick(0, view, n);
                    }
                });

                return view;
            }
        };

        // First call: the spinner is shown and onRefresh starts. Later calls, such as after the
        // view is rebuilt, only reload rows from the database.
        if(!wasAutoRefreshed) {
            adapter.setRefreshing(true);
            adapter.onRefresh();
        }
        wasAutoRefreshed = true;
        adapter.notifyDataSetChanged();
        return adapter;
    }

    protected void onElementClick(int i, View view, Notification notification) {
        // Example: type 55 lies within 53..57, so the order is opened. Type 52 or a null type only
        // logs the type.
        if(notification.getType() != null && notification.getType() >= ORDER_TYPES_MIN && notification.getType() <= ORDER_TYPES_MAX) {
            Utils.startOrderView(getOrderById(notification.getItemId()), ctx, CustomTabManager.DefaultTabs.ORDERS);
        }
        Log.d(TAG, "" + notification.getType());
    }

    private Order getOrderById(String id) {
        try {
            // The item id string is parsed with Integer.valueOf; a SQL error returns null.
            return DatabaseManager.dao(Order.class).queryForId(Integer.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        // The list belongs to the account tab.
        return CustomTabManager.DefaultTabs.ACCOUNT;
    }

    @Override
    protected boolean disablePadding() {
        return true;
    }

    @Override
    protected int getEmptySearchMsg() {
        return R.string.no_notifications;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {

    }

    @Override
    protected int getTitleResource() {
        return R.string.notifications;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        CustomSwipeRefreshLayout srl = view.findViewById(R.id.swipeRefreshLayout);
        // The empty view is turned off, and the list view is given to the refresh layout as its
        // scrollable view.
        disableEmptyView();
        srl.setScrollableView(lv);
    }
}
