package pl.zennevik.util.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import pl.zennevik.interfaces.IDatabase;

/**
 * Store data in memory. You can create many different data types and store thaem all in one obj.
 * You can get one particular object by data type and key {@see getData}, or you can get all
 * objects of one particular type {@see getDataWithType}. When you want to delete object from one type you
 * can do this by calling {@see popNextValueWithType}.
 */
public class DatabaseInMemory<DataClass> implements IDatabase<DataClass> {
    /**
     * The structure is type, then key, then data. The same key under different types refers to
     * independent entries.
     */
    private Map<String, Map<String, DataClass>> map;

    public DatabaseInMemory() {
        map = new HashMap<String, Map<String, DataClass>>();
    }

    /**
     * Add data to memory database.
     *
     * @param type data type.
     * @param key  key for looking up.
     * @param data data to save.
     */
    @Override
    public void addData(String type, String key, DataClass data) {
        Map<String, DataClass> subMap = map.get(type);
        if (subMap == null) {
            subMap = new HashMap<String, DataClass>();
            map.put(type, subMap);
        }

        // Adding a duplicate key within a type replaces the earlier data.
        subMap.put(key, data);
    }

    /**
     * @param type data type.
     * @param key  key.
     * @return Data if not found null.
     */
    @Override
    public DataClass getData(String type, String key) {
        // A type with no entries and an unknown key both return null.
        if (map.containsKey(type))
            return map.get(type).get(key);
        else
            return null;
    }

    /**
     * @return List of available data types.
     */
    @Override
    public List<String> getDataTypes() {
        // This returns a copy, so changing the list does not alter the database.
        List<String> ret = new ArrayList<String>();
        for (String t : map.keySet()) {
            ret.add(t);
        }
        return ret;
    }

    /**
     * @param type data type.
     * @return List of objects available to use.
     */
    @Override
    public List<DataClass> getDataWithType(String type) {
        // The order follows HashMap iteration and is unspecified.
        List<DataClass> data = new ArrayList<DataClass>();
        if (map.containsKey(type)) {
            for (DataClass d : map.get(type).values()) {
                data.add(d);
            }
        }

        return data;
    }

    /**
     * @param type
     * @return returns one object from given type and removes it from database.
     */
    @Override
    public DataClass popNextValueWithType(String type) {
        // The type must have been added before, since for an unknown type map.get returns null and
        // this throws. Which entry is popped is unspecified. A type emptied this way still appears
        // in getDataTypes.
        Iterator<Map.Entry<String, DataClass>> iterator = map.get(type).entrySet().iterator();
        if (iterator.hasNext()) {
            DataClass ret = iterator.next().getValue();
            iterator.remove();
            return ret;
        }
        return null;
    }

    @Override
    public void clear() {
        map.clear();

    }

    /**
     * Return iterator for only certain type data.
     *
     * @param type to iterator or null if you want get iterator of each objects.
     * @return Iterator. Notice do not add or remove in operation on it is and use it all times
     * it can be expensive to create.
     */
    @Override
    public Iterator<DataClass> getIterator(String type) {
        // The same precondition applies: a non-null type must already exist.
        if (type != null)
            return new DataIterator(map.get(type).entrySet().iterator());

        // A null type chains one entry iterator per type, in getDataTypes order.
        Queue<Iterator> iterators = new LinkedList<Iterator>();
        for (String newType : getDataTypes()) {
            iterators.add(map.get(newType).entrySet().iterator());
        }
        return new DataIterator(iterators);
    }

    /**
     * This yields the map values of the wrapped entry iterators.
     */
    private static class DataIterator implements Iterator {
        private Iterator base;
        private Queue<Iterator> iterators;

        // Used by default mechanism
        private DataIterator(Iterator base) {
            this.base = base;
        }

        // Used by all objects
        public DataIterator(Queue<Iterator> iterators) {
            this.iterators = iterators;
            if (!iterators.isEmpty()) {
                base = iterators.remove();
            }
        }

        @Override
        public boolean hasNext() {
            // Moving to the next queued iterator happens only here, so hasNext must be called
            // before each next. With no types at all there is no iterator.
            if (base == null) return false;
            if (!base.hasNext() && iterators != null && !iterators.isEmpty()) {
                base = iterators.remove();
            }

            return base.hasNext();
        }

        @Override
        public Object next() {
            return ((Map.Entry) base.next()).getValue();
        }

        @Override
        public void remove() {
            // Removal goes through to the underlying type map and deletes from the database.
            base.remove();

        }

    }
}
