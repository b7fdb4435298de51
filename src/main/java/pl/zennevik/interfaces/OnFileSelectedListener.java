/*
 * Receives a selected path, an action code and a directory flag, and returns a boolean.
 */
package pl.zennevik.interfaces;

public interface OnFileSelectedListener {
  boolean onFileSelected(String file, int action, boolean isDir);
}
