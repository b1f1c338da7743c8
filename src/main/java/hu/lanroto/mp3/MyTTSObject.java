/*
 * Pairs a lang value with the text it belongs to.
 */
package hu.lanroto.mp3;

public class MyTTSObject 
{
    public String lang;
    public String text;

    public MyTTSObject(String lang, String text)
    {
        this.text = text;
        this.lang = lang;
    }
}
