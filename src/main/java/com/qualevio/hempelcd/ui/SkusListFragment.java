/*
 * Lists the shades available for one product. onCreate loads the product from the "data" id and
 * reads the "qualevio" flag, and init loads the SKU stored under current. getListAdapter fetches
 * the product's SKUs through Utils.getDatabaseListForProduct by either the color or the colorRal
 * column and drops multitinted ones. Each remaining SKU is shown by a SingleValueAdapter under the
 * "SKU" result key, with a colour swatch built from its RGB values.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.SingleValueAdapter;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the shades of one product, as Qualevio codes or RAL codes depending on the "qualevio"
 * argument. Multitinted SKUs are left out.
 */
public class SkusListFragment extends ListViewFragment<ProductSku> {
	private boolean isQualevioColor;
	private Product product;
	private ProductSku currentSku;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initProduct();
		// Must run in onCreate, because the search hint, the clause column and isCurrent all
		// depend on isQualevioColor.
		getDisplayType();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		try {
			// This SKU gives the shade that isCurrent compares each row against.
			currentSku = DatabaseManager.dao(ProductSku.class).queryForId(current);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getTitleResource() {
		return 0;
	}

	@Override
	protected int getSearchHint() {
		return isQualevioColor ? R.string.search_qualevio : R.string.search_ral;
	}

	private void getDisplayType() {
		isQualevioColor = getArguments().getBoolean("qualevio");
	}

	private void initProduct() {
		Bundle arg = getArguments();
		try {
			product = DatabaseManager.dao(Product.class).queryForId(arg.getInt("data"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons b) {
	}

	@Override
	public CustomTabManager.DefaultTabs getTabNumber() {
		return CustomTabManager.DefaultTabs.ASSORTMENT;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected BaseAdapter getListAdapter() {
		try {
			// getClauseField picks the column ("color" or "colorRal") that the helper lists by.
			List<ProductSku> skus = Utils.getDatabaseListForProduct(product, ProductSku.class, getClauseField(), this);
			final List<ProductSku> finalSkus = new ArrayList<ProductSku>();
			for (ProductSku sku : skus) {
				if (!sku.isMultitinted) {
					finalSkus.add(sku);
				}
			}
			setSearchViewVisibility(finalSkus);
			int currentCnt = sortAndGetCurrentCount(finalSkus);
			// currentCnt comes from sortAndGetCurrentCount and tells the adapter which leading
			// rows are current.
			return new SingleValueAdapter<ProductSku>(finalSkus, ctx, "SKU", currentCnt) {
				@Override
				protected String getTextFor(ProductSku item) {
					return isQualevioColor ? item.color : item.colorRal;
				}

				@Override
				public View getView(int position, View v, ViewGroup parent) {
					v = super.getView(position, v, parent);
					ProductSku sku = finalSkus.get(position);
					// Each row gets a swatch drawn from the SKU's R, G and B values.
					Utils.setColorRect(v, sku.getR(), sku.getG(), sku.getB());
					Utils.hideArrow(v);
					return v;
				};
			};
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getClauseField() {
		return isQualevioColor ? "color" : "colorRal";
	}

	@Override
	public boolean isCurrent(ProductSku item) {
		// Rows are compared by shade code, not id, so every SKU sharing the current SKU's code
		// counts as current. For example, in Qualevio mode with a current color of "X", every row
		// whose color is "X" matches.
		if (getClauseField().equals("color")) {
			return currentSku.color.equals(item.color);
		} else if (getClauseField().equals("colorRal")) {
			return currentSku.colorRal.equals(item.colorRal);
		} else {
			return false;
		}
	}

	@Override
	protected boolean disablePadding() {
		return true;
	}

	@Override
	protected int getEmptySearchMsg() {
		return R.string.no_shade_found;
	}
}
