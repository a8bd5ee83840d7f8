/*
 * Wraps a TarsInputStream and forwards each call unchanged, returning its result, so JCE structs
 * decode with the TARS reader. Each read takes a default or sample value, a tag and whether the
 * field must be present. All read state, including the position, lives in the wrapped stream.
 */
package com.qq.taf.jce;

import com.qq.tars.protocol.tars.TarsInputStream;

import java.util.List;
import java.util.Map;

/**
 * JCE input stream: reads by tag through a TARS input stream (same wire format).
 */
public class JceInputStream {
    private final TarsInputStream is;

    /**
     * Reading starts at the beginning of the array.
     */
    public JceInputStream(byte[] bytes) {
        this(new TarsInputStream(bytes));
    }

    /**
     * pos is the byte offset where reading begins.
     */
    public JceInputStream(byte[] bytes, int pos) {
        this(new TarsInputStream(bytes, pos));
    }

    /**
     * Package-private; JceStruct uses it to wrap the stream TARS hands to readFrom, so a nested
     * struct reads from the same stream and position.
     */
    JceInputStream(TarsInputStream is) {
        this.is = is;
    }

    /**
     * Sets the charset used to decode strings and returns whatever the TARS stream returns.
     */
    public int setServerEncoding(String encoding) {
        return is.setServerEncoding(encoding);
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return is.read(b, tag, isRequire);
    }

    public byte read(byte b, int tag, boolean isRequire) {
        return is.read(b, tag, isRequire);
    }

    public short read(short n, int tag, boolean isRequire) {
        return is.read(n, tag, isRequire);
    }

    public int read(int n, int tag, boolean isRequire) {
        return is.read(n, tag, isRequire);
    }

    public long read(long n, int tag, boolean isRequire) {
        return is.read(n, tag, isRequire);
    }

    public float read(float n, int tag, boolean isRequire) {
        return is.read(n, tag, isRequire);
    }

    public double read(double n, int tag, boolean isRequire) {
        return is.read(n, tag, isRequire);
    }

    public String read(String s, int tag, boolean isRequire) {
        return is.read(s, tag, isRequire);
    }

    public String readString(int tag, boolean isRequire) {
        return is.readString(tag, isRequire);
    }

    public byte[] read(byte[] b, int tag, boolean isRequire) {
        return is.read(b, tag, isRequire);
    }

    public int[] read(int[] l, int tag, boolean isRequire) {
        return is.read(l, tag, isRequire);
    }

    public long[] read(long[] l, int tag, boolean isRequire) {
        return is.read(l, tag, isRequire);
    }

    /**
     * The array given is the sample: its first element tells the element type.
     */
    public String[] read(String[] l, int tag, boolean isRequire) {
        return is.read(l, tag, isRequire);
    }

    public <K, V> Map<K, V> readMap(Map<K, V> m, int tag, boolean isRequire) {
        return is.readMap(m, tag, isRequire);
    }

    public <T> List<T> readArray(List<T> l, int tag, boolean isRequire) {
        return is.readArray(l, tag, isRequire);
    }

    /**
     * o is passed as a TarsStructBase, and the result is cast back to JceStruct.
     */
    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        return (JceStruct) is.read(o, tag, isRequire);
    }

    public JceStruct directRead(JceStruct o, int tag, boolean isRequire) {
        return (JceStruct) is.directRead(o, tag, isRequire);
    }

    /**
     * Maps, lists and boxed values, read after the sample given (a "cache_" field).
     */
    public <T> Object read(T o, int tag, boolean isRequire) {
        // Returns Object rather than T, so the caller casts the result.
        return is.read(o, tag, isRequire);
    }
}
