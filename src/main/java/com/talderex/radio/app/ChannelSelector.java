/*
 * Lets the user pick the playing channel. Public channels from the channel manager appear in a
 * single-choice list. A private channel (id "0") and a red channel (id "-3") both need a login.
 * Every onResume reloads the data, rebuilds the layout, checks the intent's current channel and
 * shows the sync state from preferences. select updates the checks and selectedId. back returns
 * selectedId with result code 2002 and finishes, but only when it differs from the starting
 * channel. Choices that need a login go through LoginActivity with request 1001, and
 * selectedIdForResult carries the choice across that round trip.
 */
package com.talderex.radio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.mobclick.android.MobclickAgent;

import fm.douban.FmApp;
import fm.douban.controller.ChannelManager;
import fm.douban.controller.RadioManager;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.FMSharedPreferences;
import fm.douban.model.Token;
import fm.douban.service.RadioService;
import com.talderex.radio.util.DBLog;

/**
 * activity to select channel
 * 
 */
public class ChannelSelector extends FMActivity {
    private static final String TAG = "ChannelSelector"; 

    private RadioManager rm; // instance of RadioManager
    private ChannelManager channelManager; // instance of channel manager

    private FMSharedPreferences fmsp; // instance of shared preferences

    private CheckedTextView checkPrivate; // private channel
    private CheckedTextView checkRed; // red channel
    private TextView userText; // user name or anonymous title
    private TextView syncText; // synchronizing channels
    private View syncProgress; // progress animation

    private ListView publicListView; // public channel list

    private Channel[] channels; // list of public channels
    private String selectedId; // selected channel id
    /**
     * Set before LoginActivity starts and applied in onActivityResult once the login succeeds.
     */
    private String selectedIdForResult; // channel id to select after login
    private String oldId; // id of current channel
    private String newId; // id of channel to select
    private boolean isLogin; // Douban user login status
    private boolean isSyncing; // whether synchronizing channels
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        
        // Data and views are rebuilt on every resume, so returning from login redraws the list and
        // the user line with the current login state.
        initData();
        initViews();

        // set user name to private channels item
        isLogin = Token.isLogin(rm);
        if (isLogin) {
            Token token = Token.get(rm);
            userText.setText(token.name);
        } else {
            userText.setText(R.string.user_anonymous_title);
        }
        
        Intent intent = getIntent();
        oldId = intent.getStringExtra("channel_now");
        if (oldId != null) {
            // Checks the channel that is already playing. selectedId then equals oldId, so back
            // does nothing until a different channel is chosen.
            select(oldId);
            selectedId = oldId;
        }
        DBLog.d(TAG, "select channel:" + oldId);
        
        // the red channel requires login
        newId = intent.getStringExtra("channel_to");
        // Asking for the red channel while logged out sends the user to login first. Removing the
        // extra keeps the next onResume from launching login again.
        if (newId != null && newId.equals("-3") && !isLogin) {
            selectedIdForResult = newId;
            intent.removeExtra("channel_to");
            Intent login = new Intent(this, LoginActivity.class);
            startActivityForResult(login, 1001);
        }

        // whether current user is synchronizing his account
        isSyncing = fmsp.getBoolean("is_sync", false);
        if (isSyncing) {
            syncText.setVisibility(View.VISIBLE);
            syncProgress.setVisibility(View.VISIBLE);
        } else {
            syncText.setVisibility(View.GONE);
            syncProgress.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 
     * return the selected channel as result and finish, if it changed
     */
    private void back() {
        // Choosing the channel already playing leaves the screen open and sets no result.
        if (!selectedId.equals(oldId)) {
            Intent intent = new Intent();
            intent.putExtra("channel_now", selectedId);
            setResult(2002, intent);
            finish();
        }
    }

    // initiate data
    private void initData() {
        rm = FmApp.getRadioManager(this);
        fmsp = rm.getSharedPreferences();
        channelManager = rm.getChannelManager();
        channels = channelManager.getPublicChannels();
    }

    // initiate views
    private void initViews() { 
        setContentView(R.layout.act_channelselector);
        
        publicListView = (ListView) findViewById(android.R.id.list);
        checkPrivate = (CheckedTextView) findViewById(R.id.check_personalChannel);
        checkRed = (CheckedTextView) findViewById(R.id.check_redChannel);
        userText = (TextView) findViewById(R.id.text_user);
        syncText = (TextView) findViewById(R.id.text_sync);
        syncProgress = findViewById(R.id.progress_sync);

        publicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        publicListView.setItemsCanFocus(false);

        String[] channelNames = new String[channels.length];
        String lang = getResources().getConfiguration().locale.getLanguage();
        DBLog.d(TAG, "language:" + lang);
        
        for (int i = 0; i < channelNames.length; i++) {
            // A channel named "Jazz" is listed as "Jazz MHz".
            channelNames[i] = channels[i].name + " MHz"; 
        }
        // set array adapter
        publicListView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.list_item_single_choice, channelNames));

        publicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listview, View v, int position, long id) { 
                // ArrayAdapter item ids equal positions, so id indexes channels directly.
                select(channels[(int) id].channel_id);
                back();
            }
        });

        checkPrivate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A logged-in user switches at once. Otherwise the choice waits for a successful
                // login and is applied in onActivityResult.
                if (isLogin) {
                    select("0");
                    back();
                } else {
                    selectedIdForResult = "0";
                    Intent login = new Intent(ChannelSelector.this, LoginActivity.class);
                    startActivityForResult(login, 1001);
                }
            }
        });


        checkRed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isLogin) {
                    select("-3");
                    back();
                } else {
                    selectedIdForResult = "-3";
                    Intent login = new Intent(ChannelSelector.this, LoginActivity.class);
                    startActivityForResult(login, 1001);
                }
            }
        });
    }

    /** 
     * checkbox linkage, choose channel,
     * 
     * @param id Channel id
     */
    private void select(String id) {
        publicListView.clearChoices();
        publicListView.clearFocus();
        checkPrivate.setChecked(false);
        checkRed.setChecked(false);

        // Only one option stays checked: "0" checks the private item, "-3" the red one, and any
        // other id the matching public row. An unknown id leaves nothing checked but still becomes
        // selectedId.
        if (id.equals("0")) {
            checkPrivate.setChecked(true);
        } else if (id.equals("-3") == false) {
            for (int i = 0; i < channels.length; i++) {
                if (id.equals(channels[i].channel_id)) {
                    publicListView.setItemChecked(i, true);
                    break;
                }
            }
        } else {
            checkRed.setChecked(true);
        }

        selectedId = id;
    }

    // overridden method of parent:FMActivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login for request 1001 applies the pending channel. A cancelled login
        // leaves the selection as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1001:
                select(selectedIdForResult);
                // notify the radio service of the channel chosen after login
                RadioService.sendCommand(this, 7, selectedIdForResult);
                back();
                break;
            default:
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
