/*
 * Mutable boolean holder, false until setValue, that a method can fill for its caller.
 */
package hu.lanroto.util;

public class MyReturnBoolean {
    private boolean value = false;

    public boolean booleanValue () {
       return value;
    }

    public void setValue (boolean pvalue) {
        value = pvalue;
    }
    
}
