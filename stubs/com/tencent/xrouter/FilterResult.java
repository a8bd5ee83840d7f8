// Stand-in for the Java side of the XRouter routing library (not published; its native part, libxrouter,
// is not served either): the classes the app code and com.tencent.xrouter.XRouter use.
package com.tencent.xrouter;

/** A page filter's answer: a code other than 0 means the filter took the route. */
public class FilterResult {
    private final int code;

    public FilterResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code != 0;
    }
}
