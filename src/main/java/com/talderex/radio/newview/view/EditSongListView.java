/*
 * Builds the form for creating or editing a song list: a title field with a length limit,
 * permission text, cover image, description and tag chips. The title's watcher cuts the text to
 * MAX_TITLE_LENGTH and tells the host through TextEditedListener whether any title remains.
 * setData fills the fields from an existing ProgrammeCreation, and the getters return the trimmed
 * text. The cover and description sections stay as the layout defines them until showMoreView
 * reveals them. Clicks on the action views go to one shared listener.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.boxing.BoxingMediaLoader;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

/**
 * 新建歌单（添加封面，描述）
 */

public class EditSongListView extends BaseView<ProgrammeCreations.ProgrammeCreation> {
    /**
     * Parent of tvMoreAction; showMoreView removes that view from it.
     */
    private LinearLayout llCintainer;
    private LinearLayout llCover;
    private LinearLayout llDescription;
    private LinearLayout llTag;
    private TextView tvTagDesc;
    private FlowLayout flowTag;
    private TextView tvMoreAction;
    private TextView tvPermission;
    private ImageView imgCover;
    private ImageView imgArrow;
    private EditText etTitle;
    private EditText etDescription;
    private TextEditedListener textEditedListener;
    /**
     * Longest title, counted in chars, that the watcher lets stand.
     */
    private static final int MAX_TITLE_LENGTH = 20;

    /**
     * Called after every title change with whether the title has at least one character left after
     * any truncation.
     */
    public interface TextEditedListener {
        void onTextChanged(Boolean hasText);
    }

    public EditSongListView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View itemView) {
        llCintainer = itemView.findViewById(R.id.ll_container);
        llCover = itemView.findViewById(R.id.ll_cover);
        llDescription = itemView.findViewById(R.id.ll_description);
        llTag = itemView.findViewById(R.id.ll_tag);
        tvTagDesc = itemView.findViewById(R.id.tv_tag_desc);
        flowTag = itemView.findViewById(R.id.fl_tag);
        tvMoreAction = itemView.findViewById(R.id.tv_more_action);
        tvPermission = itemView.findViewById(R.id.tv_permission);
        imgCover = itemView.findViewById(R.id.img_cover);
        imgArrow = itemView.findViewById(R.id.img_arrow);
        etTitle = itemView.findViewById(R.id.et_title);
        etDescription = itemView.findViewById(R.id.et_description);
        // Focus starts in the title field.
        etTitle.requestFocus();
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               Editable textEditable = etTitle.getText();
                // Example: pasting into an 18-character title to make it 23 shows the toast, cuts
                // the text to its first 20 characters and keeps the cursor within them.
                if (textEditable.length() > MAX_TITLE_LENGTH) {
                    CustomToasts.MakeText(mContext, mContext.getString(R.string.text_length_limit)).show();
                    // The cursor end is saved before setText, which moves the cursor.
                    int selEndIndex = Selection.getSelectionEnd(textEditable);
                    String str = textEditable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, MAX_TITLE_LENGTH);
                    // setText calls this watcher again; that nested call sees 20 characters, skips
                    // truncation and reports to the listener on its own.
                    etTitle.setText(newStr);
                    textEditable = etTitle.getText();
                    //新字符串的长度
                    int newLen = textEditable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = textEditable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(textEditable, selEndIndex);
                }
                // Runs on every change, whether or not the text was cut, so the host can enable or
                // disable actions that need a title.
                textEditedListener.onTextChanged(textEditable.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_edit_my_song_list;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData(ProgrammeCreations.ProgrammeCreation datas) {
        // A null creation leaves every field as it is.
        if (datas != null) {
            etTitle.setText(datas.title);
            // Puts the cursor after the preset title.
            etTitle.setSelection(datas.title.length());
            // isPublic chooses between the public and private permission strings.
            tvPermission.setText(datas.isPublic ? this.mContext.getText(R.string.permission_public) : this.mContext.getText(R.string.permission_private));
            etDescription.setText(datas.description);
            // With no cover URL, imgCover keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(datas.cover)) {
                ImageUtils.displayImage(mContext, datas.cover, imgCover, R.drawable.ic_default_cover);
            }
            // The chip strip is rebuilt only when there are tags; otherwise any chips already
            // shown stay.
            if (datas.tags != null && !datas.tags.isEmpty()) {
                setFlowLayoutData(datas.tags);
           }
        }
    }

    public void setFlowLayoutData(List<SongListTagEntity> tags) {
        // Clears the old chips so that repeated calls replace the strip instead of adding to it.
        flowTag.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            // llTag only supplies layout params while inflating; the chip is then added to
            // flowTag.
            View tagView = LayoutInflater.from(mContext).inflate(R.layout.hot_tag_tem, llTag, false);
            TextView tagTV = tagView.findViewById(R.id.tv_tag);
            tagTV.setText(tags.get(i).name);
            flowTag.addView(tagView);
        }
    }

    /**
     * One listener handles the more-actions, permission, arrow, cover and tag views, so it must
     * tell them apart by the clicked view.
     */
    public void setClickListener(View.OnClickListener listener) {
        tvMoreAction.setOnClickListener(listener);
        tvPermission.setOnClickListener(listener);
        imgArrow.setOnClickListener(listener);
        imgCover.setOnClickListener(listener);
        llTag.setOnClickListener(listener);
    }

    /**
     * One-way: the more-actions view is hidden and also removed from its parent, and the cover and
     * description sections become visible.
     */
    public void showMoreView() {
        tvMoreAction.setVisibility(View.GONE);
        llCintainer.removeView(tvMoreAction);
        llCover.setVisibility(View.VISIBLE);
        llDescription.setVisibility(View.VISIBLE);
    }

    public void setCoverImage(Uri uri) {
        // Shows a picked image as a 150 by 150 thumbnail.
        BoxingMediaLoader.getInstance().displayThumbnail(imgCover, uri, 150, 150);
    }

    public void setPermission(String permission) {
        tvPermission.setText(permission);
    }

    /**
     * Leading and trailing whitespace is trimmed, so a title of only spaces comes back empty.
     */
    public String getTitle() {
        return etTitle.getText().toString().trim();
    }

    public String getDescription() {
        return etDescription.getText().toString().trim();
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    public void setTextEditedListener(TextEditedListener textEditedListener) {
        this.textEditedListener = textEditedListener;
    }
}
