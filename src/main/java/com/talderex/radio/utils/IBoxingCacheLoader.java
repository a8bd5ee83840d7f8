/*
 * Image loader contract for the Boxing picker that adds a clear() hook for dropping its cache.
 */
package com.talderex.radio.utils;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

/**
 * @className: IBoxingCacheLoader
 * @classDescription: 可清除缓存的图片加载器
 */

interface IBoxingCacheLoader extends IBoxingMediaLoader {
    void clear();
}
