package hu.lanroto.util;

/**
 * A long process that can be asked to stop and can report messages to whoever runs it.
 */
public interface MyStopInterface {
    boolean isStoppedProcess ();

    void stopTheProcess ();

    void displayMessage (String p1, String p2, String p3, Object object);
}
