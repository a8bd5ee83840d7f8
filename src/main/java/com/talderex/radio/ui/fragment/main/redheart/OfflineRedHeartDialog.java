/*
 * Shows a translucent dialog with three offline choices for red-heart songs: all, random or
 * picked. Clicks on the three text views go through onClick, which maps the view id to one of the
 * BUTTON_ constants and passes it to the registered OnButtonClicked. The dialog stays open after a
 * click, so the listener decides whether to close it. Opening fades the container in, and every
 * close path this class drives goes through dismissWithAnimation.
 */
package com.talderex.radio.ui.fragment.main.redheart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;

public class OfflineRedHeartDialog extends Dialog implements View.OnClickListener {

    /**
     * Ids passed to OnButtonClicked.clicked, numbered 0 to 2 in the same order as the three text
     * views.
     */
    public static final int BUTTON_OFFLINE_ALL_SONGS = 0;
    public static final int BUTTON_OFFLINE_RANDOM_SONGS = 1;
    public static final int BUTTON_OFFLINE_PICKED_SONGS = 2;
    private TextView tvOfflineAllSongs;
    private TextView tvOfflineRandomSongs;
    private TextView tvOfflinePickedSongs;
    private OnButtonClicked onButtonClicked;
    private RelativeLayout rlContainer;

    public OfflineRedHeartDialog(Context context) {
        super(context, R.style.TransDialog);
        setContentView(R.layout.offline_red_heart_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any touch event that reaches the container starts the fade-out; returning false leaves
        // the event unconsumed.
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        rlContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissWithAnimation();
                return false;
            }
        });

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's release closes the dialog, with the fade. Every other key
                // event also returns true, so no key reaches the default dialog handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                        .ACTION_UP) {
                    dismissWithAnimation();
                    return true;
                }
                return true;
            }
        });

        tvOfflineAllSongs = (TextView) findViewById(R.id.tvOfflineAllSongs);
        tvOfflineRandomSongs = (TextView) findViewById(R.id.tvOfflineRandomSongs);
        tvOfflinePickedSongs = (TextView) findViewById(R.id.tvOfflinePickedSongs);

        tvOfflineAllSongs.setOnClickListener(this);
        tvOfflineRandomSongs.setOnClickListener(this);
        tvOfflinePickedSongs.setOnClickListener(this);

        // Non-cancelable, so the platform's own back and outside-touch cancel cannot close the
        // dialog without the fade.
        setCancelable(false);
        openAnimation();
    }

    private void openAnimation() {
        AlphaAnimation am = new AlphaAnimation(0.0f, 1.0f);
        am.setDuration(400);
        am.setFillAfter(true);
        rlContainer.startAnimation(am);
    }

    /**
     * Fades the container from opaque to transparent over 400 ms and calls dismiss only in
     * onAnimationEnd. Fill-after keeps the container invisible until the window is gone.
     */
    public void dismissWithAnimation() {

        AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);
        am.setDuration(400);
        am.setFillAfter(true);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlContainer.startAnimation(am);
    }

    public void setOnButtonClicked(OnButtonClicked onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing. The id would stay -1 only for a view other than
        // the three registered in onCreate.
        if (onButtonClicked != null) {
            int id = -1;
            switch (v.getId()) {
                case R.id.tvOfflineAllSongs:
                    id = BUTTON_OFFLINE_ALL_SONGS;
                    break;
                case R.id.tvOfflineRandomSongs:
                    id = BUTTON_OFFLINE_RANDOM_SONGS;
                    break;
                case R.id.tvOfflinePickedSongs:
                    id = BUTTON_OFFLINE_PICKED_SONGS;
                    break;
            }
            onButtonClicked.clicked(id);
        }
    }

    public interface OnButtonClicked {
        void clicked(int id);
    }

}
