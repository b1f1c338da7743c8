/*
 * Callback contract letting a module append extra text to an item description being built.
 */
package hu.lanroto.db;

public interface MyDbDescriptionExtender {

    void descriptionExtender(int searchMode, int modulePartIndex,
                             int itemIndex, String wordForDesc, StringBuilder desc);
}
