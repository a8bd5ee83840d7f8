/*
 * Listener that passes one debug string, named url, to its implementer.
 */
package com.talderex.radio.offline;

public interface OfflineDebugCallback {
	
	public void onDebugMessage(String url);
}
