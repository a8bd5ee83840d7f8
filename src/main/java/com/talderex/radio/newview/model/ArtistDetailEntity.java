/*
 * Holder that bundles an Artist with a list of Fragments and a list of indicator strings, kept as
 * public fields with no logic.
 */
package com.talderex.radio.newview.model;

import androidx.fragment.app.Fragment;

import com.talderex.radio.apimodel.artist.Artist;

import java.util.List;

public class ArtistDetailEntity {
    public Artist artist;
    public List<Fragment> fragments;
    public List<String> indicators;
}
