/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.talderex.radio.newdb;

import android.app.Activity;

public class TestDBActivity extends Activity {
}
