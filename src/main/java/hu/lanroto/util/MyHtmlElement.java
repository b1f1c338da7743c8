/*
 * Models one token of parsed HTML: a start tag, an end tag or a run of text, with the kind given
 * by the three flags and the tag's attributes kept in an ordered vector. MyHTMLParser collects
 * these elements in its elemV, and getFirstMyHtmlElement returns the first of them.
 * parseFillTextHtml turns a token into plain text in textNonHtml: for text it decodes a few
 * entities and collapses whitespace, and for some block-level tags it gives a newline. Attribute
 * lookups compare names case-insensitively, and generateTagText rebuilds tagText from tagName and
 * the current attributes, so it must run again after attributes change.
 */
package hu.lanroto.util;

public class MyHtmlElement implements Cloneable {
   /**
    * Text of a text token in HTML form; parseFillTextHtml decodes its entities into textNonHtml.
    */
   public String text = "";
   /**
    * Plain-text rendering written by parseFillTextHtml; it stays empty until that method runs.
    */
   public String textNonHtml = "";
   public String tagName = "";
   /**
    * Whole tag including angle brackets, e.g. "<br>"; generateTagText rebuilds it and
    * getInnerTagText strips the brackets.
    */
   public String tagText = "";
   /**
    * Holds MyHtmlElementAttribute objects in the order they were added; duplicate names are
    * allowed and lookups return the first match.
    */
   public MyVector elementAttributeV = new MyVector (0);
   /**
    * The constructors set one flag each, but the flags are public and never checked against each
    * other; parseFillTextHtml treats any element with neither tag flag set as text.
    */
   public boolean isStartTag = false, isEndTag = false, isText = false;

   /**
    * An element made without text counts as a start tag until its flags are changed.
    */
   public MyHtmlElement () {
       isStartTag = true;
   }

   /**
    * Object.clone copies fields shallowly, so the clone shares elementAttributeV and its attribute
    * objects with the original: editing or adding an attribute shows in both, while
    * removeAllAttributes on one gives only that one a new vector.
    */
   public Object clone () {
      Object obj = null;

      try { obj = (MyHtmlElement)super.clone (); }
      catch (CloneNotSupportedException e) {
         // Cannot happen while the class implements Cloneable; throwing an Error keeps clone free
         // of a checked exception.
         throw new Error ("Cloning not allowed.");
      }

      return obj;
   }

   /**
    * Both tag flags stay false, so parseFillTextHtml takes its text branch for this element.
    */
   public MyHtmlElement (String text) {
      this.text = text;
      isText = true;
   }

   /**
    * Parses the whole string but returns only the first element the parser produced, or null when
    * it produced none.
    */
   public static MyHtmlElement getFirstMyHtmlElement (String htmlText) {
      MyHTMLParser htmlParser = new MyHTMLParser ();
      htmlParser.parse (htmlText);
      if (htmlParser.elemV.size () > 0)
          return (MyHtmlElement)htmlParser.elemV.get (0);
      else
          return null;
   }

   /**
    * Example: "<br/>" gives "br/"; a string that does not both start with '<' and end with '>' is
    * returned unchanged.
    */
   public String getInnerTagText () {
      String ret = tagText;
      if (ret.startsWith ("<") && ret.endsWith (">"))
          ret = ret.substring (1, ret.length() - 1);
      return ret;
   }

