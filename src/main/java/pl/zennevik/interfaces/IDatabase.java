/*
 * Declares a store of values filed under a type string and an id. Values are read singly, read per
 * type as a list or iterator, or popped by type.
 */
package pl.zennevik.interfaces;

import java.util.Iterator;
import java.util.List;

public interface IDatabase<DataClass> {
  void addData(String type, String id, DataClass event);


  DataClass getData(String type, String id);

  DataClass popNextValueWithType(String type);

  List<String> getDataTypes();

  List<? extends DataClass> getDataWithType(String type);

  Iterator<DataClass> getIterator(String type);

  void clear();
}
