/*
 * Static helpers shared by the app's screens. They cover stream and number formatting,
 * relative-time labels, and navigation that packs ids into a Bundle and hands a fragment class to
 * the TabDependentBackStackManager singleton. They also copy address fields between Address
 * objects and form widgets, run ORMLite queries scoped to one product, toggle the keyboard and
 * view visibility, and fill the order summary and handling-fee hint. startTime and endTime share
 * one static timestamp and must be called in that order. The address form helpers rely on
 * DetailsListLayoutCreator holding its widgets at fixed indexes 0 to 10.
 */
package com.qualevio.hempelcd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.DeliveryAddress;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.LocaleManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.framework.TabDependentBackStackManager;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.JsonUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.ui.AddressFragment;
import com.qualevio.hempelcd.ui.CountryListFragment;
import com.qualevio.hempelcd.ui.CustomTabManager;
import com.qualevio.hempelcd.ui.ListViewFragment;
import com.qualevio.hempelcd.ui.MainFragmentActivity;
import com.qualevio.hempelcd.ui.OrderSummaryFragment;
import com.qualevio.hempelcd.ui.ProductCardFragment;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;
import com.qualevio.hempelcd.viewmakers.ViewHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mukesh.countrypicker.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Reads the whole stream as UTF-8 in chunks of 1024 chars and returns the text; a null stream
     * gives an empty string. The stream is closed in the finally block even when reading throws,
     * so callers cannot read it again afterwards.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        String data = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            data = writer.toString();
        }
        return data;
    }

    /**
     * strings holds unit labels in the same order as values: seconds, minutes, hours, days, weeks,
     * then months and years. The loop starts at the last label and returns the largest unit whose
     * whole count is non-zero. With seven labels, a gap of 90 minutes gives values 5400, 90, 1, 0
     * and so on, and the result is "1 " + strings[2]. A gap under one second returns an empty
     * string. Passing fewer labels caps the largest unit that can be chosen.
     */
    public static String getTimeAgo(Date date, String[] strings) {
        Date now = new Date();
        long[] values = new long[7];

        // TO SECONDS
        values[0] = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - date.getTime());
        values[1] = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - date.getTime());
        values[2] = TimeUnit.MILLISECONDS.toHours(now.getTime() - date.getTime());
        values[3] = TimeUnit.MILLISECONDS.toDays(now.getTime() - date.getTime());
        // Derived units truncate: 13 days is 1 week, 8 weeks is 2 months of four weeks each, and a
        // year here is twelve such months, i.e. 48 weeks.
        values[4] = values[3] / 7;
        values[5] = values[4] / 4;
        values[6] = values[5] / 12;

        for (int i = strings.length - 1; i >= 0; i--) {
            if (values[i] != 0) {
                return values[i] + " " + strings[i];
            }
        }
        return "";
    }

    /**
     * Opens OrderSummaryFragment for the order in read-only mode. The tab name is stored under
     * "tab" in the arguments and is also the back-stack key.
     */
    public static void startOrderView(Order order, MainFragmentActivity ctx, CustomTabManager.DefaultTabs orders) {
        Bundle bundle = new Bundle();
        bundle.putInt("DATA", order.getId());
        bundle.putBoolean("READ_ONLY", true);
        bundle.putString("tab", orders.toString());
        TabDependentBackStackManager.getInstance().startFragment(OrderSummaryFragment.class, bundle, orders.toString());
    }

    /**
     * Sends the sign-up JSON through Services and acts only in the raw callback. Success is read
     * from the response's success flag, not from the HTTP code, and a null response counts as
     * failure.
     */
    public static void handleSignUpRequest(JsonObject object, final MainFragmentActivity ctx) {
        FlurryLogger.signUp();

        Services.getInstance(ctx).signUp(object, new OnDataDownloadedListener<User>() {
            @Override
            public void onDataDownloadedSuccess(User data, JsonObject jsonObject) {

            }

            @Override
            public void onDataDownloadedRaw(JsonObject jsonObject, int responseCode, boolean success) {
                checkForSuccess(jsonObject);
            }

            // On success it pops the current screen with onBackPressed and then shows the info
            // dialog; on failure it posts a long toast to the UI thread.
            public void checkForSuccess(JsonObject jsonObject) {
                if (jsonObject != null && JsonUtils.optBoolean(jsonObject, Strings.success)) {
                    ctx.onBackPressed();
                    DialogUtils.showInfoDialog(ctx, R.string.signUp_success_title, R.string.signUp_success, null);
                } else {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx, R.string.signUp_fail, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Always two decimals, rounded. String.format uses the default locale, so 3.456 can come out
     * as "3.46" or "3,46".
     */
    public static String doubleToString(double dbl) {
        return String.format("%.2f", dbl);
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    public static boolean isNonEmpty(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * Sorts SKUs by the numeric value of canCapacity, smallest first, so "2.5" sorts before "10".
     * A null SKU or a capacity that fails to parse (null, empty or non-numeric) compares as equal
     * to the other SKU.
     */
    public static final Comparator<ProductSku> SKU_COMPARATOR = new Comparator<ProductSku>() {
        @Override
        public int compare(ProductSku sku1, ProductSku sku2) {
            if (sku1 == null || sku2 == null)
                return 0;

            try {
                double capacity1 = Double.parseDouble(sku1.canCapacity);
                double capacity2 = Double.parseDouble(sku2.canCapacity);
                return Double.compare(capacity1, capacity2);
            } catch (Exception e) {
                return 0;
            }
        }
    };

    /**
     * A case-insensitive match on "poland" gives "PL"; every other name, including an empty one,
     * gives "DE". A null name throws NullPointerException.
     */
    public static String getCountryCode(String countryName) {
        if (countryName.toLowerCase().equals("poland")) {
            return "PL";
        } else {
            return "DE";
        }
    }

    /**
     * Tries the market: scheme first, so an installed store app opens this package's listing. If
     * no activity handles it, the method falls back to the Play Store web page. The flags keep the
     * store screen out of this app's back history and task.
     */
    public static void openRateApp(Activity a) {
        Uri uri = Uri.parse("market://details?id=" + a.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            a.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            a.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + a.getPackageName())));
        }
    }

    /**
     * Opens AddressFragment for an existing address by its id. showTabs is passed through for the
     * fragment to read, and tab is the back-stack key.
     */
    public static void startAddressFragment(MainFragmentActivity ctx, Address address, String tab, boolean showTabs) {
        Bundle args = new Bundle();
        args.putInt("DATA", address.getId());
        args.putString("tab", tab);
        args.putBoolean("showTabs", showTabs);

        TabDependentBackStackManager.getInstance().startFragment(AddressFragment.class, args, tab);
    }

    /**
     * Finishes the activity, starts the package's launch intent, then exits the process with
     * status 0. The app therefore comes back in a fresh process with all static state reset, such
     * as the time field below. No code after this call runs.
     */
    public static void restartActivity(Activity a) {
        Intent mStartActivity = a.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(a.getApplicationContext().getPackageName());
        a.finish();
        a.startActivity(mStartActivity);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Parses dbl, scales it by multi and appends the unit, so ("2.5", 4, "kg") gives "10.00 kg". A
     * non-numeric dbl throws NumberFormatException and a null one throws NullPointerException.
     */
    public static String doubleToStringWithUnit(String dbl, double multi, String symbol) {
        return String.format("%s %s", doubleToString(Double.valueOf(dbl) * multi), symbol);
    }

    /**
     * Same format without scaling, so (3, "l") gives "3.00 l".
     */
    public static String doubleToStringWithUnit(double dbl, String symbol) {
        return String.format("%s %s", doubleToString(dbl), symbol);
    }

    /**
     * Reads the form back into the address by fixed index: 0 label, 1 company, 2 full name, 3
     * street, 4 city, 5 postal code, 6 country, 7 state, 8 mobile, 9 notes, and the switch at 10
     * for the default flag. This order must match insertAddressFieldsToCreator and the layout the
     * creator built.
     */
    public static void setAddressFieldsFromInput(Address address, DetailsListLayoutCreator c) {
        address.label = c.getInputField(0).getText().toString();
        address.companyName = c.getInputField(1).getText().toString();
        address.fullName = c.getInputField(2).getText().toString();
        address.address = c.getInputField(3).getText().toString();
        address.city = c.getInputField(4).getText().toString();
        address.postalCode = c.getInputField(5).getText().toString();
        address.country = c.getInputField(6).getText().toString();
        address.state = c.getInputField(7).getText().toString();
        address.mobile = c.getInputField(8).getText().toString();
        address.notes = c.getInputField(9).getText().toString();
        address.isDefault = c.getSwitchAt(10).isChecked();
    }

    /**
     * Edits the existing layout params in place, so the button's parent must use
     * MarginLayoutParams or the cast throws. The new margins apply on the next layout pass.
     */
    public static void setMargins(Button btn, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
        params.setMargins(l, t, r, b);
    }

    /**
     * Passes the full locale string, such as "en_US", to LocaleManager.toServerLang, whereas
     * getDisplayLang passes only the language code, such as "en".
     */
    public static String getDeviceLang() {
        String country = Locale.getDefault().toString();
        return LocaleManager.toServerLang(country);
    }

    public static String getDisplayLang() {
        String lang = Locale.getDefault().getLanguage();
        return LocaleManager.toServerLang(lang);
    }

    /**
     * The id must exist under view and belong to a TextView; a missing id gives a
     * NullPointerException.
     */
    public static void setText(View view, int id, String value) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(value);
    }

    /**
     * valueRes is a string resource id, resolved by TextView.setText(int).
     */
    public static void setText(View view, int id, int valueRes) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(valueRes);
    }

    /**
     * Shorter overloads: this one adds no search filter, and the next one also orders by
     * uniqueField itself.
     */
    public static <T> List<T> getDatabaseListForProduct(Product product, Class<T> tClass, String uniqueField) throws SQLException {
        return getDatabaseListForProduct(product, tClass, uniqueField, null);
    }
    public static <T> List<T> getDatabaseListForProduct(Product product, Class<T> tClass, String uniqueField, ListViewFragment listView) throws SQLException {
        return getDatabaseListForProduct(product, tClass, uniqueField, listView, uniqueField);
    }

    /**
     * Returns rows of tClass for the product, grouped by uniqueField so each distinct value
     * appears once, ascending by orderBy. With uniqueField "color", for example, the result holds
     * one row per color of the product. A given list fragment receives the Where through setSearch
     * before prepare, so its conditions become part of the query.
     */
    public static <T> List<T> getDatabaseListForProduct(Product product, Class<T> tClass, String uniqueField, ListViewFragment listView, String orderBy) throws SQLException {
        Dao<T, Integer> dao = DatabaseManager.dao(tClass);
        QueryBuilder<T, Integer> preQueryBuilder = dao.queryBuilder();
        preQueryBuilder.groupBy(uniqueField);
        preQueryBuilder.orderBy(orderBy, true);
        Where<T, Integer> where = preQueryBuilder.where().eq("productId", product.getId());
        // Grouping by id merges nothing. For any other column, rows with an empty value would
        // otherwise form their own group, so they are excluded.
        if (!uniqueField.equals("id"))
            where = where.and().not().eq(uniqueField, "");

        if (listView != null)
            listView.setSearch(where);

        PreparedQuery<T> qBuilded = preQueryBuilder.prepare();
        return dao.query(qBuilded);
    }

    /**
     * Re-parses the view's current text as HTML. The text goes through toString first, so any
     * spans it already had are lost.
     */
    public static void htmlize(TextView tv){
        tv.setText(Html.fromHtml(tv.getText().toString()));
    }

    /**
     * Context.getColor exists from API 23 (M); older versions use Resources.getColor, which
     * ignores the theme.
     */
    public static int getColor(Context context, int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Shows margin_from_current only on the last row (pos == size - 1) and uses GONE elsewhere, so
     * with size 3 it shows only at pos 2. Rows without that view are left alone.
     */
    public static void setDividerFromCurrent(View view, int pos, int size) {
        View marginFromCurrent = view.findViewById(R.id.margin_from_current);
        if (marginFromCurrent != null) {
            marginFromCurrent.setVisibility(pos != size - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Components are 0 to 255, as Color.rgb expects, and alpha is fully opaque. The view must
     * contain color_rect.
     */
    public static void setColorRect(View view, int r, int g, int b) {
        View rect = view.findViewById(R.id.color_rect);
        rect.setBackgroundColor(Color.rgb(r, g, b));
        rect.setVisibility(View.VISIBLE);
    }

    /**
     * If the text view has its own hint, the star goes on it. Otherwise the hint is taken to live
     * on the TextInputLayout two parents up, and the star goes there; the cast throws if that
     * grandparent is another type.
     */
    public static void addStar(TextView view) {
        if (view != null && view.getHint() != null) {
            view.setHint(Html.fromHtml(getStringWithStar(view.getHint().toString())));
        } else {
            addStar((TextInputLayout) view.getParent().getParent());
        }
    }

    public static void addStar(TextInputLayout view) {
        if (view != null && view.getHint() != null) {
            view.setHint(Html.fromHtml(getStringWithStar(view.getHint().toString())));
        }
    }

    /**
     * Appends a red asterisk as an HTML font tag, meant for Html.fromHtml. addStar passes the
     * hint's plain text, where an earlier star shows as a trailing "*", so repeated addStar calls
     * add only one star.
     */
    public static String getStringWithStar(String hint) {
        if (!hint.endsWith("*")) {
            String star = "<font color=\"#e30613\">*</font>";
            hint = hint + star;
        }
        return hint;
    }

    /**
     * Rows without an arrow view are ignored.
     */
    public static void hideArrow(View view) {
        View arrow = view.findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty input is invalid. Otherwise the whole sequence must match Android's
     * EMAIL_ADDRESS pattern, so leading or trailing spaces make it fail.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Colours the selected tab's title in the theme blue and the others in the black text colour.
     * It replaces any tab-change listener already on the host, so a caller's own listener must be
     * passed as tabHostListener; that listener runs first. Every tab view must contain
     * android.R.id.title as a TextView.
     */
    public static void setActiveColor(final TabHost tabHost, Context c, final TabHost.OnTabChangeListener tabHostListener) {
        final int selectedColor = getColor(c, R.color.blue_theme_color);
        final int defaultColor = getColor(c, R.color.black_text_color);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (tabHostListener != null) {
                    tabHostListener.onTabChanged(s);
                }

                // Every title is reset before the current one is highlighted, so the previously
                // selected tab loses its colour.
                for (int j = 0; j < tabHost.getTabWidget().getChildCount(); j++) {
                    ((TextView) tabHost.getTabWidget().getChildAt(j).findViewById(android.R.id.title)).setTextColor(defaultColor);
                }

                ((TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(selectedColor);
            }
        });

        // Colours the tabs once right away, because the listener fires only on later tab changes.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(tabHost.getCurrentTab() == i ? selectedColor : defaultColor); // selected
        }
    }

    public static void enableHintAnimationAtStart(final TextInputLayout layout) {
        /* This method will prevent hint from being animated at start. */
        layout.setHintAnimationEnabled(false);

        // The posted Runnable runs after the current message-queue pass, so setText calls made in
        // the same pass move the hint without animation. Animation is enabled again for later user
        // input.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setHintAnimationEnabled(true);
            }
        });
    }

    /**
     * Copies fields from the AddressHolder stored as the view's tag, so the tag must be that
     * holder or the cast throws. Unlike setAddressFieldsFromInput, notes and the isDefault switch
     * are not copied.
     */
    public static void saveAddress(View v, Address address) {
        AddressHolder adapterAddress = (AddressHolder) v.getTag();
        address.address = adapterAddress.address.getText().toString();
        address.companyName = adapterAddress.companyName.getText().toString();
        address.country = adapterAddress.country.getText().toString();
        address.fullName = adapterAddress.fullName.getText().toString();
        address.label = adapterAddress.label.getText().toString();
        address.mobile = adapterAddress.mobile.getText().toString();
        address.postalCode = adapterAddress.postalCode.getText().toString();
        address.state = adapterAddress.state.getText().toString();
        address.city = adapterAddress.city.getText().toString();
    }

    /**
     * Row holder for address inputs. getFields returns seven of the inputs, leaving out label,
     * state and the switch.
     */
    private static class AddressHolder {
        EditText label, fullName, address;
        EditText city;
        EditText state;
        EditText postalCode;
        EditText country;
        EditText mobile;
        EditText companyName;
        Switch isDefault;

        public EditText[] getFields() {
            return new EditText[]{fullName, companyName, address, postalCode, city, country, mobile};
        }
    }

    /**
     * One global start timestamp shared by startTime and endTime, so overlapping measurements
     * overwrite each other.
     */
    private static long time;

    public static void startTime() {
        time = System.currentTimeMillis();
    }

    /**
     * Logs the seconds elapsed since the last startTime under logKey. Dividing by 1000. keeps the
     * fraction, so 1534 ms logs 1.534 seconds. Without a prior startTime, time is 0 and the figure
     * is the whole epoch time.
     */
    public static void endTime(String logKey) {
        Log.d(logKey, "Event took " + (System.currentTimeMillis() - time) / 1000. + " seconds.");
    }

    /**
     * Accepts a ProductSku or a Product. A SKU is replaced by its product first, so both open the
     * same product card, and any other type does nothing. The fragment starts with a null tab key.
     */
    public static void startProductCardFragmentFor(Object item, MainFragmentActivity ctx) {
        Bundle args = new Bundle();

        if (item instanceof ProductSku) {
            item = ((ProductSku) item).getProduct();
        }

        if (item instanceof Product) {
            args.putInt(Strings.productId, ((Product) item).getId());
            TabDependentBackStackManager.getInstance().startFragment(ProductCardFragment.class, args, null);
        }
    }

    /**
     * @param iDrawable Drawable which will be returned
     * @return Old drawble with fixed bounds
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Drawable getCompoundDrawable(Drawable iDrawable) {
        // setCompoundDrawables draws a drawable only within the bounds set on it, so these are set
        // to the intrinsic size. The same instance is changed and returned.
        int h = iDrawable.getIntrinsicHeight();
        iDrawable.setBounds(0, 0, iDrawable.getIntrinsicWidth(), h);
        return iDrawable;
    }

    /**
     * Runs on the UI thread (at once if already there), waits 500 ms, then hides the soft keyboard
     * for the given view's window. When view is null it uses the currently focused view instead,
     * and with no focused view it does nothing. The one-element array lets the runnable replace
     * the target, because captured locals must be final.
     */
    public static void hideKeyboard(final Activity ctx, final View view) {
        final View[] v = {view};

        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (view == null) {
                    v[0] = ctx.getCurrentFocus();
                }

                if (v[0] != null) {
                    imm.hideSoftInputFromWindow(v[0].getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * After the same 500 ms wait, toggles the soft input, sets the window's mode to keep it always
     * visible, and requests it for view when one is given. toggleSoftInput flips the current
     * keyboard state rather than only showing it.
     */
    public static void showKeyboard(final Activity ctx, final View view) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                if (view != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Builds an ACTION_SEND of type message/rfc822 so the chooser lists mail apps, with
     * chooserTitle shown above the list. A null address becomes an empty recipient, and a null
     * subject or body is left out.
     */
    public static void sendEmail(Activity from, String email, String subject, String message, String chooserTitle) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String recipient = email == null ? "" : email;
        emailIntent.setDataAndType(Uri.parse("mailto: " + recipient), "message/rfc822");
        // Mail apps take a SEND's recipients from EXTRA_EMAIL.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        if (subject != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (message != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        }

        from.startActivity(Intent.createChooser(emailIntent, chooserTitle));
    }

    /**
     * The SKU's own currency wins when non-empty; otherwise the logged-in user's currency is used,
     * which needs a logged-in user.
     */
    public static String getCurrencyFromSkuOrUser(ProductSku sku) {
        return isNonEmpty(sku.currency) ? sku.currency : User.getLoggedUser().getCurrency();
    }

    /**
     * Fills the form in the same index order that setAddressFieldsFromInput reads. A
     * DeliveryAddress with no full name yet is first passed to DeliveryAddress.setData together
     * with the logged-in user's default address. Field 6 shows the country's display name instead
     * of its stored code.
     */
    public static void insertAddressFieldsToCreator(Address address, DetailsListLayoutCreator c) {
        Address defaultAddress = User.getLoggedUser().getDefaultAddress();
        if (address.fullName == null && defaultAddress != null && address instanceof DeliveryAddress) {
            DeliveryAddress.setData(defaultAddress, address);
        }

        c.getInputField(0).setText(address.label);
        c.getInputField(1).setText(address.companyName);
        c.getInputField(2).setText(address.fullName);
        c.getInputField(3).setText(address.address);
        c.getInputField(4).setText(address.city);
        c.getInputField(5).setText(address.postalCode);
        c.getInputField(6).setText(getCountry(address));
        c.getInputField(7).setText(address.state);
        c.getInputField(8).setText(address.mobile);
        c.getInputField(9).setText(address.notes);
        c.getSwitchAt(10).setChecked(address.isDefault);
    }

    /**
     * Treats address.country as an ISO code and returns the country picker's name for it. An
     * unknown code is returned as stored, and a null address or empty country gives an empty
     * string.
     */
    public static String getCountry(Address address) {
        if (address == null) {
            return "";
        }
        if (!Strings.isEmpty(address.country)) {
            Country countryByISO = Country.getCountryByISO(address.country);
            return countryByISO == null ? address.country : countryByISO.getName();
        } else return "";
    }

    /**
     * ORs the underline flag into the existing paint flags, so the other flags stay set.
     */
    public static void underline(TextView view) {
        if (view != null) {
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Height in pixels from Display.getSize, in the current orientation; getScreenX returns the
     * width the same way.
     */
    public static int getScreenY(Activity c) {
        Display display = c.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getScreenX(Activity c) {
        Display display = c.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * The scroll target is the view's top (bottom minus height) plus the screen height less the
     * scroll_fix dimension. A view with top 800 on a 1920 px screen with scroll_fix 200 px gives
     * 800 + 1720 = 2520, which ScrollView clamps to its range. Posting waits for layout, so
     * getBottom and getHeight hold current values.
     */
    public static void scrollViewTo(Activity context, ScrollView mScrollView, View view) {
        final int height = getScreenY(context) - (int) context.getResources().getDimension(R.dimen.scroll_fix);
        final ScrollView scrollView = mScrollView;
        final View finalView = view;
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, finalView.getBottom() + height - finalView.getHeight());
            }
        });
    }

    /**
     * Writes weights and quantity with the user's units, then the money fields in the user's
     * currency, and returns the same order. For a reorder, the fee stored on the order is
     * subtracted from the payment to get the subtotal. For a new order, the fee comes from
     * DatabaseQueries.getHandlingFee and the subtotal is the payment as is. The total adds the fee
     * back whenever one exists. For example, a reorder with payment 120 and fee 20 shows 100.00,
     * 20.00 and 120.00.
     */
    public static Order fillSummaryWithData(View view, Order order, boolean reorder) {
        order.getTotalData();
        ViewHelper.setText(view, R.id.summary_total_gross_weight_unit, User.getLoggedUser().getMassUnit());
        ViewHelper.setText(view, R.id.summary_total_gross_weight_value, order.getTotalGrossWeightString());
        ViewHelper.setText(view, R.id.summary_total_quantity_unit, User.getLoggedUser().getQuantityUnit());
        ViewHelper.setText(view, R.id.summary_total_quantity_value, order.getTotalQuantityString());
        ViewHelper.setText(view, R.id.summary_total_net_weight_unit, User.getLoggedUser().getMassUnit());
        ViewHelper.setText(view, R.id.summary_total_net_weight_value, order.getTotalNetWeightString());

        ViewHelper.setText(view, R.id.summary_total_units, doubleToString(order.getTotalUnits()));
        double price = order.getTotalData().payment;
        double handlingFee = 0;
        String currency = User.getLoggedUser().getCurrency();
        ViewHelper.setText(view, R.id.summary_subtotal_units_unit, currency);

        Double handlingFeeObject = reorder ? order.getHandlingFee() : DatabaseQueries.getHandlingFee();

        if (handlingFeeObject != null) {
            handlingFee = handlingFeeObject;
        }
        if (reorder && handlingFeeObject != null) {
            price -= handlingFee;
        }
        ViewHelper.setText(view, R.id.summary_subtotal_units, doubleToString(price));

        ViewHelper.setText(view, R.id.summary_small_delivery_unit, currency);
        // With no fee the fee field is left as it was, not cleared.
        if (handlingFeeObject != null) {
            ViewHelper.setText(view, R.id.summary_small_delivery, doubleToString(handlingFee));
        }

        ViewHelper.setText(view, R.id.summary_total_amount_unit, currency);
        ViewHelper.setText(view, R.id.summary_total_amount, doubleToString(handlingFeeObject != null ? price + handlingFee : price));

        ViewHelper.setText(view, R.id.summary_freight_charge_unit, currency);
        ViewHelper.setText(view, R.id.summary_freight_charge, doubleToString(order.getTotalData().deliveryCost));
        return order;
    }

    /**
     * Shows the check mark (INVISIBLE when off, so the row keeps its space), hides the arrow and
     * colours the title blue; unchecked reverses all three. The title is looked up as R.id.title,
     * then R.id.text, and any missing view is skipped.
     */
    public static void setFilterViewChecked(Context context, View view, boolean checked) {
        View isChecked = view.findViewById(R.id.isChecked);
        if (isChecked != null) {
            isChecked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
        View arrow = view.findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(checked ? View.GONE : View.VISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.title);
        if (textView == null) {
            textView = (TextView) view.findViewById(R.id.text);
        }
        if (textView != null) {
            textView.setTextColor(context.getResources().getColor(checked ? R.color.blue_theme_color : R.color.black_text_color));
        }
    }

    /**
     * Reuses a recycled row and inflates single_value_list_element only when convert is null. A
     * recycled view must come from the same layout so that R.id.text exists. Inflating with a null
     * parent ignores the root's layout params.
     */
    public static View getSingleValueView(Activity activity, View convert, String text) {
        if (convert == null)
            convert = activity.getLayoutInflater().inflate(R.layout.single_value_list_element, null);

        TextView t = (TextView) convert.findViewById(R.id.text);
        t.setText(text);

        return convert;
    }

    /**
     * Sets the resting and focused hint colours of the enclosing TextInputLayout by writing its
     * private fields defaultHintTextColor and focusedTextColor through reflection. It uses a
     * single-entry ColorStateList, so the colour applies in every state. The layout is the parent
     * of editText or, if that is not one, the grandparent. A missing or inaccessible field is
     * caught and printed, which ends the update at that point.
     */
    public static void setInputTextLayoutColor(View editText, int color) {
        ViewParent inputTextLayout = editText.getParent();

        if (!(inputTextLayout instanceof TextInputLayout)) {
            inputTextLayout = inputTextLayout.getParent();
        }

        @SuppressWarnings("deprecation")
        ColorStateList cs = new ColorStateList(new int[][]{new int[]{0}}, new int[]{color});
        try {
            Field field = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
            field.setAccessible(true);
            field.set(inputTextLayout, cs);

            field = TextInputLayout.class.getDeclaredField("focusedTextColor");
            field.setAccessible(true);
            field.set(inputTextLayout, cs);

            ((View) inputTextLayout).invalidate();
            editText.invalidate();
            editText.requestFocus();
            editText.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid only for context menus built from an AdapterView, whose menu info is
     * AdapterContextMenuInfo. Other menu info makes the cast throw, and null menu info gives a
     * NullPointerException.
     */
    public static int getContextMenuPosition(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        return info.position;
    }

    /**
     * Opens CountryListFragment in "country" query mode, with the current language passed under
     * "selected" as the preselected entry.
     */
    public static void startLanguagePicker(TabDependentBackStackManager backStackManager, Language language) {
        Bundle bundle = new Bundle();
        bundle.putString("queryType", "country");
        bundle.putSerializable("selected", language);
        backStackManager.startFragment(CountryListFragment.class, bundle, null);
    }

    /**
     * Only the first AdditionalCost row is used. The message says the fee is waived once the full
     * threshold is reached, "a little more" from 80 % of it, and "more" below that. The hint shows
     * only when the client includes a handling fee and the threshold is a positive number.
     * Threshold and charge are inserted into the text. With no row stored yet, no hint shows.
     */
    public static void showAdditionalCostIfNeeded(View root, Order order, Context ctx) {
        try {
            List<AdditionalCost> costs = DatabaseManager.dao(AdditionalCost.class).queryForAll();
            AdditionalCost additionalCosts = costs.isEmpty() ? new AdditionalCost() : costs.get(0);
            TextView additionalChargeText = (TextView) root.findViewById(R.id.additional_charge_text);
            View additionalCharge = root.findViewById(R.id.additional_charge);
            // isHandling is a Boolean unboxed in the ternary, so a null result would throw
            // NullPointerException. The 0.8 query runs only when the 1.0 query is false.
            Boolean isHandling = DatabaseQueries.isHandlingFeeThresholdReached(1.0);
            int res = isHandling ? R.string.additional_cost_free :
                    DatabaseQueries.isHandlingFeeThresholdReached(0.8) ? R.string.additional_cost_little_more : R.string.additional_cost_more;

            if (User.getClientDetails().isIncludeHanlingFee() && !Double.isNaN(additionalCosts.getThreshold())
                    && additionalCosts.getThreshold() > 0) {

                String string = ctx.getString(res);

                additionalCharge.setVisibility(View.VISIBLE);
                additionalChargeText.setText(string);
                // The message is set first, then ViewHelper.insertHtmlValue receives the threshold
                // and charge as String.valueOf text, so a threshold of 500 appears as "500.0".
                ViewHelper.insertHtmlValue(additionalChargeText, String.valueOf(additionalCosts.getThreshold()), String.valueOf(additionalCosts.getCharge()));
            } else {
                additionalCharge.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE frees the view's layout space; a null view is ignored.
     */
    public static void setVisibleOrGone(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the view's layout space; a null view is ignored.
     */
    public static void setVisibleOrInvisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Always posts to the main looper's queue, even when called on the main thread, so the
     * runnable runs later. Activity.runOnUiThread would instead run it at once there. Each call
     * creates a new Handler.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
