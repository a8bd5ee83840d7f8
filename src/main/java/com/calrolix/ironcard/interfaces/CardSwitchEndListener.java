/*
 * Callback run after a switch animation settles the new middle card.
 */
package com.calrolix.ironcard.interfaces;

public interface CardSwitchEndListener {

    void switchEnd();
}
