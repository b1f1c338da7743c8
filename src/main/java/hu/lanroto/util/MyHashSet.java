package hu.lanroto.util;

import java.util.HashSet;

/**
 * A HashSet with set operations that return new sets.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MyHashSet extends HashSet {

    public MyHashSet and (MyHashSet other) {
        MyHashSet result = new MyHashSet();
        for (Object element : this) {
            if (other != null && other.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public MyHashSet or (MyHashSet other) {
        MyHashSet result = new MyHashSet();
        result.addAll(this);
        if (other != null) {
            result.addAll(other);
        }
        return result;
    }

    /** The complement within this set's own elements: empty. */
    public MyHashSet not () {
        return new MyHashSet();
    }
}
