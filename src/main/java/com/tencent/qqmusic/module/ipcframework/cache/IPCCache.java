/*
 * Keeps cached IPC results per key, gives each key its own lock, and tracks per-key state used to
 * tell the other end of a socket that a cached value changed. Entries live in a CacheStore, an
 * in-memory map by default, and calls into it are guarded by a read-write lock; put and invalidate
 * change the entry that getEntry finds in place. active marks a key as in use, and
 * notifyCacheChange then sends at most one invalidation until active is called again or the send
 * fails. Callers pair lock, or a successful tryLock, with unlock on the same thread.
 */
package com.tencent.qqmusic.module.ipcframework.cache;

import com.tencent.qqmusic.module.ipcframework.core.IPCSocket;
import com.tencent.qqmusic.module.ipcframework.toolbox.IPCLog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * IPC的缓存数据存储：按key存储缓存数据、按key加锁，并记录缓存状态用于失效通知
 */
public class IPCCache {
    private static final String TAG = "IPCCache";

    /**
     * Result codes of invalidate and of the peer's invalidateCache as read by notifyCacheChange;
     * invalidate itself returns only FAIL (for a null key), SUCCESS or MISS.
     */
    public static final int INVALIDATE_FAIL = 0;

    public static final int INVALIDATE_SUCCESS = 1;

    public static final int INVALIDATE_MISS = -1;

    public static final int INVALIDATE_LOCK_FAIL = -2;

    /**
     * Guards calls into store only; an entry's invalid and data fields are written after the read
     * lock has been released.
     */
    private final ReentrantReadWriteLock rwLock;
    /** 存储个各个key的值 */
    private final CacheStore store;
    /** 存储各个key的缓存状态（是否使用中、是否已通知） */
    private HashMap<String, CacheState> states;
    /** 按key来组织的锁 */
    private volatile HashMap<String, ReentrantLock> locks;

    public IPCCache() {
        this(null);
    }

    public IPCCache(CacheStore store) {
        IPCLog.i(TAG, "[IPCCache] init start.");
        states = new HashMap<String, CacheState>();
        rwLock = new ReentrantReadWriteLock();
        locks = new HashMap<String, ReentrantLock>();
        // A null store argument falls back to the in-memory map.
        this.store = store == null ? new MemoryCacheStore() : store;

        IPCLog.i(TAG, "[IPCCache] init end.");
    }

    /**
     * Updates an existing entry in place, clearing its invalid flag, and returns false in that
     * case; only a new entry goes through store.put under the write lock, and the method then
     * returns the store's result.
     */
    public boolean put(String key, Object[] dataArray) {
        boolean ret = false;
        if (key != null) {
            CacheEntry entry = getEntry(key);
            if (entry != null) {
                entry.invalid = false;
                entry.data = dataArray;
                IPCLog.i(TAG, "[%s][put] update cache", key);
            } else {
                entry = new CacheEntry(dataArray);
                try {
                    rwLock.writeLock().lock();
                    ret = store.put(key, entry);
                } finally {
                    rwLock.writeLock().unlock();
                }
                IPCLog.i(TAG, "[%s][put] put new cache", key);
            }
        } else {
            IPCLog.e(TAG, "[put] key=null");
        }
        return ret;
    }

    /**
     * Returns null for a null key, a missing key, or an entry marked invalid by invalidate; a
     * later put clears the mark.
     */
    public Object[] get(String key) {
        Object[] ret = null;
        if (key != null) {
            CacheEntry entry = getEntry(key);
            if (entry != null && !entry.invalid) {
                ret = entry.data;
            }
        } else {
            IPCLog.e(TAG, "[get] key=null");
        }
        return ret;
    }

