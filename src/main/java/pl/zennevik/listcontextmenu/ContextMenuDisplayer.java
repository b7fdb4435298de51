/*
 * Shows menus through the activity's standard context menu. Registering hands the view to the
 * activity, and opening the menu records that view's data for the manager to read when an item is
 * chosen.
 */
package pl.zennevik.listcontextmenu;

import android.app.Activity;
import android.view.View;

public class ContextMenuDisplayer extends MenuDisplayer {

  public ContextMenuDisplayer(ListContextMenuListener listener, ListContextMenuManager manager, Activity ctx) {
    super(listener, manager, ctx);
  }

  /**
   * The position is dropped, because registration here is per view.
   */
  @Override public void registerContextMenu(View v, int position) {
    ctx.registerForContextMenu(v);
  }

  @Override public void onDisplayMenu(View v) {
    // Passes -1, so a view backed by a provider gets getValue(-1).
    selectedPosition = -1;
    selectedData = manager.getDataForView(v, selectedPosition);
  }
}
