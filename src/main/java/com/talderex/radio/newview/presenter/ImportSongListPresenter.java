/*
 * Runs the screen for importing a song list from a link. The link comes from the text field or
 * from a camera result posted on FMBus with the "camera_result" key, which fills the field. Clicks
 * open the camera (only with camera permission), start the import with the field's text, or close
 * the screen. mContext must be an Activity for the permission check and for back.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.newview.view.ImportSongListView;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.UIUtils;

public class ImportSongListPresenter extends BasePresenter implements View.OnClickListener {


    private ImportSongListView importSongListView;
    private String url;

    public ImportSongListPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new ImportSongListView(mContext);
        // The typed field lets onEvent and onClick use view methods that mView does not expose.
        importSongListView = (ImportSongListView) mView ;
        importSongListView.setViewClickListener(this);
        FMBus.getInstance().register(this);
    }


    @Override
    public void setData(Object dataEntity) {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int state) {

    }

    public void onEvent(FMBus.BusEvent event){
        if (event.eventId ==FMBus.BUS_ID_CAMERA_SUCCESS ){
            url = event.data.getString("camera_result");
            // An empty camera result leaves the field as it is.
            if (TextUtils.isEmpty(url)) return;
            importSongListView.setUrlText(url);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.iv_upload_music_card:
                // Without camera permission the click does nothing; the camera activity is not
                // started.
                if (!PermissionUtils.isHasCameraPermission((Activity)mContext)) return;
                UIUtils.startCameraActivity(mContext);
                break;
            case R.id.tv_start_import:
                // The import starts only with non-empty text and uses the field's current text,
                // which may have been edited after the camera filled it.
                if (TextUtils.isEmpty(importSongListView.getUrlText())) return;
                UIUtils.startCreateOutSongListActivity(mContext,importSongListView.getUrlText());
                break;
            case R.id.rl_back_arrow:
                ((Activity)mContext).finish();
                break;
            default:
                break;
        }

    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }
}
