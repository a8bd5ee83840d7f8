package com.talderex.radio.ui;

/**
 * The offline personal MHz: the same screen as PersonalMHzManageActivity.
 */
public class MyOfflineMHzActivity extends PersonalMHzManageActivity {
}
