/*
 * A registered query value implementing this builds its answer from the query's arguments instead
 * of toString().
 */
package pl.zennevik.debugconsole;

import java.util.List;

public interface ConsoleObject {
	public String getConsoleDebugInfo(List<String> args);
}
