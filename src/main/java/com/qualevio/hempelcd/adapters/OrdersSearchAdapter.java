/*
 * Shows order search results grouped by status: for each status in the manager's list it adds a
 * label row, which is the OrderStatus object itself, followed by that status's matching orders. A
 * page is filled across the statuses in turn, and LoadCounter carries the offsets so a page that
 * runs out of one status continues into the next. The search text is read from the logged-in user
 * when built and on every refresh, and a refresh also starts a fresh LoadCounter. Label rows show
 * each status's total from the size map.
 */
package com.qualevio.hempelcd.adapters;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.OrdersManager;
import com.qualevio.hempelcd.framework.OrdersManager.OrderStatus;
import com.qualevio.hempelcd.ui.CustomTabManager.DefaultTabs;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.ui.OrdersSearchFragment;
import com.qualevio.hempelcd.viewmakers.OrderViewMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrdersSearchAdapter extends SwipeRefreshListAdapter {
	private static final String TAG = "ArrayAdapter";
	private MainFragmentActivity ctx;
	private final OrdersSearchFragment ordersSearchFragment;
	private int VIEW_TYPE_COUNT = 3;
	private int VIEW_LABEL = 2;
	private int VIEW_ELEMENT = 1;
	private Cont<Long> lastTotalSize = new Cont<Long>();
	private String query;
	private final OrdersManager man;
	private LoadCounter loadCounter;
	
	/**
	 * Total matches per status as last reported by the orders manager; read by the label rows.
	 */
	private Map<OrderStatus, Long> size = new HashMap<OrderStatus, Long>();
	

	public OrdersSearchAdapter(MainFragmentActivity ctx, ListView listView, int layoutId, OrdersSearchFragment active) {
		super(ctx, layoutId, listView, Order.class);
		this.ctx = ctx;
		this.ordersSearchFragment = active;
		User.getLoggedUser();
		query=User.getCurrentQuery();
		loadCounter = new LoadCounter();
		this.man=User.getOrdersManager();
		isExtendable=true;
		initElements();
		enableProductListener();
	}
	
	@Override
	public void notifyDataSetChanged() {
		loadCounter = new LoadCounter();
		// The reload runs within super.notifyDataSetChanged, so it must see the current query.
		User.getLoggedUser();
		query=User.getCurrentQuery();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Tracks how many rows the current page still needs (count) and the inclusive index range
	 * start..end to ask of the status being read. With 20-row pages, setCount(20) gives 0..19;
	 * status A returns 7, so A is marked loaded, the range becomes 0..12 and 13 rows remain; B
	 * returns 13, count reaches 0 and the page is done. On the next page setCount(20) moves end to
	 * 32, A is skipped and B is read from 13 to 32.
	 */
	public static class LoadCounter{
		private static final String TAG = "LoadCounter";
		private int start=0;
		private int end=-1;
		private int count;
		public void setCount(int count) {
			this.count=count;
			end+=count;
		}
		private Map<OrderStatus, Integer> loaded = new HashMap<OrderStatus, Integer>();
		
		public boolean isFullyLoaded(OrderStatus status) {
			return loaded.containsKey(status);
		}
		
		public void applyLoadedElements(int size, OrderStatus status) {
			// A short result means this status has no more rows, so the range is shifted back to
			// begin at 0 for the next status.
			if(size<count){
				loaded.put(status, end);
				start+=size;
				end-=start;
				start=0;
			}else{
				start+=size;
			}
			count-=size;
		}

		public void applyLoadedElements(List<Order> ordersWithStatus, OrderStatus status) {
			applyLoadedElements(ordersWithStatus.size(),status);
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public boolean isExpired() {
			return count==0;
		}
	}
	
	public int getCount() {
		// Takes the larger of the last reported total and the number of rows held.
		return Math.max(lastTotalSize!=null && lastTotalSize.value!=null?lastTotalSize.value.intValue():super.getCount(),super.getCount());
	}
	
	protected void addPage(int page, int start, int end) {
		if(TextUtils.isEmpty(query)){
			return;
		}
		// Only the page width is used here; the index range into each status comes from
		// loadCounter.
		loadCounter.setCount(end-start+1);
		for(OrderStatus status:man.getStatusList()){
			if(loadCounter.isExpired()){
				break;
			}
			if(loadCounter.isFullyLoaded(status)){
				continue;
			}
			List<Order> ordersWithStatus = man.getOrdersWithStatus(status, loadCounter.getStart(), loadCounter.getEnd(), query,lastTotalSize);
			this.size.put(status, lastTotalSize.value);
			loadCounter.applyLoadedElements(ordersWithStatus,status);
			Log.d(TAG, "Adding elements with status "+status+", "+ordersWithStatus.size()+" elements");
			if(ordersWithStatus.size()>0){
				// A label is added only before a non-empty batch, so the last element is an Order
				// when newLabel casts it.
				if(newLabel(ordersWithStatus.get(0))){
					addElements(status);
				}
				addAllElements(ordersWithStatus);
			}
		}
	}
	
	private boolean newLabel(Order order) {
		List<Object> current = getElements();
		if(current.isEmpty()){
			return true;
		}
		return ((Order)current.get(current.size()-1)).statusId!=order.statusId;
	}

	@Override
	public int getItemViewType(int position) {
		// The base type 0 marks the loader row at position elements.size(); other rows are labels
		// or orders.
		if(super.getItemViewType(position)==0){
			return 0;
		}else{
			return getElement(position) instanceof OrderStatus? VIEW_LABEL:VIEW_ELEMENT;
		}
	}
	
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	public View getCustomView(int position, View u) {
		return getItemViewType(position)==VIEW_LABEL? getLabelView(position, u):getElementView(position, u);
	}
	
	private View getElementView(final int position, View u) {
		u = OrderViewMaker.makeView(ctx.getLayoutInflater(), (Order) getElement(position), u, true,R.layout.order_layout);
		u.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, String.format("Looking for element %d - ",position)+ getElement(position));
				ordersSearchFragment.onItemSelected();
				Utils.startOrderView((Order)getElement(position), ctx, DefaultTabs.ORDERS);
			}
		});
		// The divider shows only when the next row is another order, not before a label or after
		// the last row.
		Utils.setVisibleOrInvisible(u.findViewById(R.id.divider), position!=getCount()-1 && getItemViewType(position+1)==VIEW_ELEMENT);
		return u;
	}

	private class LabelTag{
		private ImageView icon;
		private TextView title;
	}
	
	private View getLabelView(int position, View u) {
		if(u==null){
			u = ctx.getLayoutInflater().inflate(R.layout.simple_title, null);
		}
		OrderStatus status = (OrderStatus) getElement(position);
		TextView title = (TextView) u.findViewById(R.id.title);
		int resourceTemplate = status.getStrTemplateId();
		// The status's own template is formatted with its stored total.
		title.setText(ctx.getString(resourceTemplate, size.get(status)));
		return u;
	}

	protected DownloadType isDownloadEnabled() {
		return DownloadType.NONE;
	}

}
