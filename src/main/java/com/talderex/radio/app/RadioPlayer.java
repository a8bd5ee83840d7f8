/*
 * Player screen for the radio service. Commands go out as RADIO_COMMAND broadcasts with a cmd
 * extra, and updates come back through a PlayerReceiver that is registered in onResume and
 * unregistered in onPause; the playback position is read from the inherited service reference.
 * Album art is requested on a background "album" thread, built into bitmaps by preparePictures and
 * shown through the UI handler, while a two-stage 3D rotation flips between the cover and the
 * album details. HD mode is chosen from screen size in onCreate and adds a blurred background,
 * translated flips, more channel slots and a longer channel-switch delay.
 */
package com.talderex.radio.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talderex.lib.anim.Rotate3dAnimation;
import com.talderex.lib.util.CommonUtil;
import com.talderex.lib.util.FileCache;
import com.talderex.lib.view.ScrollTextView;
import com.talderex.radio.R;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.ChannelDatabase;
import com.talderex.radio.model.PersonalChannel;
import com.talderex.radio.model.Song;
import com.talderex.radio.view.ChannelSwitcher;
import com.lib.graphics.Image;
import com.mobclick.android.MobclickAgent;

import java.util.Locale;

public class RadioPlayer extends RadioActivity implements
		Animation.AnimationListener {

	private View coverItem;
	private View albumItem;

	private TextView albumName;
	private TextView publicTime;
	private RatingBar ratingAvg;
	boolean isLiked;

	private ProgressBar pictureProgress;
	private TextView channelTitle;
	private TextView personalChannelTitle;
	ChannelSwitcher channelSwitcher;
	private ScrollTextView songName;

	private TextView curTime;
	private ImageView songPicture;
	ImageButton likeButton;
	private ImageButton hateButton;
	private ImageButton skipButton;

	SharedPreferences prefs;

	Bitmap coverBitmap;
	Bitmap blurredBitmap;
	Bitmap reflectedBitmap;
	Song currentSong;
	private String currentSongId;
	private int songDuration;

	private ViewGroup pictureItem;
	private Rotate3dAnimation rotateAnimation;
	/**
	 * Position 0 to 3 in the flip cycle. At 0 and 2 the cover or the album view is at rest; at 1
	 * and 3 a flip is halfway through.
	 */
	int flipIndex;
	private static AccelerateInterpolator interpolator = new AccelerateInterpolator();

	private Animation shake;
	private Animation fadeIn;
	private boolean isEnglish;
	Channel channel;
	ChannelDatabase channelDatabase;

	private BroadcastReceiver receiver;
	private volatile Looper albumLooper;
	volatile AlbumHandler albumHandler;
	FileCache fileCache;

	boolean isHD = false;

	/**
	 * Translation used by HD flips; the signs invert for rotations that end beyond 90 degrees.
	 */
	private int offsetX = 400;
	private int offsetY = -300;

	private int longSide = 0;
	private int shortSide = 0;

	/**
	 * Receives what codes 2, 6 and 7 from this class: after the bitmaps are built, from the time
	 * update, and from setChannel.
	 */
	Handler uiHandler = new UiHandler(this);

	/**
	 * A public channel shows the generic title and the switcher. Otherwise the logged-in user's
	 * name is shown, and when no user loads the views keep their current state.
	 */
	final void updateChannelTitle(Channel current) {
		String title = null;
		PersonalChannel user = PersonalChannel.load(channelDatabase);
		if (current.isPublic) {
			channelTitle.setText(R.string.public_channel_title);
			personalChannelTitle.setVisibility(View.INVISIBLE);
			channelSwitcher.setVisibility(View.VISIBLE);
			hateButton.setImageResource(R.drawable.hate_00);
		} else if (user != null) {
			title = (user.name == null) ? "" : user.name;
			channelTitle.setText(title);
			personalChannelTitle.setVisibility(View.VISIBLE);
			channelSwitcher.setVisibility(View.INVISIBLE);
			hateButton.setImageResource(R.drawable.hate_01);
		}
	}

	// Broadcasts command 5 to the radio service and clears the song display
	static void sendSkipCommand(RadioPlayer player) {
		Intent intent = new Intent("com.talderex.intent.RADIO_COMMAND");
		intent.putExtra("cmd", 5);
		player.sendBroadcast(intent);
		// Passing null stops the title scroll and swaps the picture for the progress spinner until
		// the next song arrives.
		player.updateSong(null, false);
	}

	// Builds the displayed bitmaps from the source picture, then asks the UI handler to show them
	static void preparePictures(RadioPlayer player) {
		// The cover is derived from whatever reflectedBitmap holds, and the blurred background is
		// built only in HD.
		player.coverBitmap = Image.createCover(player.reflectedBitmap);
		if (player.isHD) {
			player.blurredBitmap = Image.createBackground(player.reflectedBitmap);
		}
		// The bitmaps are built on the calling thread, and display is handed to the UI handler
		// with code 2.
		player.uiHandler.sendMessage(player.uiHandler.obtainMessage(2));
	}

	/**
	 * Pivots on the center of pictureItem, with this activity as listener so that each end
	 * advances flipIndex. In HD, rotate(0, 90) translates by (400, -300) and rotate(270, 360) by
	 * (-400, 300).
	 */
	public final void rotate(float start, float end) {

		String str = "rotate " + flipIndex + " s=" + start + ", e=" + end;

		rotateAnimation = new Rotate3dAnimation(start, end,
				pictureItem.getWidth() / 2.0f, pictureItem.getHeight() / 2.0f);

		if (isHD) {
			rotateAnimation.setTranslation((end > 90) ? -offsetX : offsetX,
					(end > 90) ? -offsetY : offsetY);
		}
		rotateAnimation.setDuration(300);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setAnimationListener(this);

		pictureItem.startAnimation(rotateAnimation);
		pictureItem.setFocusable(false);

	}

	public final void updateSong(Song song, boolean toShake) {

		// A null song clears the display. A shake plays when requested and the picture is on
		// screen; otherwise the picture is hidden behind the spinner.
		if (song == null) {
			songName.stopScrolling();
			if (toShake && songPicture.isShown()) {
				songPicture.startAnimation(shake);
			} else {
				songPicture.setVisibility(View.INVISIBLE);
				pictureProgress.setVisibility(View.VISIBLE);
			}
		} else {
			String text = song.artist + " - " + song.title;
			songName.setText(text);
			songName.stopScrolling();
			songName.startScrolling();

			albumName.setText(getString(R.string.album_name, song.albumTitle));
			albumName.setFocusable(true);

			ratingAvg.setRating((float) song.rating);

			// An empty publish time hides the row and frees its space.
			if (song.publicTime.length() > 0) {
				publicTime.setText(getString(R.string.public_time, song.publicTime));
				publicTime.setVisibility(View.VISIBLE);
			} else {
				publicTime.setVisibility(View.GONE);
			}

			// The picture fetch and the like state reset only when the song id changes. Repeated
			// updates for the same song therefore keep a toggled like and do not reload art. The
			// album thread gets code 10 with album_id and url.
			if (currentSongId == null || !currentSongId.equals(song.id)) {

				isLiked = song.isLike();

				songPicture.setVisibility(View.INVISIBLE);
				pictureProgress.setVisibility(View.VISIBLE);

				Bundle params = new Bundle();
				Message msg = albumHandler
						.obtainMessage(10);
				params.putString("album_id", song.albumId);
				params.putString("url", song.getLargePicture());
				msg.setData(params);
				albumHandler.sendMessage(msg);

				currentSongId = song.id;
			}

			likeButton
					.setImageResource(isLiked ? R.drawable.like_02 : R.drawable.like_01);
		}

		return;
	}

	public final void setChannel(Channel c, boolean delay) {
		// Dropping pending code 7 leaves only the latest switch when channels change quickly. The
		// delay is 2000 ms in HD and 1500 ms otherwise.
		uiHandler.removeMessages(7);
		Message msg = uiHandler.obtainMessage(7);

		Bundle params = new Bundle();
		params.putString("channel_id", c.id);
		msg.setData(params);
		if (delay)
			uiHandler.sendMessageDelayed(msg, (isHD) ? 2000 : 1500);
		else
			uiHandler.sendMessage(msg);

		// The field and title change at once, before the delayed switch message is handled.
		channel = c;
		updateChannelTitle(c);

		updateSong(null, false);
	}

	public final boolean isEnglish() {
		return isEnglish;
	}

	public final void updatePicture() {

		if (coverBitmap != null) {

			String str = "updateSongPicture" + coverBitmap.toString();

			songPicture.setImageBitmap(coverBitmap);
			songPicture.setVisibility(View.VISIBLE);
			pictureProgress.setVisibility(View.INVISIBLE);
			songPicture.startAnimation(fadeIn);

			if (isHD && blurredBitmap != null) {
				ImageView player = (ImageView) findViewById(R.id.Player);
				player.setImageBitmap(blurredBitmap);
			}

		} else {
			// Without a cover bitmap, the default cover image is shown instead.
			songPicture.setImageResource(R.drawable.cover);
		}

		return;
	}

	public final void updateSongTime() {

		if (service != null) {
			try {
				int now = service.getPosition();
				// -1 marks an unread duration; it is fetched once here and reset in onResume.
				if (songDuration == -1) songDuration = service.getDuration();
				// The tick reschedules itself every second only while both values are
				// non-negative, so a negative value or a RemoteException ends the loop. The
				// position is in ms, so 75500 is formatted as 75 seconds.
				if (now >= 0 && songDuration >= 0) {
					curTime.setText(CommonUtil.formatTime(now / 1000));
					uiHandler.removeMessages(6);
					Message msg = uiHandler.obtainMessage(6);
					uiHandler.sendMessageDelayed(msg, 1000);
				}
			} catch (RemoteException e) {
				String str = "updateSongTime: " + e.toString();
			}
		}
		return;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String str = "onActivityResult " + requestCode + " : " + resultCode;
		// Only channel-selection request 1002 with result 2002 is handled; other results are
		// ignored.
		switch (requestCode) {
		case 1002:
			if (resultCode == 2002) {
				str = data.getStringExtra("channel_now");
				// The chosen id is looked up, stored as current in prefs, and switched to without
				// delay.
				Channel c = Channel.find(channelDatabase, str);
				Channel.saveCurrent(prefs, str);
				str = "from select channel " + c.name;
				setChannel(c, false);
			}
			break;
		}
		return;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		++flipIndex;
		// Keeps the index in 0..3. At odd values the views are swapped and the second half of the
		// flip runs from 270 to 360 degrees.
		flipIndex = flipIndex % 4;
		String str = "onAnimationEnd " + flipIndex;

		switch (flipIndex) {
		case 0:
			albumItem.setVisibility(View.INVISIBLE);
			coverItem.setVisibility(View.VISIBLE);
			break;
		case 1:
			coverItem.setVisibility(View.INVISIBLE);
			albumItem.setVisibility(View.VISIBLE);
			rotate(270, 360);
			break;
		case 2:
			coverItem.setVisibility(View.INVISIBLE);
			albumItem.setVisibility(View.VISIBLE);
			break;
		case 3:
			albumItem.setVisibility(View.INVISIBLE);
			coverItem.setVisibility(View.VISIBLE);
			rotate(270, 360);
			break;
		}

		return;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		longSide = Math.max(metrics.heightPixels, metrics.widthPixels);
		shortSide = Math.min(metrics.heightPixels, metrics.widthPixels);
		// Both sides must exceed the limits, so 1280x800 is HD and 1024x600 is not.
		if (longSide > 1024 && shortSide > 600) {
			isHD = true;
		}

		String str = "isHD " + isHD + " h: " + metrics.heightPixels + " w: "
				+ metrics.widthPixels;
		MobclickAgent.c(this);

		channelDatabase = new ChannelDatabase(this);

		receiver = null;
		if (receiver == null) {
			receiver = new PlayerReceiver(this);
		}

		prefs = getSharedPreferences("douban_radio", 0);
		channel = Channel.loadCurrent(channelDatabase, prefs);

		str = "get channel" + channel;

		reflectedBitmap = blurredBitmap = coverBitmap = null;
		currentSong = null;
		isLiked = false;
		currentSongId = null;

		// Album work runs at audio priority, and its looper is quit in onDestroy.
		HandlerThread thread = new HandlerThread("album",
				Process.THREAD_PRIORITY_AUDIO);
		thread.start();

		albumLooper = thread.getLooper();
		albumHandler = new AlbumHandler(this, albumLooper);
		fileCache = new FileCache(this, "album");

		Locale current = getResources().getConfiguration().locale;
		// Compares only the language code with "en".
		isEnglish = current.getLanguage().equals(new Locale("en").getLanguage());

		// Window features must be requested before setContentView.
		if (!isHD) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(R.layout.player);

		channelSwitcher = (ChannelSwitcher) findViewById(R.id.channelSwitcher);
		// Shows 5 channel slots in HD and 3 otherwise.
		channelSwitcher.init(this, channelDatabase, channel, (isHD) ? 5 : 3);

		flipIndex = 0;
		// Placeholder with zero angles and pivot so the field is never null. onWindowFocusChanged
		// sets the real pivot once the layout has sizes.
		rotateAnimation = new Rotate3dAnimation(0, 0, 0, 0);
		rotateAnimation.setDuration(300);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setAnimationListener(this);

		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		shake.setAnimationListener(new ShakeListener(this));

		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.player, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		albumLooper.quit();
		channelDatabase.close();
		receiver = null;
		coverBitmap = blurredBitmap = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		String str = "item id=" + id;

		boolean result = true;

		switch (id) {
		case R.id.Setting:
			Intent settingIntent = new Intent(this, Setting.class);
			startActivity(settingIntent);
			break;
		case R.id.Account:
			// When logged in, a dialog confirms logout; otherwise Login opens for result 1001.
			if (PersonalChannel.isLoggedIn(channelDatabase)) {

				PersonalChannel user = PersonalChannel.load(channelDatabase);

				new AlertDialog.Builder(this)
						.setTitle(R.string.logout_title)
						.setIcon(R.drawable.title_icon)
						.setMessage(getString(R.string.logout_msg) + user.name)
						.setPositiveButton(R.string.ok_button, new LogoutListener(this))
						.setNegativeButton(R.string.cancel_button,
								new CancelLogoutListener(this)).show();
			} else {
				Intent loginIntent = new Intent(this, Login.class);
				startActivityForResult(loginIntent, 1001);
			}

			break;
		case R.id.Channel:
			Intent selectChannelIntent = new Intent(this, SelectChannel.class);
			selectChannelIntent.putExtra("channel_now", channel.id);
			startActivityForResult(selectChannelIntent, 1002);
			break;
		case R.id.Quit:
			// Sends cmd 9 to the service, then closes this screen.
			Intent intent = new Intent("com.talderex.intent.RADIO_COMMAND");
			intent.putExtra("cmd", 9);
			sendBroadcast(intent);
			finish();
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with registerReceiver in onResume.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu title follows the login state each time the menu opens.
		int login_res = (PersonalChannel.isLoggedIn(channelDatabase)) ? R.string.menu_logout
				: R.string.menu_login;
		MenuItem item = menu.findItem(R.id.Account);
		item.setTitle(login_res);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);

		prefs = getSharedPreferences("douban_radio", 0);

		pictureProgress = (ProgressBar) findViewById(R.id.pictureProgress);

		channelTitle = (TextView) findViewById(R.id.channelTitle);
		channelTitle.setOnClickListener(new TitleClickListener(this));

		personalChannelTitle = (TextView) findViewById(R.id.personalChannelTitle);

		songName = (ScrollTextView) findViewById(R.id.songName);
		songName.useSlowScroll();
		// Forces updateSongTime to read the duration again.
		songDuration = -1;

		curTime = (TextView) findViewById(R.id.curTime);

		likeButton = (ImageButton) findViewById(R.id.likeButton);
		likeButton.setOnClickListener(new LikeClickListener(this));

		hateButton = (ImageButton) findViewById(R.id.hateButton);
		hateButton
				.setImageResource(PersonalChannel.isLoggedIn(channelDatabase) ? R.drawable.hate_01
						: R.drawable.hate_00);
		hateButton.setOnClickListener(new HateClickListener(this));

		skipButton = (ImageButton) findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new SkipClickListener(this));

		songPicture = (ImageView) findViewById(R.id.songPicture);
		songPicture.setOnClickListener(new PictureClickListener(this));

		pictureItem = (ViewGroup) findViewById(R.id.pictureItem);
		// Keeps the drawing cache during animations of the flipping group.
		pictureItem.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		coverItem = findViewById(R.id.coverItem);
		coverItem.setOnClickListener(new CoverClickListener(this));

		albumItem = findViewById(R.id.albumItem);
		albumItem.getBackground().setDither(true);
		albumName = (TextView) findViewById(R.id.albumName);
		publicTime = (TextView) findViewById(R.id.publicTime);
		ratingAvg = (RatingBar) findViewById(R.id.ratingAvg);
		albumItem.setOnClickListener(new AlbumClickListener(this));

		if (isHD) {

			View channelDrawerButton = findViewById(R.id.channelButton);
			channelDrawerButton.setOnClickListener(new ChannelButtonListener(this));

			View settingDrawerButton = findViewById(R.id.settingButton);
			settingDrawerButton.setOnClickListener(new SettingButtonListener(this));
		}

		// Five broadcast actions are delivered to PlayerReceiver while the screen is resumed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talderex.intent.UPDATE_SONG");
		filter.addAction("com.talderex.intent.UPDATE_SONG_PICTURE");
		filter.addAction("com.talderex.intent.UPDATE_CHANNEL");
		filter.addAction("com.talderex.intent.QUIT_PLAYER");
		filter.addAction("com.talderex.intent.SERVICE_SKIP");

		registerReceiver(receiver, filter);

		updateChannelTitle(channel);

		// With no song yet, the service is sent cmd 1. The display is then refreshed from the held
		// song, which shows the spinner when there is none.
		if (currentSong == null) {
			Intent intent = new Intent("com.talderex.intent.RADIO_COMMAND");
			intent.putExtra("cmd", 1);
			sendBroadcast(intent);
		}

		updateSong(currentSong, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// View sizes are known only after layout, so the slots and the rotation pivot are measured
		// when the window gains focus.
		if (hasFocus) {
			channelSwitcher.measureSlots();
			rotateAnimation.reset(0, 0, pictureItem.getWidth() / 2.0f,
					pictureItem.getHeight() / 2.0f);
		}

		return;
	}
}
