/*
 * Wraps a TarsOutputStream and forwards each write with its tag, so JCE structs encode into the
 * TARS format; toByteArray returns what has been written. JceStruct wraps the stream TARS passes
 * to writeTo in this class through the package-private constructor, so nested structs write into
 * the same output.
 */
package com.qq.taf.jce;

import com.qq.tars.protocol.tars.TarsOutputStream;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

/**
 * JCE output stream: writes by tag through a TARS output stream (same wire format).
 */
public class JceOutputStream {
    private final TarsOutputStream os;

    public JceOutputStream() {
        this(new TarsOutputStream());
    }

    public JceOutputStream(int capacity) {
        this(new TarsOutputStream(capacity));
    }

    public JceOutputStream(ByteBuffer buffer) {
        this(new TarsOutputStream(buffer));
    }

    /**
     * Package-private, so only code in this package can wrap an existing TARS stream.
     */
    JceOutputStream(TarsOutputStream os) {
        this.os = os;
    }

    public byte[] toByteArray() {
        return os.toByteArray();
    }

    public int setServerEncoding(String encoding) {
        return os.setServerEncoding(encoding);
    }

    public <K, V> void write(Map<K, V> m, int tag) {
        os.write(m, tag);
    }

    public <T> void write(Collection<T> l, int tag) {
        os.write(l, tag);
    }

    public <T> void write(T[] a, int tag) {
        os.write(a, tag);
    }

    /**
     * A JceStruct argument resolves to this overload rather than write(Object), and it is
     * forwarded as a TarsStructBase.
     */
    public void write(JceStruct o, int tag) {
        os.write(o, tag);
    }

    public void write(boolean v, int tag) {
        os.write(v, tag);
    }

    public void write(byte v, int tag) {
        os.write(v, tag);
    }

    public void write(short v, int tag) {
        os.write(v, tag);
    }

    public void write(int v, int tag) {
        os.write(v, tag);
    }

    public void write(long v, int tag) {
        os.write(v, tag);
    }

    public void write(float v, int tag) {
        os.write(v, tag);
    }

    public void write(double v, int tag) {
        os.write(v, tag);
    }

    public void write(String v, int tag) {
        os.write(v, tag);
    }

    public void write(byte[] v, int tag) {
        os.write(v, tag);
    }

    public void write(int[] v, int tag) {
        os.write(v, tag);
    }

    public void write(long[] v, int tag) {
        os.write(v, tag);
    }

    /**
     * The boxed overloads make Boolean through Double arguments resolve here rather than to
     * write(Object), keeping the matching TARS overload.
     */
    public void write(Boolean v, int tag) {
        os.write(v, tag);
    }

    public void write(Byte v, int tag) {
        os.write(v, tag);
    }

    public void write(Short v, int tag) {
        os.write(v, tag);
    }

    public void write(Integer v, int tag) {
        os.write(v, tag);
    }

    public void write(Long v, int tag) {
        os.write(v, tag);
    }

    public void write(Float v, int tag) {
        os.write(v, tag);
    }

    public void write(Double v, int tag) {
        os.write(v, tag);
    }

    /**
     * Any value that no other overload matches lands here and is passed on as a plain Object.
     */
    public void write(Object v, int tag) {
        os.write(v, tag);
    }
}
