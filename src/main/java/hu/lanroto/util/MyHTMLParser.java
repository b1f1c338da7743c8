/*
 * Breaks markup text into a flat list of element objects in one left-to-right scan, and can turn
 * such a list back into text or collect attributes from it. tokenize walks the string and asks
 * findTagEnd whether each '<' opens a tag; it hands the text before the tag to addText and the tag
 * itself to addTag. addTag reads the tag name and, through parseAttributes, the attribute pairs.
 * decodeEntities runs only when decoding is requested. parse stores its result in elemV, which
 * getElem reads, so parse must run before getElem gives anything; the static helpers share no
 * state and need no instance.
 */
package hu.lanroto.util;

/**
 * Splits HTML or XML text into a flat list of MyHtmlElement: start tags (with attributes), end tags
 * and the runs of text between them, in source order. Tag names are lower-cased, attribute names
 * keep their case. "<x/>" is a start tag. A CDATA section is one text element with tagName "cdata"
 * and its content as text. Comments, "<!...>" and "<?...?>" are elements that are neither tag nor
 * text. Each tag keeps its source in tagText, so buildString gives the text back.
 */
public class MyHTMLParser {
    /** The elements of the last parse. */
    public MyVector elemV = new MyVector();
    /** Decode character entities in texts and attribute values. */
    public boolean isDecodeHtml = false;
    /** Also flag "<x/>" and the empty tags br, hr and img as end tags, so they close themselves. */
    public boolean isFixElement = false;

    public void parse (String html) {
        // The two flags are read at each call, so set isDecodeHtml and isFixElement before calling
        // parse. The previous list is replaced, not extended.
        elemV = tokenize(html, isDecodeHtml, isFixElement);
    }

    public MyHtmlElement getElem (int index) {
        // Indexes the list from the most recent parse; before any parse that list is empty.
        return (MyHtmlElement) elemV.get(index);
    }

    /** The elements of html, nothing decoded. */
    public static MyVector tokenizeHtml (String html) {
        return tokenize(html, false, false);
    }

