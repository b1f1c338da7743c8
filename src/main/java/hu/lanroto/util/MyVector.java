package hu.lanroto.util;

import java.util.Collection;
import java.util.Vector;

/**
 * A Vector with chaining and duplicate-free adds.
 */
public class MyVector<E> extends Vector<E> {

    public MyVector () {
        super();
    }

    public MyVector (int initialCapacity) {
        super(Math.max(initialCapacity, 0));
    }

    public MyVector (Object[] array) {
        super();
        addAll(array);
    }

    /** Adds the element and returns this vector, so that adds can be chained. */
    @SuppressWarnings("unchecked")
    public MyVector<E> addAgain (Object element) {
        add((E) element);
        return this;
    }

    /** Adds the element unless an equal one is already there; true when it was added. */
    @SuppressWarnings("unchecked")
    public boolean addUnique (Object element) {
        if (contains(element)) {
            return false;
        }
        add((E) element);
        return true;
    }

    public void addAllUnique (Collection<?> elements) {
        for (Object element : elements) {
            addUnique(element);
        }
    }

    @SuppressWarnings("unchecked")
    public void addAll (Object[] array) {
        if (array != null) {
            for (Object element : array) {
                add((E) element);
            }
        }
    }

    public E removeAt (int index) {
        return remove(index);
    }

    /** Removes the first element equal to the given one (an Integer is removed as an element, not by index). */
    public boolean removeObject (Object element) {
        return remove(element);
    }
}
