/*
 * Converts song lists to maps keyed by sid and back, using a LinkedHashMap so that iteration
 * follows insertion order. A null or empty input gives an empty collection, never null.
 */
package com.talderex.radio.utils;

import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.SearchOfflineSong;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SongDataTypeConverter {

	public static Map<String, OfflineSong> songListToSongMap(List<OfflineSong> songList) {
		Map<String, OfflineSong> songMap = new LinkedHashMap<String, OfflineSong>();
		if (songList != null && !songList.isEmpty()) {
			for (OfflineSong song : songList) {
				// For a repeated sid the later song replaces the value, but the key keeps the
				// place where it first appeared.
				songMap.put(song.sid, song);
			}
		}
		return songMap;
	}

	public static List<OfflineSong> songMapToSongList(Map<String, OfflineSong> songMap) {
		List<OfflineSong> songList = new ArrayList<OfflineSong>();
		if (songMap != null && !songMap.isEmpty()) {
			for (OfflineSong song : songMap.values()) {
				songList.add(song);
			}
		}
		return songList;
	}

	public static List<SearchOfflineSong> songMapToSearchSongList(Map<String, OfflineSong> songMap) {
		List<SearchOfflineSong> songList = new ArrayList<SearchOfflineSong>();
		if (songMap != null && !songMap.isEmpty()) {
			for (OfflineSong song : songMap.values()) {
				// Each stored song is wrapped in a new SearchOfflineSong, in the map's order.
				songList.add(new SearchOfflineSong(song));
			}
		}
		return songList;
	}
}
