/*
 * Builds a touch listener for the given view.
 */
package com.calrolix.ironcard.interfaces;

import android.view.View;

public interface ICardTouchHelper {
    View.OnTouchListener generateListener(View view);
}
