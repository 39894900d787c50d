/*
 * Stores objects under int keys in a Hashtable, boxing each key as an Integer so equal ints match.
 */
package app.core;

import java.util.Hashtable;

public class IntKeyMap {
	private Hashtable table = new Hashtable();
	private Integer boxedKey;

	public void put(int key, Object value) {
		boxedKey = new Integer(key);
		table.put(boxedKey, value);
	}

	public Object get(int key) {
		boxedKey = new Integer(key);
		return table.get(boxedKey);
	}
}
