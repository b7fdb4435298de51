/*
 * Lock screen that asks a logged-in user for a six-digit PIN before the rest of the app can be
 * reached. init decides whether to lock or to unlock at once, and initView wires six
 * single-character fields taken from the pin_layout container. A TextWatcher on each field copies
 * the typed digit into pinRaw, masks the field with a bullet and moves focus to the next field.
 * Filling the last field joins pinRaw and checks it with the logged user's pin manager. Success
 * removes this fragment from the stack and tells the activity that access is verified; failure
 * clears the fields and shows a toast.
 */
package com.qualevio.hempelcd.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.FingerprintCallback;
import com.qualevio.hempelcd.helpers.FingerprintHelper;
import com.qualevio.hempelcd.helpers.FingerprintManagerCallback;

import pl.zennevik.util.util.Toaster;

public class FingerprintFragment extends CustomFragment implements FingerprintCallback {

    /**
     * Fingerprint unlocking is switched off; while this is false, whether the screen locks depends
     * only on User.hasPin().
     */
    public static final boolean FINGERPRINT_ENABLED = false;
    public static final int pinLength = 6;


    /**
     * pinInput holds the visible fields, which show a bullet once filled; pinRaw holds the real
     * digit for the same index, so both arrays are indexed together up to pinLength.
     */
    private EditText[] pinInput = new EditText[pinLength];
    private String[] pinRaw = new String[pinLength];

    private FingerprintManagerCallback callback;
    private FingerprintHelper helper;
    private ImageView touchIdImage;

    private boolean isLocked;
    private boolean displayFingerprint;
    private TextView info;

    /**
     * Sets isLocked, which initView later reads to open the keyboard; when no lock is needed the
     * app is unlocked right away.
     */
    private void checkIfUserIsLogged() {
        initDB();

        // Short-circuit order matters here: wasLanguageChanged consumes its one-shot flag, so that
        // only happens when a user is logged in.
        if (User.isLogged() && !wasLanguageChanged() && (User.hasPin() || FINGERPRINT_ENABLED)) {
            FlurryLogger.inFragment(this);
            isLocked = true;
        } else {
            this.unlockApp();
        }
    }

    /**
     * Returns true once after MainFragmentActivity.dontRequirePinOnce was set and resets the flag,
     * so the next pass through this check asks for the PIN again.
     */
    private boolean wasLanguageChanged() {
        if (MainFragmentActivity.dontRequirePinOnce) {
            MainFragmentActivity.dontRequirePinOnce = false;

            return true;
        }

        return false;
    }

