/*
 * Declares one method that returns an int index from a start position, an added-item count and a
 * cover URL.
 */
package com.talderex.radio.ui;

public interface PlayIndicatorInterface {
     int getPlayingIndexFromDataChange(int startPosition, int addedItemCount, String detailCoverUrl);
}
