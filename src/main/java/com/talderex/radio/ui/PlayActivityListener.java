/*
 * Declares the callbacks a play activity offers its fragments: page-index updates, a service
 * connection listener, service restart, and adding or removing PlayFragmentInterface listeners.
 */
package com.talderex.radio.ui;

import com.talderex.radio.newview.interfaces.ServiceConnectedListener;

public interface PlayActivityListener {
    void onUpdateFragmentPageIndex(int index);

    void setConnectedListener(ServiceConnectedListener listener);

    void onRestartService();

    void onAdd(PlayFragmentInterface listener);

    void onRemove(PlayFragmentInterface listener);
}
