/*
 * A login screen that builds input fields from logIn_fields, styles the first two and routes the
 * sign-in, request-account and forgot-password buttons through fragmentOnClick. Sign-in checks
 * that both fields are filled, shows a progress dialog and hands the fields to the validator. On
 * success it reloads the database when User reports no earlier login, logs the user in, points
 * Services at the user's server and downloads data. After the download it clears the fragment
 * stack, initializes the user, applies the server language and opens the password change screen on
 * a first login or the assortment screen otherwise.
 */
package com.qualevio.hempelcd.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.DataCleaner;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.LocaleManager;
import com.qualevio.hempelcd.framework.PassValidator;
import com.qualevio.hempelcd.framework.ServerDialogs;
import com.qualevio.hempelcd.helpers.DialogUtils;
import com.qualevio.hempelcd.server.Services;

public class LogInFragment extends DetailsListFragment {

	private static final String TAG = "LogInFragment";

	@Override
	protected void initView(View mainView) {
		super.initView(mainView);
		hideActionBar();
		LinearLayout container = (LinearLayout) mainView
				.findViewById(R.id.accountDetails_container);
		detailsCreator.setCustomBackground(true);
		detailsCreator.setLoginScreen(true);

		container.addView(detailsCreator.makeLayoutFor(
				R.array.logIn_fields, 0));

		detailsCreator.setViewText(mainView, R.id.forgotPassword_button,
				R.string.logging_forgotPassword_question);
		addViewToListener(mainView.findViewById(R.id.signIn_button));
		addViewToListener(mainView.findViewById(R.id.requestAccount_button));
		addViewToListener(mainView.findViewById(R.id.forgotPassword_button));
		addViewToListener(mainView.findViewById(R.id.requestAccount_button));

		// Fields 0 and 1 are treated as user name and password everywhere in this class.
		TextView username = detailsCreator.getInputField(0);
		setStyle(username, true);
		username.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		TextView pass = detailsCreator.getInputField(1);
		setStyle(pass, true);
		pass.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	private void addTestCredentials(View v) {
		detailsCreator.getInputField(0).setText("");
		detailsCreator.getInputField(1).setText("");
	}

	private void addTestPin() {
		User.getLoggedUser().getPinManager().setPin("123456");
	}

	@Override
	protected void onMainButtonClick() {
		super.onMainButtonClick();
		Log.d(TAG, "onMainButtonClick");
		// A repeated tap while a login runs returns here; each branch below calls releaseClick so
		// that the next tap is accepted.
		if (ServerDialogs.isDoubleClick()) {
			return;
		} 
		
		if (!isInputFilled()) {
			ServerDialogs.getCurrentInstance().releaseClick();
			DialogUtils.showInfoDialog(ctx, R.string.title_logIn, R.string.fill_required_fields);
		} else {
			final ProgressDialog mProgressDialog = ProgressDialog.show(ctx,
					null, ctx.getString(R.string.title_logIn));
			validator.validateLogIn(detailsCreator,
					new PassValidator.WithFirstLoginRunnable() {

						@Override
						public void run(final boolean finalFirstLogin,
								final String password) {
							mProgressDialog.dismiss();
							ServerDialogs.getCurrentInstance().releaseClick();

							final User loggedUser = User.getLoggedUser();
							// The database is reloaded only when User reports no earlier login.
							if (!User.isWasAlreadyLogged()) {
								DataCleaner.reloadDatabase();
							}
							User.logIn(loggedUser);
							// The server address is set before refreshData so the download uses
							// this user's server.
							Services.setServerAddress(User.getLoggedUser()
									.getServerUrl());
							Runnable success = new Runnable() {
								@Override
								public void run() {
									Log.d(TAG, "Download finished");

									clearFragmentStack();
									User.getLoggedUser().notifyDataDownloaded();
									User.getLoggedUser().init(
											getActivity().getApplicationContext());
									String lang = LocaleManager
											.fromServerLang(User
													.getLoggedUser()
													.getInfo().getLang());
									Log.d(TAG, "set locale " + lang);
									LocaleManager.setNewLocale(ctx, lang,
											false, getActivity());

									// On a first login the entered password goes to the change
									// screen under the key "pass".
									if (finalFirstLogin) {
										Bundle b = new Bundle();
										b.putString("pass", password);
										stackManager
												.startFragment(
														PasswordChangeFragment.class,
														b, "pass_change");
									} else {
										stackManager
												.startFragment(
														AssortmentFragment.class,
														"login");
									}
								}
							};
							DataDownloader
									.getInstance()
									.refreshData(
											new DoubleProgressDialog(), ctx,
											success, true, null);
						}

					},
					new Runnable() {
						@Override
						public void run() {
							// Failure closes the progress dialog and releases the click guard
							// before showing the invalid login message.
							mProgressDialog.dismiss();
							ServerDialogs.getCurrentInstance().releaseClick();
							DialogUtils.showInfoDialog(ctx, R.string.title_logIn, R.string.invalid_login);
						}
					});
		}
	}

	/**
	 * Text is not trimmed, so a field holding only spaces counts as filled.
	 */
	private boolean isInputFilled() {
		return !detailsCreator.getInputField(0).getText().toString().isEmpty()
				&& !detailsCreator.getInputField(1).getText().toString()
						.isEmpty();
	}

	private void clearFragmentStack() {
		ctx.clearStack();
	}

	@Override
	protected void fragmentOnClick(View v,
			Cont<Class<? extends CustomFragment>> to, Bundle b) {
		switch (v.getId()) {
		case R.id.requestAccount_button:
			to.value = SignUpFragment.class;
			break;
		case R.id.forgotPassword_button:
			to.value = ResetPasswordFragment.class;
			break;
		case R.id.signIn_button:
			onMainButtonClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Expects the field to sit inside a TextInputLayout two parents up, which in turn sits in a
	 * container that gets the login background and, when parentparent is true, the bottom margin.
	 */
	public void setStyle(TextView username, boolean parentparent) {
		View parent = (View) username.getParent().getParent();
		TextInputLayout textInputLayout = (TextInputLayout) parent;
		((View) parent.getParent())
				.setBackgroundResource(R.drawable.login_field_background);
		int padding = (int) (ctx.getResources()
				.getDimension(R.dimen.onedp));

		// Padding is a multiple of onedp, so the end padding is 4 dp and the bottom padding 2 dp,
		// in pixels.
		textInputLayout.setPadding(0, 0, padding * 4, padding * 2);
		textInputLayout.setHintTextAppearance(R.style.LoginTextInputLayout);
		username.setBackgroundColor(Utils.getColor(ctx,
				R.color.blue_login_back));
		username.setTextColor(Utils.getColor(ctx,
				R.color.white_theme_color));
		username.setHintTextColor(Utils.getColor(ctx,
				R.color.white_theme_color));
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((View) parent
				.getParent()).getLayoutParams();
		if (parentparent) {
			params.bottomMargin = (int) ctx.getResources()
					.getDimension(R.dimen.login_field_margin_between);
		}
	}

	@Override
	protected int getCustomLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected int getTitleResource() {
		return R.string.title_logIn;
	}

	/**
	 * Left empty so the login screen adds no action bar icons.
	 */
	@Override
	protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {

	}

	@Override
	public boolean isShowActionBar() {
		return false;
	}
}
