package hu.lanroto.util;

/**
 * Mutable int, starting 0, that a callee can set for its caller.
 */
public class MyReturnInteger {
    private int value = 0;

    public int intValue () {
        return value;
    }

    public void setValue (int pvalue) {
        value = pvalue;
    }
}
