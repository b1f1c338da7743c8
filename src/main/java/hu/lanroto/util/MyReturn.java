/*
 * Holder for returning several values from one method: three typed slots, six untyped.
 */
package hu.lanroto.util;

public class MyReturn<A, B, C> {
    public A ret1;
    public B ret2;
    public C ret3;
    public Object ret4, ret5, ret6, ret7, ret8, ret9;
}
