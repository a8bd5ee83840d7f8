/*
 * Binds each programme's title, a fixed description string and a square cover, with the cover's
 * side sized so that two covers and one gap fit across the padded screen width. Programmes of type
 * 6 show their cover in one image view together with a tag icon, while all other types use a
 * second image view without the tag, and only one of the two views is visible at a time. The cover
 * size is recomputed each time a holder is created, just before the holder's constructor applies
 * it to both image views.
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
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

public class SongListPlazaAdapter extends SmartBaseAdapter<SimpleProgramme> {

    /**
     * Side of both square covers; it is set by initImageWidth and read only in the holder
     * constructor.
     */
    private int coverWidth;
    private float scale = 1f;

    public SongListPlazaAdapter(Context context) {
        super(context);
    }

    private void initImageWidth(){
        int screenWidth = DisplayUtils.getScreenWidth(this.context);
        // The int cast comes before the halving, so an odd remainder rounds down: a 1080 screen
        // with 48 padding and a 24 gap gives (1080 - 96 - 24) / 2 = 480.
        coverWidth = (int) (screenWidth - this.context.getResources().getDimension(R.dimen.page_padding_left_right) * 2 - context.getResources().getDimension(R.dimen.space_list_item)) / 2;
    }

    @Override
    public void updatePlayState(int index) {

    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Must run before the holder constructor, which copies coverWidth into both covers' layout
        // params.
        initImageWidth();
        View view = LayoutInflater.from(context).inflate(R.layout.song_list_plaza_item_view,parent,false);
        return new SongListPlazaHolder(view);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SongListPlazaHolder plazaHolder = (SongListPlazaHolder) holder;
        SimpleProgramme simpleProgramme = data.get(position);
        // A null entry returns before any view is touched.
        if (simpleProgramme == null) {
            return;
        }
        if (simpleProgramme.title != null) {
            plazaHolder.title.setText(simpleProgramme.title);
        }

        if (simpleProgramme.creator != null) {
            String name = simpleProgramme.creator.name;
        }

        // Every item shows this same fixed description text.
        String desc = "开始发货情况无法卡三大纪律发货，包括加强";

        plazaHolder.editor.setText(desc);

        // Without covers.auto, no image is loaded and the cover views show the default cover.
        if (simpleProgramme.covers == null || simpleProgramme.covers.auto == null) {
            // When covers.auto is missing, type 6 shows the first view and the tag icon while any
            // other type shows only the second view. Both views are set to the default drawable,
            // so the hidden one is reset as well.
            boolean pgc = simpleProgramme.type == 6;
            plazaHolder.ivPgcCover.setVisibility(pgc ? View.VISIBLE : View.GONE);
            plazaHolder.ivUgcCover.setVisibility(pgc ? View.GONE : View.VISIBLE);
            plazaHolder.ivTag.setVisibility(pgc ? View.VISIBLE : View.GONE);
            plazaHolder.ivPgcCover.setImageResource(R.drawable.ic_default_cover);
            plazaHolder.ivUgcCover.setImageResource(R.drawable.ic_default_cover);
            return;
        }

        // The same type split applies here, but covers.auto is loaded only into the visible view.
        if (data.get(position).type == 6) {
            plazaHolder.ivPgcCover.setVisibility(View.VISIBLE);
            plazaHolder.ivUgcCover.setVisibility(View.GONE);
            plazaHolder.ivTag.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(context, data.get(position).covers.auto, plazaHolder.ivPgcCover,
                    R.drawable.ic_default_cover);
        } else {
            plazaHolder.ivUgcCover.setVisibility(View.VISIBLE);
            plazaHolder.ivPgcCover.setVisibility(View.GONE);
            plazaHolder.ivTag.setVisibility(View.GONE);
            ImageUtils.displayImage(context, data.get(position).covers.auto, plazaHolder.ivUgcCover,
                    R.drawable.ic_default_cover);
        }
    }

    private void initSongListCover(SimpleProgramme simpleProgramme) {
    }


    class SongListPlazaHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView editor;
        public ImageView ivPgcCover;
        public ImageView ivUgcCover;
        public ImageView ivTag;

        public SongListPlazaHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            editor = itemView.findViewById(R.id.tv_editor);
            ivPgcCover = itemView.findViewById(R.id.iv_pgc_icon);
            ivUgcCover = itemView.findViewById(R.id.iv_ugc_cover);
            ivTag = itemView.findViewById(R.id.iv_tag);
            // Both covers become squares of side coverWidth, set on their existing layout params.
            ViewGroup.LayoutParams layoutParams = ivPgcCover.getLayoutParams();
            layoutParams.width = coverWidth;
            layoutParams.height = coverWidth;
            ViewGroup.LayoutParams coverParams = ivUgcCover.getLayoutParams();
            coverParams.width = coverWidth;
            coverParams.height = coverWidth;
        }
    }
}
