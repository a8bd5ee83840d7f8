// Stand-in for the Java side of the XRouter routing library (not published; its native part, libxrouter,
// is not served either): the classes the app code and com.tencent.xrouter.XRouter use.
package com.tencent.xrouter.callback;

/** Loads the native libraries XRouter needs; true when they are loaded. */
public interface LibraryLoader {
    boolean loadLibraries(String[] libraryNames);
}
