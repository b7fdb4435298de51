/*
 * Receives the chosen item's id and title, with the selected data and its position.
 */
package pl.zennevik.listcontextmenu;

public interface ListContextMenuListener {
  void onContextMenuItemSelected(int menuId, String itemName, Object object, int position);
}
