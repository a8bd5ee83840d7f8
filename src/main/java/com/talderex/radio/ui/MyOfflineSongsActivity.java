package com.talderex.radio.ui;

/**
 * The offline songs: the same screen as MyOfflineActivity (my downloads).
 */
public class MyOfflineSongsActivity extends MyOfflineActivity {
}
