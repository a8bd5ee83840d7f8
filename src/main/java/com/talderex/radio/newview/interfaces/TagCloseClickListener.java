/*
 * Click callback that carries the tapped view and an integer position, so the receiver can find
 * the item by index.
 */
package com.talderex.radio.newview.interfaces;

import android.view.View;

public interface TagCloseClickListener {
    void onClick(View view, int position);
}
