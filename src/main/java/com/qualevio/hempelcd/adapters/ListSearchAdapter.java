/*
 * Extends TabbedListAdapter so that every page load also updates a result-count label next to the
 * list. After the superclass adds a page, the last total is logged and formatted into the
 * results_count view found in the list's parent, using getResultStringTemplate. Subclasses can
 * override that template or return 0 to leave the text unset.
 */
package com.qualevio.hempelcd.adapters;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

public abstract class ListSearchAdapter<T extends DatabaseModel> extends TabbedListAdapter<T> {
    private static final String TAG = "ListSearchAdapter";


    public ListSearchAdapter(MainFragmentActivity ctx, ListView adapterView, DataProvider<T> provider, Class mainClass) {
        super(ctx, adapterView, provider, mainClass);
    }


    @Override
    protected void addPage(int page, int skip, int take) {
        super.addPage(page, skip, take);
        Log.d(TAG, "Adding " + skip + " " + take + " total " + getLastTotalSize().value);
        // getLastTotalSize holds the total after the page has been added, so the label shows the
        // overall count, not the page size.
        displayRowsNumber(getLastTotalSize());
    }

    private void displayRowsNumber(Cont<Long> size) {
        // The label is looked up in the ListView's parent, so that layout must contain
        // results_count.
        TextView resultsCountTextView = (TextView) ((View) getAdapterView().getParent()).findViewById(R.id.results_count);

        makeRowsNumberVisible(resultsCountTextView);

        int resultStringTemplate = getResultStringTemplate();
        // With a template of 0 the text is left alone, although its enclosing container has
        // already been made visible.
        if (resultStringTemplate != 0) {
            resultsCountTextView.setVisibility(View.VISIBLE);

            // The Long total is formatted into the template, so 42 is shown through
            // search_showing_results by default.
            resultsCountTextView.setText(String.format(getCtx().getString(resultStringTemplate), size.value));
        }
    }

    private void makeRowsNumberVisible(TextView resultsCountTextView) {
        View resultsCountLinerView = (View) resultsCountTextView.getParent();
        resultsCountLinerView.setVisibility(View.VISIBLE);
    }

    protected int getResultStringTemplate() {
        return R.string.search_showing_results;
    }

}
