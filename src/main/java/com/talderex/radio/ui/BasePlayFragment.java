/*
 * Fragment base that adds itself to its host PlayActivityListener on attach and removes itself on
 * detach, so the host's fan-out loops reach it. Each PlayFragmentInterface callback forwards to a
 * public no-op method of matching name (onUpdateMeta to updateMeta, onChangeToWifi to changeToWifi
 * and so on) that subclasses override.
 */
package com.talderex.radio.ui;

import android.app.Activity;

public class BasePlayFragment extends BaseFragment implements PlayFragmentInterface {

    private static final String TAG = "BasePlayFragment";
    /**
     * Host activity, set in onAttach and cleared in onDetach; null outside that window.
     */
    protected PlayActivityListener activityListener;

    @Override
    public void onServiceConnected() {
        updateServiceConnected();
    }

    public void updateServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {
        updateServiceDisconnected();
    }

    public void updateServiceDisconnected() {

    }

    @Override
    public void onServiceQuit() {
        updateServiceQuit();
    }

    public void updateServiceQuit() {
    }

    @Override
    public void onUpdateMeta(String newTrackId, String songTitle, String albumTitle, boolean isLiked, boolean isAd) {
        updateMeta(newTrackId, songTitle, albumTitle, isLiked, isAd);
    }

    public void updateMeta(String newTrackId, String songTitle, String albumTitle, boolean isLiked, boolean isAd) {

    }

    @Override
    public void onUpdateState(boolean isPlaying) {
        updateState(isPlaying);
    }

    public void updateState(boolean isPlaying) {
    }

    @Override
    public void onUpdateCover(boolean downloadCover, int albumId) {
        updateCover(downloadCover, albumId);
    }

    public void updateCover(boolean downloadCover, int albumId) {
    }

    @Override
    public void onUpdateChannel(int channelType, int channelId, String channelTitle) {
        updateChannel(channelType, channelId, channelTitle);
    }

    public void updateChannel(int channelType, int channelId, String channelTitle) {

    }

    @Override
    public void onUpdateEmptyList() {
        updateEmptyList();
    }

    public void updateEmptyList() {

    }

    @Override
    public void onChangeToWifi() {
        changeToWifi();
    }

    public void changeToWifi() {

    }

    @Override
    public void onChangeToMobile() {
        changeToMobile();
    }

    public void changeToMobile() {

    }

    @Override
    public void onChangeToOffline() {
        changeToOffline();
    }

    public void changeToOffline() {

    }

    @Override
    public void onLogin() {
        login();
    }

    public void login() {

    }

    @Override
    public void onLogout() {
        logout();
    }

    public void logout() {

    }

    @Override
    public void onHandleMenuItemClick(int itemId) {
        handleMenuItemClick(itemId);
    }

    public void handleMenuItemClick(int itemId) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement PlayActivityListener fails attach with a
            // ClassCastException naming the activity.
            activityListener = (PlayActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + ", must implement PlayOperationListener");
        }
        // Registration follows the successful cast, so only a valid host ever holds this fragment.
        activityListener.onAdd(this);
    }

    @Override
    public void onDetach() {
        // Removed before the reference is cleared so the host stops calling this fragment after
        // detach.
        activityListener.onRemove(this);
        activityListener = null;
        super.onDetach();
    }
}