    /** The text back from elements: tags as their tagText, texts as their text. */
    public static String buildString (MyVector elements) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            MyHtmlElement elem = (MyHtmlElement) elements.get(i);
            // A CDATA element holds only its content as text, so the markers are written back
            // around it; an unclosed CDATA section at the end of the input comes back with "]]>"
            // added. Text elements give their text, which is the decoded form when the elements
            // were built with decoding on.
            if (elem.isText && "cdata".equals(elem.tagName)) {
                sb.append("<![CDATA[").append(elem.text).append("]]>");
            } else if (elem.isText) {
                sb.append(elem.text);
            } else {
                sb.append(elem.tagText);
            }
        }
        return sb.toString();
    }

    /** The attributes of every start tag of xml, by name; a later tag's value wins. */
    public static MyHashMap importToMap (String xml) {
        MyHashMap map = new MyHashMap();
        // The list is flat, so nesting plays no part: the attributes of all start tags land in one
        // map, and for a name used in several tags the last tag in source order sets the value.
        MyVector elements = tokenizeHtml(xml);
        for (int i = 0; i < elements.size(); i++) {
            MyHtmlElement elem = (MyHtmlElement) elements.get(i);
            if (elem.isStartTag) {
                for (int j = 0; j < elem.getAttributeCount(); j++) {
                    MyHtmlElementAttribute attr = elem.getAttributeAtIndex(j);
                    map.put(attr.attrName, attr.attrValue);
                }
            }
        }
        return map;
    }

    private static MyVector tokenize (String html, boolean isDecode, boolean isFix) {
        MyVector elements = new MyVector();
        // Null input gives an empty list rather than an exception.
        if (html == null) {
            return elements;
        }
        int length = html.length();
        int textStart = 0;
        int i = 0;
        while (i < length) {
            // A '<' that opens no tag (findTagEnd gives -1) stays inside the current text run,
            // because textStart is not moved. Example: "a < b<i>" yields the text "a < b", then
            // the tag "<i>".
            int tagEnd = html.charAt(i) == '<' ? findTagEnd(html, i) : -1;
            if (tagEnd == -1) {
                i++;
                continue;
            }
            // Pending text is flushed only when non-empty, so two adjacent tags produce no empty
            // text element between them.
            if (textStart < i) {
                addText(elements, html.substring(textStart, i), isDecode);
            }
            addTag(elements, html.substring(i, tagEnd), isDecode, isFix);
            i = tagEnd;
            textStart = i;
        }
        // Text after the last tag, or the whole input when it holds no tag at all.
        if (textStart < length) {
            addText(elements, html.substring(textStart), isDecode);
        }
        return elements;
    }

    /** The index after the tag that starts at i, or -1 when no tag starts there. */
    private static int findTagEnd (String html, int i) {
        // A '<' as the last character cannot start a tag.
        if (i + 1 >= html.length()) {
            return -1;
        }
        char next = html.charAt(i + 1);
        // CDATA and comments are checked before the name test because their bodies may contain '>'
        // and quotes. Without a closing marker they run to the end of the input. The offsets 9 and
        // 4 skip the opening markers, so a closing marker that overlaps an opening one is not
        // found.
        if (html.startsWith("<![CDATA[", i)) {
            int end = html.indexOf("]]>", i + 9);
            return end == -1 ? html.length() : end + 3;
        }
        if (html.startsWith("<!--", i)) {
            int end = html.indexOf("-->", i + 4);
            return end == -1 ? html.length() : end + 3;
        }
        // Only a letter, '/', '!' or '?' after '<' starts a tag, so "a<3" or "x < y" remain text.
        if (!(Character.isLetter(next) || next == '/' || next == '!' || next == '?')) {
            return -1;
        }
        char quote = 0;
        // Looks for the '>' that ends the tag, ignoring any '>' inside a quoted value. A quote
        // opens a value only after whitespace or '=', so an apostrophe inside an unquoted word
        // does not swallow the rest of the tag. When no '>' follows, the '<' is treated as text.
        for (int j = i + 1; j < html.length(); j++) {
            char c = html.charAt(j);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                if (html.charAt(j - 1) <= ' ' || html.charAt(j - 1) == '=') {
                    quote = c;
                }
            } else if (c == '>') {
                return j + 1;
            }
        }
        return -1;
    }

    private static void addText (MyVector elements, String text, boolean isDecode) {
        MyHtmlElement elem = new MyHtmlElement(text);
        // The argument is false only for the first element of the list.
        elem.parseFillTextHtml(elements.size() != 0);
        if (isDecode) {
            // The element was built from the raw text; only its text field is replaced by the
            // decoded form.
            elem.text = decodeEntities(text);
        }
        elements.add(elem);
    }

    private static void addTag (MyVector elements, String tagText, boolean isDecode, boolean isFix) {
        MyHtmlElement elem;
        if (tagText.startsWith("<![CDATA[")) {
            // Strips the 9-character opening marker and, when present, the 3-character closing
            // one: "<![CDATA[a<b]]>" gives the content "a<b".
            String content = tagText.substring(9, tagText.endsWith("]]>") ? tagText.length() - 3 : tagText.length());
            elem = new MyHtmlElement(content);
            elem.tagName = "cdata";
            elem.tagText = tagText;
            elem.textNonHtml = content;
            elements.add(elem);
            return;
        }
        elem = new MyHtmlElement();
        elem.tagText = tagText;
        // Declarations, processing instructions and comments get a name taken from index 1 and are
        // marked as not a start tag; their attributes are not parsed. "<!DOCTYPE html>" gets
        // "!doctype", "<?xml ...?>" gets "?xml", and a comment gets "!--".
        if (tagText.startsWith("<!") || tagText.startsWith("<?")) {
            int nameEnd = 2;
            if (tagText.startsWith("<!--")) {
                nameEnd = 4;
            } else {
                while (nameEnd < tagText.length() && tagText.charAt(nameEnd) > ' ' && tagText.charAt(nameEnd) != '>') {
                    nameEnd++;
                }
            }
            elem.tagName = tagText.substring(1, nameEnd).toLowerCase();
            elem.isStartTag = false;
            elements.add(elem);
            return;
        }
        // inner ends the tag's content, without the closing '>' and without a final '/'. For
        // "<br/>", inner drops from 4 to 3, so the name loop stops after "br" and parseAttributes
        // never sees the slash.
        int inner = tagText.endsWith(">") ? tagText.length() - 1 : tagText.length();
        boolean isSelfClosing = inner > 1 && tagText.charAt(inner - 1) == '/';
        if (isSelfClosing) {
            inner--;
        }
        int pos = 1;
        // A '/' right after '<' marks an end tag, and the name then starts at index 2.
        if (tagText.charAt(1) == '/') {
            elem.isStartTag = false;
            elem.isEndTag = true;
            pos = 2;
        }
        int nameStart = pos;
        // The name ends at whitespace, at '/' or at inner. It is lower-cased so that "<DIV>" and
        // "<div>" compare equal.
        while (pos < inner && tagText.charAt(pos) > ' ' && tagText.charAt(pos) != '/') {
            pos++;
        }
        elem.tagName = tagText.substring(nameStart, pos).toLowerCase();
        if (elem.isStartTag) {
            parseAttributes(elem, tagText, pos, inner, isDecode);
            // With isFix, self-closing tags and br, hr and img carry both the start and the end
            // flag, so code that pairs starts with ends needs no separate close for them. Without
            // isFix they are plain start tags.
            if (isFix && (isSelfClosing || "br".equals(elem.tagName) || "hr".equals(elem.tagName) || "img".equals(elem.tagName))) {
                elem.isEndTag = true;
            }
        }
        // As in addText, the argument is false only when this is the first element.
        elem.parseFillTextHtml(elements.size() != 0);
        elements.add(elem);
    }

    /** name="value", name='value', name=value or a bare name (value ""). */
    private static void parseAttributes (MyHtmlElement elem, String tagText, int pos, int end, boolean isDecode) {
        // Each pass reads one attribute; whitespace and stray '/' between attributes are skipped.
        // Example: ` href = "a b" checked x=1` gives href "a b", checked "" and x "1".
        while (pos < end) {
            char c = tagText.charAt(pos);
            if (c <= ' ' || c == '/') {
                pos++;
                continue;
            }
            int nameStart = pos;
            while (pos < end && tagText.charAt(pos) > ' ' && tagText.charAt(pos) != '=') {
                pos++;
            }
            String name = tagText.substring(nameStart, pos);
            // Whitespace is allowed on both sides of '='.
            while (pos < end && tagText.charAt(pos) <= ' ') {
                pos++;
            }
            String value = "";
            if (pos < end && tagText.charAt(pos) == '=') {
                pos++;
                while (pos < end && tagText.charAt(pos) <= ' ') {
                    pos++;
                }
                if (pos < end && (tagText.charAt(pos) == '"' || tagText.charAt(pos) == '\'')) {
                    char quote = tagText.charAt(pos);
                    // The value runs to the matching quote. When that quote is missing or lies
                    // past end, the value takes the rest of the tag content.
                    int valueEnd = tagText.indexOf(quote, pos + 1);
                    if (valueEnd == -1 || valueEnd > end) {
                        valueEnd = end;
                    }
                    value = tagText.substring(pos + 1, valueEnd);
                    // Moves past the closing quote, but never beyond end.
                    pos = Math.min(valueEnd + 1, end);
                } else {
                    // An unquoted value ends at the first whitespace.
                    int valueStart = pos;
                    while (pos < end && tagText.charAt(pos) > ' ') {
                        pos++;
                    }
                    value = tagText.substring(valueStart, pos);
                }
            }
            elem.addAttribute(name, isDecode ? decodeEntities(value) : value);
        }
    }

    /** &amp; &lt; &gt; &quot; &apos; &nbsp; and numeric entities; any other "&" stays as it is. */
    private static String decodeEntities (String s) {
        // When there is no '&', the same string is returned without copying.
        int amp = s.indexOf('&');
        if (amp == -1) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        sb.append(s, 0, amp);
        int i = amp;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            String decoded = null;
            // An entity name may be at most nine characters long between '&' and ';'. When the ';'
            // lies farther away, or the name is unknown, the '&' is copied as it is and scanning
            // resumes at the next character. Example: "a &amp; b &foo; &#65;" gives "a & b &foo;
            // A".
            if (semi != -1 && semi - i <= 10) {
                String name = s.substring(i + 1, semi);
                if ("amp".equals(name)) decoded = "&";
                else if ("lt".equals(name)) decoded = "<";
                else if ("gt".equals(name)) decoded = ">";
                else if ("quot".equals(name)) decoded = "\"";
                else if ("apos".equals(name)) decoded = "'";
                else if ("nbsp".equals(name)) decoded = "\u00A0";
                else if (name.startsWith("#")) {
                    try {
                        // The number is read as hex after "#x" or "#X" and as decimal after "#". A
                        // malformed number (NumberFormatException) or an invalid code point from
                        // Character.toChars is an IllegalArgumentException, which leaves the
                        // entity as written. Code points above 0xFFFF become a surrogate pair.
                        int code = name.startsWith("#x") || name.startsWith("#X")
                                ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                        decoded = new String(Character.toChars(code));
                    } catch (IllegalArgumentException e) {
                        decoded = null;
                    }
                }
            }
            if (decoded != null) {
                sb.append(decoded);
                // After a decoded entity, scanning resumes past its ';'; otherwise it moves on by
                // one character.
                i = semi + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
}
