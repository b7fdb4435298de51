/*
 * Runs the new-account request form. Its fields are name (0), email (1), dial prefix (2), phone
 * (3), company (4) and country (5). The prefix and country fields act as buttons that open picker
 * fragments. The choices are read back in onResume and kept in the fragment arguments under
 * "langDial", "dial", "dialCode", "langLang" and "lang". Typed text survives pauses in the static
 * bundle sav: onPause writes it, and clearSave writes non-empty values back and empties the
 * bundle. A valid submit builds a JSON object from the fields and arguments and passes it to
 * Utils.handleSignUpRequest.
 */
package com.qualevio.hempelcd.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.FragmentResult;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.viewmakers.DetailsListLayoutCreator;
import com.mukesh.countrypicker.Country;

import pl.zennevik.dialogdisplay.TextViewValidator;

public class SignUpFragment extends DetailsListFragment {

	private static final String TAG = "SignUpFragment";
	/**
	 * Clicks that arrive within this many milliseconds of initView are ignored by fragmentOnClick.
	 */
	private long actionInterval = 500;
	private long initTime;
	/**
	 * Static, so it is shared by all instances and outlives the view. Its keys are field indexes
	 * as strings, for example "3" for the phone text.
	 */
	private static Bundle sav = new Bundle();

	@Override
	protected void initView(View view) {
		super.initView(view);
		LinearLayout fContainer = (LinearLayout) view.findViewById(R.id.accountDetails_container);
		// The description for field 2 is registered before makeLayoutFor builds the fields.
		detailsCreator.addFieldDescription(2, DetailsListLayoutCreator.FieldType.DOUBLE_WITH_CLICKABLE_TEXT);
		fContainer.addView(detailsCreator.makeLayoutFor(R.array.signUp_fields, 0));
		detailsCreator.setAsEmail(1);
		detailsCreator.setAsPhoneNumber(3);
		addViewToListener(view.findViewById(R.id.signIn_button));
		// The validators and listeners look up input fields, so they must run after makeLayoutFor.
		setTextValidators();
		setPrefix();

		setCountryListener();
		setPrefixListener();
		// Restores text left in sav by an earlier instance, if sav is not null. The next line then
		// starts a fresh bundle, which also replaces a sav nulled by onBackPressed.
		clearSave();
		sav = new Bundle();

		for (int i = 0; i < detailsCreator.getInputCount(); i++) {
			// Each input sits two parents below its TextInputLayout, and addStar marks that
			// layout.
			TextInputLayout inputLayout = (TextInputLayout) detailsCreator.getInputField(i).getParent().getParent();
			Utils.addStar(inputLayout);
		}

		initTime = System.currentTimeMillis();
	}

	public void onResume() {
		super.onResume();
		// Results from the picker fragments. "languageprefix" sets the ISO code under "dial" for
		// the prefix. "languagecountry" stores the country under "langLang", whose code submission
		// sends, and its display name under "lang".
		FragmentResult r = ctx.getFragmentResult();
		if (r != null) {
			if (r.fragmentResultType.equals("languageprefix")) {
				Language l = (Language) r.fragmentResult;
				// langDial is later passed as "selected" when the prefix picker opens again.
				getArguments().putSerializable("langDial", l);
				getArguments().putString("dial", l.getLocale().getCountry());
				setPrefix();
			}

			if (r.fragmentResultType.equals("languagecountry")) {
				Language l = (Language) r.fragmentResult;
				getArguments().putSerializable("langLang", l);
				// Redraws the prefix from the stored "dial" value. Picking a country does not
				// change "dial".
				setPrefix();
				String coun = l.getLocale().getDisplayCountry().trim();
				getArguments().putString("lang", coun);
				TextView countryField = detailsCreator.getInputField(5);
				if (countryField != null) {
					countryField.setText(coun);
				}

			}
		}

		// wasCheck is set by a failed submit, so validation runs again here after returning from a
		// picker.
		if (getArguments().getBoolean("wasCheck")) {
			inputValidator.isValid();
		}
		clearSave();
	}

	/**
	 * Only non-empty saved values are written back, so an empty entry never blanks a field. The
	 * bundle is emptied even when detailsCreator is null.
	 */
	public void clearSave() {
		if (sav != null) {
			if (detailsCreator != null) {
				for (int i = 0; i < detailsCreator.getInputCount(); i++) {
					String value = sav.getString(String.valueOf(i));
					if (!Strings.isEmpty(value)) {
						detailsCreator.getInputField(i).setText(value);

					}
				}
			}
			sav.clear();
		}
	}

	public void onPause() {
		super.onPause();
		// After onBackPressed has set sav to null, nothing is saved.
		if (sav != null) {
			for (int i = 0; i < detailsCreator.getInputCount(); i++) {
				sav.putString(String.valueOf(i), detailsCreator.getInputField(i).getText().toString());
			}
		}
	}
	
	public boolean onBackPressed() {
		// With sav null, onPause stores nothing and clearSave restores nothing, so leaving by back
		// drops the typed text.
		sav = null;
		return super.onBackPressed();
	}

