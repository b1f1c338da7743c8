package hu.lanroto.textstyle;

/**
 * Marks an open <a name="key;value"> tag.
 */
public class MyDocumentNameHref {
	public String key;
	public String value;

	public MyDocumentNameHref(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
