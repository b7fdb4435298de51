/*
 * Base for filter lists whose shown elements can be narrowed by a search string, with subclasses
 * deciding what matches and what is checked. applySearch keeps only the currently shown elements
 * that match and counts how many of them are checked. getCustomView passes that count to the
 * divider placement. The method returns the largest match count seen so far, and removeSearch
 * restores getOrgElements().
 */
package com.qualevio.hempelcd.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.DefaultFilterElement;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterElementAdapter<T extends DefaultFilterElement> extends AnnotationArrayAdapter {

    /**
     * Never decreases: searches matching 5 and then 2 elements both return 5.
     */
    private int maxCount = 0;
    /**
     * Checked elements among the last search's matches, used by setDividerFromCurrent.
     */
    private int checkedCount;

    public FilterElementAdapter(MainFragmentActivity ctx, AdapterView adapterView, DataProvider provider, Class mainClass, int layoutR) {
        super(ctx, adapterView, provider, mainClass, layoutR);
    }

    @Override
    protected View getCustomView(int position, View currentView) {
        View element = super.getCustomView(position, currentView);
        T e = (T) getElement(position);
        boolean checked = isChecked(e);
        Utils.setFilterViewChecked(getContext(), element, checked);
        Utils.setDividerFromCurrent(element, position, checkedCount);
        return element;
    }

    protected abstract boolean isChecked(T e);

    public int applySearch(String search) {
        checkedCount = 0;
        List<T> marchingElements = new ArrayList<>();
        // Scans the currently shown elements, so a second search narrows the previous result
        // rather than the full list.
        for (Object element : getElements()) {
            if (isMatching(element, search)) {
                T e = (T) element;
                marchingElements.add(e);
                if (isChecked(e)) {
                    checkedCount++;
                }
            }
        }
        maxCount = Math.max(maxCount, marchingElements.size());
        replaceElementsWith(marchingElements);
        return maxCount;
    }

    protected abstract boolean isMatching(Object object, String query);

    public void removeSearch() {
        replaceElementsWith((List<T>) getOrgElements());
    }

    private void replaceElementsWith(List<T> realElements) {
        getElements().clear();
        getElements().addAll(realElements);
        orgNotifyDataSetChanged();
    }
}
