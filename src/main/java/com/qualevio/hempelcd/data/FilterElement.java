/*
 * Plain filter list row: isChecked is passed to the isChecked view's setVisibility, so it holds a
 * View visibility constant, and title is shown as text.
 */
package com.qualevio.hempelcd.data;

import com.qualevio.hempelcd.R;

import lombok.Builder;
import pl.zennevik.annotations.listelement.ViewInsert;

@Builder
public class FilterElement extends DefaultFilterElement {

    @ViewInsert(id = R.id.isChecked, method = "setVisibility")
    public int isChecked;

    @ViewInsert(id = R.id.title, asString = true)
    public String title;

    FilterElement(int isChecked, String title) {
        this.isChecked = isChecked;
        this.title = title;
    }
}