   /**
    * For text, every char up to ' ' becomes a space, runs of spaces shrink to one, and &nbsp;
    * &quot; &amp; &lt; &gt; are decoded case-sensitively while any other '&' is kept. Example: "a
    * \t\n b&lt;c" gives "a b<c". For tags, br, hr, td, h1 to h6 and li give "\n", p gives it for
    * an end tag or, for a start tag, only when addNewLine is set. Tag names are matched
    * case-sensitively.
    */
   protected void parseFillTextHtml (boolean addNewLine) {
            final String space = " ", nbsp = "&nbsp;", quot = "&quot;",
                         amp = "&amp;", lt = "&lt;", gt = "&gt;";
            int i, length;
            // prevChar starts as a space, but the i != 0 test keeps a leading space anyway, so "
            // x" gives " x".
            char prevChar = space.charAt (0), fillChar;
            StringBuilder myBody;
            boolean notanemptyspace;
            String leftText;

        if (! isStartTag && ! isEndTag) {
            length = text.length ();
            myBody = new StringBuilder (length);
            for (i = 0; i < length; i++) {
               fillChar = text.charAt (i);

               //Space korrekció.
               if (fillChar <= ' ')
                   fillChar = space.charAt (0);

               // Tells whether fillChar still has to be appended; it is cleared for a collapsed
               // space and once an entity has been written.
               notanemptyspace = true;
               if (i != 0 && fillChar == space.charAt (0) && 
                              prevChar == space.charAt (0))
                   notanemptyspace = false;

               // Longer entities are tried first, each later check runs only if nothing matched
               // yet, and the length guards keep substring inside the text, so a trailing "&am" is
               // copied as it stands.
               if (fillChar == '&') {
                   if (notanemptyspace) {
                       if (i + 6 <= length) {
                           leftText = text.substring (i, i + 6);
                           if (leftText.equals (nbsp)) {
                               // U+00A0 is not <= ' ', so a decoded &nbsp; is never merged with
                               // neighbouring spaces.
                               myBody.append ("\u00A0");
                               notanemptyspace = false;
                               // Skips the rest of the entity; the loop's i++ moves past it.
                               // Example: "a&amp;b" gives "a&b".
                               i += nbsp.length () - 1;
                           }
                           else if (leftText.equals (quot)) {
                               myBody.append ("\"");
                               notanemptyspace = false;
                               i += quot.length () - 1;
                           }
                       }
                   }

                   if (notanemptyspace) {
                       if (i + 5 <= length) {
                           leftText = text.substring (i, i + 5);
                           if (leftText.equals (amp)) {
                               myBody.append ("&");
                               notanemptyspace = false;
                               i += amp.length () - 1;
                           }
                       }
                   }

                   if (notanemptyspace) {
                       if (i + 4 <= length) {
                           leftText = text.substring (i, i + 4);
                           if (leftText.equals (lt)) {
                               myBody.append ("<");
                               notanemptyspace = false;
                               i += lt.length () - 1;
                           }
                           else if (leftText.equals (gt)) {
                               myBody.append (">");
                               notanemptyspace = false;
                               i += gt.length () - 1;
                           }
                       }
                   }
               }

               if (notanemptyspace)
                   myBody.append (fillChar);

               prevChar = fillChar;
            }

            textNonHtml = myBody.toString ();
        }
        else {
            // Any tag not listed below keeps this empty string and adds nothing to the plain text.
            textNonHtml = "";
            if (tagName.equals ("br"))
                textNonHtml = "\n";
            else if (tagName.equals ("p")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   if (addNewLine)
                      textNonHtml = "\n";
            }
            else if (tagName.equals ("hr"))
                textNonHtml = "\n";
            else if (tagName.equals ("td")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }

            else if (tagName.equals ("h1")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }
            else if (tagName.equals ("h2")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }
            else if (tagName.equals ("h3")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }
            else if (tagName.equals ("h4")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }
            else if (tagName.equals ("h5")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }
            else if (tagName.equals ("h6")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }
            else if (tagName.equals ("li")) {
                if (isEndTag)
                   textNonHtml = "\n";
                else
                   textNonHtml = "\n";
            }
      }
  }

   /**
    * Debug form: a start tag p gives "START TAG     tagName:p", followed by "  attr:" and the
    * vector's own text when attributes exist.
    */
   public String toString ()  {
       String ret = "";
       if (isStartTag) ret += "START TAG ";
       if (isEndTag) ret += "END TAG ";
       if (isStartTag || isEndTag) {
           ret += "  ";
       }
       if (isText) {
           ret += "TEXT:*" + text + "*";
           ret += "  TEXTNONHTML:*" + textNonHtml + "*";
       }
       if (! MyUtil.isEmpty (tagName)) ret += "  tagName:" + tagName;
       if (elementAttributeV.size () != 0) ret += "  attr:" + elementAttributeV;
       return ret;
    }

   /**
    * Gives a fresh vector instead of emptying the old one, so a clone that shares the old vector
    * keeps its attributes.
    */
   public void removeAllAttributes () {
      elementAttributeV = new MyVector (0);
   }

   public MyHtmlElementAttribute getAttributeAtIndex (int index) {
      return (MyHtmlElementAttribute) elementAttributeV.get (index);
   }

   /**
    * Case-insensitive name match; among duplicate names the earliest added wins, and null means no
    * attribute has that name.
    */
   public MyHtmlElementAttribute getAttribute (String attrName) {
      MyHtmlElementAttribute c;
      String upAttrName = attrName.toUpperCase ();
      for (int i = 0; i < elementAttributeV.size (); ++i)  {
         c = (MyHtmlElementAttribute) elementAttributeV.get (i);
         if (upAttrName.equals (c.attrName.toUpperCase ())) {
            return c;
         }
      }
      return null;
   }

   /**
    * null comes back both when the attribute is missing and when its stored value is null.
    */
   public String getAttributeValue (String attrName) {
      MyHtmlElementAttribute att = getAttribute (attrName);
      if (att != null)
         return att.attrValue;
      return null;
   }

