// Stand-in for WCDB's com.tencent.wcdb.Cursor (WCDB is native and does not load under the JVM host):
// the same row cursor as Android's, which the stand-in SQLiteDatabase hands back.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
