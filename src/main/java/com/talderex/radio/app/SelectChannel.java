/*
 * Lets the user pick a radio channel and hands the choice back to the calling activity. onCreate
 * opens ChannelDatabase and loads all channels once, and onDestroy closes it. onResume reads the
 * current channel id from the "channel_now" extra, builds the list and the personal channel row,
 * and onWindowFocusChanged checks the matching list row. A tap on a list row, or a result from the
 * screen started with request code 1001, sets selectedChannel and goes through returnIfChanged,
 * which finishes with result code 2002 only when the id differs from the starting one.
 */
package com.talderex.radio.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.ChannelDatabase;
import com.talderex.radio.model.PersonalChannel;

public class SelectChannel extends ListActivity {
	
	private TextView personalChannelTip;
	private CheckedTextView personalChannelCheck;
	private TextView userTitle;
	ListView channelList;
	private ChannelDatabase channelDb;
	private Channel[] channels;
	private String channelNow;
	/**
	 * Channel id chosen so far; "0" is the personal channel, as onActivityResult and the personal
	 * check both use it.
	 */
	String selectedChannel;
	
	final void returnIfChanged() {
		// Picking the channel that was already current leaves the screen open and sets no result.
		if (!selectedChannel.equals(channelNow)) {
			String log = "CHANNEL_SWTICHED to " + selectedChannel;
			Intent data = new Intent();
			data.putExtra("channel_now", selectedChannel);
			SelectChannel.this.setResult(2002, data);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String log = "onActivityResult " + requestCode + " : " + resultCode;
		switch(requestCode){
		case 1001:
			if (resultCode == 2001) {
				// Result 2001 from request 1001 selects the personal channel, id "0".
				selectedChannel = "0";
				returnIfChanged();
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelDb = new ChannelDatabase(this);
		channels = Channel.loadAll(channelDb);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		channelDb.close();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// ArrayAdapter reports each row's position as its id, so id indexes channels directly.
		String log = "onListItemClick" + channels[(int)id].name;
		// Unchecks the personal row so only the tapped list row appears selected.
		personalChannelCheck.setChecked(false);
		selectedChannel = channels[(int)id].id;
		returnIfChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		channelNow = getIntent().getStringExtra("channel_now");
		selectedChannel = channelNow;
		
		final boolean personalIsSigned = PersonalChannel.isSignedIn(channelDb);
		setContentView(R.layout.select_channel);
		
		channelList = getListView();
		channelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		channelList.setItemsCanFocus(false);
		
		userTitle = (TextView) findViewById(R.id.userTitle);
		if(personalIsSigned){
			PersonalChannel channel = PersonalChannel.load(channelDb);
			userTitle.setText(channel.userName);
		}
		personalChannelTip = (TextView) findViewById(R.id.personalChannelTip);
		personalChannelTip.setOnClickListener(new PersonalChannelTipListener(this));
		personalChannelCheck = (CheckedTextView) findViewById(R.id.personalChannelCheck);
		if(personalIsSigned){
			personalChannelCheck.setVisibility(View.VISIBLE);
			// When the personal channel is current, its check is set and list choices are cleared,
			// so no list row shows as selected.
			if (selectedChannel.equals("0")) {
				personalChannelCheck.setChecked(true);
				channelList.clearChoices();
			}
			personalChannelTip.setVisibility(View.GONE);
			personalChannelCheck.setOnClickListener(new PersonalChannelCheckListener(this));
		}else{
			personalChannelCheck.setVisibility(View.GONE);
			personalChannelTip.setVisibility(View.VISIBLE);
		}

		String[] options = new String[channels.length];
		// An English locale labels rows with englishName and any other locale with name, each
		// followed by " MHz".
		boolean useAltName = getResources().getConfiguration().locale.getLanguage().equals("en");
		for(int i = 0; i < options.length; i++) {
			options[i] = useAltName ? channels[i].englishName + " MHz" : channels[i].name + " MHz";
		}
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, options));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		String log = "onWindowFocusChanged " + hasFocus;
		// Checking the row waits for focus, after onResume has set the adapter; a selectedChannel
		// matching no channel, such as "0", leaves every row unchecked.
		if (hasFocus) {
			for (int i = 0; i < channels.length; i++) {
				if (selectedChannel.equals(channels[i].id)) {
					log = "set selected id " + selectedChannel;
					channelList.setItemChecked(i, true);
					break;
				}
			}
		}
	}
}
