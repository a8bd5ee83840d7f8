/*
 * Screen view for importing an external song list by URL. findView binds the title bar, URL field,
 * upload card and start button, hides the title bar's right text and sets the title. The URL field
 * hides the soft keyboard when it loses focus. The host supplies one click listener for back,
 * upload and start, and reads or writes the URL through getUrlText and setUrlText; setData and
 * loading do nothing.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;

public class ImportSongListView extends BaseView {
    private EditText editText;
    private RelativeLayout rlBackArrow;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivUploadMusicCard;
    private EditText etCopyUrl;
    private TextView tvStartImport;

    public ImportSongListView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View rootView) {
        editText = rootView.findViewById(R.id.et_copy_url);
        rlBackArrow = rootView.findViewById(R.id.rl_back_arrow);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvRight = rootView.findViewById(R.id.tvRight);
        // The title bar's right action has no use on this screen, so it is hidden.
        tvRight.setVisibility(View.GONE);
        ivUploadMusicCard = rootView.findViewById(R.id.iv_upload_music_card);
        tvStartImport = rootView.findViewById(R.id.tv_start_import);
        tvTitle.setText(mContext.getResources().getString(R.string.import_outside_song_list));

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reacts only to losing focus; gaining focus leaves the keyboard to the system.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getSystemService can return null, in which case the keyboard is left as it
                    // is.
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public void loading() {

    }

    /**
     * One listener serves all three views, so it must tell them apart by view id; the views come
     * from findView, which must have run first.
     */
    public void setViewClickListener(View.OnClickListener listener) {
        rlBackArrow.setOnClickListener(listener);
        ivUploadMusicCard.setOnClickListener(listener);
        tvStartImport.setOnClickListener(listener);
    }

    public void setUrlText(String url) {
        editText.setText(url);
    }

    public String getUrlText() {
        // Returns the field's current text as entered, possibly empty and not trimmed.
        return editText.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.import_song_list_view;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
