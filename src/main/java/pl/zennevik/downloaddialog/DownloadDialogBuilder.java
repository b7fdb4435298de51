/*
 * Subclass of CustomDialog whose hooks all do nothing: it returns layout id 0 and has empty view
 * setup, orientation and pre-show bodies.
 */
package pl.zennevik.downloaddialog;

import android.app.Activity;

import pl.zennevik.util.util.CustomDialog;

public class DownloadDialogBuilder extends CustomDialog {

    public DownloadDialogBuilder(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setPortrait() {

    }

    @Override
    protected void setLandscape() {

    }

    @Override
    protected void prepareToShow() {

    }
}
