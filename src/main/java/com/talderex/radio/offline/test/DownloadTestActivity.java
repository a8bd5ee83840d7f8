/*
 * Test screen that queues a fixed batch of five downloads through DownloadManager and logs their
 * progress into a scrolling console. A single button either starts or pauses the batch, depending
 * on isDownloading. DownloadManager reports through the DownloadCallback methods, which only
 * package events into Messages. mHandler then applies them to the progress bar, the button label
 * and the console, so views are changed only on the handler's thread. The callback is registered
 * in onResume and removed in onPause, so events raised while the screen is paused are not seen and
 * do not count down mPendingCount.
 */
package com.talderex.radio.offline.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.offline.download.DownloadCallback;
import com.talderex.radio.offline.download.DownloadInfo;
import com.talderex.radio.offline.download.DownloadManager;
import com.talderex.radio.offline.download.DownloadRequest;
import com.talderex.radio.offline.download.DownloadState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadTestActivity extends Activity implements DownloadCallback,  
                                                              View.OnClickListener {
	private static final String TAG = DownloadTestActivity.class.getSimpleName();
    
	/**
	 * Message what codes handled in mHandler; updateState and updateProgress each send one of
	 * them.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_FAILED = 3;
	private static final int MSG_CANCELLED = 4;

	private ProgressBar mProgressBar;
    private TextView mConsoleView;
    private ScrollView mScrollView;
    private Button mButton;
	private DownloadManager mDownloadManager;
	
	// --------------------------------------------------------------
    // Debug
    // --------------------------------------------------------------
    
    private void debug(String print) {
        Log.i(TAG, print);
    }
    
    // --------------------------------------------------------------
    // Lifecycle
    // --------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		debug("onCreate()");
		
		// Created before the views so the manager already exists when onResume registers this
		// activity as its callback.
		mDownloadManager = new DownloadManager(this);
		mDownloadManager.enableDownloadProgress();
		
		setContentView(R.layout.act_download_test);

		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // A max of 100 matches the percentage computed by updateProgress.
        mProgressBar.setMax(100);

        mConsoleView = (TextView) findViewById(R.id.console);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
	}
	
    /**
     * Deferred with post so the scroll runs after the current message handling has finished
     * appending text, and the console's bottom is measured then.
     */
    private void scrollToEnd() {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, mConsoleView.getBottom());
            }
        }); 
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterCallback in onPause; only events arriving while the screen is
		// resumed reach this activity.
		mDownloadManager.registerCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDownloadManager.unregisterCallback(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// --------------------------------------------------------------
	// Download Callback
	// --------------------------------------------------------------
	
	@Override
	public void onDownloadEvent(DownloadInfo info, int event) {
		// event is used both as an index into DownloadState.values() and as a match for value(),
		// so the two must agree for this log to name the right state.
		debug("onDownloadEvent() state =" + DownloadState.values()[event].name());
		if (event == DownloadState.SUCCESS.value()) {
			updateProgress(info.mDownloadSize, info.mTotalSize);
			updateState(MSG_SUCCESS, info);
			// Pre-decrement: with five requests, the fifth success takes the count from 1 to 0 and
			// lets the next click start again; the <= 0 check also covers extra successes after
			// the count has run out.
			if (--mPendingCount <= 0) {
				isDownloading = false;
			}
		} else if (event == DownloadState.RUNNING.value()) {
			updateState(MSG_START, info);
		}
	}

	@Override
	public void onDownloadProgress(DownloadInfo info) {
		updateProgress(info.mDownloadSize, info.mTotalSize);
	}

	@Override
	public void onDownloadError(DownloadInfo info, int errorCode,
			String errorMessage) {
		debug("onDownloadFailed() errorCode =" + errorCode +" errorMessage=" + errorMessage);
		updateState(MSG_FAILED, info);
		// A single error clears the flag, so the next click starts a new batch instead of pausing,
		// even if other downloads are still pending.
		isDownloading = false;
	}
	
    // --------------------------------------------------------------
    // Event
    // --------------------------------------------------------------

	private boolean isDownloading = false;
	/**
	 * Number of successes still expected for the current batch; set in addTasks and decremented by
	 * onDownloadEvent.
	 */
	private int mPendingCount = 0;

	/**
	 * Toggles on isDownloading. startDownload sets it, and stopDownload, the last success and error
	 * clear it.
	 */
	@Override
	public void onClick(View v) {
		if (isDownloading) {
			stopDownload();
		} else {
			startDownload();
		}
	}

	private void updateProgress(long downloadSize, long totalSize) {
		// Multiplying before dividing keeps the long arithmetic precise: 512 of 2048 bytes gives
		// 51200 / 2048 = 25, whereas dividing first would give 0. totalSize must be nonzero, or
		// the long division throws ArithmeticException.
		int percent = (int)(100 * downloadSize / totalSize);
		Message message = mHandler.obtainMessage(MSG_PROGRESS);
		message.arg1 = percent;
		message.obj = "Download Success, progress is " + percent + "%\n";
		mHandler.sendMessage(message);
	}

	private void updateState(int msg, DownloadInfo info) {
		Message message = mHandler.obtainMessage(msg);
		// Sizes are narrowed to int to fit the Message arg fields; the handler uses arg1 for the
		// size it shows in K.
		message.arg1 = (int) info.mDownloadSize;
		message.arg2 = (int) info.mTotalSize;
		message.obj = info;
		mHandler.sendMessage(message);
	}

	private void stopDownload() {
		mConsoleView.append("stopDownload()\n");
		mDownloadManager.pauseAll();
		// Cleared right after pauseAll, so the next click calls startDownload.
		isDownloading = false;
	}

	private void startDownload() {
		addTasks();
		isDownloading = true;
	}
	
	private void addTasks() {
		List<DownloadRequest> requests = new ArrayList<DownloadRequest>();
		requests.add(getRequest("http://files.example/img/apk/radio_android_pin618-1.apk", "radio.apk"));
		requests.add(getRequest("http://files.example/img/apk/group_android_b200-1.apk", "group.apk"));
		requests.add(getRequest("http://files.example/img/apk/online_android_a22-1.apk", "online.apk"));
		requests.add(getRequest("http://files.example/img/apk/movie_android_a241-1.apk", "move.apk"));
		requests.add(getRequest("http://files.example/img/apk/event_android_a19-1.apk", "event.apk"));

		// Existing entries are deleted before the new batch goes in. mPendingCount is reset to the
		// batch size, five here, before insertAll so that the countdown matches this batch.
		mDownloadManager.deleteAll();
		mPendingCount = requests.size();
		mDownloadManager.insertAll(requests);
	}
	
	private DownloadRequest getRequest(String url, String path) {
		// Every file lands in the public Downloads directory under the given file name.
		String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
		DownloadRequest request = new DownloadRequest(url, dir + "/" + path);
		request.notifyProgress = true;
		request.overrideExists = true;
		return request;
	}
	
    // --------------------------------------------------------------
    // Message
    // --------------------------------------------------------------

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, which is the thread that constructed
			// the activity; every view change for download events happens here.
			switch (msg.what) {

			case MSG_START: {
				DownloadInfo info = (DownloadInfo) msg.obj;
				mButton.setText("Stop Download");
				mConsoleView.append("\n================================\n");
				mConsoleView.append("Download Started." + "\n");
				mConsoleView.append("Time: " + new Date() + "\n");
				mConsoleView.append("Url: " + info.mUrl  + "\n");
				mConsoleView.append("Path: " + info.mPath  + "\n");
				break;
			}

			case MSG_PROGRESS: {
				mProgressBar.setProgress(msg.arg1);
				mConsoleView.append((String)msg.obj);
				break;
			}

			case MSG_SUCCESS: {
				DownloadInfo info = (DownloadInfo) msg.obj;
				mButton.setText("Start Download");
				mProgressBar.setProgress(100);
				// Integer division by 1024: an arg1 of 2,097,152 bytes prints 2048K, and sizes
				// under 1024 bytes print 0K.
				mConsoleView.append("Download Success, size is " + (msg.arg1 / 1024) + "K\n");
				mConsoleView.append("Url: " + info.mUrl  + "\n");
				mConsoleView.append("Path: " + info.mPath  + "\n");
				break;
			}

			case MSG_FAILED: {
				mButton.setText("Start Download");				
				mConsoleView.append("Download Failed, size is " + (msg.arg1 / 1024) + "K\n");
				break;
			}

			case MSG_CANCELLED: {
				mButton.setText("Start Download");				
				mConsoleView.append("Download Cancelled, size is " + (msg.arg1 / 1024) + "K\n");
				break;
			}
			}
			
            // Every handled message, whatever its code, ends by scrolling the console to its last
            // line.
            scrollToEnd();
		}
	};
}
