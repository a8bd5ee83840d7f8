package com.tencent.blackkey.app.module

import com.tencent.blackkey.backend.adapters.store.KeyValueStore

/**
 * The app's KeyValueStore (see ModularConfigMapping).
 */
class KeyValueStoreAdapter : KeyValueStore
