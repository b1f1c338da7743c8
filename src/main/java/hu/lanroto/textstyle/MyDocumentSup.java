package hu.lanroto.textstyle;

/** Marks an open <sup> tag while MyDocument parses HTML. */
public class MyDocumentSup {
}
