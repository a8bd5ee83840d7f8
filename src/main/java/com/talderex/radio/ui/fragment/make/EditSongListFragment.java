/*
 * Hosts the screen for creating or editing a song list. Its arguments choose between an edit state
 * and a make state, and a presenter supplies the form view that is added into the container.
 * initActionBar must run first because it parses the programme JSON and builds songListState, and
 * initPresenter reads both. The camera helper must also exist before the presenter receives it.
 * After a click throttle, the confirm button hands songListState to the presenter to submit. A
 * cover image arrives either from the picker result or from the camera helper callback; both paths
 * compress it, strip EXIF data and pass a one-item list to the presenter.
 */
package com.talderex.radio.ui.fragment.make;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.ImageCompressor;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.presenter.EditSongListPresenter;
import com.talderex.radio.newview.view.EditSongListView;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.BoxingCameraHelper;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditSongListFragment extends BaseFragment implements View.OnClickListener, PanelListener, EditSongListView.TextEditedListener {

    public static final String SONGLIST_TAGS = "songlist_tags";
    private BoxingCameraHelper helper;
    private SongListState songListState;
    private EditSongListPresenter editSongListPresenter;
    /**
     * Request code whose result carries media picked through Boxing; onActivityResult handles it.
     */
    public static final int COMPRESS_REQUEST_CODE = 100;   // 压缩图片
    private RelativeLayout rlBack;
    private TextView tvTitle;
    private TextView tvRight;
    private SimpleProgramme simpleProgramme;
    private Button btnLayer;
    public static final int COMPRESS_REQUEST_TAG_CODE = 200;
    private LinearLayout llContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_song_list, null, false);
        llContainer = (LinearLayout)view.findViewById(R.id.ll_container);

        // 透明蒙层
        btnLayer = (Button) view.findViewById(R.id.btnLayer);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only Lollipop and later support transition names; this one lets a shared-element
            // transition animate the title, and finishAfterTransition on back plays it in reverse.
            tvTitle.setTransitionName(getString(R.string.transition_actionbar_title));
        }
        tvTitle.getPaint().setFakeBoldText(true);
        // 返回键
        rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        // 确定
        tvRight = (TextView) view.findViewById(R.id.tvRight);

        rlBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        initActionBar();
        initPickerHelper(savedInstanceState);
        initPresenter();
        llContainer.addView(editSongListPresenter.getView());
        return view;
    }

    // 初始化actionBar
    private void initActionBar() {
        Bundle bundle = getArguments();
        // getArguments must not be null here. A missing isEdit flag reads as false and selects
        // make mode. A missing jsonBean makes Gson return null, so simpleProgramme stays null and
        // initPresenter passes a null creation on to the state and presenter.
        boolean isEdit = bundle.getBoolean("isEdit");
        String jsonBean = bundle.getString("jsonBean");
        ArrayList<String> songIdList = bundle.getStringArrayList("songIdList");
        Gson gson = new Gson();
        simpleProgramme = gson.fromJson(jsonBean, SimpleProgramme.class);
        // Edit mode is built from the activity alone, while make mode also receives songIdList
        // from the arguments.
        if (isEdit) {
            songListState = new EditSongListState(getActivity());
        } else {
            songListState = new MakeSongListState(getActivity(), songIdList);
        }
        tvTitle.setText(songListState.getActionBarTitle());

        tvRight.setText(R.string.ok);
        // The params object is changed in place, so the new width takes effect at the next layout
        // pass rather than immediately.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvRight.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvRight.setVisibility(View.VISIBLE);
        // Removes any icons so the confirm button shows only its text.
        tvRight.setCompoundDrawables(null, null, null, null);
    }

    private void initPickerHelper(Bundle bundle) {
        // Passing savedInstanceState lets the helper restore what it stored in
        // onSaveInstanceState; on first creation it is null.
        helper = new BoxingCameraHelper(bundle);
        // The callback holds the fragment only weakly, so a pending capture does not keep a
        // destroyed fragment reachable through it.
        helper.setPickCallback(new CameraListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may be in front while this screen is destroyed; the re-created helper
        // reads the photo's path back.
        helper.onSaveInstanceState(outState);
    }

    private void initPresenter() {
        editSongListPresenter = new EditSongListPresenter(getActivity(), this, helper);
        editSongListPresenter.init();
        editSongListPresenter.setTextEditedListener(this);
        // Stays null when no programme JSON was given; otherwise seven fields of the parsed
        // programme are copied across, with object-valued ones such as creator and tags shared by
        // reference rather than duplicated.
        ProgrammeCreations.ProgrammeCreation programmeCreation = null;
        if (simpleProgramme != null) {
            programmeCreation = new ProgrammeCreations.ProgrammeCreation();
            programmeCreation.id = simpleProgramme.id;
            programmeCreation.description = simpleProgramme.description;
            programmeCreation.isPublic = simpleProgramme.isPublic;
            programmeCreation.title = simpleProgramme.title;
            programmeCreation.cover = simpleProgramme.cover;
            programmeCreation.creator = simpleProgramme.creator;
            programmeCreation.tags = simpleProgramme.tags;
        }
        // The state keeps this creation as the baseline that EditSongListState.fetchData compares
        // the submitted fields against.
        songListState.setProgrammeCreation(programmeCreation);
        editSongListPresenter.updateUI(programmeCreation);
    }

    @Override
    public void onClick(View view) {
        // Back closes the hosting activity, using the transition-aware finish on Lollipop and
        // later so the exit transition runs.
        int i = view.getId();
        if (i == R.id.rl_back_arrow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().finishAfterTransition();
            } else {
                getActivity().finish();
            }
        } else if (i == R.id.tvRight) {
            // A second confirm within 1500 ms is dropped, so a double tap cannot submit twice.
            if (throttleFirst()) {
                return;
            }
            editSongListPresenter.fetchData(songListState);
        }
    }

    private long lastClickTime;
    private static final int FAST_CLICK_DELAY_TIME = 1500;  // 快速点击间隔
    /**
     * Returns true when the click should be ignored, and only accepted clicks move lastClickTime.
     * For clicks at 10000, 11000 and 11600 ms: 10000 is accepted, 11000 is ignored (gap 1000), and
     * 11600 is accepted (gap 1600 from 10000). The field starts at 0, so the first click always
     * passes.
     */
    private boolean throttleFirst() {
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    @Override
    public void onTextChanged(Boolean isEnabled) {
        // Keeps the confirm button's colour in step with its enabled state, following what the
        // presenter reports after each text edit.
        if (isEnabled) {
            tvRight.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_large_title));
            tvRight.setEnabled(true);
        } else {
            tvRight.setTextColor(ContextCompat.getColor(getActivity(), R.color.second_text_color));
            tvRight.setEnabled(false);
        }
    }

    @Override
    public void onPanelCollapsed() {
        // The transparent layer covers the screen only while the panel is open.
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // Tapping the layer hides it and asks, over the bus, for the sliding panel to close; the
        // listener is set again on each expansion.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    /**
     * Receives the camera helper's result and turns the captured file into cover data for the
     * presenter.
     */
    class CameraListener implements BoxingCameraHelper.Callback {
        private WeakReference<BaseFragment> mWr;

        CameraListener(BaseFragment fragment){
            mWr = new WeakReference<>(fragment);
        }

        @Override
        public void onFinish(BoxingCameraHelper helper) {
            BaseFragment fragment =  mWr.get();
            if(fragment == null){
                return;
            }
            // A missing file means no photo was saved, so it is routed to onError, which does
            // nothing.
            final File file = new File(helper.getSourceFilePath());
            if (!file.exists()) {
                onError(helper);
                return;
            }
            ImageMedia media = new ImageMedia(file);
            // Registers the photo with the media store through the fragment's activity before
            // compressing.
            media.saveMediaStore(fragment.getActivity().getContentResolver());
            ArrayList<BaseMedia> medias = new ArrayList<>(1);
            // The presenter is updated only when compression succeeds; otherwise the captured
            // photo is dropped without notice.
            if (media.compress(new ImageCompressor(getActivity()))){
                media.removeExif();
                medias.add(media);
                editSongListPresenter.setImageData(medias);
            }
        }

        @Override
        public void onError(BoxingCameraHelper helper) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case COMPRESS_REQUEST_CODE: {
                ArrayList<BaseMedia> medias = Boxing.getResult(data);
                List<BaseMedia> imageMedias = new ArrayList<>(1);
                // Only the first picked item is used, and if it is not an image nothing is set.
                BaseMedia baseMedia = medias.get(0);
                if (!(baseMedia instanceof ImageMedia)) return;
                ImageMedia media = (ImageMedia) baseMedia;
                if (media.compress(new ImageCompressor(getActivity()))) {
                    media.removeExif();
                    imageMedias.add(media);
                } else {
                    return;
                }
                editSongListPresenter.setImageData(imageMedias);
                break;
            }
            case 8193: {
                // This request code is left to the camera helper, which holds the state of the
                // capture.
                helper.onActivityResult(requestCode, resultCode);
            }
            default:
                break;
        }
    }
}
