/*
 * Declares the callbacks a play fragment receives: track metadata, cover, channel, play state and
 * empty-list updates, service connect, disconnect and quit, login and logout, switches to mobile,
 * wifi or offline, and menu item clicks.
 */
package com.talderex.radio.ui;

public interface PlayFragmentInterface {

    void onUpdateMeta(String channelId, String songId, String albumId,
                      boolean isAd, boolean isGradeEnough);
    void onUpdateCover(boolean isZoomIn, int index);
    void onUpdateChannel(int playbackListType, int playListId, String channelName);
    void onUpdateState(boolean isPlaying);
    void onUpdateEmptyList();
    void onServiceConnected();
    void onServiceDisconnected();
    void onServiceQuit();
    void onLogin();
    void onLogout();
    void onChangeToMobile();
    void onChangeToWifi();
    void onChangeToOffline();
    void onHandleMenuItemClick(int item);
}
