/*
 * Forgot-password screen: the user types an email into input_layout, which is marked required and
 * validated as an email. The reset button sends the address to every configured server through
 * resetPasswordMultipleServers. The anonymous listener counts the answers and lets only one popup
 * through. Success shows a dialog whose action goes back; an invalid address, or no server
 * reporting success, shows an error and brings the keyboard back to the field.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.BuildConfig;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.JsonUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;

import pl.zennevik.dialogdisplay.TextViewValidator;

public class ResetPasswordFragment extends DetailsListFragment {

    private TextInputLayout email;

    @Override
    protected int getTitleResource() {
        return R.string.logging_forgotPassword;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Points detailsCreator at this fragment's root view instead of a list it builds itself.
        detailsCreator.setRoot((ViewGroup) view);
        addViewToListener(R.id.reset_password_button);
        email = (TextInputLayout) view.findViewById(R.id.input_layout);
        // This must come after email is found, because the validator reads email.getEditText().
        setTextValidators();
    }

    @Override
    protected void fragmentOnClick(View v, Cont<Class<? extends CustomFragment>> classToLaunch, Bundle saveFragmentData) {
        if (v.getId() == R.id.reset_password_button) {
            final TextView emailField = email.getEditText();
            // When the layout has no EditText or the text is null, the click does nothing.
            if (emailField != null && emailField.getText() != null) {
                final String inputEmail = emailField.getText().toString();
                // An invalid address shows the failure popup at once, and no request is sent.
                if (!isValid())
                    displayPopup(false);
                else {
                    // Several servers, and both callbacks, may answer. The first success shows
                    // its popup; the failure popup waits until every server has answered without
                    // one. Later answers are ignored.
                    Services.getInstance(getActivity()).resetPasswordMultipleServers(inputEmail, new OnDataDownloadedListener<Object>() {
                        boolean wasPopupDisplayed = false;
                        // Each server, one per SERVER_URLS entry, answers once through the raw
                        // callback.
                        int answers = 0;
                        @Override
                        public void onDataDownloadedRaw(JsonObject data, int statusCode, boolean success) {
                            answers++;
                            // && binds tighter than ||, so a popup shows on the first successful
                            // answer or on the last answer. With three SERVER_URLS answering fail,
                            // success, fail, the second answer shows success and the third is
                            // dropped. With three failures, the third answer shows failure.
                            if (Services.isSuccess(statusCode) && success || answers == BuildConfig.SERVER_URLS.length)
                                displayPopupWithoutDoubles(Services.isSuccess(statusCode) && success);
                        }

                        @Override
                        public void onDataDownloadedSuccess(Object pair_objectAndJsonObject, JsonObject rootJsonObject) {
                            // A reply whose JSON carries success true also counts, whichever
                            // server sent it first.
                            if (rootJsonObject != null && (JsonUtils.optBoolean(rootJsonObject, Strings.success)))
                                displayPopupWithoutDoubles(true);
                        }

                        public void displayPopupWithoutDoubles(boolean success) {
                            if (wasPopupDisplayed) //to ensure it's displayed only once
                                return;
                            wasPopupDisplayed = true;
                            displayPopup(success);
                        }
                    });
                }
            }
        }
    }

    private boolean isValid() {
        return inputValidator.isValid();
    }

    private void displayPopup(boolean success) {
        if (success) {
            // The Runnable calls onBackPressed, taking the user off this screen after the success
            // message.
            DialogUtils.showInfoDialog(ctx, 0, R.string.message_sent_content, new Runnable() {
                @Override
                public void run() {
                    ctx.onBackPressed();
                }
            });
        }
        else {
            // On failure the keyboard is opened on the email field so the user can type the
            // address again.
            Utils.showKeyboard(ctx, email);
            DialogUtils.showInfoDialog(ctx, R.string.logging_forgotPassword, R.string.invalid_email_content, null);
        }
    }

    private void setTextValidators() {
        final TextViewValidator.EditTextValidatorBuilder builder = new TextViewValidator.EditTextValidatorBuilder();
        String warning_msg = getActivity().getString(R.string.fill_required_fields);
        builder.add(TextViewValidator.emailValidator(email.getEditText(), warning_msg, Utils.getColor(ctx, R.color.red_text_color)));

        Utils.addStar(email);
        // inputValidator is what isValid checks on each reset press.
        inputValidator = builder.build();
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.password_forgot_layout;
    }

    /**
     * Requests no action bar icons.
     */
    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {

    }
}
