/*
 * Shows, as a bottom sheet over a dimmed backdrop, the list of artists for one song, and reports
 * which row was tapped. onCreate fills the list from the constructor's data, wires the dismissal
 * paths and then plays the open animation. Every way of closing (tapping above the sheet, Back,
 * the cancel text) goes through dismissWithAnimation, so the sheet slides out and the backdrop
 * fades before dismiss runs. The host supplies an OnItemClicked callback, which receives the
 * tapped row's position in the given list.
 */
package com.talderex.radio.ui.fragment.artist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.utils.MiscUtils;

import java.util.List;

public class ArtistChooseDialog extends Dialog {

    private String TAG = getClass().getName();
    private TextView tvCancel;
    private RelativeLayout rlDown;
    private RelativeLayout rlContainer;

    private List<SimilarArtists> similarArtistses;
    private Context context;
    private OnItemClicked onItemClicked;

    /**
     * The layout is set here, so onCreate can look up the views. context is later cast to Activity
     * for the adapter, so it must be an Activity.
     */
    public ArtistChooseDialog(Context context, List<SimilarArtists> similarArtistses) {
        super(context, R.style.TransDialog);
        this.context = context;
        this.similarArtistses = similarArtistses;
        setContentView(R.layout.dialog_artist_choose);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View viewUp = findViewById(R.id.viewUp);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        rlDown = (RelativeLayout) findViewById(R.id.rlDown);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The title shows how many artists were passed in.
        tvTitle.setText("该歌曲有" + similarArtistses.size() + "位艺术家");
        ListView lvArtist = (ListView) findViewById(R.id.lvArtist);

        // With more than five artists the list height is fixed at 350dp, converted to pixels, so
        // the sheet stops growing and the list scrolls; with six artists, for example, it is
        // capped. With five or fewer, the layout's own height stays.
        if (similarArtistses.size() > 5) {
            ViewGroup.LayoutParams params = lvArtist.getLayoutParams();//用于动态修改控件的大小
            params.height = MiscUtils.changeDpToPixel(350);
        }

        ArtistFragmentSimilarArtistAdapter adapter = new ArtistFragmentSimilarArtistAdapter((Activity)context);
        adapter.addAll(similarArtistses);
        lvArtist.setAdapter(adapter);

        lvArtist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped if no callback has been set. The position indexes the list
                // passed to the constructor, since the adapter is filled from it in the same
                // order.
                if (onItemClicked != null) {
                    onItemClicked.onClick(position);
                }
            }
        });

        viewUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                dismissWithAnimation();
                // Returning false leaves the touch unconsumed after the dismissal has started.
                return false;
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    dismissWithAnimation();
                }
                // Returning true consumes every key event. Only Back on its key-up starts the
                // animated dismissal, so a single press dismisses once rather than on both down
                // and up.
                return true;
            }
        });

        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });

        // Turning off cancel keeps the system from closing the dialog at once, so Back reaches the
        // key listener above.
        setCancelable(false);
        openAnimation();
    }

    private void openAnimation(){

        Animation moveUp= AnimationUtils.loadAnimation(context,R.anim.activity_slide_up_in);
        rlDown.startAnimation(moveUp);

        // The backdrop fades in over 400 ms while the sheet slides up. fillAfter keeps it at full
        // opacity once the fade ends.
        AlphaAnimation showAnimation= new AlphaAnimation(0.0f,1.0f);
        showAnimation.setDuration(400);
        showAnimation.setFillAfter(true);

        rlContainer.startAnimation(showAnimation);
    }

    /**
     * The backdrop fades out over 400 ms while the sheet slides down at the same time. dismiss is
     * called only when the fade ends, and fillAfter keeps the backdrop transparent until then so
     * it does not flash back.
     */
    public void dismissWithAnimation(){
        AlphaAnimation disAlphaAnimation= new AlphaAnimation(1.0f,0.0f);
        disAlphaAnimation.setDuration(400);
        disAlphaAnimation.setFillAfter(true);
        disAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        rlContainer.startAnimation(disAlphaAnimation);

        Animation moveDown=AnimationUtils.loadAnimation(context,R.anim.activity_slide_bottom_out);
        rlDown.startAnimation(moveDown);
    }

    public void setOnItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    public interface OnItemClicked{
        void onClick(int position);
    }
}
