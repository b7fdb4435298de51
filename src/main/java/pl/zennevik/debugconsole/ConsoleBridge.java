/*
 * Last resort ConsoleQuery asks with a key and lowercased arguments; returning null reports no
 * result.
 */
package pl.zennevik.debugconsole;

import java.util.List;

public interface ConsoleBridge {
	public String getResultFor(String key, List<String> args);
}
