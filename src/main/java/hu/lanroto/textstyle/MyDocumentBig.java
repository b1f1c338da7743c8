package hu.lanroto.textstyle;

/** Marks an open <big> tag while MyDocument parses HTML. */
public class MyDocumentBig {
}
