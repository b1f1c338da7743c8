/*
 * One name and value pair of an HTML tag; toString prints them unquoted as name=value.
 */
package hu.lanroto.util;

public class MyHtmlElementAttribute {
   public String attrName = "", attrValue = "";

   public String toString ()  {
      return attrName + "=" + attrValue;
   }

}
