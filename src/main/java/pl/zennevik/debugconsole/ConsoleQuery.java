/*
 * Parses one console line and resolves it to text that is logged, toasted, or both. The
 * constructor strips spaces and splits off leading comma-separated flags. It then resolves the
 * rest as a key, an optional "$" JSON field and dot-separated arguments, trying the owning
 * DebugConsole's maps and then its bridge. show() then outputs the stored result.
 */
package pl.zennevik.debugconsole;

import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zennevik.util.R;

public class ConsoleQuery {

	static final String argDiv = ".";
	static final String flagDiv = ",";
	static final String jsonDiv = "$";

	DebugConsole console;
	String result;
	boolean show = true, log = true;

	public ConsoleQuery(DebugConsole console, String query) {
		this.console = console;
		// Wrapping in "," and "." gives every flag and argument a closing divider:
		// "log,user$name.2" becomes ",log,user$name.2." and splits at index 5 into ",log," and
		// "user$name.2.".
		query = flagDiv+query.replace(" ","")+argDiv;
		int split = query.lastIndexOf(flagDiv)+1;
		split = Math.max(split, 0);
		applyFlags(query.substring(0, split));
		manageResponse(query.substring(split));
	}

	public void show() {
		if(log)if(result != null)Log.d("DebugConsoleOutput", result);
		if(show)if(result != null)toast(result);
	}

	private void toast(String message) {
		Toast.makeText(console.ctx, message, Toast.LENGTH_LONG).show();
	}

	private void applyFlags(String flagContents) {
		int f1 = flagContents.indexOf(flagDiv),
				f2 = flagContents.indexOf(flagDiv, f1+1);
		while(f2 > 0) {
			interpretFlag(flagContents.substring(f1+1, f2).toLowerCase());
			f1 = f2;
			f2 = flagContents.indexOf(flagDiv, f1+1);
		}
	}
	
	/**
	 * Only "log" and "show" change anything; each turns the other output off, so the last one
	 * wins.
	 */
	private void interpretFlag(String commandFlag) {
		if (commandFlag.equals("log")) {
			log = true;
			show = false;
		} else if(commandFlag.equals("show")) {
			log = false;
			show = true;
		}
	}

	private void manageResponse(String query) {

		String jsonDetails = getJsonDetails(query);
		String key = getKeyFromQuery(query);
		List<String> args = getArgsFromQuery(query);
		
		// Lookups use the lowercased key, checking fixed strings, then this console's objects,
		// then the shared static objects, then the bridge; the first non-null answer wins.
		String rozwiazanie = console.queryStrings.get(key);
		if(rozwiazanie == null) rozwiazanie = query(key, args, console.queryObjects);
		if(rozwiazanie == null) rozwiazanie = query(key, args, DebugConsole.queryStaticObjects);
		if(rozwiazanie == null && console.bridge != null) rozwiazanie = console.bridge.getResultFor(key, args);
		
		if (rozwiazanie == null) {
			noResultFound(key);
		} else {
			result = rozwiazanie;
			try {
				JSONObject jsonObject = new JSONObject(rozwiazanie);
				// Only a JSON object answer is reshaped: a "$" field that is not a nested object
				// gives its string (empty if absent); otherwise the whole object prints with
				// 4-space indents.
				if (jsonDetails != null && jsonObject.optJSONObject(jsonDetails) == null) {
					result = jsonObject.optString(jsonDetails);
				} else {
					result = jsonObject.toString(4);
				}
			} catch (JSONException e) {
				// Not a JSON response
			}

		}

	}

	private void noResultFound(String query) {
		toast("No result for " + query + " "+console.ctx.getString(R.string.notation));
	}

	private List<String> getArgsFromQuery(String query) {
		List<String> args = new ArrayList<String>();
		// Arguments are the lowercased pieces between consecutive dots after the first one, so
		// "user$name.2.3." gives "2" and "3".
		int a1 = query.indexOf(argDiv), a2 = query.indexOf(argDiv, a1+1);
		while(a2 > 0) {
			args.add(query.substring(a1+1, a2).toLowerCase());
			a1 = a2;
			a2 = query.indexOf(argDiv, a1+1);
		}
		return args;
	}

	private String getKeyFromQuery(String query) {
		// The key ends at "$" if one appears after position 0, else at the first dot:
		// "user$name.2." gives "user".
		int i = query.indexOf(argDiv), j =  query.indexOf(jsonDiv);
		if(j > 0) i = j;
		i = i > 0 ? i : query.length();
		return query.substring(0, i).toLowerCase();
	}
	
	/**
	 * Text between "$" and the first dot after it, e.g. "user$name.2." gives "name". Returns null
	 * when there is no "$" after position 0.
	 */
	private String getJsonDetails(String query) {
		int i = query.indexOf(argDiv, query.indexOf(jsonDiv));
		i = i < 0 ? query.length() : i;
		int j =  query.indexOf(jsonDiv);
		if(j <= 0) return null;
		i = i > 0 ? i : query.length();
		return query.substring(j+1, i);
	}

	private String query(String key, List<String> args, Map<String, Object> map) {
		Object value = map.get(key);
		if(value == null) return null;
		if (value instanceof ConsoleObject) {
			ConsoleObject consoleObject = (ConsoleObject) value;
			return consoleObject.getConsoleDebugInfo(args);
		} else {
			return value.toString();
		}
	}

}
