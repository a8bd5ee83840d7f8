/*
 * Connects ShareActivity's annotated view fields to views looked up by id, and later clears them.
 * The one-argument constructor searches the activity's window decor view, while the two-argument
 * one searches any given root and fills all seven fields. unbind nulls the same fields and works
 * once.
 */
package com.talderex.radio.ui.share;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class ShareActivity_ViewBinding implements Unbinder {
    private ShareActivity target;

    public ShareActivity_ViewBinding(ShareActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ShareActivity_ViewBinding(ShareActivity target, View source) {
        this.target = target;

        // Each lookup must find a view of the named class at that id; the quoted field name is the
        // text ButterKnife's Utils uses in its error when it doesn't.
        target.editText = Utils.findRequiredViewAsType(source, android.R.id.edit, "field 'editText'", EditText.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'cover'", ImageView.class);
        target.text1 = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'text1'", TextView.class);
        target.text2 = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'text2'", TextView.class);
        target.count = Utils.findRequiredViewAsType(source, R.id.tv_share_content_count, "field 'count'", TextView.class);
        target.rightCover = Utils.findRequiredViewAsType(source, R.id.right_cover, "field 'rightCover'", ImageView.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'layout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ShareActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText = null;
        target.cover = null;
        target.text1 = null;
        target.text2 = null;
        target.count = null;
        target.rightCover = null;
        target.layout = null;
    }
}
