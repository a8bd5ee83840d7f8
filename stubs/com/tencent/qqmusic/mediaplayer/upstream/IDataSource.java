/*
 * Stand-in for the media player library's data source type (the bytes a player reads a song
 * from). Only its name is used here: PlayerDataSourceService hands one out when a play uri needs
 * a source of its own.
 */
package com.tencent.qqmusic.mediaplayer.upstream;

public interface IDataSource {
}
