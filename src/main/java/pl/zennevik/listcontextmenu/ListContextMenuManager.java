/*
 * Connects views to menus whose items come from a ListContextMenu annotation on the data's class,
 * and reports the chosen item together with the data behind the view. Each view may carry a fixed
 * object or its own position provider; otherwise the global provider answers. Callers fill an
 * opened menu with addMenuItems and call onDisplayMenu, because onContextItemSelected reads the
 * data and position the displayer recorded at that moment.
 */
package pl.zennevik.listcontextmenu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import pl.zennevik.annotations.listcontextmenu.ListContextMenu;

public class ListContextMenuManager {
  private final static String TAG = "ListContextMenuManager";
  /**
   * Titles per annotated class are shared by every manager and filled on first use, so later menus
   * reuse them without rereading resources.
   */
  private static Map<Class, String[]> items = new HashMap<>();
  /**
   * Menu ids per class exist only when the annotation gave an array or id list; classes absent
   * here use the item index as id.
   */
  private static Map<Class, int[]> ids = new HashMap<>();
  private Activity ctx;
  /**
   * Per-view providers and fixed objects are keyed by the View itself, and removeView drops both.
   */
  private Map<View, ValueAtPositionProvider> viewHashToProvider;
  private Map<View, Object> viewHashToDataObject;
  private ListContextMenuListener contextListener;
  private ValueAtPositionProvider globalValueProvider;
  private MenuDisplayer menuDisplayer;

  @SuppressWarnings("rawtypes")
  public ListContextMenuManager(Activity ctx, ListContextMenuListener contextListener,
      ValueAtPositionProvider globalValueProvider) {
    this.ctx = ctx;
    this.viewHashToProvider = new HashMap<>();
    this.viewHashToDataObject = new HashMap<>();
    this.contextListener = contextListener;
    this.globalValueProvider = globalValueProvider;
    menuDisplayer = new ContextMenuDisplayer(contextListener, this, ctx);
  }

  public void setGlobalValueProvider(ValueAtPositionProvider globalValueProvider) {
    this.globalValueProvider = globalValueProvider;
  }

  /**
   * Registers the view without data, so the global provider answers for v unless a provider or
   * object is added for it before its menu opens.
   */
  public void addView(View v) {
    menuDisplayer.registerContextMenu(v);
  }

  public void addView(View v, Object obj) {
    addValueProvider(v, obj);
    menuDisplayer.registerContextMenu(v);
  }

  public void addView(View v, ValueAtPositionProvider valueProvider) {
    addValueProvider(v, valueProvider);
    menuDisplayer.registerContextMenu(v);
  }

  public void addValueProvider(View v, Object obj) {
    viewHashToDataObject.put(v, obj);
  }

  public void addValueProvider(View v, ValueAtPositionProvider valueProvider) {
    viewHashToProvider.put(v, valueProvider);
  }

  /**
   * Builds the titles once per class, then adds one item per title with order i and the id taken
   * from the cached id list, or i when there is none. Example: list {"Edit","Delete"} with no ids
   * gives ids 0 and 1.
   */
  public <T> void addMenuItems(Menu menu, Class<T> clazz) {
    String[] titles = items.get(clazz);
    if (titles == null) {
      titles = getStringValuesByReflection(clazz);
      items.put(clazz, titles);
    }
    int[] idMap = ids.get(clazz);
    for (int i = 0; i < titles.length; i++) {
      Log.d(TAG, "Adding " + titles[i]);
      menu.add(0, idMap != null ? idMap[i] : i, i, titles[i]);
    }
  }

  /**
   * Returns true so the selection counts as handled.
   */
  public boolean onContextItemSelected(MenuItem item) {
    Log.d(TAG, item.toString());
    Object data = menuDisplayer.getSelectedData();
    int position = menuDisplayer.getSelectedPosition();
    contextListener.onContextMenuItemSelected(item.getItemId(), (String) item.getTitle(), data, position);
    return true;
  }

  /**
   * Sources are tried in order: a nonzero arrayId, then a nonempty idList resolved through the
   * activity's strings, then the literal list. A class without the annotation throws.
   */
  private <T> String[] getStringValuesByReflection(Class<T> clazz) {
    ListContextMenu contextMenu = clazz.getAnnotation(ListContextMenu.class);
    if (contextMenu == null) {
      throw new RuntimeException(String.format("Class %s has no %s annotation", clazz, ListContextMenu.class));
    }
    if (contextMenu.arrayId() != 0) {
      return addArrayFor(contextMenu.arrayId(), clazz);
    }
    int[] idList = contextMenu.idList();
    if (idList.length != 0) {
      String[] items = new String[idList.length];
      for (int i = 0; i < idList.length; i++) {
        items[i] = ctx.getString(idList[i]);
      }
      ids.put(clazz, idList);
      return items;
    }
    return contextMenu.list();
  }

  /**
   * Each entry's resource reference becomes its menu id, or 0 when the entry has none, and its
   * text becomes the title. The TypedArray is recycled only after both arrays are filled.
   */
  private String[] addArrayFor(int arrayId, Class clazz) {
    TypedArray typedArray = ctx.getResources().obtainTypedArray(arrayId);
    int[] tmpIds = new int[typedArray.length()];
    String[] items = new String[typedArray.length()];
    for (int i = 0; i < typedArray.length(); i++) {
      tmpIds[i] = typedArray.getResourceId(i, 0);
      items[i] = (String) typedArray.getText(i);
    }
    typedArray.recycle();
    ids.put(clazz, tmpIds);
    return items;
  }

  public void removeView(View v) {
    viewHashToDataObject.remove(v);
    viewHashToProvider.remove(v);
  }

  @SuppressWarnings("unchecked")
  public Object getDataForView(View v, int position) {
    // A stored object wins; otherwise v's own provider, or else the global one, is asked for
    // position.
    Object obj = viewHashToDataObject.get(v);
    // A stored null counts as absent, so the providers are asked instead.
    if (obj == null) {
      ValueAtPositionProvider provider = viewHashToProvider.get(v);
      obj = (provider != null ? provider : globalValueProvider).getValue(position);
    }
    return obj;
  }

  /**
   * Call this when a menu opens for v, so the selection is recorded before onContextItemSelected
   * reads it.
   */
  public void onDisplayMenu(View v) {
    menuDisplayer.onDisplayMenu(v);
  }
}
