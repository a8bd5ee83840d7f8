/*
 * Binds daily recommended programmes into rows of a BaseQuickAdapter list. Each row gets the
 * item's title, a tag flow filled through FMTagAdapter, and a cover loaded through ImageUtils with
 * a bottom-fitting transformation. While the cover loads, or after it fails, the image view shows
 * a flat colour taken from the item's cover colour and a default overlay is made visible. Once the
 * bitmap arrives the overlay is hidden. A single transformation instance is shared by every row.
 */
package com.talderex.radio.newview.view.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talderex.radio.R;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.view.FlowLayout;
import com.talderex.radio.newview.view.TagFlowLayout;
import com.talderex.radio.utils.FitBottomTransformation;
import com.talderex.radio.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyRecHotAdapter extends BaseQuickAdapter<RecommendProgrammeEntity.DailyProgramme, BaseViewHolder> {

    /**
     * Created once in the constructor and passed to every cover load, so all rows reuse the same
     * transformation object.
     */
    private final FitBottomTransformation mFitBottomTransformation;

    DailyRecHotAdapter(List<RecommendProgrammeEntity.DailyProgramme> beList) {
        super(R.layout.item_dail_recommend_hot, beList);
        mFitBottomTransformation = new FitBottomTransformation();
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendProgrammeEntity.DailyProgramme item) {
        ImageView iv_img = (ImageView) helper.getView(R.id.iv_img);
        helper.setText(R.id.tv_desc, item.title);
        TagFlowLayout tv_tag = (TagFlowLayout) helper.getView(R.id.tfl_tag);
        // The tag list is built from fixed strings rather than from the item, so every row shows
        // the same three tags.
        ArrayList<String> tagStr = new ArrayList<>();
        tagStr.add("#今天圣诞节你吃苹果了吗？");
        tagStr.add("#科技幻想");
        tagStr.add("#今天圣诞节你吃苹果了吗？");
        tv_tag.setAdapter(new FMTagAdapter(tagStr, mContext));
        // Returning false reports the tag click as not handled.
        tv_tag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return false;
            }
        });
        // A null or empty coverColor falls back to white. A non-empty value must be a colour
        // string that Color.parseColor accepts, such as "#FF0000", or it throws
        // IllegalArgumentException.
        final int finalDefaultColor = !TextUtils.isEmpty(item.coverColor)
                ? Color.parseColor(item.coverColor) : Color.WHITE;
        ImageUtils.displayRoundImageFitBottom(mContext, item.covers.auto
                , new BitmapImageViewTarget(iv_img) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // Passing null instead of the placeholder and then setting the colour fill
                        // makes the cover colour the loading background.
                        super.onLoadStarted(null);
                        helper.setImageDrawable(R.id.iv_img, new ColorDrawable(finalDefaultColor));
                        helper.setVisible(R.id.iv_default, true);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Uses the same fallback as loading, so a failed cover looks like one that
                        // has not arrived yet.
                        super.onLoadFailed(null);
                        helper.setImageDrawable(R.id.iv_img, new ColorDrawable(finalDefaultColor));
                        helper.setVisible(R.id.iv_default, true);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> trans) {
                        super.onResourceReady(resource, trans);
                        // Hiding iv_default here matters because a reused row may still show it
                        // from its previous bind.
                        helper.setImageBitmap(R.id.iv_img, resource);
                        helper.setVisible(R.id.iv_default, false);
                    }
                }, mFitBottomTransformation);
    }
}
