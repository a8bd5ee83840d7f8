/*
 * Plain holder for a guide page: a cover resource id, a description, and a title split into head
 * and tail strings.
 */
package com.talderex.radio.newview.model;

public class GuideEntity {
    public int coverId;
    public String desc;
    public String titleHead;
    public String titleTail;
}
