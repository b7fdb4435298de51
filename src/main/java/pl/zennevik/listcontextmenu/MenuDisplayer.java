/*
 * Base for how a list menu is shown. Subclasses hook up each view and record the selected data and
 * position, which the getters hand back to the manager.
 */
package pl.zennevik.listcontextmenu;

import android.app.Activity;
import android.view.View;

public abstract class MenuDisplayer {
  protected ListContextMenuListener listener;
  protected Activity ctx;
  protected ListContextMenuManager manager;
  protected Object selectedData;
  protected int selectedPosition;

  public MenuDisplayer(ListContextMenuListener listener, ListContextMenuManager manager, Activity ctx) {
    this.listener = listener;
    this.ctx = ctx;
    this.manager = manager;
  }

  /**
   * Registration without a position passes -1.
   */
  public void registerContextMenu(View v) {
    registerContextMenu(v, -1);
  }

  abstract public void registerContextMenu(View v, int position);

  public Object getSelectedData() {
    return selectedData;
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public abstract void onDisplayMenu(View v);
}
