package com.tencent.qqmusic.module.ipcframework.cache;

/**
 * Where an IPCCache keeps its entries, one per key.
 */
public interface CacheStore {

    /** Stores entry under key, replacing any entry there; true when it is stored. */
    boolean put(String key, IPCCache.CacheEntry entry);

    /** Drops every entry; true when the store is empty afterwards. */
    boolean clear();

    /** The entry under key, or null. */
    IPCCache.CacheEntry get(String key);
}
