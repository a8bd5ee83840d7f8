/*
 * Holder for a list of Fragments and a list of indicator strings.
 */
package com.talderex.radio.newview.model;

import androidx.fragment.app.Fragment;

import java.util.List;

public class TimeLineSelectorEntity {
    public List<Fragment> fragments;
    public List<String> indicators;
}
