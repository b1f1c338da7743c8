/*
 * Unchecked calculation error; because it is an IllegalArgumentException it needs no throws
 * clause.
 */
package hu.lanroto.util;

public class MyCalcException extends IllegalArgumentException {
    public MyCalcException() {super();}
    public MyCalcException(String message, Throwable cause) {super(message, cause);}
    public MyCalcException(String s) { super(s); }
    public MyCalcException(Throwable cause) { super(cause); }
}
