/*
 * Drives a grouped, collapsible RecyclerView of song lists. The base adapter's mIndexMap turns
 * each adapter position into a group index and a child index, and the code reads rows from data
 * through it. When the first group is expanded, contentHeader swaps position 1 for a red-heart
 * row. getViewHolder picks one of four holders by view type, and producerItemView binds each row
 * by the type that getRealItemViewType reports. Group title rows rebuild their add and batch click
 * listeners on every bind, so those listeners always use the current group and child list.
 * Expanding or collapsing a group refreshes the whole list, because every later position moves.
 */
package com.talderex.radio.newview.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ExpandGroupIndex;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.apimodel.RedHeartBasic;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartSongsManager;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class MakeAndFavSongListAdapter extends RecyclerExpandBaseAdapter<String, SimpleProgramme, RecyclerView.ViewHolder> {

  /**
   * View-type codes used next to the base types. Title rows are 0, and producerItemView binds
   * song-list rows as 1.
   */
  protected static final int VIEW_TYPE_ITEM_CONTENT_HEADER = 2;
  protected static final int VIEW_TYPE_ITEM_CONTENT_REDHEART = 4;
  /**
   * Kept separately from the base context because the red-heart click casts it to Activity.
   */
  private Context mContext;

  class SongListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * Cover width-to-height ratio. The height is the width divided by this, so a 474 px wide cover
     * is 310 px high.
     */
    private float favScale = 1.529f;
    private int favCoverWidth;
    public RelativeLayout rlBody;

    public RoundAngleImageView ivCover;
    public TextView tvName;
    public TextView tvCount;

    /**
     * Sizes the cover in code instead of in the layout, so that two covers and one gap fill the
     * screen width between the page paddings.
     */
    public SongListViewHolder(View itemView) {
      super(itemView);
      rlBody = itemView.findViewById(R.id.rl_body_view);

      ivCover = itemView.findViewById(R.id.iv_cover);
      tvName = itemView.findViewById(R.id.tv_name);
      tvCount = itemView.findViewById(R.id.tvCount);

      rlBody.setOnClickListener(this);

      initImageWidth();

      ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
      layoutParams.width = favCoverWidth;
      layoutParams.height = (int) (layoutParams.width / favScale);
    }

    private void initImageWidth(){
      // Half of what is left after two page paddings and one gap. For example, a 1080 px screen
      // with 48 px padding and a 36 px gap gives (1080 - 96 - 36) / 2 = 474 px.
      favCoverWidth = (int)((DisplayUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.page_padding_left_right) * 2 - context.getResources().getDimension(R.dimen.space_list_item)) / 2);
    }

    @Override
    public void onClick(View v) {
      // The tag holds the position set by produceSongListItem at the last bind, so a recycled
      // holder reports its current row.
      int position = (int) this.itemView.getTag();
      int id = v.getId();
      if (id == R.id.rl_body_view) {
        onItemClickListener.onItemClick(position, v);
      }
    }
  }

  class HeartSongListViewHolder extends RecyclerView.ViewHolder{
    private float favScale = 1.529f;
    private int favCoverWidth;
    public RelativeLayout rlBody;

    public RoundAngleImageView ivCover;
    public ImageView ivCoverBg;

    public TextView tvName;
    public TextView tvCount;

    /**
     * Has no click listener of its own. produceHeartSongListItem sets one on rlBody at each bind.
     */
    public HeartSongListViewHolder(View itemView) {
      super(itemView);
      rlBody = itemView.findViewById(R.id.rl_body_view);

      ivCover = itemView.findViewById(R.id.iv_cover);
      ivCoverBg = itemView.findViewById(R.id.iv_cover_bg);

      tvName = itemView.findViewById(R.id.tv_name);
      tvCount = itemView.findViewById(R.id.tvCount);

      initImageWidth();

      ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
      layoutParams.width = favCoverWidth;
      layoutParams.height = (int) (layoutParams.width / favScale);

      // The overlay view gets the same size as the cover so it sits exactly over it.
      layoutParams = ivCoverBg.getLayoutParams();
      layoutParams.width = favCoverWidth;
      layoutParams.height = (int) (layoutParams.width / favScale);
    }

    private void initImageWidth(){
      favCoverWidth = (int)((DisplayUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.page_padding_left_right) * 2 - context.getResources().getDimension(R.dimen.space_list_item)) / 2);
    }

  }

  /**
   * 导入歌单
   */
  class SongListImportHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private LinearLayout rlMakeSonglist;

    public SongListImportHeaderViewHolder(View itemView) {
      super(itemView);

      rlMakeSonglist = itemView.findViewById(R.id.rel_import_songlist);
      rlMakeSonglist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // A guest is shown the login dialog instead of the import screen.
      if (!FMApp.getFMApp().getAccountManager().isLogin()) {
        GuideDialogUtils.showLoginDialog(context, 0, false, null);
        return;
      }
      UIUtils.startImportSongListActivity(context);
    }
  }

  /**
   * 创歌单
   */
  class SongListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LinearLayout rlMakeSonglist;
    public TextView tvMakeSonglist;

    public SongListHeaderViewHolder(View itemView) {
      super(itemView);

      rlMakeSonglist = itemView.findViewById(R.id.rel_make_songlist);
      tvMakeSonglist = itemView.findViewById(R.id.tv_make_songlist);

      // setTransitionName needs API 21. Below that, the view opens without shared elements.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        tvMakeSonglist.setTransitionName(context.getString(R.string.transition_actionbar_title));
        rlMakeSonglist.setTransitionName(context.getString(R.string.transition_make_songlist));
      }
      rlMakeSonglist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (!FMApp.getFMApp().getAccountManager().isLogin()) {
        GuideDialogUtils.showLoginDialog(context, 0, false, null);
        return;
      }
      // The pairs use the same string resources that the constructor gave the views as transition
      // names, so each view is matched to its name.
      Pair<View, String> titlePair = Pair.create(v.findViewById(R.id.tv_make_songlist),
        context.getString(R.string.transition_actionbar_title));
      Pair<View, String> layoutPair = Pair.create(v, context.getString(R.string.transition_make_songlist));
      UIUtils.startMakeProgrammertActivityTransition(context, titlePair, layoutPair);
      StaticsUtils.recordEvent(getContext(), "newly_built_songlist");
    }
  }

  // 标题分组
  static class GroupItemHolder extends RecyclerView.ViewHolder {

    TextView tvGroupTitle;
    ImageView ivExpandIcon;
    ImageView ivBatchOperation;
    ImageView ivAddSongList;

    GroupItemHolder(View itemView) {
      super(itemView);
      tvGroupTitle = itemView.findViewById(R.id.tv_group_title);
      ivExpandIcon = itemView.findViewById(R.id.iv_expand_flag);
      ivBatchOperation = itemView.findViewById(R.id.iv_batch_operation);
      ivAddSongList = itemView.findViewById(R.id.iv_add_songlist);
    }
  }

  public MakeAndFavSongListAdapter(Context context) {
    super(context);
    mContext = context;
    // Position 1 shows the red-heart row. contentHeader is already built here, because field
    // initializers run when super(context) returns, before this line.
    contentHeader.put(1, VIEW_TYPE_ITEM_CONTENT_REDHEART);
  }

  private HashMap<Integer, Integer> contentHeader = new HashMap<>();

  @Override
  public int getRealItemViewType(int position) {
    // The override applies only while the first group is expanded. When it is collapsed, position
    // 1 falls back to the base type.
    if (data != null && data.size() > 0) {
      if (data.get(0).isExpand()) {
        if (contentHeader == null) {
          return super.getRealItemViewType(position);
        }
        for (int key : contentHeader.keySet()) {
          if (position == key) {
            return contentHeader.get(key);
          }
        }
      }
    }

    return super.getRealItemViewType(position);
  }

  /**
   * Also the number of leading children in group 0 that the batch screen leaves out. It is 1 with
   * the single red-heart entry.
   */
  public int getContentHeaderSize() {
    if (contentHeader != null && !contentHeader.isEmpty()) {
      return contentHeader.size();
    }
    return 0;
  }

  @Override
  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @Override
  public void updatePlayState(int playingPosition) {

  }

  /**
   * Rows below the toggled group change position, so the whole list is refreshed instead of a
   * range.
   */
  public void switchExpand(int position) {
    int groupIndex = mIndexMap.get(position).getGroupIndex();
    ExpandGroupItem<String, SimpleProgramme> item = data.get(groupIndex);
    item.setExpand(!item.isExpand());
    notifyDataSetChanged();
  }

  @Override
  protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
    // Any type other than 0, 2 or 4, including song-list type 1, gets a SongListViewHolder. This
    // is what makes the cast in producerItemView valid.
    if (viewType == 0) {
      // 标题分组
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_expand_group_title, parent, false);
      return new GroupItemHolder(view);
    } else if (viewType == VIEW_TYPE_ITEM_CONTENT_HEADER) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_my_make_header,
        parent, false);
      return new SongListHeaderViewHolder(view);
    } else if (viewType == VIEW_TYPE_ITEM_CONTENT_REDHEART) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_song_list_heart,
              parent, false);
      return new HeartSongListViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_song_list,
              parent, false);
      return new SongListViewHolder(view);
    }
  }

  @Override
  protected void producerItemView(RecyclerView.ViewHolder viewHolder, int position) {
    // Type 2 matches none of these branches, so a make header holder gets nothing bound here.
    if (getRealItemViewType(position) == 0) {
      produceGroupItem(viewHolder, position);
    } else if (getRealItemViewType(position) == 1) {
      produceSongListItem((SongListViewHolder)viewHolder, position);
    } else if (getRealItemViewType(position) == VIEW_TYPE_ITEM_CONTENT_REDHEART) {
      produceHeartSongListItem((HeartSongListViewHolder)viewHolder, position);
    }
  }

  @Override
  protected void producePartItemView(RecyclerView.ViewHolder viewHolder, int position) {

  }

  private void produceGroupItem(RecyclerView.ViewHolder viewHolder, int position) {
    int groupIndex = mIndexMap.get(position).getGroupIndex();
    GroupItemHolder groupItemHolder = (GroupItemHolder) viewHolder;
    // The tag lets a click listener find this row's position after recycling.
    groupItemHolder.itemView.setTag(position);
    groupItemHolder.tvGroupTitle.setText(data.get(groupIndex).getParent());
    // The batch button is hidden for a group with no songs.
    if (data.get(groupIndex).getTotalNum() == 0) {
      groupItemHolder.ivBatchOperation.setVisibility(View.GONE);
    } else {
      groupItemHolder.ivBatchOperation.setVisibility(View.VISIBLE);
    }

    groupItemHolder.ivExpandIcon.setImageResource(data.get(groupIndex).isExpand() ? R.drawable.icon_group_down_arrow_bold :
      R.drawable.icon_group_up_arrow_bold);

    // Only the first group offers the new-song-list button. Other groups hide it so a recycled
    // holder does not keep it.
    if (groupIndex == 0) {
      groupItemHolder.ivAddSongList.setVisibility(View.VISIBLE);
      setOnHeaderAddClickListener(groupItemHolder);
    } else {
      groupItemHolder.ivAddSongList.setVisibility(View.GONE);
    }

    // The cast needs getChildList to return an ArrayList. The listener captures this list and
    // groupIndex at bind time.
    setOnHeaderBatchClickListener(groupItemHolder, (ArrayList<SimpleProgramme>) data.get(groupIndex).getChildList(), groupIndex);
  }
  
  private void produceSongListItem(SongListViewHolder songListViewHolder, int position) {
    int groupIndex = mIndexMap.get(position).getGroupIndex();
    int childIndex = mIndexMap.get(position).getChildIndex();
    SimpleProgramme song = data.get(groupIndex).getChildList().get(childIndex);
    songListViewHolder.itemView.setTag(position);
    // A null or empty title shows as blank text.
    String name = TextUtils.isEmpty(song.title) ? "" : song.title;
    songListViewHolder.tvName.setText(name);
    songListViewHolder.tvCount.setText(String.format(context.getResources().
            getString(R.string.list_count_music), song.songsCount));
    // type 6: radio-station song list, cover aligned to bottom center
    if(song.type == 6 && song.covers != null){
      // Matrix scaling with FIT_BOTTOM_CENTER keeps the bottom center of the image in view.
      songListViewHolder.ivCover.setScaleType(ImageView.ScaleType.MATRIX);
      songListViewHolder.ivCover.setmMatrixType(RoundAngleImageView.MatrixCropType.FIT_BOTTOM_CENTER);
      ImageUtils.displayImage(context, song.cover,
              new BitmapImageViewTarget(songListViewHolder.ivCover) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                  // Passing null shows no placeholder image, so the default cover set as
                  // background shows through while loading and after a failure.
                  super.onLoadStarted(null);
                  songListViewHolder.ivCover.setBackgroundResource(R.drawable.ic_default_cover_pgc);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                  super.onLoadFailed(null);
                  songListViewHolder.ivCover.setBackgroundResource(R.drawable.ic_default_cover_pgc);
                }


                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                  super.onResourceReady(resource, transition);
                }
              });
    }else{
      // Resets everything the type-6 branch changes, because a recycled holder may still carry the
      // matrix mode or background from an earlier row.
      songListViewHolder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
      songListViewHolder.ivCover.setmMatrixType(RoundAngleImageView.MatrixCropType.NONE);
      songListViewHolder.ivCover.setBackground(null);
      ImageUtils.displayImage(context, song.cover,
              songListViewHolder.ivCover, R.drawable.ic_default_cover_my_make);
    }
  }

  private void produceHeartSongListItem(HeartSongListViewHolder holder, int position) {
    holder.itemView.setTag(position);
    holder.tvName.setText(R.string.my_red_heart_songs);

    // A null list is counted as 0 songs and handled like an empty one.
    LinkedList<RedHeartBasic> redHeartBasics = RedHeartSongsManager.Companion.getInstance().getRedHeartBasics();

    holder.tvCount.setText(String.format(context.getResources().
            getString(R.string.list_count_music), redHeartBasics == null ? 0 : redHeartBasics.size()));

    holder.rlBody.setOnClickListener(v -> {
      // The cast requires the adapter to have been built with an Activity context.
      UIUtils.startRedHeartDetailActivity((Activity) mContext);
    });

    // With no red-heart songs, the dark overlay and the cover are cleared.
    if (redHeartBasics == null || redHeartBasics.isEmpty()) {
      // The Glide request is cleared before the image is nulled, so a load still running cannot
      // put an old cover back on this recycled holder.
      holder.ivCoverBg.setBackground(null);
      Glide.with(context).clear(holder.ivCover);
      holder.ivCover.setImageDrawable(null);
      return;
    }

    // The cover comes from the first red-heart entry's cached song. If that song is not cached,
    // the method returns without touching the cover or the overlay.
    OfflineSong song = SongCacheHelper.get(redHeartBasics.getFirst().sid);
    if (song == null) {
      return;
    }

    ImageUtils.displayImage(context, song.pictureUrl(),
            holder.ivCover, R.drawable.shape_gray);
    // The overlay drawable goes on only when a cover image is being loaded.
    holder.ivCoverBg.setBackground(context.getResources().getDrawable(R.drawable.shape_alpha_45));
  }

  private void setOnHeaderClickListener(RecyclerView.ViewHolder holder) {
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int position = (int) v.getTag();
        int groupIndex = mIndexMap.get(position).getGroupIndex();
        ExpandGroupItem<String, SimpleProgramme> item = data.get(groupIndex);
        item.setExpand(!item.isExpand());
        notifyDataSetChanged();
      }
    });
  }

  private void setOnHeaderBatchClickListener(GroupItemHolder holder, ArrayList<SimpleProgramme> programmeArrayList,
                                             int groupIndex) {
    holder.ivBatchOperation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // For the first group, the batch screen gets the children from index contentHeader.size()
        // onward. With 5 children it gets indices 1 to 4, and the flag is true. Other groups pass
        // their whole list with false.
        if (groupIndex == 0) {
          ArrayList<SimpleProgramme> customProgrammes = new ArrayList<>();
          for (int i = contentHeader.size(); i < programmeArrayList.size(); i++) {
            customProgrammes.add(programmeArrayList.get(i));
          }
          UIUtils.startSongListBatchOperateActivity(mContext, customProgrammes, true);
        } else {
          UIUtils.startSongListBatchOperateActivity(mContext, programmeArrayList, false);

        }
      }
    });
  }

  private void setOnHeaderAddClickListener(GroupItemHolder holder) {
    holder.ivAddSongList.setOnClickListener(view -> {
      // A guest is shown the login dialog instead of the create-song-list screen.
      if (!FMApp.getFMApp().getAccountManager().isLogin()) {
        GuideDialogUtils.showLoginDialog(context, 0, false, null);
        return;
      }
      UIUtils.startMakeProgrammertActivity(context);
      StaticsUtils.recordEvent(getContext(), "newly_built_songlist");
    });
  }

  /**
   * Position 0 must have an entry in mIndexMap.
   */
  public boolean isFirstHeaderExpand() {
    int groupIndex = mIndexMap.get(0).getGroupIndex();
    return data.get(groupIndex).isExpand();
  }

  public SimpleProgramme getItem(int position) {
    if (data == null) {
      return null;
    }
    int groupIndex = mIndexMap.get(position).getGroupIndex();
    int childIndex = mIndexMap.get(position).getChildIndex();
    // A child index of -1 marks a group title row, which has no programme, so the method returns
    // null.
    if (childIndex != -1) {
      return data.get(groupIndex).getChildList().get(childIndex);
    }
    return null;
  }

  public int getGroupIndex(int position) {
    ExpandGroupIndex expandGroupIndex = mIndexMap.get(position);
    // A position with no entry is reported as group 0.
    if (expandGroupIndex == null) {
      return 0;
    }
    return expandGroupIndex.getGroupIndex();
  }

  @Override
  public RecyclerView.ViewHolder onCreatePinnedViewHolder(ViewGroup parent, int viewType) {
    // The cast makes sure the pinned header holder is a GroupItemHolder, and it throws if the base
    // class builds any other type.
    return (GroupItemHolder) super.onCreatePinnedViewHolder(parent, viewType);
  }

  @Override
  public void onBindPinnedViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    super.onBindPinnedViewHolder(viewHolder, position);
  }
}
