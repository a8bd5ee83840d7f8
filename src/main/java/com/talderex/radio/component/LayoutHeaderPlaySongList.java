/*
 * Header above a song list. It holds a shuffle button that shows how many songs will play at
 * random, a batch icon, and a batch label that starts hidden. The layout is inflated into this
 * view when built. setSongCount shows or hides the whole header and rewrites the shuffle text.
 * Shuffle and batch taps go to listeners set later.
 */
package com.talderex.radio.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;

public class LayoutHeaderPlaySongList extends LinearLayout {

    public static final int DRAWABLE_TYPE_RED = 0;
    public static final int DRAWABLE_TYPE_GRAY = 1;

    private RelativeLayout rlHeader;
    private RelativeLayout rlShuffle;
    private ImageView ivShuffle;
    private TextView tvShuffle;
    private TextView tvBatch;
    private ImageView ivBatch;
    private Context context;
    private int songCount;
    private OnShuffleButtonClickListener onShuffleButtonClickListener;
    private OnClickListener batchListener;


    public LayoutHeaderPlaySongList(Context context) {
        super(context);
        iniComponent(context);
    }

    public LayoutHeaderPlaySongList(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutHeaderPlaySongList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    private void iniComponent(Context context) {
        this.context = context;

        setOrientation(VERTICAL);
        // The cast needs an Activity context. The null root drops the layout root's own layout
        // parameters.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_header_play_song_list, null, false);

        rlHeader = view.findViewById(R.id.rl_head_view);
        rlShuffle = (RelativeLayout) view.findViewById(R.id.rlShuffle);
        ivShuffle = (ImageView) view.findViewById(R.id.ivShuffle);
        tvShuffle = (TextView) view.findViewById(R.id.tvShuffle);

        tvBatch = view.findViewById(R.id.tv_batch_manager);
        ivBatch = view.findViewById(R.id.iv_batch_operation);

        // The batch label starts hidden, and setBatchText changes only its text.
        tvBatch.setVisibility(GONE);

        rlShuffle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (onShuffleButtonClickListener != null) {
                    onShuffleButtonClickListener.onClick();
                }
            }
        });

        addView(view);
    }

    public void setShuffleDrawable(int type) {
        // RED and GRAY choose fixed drawables; any other value uses a selector drawable.
        switch (type) {
            case DRAWABLE_TYPE_RED:
                ivShuffle.setImageResource(R.drawable.btn_play_order_random_red);
                break;
            case DRAWABLE_TYPE_GRAY:
                ivShuffle.setImageResource(R.drawable.btn_play_order_random_sel);
                break;
            default:
                ivShuffle.setImageResource(R.drawable.action_order_random_selector);
                break;
        }
    }

    public void setOnShuffleButtonClickListener(OnShuffleButtonClickListener onShuffleButtonClickListener) {
        this.onShuffleButtonClickListener = onShuffleButtonClickListener;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;

        // A count below 1, including 0 and negative numbers, hides the whole header, but the text
        // is updated in both cases. Example: a count of 12 is formatted into the
        // play_any_songs_random string.
        if (songCount < 1) {
            hide();
        } else {
            show();
        }

        String format = context.getResources().getString(R.string.play_any_songs_random);
        String tip = String.format(format, songCount);
        tvShuffle.setText(tip);
    }

    private void show() {
        // isShown is true only when this view and every ancestor are visible and attached. So a
        // header under a hidden parent is still set VISIBLE here.
        if (isShown()) {
            return;
        }
        setVisibility(VISIBLE);
    }

    private void hide() {
        setVisibility(GONE);
    }

    public void setBatchListener(OnClickListener batchListener) {
        // Null keeps any listener already on the batch icon.
        if (batchListener == null) {
            return;
        }
        ivBatch.setOnClickListener(batchListener);
    }

    public void setBatchText(String batchText) {
        tvBatch.setText(batchText);
    }

    public void hideBatch() {
        ivBatch.setVisibility(View.GONE);
    }

    /**
     * Uses height as the header's top padding. Left and right padding become the page padding
     * dimension and bottom becomes 0. Nothing happens if the header view was not found.
     */
    public void setLayoutMarginTop(int height) {
        if (rlHeader != null) {
            rlHeader.setPadding((int) getResources().getDimension(R.dimen.page_padding_left_right),
                    height,
                    (int) getResources().getDimension(R.dimen.page_padding_left_right),
                    0);
            rlHeader.requestLayout();
        }

    }

    public interface OnShuffleButtonClickListener {
        void onClick();
    }
}
