/*
 * Binds SimpleProgramme items to rows of a two-column batch-edit grid. Each row shows a cover
 * sized from the screen width, a title, a song count and a delete button. Rows can be reordered or
 * removed in place through onItemMove and onItemDismiss, which change the inherited data list and
 * notify the RecyclerView so the list order follows the screen. Delete taps go to an
 * ItemDelListener that the owner sets, with the programme id and the row's data index.
 */
package com.talderex.radio.ui.programme;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.view.adapter.RoundAngleImageView;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.newview.view.drag_recyclerview.ItemTouchHelperAdapter;
import com.talderex.radio.utils.ImageUtils;

import java.util.Collections;
import java.util.List;

public class SongListBatchOperateAdapter extends SmartBaseAdapter<SimpleProgramme> implements ItemTouchHelperAdapter {


  protected LayoutInflater layoutInflater;

  public SongListBatchOperateAdapter(Context context) {
    super(context);
    layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public void setData(List<SimpleProgramme> items) {
    super.setData(items);
  }

  @Override
  public void updatePlayState(int playState) {
    // The playState argument is not read. Every data row is re-notified with the PART_NOTIFY
    // payload, offset by the header count so the indexes match adapter positions.
    for(int i = 0 ; i < data.size() ; i++){
      notifyItemChanged(i + getHeadersCount() , PART_NOTIFY);
    }
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  protected void producePartItemView(RecyclerView.ViewHolder partViewHolder, int position) {

  }

  @Override
  protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
    // The inflater is rebuilt from the parent's context, so rows inflate with the context of the
    // view they are added to rather than the constructor's context.
    layoutInflater = LayoutInflater.from(parent.getContext());
    View view = layoutInflater.inflate(R.layout.item_batch_my_song_list, parent, false);
    return new SongListViewHolder(view);
  }

  class SongListViewHolder extends RecyclerView.ViewHolder {

    public RoundAngleImageView ivCover;
    public TextView tvName;
    private TextView tvCount;
    public ImageView ivDelete;
    private float favScale = 1.529f;// 红心歌单宽高比
    /**
     * Cover width in pixels, filled by initImageWidth. The delete view is given the same width and
     * height as the cover.
     */
    private int favCoverWidth;

    public SongListViewHolder(View itemView) {
      super(itemView);
      ivCover = (RoundAngleImageView) itemView.findViewById(R.id.iv_cover);
      ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
      tvName = (TextView) itemView.findViewById(R.id.tv_name);
      tvCount = (TextView) itemView.findViewById(R.id.tvCount);

      // This must run before the layout params below, which read favCoverWidth; until then the
      // field is 0.
      initImageWidth();
      ViewGroup.LayoutParams coverLayoutParam = ivCover.getLayoutParams();
      coverLayoutParam.width = favCoverWidth;
      // Height follows the width-to-height ratio: a 490 px width gives 490 / 1.529 = 320.47,
      // truncated to 320 px.
      coverLayoutParam.height = (int) (favCoverWidth / favScale);

      ViewGroup.LayoutParams deleteLayoutParam = ivDelete.getLayoutParams();
      deleteLayoutParam.width = favCoverWidth;
      deleteLayoutParam.height = (int) (favCoverWidth / favScale);
    }

    private void initImageWidth() {
      int screenWidth = DisplayUtils.getScreenWidth(context);
      float padding = context.getResources().getDimension(R.dimen.page_padding_left_right);
      float space =  context.getResources().getDimension(R.dimen.space_list_item);
      // The width is half of the screen width left after both side paddings and one gap between
      // the two columns. The cast applies before the division, so the halving is integer division:
      // a 1080 px screen, 42 px padding and a 15 px gap give 1080 - 84 - 15 = 981, then 981 / 2 =
      // 490.
      favCoverWidth= (int) (screenWidth - 2 * padding - space) / 2;
    }
  }


  @Override
  protected void producerItemView(RecyclerView.ViewHolder itemViewHolder, int position) {
    SongListViewHolder holder = (SongListViewHolder) itemViewHolder;
    final SimpleProgramme programme = data.get(position);
    final int pos = position;
    // The tag holds the position at bind time, so it goes stale after a drag until the row is
    // bound again.
    holder.itemView.setTag(position);

    String title;
    // A null or empty title is shown as an empty string.
    if (TextUtils.isEmpty(programme.title)) {
      title = "";
    } else {
      title = programme.title;
    }
    holder.tvName.setText(title);
    // The count text comes from the list_count_music format string, with the programme's
    // songsCount filled in.
    holder.tvCount.setText(String.format(context.getResources().getString(R.string.list_count_music), programme.songsCount));

    // Programmes with a covers object show its auto image through the view's FIT_BOTTOM_CENTER
    // matrix crop. Otherwise the single cover image is shown centre-cropped. Both cases fall back
    // to ic_default_cover.
    if (programme.covers != null) {
      holder.ivCover.setScaleType(ImageView.ScaleType.MATRIX);
      holder.ivCover.setmMatrixType(RoundAngleImageView.MatrixCropType.FIT_BOTTOM_CENTER);
      ImageUtils.displayImage(context, programme.covers.auto, holder.ivCover, R.drawable.ic_default_cover);
    } else {
      holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.ivCover.setmMatrixType(RoundAngleImageView.MatrixCropType.NONE);
      ImageUtils.displayImage(context, programme.cover, holder.ivCover, R.drawable.ic_default_cover);
    }
    // The click does nothing when no listener is set. It reports the id and the row's current
    // position at click time.
    holder.ivDelete.setOnClickListener(v -> {
      if (null == itemDelListener) {
        return;
      }
      int adapterPos = holder.getAdapterPosition();
      if (adapterPos == RecyclerView.NO_POSITION) {
        return;
      }
      // Subtracting the header count turns the adapter position into an index into data.
      itemDelListener.delItem(programme.id, adapterPos - getHeadersCount());
    });
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Swapping the two entries keeps data in the same order as the rows on screen. The move is
    // always reported as handled.
    Collections.swap(data, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  @Override
  public void onItemDismiss(int position) {
    data.remove(position);
    notifyItemRemoved(position);
    // Rows after the removed one shift up by one, so they are rebound to refresh the positions
    // stored in their tags. For example, with 5 items, dismissing index 1 leaves 4 items and
    // rebinds 3 rows starting at index 1.
    notifyItemRangeChanged(position, data.size() - position);
  }

  /**
   * Set by the owner through setItemDelListener and read at click time, so a listener set after
   * binding still receives clicks.
   */
  private ItemDelListener itemDelListener;


  public void setItemDelListener(ItemDelListener itemDelListener) {
    this.itemDelListener = itemDelListener;
  }

  public interface ItemDelListener {
    /**
     * Receives the programme id and the row's index into data, with headers excluded.
     */
    void delItem(int id, int position);
  }
}
