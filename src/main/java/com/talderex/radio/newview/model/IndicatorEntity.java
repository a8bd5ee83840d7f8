/*
 * Holds a list of indicator labels alongside a list of fragments. Nothing checks that the two
 * lists match in length.
 */
package com.talderex.radio.newview.model;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * indicators 与对应 fragments 的实体
 */
public class IndicatorEntity {

    public List<String> indicators;
    public List<Fragment> fragments;

}
