/*
 * Holds a script value with two storage areas. Positive whole-number keys that fall inside or just
 * past the list go to the list, and every other key goes to the map. getTable and setTable agree
 * on this split, so a value stored through one is found through the other.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A script object or array: named entries in map, indexed entries in list.
 */
public class LuaTable implements Serializable {

	public HashMap<Object, Object> map = new HashMap<Object, Object>();

	public ArrayList<Object> list = new ArrayList<Object>();

	public LuaTable() {
	}

	/**
	 * These are initial capacities. Negative sizes make the collection constructors throw.
	 */
	public LuaTable(int listSize, int mapSize) {
		list = new ArrayList<Object>(listSize);
		map = new HashMap<Object, Object>(mapSize);
	}

	/**
	 * A Double key that is a whole number from 1 to size()+1 addresses the list; LuaNil.nil or null
	 * removes the entry.
	 */
	public void setTable(Object key, Object value) {
		// Any Number counts as a list key, not only a Double. For example, the key 1 (an Integer)
		// addresses list index 0.
		int index = listIndex(key);
		boolean remove = value == null || value == LuaNil.nil;
		if (index >= 0 && index < list.size()) {
			// Only the last slot is actually removed. An earlier slot becomes LuaNil.nil so later
			// indices keep their positions. With a list of [a,b,c], setting key 2 to nil gives
			// [a,nil,c], and setting key 3 to nil gives [a,b].
			if (remove && index == list.size() - 1) {
				list.remove(index);
			} else {
				list.set(index, remove ? LuaNil.nil : value);
			}
		} else if (index == list.size() && !remove) {
			list.add(value);
		} else if (remove) {
			// Map entries are matched with equals on the key object itself, so the Integer 5 and
			// the Double 5.0 are different map keys.
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	/**
	 * Returns LuaNil.nil for a missing entry.
	 */
	public Object getTable(Object key) {
		int index = listIndex(key);
		// An index past the list falls back to the map. This finds entries that were stored in the
		// map before the list grew to reach them.
		Object value = (index >= 0 && index < list.size()) ? list.get(index) : map.get(key);
		// Both a missing entry and a null added through add come back as LuaNil.nil.
		return value == null ? LuaNil.nil : value;
	}

	/**
	 * Appends the value as it is, with no check for nil.
	 */
	public void add(Object value) {
		list.add(value);
	}

	public int size() {
		return list.size();
	}

	/**
	 * Maps a key to a 0-based list index, or -1 for a key that is not a list key. 0, 2.5 and NaN
	 * give -1. The upper bound stops the int cast from clamping very large doubles.
	 */
	private static int listIndex(Object key) {
		if (key instanceof Number) {
			double d = ((Number) key).doubleValue();
			if (d >= 1 && d == Math.floor(d) && d <= Integer.MAX_VALUE) {
				return (int) d - 1;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return "LuaTable{list=" + list + ", map=" + map + "}";
	}
}