	private void setPrefixListener() {
		// The prefix field accepts no typing or focus and only opens the picker on click.
		final TextView prefixField = getPrefixView();

		prefixField.setInputType(InputType.TYPE_NULL);
		prefixField.setClickable(true);
		prefixField.setFocusable(false);

		prefixField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPrefixPicker(prefixField);
			}
		});
	}

	private void setCountryListener() {
		final EditText countryField = (EditText) detailsCreator.getInputField(5);

		// With TYPE_NULL and no touch focus, the country field acts as a button that opens the
		// language picker with the current "langLang" choice.
		countryField.setInputType(InputType.TYPE_NULL);
		countryField.setFocusableInTouchMode(false);

		countryField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startLanguagePicker(stackManager,  (Language)getArguments().getSerializable("langLang"));
			}
		});
	}

	private void setPrefix() {
		TextView prefixField = getPrefixView();

		String dial = getArguments().getString("dial");
		// Nothing happens until a prefix is chosen. For a country whose getDialCode is "+45", the
		// field shows "(+45)", and "+45" is stored as "dialCode" and sent as "prefix".
		if (dial != null && prefixField != null) {
			Country c = Country.getCountryByISO(dial);
			prefixField.setText(String.format("(%s)", c.getDialCode()));
			prefixField.setGravity(Gravity.CENTER_VERTICAL);
			getArguments().putString("dialCode", c.getDialCode());
			setCompoundFlag(prefixField, c.getFlag());
		}
	}

	private void setCompoundFlag(TextView prefixField, int res) {
		// The flag is scaled to a square of flag_size and drawn to the left of the text, 5 px from
		// it.
		Drawable drw = getResources().getDrawable(res);
		prefixField.setCompoundDrawablePadding(5);
		int size = (int) getResources().getDimension(R.dimen.flag_size);
		drw.setBounds(0, 0, size, size);
		prefixField.setCompoundDrawables(drw, null, null, null);
	}

	private void startPrefixPicker(TextView prefixField) {
		Bundle b = new Bundle();
		b.putString("queryType", "prefix");
		b.putSerializable("selected", getArguments().getSerializable("langDial"));
		stackManager.startFragment(CountryListFragment.class, b, null);
	}

	private TextView getPrefixView() {
		return detailsCreator.getInputField(2);
	}

	protected int getCustomLayoutId() {
		return R.layout.signup_fragment;
	}

	private void setTextValidators() {
		// Every field gets a non-empty check except index 1, which gets an email check. All use
		// the same message and red colour.
		TextViewValidator.EditTextValidatorBuilder builder = new TextViewValidator.EditTextValidatorBuilder();
		String message = getActivity().getString(R.string.fill_required_fields);
		for (int i = 0; i < detailsCreator.getInputCount(); i++) {
			if (i == 1) {
				builder.add(TextViewValidator.emailValidator(detailsCreator.getInputField(i), message, Utils.getColor(ctx, R.color.red_text_color)));
			} else {
				builder.add(TextViewValidator.nonEmptyValidator(detailsCreator.getInputField(i), message, Utils.getColor(ctx, R.color.red_text_color)));
			}
		}
		inputValidator = builder.build();
	}

	@Override
	protected int getTitleResource() {
		return R.string.request_a_new_account;
	}

	@Override
	protected void onMainButtonClick() {
		if (!inputValidator.isValid()) {
			// Stored so onResume repeats the validation and the error marks reappear.
			getArguments().putBoolean("wasCheck", true);
			DialogUtils.displayFillFieldsDialog(ctx);
		} else {
			// Emptied so a later clearSave writes nothing back.
			sav.clear();
			JsonObject object = new JsonObject();
			try {
				object.addProperty("lang", Utils.getDeviceLang());
				object.addProperty("name", detailsCreator.getInputField(0).getText().toString());
				object.addProperty("email", detailsCreator.getInputField(1).getText().toString());
				// The country code is that of the country picked, stored under "langLang".
				object.addProperty("country", ((Language) getArguments().getSerializable("langLang")).getLocale().getCountry());
				object.addProperty("companyName", detailsCreator.getInputField(4).getText().toString());
				object.addProperty("prefix", getArguments().getString("dialCode"));
				object.addProperty("phone", detailsCreator.getInputField(3).getText().toString());
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			clearSave();
			Utils.handleSignUpRequest(object, ctx);
			super.onMainButtonClick();
		}
	}

	protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons b) {
	}

	@Override
	protected void fragmentOnClick(View v, Cont<Class<? extends CustomFragment>> c, Bundle b) {
		// Ignores clicks shortly after the view was built. With initTime 10000, a click at 10300
		// is ignored, and a click at 10500 goes through because 10500 > 10500 is false.
		if (initTime + actionInterval > System.currentTimeMillis()) {
			return;
		}

		if (v.getId() == R.id.signIn_button) {
			onMainButtonClick();
		}
	}
}
