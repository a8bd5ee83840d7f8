/*
 * Paging metadata for a list response: the start offset, the count returned and the total
 * available. For Parcel transport the three ints are packed into one int array rather than written
 * separately.
 */
package com.talderex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 数据列表
 */
public class JList extends JData implements Parcelable {
    @Expose
    public int count;
    @Expose
    public int start;
    @Expose
    public int total;

    public JList() {
    }

    @Override
    public String toString() {
        return ", start=" + start + ", count=" + count + ", total=" + total;
    }

    /**
     * The array must have three slots to match the three-element array from writeToParcel, because
     * readIntArray fills a pre-sized array of the same length; the slots hold start, count and
     * total in that order.
     */
    public JList(Parcel source) {
        int[] results = new int[3];
        source.readIntArray(results);
        start = results[0];
        count = results[1];
        total = results[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[] { start, count, total });
    }

    public static final Creator<JList> CREATOR = new Creator<JList>() {
        public JList createFromParcel(Parcel source) {
            return new JList(source);
        }

        public JList[] newArray(int size) {
            return new JList[size];
        }
    };

}
