/*
 * Base for dialogs whose subclass supplies the layout and the landscape and portrait adjustments.
 * show drives a fixed sequence: prepareToShow, inflate getLayoutId into dialogView, enable the
 * orientation listener, apply flags, set the content, size the window with resizeView, then
 * initView. The orientation listener reruns resizeView on every sensor update until onStop
 * disables it. Cancel button colours come from the shared global ColorBase, whose base colour the
 * constructor resets.
 */
package pl.zennevik.util.util;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import pl.zennevik.util.R;

/**
 * CustomDialog class
 */
public abstract class CustomDialog extends Dialog {
    public Activity ctx;
    protected View cancelButton;
    protected TextView titleText;
    protected boolean isLandscape;
    protected View dialogView;
    protected OrientationEventListener orientationListener;
    protected boolean isCloseOnOutside = true;
    /**
     * Both width and height stay -1 until resizeView has run once.
     */
    private int dialogWidth = -1;
    protected int dialogHeight = -1;
    protected float displayRatio = 0.75f;
    protected float fillRatio = 0.6666666666667f;
    protected ColorBase colorBase;
    protected View.OnClickListener cancelListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            };

    public CustomDialog(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initOrientationListener();
        // Resetting the base of the global instance recolours every later selector built from it,
        // not only this dialog's.
        colorBase = ColorBase.getGlobalInstance(ctx);
        colorBase.setColorBase(Util.getColor(ctx,
                R.color.fileSelectDialog_colorBase));
    }


    /**
     * Window size follows the larger screen dimension: for 1920 and the default ratios the width
     * is 1280 and the height is 1280 * 0.75 = 960; in portrait the two are swapped to 960 wide and
     * 1280 high. dialogView must already be inflated, which show ensures before enabling the
     * listener that calls here.
     */
    protected void resizeView() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        isLandscape = Util.isLandsape(ctx);
        if (isLandscape)
            setLandscape();
        else
            setPortrait();

        //Nie patrzymy czy kafel dobrze pasuje i tak zmniejszaj
        int dimen = Util.getScreenMaxDimen(ctx);
        params.width = (int) (dimen * fillRatio);//2/3 szerokosci
        setDialogWidth(params.width);
        int realHeight = (int) (params.width * displayRatio);
        dialogHeight = realHeight;
        params.height = realHeight;

        if (!isLandscape) {
            //Zamieniamy enie zeby sie w hypertronalcach nie rysowalo w poziomie tylko jak trzeba
            int bufor = getDialogWidth();
            setDialogWidth(realHeight);
            params.width = realHeight;
            params.height = bufor;
            dialogHeight = bufor;
        }


        this.getWindow().setAttributes(params);
        dialogView.invalidate();

    }

    //====================================================================
    // Implemented methods
    //====================================================================
    @Override
    public void show() {
        prepareToShow();
        dialogView = LayoutInflater.from(ctx).inflate(getLayoutId(), null);
        orientationListener.enable();
        setFlags();
        setContentView(dialogView);
        resizeView();
        initView();
        super.show();
    }

    protected abstract int getLayoutId();

    protected abstract void setLandscape();

    protected abstract void setPortrait();

    protected void initCancelButton() {
        // The view under this id must be a TextView, because its text colour is set through a
        // cast; a layout without it simply skips cancel handling.
        cancelButton = findViewById(R.id.file_select_cancel);
        if (cancelButton == null) return;

        cancelButton.setOnClickListener(cancelListener);

        ((TextView) cancelButton).setTextColor(colorBase.getText());
        Util.setBackgroundDrawable(ctx,
                colorBase.getSelector(true), cancelButton);
    }

    protected abstract void initView();

    protected abstract void prepareToShow();

    protected void setFlags() {
        // Rerun on every show from the stored flag, matching what setCloseOnOutside applies
        // immediately.
        setCanceledOnTouchOutside(isCloseOnOutside);
    }

    protected void initOrientationListener() {
        orientationListener = new OrientationEventListener(ctx,
                SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {

                resizeView();
            }
        };

    }

    public float getDisplayRatio() {
        return displayRatio;
    }

    public void setHeightWidthRatio(float displayRatio) {
        this.displayRatio = displayRatio;
    }

    public float getFillRatio() {
        return fillRatio;
    }

    public void setFillScreenRatio(float fillRatio) {
        this.fillRatio = fillRatio;
    }


    /**
     * Runs on every dismissal; show enables the listener again.
     */
    @Override
    protected void onStop() {
        orientationListener.disable();
        super.onStop();
    }

    @Override
    public void finalize() {
        // Also disables the listener when the dialog is collected without ever having been
        // stopped.
        orientationListener.disable();
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public void setDialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;

    }

    public void setCloseOnOutside(boolean isCloseOnOutside) {
        this.isCloseOnOutside = isCloseOnOutside;
        setCanceledOnTouchOutside(isCloseOnOutside);
    }
}
