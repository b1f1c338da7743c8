package hu.lanroto.textstyle;

/** Marks an open <u> tag while MyDocument parses HTML. */
public class MyDocumentUnderline {
}
