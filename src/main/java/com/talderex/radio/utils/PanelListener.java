package com.talderex.radio.utils;

/**
 * Callbacks for a panel reaching its expanded or collapsed state.
 */
public interface PanelListener {

    void onPanelExpanded();

    void onPanelCollapsed();
}
