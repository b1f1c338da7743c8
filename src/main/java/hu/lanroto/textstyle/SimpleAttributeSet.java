/*
 * Stores the attributes in a Hashtable, so adding the same name again replaces the old value, and
 * a null name or value throws NullPointerException.
 */
package hu.lanroto.textstyle;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Named text attributes (see StyleConstants for the names MyDocument knows).
 */
public class SimpleAttributeSet {
	private Hashtable attributes = new Hashtable();

	public void addAttribute(Object name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(Object name) {
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		// The order of the names is not defined.
		return attributes.keys();
	}

	public boolean isDefined(Object name) {
		return attributes.containsKey(name);
	}

	public int getAttributeCount() {
		return attributes.size();
	}
}
