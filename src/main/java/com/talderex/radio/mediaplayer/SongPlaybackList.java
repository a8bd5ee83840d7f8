/*
 * Playback list of Songs.Song whose backing array starts empty and grows on demand to twice the
 * requested length.
 */
package com.talderex.radio.mediaplayer;

import com.talderex.radio.apimodel.Songs;

public class SongPlaybackList extends AbstractPlaybackList<Songs.Song> {

    public SongPlaybackList() {
        mPlayListLen = 0;
    }

    /**
     * 如果传进参数newLen大于当前播放列表的长度，则创建新的Playlist并把所有原来的Song复制到新的Playlist中。
     * 否则不需要进行任何操作。
     */
    @Override
    protected void ensurePlayListCapacity(final int newLen) {
        // 如果播放列表为空,或者新增的列表长度超过了现有的列表长度，则增大播放列表
        if (mPlayList == null || newLen > mPlayList.length) {
            // 增大的幅度为: 两倍的新增列表的长度
            final Songs.Song[] newlist = new Songs.Song[newLen * 2];
            final int len = mPlayList != null ? mPlayList.length : mPlayListLen;
            for (int i = 0; i < len; i++) {
                newlist[i] = mPlayList[i];
            }
            // then replace our playlist with the new one
            mPlayList = newlist;
        }
    }

}