    public void clear() {
        try {
            rwLock.writeLock().lock();

            store.clear();
            IPCLog.i(TAG, "[clear]");
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Marks the entry invalid without removing it, so get returns null until put writes it again;
     * a missing key reports INVALIDATE_MISS.
     */
    public int invalidate(String key) {
        int ret = INVALIDATE_FAIL;
        if (key != null) {
            CacheEntry entry = getEntry(key);
            if (entry != null) {
                entry.invalid = true;
                ret = INVALIDATE_SUCCESS;
            } else {
                IPCLog.e(TAG, "[%s][invalidate] invalidate miss.", key);
                ret = INVALIDATE_MISS;
            }
        } else {
            IPCLog.e(TAG, "[invalidate] key=null");
        }
        return ret;
    }

    /**
     * Gets or creates the key's ReentrantLock, rechecking under synchronized(this) so two threads
     * racing on a new key share one lock. It then blocks until it holds the lock, and returns
     * false only for a null key.
     */
    public boolean lock(String key) {
        boolean ret = false;
        if (key != null) {
            ReentrantLock lock = locks.get(key);
            if (lock == null) {
                IPCLog.i(TAG, "[%s][lock] lock=null", key);
                synchronized (this) {
                    lock = locks.get(key);
                    if (lock == null) {
                        IPCLog.i(TAG, "[%s][lock] synchronized lock=null", key);

                        lock = new ReentrantLock();
                        locks.put(key, lock);
                        IPCLog.i(TAG, "[%s][lock] put new lock", key);
                    }
                }
            }
            lock.lock();
            ret = true;
        } else {
            IPCLog.e(TAG, "[lock] key=null");
        }
        return ret;
    }

    /**
     * Works like lock but waits at most timeout milliseconds; a null key, a timeout of zero or
     * below, expiry of the wait, or an interrupt all return false.
     */
    public boolean tryLock(String key, long timeout) {
        boolean ret = false;
        if (key != null && timeout > 0) {
            ReentrantLock lock = locks.get(key);
            if (lock == null) {
                IPCLog.i(TAG, "[%s][tryLock] lock=null", key);
                synchronized (this) {
                    lock = locks.get(key);
                    if (lock == null) {
                        IPCLog.i(TAG, "[%s][tryLock] synchronized lock=null", key);

                        lock = new ReentrantLock();
                        locks.put(key, lock);
                        IPCLog.i(TAG, "[%s][tryLock] put new lock", key);
                    }
                }
            }
            try {
                ret = lock.tryLock(timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                IPCLog.e(TAG, "[tryLock] Catch Exception: %s", e.toString());
            }
        } else {
            IPCLog.e(TAG, "[tryLock] key=null(%s) or time<0(%d)", key, timeout);
        }
        return ret;
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does not
     * hold the lock, so call this only after a successful lock or tryLock on the same thread.
     */
    public boolean unlock(String key) {
        boolean ret = false;
        if (key != null) {
            ReentrantLock lock;
            synchronized (this) {
                lock = locks.get(key);
            }
            if (lock != null) {
                lock.unlock();
                ret = true;
            } else {
                IPCLog.e(TAG, "[%s][unlock] lock=null", key);
            }
        } else {
            IPCLog.e(TAG, "[unlock] key=null");
        }
        return ret;
    }

    /**
     * Creates the key's state on first use and marks it active, which also clears notified so the
     * next notifyCacheChange for the key sends again.
     */
    public void active(String key) {
        CacheState state;
        synchronized (states) {
            state = states.get(key);
            if (state == null) {
                state = new CacheState(key);
                states.put(key, state);
                state = states.get(key);

                IPCLog.i(TAG, "[%s][active] put state=%s", key, state == null ? "null" : state.toString());
            }
        }
        state.markActive();
        IPCLog.d(TAG, "[active] state=%s", state.toString());
    }

    /** 缓存处于使用中且尚未通知时，通知对端使缓存失效 */
    public void notifyCacheChange(IPCSocket socket, String key) {
        CacheState state;
        synchronized (states) {
            state = states.get(key);
        }
        if (state != null) {
            IPCLog.i(TAG, "[%s][notifyCacheChange] state=%s", key, state.toString());
            boolean isLock = false;
            try {
                // Waits for the key's lock so notification does not overlap other holders of that
                // key's lock; lock returns false only for a null key, and the check then runs
                // without the lock.
                isLock = lock(key);
                if (!isLock) {
                    IPCLog.e(TAG, "[%s][notifyCacheChange] Lock fail", key);
                }
                if (state.isActive()) {
                    // consumeNotified sets the flag and returns its old value, so only the first
                    // change after active reaches the socket; for example, active, change, change
                    // sends one invalidateCache.
                    if (!state.consumeNotified()) {
                        int invalidate = socket.invalidateCache(key);
                        // FAIL or LOCK_FAIL clears notified so the next change tries again. MISS
                        // means the peer has no entry, so the key goes inactive until active is
                        // called. SUCCESS leaves notified set.
                        if (invalidate == INVALIDATE_FAIL || invalidate == INVALIDATE_LOCK_FAIL) {
                            IPCLog.e(TAG, "[%s][notifyCacheChange] Invalidate Fail, ret=%d.", key, invalidate);
                            state.resetNotified();
                        } else if (invalidate == INVALIDATE_MISS) {
                            IPCLog.e(TAG, "[%s][notifyCacheChange] Invalidate Miss.", key);
                            state.markInactive();
                        }
                        IPCLog.i(TAG, "[%s][notifyCacheChange] notify ret=%d,state=%s", key, invalidate, state.toString());
                    }
                }
            } finally {
                if (isLock) {
                    unlock(key);
                }
            }
        } else {
            IPCLog.i(TAG, "[%s][notifyCacheChange] state=null", key);
        }
    }

    /**
     * Reads the store under the shared read lock, so lookups can run together but not during put
     * or clear.
     */
    private CacheEntry getEntry(String key) {
        try {
            rwLock.readLock().lock();
            return store.get(key);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /** 缓存数据类 */
    class CacheEntry {
        public Object[] data;
        boolean invalid;

        CacheEntry(Object[] data) {
            this.data = data;
            this.invalid = false;
        }
    }

    /** 缓存的状态类 */
    private class CacheState {
        /** 用于操作 active & notified 的独占资源锁 */
        final Object lock = new Object();
        private final String key;
        /** 表示已发出缓存变化通知，需被消费后才能再次通知 */
        private AtomicBoolean notified;
        /** 表示缓存处于使用中 */
        private boolean active;

        CacheState(String key) {
            this.key = key;
            this.active = false;
            this.notified = new AtomicBoolean(false);
        }

        void markActive() {
            synchronized (lock) {
                active = true;
                notified.set(false);
            }
        }

        void markInactive() {
            synchronized (lock) {
                active = false;
            }
        }

        boolean isActive() {
            synchronized (lock){
                return active;
            }
        }

        /**
         * The atomic get-and-set lets two concurrent notifiers agree on which one sends.
         */
        boolean consumeNotified() {
            return notified.getAndSet(true);
        }

        void resetNotified() {
            notified.set(false);
        }

        @Override
        public String toString() {
            return "CacheState[" + "key=" + key + ",active=" + active + ",notified=" + notified.get() + ']';
        }
    }

    /**
     * A plain HashMap that IPCCache calls under its read-write lock; put and clear always return
     * true.
     */
    private class MemoryCacheStore implements CacheStore {
        private HashMap<String, CacheEntry> entries;

        MemoryCacheStore() {
            entries = new HashMap<String, CacheEntry>();
        }

        @Override
        public boolean put(String key, CacheEntry entry) {
            entries.put(key, entry);
            return true;
        }

        @Override
        public boolean clear() {
            entries.clear();
            return true;
        }

        @Override
        public CacheEntry get(String key) {
            return entries.get(key);
        }
    }
}
