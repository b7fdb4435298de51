/*
 * Builds and shows an AlertDialog from annotations on an object's class. The constructor checks
 * the class-level DialogDisplay annotation and collects DialogDisplayField fields as
 * DialogElements sorted by order. It requires AutoTextCompleteProvider only when some field uses
 * autocomplete. show() sets the title, buttons and views, creates the dialog and attaches button
 * handlers. Clicks come back through buttonListener: positive validates, writes the views back
 * into the object and reports it; negative reports cancellation; both then close the dialog, while
 * neutral leaves it open.
 */
package pl.zennevik.dialogdisplay;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.zennevik.R;
import pl.zennevik.annotations.dialogdisplay.DialogDisplay;
import pl.zennevik.annotations.dialogdisplay.DialogDisplayBoolean;
import pl.zennevik.annotations.dialogdisplay.DialogDisplayField;
import pl.zennevik.annotations.dialogdisplay.DialogDisplayTitle;

/**
 * Class that handles the whole job of displaying the dialog.
 */

public class DialogDisplayProcessor<T> {
	/**
	 * Thrown from the constructor when the object's class lacks the DialogDisplay annotation.
	 */
	public static class  NoAnnotationException extends RuntimeException {
		public NoAnnotationException(String detailMessage) {
			super(detailMessage);
		}
	}

    /**
     * Thrown when a field asks for autocomplete but the object does not implement
     * AutoTextCompleteProvider.
     */
    public static class  NoProviderException extends RuntimeException {
        public NoProviderException(String detailMessage) {
            super(detailMessage);
        }
    }

    private static final String TAG = "DialogDisplayProcessor";

    private List<DialogElement> elements;
	private AlertDialog dialog;
	private Context ctx;
	private T object;
	private Class<T> clazz;
    /**
     * Built during show() from the fields' nonEmpty rules and checked by the positive button
     * before any data is saved.
     */
    private TextViewValidator validator;
	private AnnotationDialogListener<T> listener;
    private TextViewValidator.EditTextValidatorBuilder validatorBuilder;
    /**
     * This is the edited object itself, cast once autocomplete is found. It stays null when no
     * field uses autocomplete.
     */
    private AutoTextCompleteProvider provider;

    private DialogDisplayUtils utils;
    private ButtonManager buttonManager;

    public DialogDisplayProcessor(Context ctx, T object, AnnotationDialogListener<T> listener) {
		this.ctx = ctx;
		this.object = object;
		this.listener = listener;
		clazz = (Class<T>) object.getClass();

        utils = new DialogDisplayUtils(ctx);
        // buttonListener is a field initializer, so it is already set when the constructor body
        // runs and can be handed over here.
        buttonManager = new ButtonManager(ctx, clazz, buttonListener);

        // Runs before the elements are built, so an unannotated class fails before any reflection
        // on its fields.
        checkForClassAnnotation();
		
		elements = new ArrayList<>();
		makeElements();
	}

	private void checkForClassAnnotation() {
		boolean isAnnotationPresent = clazz.isAnnotationPresent(DialogDisplay.class);

		if (!isAnnotationPresent)
			throw new NoAnnotationException(
                String.format("Class %s must have %s annotation", clazz.getSimpleName(), DialogDisplay.class.getSimpleName())
            );
	}

    private void checkForAutoCompleteProviderInterface() {
        boolean isInterfacePresent = AutoTextCompleteProvider.class.isAssignableFrom(clazz);
        if (!isInterfacePresent)
            throw new NoProviderException(
                String.format("Class %s should implement %s if you want the AutoTextComplete feature",
                clazz.getSimpleName(), AutoTextCompleteProvider.class.getSimpleName())
            );
        provider = (AutoTextCompleteProvider) object;
    }

	private void makeElements() {
		// getDeclaredFields sees only fields declared on this exact runtime class, not inherited
		// ones. Once one autocomplete field is found, the remaining fields skip the check.
		Field[] fields = clazz.getDeclaredFields();
		boolean autoCompletePresent = false;
		for(Field field: fields) {
			if (field.isAnnotationPresent(DialogDisplayField.class))  {
				elements.add(new DialogElement(field, object));
				Log.d(TAG, "Adding " + field.getName());
				if (!autoCompletePresent)
					autoCompletePresent = field.getAnnotation(DialogDisplayField.class).autoTextComplete().isUsed();
			}
		}
        // Sorts by the annotation's order as doubles. Collections.sort is stable, so fields with
        // equal order keep the order getDeclaredFields returned.
        Collections.sort(elements, new Comparator<DialogElement>() {
            @Override
            public int compare(DialogElement e1, DialogElement e2) {
                return Double.compare(e1.ann.order(), e2.ann.order());
            }
        });

		// Look for auto complete annotations.
		if (autoCompletePresent)
			checkForAutoCompleteProviderInterface();
	}
	

	/**
	 * Each call builds a new dialog and replaces the stored one. The view must be set before
	 * create, and the show listener must be attached before show so it fires.
	 */
	public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        setTitle(builder);
        buttonManager.setButtons(builder);
        setView(builder);

        dialog = builder.create();

        buttonManager.setListeners(dialog);

