/*
 * Drives the terms checkbox on the summary layout. Its label ends with an asterisk and has a
 * clickable phrase that opens TermsListFragment in the BASKET tab. isValid returns whether the box
 * is checked, and when it is not, it turns the box tint and the asterisk red.
 */
package com.qualevio.hempelcd.framework;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.widget.CompoundButtonCompat;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.ui.CustomTabManager;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.ui.TermsListFragment;

public class SummaryCheckboxManager {

    private static final String TAG = "SummaryCheckbox";
    private CheckBox policyBox;
    private MainFragmentActivity ctx;

    public SummaryCheckboxManager(MainFragmentActivity ctx, ViewGroup viewGroup) {
        this.ctx = ctx;
        policyBox = (CheckBox) viewGroup.findViewById(R.id.summary_check);
        setText(Html.fromHtml(ctx.getString(R.string.summary_check) + "*"));
    }

    //returns if valid
    public boolean isValid() {
        if (!policyBox.isChecked()) {
            int tintColor = Utils.getColor(ctx, R.color.red_text_color);
            // Both the checked and the default state map to the same red, so the tint stays red
            // whichever way the box is toggled afterwards.
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };

            int[] colors = new int[]{tintColor, tintColor};
            CompoundButtonCompat.setButtonTintList(policyBox, new ColorStateList(states, colors));

            // Going through setText rather than policyBox.setText also reruns clickify on the new
            // label.
            setText(Html.fromHtml(ctx.getString(R.string.summary_check) + "<font color=\"#e30613\">*</font>"));
        }
        return policyBox.isChecked();
    }

    public void setText(Spanned text) {
        policyBox.setText(text);
        ClickSpan.clickify(policyBox, ctx.getString(R.string.summary_check_clickable),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inverts the checked state, then opens the terms screen with the BASKET
                        // tab passed both in the bundle and as the tab argument.
                        policyBox.setChecked(!policyBox.isChecked());
                        Bundle bundle = new Bundle();
                        bundle.putString("tab", CustomTabManager.DefaultTabs.BASKET.toString());
                        TabDependentBackStackManager.getInstance().startFragment(TermsListFragment.class, bundle, CustomTabManager.DefaultTabs.BASKET.toString());
                    }
                });

    }
}
