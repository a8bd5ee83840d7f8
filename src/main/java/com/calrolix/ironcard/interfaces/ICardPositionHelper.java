/*
 * Looks up a card by its z slot and lists current cards.
 */
package com.calrolix.ironcard.interfaces;

import java.util.List;

public interface ICardPositionHelper<T> {

    T getCardItemByZ(int z);

    List<T> getCurrentCards();
}
