/*
 * Search list adapter for products or SKUs. Each row is built by AssortmentElementViewMaker from
 * the SKU at its position, and every row except the last shows a divider. Pull-to-refresh reloads
 * Favourite data through DataDownloader with a progress dialog. It then redraws the linked
 * favourites adapter, if one was set, and stops the refresh indicator.
 */
package com.qualevio.hempelcd.adapters;

import android.view.View;
import android.widget.ListView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.ui.DoubleProgressDialog;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.viewmakers.AssortmentElementViewMaker;

public class AssortmentListAdapter<T extends DatabaseModel> extends ListSearchAdapter<T> {

	private static final String TAG = "AssortmentListAdapter";

	/**
	 * Optional; stays null until setFavouritesAdapter is called, so onRefresh checks it.
	 */
	private FavouriteListAdapter favouritesAdapter;

	public AssortmentListAdapter(MainFragmentActivity context, ListView view, final DataProvider<T> provider, Class<T> clazz) {
		super(context, view, provider, clazz);
	}

	@Override
	protected View getCustomView(int position, View convertView) {
		View resultView = AssortmentElementViewMaker.makeView(getCtx().getLayoutInflater(), convertView,
				getSkuAt(position), getCtx());
		// The divider is hidden only on the row at getCount() - 1.
		Utils.setVisibleOrInvisible(resultView.findViewById(R.id.divider), position != getCount() - 1);
		return resultView;
	}

	/**
	 * A ProductSku is used as is and null stays null. Any other model is cast to Product and its
	 * first SKU is used, so it must be a Product or the cast throws.
	 */
	private ProductSku getSkuAt(int position) {
		DatabaseModel model = (DatabaseModel) getElement(position);
		if (model instanceof ProductSku)
			return (ProductSku) model;
		else if (model == null)
			return null;
		else
			return ((Product) model).getFirstSku();
	}

	@Override public void onRefresh() {
		super.onRefresh();
		// Only Favourite data is refreshed here, not this adapter's own model class.
		DataDownloader.getInstance().refreshData(new DoubleProgressDialog(), getCtx(), new Runnable() {
			@Override
			public void run() {
				if (favouritesAdapter != null)
					favouritesAdapter.notifyDataSetChanged();
				// Runs after the refresh completes, so the indicator stops only once data is
				// reloaded.
				setRefreshing(false);
			}
		}, false, Favourite.class);
	}

	@Override
	protected DataDownloadListAdapter.DownloadType isDownloadEnabled() {
		return DataDownloadListAdapter.DownloadType.NONE;
	}

	public void setFavouritesAdapter(FavouriteListAdapter favouritesAdapter) {
		this.favouritesAdapter = favouritesAdapter;
	}

}
