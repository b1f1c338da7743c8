package hu.lanroto.textstyle;

/** Marks an open <blockquote> tag while MyDocument parses HTML. */
public class MyDocumentBlockquote {
}
