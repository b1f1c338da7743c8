/*
 * Code and text pair with an optional tag, shown by its text and ordered by either its text or its
 * code.
 */
package hu.lanroto.util;

//==================================================================================================
//MyCodeString
//==================================================================================================
public class MyCodeString implements Comparable {

    public Object code = null;
    public String text = null;

    public Object tag1 = null;

    /**
     * Set on each object: compareTo reads only the receiver's flag, so two items with different
     * flags can order each other differently.
     */
    public boolean compareBasedOnText = false;

    public MyCodeString(Object myCode, String myText, Object myTag1) {
        code = myCode;
        text = myText;
        tag1 = myTag1;
    }

    public MyCodeString(Object myCode, String myText) {
        this(myCode, myText, null);
    }

    public String toString() {
        return text;
    }

    @Override
    public int compareTo(Object o1) {
        // Any argument that is not a MyCodeString sorts before this one, because 1 is returned.
        if (!(o1 instanceof MyCodeString)) {
            return 1;
        }
        MyCodeString o = (MyCodeString)o1;

        if (compareBasedOnText) {
            if ((text == null) && (o.text == null)) {
                return 0;
            }
            if (text == null) {
                return -1;
            }
            return (o.text == null) ? 1 : text.compareTo(o.text);
        } else {
            // Nulls sort first in both modes: a null code against code 5 gives -1, and against
            // another null gives 0. A non-null code that is not Comparable compares equal to any
            // argument, even one whose code is null.
            if ((code == null) && (o.code == null)) {
                return 0;
            }
            if (code == null) {
                return -1;
            }
            if (code instanceof Comparable) {
                return (o.code == null) ? 1 : ((Comparable) code).compareTo(o.code);
            } else {
                return 0;
            }
        }
    }

}
