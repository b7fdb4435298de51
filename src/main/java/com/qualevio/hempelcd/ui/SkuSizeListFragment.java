/*
 * The list query is built with ORMLite from the shade codes and product id read out of the
 * arguments in onCreate. Rows with the same capacity, metric unit, size value and unit are grouped
 * into one. The rows are ordered and then sorted again in memory, and each is shown with its
 * capacity as text. sortAndGetCurrentCount returns a count; rows at positions below it are shown
 * checked and it places the divider. Tapping a row posts that SKU's id as the "SKU" fragment
 * result and goes back.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Lists the can sizes of one product in a Qualevio or RAL shade. Picking one returns that SKU's id
 * as an "SKU" fragment result and goes back.
 */
public class SkuSizeListFragment extends ListViewFragment<ProductSku> {
	private String qualevioColor;
	private String ralColor;
	private int productId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		Bundle arg = getArguments();
		ralColor = arg.getString("ralCode");
		qualevioColor = arg.getString("qualevioCode");
		productId = arg.getInt("data");
		// Id of the SKU chosen before, which isCurrent compares by id.
		current = arg.getInt("current");
	}

	@Override
	public CustomTabManager.DefaultTabs getTabNumber() {
		return CustomTabManager.DefaultTabs.ASSORTMENT;
	}

	@Override
	protected int getTitleResource() {
		return 0;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		disablePadding();
	}

	@Override
	protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons b) {
	}

	@Override
	protected BaseAdapter getListAdapter() {
		try {
			Dao<ProductSku, Integer> dao = DatabaseManager.dao(ProductSku.class);
			QueryBuilder<ProductSku, Integer> qb = dao.queryBuilder();
			Where<ProductSku, Integer> where = qb.where();

			// Filters by shade (Qualevio code and/or RAL code), then by product, then by the
			// optional search text, with the clauses chained in call order.
			if (qualevioColor != null) {
				where.eq("color", qualevioColor);
			}

			// ORMLite joins clauses left to right. With both codes, the filter becomes ((color = q
			// OR colorRal = r) AND productId = p). With neither code, it is just productId = p.
			if (!TextUtils.isEmpty(ralColor)) {
				if (qualevioColor != null)
					where.or();
				where.eq("colorRal", ralColor);
			}

			if (qualevioColor != null || !TextUtils.isEmpty(ralColor))
				where.and();
			where.eq("productId", productId);
			// Grouping leaves one row for each distinct size, whatever the other columns hold.
			qb.groupBy("canCapacity").groupBy("canMetricUnit").groupBy("sizeValue").groupBy("unit");
			String searchText = searchWidgetManager.getQuery();
			// The search text must equal sizeValue exactly. It is ANDed onto the whole filter
			// built above.
			if (!TextUtils.isEmpty(searchText)) {
				where.and().eq("sizeValue", searchText);
			}
			qb.orderBy("canCapacity", true).orderBy("id", true);
			PreparedQuery<ProductSku> prepare = qb.prepare();
			final List<ProductSku> skus = dao.query(prepare);
			// The database order is replaced by Utils.SKU_COMPARATOR before sortAndGetCurrentCount
			// runs.
			Collections.sort(skus, Utils.SKU_COMPARATOR);
			final int currentCnt = sortAndGetCurrentCount(skus);
			setSearchViewVisibility(skus);
			return new BaseAdapter() {

				@Override
				public int getCount() {
					return skus.size();
				}

				@Override
				public Object getItem(int position) {
					return skus.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View v, ViewGroup parent) {
					if (v == null)
						v = getActivity().getLayoutInflater().inflate(R.layout.single_value_list_element, null);
					((TextView) v.findViewById(R.id.text)).setText(getTextFor(position));
					// Recycled views change position, so the listener is bound again on each call.
					v.setOnClickListener(getSkuListener(position, skus));
					Utils.setDividerFromCurrent(v, position, currentCnt);
					Utils.setFilterViewChecked(ctx, v, position < currentCnt);
					Utils.hideArrow(v);
					return v;
				}

				private String getTextFor(int position) {

					ProductSku sku = skus.get(position);
					// SKUs measured in "EA" get " (1 EA)" after the capacity text.
					String metric = sku.metricUnit.equals("EA") ? " (1 EA)" : "";
					return String.format(Utils.doubleToStringWithUnit(sku.canCapacity, 1.0, sku.canMetricUnit) + metric);
				}

			};
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only when the query throws an SQLException.
		return null;
	}

	private View.OnClickListener getSkuListener(final int position, final List<ProductSku> skus) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.setFragmentResult(skus.get(position).getId(), "SKU");
				FlurryLogger.sizeSelected();
				ctx.onBackPressed();
			}
		};
	}

	@Override
	public boolean isCurrent(ProductSku item) {
		return item.getId() == current;
	}

	@Override
	protected boolean disablePadding() {
		return true;
	}

	@Override
	protected int getSearchHint() {
		return R.string.search_size;
	}
}
