/*
 * Account menu screen: under the inherited name-and-avatar header it builds a tappable list from
 * the account_fields array and wires the edit, notifications and sign-out buttons. Taps on list
 * rows go through listListener, which maps the row index to a destination fragment or acts
 * directly for feedback and rating. Button taps go through fragmentOnClick, which either names a
 * fragment for the caller to open or, for sign-out, asks for confirmation first.
 */
package com.qualevio.hempelcd.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataCleaner;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;
import com.qualevio.hempelcd.viewmakers.ViewHelper;

public class AccountFragment extends AccountAvatarAndNameFragment {

    private static final String TAG = "AccountFragment";

    /**
     * Row indexes of the account list as reported in the tapped row's Id.itemId, so their order
     * must match the entries of R.array.account_fields.
     */
    public static final int ADDRESS = 0;
    public static final int TERMS = 1;
    public static final int SECURITY = 2;
    public static final int CONTACT = 3;
    public static final int FEEDBACK = 4;
    public static final int RATE = 5;

    @Override
    protected int getCustomLayoutId() {
        return R.layout.account_layout;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.ACCOUNT;
    }

    @Override
    protected int getTitleResource() {
        return R.string.account_title;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // The creator is set up for arrow rows, fixed labels, non-editable rows and icons before
        // makeLayoutFor builds the rows from it.
        detailsCreator.setWithArrow(true);
        detailsCreator.setFloatingLabels(false);
        LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.accountDetails_container);
        TypedArray images = ctx.getResources().obtainTypedArray(R.array.account_icons);
        detailsCreator.setViewImages(images);
        detailsCreator.isEditTextList = false;
        images.recycle();
        parent.addView(detailsCreator.makeLayoutFor(R.array.account_fields, 0, listListener, false));
        addViewToListener(rootView.findViewById(R.id.account_button));
        addViewToListener(rootView.findViewById(R.id.edit_button));
        addViewToListener(rootView.findViewById(R.id.notifications_button));
        setVersionNumber(rootView);
    }

    private void setVersionNumber(View rootView) {
        TextView versionNumber = (TextView) rootView.findViewById(R.id.version);
        // The shown version is a fixed string, not read from the package, so it has to be edited
        // by hand to change.
        versionNumber.setText("v1.5.1");
    }

    /**
     * Setting fragmentClass.value hands the destination back to the caller to open; the sign-out
     * branch leaves it unset and runs sign-out only after the user confirms in the dialog.
     */
    @Override
    protected void fragmentOnClick(View view, Cont<Class<? extends CustomFragment>> fragmentClass, Bundle arguments) {
        switch (view.getId()) {
            case R.id.edit_button:
                fragmentClass.value = ProfileFragment.class;
                break;
            case R.id.notifications_button:
                fragmentClass.value = NotificationListFragment.class;
                break;
            case R.id.account_button:
                DialogUtils.showYesNoDialog(ctx, R.string.are_you_sure_log_out, R.string.sign_out_button, R.string.button_cancel, new Runnable() {
                    @Override
                    public void run() {
                        // The sign-out event is logged before DataCleaner clears the user's data.
                        FlurryLogger.signOut();
                        DataCleaner.signOutOnlyUser(ctx);
                    }
                });
                break;
        }
    }

    /**
     * The row's tag carries the DetailsListLayoutCreator.Id with the row index and its view, whose
     * hint becomes the next screen's title. ADDRESS also asks for arrows; FEEDBACK and RATE act
     * directly and leave fragmentClass null.
     */
    private View.OnClickListener listListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DetailsListLayoutCreator.Id id = (DetailsListLayoutCreator.Id) v.getTag();
            Class fragmentClass = null;
            Bundle args = new Bundle();
            args.putString("title", ((TextView) id.view).getHint().toString());
            args.putString("tab", getTabNumber().toString());
            args.putBoolean("enableTitles", false);
            switch (id.itemId) {
                case ADDRESS:
                    fragmentClass = AddressListFragment.class;
                    args.putBoolean("arrows", true);
                    break;
                case TERMS:
                    fragmentClass = TermsListFragment.class;
                    break;
                case SECURITY:
                    fragmentClass = SecurityChangeFragment.class;
                    break;
                case CONTACT:
                    fragmentClass = BusinessContactListFragment.class;
                    break;
                case FEEDBACK:
                    // Opens an email to the feedback address, with the app name inserted into the
                    // feedback string.
                    Utils.sendEmail(ctx, ctx.getString(R.string.feedback_mail),
                            ViewHelper.insertValue(ctx.getString(R.string.app_name), ctx.getString(R.string.feedback)), null, null);
                    break;
                case RATE:
                    Utils.openRateApp(ctx);
                    break;
            }
            // The destination starts under the ACCOUNT tab, matching the "tab" argument set above.
            stackManager.startFragment(fragmentClass, args, getTabNumber().toString());
        }
    };
}
