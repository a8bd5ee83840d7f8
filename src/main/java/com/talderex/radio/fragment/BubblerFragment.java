/*
 * Shows user comments for the playing song as animated avatars and opens a detail popup when one
 * is tapped. build starts a GetBubblersTask when the app is online and the song id is new. The
 * task fetches JSON off the main thread, parses each entry into a Bubbler with an optional
 * BubblerUser in the shared mBubList, and calls buildBubblers. That method loads each user's icon
 * and adds an AvatarView as each image arrives. onActivityCreated must run before build, since it
 * sets mFmApp and the popup, and onDestroy nulls the layout and list that the async callbacks
 * check.
 */
package com.talderex.radio.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talderex.api.ApiError;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.bubber.AvatarView;
import com.talderex.radio.bubber.BubblerLayout;
import com.talderex.radio.model.Bubbler;
import com.talderex.radio.model.BubblerUser;
import com.talderex.radio.service.RadioState;
import com.talderex.radio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;

import priberix.log.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BubblerFragment extends Fragment {

    private final String TAG = BubblerFragment.class.getSimpleName();
    private FmApp mFmApp;
    private BubblerLayout mBubblerLayout;
    private PopupWindow mPopupWinow;
    /**
     * The state the last fetch was started for; its song id decides whether build fetches again,
     * and it is reset to null after a failed fetch.
     */
    private RadioState mRadioState;
    /**
     * Filled by the task and read by buildBubblers; onDestroy sets it to null, so the task checks
     * it before each use.
     */
    private ArrayList<Bubbler> mBubList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bubbler, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFmApp = FmApp.getInstance();
        // initView needs getView, which is available here because onCreateView has already
        // returned the inflated layout.
        initView();
    }

    /**
     * If this is set to a state with the same song id as the next build call, that call skips its
     * fetch.
     */
    public void setRadioState(RadioState mRadioState) {
        this.mRadioState = mRadioState;
    }

    private void initView() {
        mBubblerLayout = (BubblerLayout) getView().findViewById(R.id.avatar_lay);
        View popView = getActivity().getLayoutInflater().inflate(R.layout.bubbler_pop, null);
        // -1 is MATCH_PARENT for both sides, so the popup covers the window and its bub_lay area
        // catches the dismissing tap.
        mPopupWinow = new PopupWindow(popView, -1, -1);
        // A background drawable together with focus lets the popup take key events such as back.
        mPopupWinow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWinow.setFocusable(true);

    }

    /**
     * Fetches only when the state has a song, the app is not offline and the song id differs from
     * the last one; a null previous state always fetches, and repeated calls for the same song are
     * ignored.
     */
    public void build(RadioState radioState) {
        if (radioState != null && radioState.song != null)
            if (!mFmApp.isOffline()) {

                if (mRadioState == null || !TextUtils.equals(radioState.song.sid, mRadioState.song.sid)) {
                    mRadioState = radioState;
                    new GetBubblersTask().execute(mRadioState.song.sid);
                }
            }
    }


    /**
     * Removes the old avatars and layout points first, so a new list replaces the old one instead
     * of adding to it. Entries without a user are skipped, and avatars appear in the order their
     * images finish loading, not in list order, since each is added from its own callback.
     */
    private void buildBubblers() {
        if (mBubblerLayout != null) {
            mBubblerLayout.removeAllViews();
            mBubblerLayout.clearPointList();
            NLog.d(this.TAG, "bubblers:" + mBubList);
            for (Bubbler bubbler : mBubList) {
                final Bubbler bubber = bubbler;
                if (bubbler.getUser() == null) continue;
                // loadImage runs asynchronously; the bitmap and the bubbler are captured as
                // finals, so each click handler shows its own user.
                ImageLoader.getInstance().loadImage(bubbler.getUser().icon, FmApp.getDefaultImageOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        if(bitmap != null) {
                            // Checked again because the load can finish after onDestroy has nulled
                            // the layout.
                            if (mBubblerLayout != null) {
                                final AvatarView avatarView = new AvatarView(getActivity());
                                // Each avatar is a 35 dp square, converted to pixels for the
                                // current screen.
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dipTopx(getActivity(), 35f), Utils.dipTopx(getActivity(), 35f));
                                lp.gravity = Gravity.TOP;
                                avatarView.setLayoutParams(lp);
                                avatarView.setAvatarBitmap(bitmap);
                                avatarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The single popup is rebound on every tap, so its views
                                        // and listeners always reflect the avatar tapped most
                                        // recently.
                                        AvatarView va = (AvatarView) mPopupWinow.getContentView().findViewById(R.id.bub_pop_avatar);
                                        va.setAvatarBitmap(bitmap);
                                        TextView uname_tx = (TextView) mPopupWinow.getContentView().findViewById(R.id.bub_uname_tx);
                                        uname_tx.setText(bubber.getUser().name);
                                        TextView content_tx = (TextView) mPopupWinow.getContentView().findViewById(R.id.bub_content);
                                        content_tx.setText(bubber.getContent());
                                        mPopupWinow.getContentView().findViewById(R.id.pop_homepage).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // An empty homepage, which is what a missing JSON
                                                // field becomes, makes the tap do nothing; otherwise
                                                // the URL opens in whatever activity handles
                                                // ACTION_VIEW.
                                                if (TextUtils.isEmpty(bubber.getUser().homepage)) return;
                                                Uri uri = Uri.parse(bubber.getUser().homepage);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        });
                                        // The popup's avatar opens the same homepage as the link.
                                        mPopupWinow.getContentView().findViewById(R.id.bub_pop_avatar).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (TextUtils.isEmpty(bubber.getUser().homepage)) return;
                                                Uri uri = Uri.parse(bubber.getUser().homepage);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        });
                                        // Tapping the full-screen layout dismisses the popup.
                                        mPopupWinow.getContentView().findViewById(R.id.bub_lay).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                mPopupWinow.dismiss();
                                            }
                                        });
                                        // The avatar layout serves only to reach its window;
                                        // CENTER with zero offsets centres the popup there.
                                        mPopupWinow.showAtLocation(mBubblerLayout, Gravity.CENTER, 0, 0);
                                    }
                                });
                                Animation bitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_avatar);

                                avatarView.startAnimation(bitAnim);
                                mBubblerLayout.addAvatarView(avatarView);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans up only if initView ran. A showing popup is dismissed first so it does not
        // outlive the fragment, and nulling the layout stops pending image callbacks and later
        // task results from touching views.
        if (mBubblerLayout != null) {
            if (mPopupWinow != null && mPopupWinow.isShowing()) {
                mPopupWinow.dismiss();
            }
            mPopupWinow = null;
            mBubList.clear();
            mBubList = null;
            mBubblerLayout.removeAllViews();
            mBubblerLayout = null;
        }
    }

    /**
     * Runs the API call on a background thread and handles the result on the main thread; any
     * caught error arrives as a null response.
     */
    private class GetBubblersTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // A response without a "result" key leaves the current list and avatars as they are.
            if (response != null) {
                try {
                    if (response.has("result")) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        if (mBubList != null) {
                            mBubList.clear();
                        }
                        // Each array entry is cast to a JSON object; missing string fields come
                        // back from optString as empty strings.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            BubblerUser user = null;
                            // Entries without a user object keep user null, and buildBubblers
                            // skips them later.
                            if (jsonObject.has("user")) {
                                JSONObject userJosn = jsonObject.getJSONObject("user");
                                String title = userJosn.optString("title");
                                String homepage = userJosn.optString("homepage");
                                String id = userJosn.optString("id");
                                String icon = userJosn.optString("icon");
                                // title becomes the display name and uid becomes userId, while id
                                // is kept separately.
                                String uid = userJosn.optString("uid");
                                user = new BubblerUser();
                                user.userId = uid;
                                user.name = title;
                                user.icon = icon;
                                user.id = id;
                                user.homepage = homepage;
                                NLog.d(TAG, user.toString());
                            }

                            String content = jsonObject.optString("content");
                            String id = jsonObject.optString("id");
                            String time = jsonObject.optString("time");

                            if (mBubList != null) {
                                mBubList.add(new Bubbler(content, id, time, user));
                            }
                        }
                        // Reached only after every entry has parsed; a JSONException partway
                        // leaves a partly filled list that is not drawn, and the old avatars stay
                        // shown.
                        buildBubblers();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Forgetting the state lets the next build for the same song try again; the list
                // is emptied and buildBubblers clears the avatars.
                mRadioState = null;
                if (mBubList != null) {
                    mBubList.clear();
                }
                buildBubblers();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                // params[0] is the song id passed in by build.
                return mFmApp.getBubberApi().getBubbler(params[0]);
            } catch (ApiError apiError) {
                apiError.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // ApiError, IOException and JSONException all end here, which onPostExecute treats as
            // a failed fetch.
            return null;

        }
    }
}
