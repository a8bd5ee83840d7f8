/*
 * Callback run when the middle card's downward bounce reaches bottom.
 */
package com.calrolix.ironcard.interfaces;

public interface CardScrollBackListener {

    void backEnd();
}
