/*
 * Callback run after a ban animation places a new middle card.
 */
package com.calrolix.ironcard.interfaces;

public interface CardBanEndListener {

    void banEnd();
}
