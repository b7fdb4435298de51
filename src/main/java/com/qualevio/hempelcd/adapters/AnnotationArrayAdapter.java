/*
 * List adapter for database models whose pages come from a DataProvider for the row range start to
 * end. Each row is inflated from a layout the caller supplies. ViewInsertProcessor copies the
 * element's values into it. Download is NONE, so pages are filled locally, and there is a single
 * view type.
 */
package com.qualevio.hempelcd.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import pl.zennevik.listelement.ViewInsertProcessor;

public class AnnotationArrayAdapter<T extends DatabaseModel> extends SwipeRefreshListAdapter<T> {

	private final DataProvider provider;
	private int elementLayoutId;

	public AnnotationArrayAdapter(MainFragmentActivity context, AdapterView view,
								  DataProvider provider, Class<T> clazz, int elementLayoutId) {
		// Layout id 0 is passed because rows use elementLayoutId instead.
		super(context, 0, view, clazz);
		this.provider = provider;
		this.elementLayoutId = elementLayoutId;
		// Runs last, after provider and elementLayoutId are set, since filling elements may reach
		// addPage, which reads provider.
		initElements();
	}

	@Override
	protected void addPage(int currentPage, int start, int end) {
		// Passes null where DataProviderListAdapter passes a total-size holder, so no total is
		// tracked here.
		addAllElements(provider.getData(start, end, null));
	}

	@Override
	protected View getCustomView(int position, View convertView) {
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			convertView = inflater.inflate(elementLayoutId, null);
		}
		ViewInsertProcessor.insertValuesToView(convertView, getElement(position));
		return convertView;
	}

	@Override
	protected DataDownloadListAdapter.DownloadType isDownloadEnabled() {
		return DataDownloadListAdapter.DownloadType.NONE;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
