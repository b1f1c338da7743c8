package hu.lanroto.textstyle;

/** Marks an open <tt> tag while MyDocument parses HTML. */
public class MyDocumentMonospace {
}