   /**
    * An empty value removes the first attribute with that name, case-insensitively, and does
    * nothing if none exists. Otherwise the first match is updated in place, keeping its original
    * name casing, or a new attribute carrying the name exactly as given is appended.
    */
   public void setAttributeValue (String attrName, String attrValue) {
      int i;
      String upAttrName;
      MyHtmlElementAttribute att;
      if (MyUtil.isEmpty (attrValue)) {
         upAttrName = attrName.toUpperCase ();
         for (i = 0; i < elementAttributeV.size (); ++i) {
            att = (MyHtmlElementAttribute) elementAttributeV.get (i);
            if (upAttrName.equals (att.attrName.toUpperCase ())) {
                elementAttributeV.removeAt (i);
                return;
            }
         }
      }
      else {
         att = getAttribute (attrName);
         if (att != null) {
            att.attrValue = attrValue;
         }
         else {
            att = new MyHtmlElementAttribute ();
            att.attrName = attrName;
            att.attrValue = attrValue;
            addAttribute (att);
         }
      }
   }

   /**
    * Checks only that an attribute with this name exists, whatever its value.
    */
   public boolean containsAttribute (String attrName) {
      return containsAttribute (attrName, null);
   }

   /**
    * A null name counts as a match. The value is upper-cased and handed to MyUtil.compare with the
    * stored value; only the first attribute with the name decides, so a later duplicate with a
    * matching value is never reached.
    */
   public boolean containsAttribute (String attributeName, String attributeValue) {
      MyHtmlElementAttribute myattr;
      String upAttributeName;
      if (attributeName == null)
         return true;

      upAttributeName = attributeName.toUpperCase ();

      if (attributeValue != null)
         attributeValue = attributeValue.toUpperCase ();

      for (int i = 0; i < elementAttributeV.size (); ++i) {
         myattr = (MyHtmlElementAttribute) elementAttributeV.get (i);
         if (upAttributeName.equals (myattr.attrName.toUpperCase ())) {
            if (attributeValue == null)
               return true;
            else 
                return MyUtil.compare (myattr.attrValue, attributeValue, true) == 0;
         }
      }
      return false;
   }

   /**
    * True when the stored value contains the given text, ignoring case: class="Btn big" searched
    * for "btn" looks for "BTN" in "BTN BIG" and finds it at index 0. Only the first attribute with
    * the name is checked.
    */
   public boolean containsAttributeAndValuePart (String attributeName, String attributeValue) {
      MyHtmlElementAttribute myattr;
      String upAttributeName;

      upAttributeName = attributeName.toUpperCase ();

      if (attributeValue != null)
         attributeValue = attributeValue.toUpperCase ();

      for (int i = 0; i < elementAttributeV.size (); ++i) {
         myattr = (MyHtmlElementAttribute) elementAttributeV.get (i);
         if (upAttributeName.equals (myattr.attrName.toUpperCase ())) {
            if (attributeValue == null)
               return true;
            else 
                return myattr.attrValue.toUpperCase ().indexOf (attributeValue) != -1;
         }
      }
      return false;
   }

   public void addAttribute (String attrName, String attrValue) {
      MyHtmlElementAttribute att = new MyHtmlElementAttribute ();
      att.attrName = attrName;
      att.attrValue = attrValue;
      addAttribute (att);
   }

   /**
    * Appends without looking for an attribute of the same name, so duplicates can arise;
    * setAttributeValue updates an existing one instead.
    */
   public void addAttribute (MyHtmlElementAttribute att) {
      elementAttributeV.add (att);
   }

   public int getAttributeCount () {
      return elementAttributeV.size ();               
   }

   /**
    * With attributes present, isEndTag yields the self-closing form: tagName img, src=a.png and
    * isEndTag give <img src="a.png" />, while isEndTag with no attributes gives </img>. A value
    * holding a double quote is single-quoted, and a null value writes the bare name.
    */
   public void generateTagText () {
      MyHtmlElementAttribute elemAttr;
      StringBuilder overallReturnBuffer = new StringBuilder (50);
      overallReturnBuffer.append ("<");
      if (isEndTag && elementAttributeV.size () == 0)
          overallReturnBuffer.append ("/");
      overallReturnBuffer.append (tagName);
      if (elementAttributeV.size () > 0) {
          overallReturnBuffer.append (" ");
          for (int i = 0; i < elementAttributeV.size (); ++i) {
              if (i > 0)
                  overallReturnBuffer.append (" ");
              elemAttr = (MyHtmlElementAttribute) elementAttributeV.get (i);
              if (elemAttr.attrValue == null)
                  overallReturnBuffer.append (elemAttr.attrName);
              else if (elemAttr.attrValue.indexOf ("\"") == -1)
                  overallReturnBuffer.append (elemAttr.attrName + "=" + '"' + elemAttr.attrValue + '"');
              else
                  overallReturnBuffer.append (elemAttr.attrName + "=" + '\'' + elemAttr.attrValue + '\'');
          }
      }
      if (isEndTag && elementAttributeV.size () > 0) 
          overallReturnBuffer.append (" /");
      overallReturnBuffer.append (">");
      tagText = overallReturnBuffer.toString ();
   }

   /**
    * Only text elements change; textNonHtml keeps its earlier value until parseFillTextHtml runs
    * again.
    */
   public void htmlEncodeText () {
     if (isText)
        text = MyUtil.htmlEncode (text);
   }
}
