package com.tencent.blackkey.backend.frameworks.streaming.audio.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The first-piece disk cache: Jake Wharton's DiskLruCache, with a look-up that opens nothing
 * (contains) and a clear that drops every entry (the cache is closed then and opened again).
 */
final class DiskLruCache {
    private final com.jakewharton.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    boolean contains(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return false;
        }
        snapshot.close();
        return true;
    }

    Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    boolean isClosed() {
        return cache.isClosed();
    }

    /** Deletes every entry and closes the cache. */
    void clear() throws IOException {
        cache.delete();
    }

    static final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

        private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        InputStream getInputStream(int index) {
            return snapshot.getInputStream(index);
        }

        void close() {
            snapshot.close();
        }
    }

    static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

        private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        void commit() throws IOException {
            editor.commit();
        }
    }
}
