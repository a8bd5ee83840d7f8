/*
 * Page of Creator objects with a separate total count, both marked @Expose for Gson's exposed-only
 * filter.
 */
package com.talderex.radio.newview.model;

import com.talderex.radio.apimodel.Creator;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class TimeLineEditorListEntity {
    @Expose
    public ArrayList<Creator> result;

    @Expose
    public int total;
}
