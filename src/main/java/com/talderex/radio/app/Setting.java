/*
 * Settings screen whose options live in a private SharedPreferences file opened in onCreate.
 * onResume reads each stored value, shows it on its widget and attaches listener objects. The
 * three switch listeners call back into toggleWifi, toggleShake and toggleHeadphoneSkip, each of
 * which flips its field, shows the new value and commits it at once. The sleep spinner and the
 * wake alarm controls are read here and handed to their own listeners, and the version line comes
 * from the package manager.
 */
package com.talderex.radio.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talderex.radio.R;

public class Setting extends Activity {
	
	/**
	 * In-memory copies of the stored switches; the toggles flip these, so onResume must load them
	 * before any listener can fire.
	 */
	boolean wifiEnabled;
	boolean shakeEnabled;
	boolean headphoneSkip;
	
	private SharedPreferences prefs;
	/**
	 * One editor is kept for the activity's life and shared by every toggle, so each commit writes
	 * whatever has been put on it so far.
	 */
	SharedPreferences.Editor prefsEditor;
	
	CheckBox wifiCheckbox;
	CheckBox shakeCheckbox;
	CheckBox headphoneCheckbox;
	private Spinner sleepSpinner;
	
	CheckBox wakeCheck;
	ImageView wakeTime;
	
	// Toggles used by the switch listeners; each one stores the new value.
	static void toggleWifi(Setting setting) {
		// The checkbox is set from the field after the flip, so a click that already changed the
		// checkbox itself ends with both in step.
		setting.wifiEnabled = !setting.wifiEnabled;
		setting.wifiCheckbox.setChecked(setting.wifiEnabled);
		setting.prefsEditor.putBoolean("wifi", setting.wifiEnabled);
		// commit writes synchronously and returns only after the change is stored.
		setting.prefsEditor.commit();
	}
	
	static void toggleShake(Setting setting) {
		setting.shakeEnabled = !setting.shakeEnabled;
		setting.shakeCheckbox.setChecked(setting.shakeEnabled);
		setting.prefsEditor.putBoolean("shake", setting.shakeEnabled);
		setting.prefsEditor.commit();
		String log = "SETTING_SHAKE_SKIP=" + setting.shakeEnabled;
	}
	
	static void toggleHeadphoneSkip(Setting setting) {
		setting.headphoneSkip = !setting.headphoneSkip;
		setting.headphoneCheckbox.setChecked(setting.headphoneSkip);
		setting.prefsEditor.putBoolean("headphone_skip", setting.headphoneSkip);
		setting.prefsEditor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		prefs = getSharedPreferences("douban_radio", MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TextView versionView = (TextView) findViewById(R.id.versionView);
		try {
			// getPackageInfo throws NameNotFoundException when no package has that name; the catch
			// leaves the version text as the layout set it.
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					"com.talderex.radio", 0);
			
			versionView.setText(getString(R.string.version) + pinfo.versionName);
		} catch (Exception e) {
			String log = "not found " + e.toString();
		}
		
		findViewById(R.id.aboutItem).setOnClickListener(new AboutItemListener(this));
		findViewById(R.id.helpItem).setOnClickListener(new HelpItemListener(this));
		findViewById(R.id.feedbackItem).setOnClickListener(new FeedbackItemListener(this));
		
		final WifiSwitchListener turnWifi = new WifiSwitchListener(this);
		wifiCheckbox = (CheckBox) findViewById(R.id.wifiCheckbox);
		// The three switches count as on when nothing has been stored yet.
		wifiEnabled = prefs.getBoolean("wifi", true);
		wifiCheckbox.setChecked(wifiEnabled);
		// The same listener sits on the whole row and on its checkbox, so a tap on either flips
		// the setting once.
		findViewById(R.id.wifiItem).setOnClickListener(turnWifi);
		wifiCheckbox.setOnClickListener(turnWifi);
		
		final ShakeSwitchListener turnShake = new ShakeSwitchListener(this);
		shakeCheckbox = (CheckBox) findViewById(R.id.shakeCheckbox);
		shakeEnabled = prefs.getBoolean("shake", true);
		String log = "shakeSwitch=" + shakeEnabled;
		shakeCheckbox.setChecked(shakeEnabled);
		findViewById(R.id.shakeItem).setOnClickListener(turnShake);
		shakeCheckbox.setOnClickListener(turnShake);
		
		final HeadphoneSwitchListener turnHeadphone = new HeadphoneSwitchListener(this);
		headphoneCheckbox = (CheckBox) findViewById(R.id.headphoneCheckbox);
		headphoneSkip = prefs.getBoolean("headphone_skip", true);
		log = "headphoneSwitch=" + headphoneSkip;
		headphoneCheckbox.setChecked(headphoneSkip);
		findViewById(R.id.headphoneItem).setOnClickListener(turnHeadphone);
		headphoneCheckbox.setOnClickListener(turnHeadphone);
		
		sleepSpinner = (Spinner) findViewById(R.id.sleepSpinner);
		// The stored value is the spinner's item position, 0 when unset.
		int sleepClock = prefs.getInt("sleep_clock", 0);
		sleepSpinner.setSelection(sleepClock);
		sleepSpinner.setOnItemSelectedListener(new SleepClockSelectedListener(this));
		
		wakeCheck = (CheckBox) findViewById(R.id.wakeCheck);
		wakeTime = (ImageView) findViewById(R.id.wakeTime);
		boolean wakeOn = prefs.getBoolean("wake_alarm_on", false);
		wakeCheck.setChecked(wakeOn);
		
		// INVISIBLE keeps the wake time icon's space in the layout while the alarm is off, so the
		// row keeps its size.
		if(wakeOn){
			wakeTime.setVisibility(View.VISIBLE);
		}else{
			wakeTime.setVisibility(View.INVISIBLE);
		}
		wakeCheck.setOnClickListener(new WakeAlarmCheckListener(this));
		wakeTime.setOnClickListener(new WakeTimeClickListener(this));
	}
}
