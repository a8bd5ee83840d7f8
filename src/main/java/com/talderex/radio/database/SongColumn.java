package com.talderex.radio.database;

/**
 * Base of the column-name interfaces of the song tables. The song columns themselves are spelled out in
 * the projections of DBUtils and in the create-table strings of the entries.
 */
public interface SongColumn {
}
