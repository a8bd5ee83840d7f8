/*
 * Shows Message items in a RecyclerView built on SmartBaseAdapter, with a single row layout and
 * holder for every view type. addData appends a batch and refreshes the whole list, and getItem
 * reads the backing data by position.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Message;
import com.talderex.radio.utils.ImageUtils;

import java.util.ArrayList;

public class MessageListAdapter extends SmartBaseAdapter<Message> {

  public MessageListAdapter(Context context) {
    super(context);
  }

  @Override
  public void updatePlayState(int playingPosition) {

  }

  @Override
  protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
    // viewType is ignored because the list has only one row layout.
    View view = LayoutInflater.from(context).inflate(R.layout.list_item_message, parent, false);
    return new MessageViewHolder(view);
  }

  @Override
  protected void producePartItemView(RecyclerView.ViewHolder viewHolder, int position) {

  }

  @Override
  protected void producerItemView(RecyclerView.ViewHolder viewHolder, int position) {
    MessageViewHolder holder = (MessageViewHolder) viewHolder;
    holder.tvMessageTitle.setText("杰伦的最新歌单");
    holder.tvTime.setText("2019.07.12 11:23");
    ImageUtils.displayImage(context, "", holder.ivMessageIcon, R.drawable.layer_cover_default);
    holder.viewRedPoint.setVisibility(View.VISIBLE);
  }

  /**
   * A null batch is ignored. Otherwise the items are appended after the existing ones and every
   * row is rebound.
   */
  public void addData(ArrayList<Message> list) {
    if (list == null) {
      return;
    }
    data.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * Looks up the icon, red dot, title and time views once per holder so binding does not search
   * the layout again.
   */
  class MessageViewHolder extends RecyclerView.ViewHolder {
    private ImageView ivMessageIcon;
    private View viewRedPoint;
    private TextView tvMessageTitle;
    private TextView tvTime;

    public MessageViewHolder(View itemView) {
      super(itemView);

      ivMessageIcon = itemView.findViewById(R.id.iv_message_icon);
      viewRedPoint = itemView.findViewById(R.id.view_red_point);
      tvMessageTitle = itemView.findViewById(R.id.tv_message_title);
      tvTime = itemView.findViewById(R.id.tv_message_time);
    }
  }

  public Message getItem(int position) {
    // Positions at or past the end return null instead of throwing.
    if (position >= data.size()) {
      return null;
    }

    return data.get(position);
  }
}
