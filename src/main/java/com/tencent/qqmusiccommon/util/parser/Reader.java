/*
 * Base for readers that collect string values for registered key paths: callers register keys,
 * keep the returned indexes, pass raw bytes to setData and read results with getValue.
 * Registration and parsing run under lock. data is cleared once parsing returns, so only keys and
 * results remain.
 */
package com.tencent.qqmusiccommon.util.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Vector;

public abstract class Reader implements Parcelable {

	protected final Object lock = new Object();
	protected byte[] data;
	protected Vector<String> keys;
	protected Vector<String>[] valueLists;
	
	public int addKey(String key) {
		if (key == null) return -1;
		synchronized (lock) {
			if (key.contains("*")) return -1;
			if (keys == null) keys = new Vector<String>();
			int vIndex = keys.size();
			// The index is appended after '*', so "a.b" becomes "a.b*0"; parsers read the bucket
			// index from that suffix, which is why keys containing '*' are refused.
			keys.add(key + "*" + vIndex);
			return vIndex;
		}
	}

	
	public void addKeys(String[] rawKeys) {
		if (rawKeys == null) return;
		synchronized (lock) {
			for (String k : rawKeys) {
				// One such key discards every key registered so far, including keys from earlier
				// calls.
				if (k.contains("*")) {
					keys = null;
					return;
				}
				if (keys == null) keys = new Vector<String>();
				int vIndex = keys.size();
				keys.add(k + "*" + vIndex);
			}
		}
	}
	
	public void setData(byte[] rawData) {
		synchronized (lock) {
			if (keys != null) {
				this.data = rawData;
				valueLists = null;
				// 数据已设置，触发解析操作
				onParsed();
				data = null;
			}
		}
	}
	
	/**
	 * 当数据设置后触发解析操作
	 */
	protected void onParsed() {
	}
	
	public String getValue(int index) {
		Vector<String> bucket = getBucket(index);
		// Only a bucket's first value is returned; the result is null when nothing was parsed, the
		// index is out of range or the key was not found.
		if (bucket != null) return bucket.elementAt(0);
		return null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// readFromParcel reads data, keys, bucket count and buckets in this same order.
    	out.writeByteArray(data);
		out.writeList(keys);
    	out.writeInt(valueLists == null ? 0 : valueLists.length);
    	if (valueLists != null) for (Vector<String> bucket : valueLists) out.writeList(bucket);
    }
    
    public void readFromParcel(Parcel in) {
    	data = in.createByteArray();
    	ArrayList keyList = in.readArrayList(String.class.getClassLoader());
    	if (keyList == null) {
    		keys = null;
    	} else if (keys != null) {
    		keys.clear();
    		keys.addAll(keyList);
    	} else {
    		keys = new Vector<String>();
    		keys.addAll(keyList);
    	}
    	
    	int listLength = in.readInt();
    	valueLists = new Vector[listLength];
    	for (int index = 0; index < listLength; index++) {
    		ArrayList bucket = in.readArrayList(String.class.getClassLoader());
    		if (bucket != null) {
    			valueLists[index] = new Vector<String>();
    			valueLists[index].addAll(bucket);
    		}
    	}
	}
    
	private Vector<String> getBucket(int index) {
		Vector<String> bucket= null;
		if (keys != null && valueLists != null && index >= 0 && index < valueLists.length) {
			bucket = valueLists[index];
		}
		return bucket;
	}

}
