/*
 * Receives the clicked item's object, its position as id, and the clicked view.
 */
package pl.zennevik.listelement;

import android.view.View;

public interface OnListClickListener<T> {
  void onItemClick(T object, int id, View view);
}
