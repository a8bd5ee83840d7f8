/*
 * Single-method callback reporting a channel type change with one boolean flag.
 */
package com.calrolix.ironcard.interfaces;

public interface ChannelTypeChangedListener {
    void onChannelTypeChanged(boolean isBacked);
}
