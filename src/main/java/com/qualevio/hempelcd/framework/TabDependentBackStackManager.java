/*
 * Keeps one back stack of fragment entries per tab name and decides which tab a started fragment
 * belongs to. Starting calls go through permission checks, which may swap in a no-permission
 * screen, and then push the entry or replace the top entry of the tab's stack before the activity
 * context shows a fresh instance. Back presses pop the current tab's stack. They fall back to the
 * default tab's stack when the current one empties, and close the app when both are empty. The
 * shared state is the per-tab map, the current tab name and the fragment last shown.
 */
package com.qualevio.hempelcd.framework;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.ui.CustomFragment;
import com.qualevio.hempelcd.ui.CustomTabManager;
import com.qualevio.hempelcd.ui.NoPermissionInfoFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import lombok.Getter;
import lombok.Setter;

public class TabDependentBackStackManager implements BackButtonHandler {

    private static final String TAG = "TabDependentBackStack";

    /**
     * Each call replaces the static instance with a new manager that has empty stacks, so the
     * no-argument getter returns null until this has run once.
     */
    public static TabDependentBackStackManager getInstance(ManageFragmentInterface ctx) {
        currentInstance = new TabDependentBackStackManager(ctx);
        return currentInstance;
    }

    public static TabDependentBackStackManager getInstance() {
        return currentInstance;
    }

    private String currentTab;

    @Setter
    private String defaultTab;

    private Map<String, Stack<FragmentInstance>> stacks;

    private ManageFragmentInterface ctx;

    private static TabDependentBackStackManager currentInstance;

    private CustomFragment currentFragment;

    private TabDependentBackStackManager(ManageFragmentInterface ctx) {
        this.ctx = ctx;
        stacks = new HashMap<>();
    }

