/*
 * ViewPager that takes its height from its first child. It measures as usual, then measures that
 * child with the pager's own specs and sets its height from the child's result.
 */
package com.qualevio.hempelcd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height wraps the measured height of its first child.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View child = getChildAt(0);
        if (child != null) {
            // The child gets the pager's height spec, so under AT_MOST or UNSPECIFIED it reports
            // its natural height.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, child));
    }

    private int measureHeight(int measureSpec, View child) {

        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Examples: EXACTLY 400 gives 400 whatever the child measures; AT_MOST 500 with a 320
        // child gives 320, and with a 700 child gives 500.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // With no child, any mode other than EXACTLY gives a height of 0.
            result = (child != null ? child.getMeasuredHeight() : 0);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
