/*
 * Mutable holder for one object, with Integer convenience accessors.
 */
package hu.lanroto.util;

//==================================================================================================
//MyCalcParam
//==================================================================================================
public class MyCalcParam {

    private Object obj;

    public MyCalcParam() {
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }

    public void setInt(int i) {
        this.obj = (Integer) i;
    }

    public Object getObject() {
        return obj;
    }

    public Integer getInteger() {
        return (Integer) obj;
    }

    /**
     * Unboxing throws NullPointerException when the holder is empty and ClassCastException when
     * the object is not an Integer; getInteger returns null when it is empty.
     */
    public int getInt() {
        return (Integer) obj;
    }

    public String toString() {
        return obj == null ? "null" : obj.toString();
    }

    public boolean isNull() {
        return obj == null;
    }
}
