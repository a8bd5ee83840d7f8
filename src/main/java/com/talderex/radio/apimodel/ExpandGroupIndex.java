package com.talderex.radio.apimodel;

/**
 * Where an adapter position falls in an expandable list: its group, its child in that group (-1
 * for the group's own row) and how many children the group has.
 */
public class ExpandGroupIndex {
    private final int groupIndex;
    private final int childIndex;
    private final int childCount;

    public ExpandGroupIndex(int groupIndex, int childIndex, int childCount) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.childCount = childCount;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public int getChildCount() {
        return childCount;
    }
}
