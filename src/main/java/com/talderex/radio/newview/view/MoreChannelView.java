/*
 * Shows one genre group as a title plus a wrapping row of clickable channel labels, and highlights
 * the label of the channel that is playing. produceHead writes the group name, and produceContent
 * adds one TextView per entry of data.chls to the FlowLayout in list order. updatePlayState later
 * walks the same list by index to set each label's selected state. Label taps go to the listener
 * set through setOnLabelClickListener, together with the label's position in data.chls.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.newview.model.GenreGroupsEntity;

import java.util.List;

public class MoreChannelView extends BaseSmartListView<GenreGroupsEntity> {

    private FlowLayout flLabel;
    private TextView tvTitle;

    public MoreChannelView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_more_channel;
    }

    @Override
    protected void findView(View mView) {
        tvTitle = mView.findViewById(R.id.tv_title);
        flLabel = mView.findViewById(R.id.fl_sort);
    }

    @Override
    protected void produceHead() {
        String title = TextUtils.isEmpty(data.groupName) ? "" : data.groupName;
        tvTitle.setText(title);
    }

    @Override
    public void loading() {
    }

    @Override
    public void showNoData() {
    }

    @Override
    protected void produceContent() {
        List<Channels.Channel> labels = data.chls;
        // A null or empty channel list adds no labels, so the FlowLayout is left without children.
        if (labels == null || labels.size() == 0) return;
        int length = labels.size();
        // A single MarginLayoutParams instance is passed to every addView call below; its top and
        // right margins are read from dimens and truncated to whole pixels.
        ViewGroup.MarginLayoutParams layout = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.topMargin = (int) (mContext.getResources().getDimension(R.dimen.top_margin_label));
        layout.rightMargin = (int) (mContext.getResources().getDimension(R.dimen.left_right_margin_label));
        for (int i = 0; i < length; i++) {
            Channels.Channel label = labels.get(i);
            TextView textView = new TextView(mContext);
            String name = TextUtils.isEmpty(label.name) ? "" : label.name;
            textView.setText(name);
            // The tag carries the Channel, so a click handler that gets only the View can recover
            // which channel was tapped.
            textView.setTag(label);
            textView.setId(R.id.tv_label);
            textView.setTextColor(ContextCompat.getColorStateList(mContext, R.color.textcolor_label_selector));
            textView.setBackgroundResource(R.drawable.bg_label_selector);
            // Copied into a local so that each anonymous listener captures its own index; with
            // three channels the listeners report 0, 1 and 2.
            int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are dropped.
                    if (onLabelClickListener == null) return;
                    onLabelClickListener.click(v, position);
                }
            });
            flLabel.addView(textView, layout);
        }
    }

    @Override
    protected void resetScrollEnable() {
    }

    @Override
    protected void produceFoot() {
    }

    private OnLabelClickListener onLabelClickListener;

    public interface OnLabelClickListener {
        void click(View v, int position);
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    @Override
    public void updatePlayState(int channelId) {
        // Child j of the FlowLayout is matched to data.chls entry j, which relies on
        // produceContent having added one label per channel in list order. With channel ids 5, 9
        // and 12 and channelId 9, only the second label ends up selected, and the other labels are
        // cleared so that a previously playing one loses its highlight.
        ViewGroup viewGroup = flLabel;
        List<Channels.Channel> channels = data.chls;
        int channelSize = channels.size();
        for (int j = 0; j < channelSize; j++) {
            View child = viewGroup.getChildAt(j);
            if (channels.get(j).id == channelId) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
                // 子view 不会主动更新状态
            }
        }
    }
}
