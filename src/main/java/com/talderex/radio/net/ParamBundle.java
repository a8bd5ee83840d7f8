/*
 * Request parameters that also remember the order of their string keys, so callers can walk them
 * by index with getKey and getValue as well as by name.
 */
package com.talderex.radio.net;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;

public class ParamBundle extends RequestParams {

	/**
	 * Keys in first-put order; index i here pairs with getValue(i).
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	
	public String getString(String key) {
		return urlParams.get(key);
	}

	public Collection<? extends String> keySet() {
		return urlParams.keySet();
	}

	public int size() {
		return urlParams.size();
	}

	@Override
	public void put(String key, String val) {
		// A repeated key keeps its first place, so keys matches size().
		if (!keys.contains(key)) {
			keys.add(key);
		}
		super.put(key, val);
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return urlParams.get(keys.get(index));
	}

}
