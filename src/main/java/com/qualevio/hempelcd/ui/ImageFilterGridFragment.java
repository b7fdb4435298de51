/*
 * Filter grid that only swaps the element layout to filter_element_with_image; everything else
 * comes from FilterGridFragment.
 */
package com.qualevio.hempelcd.ui;

import com.qualevio.hempelcd.R;

public abstract class ImageFilterGridFragment extends FilterGridFragment {

    @Override
    protected int getElementLayoutId() {
        return R.layout.filter_element_with_image;
    }
}
