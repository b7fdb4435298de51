/*
 * Hosts the app's fragments in one activity. It picks the locale before the context is attached,
 * then sets up the toolbar, the tabs and a tab-aware back stack, and starts either the login
 * fragment or the fingerprint fragment depending on whether a user is logged in. Tab clicks, menu
 * items and the back key go to the current fragment first and then to
 * TabDependentBackStackManager, which does the fragment switching. Flags set in onCreateInner,
 * onStart, onResume, onPause and onStop decide when DataDownloader refreshes data and when the
 * fingerprint screen is shown again. onAccessVerified initialises the user and opens either the
 * assortment tab or the last tab stack.
 */
package com.qualevio.hempelcd.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.Notifications;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.ConnectionStateReceiver;
import com.qualevio.hempelcd.framework.DataCleaner;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.FragmentResult;
import com.qualevio.hempelcd.framework.LanguageManager;
import com.qualevio.hempelcd.framework.LocaleManager;
import com.qualevio.hempelcd.framework.ManageFragmentInterface;
import com.qualevio.hempelcd.framework.TabDependentBackStackManager;
import com.qualevio.hempelcd.server.Services;

import java.util.Locale;

public class MainFragmentActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener, ManageFragmentInterface {

    private static final String TAG = "MainFragmentActivity";
    /**
     * Set by onCreateInner to the newest instance, so static code can reach the running activity.
     */
    public static Activity current;
    /**
     * Set before a restart for a language change, so the relaunch skips the PIN once.
     */
    public static boolean dontRequirePinOnce;
    private CustomTabManager tabManager;
    public ActionBarIconsManager actionBarIconsManager;
    TabDependentBackStackManager stackManager;
    /**
     * One-shot value passed between fragments; getFragmentResult clears it on the first read.
     */
    private FragmentResult fragmentResult = null;
    /**
     * Null until onCreateOptionsMenu has run.
     */
    private Menu activityMenu;
    /**
     * Last value given to manageActionBar; false at start.
     */
    private boolean isActionBarEnabled = false;
    private TextView title;
    /**
     * True from onStop until the end of the next full onResume; a logged user who resumes with it
     * set must pass the fingerprint screen again.
     */
    private boolean wasStopped;
    /**
     * Makes the first onResume after onCreateInner return early, because onCreateInner has already
     * chosen the first fragment.
     */
    private boolean isBetweenOnCreateAndOnResume = false;
    private ConnectionStateReceiver connectionStateReceiver;

    /**
     * Only the first onStart of an instance refreshes data; the finally block clears the flag even
     * when the refresh throws.
     */
    private boolean forceReloadOnStart = true;
    /**
     * Name of the tab stack that was open at the last onPause; onAccessVerified reopens it.
     */
    private String currentTabStack;

    /**
     * The main frame, kept statically so other code can move focus to it.
     */
    private static View viewToFocus;

    public static View getViewToFocus() {
        return viewToFocus;
    }

    private boolean wasDismissedToBackground;
    /**
     * Set in attachBaseContext: true when the device locale string equals the stored language,
     * false otherwise.
     */
    private boolean forceReload = true;

