/*
 * Edit screen for one delivery address, creating a new one when no stored id is passed. init loads
 * the Address from the local database, initView builds the grouped input fields and fills them
 * from it, and the country field opens a picker whose result onResume reads back. Field texts and
 * the default switch are kept in the fragment's arguments across onPause and onResume, so edits
 * survive a trip to the picker. Saving validates the required fields, sends a PUT or POST, and on
 * success stores the server's copy locally before going back.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.FragmentResult;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;

import java.sql.SQLException;

import pl.zennevik.dialogdisplay.TextViewValidator;

public class AddressFragment extends CustomFragment {

    /**
     * Index of the country input in the creator, used with getInputField and as its
     * argument-bundle key "6".
     */
    public static final int COUNTRY_FIELD_ID = 6;

    private Address address;
    private String country;
    private String countryCode;
    private boolean showTabs;

    @Override
    protected int getCustomLayoutId() {
        return R.layout.address_layout;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return showTabs ? CustomTabManager.DefaultTabs.SHOW_NONE : CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    protected void init(Bundle arguments) {
        try {
            // An id of 0 or less, including the missing-key default -1, means a new address; a
            // stored id with no row also falls back to a new Address.
            int id = arguments.getInt("DATA", -1);
            if (id > 0) {
                address = DatabaseManager.dao(Address.class).queryForId(id);
            }
            if (address == null) {
                address = new Address();
            }
            // Starting from the stored code means saving without visiting the picker keeps the
            // address's existing country.
            countryCode = address.country;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        showTabs = arguments.getBoolean("showTabs", false);
    }

    @Override
    protected int getTitleResource() {
        return 0;
    }

    @Override
    protected String getTitleString() {
        String title = address.label;
        return Strings.isEmpty(title) ? ctx.getString(R.string.new_delivery_address) : title;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {
        actionBarIcons.save = true;
    }

    @Override
    protected void initView(View rootView) {
        LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.accountDetails_container);
        parent.addView(detailsCreator.makeLayoutFor(R.array.delivery_address_general, R.string.general_information));
        detailsCreator.addWithArrow(3);

        parent.addView(detailsCreator.makeLayoutFor(R.array.delivery_address_details, R.string.address_details));
        parent.addView(detailsCreator.makeLayoutFor(R.array.delivery_address_add_note, R.string.note_address_field));
        detailsCreator.setMultiLine(9);
        detailsCreator.addFieldDescription(0, DetailsListLayoutCreator.FieldType.SWITCH);
        parent.addView(detailsCreator.makeSubDivider());
        parent.addView(detailsCreator.makeLayoutFor(R.array.delivery_address_add_default_address, R.string.empty));
        parent.addView(detailsCreator.makeDefaultTitle(R.string.empty));
        detailsCreator.setAsPhoneNumber(8);
        detailsCreator.setAsZipCode(5);
        addViewToListener(rootView.findViewById(R.id.delete_button));
        Utils.insertAddressFieldsToCreator(address, detailsCreator);
        Switch switchInput = detailsCreator.getSwitchAt(10);
        // switch10 is 0 when no state was saved, 1 for on and -1 for off as written by onPause;
        // e.g. -1 gives setChecked(false), while 0 keeps the value filled from the address.
        int switchState = getArguments().getInt("switch10", 0);
        if (switchState != 0) {
            switchInput.setChecked(switchState > 0);
        }
        if (address.id == 0) {
            hideDeleteButton(rootView);
        }
        setCountryListener();
        setTextValidators(true);
    }

    private void hideDeleteButton(View rootView) {
        View deleteButton = rootView.findViewById(R.id.delete_button);
        deleteButton.setVisibility(View.GONE);
    }

    private void setCountryListener() {
        EditText countryField = (EditText) detailsCreator.getInputField(COUNTRY_FIELD_ID);
        // With no input type and no focus on touch the field cannot be typed into; a tap opens the
        // picker instead, seeded with the current country text.
        countryField.setInputType(InputType.TYPE_NULL);
        countryField.setFocusableInTouchMode(false);
        country = countryField.getText().toString();

        countryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startLanguagePicker(stackManager, new Language(country, null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentResult fragmentResult = ctx.getFragmentResult();
        if (fragmentResult != null && fragmentResult.fragmentResultType.equals("languagecountry")) {
            Language value = (Language) fragmentResult.fragmentResult;
            country = value.getLocale().getDisplayCountry();
            countryCode = value.getLocale().getCountry();
            // The new name is written under key "6" because onPause stored the old text there and
            // applySave below would otherwise put it back. E.g. a Locale with country DK gives the
            // code DK and its country name in the device language.
            getArguments().putString(String.valueOf(COUNTRY_FIELD_ID), country);
            TextView countryField = (TextView) detailsCreator.getInputField(COUNTRY_FIELD_ID);
            if (countryField != null) {
                countryField.setText(country);
            }
        }
        // After a failed save attempt the validator runs again so the required-field marks show
        // once more.
        if (getArguments().getBoolean("wasCheck")) {
            inputValidator.isValid();
        }
        applySave();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each field's text is stored under its index as a string key, e.g. "0", "1", so applySave
        // can restore it when the screen resumes.
        for (int i = 0; i < detailsCreator.getInputCount(); i++) {
            getArguments().putString(String.valueOf(i), detailsCreator.getInputField(i).getText().toString());
        }
        Switch switchInput = detailsCreator.getSwitchAt(10);
        getArguments().putInt("switch10", switchInput.isChecked() ? 1 : -1);
    }

    public void applySave() {
        if (detailsCreator != null) {
            for (int i = 0; i < detailsCreator.getInputCount(); i++) {
                String save = getArguments().getString(String.valueOf(i));
                // Every saved value is restored, an emptied field too; a field never saved keeps
                // its current text.
                if (save != null) {
                    detailsCreator.getInputField(i).setText(save);
                }
            }
        }
    }

    @Override
    public void onButtonClicked(int id) {
        if (id == R.id.actionBar_save) {
            // Moving focus to the root view takes it off the field being edited before the inputs
            // are validated and read.
            fragmentView.requestFocus();
            if (!inputValidator.isValid()) {
                // wasCheck makes onResume rerun the validator, so the error marks come back after
                // the dialog or a trip to the picker.
                getArguments().putBoolean("wasCheck", true);
                DialogUtils.displayFillFieldsDialog(ctx);
                return;
            }
            Utils.setAddressFieldsFromInput(address, detailsCreator);
            // The country is set from countryCode after the other fields are copied, so this code
            // is what gets sent.
            address.country = countryCode;
            OnDataDownloadedListener<Address> listener = new OnDataDownloadedListener<Address>() {

                @Override
                public void onDataDownloadedSuccess(Address newAddress, JsonObject rawJson) {
                    Log.d("Address", newAddress.toString());
                    Log.d("Address", rawJson.toString());
                    newAddress.save();
                    if (newAddress.isDefault) {
                        DatabaseQueries.setDefaultAddress(newAddress);
                    }
                    ctx.onBackPressed();
                }

                @Override
                public void onDataDownloadedRaw(JsonObject rawJson, int httpCode, boolean success) {
                    Services.getInstance(getActivity());
                    Services.dismissDialog(true);
                }
            };
            Services.getInstance(getActivity());
            Services.showDialog(0, false);
            // A positive id updates the stored address with PUT; otherwise a new one is created
            // with POST.
            if (address.id > 0) {
                Services.getInstance(getActivity()).putAddress(address, listener);
            } else {
                Services.getInstance(getActivity()).addAddress(address, listener);
            }
        }
    }

    @Override
    protected void fragmentOnClick(View view, Cont<Class<? extends CustomFragment>> fragmentClass, Bundle arguments) {
        switch(view.getId()) {
            case R.id.delete_button:
                DialogUtils.showYesNoDialog(ctx, R.string.remove_address, R.string.delete_button, R.string.button_cancel, new Runnable() {
                    @Override
                    public void run() {
                        // The server delete gets no listener, and the local row is removed and the
                        // screen closed without checking its outcome.
                        Services.getInstance(getActivity()).deleteAddress(address);
                        address.delete();
                        ctx.onBackPressed();
                    }
                });
                break;
        }
    }

    /**
     * Each required field gets a non-empty validator with the red fill-fields message and, when
     * boldStars is true, a star marker; all are combined into inputValidator, which onResume and
     * save consult.
     */
    private void setTextValidators(boolean boldStars) {
        TextViewValidator.EditTextValidatorBuilder builder = new TextViewValidator.EditTextValidatorBuilder();
        String fillFields = getActivity().getString(R.string.fill_required_fields);
        for (int id = 0; id < detailsCreator.getInputCount(); id++) {
            if (isReqiured(id)) {
                builder.add(TextViewValidator.nonEmptyValidator(detailsCreator.getInputField(id), fillFields, Utils.getColor(ctx, R.color.red_text_color)));
                if (boldStars) {
                    Utils.addStar(detailsCreator.getInputField(id));
                }
            }
        }
        inputValidator = builder.build();
    }

    private boolean isReqiured(int id) {
        // Only inputs 0, 1, 3 and 4 are required; any other index, e.g. 5, may stay empty.
        return id == 0 || id == 1 || id == 3 || id == 4;
    }
}
