/*
 * Shows a form where the user enters a new password twice and checks it on the device. When it
 * passes, the new password is sent with the password from the "pass" argument to the server's
 * password change. A success opens the assortment screen, and a failed or unsuccessful response
 * shows an error dialog instead.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;

public class PasswordChangeFragment extends CustomFragment {
    /**
     * Shortest password accepted, so an 11-character entry gets the too-short message.
     */
    private static final int PASS_LEN_MIN = 12;
    private String password;

    @Override
    protected void init(Bundle args) {
        // Passed to changePassword as its first argument, ahead of the new password.
        password = args.getString("pass");
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.password_change;
    }

    @Override
    protected void applyActionBarIcons() {

    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {

    }

    @Override
    protected int getTitleResource() {
        return R.string.change_password;
    }

    @Override
    protected void initView(View view) {
        addViewToListener(R.id.change_password_button);
    }

    private String getFirstPsw(){
        return ((TextView) fragmentView.findViewById(R.id.pass)).getText().toString();
    }
    private String getSecondPsw(){
        return ((TextView) fragmentView.findViewById(R.id.pass_rpt)).getText().toString();
    }

    @Override
    protected void fragmentOnClick(final View view, Cont<Class<? extends CustomFragment>> contf, Bundle args) {
        // 0 means no error. Later checks overwrite earlier ones, so an empty field wins over a
        // short password, and a short password wins over a mismatch. Example: "abc" and "abd"
        // first set the mismatch message, then length 3 < 12 replaces it with the too-short one.
        int txt = 0;
        if(!getFirstPsw().equals(getSecondPsw())){
            txt = R.string.pass_does_not_match;
        }
        if(getFirstPsw().length() < PASS_LEN_MIN){
            txt = R.string.pass_short;
        }
        if(getFirstPsw().isEmpty() || getSecondPsw().isEmpty()){
            txt = R.string.fill_required_fields;
        }

        if(txt != 0){
            DialogUtils.showInfoDialog(ctx, 0, txt);
        } else {

            // Only the second field is sent, and the equality check above makes it the same as the
            // first.
            Services.getInstance(getActivity()).changePassword(password, getSecondPsw(), new OnDataDownloadedListener() {
                @Override
                public void onDataDownloadedSuccess(Object responseObject, JsonObject content) {
                    stackManager.startFragment(AssortmentFragment.class, "login");
                }

                @Override
                public void onDataDownloadedRaw(JsonObject content, int responseCode, boolean success) {
                    if (!Services.isSuccess(responseCode) || !success) {
                        // The callback may run off the main thread, so the dialog is posted to the
                        // UI thread.
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showInfoDialog(ctx, 0, R.string.signUp_fail);
                            }
                        });
                    }                }
            });
        }

    }
}
