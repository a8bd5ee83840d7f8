package com.tencent.blackkey.backend.frameworks.streaming.audio.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The first-piece disk cache: Glide's DiskLruCache (which takes any key, such as the first pieces'
 * file names), read and written through streams, with a look-up (contains) and a clear that drops
 * every entry (the cache is closed then and opened again).
 */
final class DiskLruCache {
    private final com.bumptech.glide.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    boolean contains(String key) throws IOException {
        return cache.get(key) != null;
    }

    Snapshot get(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Value value = cache.get(key);
        return value == null ? null : new Snapshot(value);
    }

    Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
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
        private final com.bumptech.glide.disklrucache.DiskLruCache.Value value;
        private InputStream opened;

        private Snapshot(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
            this.value = value;
        }

        /** Null when the entry's file is gone. */
        InputStream getInputStream(int index) {
            try {
                opened = new FileInputStream(value.getFile(index));
                return opened;
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        /** Closes the stream it opened. */
        void close() {
            if (opened != null) {
                try {
                    opened.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static final class Editor {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor editor;

        private Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(editor.getFile(index));
        }

        void commit() throws IOException {
            editor.commit();
        }

        void abort() throws IOException {
            editor.abort();
        }
    }
}