    public ConnectionStateReceiver getConnectionStateReceiver() {
        return connectionStateReceiver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateInner();
        // Runs even when onCreateInner returned early to restart the activity.
        createNotificationChannel();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the activity's resources use the locale chosen here.
        String selectedLanguage = LocaleManager.getLanguage(newBase);
        String locale = java.util.Locale.getDefault().toString();
        // Only a device language other than the stored one sends it to the server and reloads the
        // data in it; a start in the same language keeps the stored data.
        boolean languageChanged = !LocaleManager.toISO(locale).equals(selectedLanguage);
        // Compares the raw Locale.toString form, such as "en_GB", with the stored value. When they
        // differ, the device locale is applied and forceReload is cleared. When they match,
        // forceReload is set.
        if(!locale.equals(selectedLanguage)) {
            forceReload = false;
            selectedLanguage = locale;
        } else {
            forceReload = true;
        }

        boolean logged = false;
        // This runs before onCreateInner calls DatabaseManager.getInstance, so any exception from
        // User.isLogged leaves logged false.
        try {
            logged = User.isLogged();
        } catch (Exception e) {
        }
        // The third argument is true only for a logged user when the ISO form of the device locale
        // differs from the stored language.
        super.attachBaseContext(LocaleManager.setNewLocale(newBase, selectedLanguage, logged && languageChanged, this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the focused EditText clears its focus and hides the soft keyboard. The
        // event is still dispatched afterwards, so the touched view receives it as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, which matches the global visible rect.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The order matters. current and the database are set before setLanguage reads the user. The
     * window feature is requested before setContentView. The tab and stack managers exist before
     * startFirstFragment and refreshBasketCount use them.
     */
    public void onCreateInner() {
        DatabaseManager.getInstance(this);
        current = this;
        isBetweenOnCreateAndOnResume = true;
        setLanguage();
        try {
            // requestFeature throws once content has been added to the window; the activity is
            // then relaunched and the rest of the setup is skipped.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        } catch (AndroidRuntimeException e)
        {
            restart();
            return;
        }
        super.setTitle("");
        // If the user's data download did not finish, the database is cleared before the first
        // fragment is chosen.
        if(User.isLogged() && !User.getLoggedUser().isHasDataFinished()) {
            Log.d(TAG, "Last login was not finished, log out");
            DataCleaner.clearDatabase(this);
        }
        // A user without a PIN does not keep the basket across launches.
        if(User.isLogged() && !User.hasPin()) {
            User.clearBasket();
        }
        setContentView(R.layout.main_activity);
        viewToFocus = findViewById(R.id.main_frame);
        initActivity();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Passes the stored false, so only the logo is reset and visibility stays as it is.
        manageActionBar(isActionBarEnabled);
        title = findViewById(R.id.toolbar_title);
        startFirstFragment();
        refreshBasketCount();
    }

    /**
     * Sets the custom toolbar title view, not the window title; calls made before the view is
     * found are ignored.
     */
    public void setTitle(CharSequence title) {
        if(this.title != null) this.title.setText(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if(forceReloadOnStart) {
                if (User.isLogged()) {
                    DataDownloader.getInstance().refreshData(null, this, null, false, null);
                }
            }
        } catch (Exception e) {
        } finally {
            forceReloadOnStart = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears the DAOs and pauses the connection receiver, so each resume reopens the
        // database and registers a fresh receiver before anything else runs.
        DatabaseManager.getInstance(this);
        initNoConnectionActionManager();

        // The first resume after creation skips the fingerprint check and the refresh, since
        // onCreateInner and onStart have just handled both.
        if(isBetweenOnCreateAndOnResume) {
            isBetweenOnCreateAndOnResume = false;
            return;
        }

        // After the activity was stopped, a logged user must pass the fingerprint screen again.
        if(User.isLogged() && wasStopped) {
            startFingerprintFragment();
        }
        // wasDismissedToBackground is set by every onPause and never cleared in this class, so
        // after the first pause every resume of a logged user refreshes.
        if (User.isLogged() && (wasDismissedToBackground || forceReload)) {
            Log.d(TAG, "Returning from background");
            DataDownloader.getInstance().refreshData(null, this, null, false, null);
        }
        refreshBasketCount();
        wasStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    /**
     * For a logged user, applies the language from the client details, or English when there are
     * none, without reloading the screen.
     */
    private void setLanguage() {
        DatabaseManager.getInstance(this);
        if (User.isLogged()) {
            Locale locale = Locale.ENGLISH;
            if (User.getClientDetails() != null) locale = LocaleManager.getLocale(User.getClientDetails().getLang());
            new LanguageManager(this).changeLocaleWithoutRefresh(new Language(locale));
        }
    }

    private void initNoConnectionActionManager() {
        connectionStateReceiver = new ConnectionStateReceiver();
        connectionStateReceiver.onResume(this);
    }

    public void manageActionBar(boolean enable) {
        manageActionBar(enable, false);
    }

    /**
     * Always clears the logo. The bar is shown or hidden only when alsoVisibility is true;
     * otherwise only the flag is stored.
     */
    public void manageActionBar(boolean enable, boolean alsoVisibility) {
        isActionBarEnabled = enable;
        Log.d(TAG, "Showing action bar? " + enable);

        hideLogo();

        // The else belongs to the inner if, so alsoVisibility false changes no visibility.
        if(alsoVisibility) if(enable) showActionBar(); else hideActionBar();
    }

    public void displayLogo() {
        getSupportActionBar().setLogo(R.mipmap.ic_logo_qualevio_padded);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void hideLogo() {
        // Without a support action bar, the activity is relaunched instead.
        if (getSupportActionBar() == null) {
            restart();
        } else {
            getSupportActionBar().setLogo(null);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Starts a new instance, which runs onCreate again with fresh fields; static fields such as
     * current and dontRequirePinOnce carry over.
     */
    public void restart() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the open tab stack and marks the activity as backgrounded, so onAccessVerified can
        // reopen that stack after the fingerprint check.
        currentTabStack = stackManager.getCurrentStack();
        wasDismissedToBackground = true;
        DatabaseManager.clearDaos();
        connectionStateReceiver.onPause(this);
    }

    private void startFirstFragment() {
        Log.d(TAG, "Checking for logged user...");
        if (User.isLogged()) {
            // The server address comes from the stored user and is set before any screen that
            // calls the server.
            Services.setServerAddress(User.getLoggedUser().getServerUrl());
            startFingerprintFragment();
        } else {
            Log.d(TAG, "User is not logged, starting welcome");
            startWelcomeFragment();
        }
    }

    private void startFingerprintFragment() {
        stackManager.startFragment(FingerprintFragment.class, null);
    }

    /**
     * Called after setContentView, because the tab manager is built on android.R.id.content.
     */
    private void initActivity() {
        getFragmentManager().addOnBackStackChangedListener(this);
        Services.initDialogs(this);
        DatabaseManager.getInstance(this);
        initTabManager();
        initStackManager();
        actionBarIconsManager = new ActionBarIconsManager(this);
    }

    private void initStackManager() {
        // ASSORTMENT becomes the default tab of the stack manager.
        stackManager = TabDependentBackStackManager.getInstance(this);
        stackManager.setDefaultTab(CustomTabManager.DefaultTabs.ASSORTMENT.toString());
    }

    private void initTabManager() {
        tabManager = new CustomTabManager(this, true, findViewById(android.R.id.content), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the clicked view's id to a tab. Each of the four tabs opens its fragment
                // class, or the last fragment on that tab's stack; any other tab leaves
                // fragmentClass null and the click does nothing.
                int source = v.getId();
                CustomTabManager.DefaultTabs selected = CustomTabManager.DefaultTabs.getTabFromInt(source);

                Bundle args = new Bundle();
                Class fragmentClass = null;
                switch (selected) {
                    case ACCOUNT:
                        fragmentClass = AccountFragment.class;
                        break;
                    case ASSORTMENT:
                        fragmentClass = AssortmentFragment.class;
                        break;
                    case ORDERS:
                        fragmentClass = OrdersViewFragment.class;
                        break;
                    case BASKET:
                        fragmentClass = BasketFragment.class;
                        break;
                }

                if (fragmentClass != null) {
                    // The current fragment is told about the tab switch before the stack changes.
                    MainFragmentActivity.this.getCurrentFragment().onOtherTabClick();
                    stackManager.startFragmentOrGetLastFromStack(fragmentClass, args, selected.toString());
                }
            }
        });
    }

    private void startWelcomeFragment() {
        // Passes "login" where the tab-bound fragments pass their tab's name.
        stackManager.startFragment(LogInFragment.class, "login");
    }

    @Override
    public void startFragment(CustomFragment fragmentClass, Bundle args) {
        if (fragmentClass == null) return;
        if (args != null) fragmentClass.setArguments(args);
        startFragment(fragmentClass);
    }

    @Override
    public void closeApp() {
        this.finish();
    }

    /**
     * The fingerprint screen is not sent to FlurryLogger. The fragment replaces whatever is in the
     * container, and the transaction is added to the framework back stack. The action bar flag is
     * taken from the fragment.
     */
    public void startFragment(CustomFragment fragment) {
        if(fragment != null && fragment.getClass() != FingerprintFragment.class) FlurryLogger.inFragment(fragment);
        if (fragment != null) {
            manageActionBar(fragment.isShowActionBar());
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragment.getTag())
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void setFragmentResult(Object object, String key) {
        fragmentResult = new FragmentResult(object, key);
    }

    /**
     * Reading consumes the result: a second call returns null until setFragmentResult runs again.
     */
    public FragmentResult getFragmentResult() {
        FragmentResult result = fragmentResult;
        fragmentResult = null;
        return result;
    }

    @Override
    public void onBackStackChanged() {
        displayHomeUpIfNeeded();
    }

    public void displayHomeUpIfNeeded() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for getActivityMenu. Items with an action view do not reach
        // onOptionsItemSelected when that view is tapped, so setMenuListener adds click listeners
        // to those views.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_menu, menu);
        activityMenu = menu;
        boolean result = super.onCreateOptionsMenu(menu);

        setMenuListener(menu);
        // Icons are set after the menu is inflated and its listeners are attached.
        actionBarIconsManager.setActionBarIcons();

        return result;
    }

    public void setMenuListener(Menu menu) {
        // Each listener hides the keyboard before opening its fragment.
        final MenuItem menuItem = menu.findItem(R.id.actionBar_basket);
        View actionView = menuItem.getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(MainFragmentActivity.this, null);
                startBasketFragment();
            }
        });

        final MenuItem filterItem = menu.findItem(R.id.actionBar_filter);
        View filterView = filterItem.getActionView();
        filterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(MainFragmentActivity.this, null);
                startFilterFragment();
            }
        });
    }

