package com.tencent.blackkey.backend.adapters.douban

import android.content.Context

/**
 * The account service's entry among the app's social APIs (see SnsApiManager); it keeps the
 * application context it is made with.
 */
class DoubanApi(context: Context) {
    val context: Context = context.applicationContext
}
