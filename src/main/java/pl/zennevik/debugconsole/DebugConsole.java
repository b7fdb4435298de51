/*
 * Owns an in-layout debug console: it finds the DebugConsoleView in an activity, hides it, and on
 * button press runs the typed text through ConsoleQuery. Answers come from three registries filled
 * by the add methods and an optional ConsoleBridge. The constructor must run after the activity's
 * content view is set.
 */
package pl.zennevik.debugconsole;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import pl.zennevik.util.R;

public class DebugConsole {

	Map<String, Object> queryObjects = new HashMap<String, Object>();
	/**
	 * Shared by every DebugConsole instance, consulted after the instance map.
	 */
	static Map<String, Object> queryStaticObjects = new HashMap<String, Object>();
	Map<String, String> queryStrings = new HashMap<String, String>();

	private static final boolean IS_CONSOLE_ACTIVE = true;

	Activity ctx;
	DebugConsoleView view;
	Button consoleButton;
	EditText consoleText;
	ConsoleBridge bridge;

	public DebugConsole(Activity activity, ConsoleBridge consoleBridge) throws DebugConsoleException {
		ctx = activity;
		bridge = consoleBridge;
		// The view id is looked up by name at runtime, so the host app must declare an id
		// "debugConsoleView"; a 0 result means it doesn't exist.
		int consoleViewId = ctx.getResources().getIdentifier("debugConsoleView", "id", ctx.getPackageName());
		if (consoleViewId > 0) {
			view = (DebugConsoleView) ctx.findViewById(consoleViewId);
		} else {
			throw new DebugConsoleException("Cannot find R.id.debugConsoleView.");
		}
		if (view == null) throw new DebugConsoleException(
				"Cannot find DebugConsoleView in activity layout, remember to call this constructor after setContentView.");
		view.setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		consoleButton = (Button) view.findViewById(R.id.debugConsoleButton);
		consoleText = (EditText) view.findViewById(R.id.debugConsoleText);
		consoleButton.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			query(consoleText.getText().toString());
		}
	};

	public void toggleVisibility()
	{
		// Showing focuses the input and forces the soft keyboard open; hiding closes it using the
		// console view's window token.
		if(view.getVisibility() == View.GONE)
		{
			view.setVisibility(View.VISIBLE);
			consoleText.requestFocus();
			showKeyboard();
		}
		else
		{
			view.setVisibility(View.GONE);
			closeKeyboard();
		}
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}



	/**
	 * Keys should be lowercase, since ConsoleQuery lowercases the typed key before lookup; a later
	 * put with the same key replaces the earlier value.
	 */
	public void addQuery(String query, Object debugInfo) {
		queryObjects.put(query, debugInfo);
	}
	
	public static void addStaticQuery(String query, Object debugInfo) {
		queryStaticObjects.put(query, debugInfo);
	}
	
	public void addStringQuery(String query, String result) {
		queryStrings.put(query, result);
	}

	public void query(String text) {
		ConsoleQuery consoleQuery = new ConsoleQuery(this, text);
		consoleQuery.show();
	}



	/**
	 * Unchecked, so callers of the constructor need not declare it.
	 */
	public static class DebugConsoleException extends RuntimeException {

		private static final long	serialVersionUID	= 1L;

		public DebugConsoleException(String message) {
			super(message);
		}
	}

}
