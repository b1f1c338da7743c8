package hu.lanroto.textstyle;

/** Marks an open <center> tag while MyDocument parses HTML. */
public class MyDocumentCenter {
}
