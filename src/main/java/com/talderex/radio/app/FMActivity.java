/*
 * Base activity that registers each instance with FmApp when it is created and unregisters it
 * before the framework's destroy step runs.
 */
package com.talderex.radio.app;

import android.app.Activity;
import android.os.Bundle;

import com.talderex.radio.FmApp;

public abstract class FMActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.register(this);
	}
    

	@Override
	protected void onDestroy() {
		FmApp.unregister(this);
		super.onDestroy();
	}
	

}
