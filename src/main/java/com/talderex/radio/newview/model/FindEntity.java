/*
 * List item wrapper for a multi-type adapter: the adapter reads getItemType to choose a layout,
 * and content holds the untyped payload for that layout.
 */
package com.talderex.radio.newview.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FindEntity implements MultiItemEntity {
    public static final int TYP_NORMAL = 1;
    public static final int TYP_HOT = 2;

    /**
     * Returns Object, so callers cast according to getItemType; a mismatched cast fails at runtime
     * with ClassCastException.
     */
    public Object getContent() {
        return content;
    }

    private Object content;

    private int itemType;

    /**
     * The type is stored as given, without checking it against TYP_NORMAL or TYP_HOT.
     */
    public FindEntity(int type, Object content) {
        this.itemType = type;
        this.content = content;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
