/*
 * Base for picker lists. Each row is a single-text layout filled by getTextFor. Tapping a row
 * passes that element's id and getCallbackTag to setFragmentResult, then goes back.
 */
package com.qualevio.hempelcd.adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public abstract class DataProviderListWithSingleValueAdapter<T extends DatabaseModel> extends DataProviderListAdapter<T> {

	public DataProviderListWithSingleValueAdapter(MainFragmentActivity context, int layoutId,
												  AdapterView listView, Class<T> clazz, DataProvider<T> provider) {
		super(context, layoutId, listView, clazz, provider);
	}

	@Override
	public View getCustomView(final int position, View convertView) {
		if (convertView == null) {
			convertView = getCtx().getLayoutInflater().inflate(R.layout.single_value_list_element, null);
		}

		// Unchecked cast; elements must be of type T.
		T model = (T) getElement(position);
		setViewValues(convertView, model);
		// The listener is set again on every bind, so a recycled view acts for its current
		// position.
		convertView.setOnClickListener(getModelListener(position));

		return convertView;
	}

	protected void setViewValues(View parentView, T model) {
		TextView tv = (TextView) parentView.findViewById(R.id.text);
		tv.setText(getTextFor(model));
	}

	protected View.OnClickListener getModelListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is stored before onBackPressed leaves the screen.
				getCtx().setFragmentResult(((DatabaseModel) getElement(position)).getId(), getCallbackTag());
				getCtx().onBackPressed();
			}
		};
	}

	protected abstract String getCallbackTag();

	protected abstract String getTextFor(T model);

}
