package com.talderex.radio.model;

/**
 * The older player's name for {@link com.talderex.radio.mediaplayer.PlaylistParam}.
 */
public class PlaylistParam extends com.talderex.radio.mediaplayer.PlaylistParam {
}
