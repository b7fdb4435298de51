/*
 * Filter list row with an image source, bound like FilterElement; imageSrc has no ViewInsert
 * binding, so that annotation puts it in no view.
 */
package com.qualevio.hempelcd.data;

import android.view.View;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.framework.ProductProperty;
import com.qualevio.hempelcd.framework.Strings;

import lombok.Builder;
import pl.zennevik.annotations.listelement.ViewInsert;

@Builder
public class FilterElementWithImage extends DefaultFilterElement {

    @ViewInsert(id = R.id.isChecked, method = "setVisibility")
    public int isChecked;

    @ViewInsert(id = R.id.title, asString = true)
    public String title;

    public String imageSrc;

    FilterElementWithImage(int isChecked, String title, String imageSrc) {
        this.isChecked = isChecked;
        this.title = title;
        this.imageSrc = imageSrc;
    }

    /**
     * Builds an unchecked row, its marker INVISIBLE, whose property has the brand key, the brand
     * id as a string and the brand name; a brand with id 7 gets the value "7".
     */
    public static FilterElementWithImage fromBrand(Brand brand) {
        FilterElementWithImage element = new FilterElementWithImage(
                View.INVISIBLE,
                brand.name,
                brand.imageSrc
        );
        element.setProperty(
                new ProductProperty(
                        Strings.brand,
                        String.valueOf(brand.getId()),
                        brand.getName()
                )
        );
        return element;
    }
}
