/*
 * Receives buffering percent, position, duration and song URL; -1 numbers mark a stalled song
 * being skipped.
 */
package fm.douban.service;

public interface RadioReceiveListener {
    public void receive(int percent, int currentPosition, int totalPosition, String currentSongUrl);
}
