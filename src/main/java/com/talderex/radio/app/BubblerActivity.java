/*
 * Shows a full-screen view for the song passed in the launching intent: its cover, title and
 * artist, plus the current user's avatar. It then fetches the song's bubbles and adds an avatar
 * for each bubble that has a user. Control runs onCreate → initView (views and image loads) →
 * getData (asynchronous request) → mResponseHandler, which refills mBubList and calls refeshView.
 * Each avatar's click fills and shows the single shared PopupWindow. onDestroy nulls the layout,
 * popup and list, and the response handler and the cover and bubble-avatar callbacks check for
 * that null before touching them.
 */
package com.talderex.radio.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talderex.radio.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import fm.douban.Consts;
import fm.douban.FmApp;
import fm.douban.bubber.AvatarView;
import fm.douban.bubber.BubblerLayout;
import com.talderex.radio.model.Bubbler;
import fm.douban.model.User;
import fm.douban.service.RadioState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BubblerActivity extends Activity implements OnClickListener{

    private final String TAG = BubblerActivity.class.getSimpleName();
    private BubblerLayout mBubblerLayout;
    private PopupWindow mPopupWinow;
    private AvatarView mUserAvatarView;
    private RadioState mRadioState;
    /**
     * These empty defaults remain only when onCreate finishes early.
     */
    private String mSongName = "";
    private String mArtistName = "";
    /**
     * Holds the bubbles of the latest response. It is cleared before each refill and set to null
     * in onDestroy.
     */
    private ArrayList<Bubbler> mBubList = new ArrayList<Bubbler>();

    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and no title are set before setContentView, because window features must be
        // requested before any content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bubbler);

        Bundle args = getIntent().getExtras();
        // Without a radio state or its song there is nothing to show. The activity finishes
        // without building views or starting the request.
        mRadioState = (RadioState) args.get(Consts.INTENT_RADIO_STATE);

        if (mRadioState == null || mRadioState.song == null) {
            finish();
        } else {
            mSongName = mRadioState.song.title;
            mArtistName = mRadioState.song.artist;
            initView();
            getData();
        }

    }

    private void initView() {

        mBubblerLayout = (BubblerLayout) findViewById(R.id.avatar_lay);
        // This bundled cover is shown until the song picture arrives in the listener below.
        mBubblerLayout.setCoverBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.cover));

        // pop view
        LayoutInflater mLayoutInflater = getLayoutInflater();
        View popView = mLayoutInflater.inflate(R.layout.bubbler_pop, null);
        mPopupWinow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // A non-null background together with focusability lets the popup take the back key and
        // touches outside it.
        mPopupWinow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWinow.setFocusable(true);

        // user avatar view
        mUserAvatarView = (AvatarView) findViewById(R.id.avatar_view);

        mBubblerLayout.mCoverView.setArtistName(mArtistName);
        mBubblerLayout.mCoverView.setSongName(mSongName);

        ImageLoader.getInstance().loadImage(this, mRadioState.song.pictureUrl(2),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted() {
                    }

                    @Override
                    public void onLoadingFailed(FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        // The layout is null once onDestroy has run, so a picture that arrives
                        // late is dropped.
                        if (mBubblerLayout != null)
                            mBubblerLayout.setCoverBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled() {
                    }
                });

        ImageLoader.getInstance().loadImage(this, FmApp.user_icon, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFailed(FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(final Bitmap bitmap) {
                mUserAvatarView.setAvatarBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled() {
            }
        });

    }

    private void getData() {
        // Only the song id is sent. The reply arrives in mResponseHandler.
        if (mRadioState != null)
            FmApp.getRadioManager(this).getApi().getBubs(mRadioState.song.song_id, mResponseHandler);
    }

    /**
     * Handles the bubble request. onStart and onFinish only defer to the parent.
     */
    JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        public void onFinish() {
            super.onFinish();
        }

        // Expects an object whose "result" array holds bubble objects. Without that key, neither
        // the list nor the view changes.
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            if (response != null) {
                try {
                    if (response.has("result")) {
                        
                        JSONArray jsonArray = response.getJSONArray("result");
                        
                        // Clearing first keeps a repeated response from duplicating bubbles. The
                        // null check skips the work after onDestroy.
                        if (mBubList != null)
                            mBubList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            User user = null;
                            // The user is optional, and optString turns missing fields into empty
                            // strings. A bubble without a user stays in the list but later gets no
                            // avatar.
                            if (jsonObject.has("user")) {

                                JSONObject userJosn = jsonObject.getJSONObject("user");
                                String title = userJosn.optString("title");
                                String homepage = userJosn.optString("homepage");
                                String id = userJosn.optString("id");
                                String icon = userJosn.optString("icon");
                                String uid = userJosn.optString("uid");
                                user = new User(title, homepage, id, uid, icon);
                            }

                            String content = jsonObject.optString("content");
                            String id = jsonObject.optString("id");
                            String time = jsonObject.optString("time");
                            if (mBubList != null)
                                mBubList.add(new Bubbler(content, id, time, user));
                        }

                        // The view is rebuilt once, after the whole array is parsed. A
                        // JSONException partway through leaves the list partly filled and the view
                        // not refreshed.
                        refeshView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Clears all avatars and starts one icon load for each bubble that has a user. Each avatar is
     * added when its load finishes, so the on-screen order can differ from the list order. Failed
     * or cancelled loads add nothing.
     */
    private void refeshView() {
        if (mBubblerLayout != null) {
            mBubblerLayout.clearAvatarView();
            for (final Bubbler bubbler : mBubList) {
                if (bubbler.getUser() == null)
                    continue;
                ImageLoader.getInstance().loadImage(this, bubbler.getUser().getIcon(),
                        FmApp.getDefaultImageOption(), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted() {
                            }

                            @Override
                            public void onLoadingFailed(FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(final Bitmap bitmap) {

                                // Skipped when the bitmap is null or the activity was destroyed
                                // during the load.
                                if (bitmap != null && mBubblerLayout != null) {
                                    AvatarView avatarView = new AvatarView(BubblerActivity.this);
                                    // Each avatar is 60 by 60 pixels with top gravity.
                                    LayoutParams params = new LayoutParams(60, 60);
                                    params.gravity = Gravity.TOP;
                                    avatarView.setLayoutParams(params);
                                    avatarView.setAvatarBitmap(bitmap);
                                    avatarView.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // All avatars share the one popup. Each click
                                            // therefore refills its avatar, name and content and
                                            // rebinds its listeners to this bubble before showing
                                            // it.
                                            AvatarView va = (AvatarView) mPopupWinow
                                                    .getContentView()
                                                    .findViewById(R.id.bub_pop_avatar);
                                            va.setAvatarBitmap(bitmap);
                                            TextView uname_tx = (TextView) mPopupWinow
                                                    .getContentView().findViewById(
                                                            R.id.bub_uname_tx);
                                            uname_tx.setText(bubbler.getUser().getTitle());
                                            TextView content_tx = (TextView) mPopupWinow
                                                    .getContentView().findViewById(
                                                            R.id.bub_content);
                                            content_tx.setText(bubbler.getContent());

                                            mPopupWinow.getContentView()
                                                    .findViewById(R.id.pop_homepage)
                                                    .setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Opens the author's homepage in any app that
                                                            // handles the URI. When no app does, the exception
                                                            // is only printed.
                                                            Uri uri = Uri.parse(bubbler.getUser()
                                                                    .getHomepage());
                                                            Intent it = new Intent(
                                                                    Intent.ACTION_VIEW, uri);
                                                            try {
                                                                startActivity(it);
                                                            } catch (ActivityNotFoundException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                            mPopupWinow.getContentView()
                                                    .findViewById(R.id.bub_pop_avatar)
                                                    .setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The popup avatar behaves the same as the homepage
                                                            // button.
                                                            Uri uri = Uri.parse(bubbler.getUser()
                                                                    .getHomepage());
                                                            Intent it = new Intent(
                                                                    Intent.ACTION_VIEW, uri);
                                                            try {
                                                                startActivity(it);
                                                            } catch (ActivityNotFoundException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                            mPopupWinow
                                                    .getContentView()
                                                    .findViewById(R.id.bub_lay)
                                                    .setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            // Tapping the bub_lay area closes the popup.
                                                            mPopupWinow.dismiss();
                                                        }
                                                    });

                                            mPopupWinow.showAtLocation(mBubblerLayout,
                                                    Gravity.CENTER, 0, 0);

                                        }
                                    });
                                    // Each new avatar plays the scale_avatar animation as it is
                                    // added.
                                    Animation animation = AnimationUtils.loadAnimation(
                                            BubblerActivity.this, R.anim.scale_avatar);
                                    avatarView.startAnimation(animation);
                                    mBubblerLayout.addAvatarView(avatarView);
                                }
                            }

                            @Override
                            public void onLoadingCancelled() {
                            }
                        });
            }
          
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Teardown runs only when the views were built, that is, when onCreate did not finish
        // early.
        if (mBubblerLayout != null) {
            
            mBubblerLayout.mCoverView.onClose();
            // A showing popup is dismissed before its reference is dropped, so its window does not
            // stay attached to the destroyed activity.
            if (mPopupWinow != null && mPopupWinow.isShowing())
                mPopupWinow.dismiss();
            mPopupWinow = null;
            mBubList.clear();
            // With the list and layout null, pending callbacks above fall through their null
            // checks.
            mBubList = null;

            mBubblerLayout.removeAllViews();
            mBubblerLayout = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout exists here: an activity that calls finish in onCreate goes straight to
        // onDestroy without reaching onResume.
        mBubblerLayout.mCoverView.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Shows the popup with whatever content the last avatar click put into it.
        mPopupWinow.showAtLocation(mBubblerLayout, Gravity.CENTER, 0, 0);
    }

}
