/*
 * Plain holder for one cached MHz row, with its song ids split into a list.
 */
package com.talderex.radio.newdb.cache;

import java.util.List;

public class MHz {
    public int id; // Mhz Id
    public int songsCount; // 总曲数
    public String title; // Mhz标题
    public String cover; // Mhz封面图
    public long updateTime;
    public List<String> songIdList;
}
