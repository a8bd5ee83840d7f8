/*
 * Debug screen that drives the shared OfflineManager from six buttons and an options menu, and
 * shows the manager's debug output in a scrolling console. The activity registers itself as the
 * manager's debug callback in onCreate and clears that registration in onDestroy. Debug text
 * arrives through onDebugMessage and is passed as a Message to mHandler rather than written
 * directly, so the view updates happen on the handler's thread. The Sync and Stop buttons call
 * startSync and stopSync; the other buttons dump the database or memory state, clear the console
 * or show a dialog.
 */
package com.talderex.radio.offline.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.offline.OfflineDebugCallback;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.view.HoloAlertDialog;

public class OfflineTestActivity extends Activity implements View.OnClickListener,
                                                             OfflineDebugCallback {
	private static final String TAG = OfflineTestActivity.class.getSimpleName();

	/**
	 * The only message code mHandler handles; appendText sends it for every debug message.
	 */
	private static final int MSG_TEXT = 0;

	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
    private Button mButton5;
    private Button mButton6;
	private TextView mConsoleView;
    private ScrollView mScrollView;
	private OfflineManager mManager;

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
		
		setContentView(R.layout.act_offline_test);

        mButton1 = (Button) findViewById(R.id.button1);
        mButton2 = (Button) findViewById(R.id.button2);
        mButton3 = (Button) findViewById(R.id.button3);
        mButton4 = (Button) findViewById(R.id.button4);
        mButton5 = (Button) findViewById(R.id.button5);
        mButton6 = (Button) findViewById(R.id.button6);
        
        mButton1.setOnClickListener(this);
        // Labels are set in code, so each button's text is fixed here whatever the layout says.
        mButton1.setText("Dialog");	        
        mButton2.setOnClickListener(this);
        mButton2.setText("Sync");	        
        mButton3.setOnClickListener(this);
        mButton3.setText("ClearLog");	        
        mButton4.setOnClickListener(this);
        mButton4.setText("Stop");	        
        mButton5.setOnClickListener(this);
        mButton5.setText("DumpDB");	        
        mButton6.setOnClickListener(this);
        mButton6.setText("DumpMem");	        

        mConsoleView = (TextView) findViewById(R.id.console);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        
		// getInstance supplies the shared manager, and every click handler below uses this same
		// instance.
		mManager = OfflineManager.getInstance();
		mManager.setDebugCallback(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Item ids 0 and 1 are the values onOptionsItemSelected compares against; the second item
	    // gets order 1 so it sorts after the first.
	    menu.add(Menu.NONE, 0, Menu.NONE, "Clear Console");
        menu.add(Menu.NONE, 1, 1, "Clear Data");
	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            mConsoleView.setText("");
        } else if (item.getItemId() == 1){
            // Clear Data goes to the manager, unlike Clear Console, which only empties the text
            // view.
            mManager.clear();
        }
        // Both items and any other also go to the superclass, so the returned value comes from
        // Activity.
        return super.onOptionsItemSelected(item);
    }
	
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration from onCreate before the activity is torn down.
		mManager.setDebugCallback(null);
		super.onDestroy();
	}

	// --------------------------------------------------------------
	// Event
	// --------------------------------------------------------------

	@Override
	public void onClick(View v) {
	    // Dispatches by view id to one helper per button; ids other than the six buttons are
	    // ignored.
	    switch(v.getId()) {
	    case R.id.button1:
	        test();
	        break;
	    case R.id.button2:
	        sync();
	        break;
	    case R.id.button3:
	        clearConsole();
	        break;
	    case R.id.button4:
	        stopDownload();
	        break;
	    case R.id.button5:
	        dumpDB();
	        break;
	    case R.id.button6:
	        dumpMemory();
	        break;
	    }
	}
	
    @Override
    public void onDebugMessage(String message) {
        appendText(MSG_TEXT, message);
    }

    private void appendText(int msg, String text) {
        // The text travels in obj so the handler can append it on its own thread.
        Message message = mHandler.obtainMessage(msg);
        message.obj = text;
        mHandler.sendMessage(message);
    }
	
	// --------------------------------------------------------------
	// Event
	// --------------------------------------------------------------

	private void test() {
	    HoloAlertDialog dialog = new HoloAlertDialog(this);
	    // Shows a fixed confirmation message in the custom dialog.
	    dialog.setMessage("确定要执行此操作吗？");
	    dialog.show();
	}
		
    private void sync() {
        mManager.startSync();
    }
	
	private void clearConsole() {
        mConsoleView.setText("");
	}
			
    private void stopDownload() {
        // The button labelled Stop ends, through stopSync, the sync started by the Sync button.
        mManager.stopSync();
    }

	private void dumpDB() {
	    mManager.dumpDB();
	}
	
	private void dumpMemory() {
	    mManager.dumpMemory();	
	}
	
	// --------------------------------------------------------------
	// Message
	// --------------------------------------------------------------

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_TEXT: {
				String text = ((String)msg.obj);
                // Each debug message becomes its own line, followed by a scroll to the new end.
                mConsoleView.append(text + "\n");
                scrollToEnd();
				break;
			}
			}
		}
	};
}