    /**
     * Logs the outgoing fragment, then builds a new instance of the entry's class, so revisited
     * entries get a fresh fragment that reuses the stored Bundle. If reflection fails, nothing is
     * shown and currentFragment keeps its old value.
     */
    private void startFragment(FragmentInstance instance){
        try {

            if(getCurrentFragment() != null)
                FlurryLogger.outFragment(getCurrentFragment());

            currentFragment = instance.clazz.newInstance();
            ctx.startFragment(currentFragment, instance.args);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String startFragment(Class<? extends CustomFragment> fragmentClass, String tab) {
        Utils.hideKeyboard((Activity)ctx, null);
        return startFragment(fragmentClass, null, tab);
    }

    /**
     * Returns the tab the fragment was actually placed on, which may differ from the one
     * requested.
     */
    public String startFragment(Class<? extends CustomFragment> fragmentClass, Bundle bundle, String tab){
        Utils.hideKeyboard((Activity)ctx, null);

        if (fragmentClass == null) return tab;

        Log.d(TAG, "Stack start: " + tab);
        String originalTab = tab;
        // The fragment's own tab wins unless it reports SHOW_NONE. For example, a request for tab
        // "A" with a fragment reporting "B" lands on "B".
        String stack = getStackFromClass(fragmentClass, bundle, tab);
        if(!stack.equals(CustomTabManager.DefaultTabs.SHOW_NONE.toString())){
            tab = stack;
        }

        // A null or NONE result keeps the fragment on whatever tab is already current.
        if (tab == null || tab.equals(CustomTabManager.DefaultTabs.NONE.toString())) {
            tab = currentTab;
        }

        currentTab = tab;

        FragmentInstance fragmentInstance = getFragmentInstanceOrNoPermission(fragmentClass, bundle, tab);
        Stack<FragmentInstance> mainStack = getStackFragments(currentTab);

        // When the top entry already has this class, no new entry is pushed; the new entry takes
        // its place, so the stack keeps the args the fragment is started with.
        if (mainStack.empty() || mainStack.peek().clazz != fragmentInstance.clazz) {
            mainStack.add(fragmentInstance);
        } else {
            mainStack.set(mainStack.size() - 1, fragmentInstance);
        }

        Log.d(TAG, "Current tab: " + currentTab + " Org: " + originalTab + " stack size " + mainStack.size() + "stack: " + tab + " stack2: " + stack);

        startFragment(fragmentInstance);

        return tab;
    }

    /**
     * Builds a throwaway instance carrying the bundle so that the reported tab can depend on the
     * arguments. If reflection fails, the caller's fallback is returned.
     */
    public String getStackFromClass(Class<? extends CustomFragment> fragmentClass, Bundle bundle, String fallback){
        try {
            CustomFragment fragment = fragmentClass.newInstance();
            fragment.setArguments(bundle);
            return fragment.getTabNumber().toString();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * Switches to newTab. If that tab already has entries, its top entry is reshown and the given
     * class and bundle are not used. Otherwise the new entry becomes the tab's first.
     */
    public void startFragmentOrGetLastFromStack(Class<? extends CustomFragment> fragmentClass, Bundle bundle, String newTab){
        currentTab = newTab;

        FragmentInstance fragmentInstance = getFragmentInstanceOrNoPermission(fragmentClass, bundle, currentTab);
        Stack<FragmentInstance> mainStack = getStackFragments(currentTab);

        if (!mainStack.empty()) {
            Log.d(TAG, "Tab was already opened, returning last visited");
            fragmentInstance = mainStack.peek();

        } else {
            Log.d(TAG, "Tab is opened for the first time");
            mainStack.add(fragmentInstance);
        }

        Log.d(TAG, "Current tab: " + currentTab);
        startFragment(fragmentInstance);
    }

    /**
     * A null bundle becomes a new one because the permission check may write into it. On denial,
     * the entry shows NoPermissionInfoFragment with "REASON" set to the tab, but it is still
     * stored under the requested tab.
     */
    public FragmentInstance getFragmentInstanceOrNoPermission(Class<? extends CustomFragment> fragmentClass, Bundle bundle, String tab) {
        if (bundle == null)
            bundle = new Bundle();

        boolean permitted = TabPermissionManager.isPermitted(tab, bundle);

        FragmentInstance fragmentInstance;
        if (!permitted) {
            bundle.putString("REASON", tab);
            fragmentInstance = new FragmentInstance(NoPermissionInfoFragment.class, bundle);
        } else {
            fragmentInstance = new FragmentInstance(fragmentClass, bundle);
        }
        return fragmentInstance;
    }


    @Override
    public void onBackPressed() {
        Log.d(TAG, "CurrentTab: " + currentTab);
        Stack<FragmentInstance> mainStack = getStackFragments(currentTab);

        // Stack.pop throws EmptyStackException if the current tab's stack is already empty.
        mainStack.pop();
        Log.d(TAG, "CurrentTab: " + currentTab + " size after pop: " + mainStack.size());

        // After the pop, the default tab's top entry is shown as it is, without popping that
        // stack.
        mainStack = selectDefaultTabIfCurrentIsEmpty(mainStack);

        if (mainStack.isEmpty()) {
            Log.d(TAG, "Stack is empty");
            ctx.closeApp();

        } else {
            Log.d(TAG, "Opening fragment");
            startFragment(mainStack.peek());
        }

    }

    protected Stack<FragmentInstance> selectDefaultTabIfCurrentIsEmpty(Stack<FragmentInstance> mainStack) {
        if (mainStack.isEmpty()) {
            currentTab = defaultTab;
            mainStack = getStackFragments(currentTab);
        }
        return mainStack;
    }

    /**
     * Creates stacks lazily, so any name, including null, gets its own empty stack on first use.
     */
    protected Stack<FragmentInstance> getStackFragments(String stack) {
        if (!stacks.containsKey(stack)) {
            stacks.put(stack, new Stack<FragmentInstance>());
        }

        return stacks.get(stack);
    }

    public CustomFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * More than one entry means back will stay inside the current tab.
     */
    public boolean shouldDisplayBackIcon() {
        return getStackFragments(currentTab).size() > 1;
    }

    public void clearCurrentStack(int size) {
        Stack<FragmentInstance> fragmentStack = getStackFragments(currentTab);
        // pop from the top until only the bottom `size` fragments remain
        while (fragmentStack.size() > size) {
            Log.d(TAG, "Popping");
            fragmentStack.pop();
        }
    }

    /**
     * Stack.peek throws EmptyStackException when the current tab has no entries.
     */
    public FragmentInstance getCurrentFragmentOnStack(){
        return getStackFragments(currentTab).peek();
    }

    public int getCurrentSize() {
        return getStackFragments(currentTab).size();
    }

    /**
     * Pops exactly popCount entries. Asking for more than the stack holds throws
     * EmptyStackException.
     */
    public void popCurrentStack(int popCount) {
        Stack<FragmentInstance> fragmentStack = getStackFragments(currentTab);
        while (popCount-- != 0) {
            Log.d(TAG, "Popping");
            fragmentStack.pop();
        }
    }

    /**
     * Only the stacks are dropped: the current tab name and the last shown fragment are kept.
     */
    public void clearAll(){
        stacks.clear();
    }

    public String getCurrentStack() {
        return currentTab;
    }

    /**
     * The stored Bundle is the same object passed to the context each time this entry is shown.
     */
    public class FragmentInstance {
        @Getter
        Class<? extends CustomFragment> clazz;
        Bundle args;

        public FragmentInstance(Class<? extends CustomFragment> clazz, Bundle args) {
            this.clazz = clazz;
            this.args = args;
        }
    }
}