    @Override
    protected void init(Bundle b) {
        checkIfUserIsLogged();
        ctx.hideActionBar();

        // The fingerprint callback and helper are built only on API 23 and above when the logged
        // user allows fingerprints, but displayFingerprint ends up false on every branch, so the
        // PIN fields are the only unlock path shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isFingerprintAllowed()) {
                callback = new FingerprintManagerCallback(getActivity(), this);
                helper = new FingerprintHelper(getActivity(), callback);
                //TODO: For now FINGERPRINT_ENABLED is false, so set to false. Update if FINGERPRINT_ENABLED will be true
                displayFingerprint = false;
            } else {
                displayFingerprint = false;
            }
        } else
            displayFingerprint = false;
    }

    private boolean isFingerprintAllowed() {
        return User.getLoggedUser().isFingerprintEnabled();
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainFragmentActivity) getActivity()).setTabViewEnabled(getTabNumber());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The fingerprint callback is cancelled only while the fingerprint prompt is displayed.
        if (displayFingerprint) {
            callback.cancel();


        }
    }

    @Override
    protected int getTitleResource() {
        return R.string.app_name;
    }

    @Override
    protected void initView(View v) {
        info = (TextView) v.findViewById(R.id.info);
        touchIdImage = (ImageView) v.findViewById(R.id.touchIdImage);

        LinearLayout pinInputContainer = (LinearLayout) v.findViewById(R.id.pin_layout);

        // Expects the container's first six children to be EditTexts in order. The tag records
        // each field's index so the watcher can spot the last field, and focusing a field clears
        // it so a new digit can be typed.
        for (int i = 0; i < pinLength; i++) {
            pinInput[i] = (EditText) pinInputContainer.getChildAt(i);
            pinInput[i].setTag(i);
            final int finalI = i;
            pinInput[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        pinInput[finalI].setText("");
                    }
                }
            });
        }

        touchIdImage.setVisibility(displayFingerprint ? View.VISIBLE : View.GONE);
        this.info.setText(this.displayFingerprint ? R.string.unlock_with_fingerprint : R.string.unlock);

        if (isLocked) {
            Utils.showKeyboard(ctx, pinInput[0]);
        }

        setPinListener();
        hideBackButton();
    }

    @Override
    public boolean isShowActionBar() {
        return false;
    }

    private void hideBackButton() {
        ctx.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {

    }

    private void initDB() {
        DatabaseManager.getInstance(getActivity());
    }


    private void setPinListener() {

        int cnt = 0;

        // cnt gives each watcher its own fixed index into pinRaw and pinInput.
        for (final EditText editText : pinInput) {
            final int finalCnt = cnt;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // beforeTextChanged sees the old text. Typing 5 into an empty field stores the
                    // empty old text first; afterTextChanged then replaces "5" with the bullet,
                    // and that nested beforeTextChanged sees "5" and stores it. Bullets are
                    // skipped, so clearing a masked field on focus keeps its stored digit until a
                    // new one is typed.
                    if (!s.toString().equals("•"))
                        pinRaw[finalCnt] = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().isEmpty()) {
                        // Without this guard, setText("•") would keep re-entering
                        // afterTextChanged. That nested call, with "•", submits or moves on once.
                        if (!s.toString().equals("•"))
                            editText.setText("•");

                        else if (editText.getTag().equals(pinLength - 1)) {
                            String pinStr = getPinString();
                            verifyPin(pinStr);
                        } else {
                            pinInput[finalCnt + 1].requestFocus();
                        }
                    }
                }
            });

            cnt++;
        }
    }

    /**
     * Null slots count as empty, so a PIN with unfilled slots yields a shorter string rather than
     * an error.
     */
    private String getPinString() {
        StringBuilder sb = new StringBuilder();
        for (String s : pinRaw) {
            sb.append(s == null ? "" : s);
        }

        return sb.toString();
    }

    private void verifyPin(String pinStr) {
        boolean isVerified = User.getLoggedUser().getPinManager().verifyPin(pinStr);

        if (isVerified) {
            unlockApp();
        } else {
            // Clearing a masked field leaves pinRaw alone because bullets are skipped, so pinRaw
            // is replaced afterwards and no old digit carries into the next attempt.
            for (EditText editText : pinInput) {
                if (!editText.getText().toString().isEmpty())
                    editText.setText("");
            }
            pinInput[0].requestFocus();
            pinRaw = new String[pinLength];

            this.displayError();
        }
    }

    @Override
    public void unlockApp() {
        removeSelfFromStack();

        ((MainFragmentActivity) getActivity()).onAccessVerified();
    }

    /**
     * Acts only when the current stack's top fragment is this class, so another fragment on top is
     * left in place.
     */
    public void removeSelfFromStack() {
        if (this.stackManager.getCurrentFragmentOnStack().getClazz() == FingerprintFragment.class)
            this.stackManager.clearCurrentStack(this.stackManager.getCurrentSize() - 1);
    }

    @Override
    public void displayError() {
        Toaster.toast(getActivity(), R.string.invalid_verification);
    }

    /**
     * Back closes the app instead of popping this fragment, and returning true marks the press as
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        ((MainFragmentActivity) getActivity()).closeApp();
        return true;
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.touch_id;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    public String getFlurryTag() {
        return "PIN";
    }

    @Override
    protected void displayBackIconIfNeeded() {
        ctx.displayLogo();
    }
}
