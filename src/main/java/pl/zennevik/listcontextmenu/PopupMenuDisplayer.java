/*
 * Shows a popup anchored at the view's right top on long press instead of a context menu. The
 * view's data is looked up and the items are built from that data's class at the moment of the
 * press.
 */
package pl.zennevik.listcontextmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public class PopupMenuDisplayer extends MenuDisplayer implements PopupMenu.OnMenuItemClickListener {

  public PopupMenuDisplayer(ListContextMenuListener listener, ListContextMenuManager manager, Activity ctx) {
    super(listener, manager, ctx);
  }

  @Override public void registerContextMenu(View v, final int position) {
    v.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v, Gravity.RIGHT | Gravity.TOP);
        // Selection state is shared by all registered views, so a click reports the latest press;
        // the data's class must carry the annotation.
        selectedPosition = position;
        selectedData = manager.getDataForView(v, position);
        manager.addMenuItems(popupMenu.getMenu(), selectedData.getClass());
        popupMenu.setOnMenuItemClickListener(PopupMenuDisplayer.this);
        popupMenu.show();
        return true;
      }
    });
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    // Passes the item's order, which addMenuItems sets to the index, so the second item reports 1
    // even when the annotation supplies ids.
    listener.onContextMenuItemSelected(item.getOrder(), (String) item.getTitle(), selectedData, selectedPosition);
    return true;
  }

  /**
   * Nothing to do here, because the long-press handler already records the selection.
   */
  @Override public void onDisplayMenu(View v) {
  }
}