        dialog.show();
	}

    /**
     * For each sorted element the view is made, filled and given validation, then added in order
     * to one layout. The element keeps its view so applyCallback can read it back on accept.
     */
    private void setView(AlertDialog.Builder builder) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.dialog_layout, null);
        validatorBuilder = new TextViewValidator.EditTextValidatorBuilder();

        for(final DialogElement element: elements) {
            DialogDisplayField ann = element.ann;

            // Choose the right view type and inflate it
            final View view = utils.makeViewForAnn(ann, element.callback);

            // A Spinner is not a TextView, so v stays null for it and the text and validation
            // steps below skip it.
            TextView v = null;
            if (view instanceof TextView)
                v = (TextView) view;
            element.view = view;

            if (v != null) {
                utils.setTextForView(v, ann, element.callback, object);
                utils.addValidation(validatorBuilder, v, ann);
            }

            if (ann.editField()) {
                utils.setHintForView(v, ann);
                utils.setInputTypeDependingOnClassOrAnn(v, element);
            }

            if (DialogDisplayUtils.isBoolean(element.callback)) {
                setBooleanSwitch(v, ann, object, element.callback);
            }

            // The field's current value is passed as the initial selection, and the cast requires
            // it to be a String.
            if (ann.autoTextComplete().isSpinner()) {
                try {
                    utils.setSpinnerData((Spinner) view, provider, element.callback.getName(),
                            (String)element.callback.get(object), ann);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (ann.autoTextComplete().isUsed()) {
                utils.setAutoCompleteForView(
                        (AutoCompleteTextView)v, ann.autoTextComplete(), provider, element.callback.getName());
            }

            // This one added the header text view on request
            if (ann.addTitle() != 0) {
                // A nonzero addTitle is a string resource. The field view is wrapped with that
                // heading in its own layout and stretched to full width.
                LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.title_layout, null);

                TextView title = (TextView) LayoutInflater.from(ctx).inflate(R.layout.title_field, null);
                title.setText(ann.addTitle());

                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                titleLayout.addView(title);
                titleLayout.addView(view);

                layout.addView(titleLayout);
            } else {
                layout.addView(view);
            }
        }

        // This runs after setTitle in show(), so a DialogDisplayTitle field overrides the class
        // annotation's title.
        setCustomTitle(builder);
        validator = validatorBuilder.build();

        builder.setView(layout);
    }

	/**
	 * When several fields carry DialogDisplayTitle, the last one found sets the title.
	 */
	private void setCustomTitle(AlertDialog.Builder builder) {
		for(Field field: clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(DialogDisplayTitle.class)) {
				try {
					field.setAccessible(true);
					builder.setTitle((CharSequence) field.get(object));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Relabels the switch only when both labels are non-empty. Otherwise it keeps the text from
	 * setTextForView. Either way it is set to the field's value.
	 */
	private void setBooleanSwitch(TextView v, DialogDisplayField dialogField, final T object, Field field) {
		final SwitchCompat switchInput = (SwitchCompat) v;
        final DialogDisplayBoolean ddb = dialogField.booleanFields();

		// Each label comes from its resource id when that is nonzero, else from the literal
		// string. Right is the on state and left the off state.
		final String textOn = utils.getString(ddb.rightId(), ddb.right());
		final String textOff = utils.getString(ddb.leftId(), ddb.left());

		// The product is 0 when either label is empty; the switch still takes the field's value.
		if (textOn.length() * textOff.length() != 0)
			switchInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					switchInput.setText(checked ? textOn : textOff);
				}
			});
		try {
			// Make sure the change listener logic happens, but without animations
			switchInput.setChecked(false);
			switchInput.setChecked(true);

			// If the field is true, the false and true steps above already updated the label and
			// this call changes nothing. If it is false, this call fires the listener and shows
			// the off label.
			switchInput.setChecked(field.getBoolean(object));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only elements whose annotation makes them editable are written back. Other views leave the
	 * object's fields untouched.
	 */
	private void saveData() {
		for (DialogElement element: elements) {
			if (element.isEditable()) {
                element.applyCallback();
			}
		}
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final int num = (Integer) view.getTag();
			switch (num) {
				case DialogInterface.BUTTON_POSITIVE:
					// A failed validation breaks out without saving or closing, leaving the dialog
					// open for correction.
					if (!validator.isValid())
						break;

					saveData();
					listener.onDialogAccepted(object);
					hide();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					listener.onDialogNeutral();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					listener.onDialogCancelled();
					hide();
					break;
			}
		}
	};

	/**
	 * titleId is applied first, so a non-empty title string replaces it when both are set.
	 */
	private void setTitle(AlertDialog.Builder builder) {
		if (clazz.isAnnotationPresent(DialogDisplay.class)) {
			DialogDisplay ann = clazz.getAnnotation(DialogDisplay.class);
			if (ann.titleId() != 0)
				builder.setTitle(ann.titleId());
			if (ann.title().length() != 0)
				builder.setTitle(ann.title());
		}
	}

	/**
	 * Does nothing before show() has created a dialog or once it is no longer showing.
	 */
	public void hide() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Returns true when it closed a showing dialog, so the caller can consume the back press. It
	 * needs show() to have run first.
	 */
	public boolean onBackPressed() {
		if (dialog.isShowing()) {
			hide();
			return true;
		}

		return false;
	}
}
