package hu.lanroto.textstyle;

/** Marks an open <s> tag while MyDocument parses HTML. */
public class MyDocumentStrikeThrough {
}
