/*
 * Entry activity. On a launcher start it checks connectivity and, when online, posts a message to
 * a handler on its own "checker" thread. On a view intent whose URI path has four
 * underscore-separated parts, it saves a personal channel built from those parts and shows a
 * registration tip. The handler thread is started in onCreate, and onDestroy quits its looper and
 * closes the channel database.
 */
package com.talderex.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Button;

import com.talderex.lib.net.ApiClient;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.ChannelDatabase;
import com.talderex.radio.model.PersonalChannel;
import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Welcome extends Activity {

	private SharedPreferences prefs;

	private boolean throughputIgnored;

	Context appContext;
	ChannelDatabase userStore;

	CheckHandler checkHandler;
	private Looper looper;

	final void checkNetwork() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		setContentView(R.layout.welcome);

		if (!ApiClient.isNetworkAvailable(appContext)) {
			builder.setTitle(R.string.app_name).setMessage(R.string.error_no_net)
					.setIcon(R.drawable.title_icon)
					.setOnKeyListener(new BackKeyListener(this))
					.setPositiveButton(R.string.ok_button, new NoNetworkListener(this)).show();
		} else {
			// The message code is 1000 when Channel.isStored reports a stored channel, and 0
			// otherwise.
			Message msg = checkHandler.obtainMessage(Channel.isStored(userStore, prefs) ? 1000 : 0);
			checkHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		prefs = Welcome.this.getSharedPreferences("douban_radio", 0);

		appContext = getApplicationContext();
		userStore = new ChannelDatabase(appContext);

		// Foreground-priority background thread; its looper is quit in onDestroy, or the thread
		// would keep looping.
		HandlerThread thread = new HandlerThread("checker", Process.THREAD_PRIORITY_FOREGROUND);
		thread.start();

		looper = thread.getLooper();
		checkHandler = new CheckHandler(this, looper);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (looper != null) looper.quit();
		userStore.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		Intent intent = getIntent();
		String action = intent.getAction();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (action.equals(Intent.ACTION_VIEW)) {

			Uri uridata = intent.getData();
			if (uridata != null) {
				int start = 1;
				String path = uridata.getPath();
				if (path != null && path.contains("_")) {

					String str = "URI path:" + path;

					// Example: the path "/a_b_c_d" becomes "a_b_c_d" and splits into four parts,
					// which reach PersonalChannel as (a, decoded d, c, b). Any other part count is
					// ignored.
					path = path.substring(start);
					String[] params = path.split("_");

					if (params.length == 4) {

						String name = null;
						try {
							name = URLDecoder.decode(params[3], "UTF-8");
						} catch (UnsupportedEncodingException e) {
							name = params[3];
						}
						String debugText = "origin = " + params[3] + " NAME = " + name;

						PersonalChannel channel = new PersonalChannel(params[0], name, params[2],
								params[1]);

						channel.toString();

						// The extra is set on the intent itself, so a later onResume for the same
						// intent skips the save and the analytics event but still shows the tip.
						if (!intent.getBooleanExtra("registered_handled", false)) {
							channel.save(userStore);

							MobclickAgent.onEvent(this, "Register");
							intent.putExtra("registered_handled", true);
						}
						setContentView(R.layout.registered_tip);

						Button btn = (Button) findViewById(R.id.continueButton);
						btn.setOnClickListener(new ContinueListener(this));
					}
				}
			}

		} else if (action.equals(Intent.ACTION_MAIN)) {

			builder.setOnKeyListener(new BackKeyListener(this));

			prefs.getBoolean("about_ignore", false);
			prefs.getBoolean("ack_accepted", false);
			throughputIgnored = prefs.getBoolean("throughput_ignore", false);

			checkNetwork();
		}
	}

}
