/*
 * Builds vertical form layouts from a string-array resource, with one field per string and the
 * string shown as its hint. Configuration calls (field types, spinner data, arrow and label flags,
 * images, login styling) must come before makeLayoutFor, which reads them while building. A type
 * stored for each position decides whether a string becomes a text field, a tall edit field, a
 * spinner, a switch or a side-by-side pair. Text fields are wrapped in a floating-label container
 * and can also get an arrow row. Every created field is recorded in an ordered list of Id records,
 * and text fields are also kept in a numbered map that getInputField and the setAs helpers address
 * later.
 */
package com.qualevio.hempelcd.viewmakers;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.ui.EditTextWithoutErrorMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailsListLayoutCreator {

    /**
     * The index is the creation order among text and big fields only, counted by nextInputId, not
     * the array position; an unknown index returns null. Example: types NORMAL, SPINNER, NORMAL
     * give the two text fields indices 0 and 1.
     */
    public TextView getInputField(int i) {
        return inputFields.get(i);
    }

    /**
     * The index counts spinners in creation order across every layout built by this instance, so
     * the first spinner is 0 whatever its array position.
     */
    public Spinner getSpinner(int i) {
        return spinnerFields.get(i);
    }

    public enum TextSize {
        SMALL,MEDIUM,BIG
    }

    private Activity ctx;

    private ViewGroup rootView;

    public static enum FieldType {
        NORMAL, BIG, SPINNER, SWITCH, TEXT_FIELD, DOUBLE_WITH_CLICKABLE_TEXT
    }

    /**
     * Keyed by position within the string array, as read by getTypeField. Positions with no entry
     * are filled with NORMAL when a layout is built, and entries survive clearSettings, so they
     * carry into later layouts.
     */
    private Map<Integer, FieldType> fieldTypes;
    private Map<Integer, TextView> inputFields;
    /**
     * Spinner entries keyed by array position, filled by addSpinnerData and read when a SPINNER
     * position is built.
     */
    private Map<Integer, String[]> spinnerData;
    /**
     * Array positions that get an arrow row even when withArrow is false; emptied by
     * clearSettings.
     */
    private Set<Integer> singleWithArrow;
    /**
     * One Id per created field, in creation order, accumulating across layouts. Within the first
     * layout its index equals the array position, because every position, including each half of a
     * pair, adds exactly one record.
     */
    private List<Id> allCreatedViews;

    private List<Spinner> spinnerFields;

    /**
     * Next key for inputFields and the value of getInputCount; it is never reset, so numbering
     * continues across makeLayoutFor calls.
     */
    private int nextInputId = 0;

    private boolean isLoginScreen;

    /**
     * Record attached as the tag of a field and of its wrappers: arrayId is the string-array
     * resource the layout was built from, itemId the position within it, and view the inner field
     * rather than any wrapper.
     */
    public static class Id {
        public int arrayId;
        public int itemId;
        public View view;

        public Id(int arrayId, int itemId, View view) {
            this.arrayId = arrayId;
            this.itemId = itemId;
            this.view = view;
        }
    }


    /**
     * When true, edit fields are inflated for the label container and wrapped in a floating-label
     * layout, and the withArrow flag is then ignored for normal fields.
     */
    private boolean floatingLabels = true;

    public void setFloatingLabels(boolean floatingLabels) {
        this.floatingLabels = floatingLabels;
    }

    private boolean withArrow;

    public void setWithArrow(boolean withArrow) {
        this.withArrow = withArrow;
    }

    /**
     * When true, makeFields leaves the details container without its default background colour.
     */
    private boolean customBackground;

    public void setCustomBackground(boolean customBackground) {
        this.customBackground = customBackground;
    }

    private LinearLayout.LayoutParams textParams;
    private LinearLayout.LayoutParams bigTextParams;
    private ViewGroup.LayoutParams containerParams;
    private ViewGroup.LayoutParams dividerViewParams;

    /**
     * The int casts truncate dimension values to whole pixels. With isEditTextList false, every
     * normal field becomes a read-only TextView, but big fields stay editable.
     */
    public DetailsListLayoutCreator(Activity activity, boolean isEditTextList) {
        this.ctx = activity;
        fieldTypes = new HashMap<>();
        spinnerData = new HashMap<>();
        inputFields = new HashMap<>();
        singleWithArrow = new HashSet<>();
        allCreatedViews = new ArrayList<>();
        spinnerFields = new ArrayList<>();
        textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dividerViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ctx.getResources().getDimension(R.dimen.accountDetails_container_divider_height));
        bigTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ctx.getResources().getDimension(R.dimen.accountDetails_container_bigText_height));
        this.isEditTextList = isEditTextList;
    }
    public void setLoginScreen(boolean loginScreen) {
        isLoginScreen = loginScreen;
    }

    public boolean isEditTextList;

    public DetailsListLayoutCreator(Activity activity) {
        this(activity, true);
    }

    /**
     * The first parameter is used as the array position, matching getTypeField; calling this again
     * for a position replaces the earlier type.
     */
    public void addFieldDescription(int arrayId, FieldType fieldType) {
        fieldTypes.put(arrayId, fieldType);
    }

    public void addSpinnerData(int arrayId, int resId) {
        addSpinnerData(arrayId, ctx.getResources().getStringArray(resId));
    }

    /**
     * Also forces the type to SPINNER, so addFieldDescription is not needed for spinner positions.
     */
    public void addSpinnerData(int arrayId, String[] data) {
        fieldTypes.put(arrayId, FieldType.SPINNER);
        spinnerData.put(arrayId, data);
    }

    public List<Id> getAllCreatedViews() {
        return allCreatedViews;
    }

    /**
     * A titleId of 0 means no title row.
     */
    public View makeLayoutFor(int array, int titleId) {
        return makeLayoutFor(array, titleId, null, false);
    }

    /**
     * Loads the string array, optionally stacks a title row above, and appends the field block
     * from makeFields. When a listener is given, it is attached to every outer row view.
     */
    public View makeLayoutFor(int array, int titleId, View.OnClickListener listener, final boolean editable) {
        String[] data = ctx.getResources().getStringArray(array);

        String title = null;
        if (titleId != 0) {
            title = ctx.getString(titleId);
        }
        LinearLayout mainPart = new LinearLayout(ctx);
        mainPart.setLayoutParams(containerParams);
        mainPart.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            mainPart.addView(makeDefaultTitle(title));
        }
        LinearLayout detailsPart = (LinearLayout) makeFields(data, array, listener, editable);
        mainPart.addView(detailsPart);
        return mainPart;
    }

    public void addWithArrow(int pos) {
        singleWithArrow.add(pos);
    }

    /**
     * Only the per-position arrow set is cleared; field types, spinner data, images and both
     * counters stay.
     */
    public void clearSettings() {
        singleWithArrow.clear();
    }

    private View makeFields(String[] data, int array, View.OnClickListener listener, final boolean editable) {
        View layout = null;
        LinearLayout detailsPart = new LinearLayout(ctx);
        detailsPart.setOrientation(LinearLayout.VERTICAL);
        if (!customBackground) {
            detailsPart.setBackgroundColor(ctx.getResources().getColor(R.color.accountDetails_editText_color));
        }
        detailsPart.setLayoutParams(containerParams);
        for (int i = 0; i < data.length; i++) {
            // A missing type becomes NORMAL and is stored, so that position stays NORMAL in later
            // layouts unless changed.
            if (getTypeField(i) == null) {
                addFieldDescription(i, FieldType.NORMAL);
            }

            switch (getTypeField(i)) {
                // Covers every type without its own case, which is NORMAL and TEXT_FIELD. With
                // floating labels, only positions in singleWithArrow get the arrow workaround;
                // otherwise either the global withArrow flag or the per-position set adds the
                // arrow row.
                default:
                    layout = makeFieldWithText(data[i], array, i);
                    if (floatingLabels) {
                        layout = wrapWithTextWithFloatingInput((TextView) layout);
                        if (singleWithArrow.contains(i)) {
                            layout = wrapWithArrowWorkaround(layout);
                        }
                    } else if (withArrow || singleWithArrow.contains(i)) {
                        layout = wrapWithArrowAndCurrentSelect(layout);
                    }
                    break;
                case BIG:
                    layout = makeBigField(data[i], array, i);
                    layout = wrapWithTextWithFloatingInput((TextView) layout);
                    break;
                case SPINNER:
                    layout = makeSpinnerWithText(data[i], array, i);
                    break;
                case SWITCH:
                    layout = makeSwitchWithText(data[i], array, i);
                    break;
                // A pair consumes two strings and two positions. The increment skips the second
                // string so it is not built again, and the last-index check below then sees the
                // second position.
                case DOUBLE_WITH_CLICKABLE_TEXT:
                    layout = makeDoubleWithText(data[i], data[i + 1], array, i);
                    i++;
                    break;
            }
            // The listener sits on the outermost view, whose tag was copied from the field, so a
            // click handler can read the Id from the clicked view; a pair's horizontal container
            // carries no tag.
            if (listener != null) {
                layout.setClickable(true);
                layout.setOnClickListener(listener);
            }
            layout.setPadding(0, 0, 0, 0);
            detailsPart.addView(layout);

            // Dividers go only between rows. Example: three NORMAL strings give field, divider,
            // field, divider, field; a pair that ends the array gets no trailing divider because i
            // already points at its second string.
            if (i != data.length - 1) {
                detailsPart.addView(makeSubDivider());
            }
        }
        return detailsPart;
    }

    /**
     * Inserts the field at index 0 of the inflated row's value group, makes it fill that space and
     * copies the Id tag to the row. Used instead of wrapWithArrowAndCurrentSelect when floating
     * labels are on.
     */
    private View wrapWithArrowWorkaround(View item) {
        View arrowView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.with_arrow_element_workaround, null);
        ViewGroup forAdd = (ViewGroup) arrowView.findViewById(R.id.value);
        forAdd.addView(item, 0);
        item.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        arrowView.setTag(item.getTag());
        return arrowView;
    }

    /**
     * Both halves are built as floating-label text fields registered at positions i and i + 1, and
     * they take two consecutive input indices. Weights 4 and 9 give the first 4/13 and the second
     * 9/13 of the width left after the 1-pixel divider.
     */
    private View makeDoubleWithText(String firstText, String secondText, int array, int i) {
        View first = wrapWithTextWithFloatingInput(makeFieldWithText(firstText, array, i));
        View second = wrapWithTextWithFloatingInput(makeFieldWithText(secondText, array, i + 1));

        first.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4));
        second.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 9));
        second.setPadding((int) ctx.getResources().getDimension(R.dimen.field_padding), 0, 0, 0);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(first);
        layout.addView(horizontalDivider());
        layout.addView(second);

        return layout;
    }

    private View horizontalDivider() {
        View limiter = new View(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        limiter.setLayoutParams(lp);
        limiter.setBackgroundResource(R.color.gray_light);
        return limiter;
    }

    /**
     * Same insertion at index 0 and tag copy as the workaround variant, but without resetting the
     * field's layout params.
     */
    private View wrapWithArrowAndCurrentSelect(View item) {
        View view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.with_arrow_element, null);
        ViewGroup forAdd = (ViewGroup) view.findViewById(R.id.value);
        forAdd.addView(item, 0);
        view.setTag(item.getTag());
        return view;
    }



    /**
     * Login screens use a separate container layout. The tag is copied so the container reports
     * the same Id as its field.
     */
    private View wrapWithTextWithFloatingInput(TextView item) {
        int layoutId = isLoginScreen ? R.layout.text_input_layout_login : R.layout.text_input_layout;
        LinearLayout container = (LinearLayout) ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null);
        container.setTag(item.getTag());
        TextInputLayout inputLayout = (TextInputLayout) container.findViewById(R.id.input_layout);
        inputLayout.addView(item);
        inputLayout.setHintTextAppearance(R.style.LoginTextInputLayoutHint);
        Utils.enableHintAnimationAtStart(inputLayout);
        return container;
    }

    /**
     * Creates the Id record and appends it, so the order of allCreatedViews follows build order.
     */
    private Id addId(int array, int i, View item) {
        Id id = new Id(array, i, item);
        allCreatedViews.add(id);
        return id;
    }

    private View makeSwitchWithText(String text, int array, int i) {
        View item = ctx.getLayoutInflater().inflate(R.layout.switch_field, null);
        item.setTag(addId(array, i, item));
        TextView textView = (TextView) item.findViewById(R.id.text);
        textView.setText(text);
        return item;
    }

    private View makeSpinnerWithText(String text, int array, int i) {
        View item = ctx.getLayoutInflater().inflate(R.layout.spinner_field, null);
        item.setTag(addId(array, i, item));
        TextView textView = (TextView) item.findViewById(R.id.text);
        textView.setText(text);
        Spinner spinner = (Spinner) item.findViewById(R.id.spinner);
        // The adapter data comes from spinnerData by array position i.
        spinner.setAdapter(new ArrayAdapter<String>(ctx, R.layout.spinner_item, spinnerData.get(i)));
        spinnerFields.add(spinner);
        return item;
    }

    private FieldType getTypeField(int position) {
        return fieldTypes.get(position);
    }

    public View makeSubDivider() {
        View limiter;
        limiter = new View(ctx);
        limiter.setLayoutParams(dividerViewParams);
        limiter.setBackgroundColor(ctx.getResources().getColor(R.color.separator));
        return limiter;
    }

    /**
     * Chooses an editable or a read-only view through isEditField, takes the next input index
     * before styling, then limits the field to one line with an end ellipsis.
     */
    private TextView makeFieldWithText(String text, int array, int i) {
        TextView textInputDescription;
        if (isEditField(i)) {
            textInputDescription = getEditText();
        } else {
            textInputDescription = new TextView(ctx, null, 0, R.style.default_text_input_layout_content_style_not_clickable);
        }
        inputFields.put(nextInputId++, textInputDescription);
        textInputDescription.setLayoutParams(textParams);
        textInputDescription.setMaxLines(1);
        textInputDescription.setSingleLine(true);
        textInputDescription.setEllipsize(TextUtils.TruncateAt.END);
        if (isLoginScreen) {
            // Login fields get a negative bottom margin and a white cursor
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) textInputDescription.getLayoutParams();
            // The dimension is negated and truncated, which shrinks the space below the field by
            // that amount.
            linearParams.bottomMargin = (int) -ctx.getResources().getDimension(R.dimen.login_minus_padding);
            textInputDescription.setLayoutParams(linearParams); //causes layout update

            setWhiteCursor(textInputDescription);
        }
        // Every text field gets the same view id, so findViewById on a row finds its field.
        textInputDescription.setId(R.id.name);
        textInputDescription.setTag(addId(array, i, textInputDescription));
        textInputDescription.setBackgroundResource(isLoginScreen ? R.color.blue_theme_color : R.color.accountDetails_editText_color);
        textInputDescription.setHint(text);
        textInputDescription.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textInputDescription.setTextColor(ctx.getResources().getColor(R.color.black_text_color));
        textInputDescription.setHintTextColor(ctx.getResources().getColor(R.color.black_text_color));


        // Once setViewImages has been called, images must hold an entry for every array position
        // built, since the drawable is looked up by i. It is drawn on the left at a fixed square
        // size, with extra left padding.
        if (images != null) {
            int padding = (int) ctx.getResources().getDimension(R.dimen.field_padding_double);
            textInputDescription.setPadding(padding, 0, 0, 0);
            textInputDescription.setCompoundDrawablePadding((int) ctx.getResources().getDimension(R.dimen.compound_drawable_padding));
            Drawable drawable = ctx.getResources().getDrawable(images[i]);
            int size = (int) ctx.getResources().getDimension(R.dimen.compound_drawable_size);
            drawable.setBounds(0, 0, size, size);
            textInputDescription.setCompoundDrawables(drawable, null, null, null);
        }
        return textInputDescription;
    }

    /**
     * With floating labels the edit field is inflated from a layout; otherwise it is constructed
     * with the plain content style.
     */
    private EditTextWithoutErrorMessage getEditText() {
        return floatingLabels ? (EditTextWithoutErrorMessage) ctx.getLayoutInflater().inflate(R.layout.text_input_layout_edit_text, null) :
                new EditTextWithoutErrorMessage(ctx, null, R.style.default_text_input_layout_content_style);
    }

    /**
     * A field is editable only when the whole list is an edit list and its position is not marked
     * TEXT_FIELD.
     */
    private boolean isEditField(int i) {
        return isEditTextList && getTypeField(i) != FieldType.TEXT_FIELD;
    }

    /**
     * Always an EditText, whatever isEditTextList says, sized to the fixed big-text height with
     * the hint at the top left.
     */
    private TextView makeBigField(String text, int array, int i) {
        TextView editText = new EditText(ctx);
        inputFields.put(nextInputId++, editText);
        editText.setLayoutParams(bigTextParams);
        editText.setTextAppearance(ctx, R.style.MediumText);
        editText.setTag(addId(array, i, editText));
        editText.setBackgroundColor(ctx.getResources().getColor(R.color.accountDetails_editText_color));
        editText.setHint(text);
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
        return editText;
    }

    public View makeDefaultTitle(int id) {
        return makeDefaultTitle(ctx.getString(id));
    }

    /**
     * An empty or null title hides the text view but still returns the wrapper.
     */
    public View makeDefaultTitle(String title) {
        LayoutInflater factory = LayoutInflater.from(ctx);
        LinearLayout wrapper = (LinearLayout) factory.inflate(R.layout.simple_title, null);
        TextView textView = (TextView) wrapper.findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
        }
        textView.setText(title);
        return wrapper;
    }

    /**
     * Needs setRoot first; without it this throws instead of searching.
     */
    public void setViewText(int id, int textId) {
        if (rootView == null) {
            throw new RuntimeException("You should specify root with setRoot(ViewGroup) in order to use this method or user setViewText(View, int, int) instead.");
        }
        setViewText(rootView, id, textId);
    }

    /**
     * Also forces the view visible, which undoes a GONE set by makeDefaultTitle.
     */
    public void setViewText(View root, int id, int textId) {
        TextView textView = (TextView) root.findViewById(id);
        textView.setVisibility(View.VISIBLE);
        textView.setText(ctx.getString(textId));
    }

    public void setViewTextSize(View root, int id, TextSize textSize) {
        TextView textView = (TextView) root.findViewById(id);
        int style = 0;
        switch (textSize) {
            case SMALL:
                style = R.style.SmallText;
                break;
            case MEDIUM:
                style = R.style.MediumText;
                break;
            case BIG:
                style = R.style.LargeText;
                break;
        }
        textView.setTextAppearance(ctx, style);
    }

    private int[] images;
    /**
     * Copies the resource ids so the TypedArray is not read after this call; entries that are not
     * resources become 0.
     */
    public void setViewImages(TypedArray images) {
        this.images = new int[images.length()];
        for (int i = 0; i < images.length(); i++) {
            this.images[i] = images.getResourceId(i, 0);
        }
    }

    public void setRoot(ViewGroup rootView) {
        this.rootView = rootView;
    }

    /**
     * i indexes allCreatedViews, which holds every field and not only switches, so it must point
     * at a switch record. Example: in a first layout of NORMAL, SWITCH, the switch is read with
     * getSwitchAt(1).
     */
    public Switch getSwitchAt(int i) {
        return (Switch) ((ViewGroup) allCreatedViews.get(i).view).findViewById(R.id.switch_field);
    }

    /**
     * The watcher formats the number as it is typed, and the key listener limits input to digits
     * and the characters + - ( ).
     */
    public void setAsPhoneNumber(int index) {
        getInputField(index).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        getInputField(index).setKeyListener(DigitsKeyListener.getInstance("0123456789+-()"));
    }

    /**
     * Only digits and the hyphen are accepted.
     */
    public void setAsZipCode(int index) {
        getInputField(index).setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
    }

    public void setAsEmail(int index) {
        getInputField(index).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setAsNumber(int index) {
        getInputField(index).setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * setSingleLine(false) comes after setMaxLines so the field leaves the single-line mode set in
     * makeFieldWithText.
     */
    public void setMultiLine(int index) {
        getInputField(index).setMaxLines(0);
        getInputField(index).setSingleLine(false);
    }

    /**
     * Counts text and big fields only; spinners and switches don't raise it.
     */
    public int getInputCount() {
        return nextInputId;
    }

    /**
     * Puts an outside view into the map at any index without moving nextInputId, so it overwrites
     * a built field when the index is taken. The view must be an EditText or the cast throws.
     */
    public void setInputField(int index, View root, int id) {
        inputFields.put(index, (EditText)root.findViewById(id));
    }

    /**
     * Sets the cursor drawable through reflection on TextView's private cursor resource field.
     */
    public void setWhiteCursor(TextView cursor) {
        // Any exception, such as the field not existing on the running platform, is swallowed and
        // the cursor stays as it was.
        try {
            // Get the cursor resource field
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(cursor, R.drawable.pin_cursor_with_padding);
        } catch (Exception ignored) {
        }
    }
}
