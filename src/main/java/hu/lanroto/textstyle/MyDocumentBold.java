package hu.lanroto.textstyle;

/** Marks an open <b>, <em> or <strong> tag while MyDocument parses HTML. */
public class MyDocumentBold {
}
