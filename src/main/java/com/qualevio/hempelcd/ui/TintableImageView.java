/*
 * Image view that keeps a tint ColorStateList and turns it into a plain color filter for the
 * current drawable state, applying it again whenever that state changes. The list comes from the
 * tint attribute or from setColorFilter(ColorStateList).
 */
package com.qualevio.hempelcd.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.qualevio.hempelcd.R;

/**
 * Use to AppCompat drawables as dynamic (selector) tint
 */
public class TintableImageView extends AppCompatImageView {
    private ColorStateList colorList;

    /**
     * This constructor reads no attributes, so no tint applies until
     * setColorFilter(ColorStateList) is called.
     */
    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppCompatImageView, defStyleAttr, 0);
        colorList = a.getColorStateList(R.styleable.AppCompatImageView_tint);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Stateless lists are skipped, since their color does not vary with state.
        if (colorList != null && colorList.isStateful()) {
            updateTintColor();
        }
    }

    public void setColorFilter(ColorStateList tint) {
        this.colorList = tint;
        super.setColorFilter(colorList.getColorForState(getDrawableState(), 0));
    }

    private void updateTintColor() {
        // Calls the int overload inherited from ImageView; 0 is used when no state matches.
        setColorFilter(colorList.getColorForState(getDrawableState(), 0));
    }
}
