package hu.lanroto.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap with set operations on its keys and conversions to vectors.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MyHashMap extends HashMap {

    public MyHashMap () {
        super();
    }

    public MyHashMap (int initialCapacity) {
        super(initialCapacity);
    }

    /** Each entry as a row [key, value]. */
    public MyVector entriesToMyVector2D () {
        MyVector rows = new MyVector(size());
        for (Object o : entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            rows.add(new MyVector().addAgain(entry.getKey()).addAgain(entry.getValue()));
        }
        return rows;
    }

    public MyVector keysToMyVector () {
        MyVector keys = new MyVector(size());
        keys.addAll(keySet());
        return keys;
    }

    /** The entries whose keys are in both maps. */
    public MyHashMap and (MyHashMap other) {
        MyHashMap result = new MyHashMap();
        for (Object o : entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (other != null && other.containsKey(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /** The entries of both maps; this map's value wins for a key in both. */
    public MyHashMap or (MyHashMap other) {
        MyHashMap result = new MyHashMap();
        if (other != null) {
            result.putAll(other);
        }
        result.putAll(this);
        return result;
    }

    /** The complement within this map's own keys: empty. */
    public MyHashMap not () {
        return new MyHashMap();
    }
}
