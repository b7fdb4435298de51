/*
 * A list fragment for records tied to one Product, which is loaded using the bundle's data id;
 * current is read from the same bundle. getListAdapter loads the rows through
 * Utils.getDatabaseListForProduct, passing the clause field, this fragment and the ordering. It
 * then moves the current item to the front, updates search visibility and wraps the rows in a
 * SingleValueAdapter whose text comes from getTextFor. Subclasses supply the row class, text,
 * ordering and callback id.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.SingleValueAdapter;
import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.database.DatabaseManager;

import java.sql.SQLException;
import java.util.List;

public abstract class ListViewWithChoosenProductFragment<T extends IdModel> extends ListViewFragment {
	
	protected Product product;
	
	@Override
	public void init(Bundle b) {
		initProduct(b);
		// Needs a non-null bundle, and a missing current key reads as 0.
		current = b.getInt("current");
	}


	private void initProduct(Bundle b) {
		try {
			// If the query fails, product keeps its previous value and the list is loaded for
			// that.
			product = DatabaseManager.dao(Product.class).queryForId(b.getInt("data"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected BaseAdapter getListAdapter() {
		try {
			List findAll = Utils.getDatabaseListForProduct(product, getClazz(), getClauseField(), 
						this, getOrderBy());
			// The adapter receives how many leading rows are current after sorting.
			final int currentCount = sortAndGetCurrentCount(findAll); 
			setSearchViewVisibility(findAll);
			return new SingleValueAdapter<T>(findAll, ctx, getCallbackId(), currentCount) {

				@Override
				protected String getTextFor(T val) {
					return ListViewWithChoosenProductFragment.this.getTextFor(val);
				}
			};
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null is returned when loading fails, and initAdapter hands that to the list.
		return null;
	}

	/**
	 * Search matches on the id column by default, whereas in the base class no field means no
	 * search filter.
	 */
	protected String getClauseField() {
		return "id";
	}
	
	protected abstract Class<T> getClazz();
	
	protected abstract String getTextFor(T val);
	
	protected abstract String getOrderBy();
	
	protected abstract String getCallbackId();
	
	@Override
	protected boolean disablePadding() {
		return true;
	}
}
