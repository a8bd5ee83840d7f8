/*
 * Pairs a parent value with its child list, an expanded flag and a total count, as plain state for
 * an expandable grouped list. No field is derived from another, so totalNum holds only what
 * setTotalNum last stored and can differ from the child list size.
 */
package com.talderex.radio.apimodel;

import java.util.List;

public class ExpandGroupItem<G, Child> {

    private G mParent;
    private List<Child> mChildList;
    private boolean mExpand;
    private int totalNum;

    /**
     * Leaves the parent and the list null, the flag false and totalNum 0.
     */
    public ExpandGroupItem(){}

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getChildList.
     */
    public ExpandGroupItem(G mParent, List<Child> mChildList, boolean mExpand) {
        this.mParent = mParent;
        this.mChildList = mChildList;
        this.mExpand = mExpand;
    }

    public G getParent() {
        return mParent;
    }

    public void setParent(G mParent) {
        this.mParent = mParent;
    }

    public List<Child> getChildList() {
        return mChildList;
    }

    public void setChildList(List<Child> mChildList) {
        this.mChildList = mChildList;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean mExpand) {
        this.mExpand = mExpand;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
