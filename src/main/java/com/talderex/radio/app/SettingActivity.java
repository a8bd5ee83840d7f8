/*
 * Builds the settings screen from an XML preference resource and keeps each entry's summary and
 * visibility in step with login state, pro quality, alarm, sleep timer and offline cache. onCreate
 * looks up the preferences, wires their listeners and then shows either the login entry or the
 * user and pro entries. Between onResume and onPause the activity listens for shared-preference
 * changes and forwards offline-mode and quality changes to OfflineManager and QualityManager.
 * Login and alarm screens are started for a result, and onActivityResult tells them apart by
 * request codes 2004 and 2007.
 */
package com.talderex.radio.app;

import com.talderex.radio.model.QualityType;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.offline.OfflineSetting;
import com.talderex.radio.service.RadioService;
import com.talderex.radio.util.AlarmSet;
import com.talderex.radio.util.StatisticsUtils;

import java.util.Calendar;

import priberix.log.NLog;

public class SettingActivity extends SherlockPreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = SettingActivity.class.getSimpleName();

	private Preference mPFLoginFM;
	private PreferenceCategory mPCAccount;
	private PreferenceCategory mPCPlay;
	private Preference mPFUserInfo;
	private ListPreference mPFProSetting;
	private CheckBoxPreference mPFAlarmClock;
	private ListPreference mPFSleepClock;
	private CheckBoxPreference mPFOnlineNetWork;
	private Preference mWoFMSwitch;
	private Preference mManageOffline;
	private CheckBoxPreference mPFForceOffline;

	/**
	 * Short weekday labels. updateAlarmTime indexes them as Calendar day minus 2 for Monday to
	 * Saturday (0 to 5) and uses index 6 for Sunday, so the array needs seven entries in
	 * Monday-first order.
	 */
	private CharSequence[] mDaySimpleLiteral;
	private QualityManager mQualityManager;
	private FMSharedPreferences mFmSharedPreferences;
	/**
	 * Display names indexed by the numeric offline mode value; getOfflineModeName clamps values
	 * past the end to the last entry.
	 */
	private String[] mOfflineModeNames;
	private ListPreference mOfflineModeListPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatisticsUtils.recordOnCreate(this);

		FmApp.register(this);

		getListView().setVerticalScrollBarEnabled(false);

		// Must come before initPrefernce, because findPreference only finds entries once the XML
		// has been inflated.
		addPreferencesFromResource(R.xml.douban_radio_setting);

		mQualityManager = FmApp.getQualityManager(this);

		mFmSharedPreferences = new FMSharedPreferences(this);

		mOfflineModeNames = getResources().getStringArray(R.array.offline_mode_keys);

		mDaySimpleLiteral = getResources().getTextArray(R.array.week_simple);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.actionbarBg)));

		// initAction dereferences the fields set by initPrefernce, so this order is required.
		// checkLogin runs last so its add and remove calls act on the account category after
		// initAction has already dropped the pro entry for non-pro users.
		initPrefernce();
		initAction();

		checkLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsUtils.recordOnResume(this);
		// The listener is held only while resumed, so stored changes made elsewhere while this
		// screen is paused are not forwarded by this activity.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The cache count is rechecked on every resume, so the force-offline box reflects the
		// cache after returning from another screen.
		updateView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		StatisticsUtils.recordOnPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatisticsUtils.recordOnStart(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Finishes this screen and opens PlayActivity instead of returning to whatever was
			// below it; the super call still runs afterwards.
			finish();
			startActivity(new Intent(SettingActivity.this, PlayActivity.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// PlayActivity is started before super.onBackPressed finishes this activity.
		startActivity(new Intent(SettingActivity.this, PlayActivity.class));
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initPrefernce() {
		mPCAccount = (PreferenceCategory) findPreference("pref_key_account_setting");
		mPCPlay = (PreferenceCategory) findPreference("pref_key_play_setting");

		mOfflineModeListPreference = (ListPreference) findPreference(OfflineSetting
				.getOfflineModeSettingKey());
		// The stored value must be a numeric string, because getOfflineModeName parses it with
		// Integer.valueOf.
		String offlineMode = mOfflineModeListPreference.getValue();
		mOfflineModeListPreference.setSummary(getOfflineModeName(offlineMode));

		mManageOffline = findPreference("pref_key_manage_offline_song");
		mPFLoginFM = findPreference("pref_key_login_fm");
		mPFUserInfo = findPreference("pref_key_user_info");
		mPFProSetting = (ListPreference) findPreference("pref_key_pro_setting");
		mPFAlarmClock = (CheckBoxPreference) findPreference("pref_key_alarm_clock");
		mPFSleepClock = (ListPreference) findPreference("pref_key_sleep_clock");
		mPFOnlineNetWork = (CheckBoxPreference) findPreference("pref_key_online_3g");
		mPFForceOffline = (CheckBoxPreference) findPreference("pref_key_force_offline");
	}

	private void updateView() {
		// With zero cached songs the box is unchecked as well as disabled, so it cannot stay on
		// with nothing in the cache.
		if (OfflineManager.getInstance().getTotalCacheCount() == 0) {
			mPFForceOffline.setChecked(false);
			mPFForceOffline.setEnabled(false);
		} else {
			mPFForceOffline.setEnabled(true);
		}
	}

	private void initAction() {
		mOfflineModeListPreference.setOnPreferenceChangeListener(this);
		mManageOffline.setOnPreferenceClickListener(this);
		
		mPFLoginFM.setOnPreferenceClickListener(this);

		// The summary is set once from the current value here, since the listener below only fires
		// on later changes.
		mPFProSetting.setSummary(buildSpeedInfo(mPFProSetting.getValue()));
		mPFProSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String speed = (String) newValue;
				mPFProSetting.setSummary(buildSpeedInfo(speed));
				// Returning true lets the list save the value, which in turn reaches
				// onSharedPreferenceChanged and updates QualityManager.
				return true;
			}
		});

		mPFUserInfo.setOnPreferenceClickListener(this);

		mPFAlarmClock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The checkbox has already toggled when this runs, so unchecked means it was just
				// turned off. Turning it on opens AlarmSetting, and onActivityResult then sets the
				// box from that screen's result.
				if (!mPFAlarmClock.isChecked()) {
					AlarmSet.disableAlarm(SettingActivity.this);
					StatisticsUtils.recordEvent(SettingActivity.this, "alarm_off");
				} else {
					startActivityForResult(new Intent(SettingActivity.this, AlarmSetting.class),
							2007);
				}
				return true;
			}
		});
		// 初始化闹钟时间
		updateAlarmTime();

		mPFSleepClock.setSummary(buildSleepClock(mPFSleepClock.getValue()));
		mPFSleepClock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String sleep_selected = (String) newValue;
				mPFSleepClock.setSummary(buildSleepClock(sleep_selected));
				NLog.d(TAG, "sleep_selected:" + sleep_selected);
				// "0" only cancels the timed quit. Any other choice first cancels the existing one
				// and then schedules a new one with the parsed number; for example "30" passes 30.
				if (sleep_selected.equals("0")) {
					StatisticsUtils.recordEvent(SettingActivity.this,"sleep_clock_off");
					AlarmSet.disableTimedQuitAlarm(SettingActivity.this);
				} else {
					StatisticsUtils.recordEvent(SettingActivity.this,"sleep_clock_on");
					AlarmSet.disableTimedQuitAlarm(SettingActivity.this);
					AlarmSet.enableTimedQuitAlarm(SettingActivity.this,
							Integer.valueOf(sleep_selected));
				}
				return true;
			}
		});

		findPreference("pref_key_about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingActivity.this, AboutActivity.class));
				// Returning false reports the click as not consumed, so the preference's default
				// click handling still runs.
				return false;
			}
		});
		
		findPreference("pref_key_help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				StatisticsUtils.recordEvent(SettingActivity.this,"help_page");
				Intent intent = new Intent(SettingActivity.this,
						WebViewActivity.class);
				intent.putExtra("webview_url", 
						"http://fm.example/support/");
				intent.putExtra("webview_title", 
						getString(R.string.help));
				startActivity(intent);
				
				return false;
			}
		});
		
		// mPFOnlineNetWork initAction & state
		mPFOnlineNetWork.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (mPFOnlineNetWork.isChecked()) {
					StatisticsUtils.recordEvent(SettingActivity.this,"playing_in_network_off");
				} else {
					StatisticsUtils.recordEvent(SettingActivity.this,"playing_in_network_on");
				}
				
				// After the statistics event, RadioService is sent command 16 on every click,
				// whichever way the box was toggled.
				RadioService.sendCommand(SettingActivity.this, 16);
				return false;
			}
		});

		findPreference("pref_key_app_recommand").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				StatisticsUtils.recordEvent(SettingActivity.this,"request_recommand_app");
				Intent intent = new Intent(SettingActivity.this,
						WebViewActivity.class);
				intent.putExtra("webview_url", 
						"http://mobilestore.example/app/android/fm");
				intent.putExtra("webview_title", 
						getString(R.string.app_gallery));
				startActivity(intent);
				
				return false;
			}
		});

		// This is the same enable rule as updateView, except that the box is not unchecked here.
		if (OfflineManager.getInstance().getTotalCacheCount() == 0)
			mPFForceOffline.setEnabled(false);
		else
			mPFForceOffline.setEnabled(true);
		mPFForceOffline.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// When the cache is empty a toast explains why nothing can be used offline.
				// Returning false keeps the default checkbox handling.
				if (OfflineManager.getInstance().getTotalCacheCount() == 0)
					Toast.makeText(SettingActivity.this,R.string.offline_song_empty,
							Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		// Non-pro users lose the quality list here; displayUserInfo adds it back if the user is
		// pro.
		if (!mQualityManager.isPro()) {
			mPCAccount.removePreference(mPFProSetting);
		}
	}

	/**
	 * Hour and minute default to -1 when unset, and either one missing clears the summary.
	 * Otherwise the summary is the zero-padded time, a newline, then the day labels. For example,
	 * 7:05 on days {2,4} gives "07:05\n" + label[0] + "," + label[2]. A null or empty day list
	 * shows the not-repeat text instead.
	 */
	private void updateAlarmTime() {
		int hour = mFmSharedPreferences.getInt(
				"pref_key_alarm_hour", -1);
		int minute = mFmSharedPreferences.getInt(
				"pref_key_alarm_minute", -1);
		if ((hour != -1 && minute != -1)) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(String.format("%1$02d:%2$02d\n", hour, minute));

			Integer[] alarmdays = AlarmSet.getAlarmDays(this);
			boolean haveSunday = false;
			if (alarmdays != null && alarmdays.length > 0) {
				for (int i = 0; i < alarmdays.length; i++) {
					int day = alarmdays[i];
					if (day != Calendar.SUNDAY) {
						// Calendar.MONDAY (2) to SATURDAY (7) map to indexes 0 to 5. Sunday is
						// held back and appended last with index 6, preceded by a comma when other
						// days exist.
						stringBuilder.append(mDaySimpleLiteral[day - 2]);
						if (i != (alarmdays.length - 1)) {
							stringBuilder.append(",");
						}
					} else {
						haveSunday = true;
					}
				}
				if (haveSunday) {
					if (alarmdays.length > 1) {
						stringBuilder.append(",");
					}
					stringBuilder.append(mDaySimpleLiteral[6]);
				}
			} else {
				stringBuilder.append(getResources().getText(R.string.not_repeat_alarm));
			}
			mPFAlarmClock.setSummary(stringBuilder.toString());
		} else {
			mPFAlarmClock.setSummary("");
		}
	}

	/**
	 * A null, empty or "0" value shows the automatic-quality text. Any other value is inserted
	 * into the current-quality format; for example "192" is formatted in as "192".
	 */
	private String buildSpeedInfo(String speed) {
		if (speed != null && !speed.equals("")) {
			if (speed.equals("0")) {
				return getString(R.string.pro_quality_auto);
			} else {
				return String.format(getString(R.string.pro_current_quality), speed);
			}

		}
		return getString(R.string.pro_quality_auto);
	}

	/**
	 * Only "15", "30", "60" and "120" get their own labels. Everything else, including "0", null
	 * and empty, shows the never text.
	 */
	private String buildSleepClock(String sleep) {
		if (sleep != null && !sleep.equals("")) {
			if (sleep.equals("15")) {
				return getString(R.string.sleep_quarter);
			} else if (sleep.equals("30")) {
				return getString(R.string.sleep_half);
			} else if (sleep.equals("60")) {
				return getString(R.string.sleep_one);
			} else if (sleep.equals("120")) {
				return getString(R.string.sleep_two);
			} else {
				return getString(R.string.sleep_never);
			}
		}
		return getString(R.string.sleep_never);
	}

	/**
	 * Integer.valueOf throws NumberFormatException on non-numeric text. Values at or past the end
	 * clamp to the last name; for example, with three names a value of "5" becomes index 2.
	 */
	private String getOfflineModeName(String offlineModeValue) {
		int nModeType = Integer.valueOf(offlineModeValue);
		if (nModeType >= mOfflineModeNames.length) {
			nModeType = mOfflineModeNames.length - 1;
		}
		return mOfflineModeNames[nModeType];
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a login request the entries are refreshed only on RESULT_OK. After an alarm
		// request the checkbox mirrors the result, so a cancelled setup unchecks it, and the
		// summary is rebuilt either way.
		if (requestCode == 2004) {
			switch (resultCode) {
			case RESULT_OK:
				checkLogin();
				break;
			}
		} else if (requestCode == 2007) {
			if (resultCode == RESULT_OK)
				mPFAlarmClock.setChecked(true);
			else
				mPFAlarmClock.setChecked(false);
			updateAlarmTime();
		}
	}

	/**
	 * Called from onCreate, after a successful login and after logout, so the helpers below must
	 * tolerate running repeatedly.
	 */
	private void checkLogin() {
		NLog.v(TAG, "checkLogin isLogin=" + FmApp.isLogin(this));
		if (FmApp.isLogin(this)) {
			displayUserInfo();
		} else {
			hideUserInfo();
		}
	}

	private void displayUserInfo() {
		final String username = FmApp.getAccountManager(this).getUserName();
		// The null checks keep repeated calls from adding the same entry twice.
		if (mPCAccount.findPreference("pref_key_user_info") == null) {
			mPCAccount.addPreference(mPFUserInfo);
		}

		if (mQualityManager.isPro()) {
			if (mPCAccount.findPreference("pref_key_pro_setting") == null) {
				mPCAccount.addPreference(mPFProSetting);
			}
		}

		// For non-pro users the offline quality entry is removed, and nothing in this class adds
		// it back.
		if (!mQualityManager.isPro()
				&& mPCAccount.findPreference("pref_key_offline_quality") != null) {
			mPCAccount.removePreference(mPCAccount.findPreference("pref_key_offline_quality"));
		}

		if (findPreference("pref_key_login_fm") != null) {
			mPCAccount.removePreference(findPreference("pref_key_login_fm"));
		}

		mPFUserInfo.setTitle(username);
		// Pro users see the expiry text appended to the limit label; everyone else sees the
		// not-pro text.
		mPFUserInfo.setSummary(mQualityManager.isPro() ? getString(R.string.pro_limit_time)
				+ mQualityManager.getExpireTime() : getString(R.string.not_pro));
	}

	/**
	 * The fields keep references to removed entries, so displayUserInfo can add the same objects
	 * back later. The login entry is added only if it is absent.
	 */
	private void hideUserInfo() {
		Preference userinfo = mPCAccount.findPreference("pref_key_user_info");
		Preference prosetting = mPCAccount.findPreference("pref_key_pro_setting");
		Preference offlineQuality = mPCAccount.findPreference("pref_key_offline_quality");
		if (userinfo != null)
			mPCAccount.removePreference(userinfo);
		if (prosetting != null)
			mPCAccount.removePreference(prosetting);
		if (offlineQuality != null)
			mPCAccount.removePreference(offlineQuality);

		if (mPCAccount.findPreference("pref_key_login_fm") == null) {
			mPCAccount.addPreference(mPFLoginFM);
		}
	}

	private void showLogoutDialog() {
		final String username = FmApp.getAccountManager(this).getUserName();

		String msg = String.format(getString(R.string.logout_msg), username);

		new AlertDialog.Builder(this).setTitle(R.string.logout_title).setMessage(msg)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// checkLogin reads FmApp.isLogin, so it must run after doLogout to switch
						// the screen back to the login entry.
						doLogout();
						checkLogin();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void doLogout() {
		FmApp.logout(this);
	}

	/**
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference,
	 *      java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only the offline mode list registers this activity as its change listener in initAction.
		// Its new value becomes the summary, and returning true lets it be saved; any other key
		// returns false, which rejects the change.
		boolean result = false;
		if (preference.getKey().equals(OfflineSetting.getOfflineModeSettingKey())) {
			String modeValue = (String) newValue;
			String modeName = getOfflineModeName(modeValue);
			ListPreference listPreference = (ListPreference) preference;
			listPreference.setSummary(modeName);
			result = true;
		}
		return result;
	}

	/**
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Login and offline management report the click as handled. Tapping the user entry opens
		// the logout dialog, and every other key returns false.
		boolean result = true;
		if (preference.getKey().equals("pref_key_login_fm")) {
			startActivityForResult(new Intent(SettingActivity.this, LoginActivity.class),
					2004);
		} else if (preference.getKey().equals("pref_key_manage_offline_song")) {
			startActivity(new Intent(SettingActivity.this, OfflineManageActivity.class));
		} else {
			if (preference.getKey().equals("pref_key_user_info")) {
				showLogoutDialog();
			}
			result = false;
		}
		return result;
	}

	/**
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
	 *      java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Offline-mode changes go to OfflineManager. A quality change is read back as text,
		// defaulting to normal quality, converted with QualityType.from and handed to
		// QualityManager.
		if (key.equals(OfflineSetting.getOfflineModeSettingKey())) {
			// 监听离线模式修改
			OfflineManager.getInstance().onSettingChanged();
		} else if (key.equals("pref_key_pro_setting")) {
			String defaultType = QualityType.QUALITY_NORMAL.text();
			String kbps = sharedPreferences.getString(key, defaultType);
			QualityType type = QualityType.from(kbps);
			mQualityManager.setQualityType(type);
		}
	}

}
