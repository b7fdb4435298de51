/*
 * Returns the data for a list position; views registered without a position ask for -1.
 */
package pl.zennevik.listcontextmenu;

public interface ValueAtPositionProvider<T> {

  T getValue(int position);
}
