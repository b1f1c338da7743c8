package hu.lanroto.util;

/**
 * Holds up to nine results from a single call.
 */
public class MyReturn {
    public Object ret1, ret2, ret3, ret4, ret5, ret6, ret7, ret8, ret9;
}
