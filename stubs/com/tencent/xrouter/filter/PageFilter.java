// Stand-in for the Java side of the XRouter routing library (not published; its native part, libxrouter,
// is not served either): the classes the app code and com.tencent.xrouter.XRouter use.
package com.tencent.xrouter.filter;

import com.tencent.xrouter.FilterResult;

/** Decides, before a page of the group opens, whether the route is taken over. */
public interface PageFilter {
    FilterResult filter(String group);
}
