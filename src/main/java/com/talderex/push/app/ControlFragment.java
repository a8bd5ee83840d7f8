/*
 * Debug control screen for the push service: it shows six status lines and a live log list, and
 * sends commands to PushClient from the options menu and from clicks. Status reaches the text
 * lines two ways: a broadcast receiver for status-change intents, and a handler loop that reads
 * the bound IPushService every 10 seconds (or, while unbound, asks for a status query and binds
 * again). Debug-message broadcasts go into LogAdapter, newest row first, and tapping a row copies
 * its text. onActivityCreated starts the receiver, the loop and the binding, and onDestroy tears
 * them down; the views are looked up in onViewCreated, so they exist before any update runs.
 */
package com.talderex.push.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.push.IPushService;
import com.talderex.push.PushClient;
import com.talderex.push.R;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.model.MessageNotification;
import com.talderex.push.model.MessageTarget;
import com.talderex.push.model.PushMessage;
import com.talderex.push.service.PushService;
import com.talderex.push.utils.ArteryUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class ControlFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = ControlFragment.class.getSimpleName();

	/**
	 * What code the self-rescheduling status loop in mHandler uses; it is the only case
	 * handleMessage acts on.
	 */
	private static final int MSG_UPDATE_STATUS = 1001;

	private TextView mTextLine1;
	private TextView mTextLine2;
	private TextView mTextLine3;
	private TextView mTextLine4;
	private TextView mTextLine5;
	private TextView mTextLine6;

	private ListView mListView;
	private LogAdapter mAdapter;

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; the handler picks its path
	 * on whether this is null, and updateServiceStatus shows it as <1> or <0>.
	 */
	private IPushService mPushService;
	private BroadcastReceiver mReceiver;
	/**
	 * Each run asks for status and posts itself again 60 seconds later, so once posted it repeats
	 * until the handler's callbacks are removed in onDestroy.
	 */
	final Runnable mCheckServiceRunnable = new Runnable() {

		@Override
		public void run() {
			PushClient.getInstance(getActivity()).queryStatus();
			mHandler.postDelayed(mCheckServiceRunnable, 60 * 1000);
		}
	};
	/**
	 * The no-argument Handler uses the looper of the thread that builds the fragment, so the UI
	 * updates it triggers run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_STATUS:
				if (mPushService != null) {
					updateStatusUIFromService();
				} else {
					PushClient.getInstance(getActivity()).queryStatus();
					// While unbound, each tick tries to bind again; a successful bind sets
					// mPushService, and later ticks then read the service directly.
					PushClient.Helper.bindService(getActivity(), mConnection);
				}
				// Rescheduled on both branches, so the loop runs every 10 seconds until onDestroy
				// removes all pending messages.
				this.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, 10 * 1000);
				break;
			}
		}
	};
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.v(TAG, "onServiceConnected() " + name);
			Toast.makeText(getActivity(), "Connected to " + name.getPackageName(), Toast.LENGTH_LONG).show();
			// Wraps the binder in the AIDL proxy; every later status read in
			// updateStatusUIFromService goes through this object.
			mPushService = IPushService.Stub.asInterface(service);
			PushClient.getInstance(getActivity()).queryStatus();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.v(TAG, "onServiceDisconnected() " + name);
			Toast.makeText(getActivity(), "Disconnected from " + name.getPackageName(), Toast.LENGTH_LONG)
				.show();
			mPushService = null;
			PushClient.getInstance(getActivity()).queryStatus();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called for the fragment, and the debug
		// menu would not appear.
		setHasOptionsMenu(true);
		Logger.v(TAG, "onCreate() service= " + PushClient.Helper.getRunningPushService(getActivity()));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
		Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.artery_control, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setUpTextViews();
		setUpListView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered before the first bind and status query, so any status-change
		// broadcast sent after them reaches the screen.
		registerReceiver();
		updateAppInfo();
		// Sends the first MSG_UPDATE_STATUS with no delay; each tick then schedules the next one.
		startUpdateStatusUI();
		PushClient.Helper.bindService(getActivity(), mConnection);
		PushClient.getInstance(getActivity()).queryStatus();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.artery_debug_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Context context = getActivity();
		PushClient pushClient = PushClient.getInstance(getActivity());
		int itemId = item.getItemId();
		if (itemId == R.id.menu_start) {
			pushClient.start();
		} else if (itemId == R.id.menu_stop) {
			pushClient.stop();
		} else if (itemId == R.id.menu_connect) {
			pushClient.mqttConnect();
		} else if (itemId == R.id.menu_disconnect) {
			pushClient.mqttDisconnect();
		} else if (itemId == R.id.menu_reconnect) {
			pushClient.mqttReconnect();
		} else if (itemId == R.id.menu_ping) {
			pushClient.mqttPing();
		} else if (itemId == R.id.menu_kill) {
			pushClient.killService();
		} else if (itemId == R.id.menu_restart) {
			pushClient.rebootService();
		} else if (itemId == R.id.menu_status) {
			pushClient.queryStatus();
		} else if (itemId == R.id.menu_dump) {
			// The dump item first adds a local line with the build fingerprint; its "[DEBUG]"
			// prefix makes createSpan color it green.
			if (mAdapter != null) {
				String message = "[DEBUG] Device=" + Build.FINGERPRINT;
				mAdapter.add(message, getActivity().getPackageName());
			}
			pushClient.dumpInfo(false);
		} else if (itemId == R.id.menu_set_message) {
			// builds a test notification message and hands it to the service
			MessageTarget target = new MessageTarget();
			target.packageName = "com.talderex.frodo";
			MessageNotification notification = new MessageNotification();
			notification.title = "\u6d4b\u8bd5\u63a8\u9001[\u901a\u77e5\u680f\u6d88\u606f]";
			notification.text = "push message text, hahahahapush message text, hahahahapush message text, hahahahapush ";
			notification.body = "{hello,world}";
			notification.click = "open_uri";
			notification.uri = "app://push.example/user/1000001";
			notification.icon = "ic_stat_push";
			final PushMessage msg = new PushMessage();
			// The message id is this fragment's hashCode, so repeated sends from the same fragment
			// share one id.
			msg.id = String.valueOf(hashCode());
			msg.type = "notification";
			msg.extras = "key:value";
			msg.createdAt = "2015-05-05 14:35:00";
			msg.target = target;
			msg.notification = notification;
			final String topic = "T";
			// The message is serialized to JSON with the shared Gson instance and handed to the
			// service under topic "T".
			final String content = ArteryUtils.getGson().toJson(msg);
			pushClient.setMessage(topic, content);
		} else if (itemId == R.id.menu_clear) {
			if (mAdapter != null) {
				mAdapter.clear();
			}
		}
		// Returns true for every item, including ids not matched above, so the menu event always
		// stops here.
		return true;
	}

	private void updateAppInfo() {
		final PackageInfo packageInfo = PackageUtils.getCurrentPackageInfo(getActivity());
		// The first line is written only when package info is found; otherwise it keeps its layout
		// text.
		if (packageInfo != null) {
			String text = "\u5e94\u7528\u4fe1\u606f:  " + packageInfo.packageName + "-v221 (v"
				+ packageInfo.versionName + ")";
			mTextLine1.setText(text);
		}
	}

	private void updateProcessInfo(String processInfo) {
		// Each update method maps null to an empty string before adding its fixed label, so a
		// missing value shows blank rather than "null".
		String text = processInfo == null ? "" : processInfo;
		text = "\u670d\u52a1\u8fdb\u7a0b: " + text;
		mTextLine2.setText(text);
	}

	private void updateDeviceId(String deviceId) {
		String text = deviceId == null ? "" : deviceId;
		text = "\u8bbe\u5907ID: " + text;
		mTextLine3.setText(text);
	}

	private void updateClientId(String clientId) {
		String text = clientId == null ? "" : clientId;
		text = "\u8fde\u63a5ID: " + text;
		mTextLine4.setText(text);
	}

	private void updateServiceStatus(String serviceStatus) {
		String text = serviceStatus == null ? "" : serviceStatus;
		int connected = 0;
		if (mPushService != null) {
			connected = 1;
		}
		// For example, status text "running" while unbound gives the label, then "running <0>";
		// after binding, the same text ends in "<1>".
		text = "\u670d\u52a1\u72b6\u6001: " + text + " <" + connected + ">";
		mTextLine5.setText(text);
	}

	private void updateMqttStatus(String mqttStatus) {
		String text = mqttStatus == null ? "" : mqttStatus;
		text = "\u8fde\u63a5\u72b6\u6001: " + text;
		mTextLine6.setText(text);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes both queued status messages and any posted runnable, so no update
		// runs after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver();
		// Unbinding here pairs with the bind in onActivityCreated and with the rebinds made by the
		// status loop.
		PushClient.Helper.unbindService(getActivity(), mConnection);

		boolean serviceRunning = PackageUtils.isServiceRunning(getActivity(), PushService.class);
		Logger.v(TAG, "onCreate() service alive=" + serviceRunning);
	}

	private void setUpListView() {
		mAdapter = new LogAdapter(getActivity());
		mListView = findById(android.R.id.list);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setHeaderDividersEnabled(true);
		mListView.setFooterDividersEnabled(true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's LogInfo; only the raw message is copied,
				// without the package suffix or color.
				final LogInfo info = (LogInfo) parent.getItemAtPosition(position);
				if (info != null) {
					copy(getActivity(), info.message);
				}
			}
		});
	}

	private void setUpTextViews() {
		mTextLine1 = findById(R.id.text1);
		mTextLine2 = findById(R.id.text2);
		mTextLine3 = findById(R.id.text3);
		mTextLine4 = findById(R.id.text4);
		mTextLine5 = findById(R.id.text5);
		mTextLine6 = findById(R.id.text6);

		// Only the first text line is wired to onClick here; tapping it copies the app-info text.
		mTextLine1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		final Activity activity = getActivity();
		final PushClient pushClient = PushClient.getInstance(getActivity());
		// Any exception from a client call is caught and printed, so a failed command leaves the
		// screen running.
		try {
			if (id == R.id.button11_start) {
				pushClient.start();
			} else if (id == R.id.button12_stop) {
				pushClient.stop();
			} else if (id == R.id.button13_sub) {
				pushClient.subscribeTopics("topic1");
			} else if (id == R.id.button14_unsub) {
				pushClient.unsubscribeTopics("topic1");
			} else if (id == R.id.button21_connect) {
				pushClient.mqttConnect();
			} else if (id == R.id.button22_disconn) {
				pushClient.mqttDisconnect();
			} else if (id == R.id.button23_reconn) {
				pushClient.mqttReconnect();
			} else if (id == R.id.button24_ping) {
				pushClient.mqttPing();
			} else if (id == R.id.button31_kill) {
				pushClient.killService();
			} else if (id == R.id.button32_restart) {
				pushClient.rebootService();
			} else if (id == R.id.button33_status) {
				pushClient.queryStatus();
			} else if (id == R.id.button34_dump) {
				pushClient.dumpInfo(false);
			} else if (id == R.id.text1) {
				copy(activity, mTextLine1.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerReceiver() {
		// The null check prevents a second registration; unregisterReceiver sets the field back to
		// null, so a later call can register again.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if ("com.talderex.artery.action.STATUS_CHANGE".equals(action)) {
						String deviceId = intent.getStringExtra("extra_device_id");
						// Missing int extras default to 0 and missing string extras come back
						// null, which the update methods show as blank.
						int serviceVersion = intent.getIntExtra("service_version", 0);
						String clientId = intent.getStringExtra("client_id");
						int serviceStatus = intent.getIntExtra("service_status", 0);
						int mqttStatus = intent.getIntExtra("mqtt_status", 0);
						String serviceProcess = intent.getStringExtra("service_process");
						Logger.v(TAG, "update status ui from broadcast receiver");

						updateServiceStatus(ArteryUtils.getMessageByServiceStatus(serviceStatus));
						updateMqttStatus(ArteryUtils.getMessageByMqttStatus(mqttStatus));
						updateDeviceId(deviceId);
						updateClientId(clientId);
						// The process line changes only when a process name arrives, so an empty
						// extra keeps the last value; for example "svc" with version 3 shows
						// "svc-v3".
						if (!TextUtils.isEmpty(serviceProcess)) {
							updateProcessInfo(serviceProcess + "-v" + serviceVersion);
						}

					} else if ("com.talderex.artery.action.DEBUG_MESSAGE".equals(action)) {
						String packageName = intent.getStringExtra("service_package");
						String message = intent.getStringExtra("debug_message");
						// Empty or missing messages are dropped; others are added at the top of
						// the log list.
						if (!TextUtils.isEmpty(message)) {
							mAdapter.add(message, packageName);
						}
					} else if ("com.talderex.artery.action.COMMAND_RESULT".equals(action)) {
						String command = intent.getStringExtra("extra_command");
						int resultCode = intent.getIntExtra("result_code", 0);
						String resultMessage = intent.getStringExtra("result_message");
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.talderex.artery.action.DEBUG_MESSAGE");
			filter.addAction("com.talderex.artery.action.STATUS_CHANGE");
			filter.addAction("com.talderex.artery.action.COMMAND_RESULT");
			// Registered on the activity context, so it receives broadcasts until
			// unregisterReceiver runs in onDestroy.
			getActivity().registerReceiver(mReceiver, filter);
		}
	}

	private void unregisterReceiver() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void updateStatusUIFromService() {
		try {
			// All six binder reads come before any view update, so if one of them throws, none of
			// the lines change on that tick.
			int serviceVersion = mPushService.getVersion();
			String deviceId = mPushService.getDeviceId();
			String clientId = mPushService.getClientId();
			String serviceProcess = mPushService.getProcessName();
			int serviceStatus = mPushService.getStatus();
			int mqttStatus = mPushService.getMqttStatus();
			Logger.v(TAG, "update status ui from bound service");
			updateServiceStatus(ArteryUtils.getMessageByServiceStatus(serviceStatus));
			updateMqttStatus(ArteryUtils.getMessageByMqttStatus(mqttStatus));
			updateDeviceId(deviceId);
			updateClientId(clientId);
			if (!TextUtils.isEmpty(serviceProcess)) {
				updateProcessInfo(serviceProcess + "-v" + serviceVersion);
			}
		} catch (Exception e) {
			// The catch keeps a failed binder call from crashing the handler; the loop still
			// reschedules itself after this returns.
			Log.e(TAG, "handleMessage() error:" + e);
		}
	}

	private void startUpdateStatusUI() {
		mHandler.sendEmptyMessage(MSG_UPDATE_STATUS);
	}

	@SuppressWarnings("unchecked")
	private <T> T findById(int id) {
		return (T) getView().findViewById(id);
	}

	private static void copy(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
			.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label; only the plain text is placed on the clipboard.
		ClipData clip = ClipData.newPlainText(null, text);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(context, "Text Copied", Toast.LENGTH_SHORT).show();
	}

	/**
	 * One log row; styledText is built once when the row is added, so getView does not rebuild
	 * spans on every scroll.
	 */
	static class LogInfo {

		public String message;
		public String srcPackage;
		public CharSequence styledText;
		public String createdAt;

	}

	static class LogAdapter extends BaseAdapter {

		public static final String DATE_STRING = "yyyy-MM-dd HH:mm:ss.SSS";
		public static final String DATE_STRING_TIME = "HH:mm:ss.SSS";
		/**
		 * One static formatter is shared by every adapter, giving times such as "12:00:00.000"
		 * with no date part.
		 */
		static final DateFormat FORMAT = new SimpleDateFormat(DATE_STRING_TIME, Locale.US);

		private Context mContext;
		private LayoutInflater mInflater;
		private LinkedList<LogInfo> mData;

		public LogAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mData = new LinkedList<LogInfo>();
		}

		public void add(String message, String srcPackage) {
			LogInfo info = new LogInfo();
			info.message = message;
			info.srcPackage = srcPackage;
			info.styledText = createSpan(message, srcPackage);
			info.createdAt = FORMAT.format(new Date(System.currentTimeMillis()));
			// Inserting at index 0 keeps the newest entry at the top; the list has no size limit
			// and shrinks only through clear.
			mData.add(0, info);
			notifyDataSetChanged();
		}

		private CharSequence createSpan(String message, String srcPackage) {
			int color = Color.GRAY;// default
			// Prefixes are checked in this order, and a message with none of them stays gray.
			if (message.startsWith("[ERROR]")) {
				color = Color.RED;
			} else if (message.startsWith("[WARNING]")) {
				color = Color.YELLOW;
			} else if (message.startsWith("[INFO]")) {
				color = Color.WHITE;
			} else if (message.startsWith("[DEBUG]")) {
				color = Color.GREEN;
			}
			SpannableStringBuilder result = new SpannableStringBuilder(message);
			// The color span covers only the message; with INCLUSIVE_EXCLUSIVE, text appended at
			// its end is not colored, so the " (package)" suffix keeps the default color.
			result.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			result.append(" (").append(srcPackage).append(")");
			return result;
		}

		public void clear() {
			mData.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public LogInfo getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, which changes for every existing row whenever add
			// inserts a new entry at the top.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is; a new row is inflated with a null parent, so its
			// layout params come from the ListView.
			if (v == null) {
				v = mInflater.inflate(R.layout.artery_log_item, null);
			}
			TextView text1 = (TextView) v.findViewById(android.R.id.text1);
			TextView text2 = (TextView) v.findViewById(android.R.id.text2);
			LogInfo info = getItem(position);
			// text1 shows the time the row was added and text2 the colored message with its source
			// package.
			if (info != null) {
				text2.setText(info.styledText);
				text1.setText(info.createdAt);
			}
			return v;
		}
	}
}
