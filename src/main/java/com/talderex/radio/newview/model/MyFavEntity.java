/*
 * Plain holder for a list of indicator strings and a list of fragments.
 */
package com.talderex.radio.newview.model;

import androidx.fragment.app.Fragment;

import java.util.List;

public class MyFavEntity {
    public List<String> indicators;
    public List<Fragment> fragments;
}
