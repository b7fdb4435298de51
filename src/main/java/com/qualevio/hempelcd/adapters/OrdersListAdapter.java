/*
 * Shows the orders of a single status as a searchable, paged list whose rows open the order view
 * under the orders tab. Before the super constructor runs, getProviderFor builds a data provider
 * that queries with the status, the logged-in user's current search text and an ordering on date,
 * and getClazzAndSetStatus parks the status in a static slot. getResultStringTemplate later moves
 * that parked status into the instance field, so the result header can be picked while the field
 * is still unset.
 */
package com.qualevio.hempelcd.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.DataDownloadListAdapter.DownloadType;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.database.DatabaseQueries.OrderByQuery;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.framework.DataProviderImpl;
import com.qualevio.hempelcd.framework.OrdersManager.OrderStatus;
import com.qualevio.hempelcd.ui.CustomTabManager.DefaultTabs;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.viewmakers.OrderViewMaker;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class OrdersListAdapter extends ListSearchAdapter {
	private static final String TAG = "OrdersListAdapter";
	/**
	 * Null until the constructor finishes or getResultStringTemplate adopts pendingStatus.
	 */
	private OrderStatus status;
	
	public OrdersListAdapter(ListView listView, OrderStatus status, MainFragmentActivity ctx) {
		super(ctx, listView, getProviderFor(status, ctx), getClazzAndSetStatus(status));
		this.status = status;
	}
	
	// Keeps the status available while the super constructor runs, before the field is assigned.
	public static Class<Order> getClazzAndSetStatus(OrderStatus status) {
		pendingStatus=status;
		return Order.class;
	}

	public View getCustomView(final int position, View u) {
		u = OrderViewMaker.makeView(getCtx().getLayoutInflater(), (Order) getElement(position), u, true,R.layout.order_layout);
		u.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, String.format("Looking for element %d - ",position)+ getElement(position));
				Utils.startOrderView((Order)getElement(position), getCtx(), DefaultTabs.ORDERS);
			}
		});
		// The divider is hidden under the last row only; with 5 orders, row 4 has none.
		Utils.setVisibleOrInvisible(u.findViewById(R.id.divider), position!=getCount()-1);
		return u;
	}
	
	/**
	 * Holds a status between getClazzAndSetStatus and the first getResultStringTemplate call,
	 * which clears it so a later adapter does not inherit it.
	 */
	private static OrderStatus pendingStatus;

	protected int getResultStringTemplate() {
		if(status==null){
			status=pendingStatus;
			pendingStatus=null;
		}
		if(status!=null){
			// Maps each known status to its header template; any other status throws, and with no
			// status at all 0 is returned.
			switch(status){
				case PLACED:
					return R.string.orders_placed_template;
				case CONFIRMED:
					return R.string.orders_in_progres_template;
				case DELIVERED:
					return R.string.orders_shipped_template;
				default:
					throw new RuntimeException("Unknown status "+status);
			}
		}
		return 0;
	}

	private static DataProvider getProviderFor(final OrderStatus status, Context ctx) {
		Where<Order, Integer> where;
		// status must be non-null here since its id is read; a failing query build is rethrown
		// unchecked.
		try {
			where = DatabaseManager.dao(Order.class).queryBuilder().where().eq("statusId", status.getId());
		} catch (SQLException e) {
			throw new RuntimeException("StatusId should always be valid!", e);
		}
		return new DataProviderImpl<Order>(ctx, Order.class, where, new OrderByQuery("date", false) ){

			// Each page query passes the current search text, this adapter's status and the
			// ordering; the total count is written into size.
			public List<Order> runQuery(int page, int start, Cont<Long> size) {
				User.getLoggedUser();
				return DatabaseQueries.getOrdersWithQuery(page, start, User.getCurrentQuery(), getOrderBy(), status, size);
			}
			
		};
	}

	protected DownloadType isDownloadEnabled() {
		return DownloadType.NONE;
	}

}
