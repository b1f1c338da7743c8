package hu.lanroto.textstyle;

/** Marks an open <small> tag while MyDocument parses HTML. */
public class MyDocumentSmall {
}
