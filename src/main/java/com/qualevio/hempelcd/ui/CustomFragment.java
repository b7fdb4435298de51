/*
 * Base for the app's screens, tying the fragment lifecycle to the activity's title, tab bar,
 * action bar icons and a back stack that depends on tabs. onCreate caches the activity, stack
 * manager and helpers, calls the subclass's init with the arguments, and sets the title. onResume
 * sets the title, tab, icons and back icon again, and calls init again only on resumes that don't
 * directly follow onCreate. onCreateView inflates customLayoutId and passes it to initView. Clicks
 * on views registered with addViewToListener go to clickListener, which asks fragmentOnClick for a
 * target class and bundle and starts that fragment on a tab's stack.
 */
package com.qualevio.hempelcd.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.FragmentUtils;
import com.qualevio.hempelcd.framework.PassValidator;
import com.qualevio.hempelcd.framework.TabDependentBackStackManager;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;

import pl.zennevik.dialogdisplay.TextViewValidator;

public abstract class CustomFragment extends Fragment {

    public static final String READ_ONLY = "READ_ONLY";
    public static final String DATA = "DATA";
    private static final String TAG = "CustomFragment";
    protected ActionBarIconsManager actionBarIconsManager;
    protected MainFragmentActivity ctx;
    protected View fragmentView;
    protected String customStackId;
    protected TabDependentBackStackManager stackManager;
    protected FragmentUtils fragmentUtils;
    protected String titleIfNotSpecified;
    /**
     * True from onCreate until the end of the next onResume, so init doesn't run twice on first
     * display.
     */
    private boolean isBetweenOnCreateAndOnResume = false;
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // fragmentOnClick fills cont.value with the target class; if it leaves it null, the
            // click does nothing.
            Cont<Class<? extends CustomFragment>> cont = new Cont<>();
            Bundle bundle = new Bundle();
            fragmentOnClick(v, cont, bundle);
            if (cont.value != null) {
                // The bundle's "tab" entry picks the stack; without it, this fragment's own tab is
                // used.
                String tab = bundle.getString("tab");
                if (tab == null) {
                    tab = getTabNumber().toString();
                }
                stackManager.startFragment(cont.value, bundle, tab);
            }
        }
    };
    /**
     * Set while the object is being constructed, through a virtual call, so a subclass's
     * getCustomLayoutId must not depend on its own fields, which are not yet initialised at that
     * point.
     */
    protected int customLayoutId = getCustomLayoutId();
    protected DetailsListLayoutCreator detailsCreator;
    protected TextViewValidator inputValidator;
    protected PassValidator validator;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    protected void hideActionBar() {
        ctx.hideActionBar();
    }

    protected void showActionBar() {
        ctx.showActionBar();
    }

    protected abstract int getTitleResource();

    protected String getTitleString() {
        // Title priority is the resource string when the id is non-zero, then titleIfNotSpecified,
        // then the "title" argument, then "".
        String title = getTitleResource() == 0 ? null : ctx.getString(getTitleResource());
        return title != null ? title : titleIfNotSpecified != null ? titleIfNotSpecified : getArguments().getString("title", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBetweenOnCreateAndOnResume = true;
        ctx = (MainFragmentActivity) getActivity();
        try {
            // If there are no arguments, the exception is caught and no custom stack id is set.
            customStackId = getArguments().getString("tab", null);
        } catch (Exception e) {
            customStackId = null;
        }
        stackManager = TabDependentBackStackManager.getInstance();
        fragmentUtils = new FragmentUtils(ctx);
        setDetailsCreator();
        validator = new PassValidator(ctx);
        // init gets the raw arguments and runs before setTitle, which calls getTitleResource.
        init(getArguments());
        setTitle();
    }

    private void setTitle() {
        try {
            // A missing arguments bundle throws NullPointerException here, which leaves no
            // fallback title.
            titleIfNotSpecified = getArguments().getString("title", null);
        } catch (NullPointerException e) {
            titleIfNotSpecified = null;
        }
        String title = getTitleString();
        if (title != null)
            ctx.setTitle(title);
    }

    protected abstract int getCustomLayoutId();

    protected abstract void init(Bundle bundle);

    protected abstract void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons);

    public abstract CustomTabManager.DefaultTabs getTabNumber();

    protected void setDetailsCreator() {
        detailsCreator = new DetailsListLayoutCreator(getActivity());
    }

    protected void applyActionBarIcons() {
        // Icons are cleared, filled in by the subclass, and then applied, so icons from the
        // previous screen don't remain.
        actionBarIconsManager.clear();
        setActionBarIcons(actionBarIconsManager.getCurrentIcons());
        actionBarIconsManager.setActionBarIcons();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        manageTab();

        // Taken from the activity on every resume, before applyActionBarIcons uses it.
        actionBarIconsManager = ctx.getActionBarIconsManager();
        applyActionBarIcons();

        displayBackIconIfNeeded();
        // init runs again on later resumes, such as a return from the back stack, so the subclass
        // state is rebuilt from the arguments.
        if (!isBetweenOnCreateAndOnResume) {
            init(getArguments());
        }

        if (isShowActionBar()) {
            showActionBar();
        }

        isBetweenOnCreateAndOnResume = false;
    }

    public void manageTab() {

        CustomTabManager.DefaultTabs tabNumber = getTabNumber();
        // SHOW_NONE lets the "tab" argument choose the tab; if fromString returns null, SHOW_NONE
        // is kept.
        if (tabNumber.equals(CustomTabManager.DefaultTabs.SHOW_NONE)) {
            String tab = getArguments().getString("tab");
            CustomTabManager.DefaultTabs defaultTabs = CustomTabManager.DefaultTabs.fromString(tab);
            if (defaultTabs != null) {
                tabNumber = defaultTabs;
            }
        }
        ctx.setTabViewEnabled(tabNumber);
    }

    protected void displayBackIconIfNeeded() {

        // The back arrow and the logo are shown alternately, never together.
        boolean displayBackIcon = stackManager.shouldDisplayBackIcon();
        ctx.getSupportActionBar().setDisplayHomeAsUpEnabled(displayBackIcon);
        if (displayBackIcon)
            ctx.hideLogo();
        else
            ctx.displayLogo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, using the id fixed when the object was constructed.
        fragmentView = inflater.inflate(customLayoutId, null);

        // The details creator made in onCreate is replaced each time the view is created.
        setDetailsCreator();
        initView(fragmentView);

        return fragmentView;
    }

    protected abstract void initView(View parent);

    protected void fragmentOnClick(View v,
                                   Cont<Class<? extends CustomFragment>> cont, Bundle bundle) {
    }

    protected void addViewToListener(int id) {
        View view = fragmentView.findViewById(id);
        if (view != null) {
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        } else {
            // A missing id is reported as a printed stack trace, not thrown.
            new Exception("View with given id does not exist.").printStackTrace();
        }
    }

    protected void addViewToListener(View view) {
        view.setOnClickListener(clickListener);
        view.setClickable(true);
    }

    protected void startFragment(Class<? extends CustomFragment> clazz,
                                 Bundle bundle) {
        if (clazz != null) {
            String tab = bundle.getString("tab");
            if (tab == null) {
                tab = getTabNumber().toString();
            }

            stackManager.startFragment(clazz, bundle, tab);
        }
    }

    protected void setVisible(View view, boolean visible) {
        Utils.setVisibleOrGone(view, visible);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onOtherTabClick() {
        // Switching to another tab clears the logged-in user's current query.
        User.getLoggedUser().setCurrentQuery("");
    }

    public String getFlurryTag() {
        // Cuts at the first "Fragment": "ColorListFragment" gives "ColorList", and names without
        // it are returned whole.
        String className = this.getClass().getSimpleName();
        if (className.contains("Fragment")) {
            return className.substring(0, className.indexOf("Fragment"));
        } else return className;
    }

    public boolean isShowActionBar() {
        return true;
    }

    public void onApplyButtonClicked() {
    }

    public void onButtonClicked(int buttonIndex) {
    }
}
