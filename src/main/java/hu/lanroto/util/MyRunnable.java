/*
 * Base for Runnable tasks that can be told to stop: stopTheProcess sets a volatile flag, so code
 * polling isStoppedProcess on another thread sees the change, and displayMessage only stores its
 * arguments in public fields.
 */
package hu.lanroto.util;

public abstract class MyRunnable implements Runnable, MyStopInterface {
    public String message1, message2, message3;
    public volatile boolean isStopped = false;
    public Object object, tag1;

    public boolean isStoppedProcess () {
        return isStopped;
    }

    public void stopTheProcess () {
        isStopped = true;
    }

    public void displayMessage (String p1, String p2, String p3, Object object) {
        message1 = p1;
        message2 = p2;
        message3 = p3;
        this.object = object;
    }
}
