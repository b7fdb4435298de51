/*
 * Declares a key-to-object memory cache with add, lookup and removal by key.
 */
package pl.zennevik.interfaces;

public interface LRUManager<KEY, OBJ> {

  void addToMemoryCache(KEY key, OBJ obj);

  OBJ getFromMemCache(KEY key);

  void removeFromCache(KEY key);
}
