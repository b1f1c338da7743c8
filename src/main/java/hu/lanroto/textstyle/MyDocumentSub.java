package hu.lanroto.textstyle;

/** Marks an open <sub> tag while MyDocument parses HTML. */
public class MyDocumentSub {
}
