/*
 * Configures a newly placed radio widget. onCreate opens the channel database and, if
 * Channel.isDownloaded reports true, submits a request whose parseResponse fetches channels with
 * retries; otherwise it finishes at once. Finishing reports the widget id back to the host, or
 * cancels when the launching intent carries none. The database opened in onCreate is closed in
 * onDestroy.
 */
package com.talderex.radio.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talderex.lib.app.SubmitActivity;
import com.talderex.lib.net.ApiClient;
import com.talderex.radio.R;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.ChannelDatabase;
import com.mobclick.android.MobclickAgent;

public class RadioWidgetConfigure extends SubmitActivity {
	
	private static Intent radioServiceIntent = new Intent("com.talderex.intent.RADIO_SERVICE"); 
	
	private ChannelDatabase radioModel;
	private SharedPreferences preferences;
	
	private int widgetId = -1;

	private void finishWithWidgetId() {
		Intent intent = getIntent();
		// A missing extra yields -1, which cancels the placement instead of returning RESULT_OK.
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		if (widgetId == -1) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String logMessage = "init widget : " + widgetId;
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

    @Override
    protected final int parseResponse(Bundle response) {
		ApiClient apiClient = new ApiClient(this);
		int retries;
		// Up to three fetch attempts. A success breaks out with retries at 0, 1 or 2 and skips the
		// pause. Each failure, including the third, waits one second, so three failures leave
		// retries at 3 after about three seconds.
		for (retries = 0; retries < 3; retries++) {
			try {
				Channel.fetch(apiClient, radioModel);
				break;
			} catch (Exception e) {
				// retry after a short pause
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.toString();
			}
		}
		// Success finishes with the widget id and returns 0; otherwise the activity finishes
		// without a result and returns the playlist error string id.
		if (retries < 3) {
			finishWithWidgetId();
			apiClient.close();
			return 0;
		} else {
			finish();
			apiClient.close();
			return R.string.error_playlist_error;
		}
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "Widget");
		errorCode = R.string.channel_downloaded;
		preferences = getSharedPreferences("douban_radio", 0);
		radioModel = new ChannelDatabase(this);
		if (Channel.isDownloaded(radioModel, preferences)) {
			submit(new Bundle(), R.string.channel_downloading);
		} else {
			finishWithWidgetId();
		}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	radioModel.close();
    }
}
