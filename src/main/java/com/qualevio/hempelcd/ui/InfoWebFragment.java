/*
 * Shows an HTML page in a WebView, configured entirely through its argument bundle: a title as a
 * resource id or a string, the content as a string resource or a raw string, whether the basket
 * icon shows, and which tab the page belongs to. init reads the bundle, and initView combines the
 * content with the terms_style string and loads it as UTF-8 HTML.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.viewmakers.ViewHelper;

public class InfoWebFragment extends CustomFragment {

    /**
     * Short keys for the argument bundle; callers must pass title, content, basket flag and tab
     * under these names.
     */
    public static final String TITLE_RESOURCE = "tr";
    public static final String TITLE_RESOURCE_STR = "trs";
    public static final String CONTENT_RESOURCE = "cr";
    public static final String CONTENT = "c";
    public static final String SHOW_BASKET = "sb";
    public static final String TAB_NUMBER = "tn";
    private static final String contentType = "text/html";
    private static final String format = "utf-8";
    private static final String TAG = "InfoWebFragment";

    private String content;
    private String title;
    private int titleResource;
    private boolean showBasket;
    private int tabNumber;

    @Override
    protected void init(Bundle b) {
        titleResource = b.getInt(TITLE_RESOURCE);
        title = b.getString(TITLE_RESOURCE_STR);
        int contentResource = b.getInt(CONTENT_RESOURCE);
        // getInt returns 0 for a missing key, so 0 means no resource id and the raw CONTENT string
        // is used instead.
        content = contentResource != 0 ?
                DatabaseManager.getCurrentInstance().getContext().getString(contentResource)
                : b.getString(CONTENT);
        showBasket = b.getBoolean(SHOW_BASKET, false);
        // Without a TAB_NUMBER argument the page belongs to no tab.
        tabNumber = b.getInt(TAB_NUMBER, CustomTabManager.DefaultTabs.NONE.getValue());

        Log.d(TAG, "tabNumber: " + tabNumber);
    }

    @Override
    protected int getTitleResource() {
        return titleResource;
    }

    @Override
    protected String getTitleString() {
        return title;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        Bundle bundle = getArguments();
        // Reads the arguments directly rather than using the value set in init, and refreshes that
        // field as it goes.
        tabNumber = bundle.getInt(TAB_NUMBER, CustomTabManager.DefaultTabs.NONE.getValue());
        return CustomTabManager.DefaultTabs.getTabFromInt(tabNumber);
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {
        if (showBasket)
            actionBarIcons.basket = true;
    }

    @Override
    protected void initView(View v) {
        Log.d(TAG, "Loading web data...");

        WebView webView = (WebView) v.findViewById(R.id.webView);
        webView.getSettings().setDefaultTextEncodingName(format);

        String tempStyle = ctx.getString(R.string.terms_style);
        // From here on content holds the styled HTML, replacing the text read in init.
        content = ViewHelper.insertValue(content, tempStyle);

        webView.loadDataWithBaseURL(null, content, contentType, format, null);

        Log.d(TAG, "Loading web data done!");
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.web_view;
    }
}
