package com.talderex.radio.newview.model;

import com.google.gson.annotations.Expose;

import java.util.List;

// 推荐页banner
public class RecommendBannerEntity {
    /**
     * Gson fills an Object list with generic values, so elements arrive as maps, lists, numbers,
     * strings or booleans that callers must convert.
     */
    @Expose
    public List<Object> result;

    @Expose
    public int total;
}
