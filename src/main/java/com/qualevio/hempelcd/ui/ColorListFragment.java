/*
 * Lists the multitint colours for one product and colour system, and pins the currently chosen
 * entry at the top. init reads colorSystemId and current from the bundle and loads that entry.
 * getWhereProvider filters the database by product, colour system and search text, and leaves the
 * pinned entry out. The provider from getProvider then puts the pinned entry back as the first row
 * of the first page. The adapter built in getListAdapter downloads the whole list, shows a
 * progress dialog meanwhile, paints each row with its RGB colour, and checks on click whether the
 * colour can be made. submitQuery stores the trimmed query and refreshes the adapter, which
 * re-runs the pinning.
 */
package com.qualevio.hempelcd.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.adapters.DataDownloadListAdapter;
import com.qualevio.hempelcd.adapters.DataProviderListWithSingleValueAdapter;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataProvider;
import com.qualevio.hempelcd.framework.DataProviderImpl;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataListDownloadedListener;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ColorListFragment extends ListViewWithChoosenProductFragment<Multitint> {

    /**
     * Colour system id from the bundle; used both in the database filter and in the server
     * download request.
     */
    private int colorSystemId;
    /**
     * Loaded in init only when current > 0, and stays null otherwise or when the lookup fails;
     * every pinning branch tests it.
     */
    private Multitint currentMultitint;
    private DoubleProgressDialog dialog;
    /**
     * Stays false until the first adapter is built; each later call to getListAdapter marks its
     * new adapter with setWasDownloadRun(true).
     */
    private boolean wasInitialized;
    private DataProviderListWithSingleValueAdapter<Multitint> currentAdapter;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);

        colorSystemId = bundle.getInt("colorSystemId");
        current = bundle.getInt("current");
        dialog = new DoubleProgressDialog();
        // A current value of zero or less means nothing is selected, so no lookup is done.
        if (current > 0) {
            try {
                currentMultitint = DatabaseManager.dao(Multitint.class).queryForId(current);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getTextFor(Multitint element) {
        return element.getBase();
    }

    @Override
    protected Class<Multitint> getClazz() {
        return Multitint.class;
    }

    @Override
    public CustomTabManager.DefaultTabs getTabNumber() {
        return CustomTabManager.DefaultTabs.NONE;
    }

    @Override
    protected BaseAdapter getListAdapter() {

        currentAdapter = new DataProviderListWithSingleValueAdapter<Multitint>(ctx, 0, lv, Multitint.class, getProvider()) {
            @Override
            protected void setViewValues(View convertView, Multitint element) {
                super.setViewValues(convertView, element);

                View colorRect = convertView.findViewById(R.id.color_rect);
                // Alpha is fixed at 255 and the channels come from the entry; for example R=200,
                // G=30, B=30 gives an opaque red swatch.
                colorRect.setBackgroundColor(Color.argb(255, element.getR(), element.getG(), element.getB()));
                colorRect.setVisibility(View.VISIBLE);
                Utils.hideArrow(convertView);
                // The checked state and the divider argument (0 when current, 1 otherwise) both
                // follow this comparison with the current id.
                boolean isCurrent = element.id == current;
                Utils.setFilterViewChecked(ctx, convertView, isCurrent);
                Utils.setDividerFromCurrent(convertView, isCurrent ? 0 : 1, 1);
            }

            @Override
            protected void onDownloadStarted() {
                dialog.display(ctx, null, 1, 2, true);
                // After 500 ms the refresh indicator is turned on, but only if the download is
                // still running, so short downloads never show it.
                fragmentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDownloadingNow()) {
                            setRefreshing(true);
                        }
                    }
                }, 500);
            }

            @Override
            protected void onDownloadFinished(boolean success) {
                super.onDownloadFinished(success);
                dialog.onProgress(0, 1);
            }

            @Override
            protected String getTextFor(Multitint element) {
                // Rows show the colour name, while the fragment's own getTextFor returns the base.
                return element.getColor();
            }

            @Override
            protected View.OnClickListener getModelListener(final int position) {
                // Wraps the superclass listener, which runs only when all three checks below pass.
                final View.OnClickListener listener = super.getModelListener(position);
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Multitint element = getItem(position);
                        // The checks run in order. An empty base needs a special procedure. The
                        // literal base "XXXXX" means the colour can't be made. A missing SKU also
                        // needs a special procedure. Any other entry goes on to the original
                        // listener.
                        if (Strings.isEmpty(element.getBase())) {
                            DialogUtils.showInfoDialog(ctx, 0, R.string.requires_special_procedure);
                        } else if (element.getBase().equals("XXXXX")) {
                            DialogUtils.showInfoDialog(ctx, 0, R.string.color_cant_be_made);
                        } else {
                            ProductSku skuForMultitint = DatabaseQueries.getSkuForMultitint(element);
                            if (skuForMultitint == null)
                                DialogUtils.showInfoDialog(ctx, 0, R.string.requires_special_procedure);
                            else {
                                listener.onClick(v);
                            }
                        }
                    }
                };
            }

            @Override
            protected String getCallbackTag() {
                return "MULTITINT";
            }

            @Override
            protected DataDownloadListAdapter.DownloadType isDownloadEnabled() {
                return DataDownloadListAdapter.DownloadType.ALL;
            }

            @Override
            protected void downloadListWithCallback(int pageIndex, OnDataListDownloadedListener<Multitint> callback) {
                // Only the product id and colorSystemId are sent; pageIndex is not used, which
                // matches the ALL download type above.
                Services.getInstance(getActivity()).getMultiTintList(product.id, colorSystemId, callback);
            }

            @Override
            public void orgNotifyDataSetChanged() {

                // On each refresh the pinned entry is moved to index 0 when there is no query or
                // when its lowercased colour contains the query. For example, query "blu" with
                // colour "Blue" gives "blue", which contains "blu", so the entry is pinned.
                String query = searchWidgetManager.getQuery();
                if (currentMultitint != null && (TextUtils.isEmpty(query) || currentMultitint.getColor().toLowerCase().contains(query))) {
                    // Removing the entry before inserting it keeps it from appearing twice.
                    getElements().remove(currentMultitint);
                    getElements().add(0, currentMultitint);
                }
                setSearchViewVisibility(getElements());
                super.orgNotifyDataSetChanged();

                // When the fragment has a view, the dialog is hidden 500 ms after the refresh;
                // otherwise it is hidden at once.
                final View view = ColorListFragment.this.getView();
                if (view != null)
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                        }
                    }, 500);
                else
                    dialog.hide();
            }

            @Override
            protected void onLastElementLoad() {
            }
        };

        if (wasInitialized) {
            currentAdapter.setWasDownloadRun(true);
        }
        currentAdapter.initElements();
        wasInitialized = true;

        return currentAdapter;
    }

    @Override
    public void submitQuery(String submittedQuery) {
        // The query is trimmed before it is stored, so "  red " searches for "red" in both the
        // where clause and the pinning test.
        String trimmed = submittedQuery.trim();
        searchWidgetManager.setQuery(trimmed);
        setEmptyViewVisibilityBasedOnQuery();
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    private DataProvider<Multitint> getProvider() {

        // The provider's filter and ordering both come from this fragment, with rows ordered by
        // the color column.
        return new DataProviderImpl<Multitint>(ctx, Multitint.class, getWhereProvider(), new DatabaseQueries.OrderByQuery(getOrderBy(), true)) {
            @Override
            public List<Multitint> getData(int page, int limit, Cont<Long> count) {
                return runQuery(page, limit, count);
            }

            @Override
            public List<Multitint> runQuery(int offset, int limit, Cont<Long> count) {
                // With a pinned entry, the first page reads limit - 1 rows and prepends the pinned
                // one, so the page still holds limit items: limit 20 gives 19 database rows plus
                // the pinned entry. Later pages read from offset - 1 with limit - 1; offset 20
                // reads 19 rows starting at row 19.
                if (currentMultitint != null) {
                    if (offset == 0) {
                        List<Multitint> list = DatabaseQueries.getList(Multitint.class, offset, limit - 1, ColorListFragment.this.getWhereProvider(), getOrderBy(), count);
                        list.add(0, currentMultitint);
                        return list;
                    } else {
                        return DatabaseQueries.getList(Multitint.class, offset - 1, limit - 1, ColorListFragment.this.getWhereProvider(), getOrderBy(), count);
                    }
                } else
                    return DatabaseQueries.getList(Multitint.class, offset, limit, ColorListFragment.this.getWhereProvider(), getOrderBy(), count);
            }
        };
    }

    private Where<Multitint, Integer> getWhereProvider() {

        // Built fresh on each call so that it reflects the current query and pinned entry. On an
        // SQLException the trace is printed and the where clause is returned as far as it was
        // built.
        Where<Multitint, Integer> multitintIntegerWhere = DatabaseManager.dao(Multitint.class).queryBuilder().where();
        try {
            multitintIntegerWhere = multitintIntegerWhere.eq(Strings.productId, product.getId()).and().eq(Strings.colorSystemId, colorSystemId);
            // Leaving the pinned id out of the database results is what lets runQuery add it by
            // hand without duplicating it.
            if (currentMultitint != null)
                multitintIntegerWhere = multitintIntegerWhere.and().ne(Strings.id, current);
            String query = searchWidgetManager.getQuery();
            if (!TextUtils.isEmpty(query))
                multitintIntegerWhere = multitintIntegerWhere.and().like(getOrderBy(), "%" + query + '%');
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return multitintIntegerWhere;
    }

    @Override
    protected String getCallbackId() {
        return "MULTITINT";
    }

    @Override
    protected String getClauseField() {
        // The clause field and the order column are both "color".
        return "color";
    }

    @Override
    protected int getEmptySearchMsg() {
        return R.string.no_colors_found;
    }

    @Override
    protected String getOrderBy() {
        return "color";
    }

    @Override
    protected int getSearchHint() {
        return R.string.search_color;
    }

    @Override
    protected int getTitleResource() {
        return R.string.color;
    }

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons icons) {
    }
}
