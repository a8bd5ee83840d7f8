/*
 * Holds the playing group and child positions as a two-element array and posts each change on
 * `FMBus`, with that array in a bundle.
 */
package com.talderex.radio.newview.utils;

import android.os.Bundle;

import com.talderex.radio.utils.FMBus;

public class ChannelListChangeManager {

    /**
     * Null until the first set; each call stores a new array.
     */
    public static int[] playingPosition;

    /**
     * @param childPos 二级列表position
     */
    public static void setPlayingPosition(int pos,int childPos){
        playingPosition = new int[]{pos,childPos};
        Bundle bundle = new Bundle();
        bundle.putIntArray("key_channel_list_ststus_change", playingPosition);
        FMBus.getInstance().post(
                new FMBus.BusEvent(FMBus.BUS_KEY_CHANNEL_LIST_STATUS_CHANGED, bundle));
    }

    public static int[] getPlayingPosition(){
        return playingPosition;
    }
}
