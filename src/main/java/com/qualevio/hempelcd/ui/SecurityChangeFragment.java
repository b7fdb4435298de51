/*
 * Lets the logged-in user set, change or remove a PIN. initView builds a switch and two numeric
 * password fields, and the fields can be edited only while the switch is on. On save, any text in
 * either field must be six matching digits, or both fields are cleared and an error dialog is
 * shown. If both fields are empty and the switch is off, the PIN is removed. Every save that gets
 * past these checks turns fingerprint login off, saves the user, hides the keyboard and goes back.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;

public class SecurityChangeFragment extends CustomFragment {
    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ACCOUNT;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons acb) {
        acb.save = true;
    }

    @Override
    protected void initView(View view) {
        LinearLayout fContainer = (LinearLayout) view.findViewById(R.id.security_container);
        detailsCreator.addFieldDescription(0, DetailsListLayoutCreator.FieldType.SWITCH);
        fContainer.addView(detailsCreator.makeLayoutFor(R.array.security_pin_fields, R.string.security_change_pin, null, false));
        // Fields 0 and 1 are the new PIN and its repeat.
        setPassword(0);
        setPassword(1);
        detailsCreator.addFieldDescription(0, DetailsListLayoutCreator.FieldType.SWITCH);
        enablePinChange(User.hasPin());
        // The listener is attached after setChecked, so setting the initial state does not run it.
        detailsCreator.getSwitchAt(0).setChecked(User.hasPin());
        detailsCreator.getSwitchAt(0).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enablePinChange(isChecked);
                // Turning the switch off empties both fields. A save then reaches the empty-fields
                // branch, which removes the PIN.
                if (!isChecked) {
                    detailsCreator.getInputField(0).setText("");
                    detailsCreator.getInputField(1).setText("");
                }
            }
        });
    }

    /**
     * Enables or disables both PIN fields together. Disabled fields also lose focus.
     */
    private void enablePinChange(boolean b) {
        detailsCreator.getInputField(0).setEnabled(b);
        detailsCreator.getInputField(1).setEnabled(b);
        if (!b) {
            detailsCreator.getInputField(0).clearFocus();
            detailsCreator.getInputField(1).clearFocus();
        }
    }

    /**
     * Makes field i a numeric password input. The length filter stops typing at 6 digits, and
     * onButtonClicked then requires exactly 6.
     */
    private void setPassword(int i) {
        TextView pinField = detailsCreator.getInputField(i);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
    }

    @Override
    public void onButtonClicked(int buttonID) {
        if (buttonID == R.id.actionBar_save) {
            String a = detailsCreator.getInputField(0).getText().toString();
            String b = detailsCreator.getInputField(1).getText().toString();

            // If either field has text, both must match and be 6 long. For example, "1234" twice
            // fails with too_short_pin, and "123456" against "123457" fails with pin_not_match.
            if (!a.isEmpty() || !b.isEmpty()) {
                if (a.equals(b) && a.length() == 6) {
                    User.getLoggedUser().getPinManager().setPin(a);
                } else {
                    // On failure both entries are wiped, and the return skips saving and leaving
                    // the screen.
                    detailsCreator.getInputField(0).setText("");
                    detailsCreator.getInputField(1).setText("");
                    DialogUtils.showInfoDialog(ctx,
                            !a.equals(b) ? R.string.pin_not_match
                                    : a.length() != 6 ? R.string.too_short_pin : 0);
                    return;
                }
            } else {
                // Both fields are empty. With the switch on, the PIN is left as it was. With it
                // off, the PIN is removed.
                if (!detailsCreator.getSwitchAt(0).isChecked()) {
                    User.getLoggedUser().getPinManager().removePin();
                }
            }

            // Reached after every save that passes the checks, whether the PIN was set, removed or
            // left unchanged.
            User.getLoggedUser().setFingerprintEnabled(false);
            User.getLoggedUser().save();
            Utils.hideKeyboard(ctx, null);

            ctx.onBackPressed();
        }
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.security;
    }

    @Override
    protected int getTitleResource() {
        return R.string.security;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }
}
