/*
 * Shows the logged-in user's account and billing details and lets them edit the account part.
 * onCreate loads an AccountInfo, and initView builds both field groups through detailsCreator,
 * fills them from that object and attaches required-field validators to name and email. Billing
 * fields are shown disabled; a contact-us link opens BusinessContactListFragment instead. The
 * action bar save icon validates the input, copies the three account fields into info and sends it
 * with Services.addAccountInfo. The reset-password button sends a reset request for the stored
 * email.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.AccountInfo;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.JsonUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;

import java.util.List;

import pl.zennevik.dialogdisplay.TextViewValidator;

public class ProfileFragment extends DetailsListFragment {
    private static final String TAG = "ProfileFragment";
    /**
     * Loaded in onCreate, before initView reads it. Filling the fields and saving both go through
     * this one object.
     */
    private AccountInfo info;
    private EditText changePasswordEmail;

    @Override
    protected String getTitleString() {
        User user = User.getLoggedUser();
        // The title is the logged user's full name, taken from User rather than from info.
        return user.getInfo().getFullName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = User.getClientDetails();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.accountDetails_container);
        // The account group is built first; its items 0, 1 and 2 are name, email and phone, the
        // indices used by setAsEmail, setAsNumber, getInputField, setAccountInfo and getInputFrom.
        container.addView(detailsCreator.makeLayoutFor(R.array.signIn_accountDetails_fields, R.string.logging_accountDetails, null, true));
        detailsCreator.setAsEmail(1);
        detailsCreator.setAsNumber(2);
        container.addView(detailsCreator.makeLayoutFor(R.array.signIn_billingDetails_fields, R.string.logging_billingInfo, null, true));
        container.addView(getContactUsView());

        addViewToListener(R.id.reset_password_button);

        // The fields must exist before addAccountDetails fills them and before setTextValidators
        // reads getInputField(0) and getInputField(1).
        addAccountDetails();
        setTextValidators();
    }

    private View getContactUsView() {
        View v = ctx.getLayoutInflater().inflate(R.layout.contact_us_box, null);
        TextView contactUsButton = (TextView) v.findViewById(R.id.contact_us_button);
        contactUsButton.setText(Html.fromHtml(ctx.getString(R.string.change_billing_information)));
        addViewToListener(contactUsButton);
        return v;
    }

    private void setTextValidators() {
        final TextViewValidator.EditTextValidatorBuilder builder = new TextViewValidator.EditTextValidatorBuilder();
        String warning_msg = getActivity().getString(R.string.fill_required_fields);
        //add star to fields that are required
        com.qualevio.hempelcd.Utils.addStar(detailsCreator.getInputField(0)); //name
        com.qualevio.hempelcd.Utils.addStar(detailsCreator.getInputField(1)); //email

        builder.add(TextViewValidator.nonEmptyValidator(detailsCreator.getInputField(0), warning_msg, com.qualevio.hempelcd.Utils.getColor(ctx, R.color.red_text_color)));
        builder.add(TextViewValidator.emailValidator(detailsCreator.getInputField(1), warning_msg, com.qualevio.hempelcd.Utils.getColor(ctx, R.color.red_text_color)));
        // saveAccountDetails checks inputValidator, so an empty name or a malformed email stops
        // the save.
        inputValidator = builder.build();
    }

    private void addAccountDetails() {
        List<DetailsListLayoutCreator.Id> allViews = detailsCreator.getAllCreatedViews();

        // Each created view records the array it came from and its index in that array; the array
        // picks the setter and the index picks the field.
        for (DetailsListLayoutCreator.Id id: allViews) {
            if (id.arrayId == R.array.signIn_accountDetails_fields) {
                setAccountInfo(id);

            }
            else if (id.arrayId == R.array.signIn_billingDetails_fields){
                setBillingInfo(id);
            }

        }
    }

    private void setBillingInfo(DetailsListLayoutCreator.Id id) {
        String text;
        // itemId follows the item order of signIn_billingDetails_fields: 0 is company name through
        // 7 VAT number, and any other index gets empty text.
        switch (id.itemId) {
            case 0: text = info.getCompanyName(); break;
            case 1: text = info.getStreet(); break;
            case 2: text = info.getZipCode(); break;
            case 3: text = info.getState(); break;
            case 4: text = info.getCountry(); break;
            case 5: text = info.getPhoneNumber(); break;
            case 6: text = info.getEmail(); break;
            case 7: text = info.getVatNumber(); break;
            default: text = ""; break;
        }
        Log.d(TAG, String.format("|%s|", text));
        // Both null and the literal text "null" are shown as an empty field.
        if (text == null || text.equals("null")) text = "";
        TextView v = (TextView) id.view;
        v.setText(text);
        //don't allow changing billing info
        v.setEnabled(false);
    }

    private void setAccountInfo(DetailsListLayoutCreator.Id id) {
        String text;
        switch (id.itemId) {
            case 0: text = info.getFullName(); break;
            case 1: text = info.getEmail(); break;
            case 2: text = info.getPhoneNumber(); break;
            default: text = "";
        }
       // A null value is shown as an empty field.
       if (text == null) text = "";
        ((TextView)(id.view)).setText(text);

    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.profile_layout;
    }

    @Override
    protected int getTitleResource() {
        return 0;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ACCOUNT;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
        icons.save = true;
    }

    @Override
    public void onButtonClicked(int id) {
        // Only the save icon is handled; any other action bar id does nothing here.
        if (id == R.id.actionBar_save)
            saveAccountDetails(fragmentView);
    }

    @Override
    protected void fragmentOnClick(View v, Cont<Class<? extends CustomFragment>> classToLaunch, Bundle saveFragmentData) {
        Log.d(TAG, v.getId() + "" + R.id.reset_password_button);
        switch (v.getId()) {
            case R.id.contact_us_button:
                classToLaunch.value = BusinessContactListFragment.class;
                break;
            case R.id.reset_password_button:
                // The request uses the email from User.getClientDetails(), not the text typed into
                // the email field.
                Services.getInstance(getActivity()).resetPassword(User.getClientDetails().getEmail(), new OnDataDownloadedListener<Object>() {

                    @Override
                    public void onDataDownloadedRaw(JsonObject data, int statusCode, boolean success) {
                        try {
                            Log.d(TAG, data.toString());
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataDownloadedSuccess(Object pair_objectAndJsonObject, JsonObject rootJsonObject) {
                        // The dialog depends on the reply's success flag: a null reply, or
                        // optBoolean giving false, shows the signUp_fail message.
                        if (rootJsonObject != null && (JsonUtils.optBoolean(rootJsonObject, Strings.success))) {
                            DialogUtils.showInfoDialog(ctx, R.string.message_sent_content);
                            Log.d(TAG, "Success");
                        } else {
                            DialogUtils.showInfoDialog(ctx, R.string.signUp_fail);
                            Log.d(TAG, "null received");
                        }
                    }
                });
                break;
        }
    }

    private void saveAccountDetails(View view) {
        // Nothing is copied into info and nothing is sent when validation fails.
        if (!inputValidator.isValid()) {
            DialogUtils.displayFillFieldsDialog(ctx);
            return;
        }
        // info is updated before the request, so it keeps the typed values even if the server call
        // fails.
        info.setFullName(getInputFrom(0));
        info.setEmail(getInputFrom(1));
        info.setPhoneNumber(getInputFrom(2));

        final Services instance = Services.getInstance(getActivity());
        // Services.showDialog is paired with Services.dismissDialog in the raw callback, which
        // runs whether the request succeeded or not.
        Services.showDialog(0, false);

        instance.addAccountInfo(info, new OnDataDownloadedListener<Object>() {
            @Override
            public void onDataDownloadedSuccess(Object pair_objectAndJsonObject, JsonObject rootJsonObject) {}

            @Override
            public void onDataDownloadedRaw(JsonObject data, int statusCode, boolean success) {
                // The screen closes only when the status counts as success and the success flag is
                // set; otherwise the user stays on the form.
                if (Services.isSuccess(statusCode) && success) {
                    Log.d(TAG, "Success, " + info);
                    ctx.onBackPressed();
                }
                Services.dismissDialog(false);
            }
        });
    }

    private String getInputFrom(int id) {
        // Reads the current text of account input number id, with 0, 1 and 2 being name, email and
        // phone.
        return detailsCreator.getInputField(id).getText().toString();
    }
}
