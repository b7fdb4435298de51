package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.qualevio.hempelcd.R;

/**
 * Parent class for details fragments, contains common methods
 *
 */
public abstract class DetailsListFragment extends CustomFragment {

    @Override
    protected void init(Bundle args) { }

    @Override
    protected void initView(View root)
    {
        // Both buttons are optional in the layout; a button that is missing is simply not wired.
        setDetailsCreator();

        final View loginButton = root.findViewById(R.id.double_text_button_bold);
        if (loginButton != null)
            loginButton.setOnClickListener(logInListener);

        final View signInButton = root.findViewById(R.id.signIn_button);
        if (signInButton != null)
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMainButtonClick();
                }
            });

    }

    /*
    The listener for login button on the account details
    */
    private View.OnClickListener logInListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // Opens the login screen under the tag "login".
            stackManager.startFragment(LogInFragment.class, "login");
        }
    };

    /**
     * Override method that is called when the main button in the creator is clicked
     */
    protected void onMainButtonClick()
    {
        // The default only logs. Subclasses override this to react to signIn_button.
        Log.d("onMainButtonClick", "Main button clicked.");
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        // selectTab hides the tab view for NONE, so details screens show no tab bar.
        return CustomTabManager.DefaultTabs.NONE;
    }
}