    private void startFilterFragment() {
        stackManager.startFragment(FilterFragment.class, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current fragment gets the item first; when it handles the item, the activity skips
        // its own switch.
        if(getCurrentFragment().onOptionsItemSelected(item)) return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.actionBar_filter:
                startFilterFragment();
                break;
            case R.id.actionBar_basket:
                startBasketFragment();
                break;
            // The home (up) button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Any other item id goes to the current fragment's onButtonClicked.
                stackManager.getCurrentFragment().onButtonClicked(item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    public void startBasketFragment() {
        stackManager.startFragment(BasketFragment.class, null);
    }

    public Menu getActivityMenu() {
        return activityMenu;
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(this, null);
        // The fragment may consume back itself. Otherwise the stack manager pops, and the action
        // bar flag is read again from the fragment now on top, if there is one.
        if(!getCurrentFragment().onBackPressed()) {
            Log.d(TAG, "onBackPressed");
            stackManager.onBackPressed();
            if(getCurrentFragment() != null) {
                manageActionBar(getCurrentFragment().isShowActionBar());
            }
        }
    }

    public void setTabViewEnabled(CustomTabManager.DefaultTabs tab) {
        tabManager.selectTab(tab);
    }

    public ActionBarIconsManager getActionBarIconsManager() {
        return actionBarIconsManager;
    }

    public CustomFragment getCurrentFragment() {
        return stackManager.getCurrentFragment();
    }

    public void refreshBasketCount() {
        // Updates the counters in both the action bar icons and the tabs, so initActivity must
        // have run first.
        actionBarIconsManager.refreshCountManagers();
        tabManager.refreshCountManagers();
    }

    @Override
    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void hideActionBar() {
        // Does nothing when the title view is absent; otherwise hides both the title and the bar.
        View view = findViewById(R.id.toolbar_title);
        if (view == null) return;
        view.setVisibility(View.GONE);
        getSupportActionBar().hide();
    }

    public void showActionBar() {
        View view = findViewById(R.id.toolbar_title);
        if (view != null) view.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) getSupportActionBar().show();
    }

    /**
     * Initialises the logged user. When forceReload is set, it either switches to the device
     * locale (if its ISO form differs from the stored language) or refreshes data in the current
     * language. Then it opens a screen.
     */
    public void onAccessVerified() {
        Log.d(TAG, "User is logged, starting home");
        User.getLoggedUser().init(getApplicationContext());
        if (stackManager == null) initStackManager();

        String currentLang = LocaleManager.getLanguage(this);
        String defaultLang = java.util.Locale.getDefault().toString();
        String objectLang = LocaleManager.toISO(defaultLang);

        if(forceReload) {
            if (!currentLang.equals(objectLang)) {
                LocaleManager.setNewLocale(this, defaultLang, true, this);
            } else {
                DataDownloader.getInstance().refreshData(null, this, null, false, null);
            }
        }

        showActionBar();
        // After any earlier pause, the tab stack saved in onPause is reopened; otherwise the
        // assortment tab is started fresh.
        if(wasDismissedToBackground) {
            stackManager.startFragmentOrGetLastFromStack(null, null, currentTabStack);
        } else {
            stackManager.startFragment(AssortmentFragment.class, CustomTabManager.DefaultTabs.ASSORTMENT.toString());
        }
    }

    public void clearStack() {
        stackManager.clearAll();
    }

    public void showTitle(boolean show) {
        // INVISIBLE keeps the title's layout space, so the toolbar does not shift.
        this.title.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu items go only to the current fragment, and its answer is returned
        // unchanged.
        return getCurrentFragment().onContextItemSelected(item);
    }

    public void hideHomeAsUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // only updates its name, so it is fine to do this on every onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Notifications.CHANNEL_ID, name, importance);
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
