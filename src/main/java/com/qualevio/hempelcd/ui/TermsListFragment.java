/*
 * Lists every stored Term as a single-line row with an arrow and opens the chosen one in
 * InfoWebFragment on the current stack. Rows are loaded once when the adapter is built, and that
 * same list backs both the labels and the click handlers.
 */
package com.qualevio.hempelcd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.adapters.SingleValueAdapter;
import com.qualevio.hempelcd.data.Term;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TermsListFragment extends ListViewFragment<Term> {
    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        // This screen is tied to no default tab.
        return CustomTabManager.DefaultTabs.SHOW_NONE;
    }

    @Override
    protected BaseAdapter getListAdapter() {
        final List<Term> list = getTerms();
        return new SingleValueAdapter<Term>(list, ctx, null, 0) {
            @Override
            protected String getTextFor(Term model) {
                // Two document types show fixed localized titles instead of the stored one; every
                // other term shows getTitle().
                if(model.getDocumentType().equals(Strings.TERMS_AND_CONDITION))
                    return ctx.getString(R.string.terms_and_conditions_title);
                if(model.getDocumentType().equals(Strings.SALES_CONDITIONS))
                    return ctx.getString(R.string.sales_conditons_title);

                return model.getTitle();
            }

            @Override
            protected boolean enableArrows() {
                return true;
            }

            @Override
            protected View.OnClickListener getModelListener(final int position) {
                return new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Term selected = list.get(position);
                        // The bundle carries the numeric tab for customStackId, the stack id
                        // itself, the row's displayed label and the term's condition value.
                        Bundle bundle = new Bundle();
                        bundle.putInt("tn", CustomTabManager.DefaultTabs.fromString(customStackId).getValue());
                        bundle.putString("tab", customStackId);
                        bundle.putString("trs", getTextFor(selected));
                        bundle.putString("c", selected.getCondition());
                        stackManager.startFragment(InfoWebFragment.class, bundle, customStackId);
                    }
                };
            }
        };
    }

    /**
     * If the query throws SQLException the trace is printed and an empty list is returned, so the
     * screen shows no rows.
     */
    private List<Term> getTerms() {
        List<Term> list = new ArrayList<Term>();
        try {
            list = DatabaseManager.dao(Term.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected boolean disablePadding() {
        return true;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {

    }

    @Override
    protected int getTitleResource() {
        return R.string.terms_and_conditions;
    }
}
