/*
 * Only re-declares the parent's constructor, passing context and data up unchanged; everything
 * else is inherited.
 */
package com.michael.cdbc.ui;

import android.content.Context;

import java.util.List;

/**
 * This library's name for {@link com.talderex.radio.component.BaseCompatAdapter}.
 */
public abstract class BaseCompatAdapter<T> extends com.talderex.radio.component.BaseCompatAdapter<T> {

    public BaseCompatAdapter(Context context, List<T> data) {
        super(context, data);
    }
}
