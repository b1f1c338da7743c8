package hu.lanroto.textstyle;

/** Marks an open <i>, <cite> or <dfn> tag while MyDocument parses HTML. */
public class MyDocumentItalic {
}
