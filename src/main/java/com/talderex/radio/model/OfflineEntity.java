/*
 * Groups offline list entries under a title type, TYPE_PROGRAMME_DAILY or TYPE_ALBUM; each entry
 * carries display text, a picture reference, singers, two song counts and an optional Bitmap, all
 * plain public fields with no logic.
 */
package com.talderex.radio.model;

import android.graphics.Bitmap;

import com.talderex.radio.apimodel.Singer;

import java.util.List;

public class OfflineEntity {

    public static final int TYPE_PROGRAMME_DAILY = 0;//日推
    public static final int TYPE_ALBUM = 2;//专辑

    public int titleType;
    public List<OffLineListItem> listItems;

    public static class OffLineListItem {
        public String id;
        public String title;
        public String picture;
        public String updateTime;
        public String albumId;
        public List<Singer> singers;
        public int offlineSongCount;
        public int alreadyOfflineSongCount;
        public Bitmap userDailyBitmap;
    }

}
