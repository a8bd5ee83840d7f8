/*
 * Presenter for a screen that loads an external song list by URI, lets the user pick songs, and
 * imports them into a new song list. Fetched data goes to the view through setData, and the view
 * reports item and header clicks back here. An import makes two requests in a row: doImport
 * creates a public list titled from the view, then batchAdd adds the selected song ids to it. When
 * both succeed, addSongsSuccess posts a bus event, finishes the screen and opens the new
 * programme. init must run first because it creates the view every later call uses, and mContext
 * is cast to Activity throughout.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ImportSongListResponse;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.CreateOutSongListView;
import com.talderex.radio.newview.view.adapter.ImportSongListAdapter;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.io.IOException;
import java.util.List;

public class CreateOutSongListPresenter extends BasePresenter<ImportSongListResponse> implements View.OnClickListener{

    /**
     * ApiError code that addSongsFail turns into a "song already exists" toast instead of passing
     * the error to the generic handler.
     */
    private static final int ERROR_CODE_DUPLICATE = 2020;
    /**
     * Same object as mView, kept with its concrete type; it is null until init runs.
     */
    private CreateOutSongListView createOutSongListView;

    public CreateOutSongListPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new CreateOutSongListView(mContext);
        createOutSongListView= (CreateOutSongListView) mView;
        createOutSongListView.setViewClickListener(this);
        // Item clicks toggle one song's selection; init sets the view first because this call goes
        // through it.
        setOnItemClickListener((adapter, view, position) -> {doItemClick(adapter, view, position);});
    }

    private void doItemClick(BaseQuickAdapter adapter, View view, int position) {
        ((ImportSongListAdapter)adapter).updateSelectedItem(position);
        createOutSongListView.updateSelectAllState();
        createOutSongListView.updateSelectedNumb();
    }

    public void fetchData(String uri ){
        // The task wiring shows the loading view on prepare, sends the response to setData, routes
        // failures to ErrorHandler and hides the loading view at the end.
        ApiTaskUtils<ImportSongListResponse> utils = new ApiTaskUtils<>(mContext);
        utils.fetchDataFromNet(()->{return apiCall(uri);},response -> {setData(response);});
        utils.setPreparListener(()->{prepareFetchData();});
        utils.setFailListener(e->{fetchDataFail(e);});
        utils.setFinallyListener(()->{fetchDataFinal();});
    }

    private void fetchDataFinal() {
        hideLoadingView();
    }

    private void fetchDataFail(Exception e) {
        ErrorHandler.handleException((Activity)mContext,e);
    }

    private void prepareFetchData() {
        loading();
    }

    private ImportSongListResponse apiCall(String uri) throws IOException, ApiError {
        return FMApp.getFMApp().getFmApi().getImportSongList(uri);
    }

    @Override
    public void setData(ImportSongListResponse response) {
        if (response == null) {
            showNoData();
            return;
        }

        // r equal to 0 marks success; any other r falls through and leaves the view as it was.
        // showNoData is empty here, so a null result also changes nothing on screen.
        int r = response.r;
        ImportSongListResponse.Result result = response.result;
        if (r == 0) {
            if (result == null) {
                showNoData();
            } else {
                createOutSongListView.setData(response.result);
            }
        }

    }

    @Override
    public void updatePlayState(int playState) {

    }

    @Override
    public void showNoData() {
    }

    private void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        createOutSongListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 选中标题栏的全选
     */
    private void selectedAll() {
        createOutSongListView.selectedAll();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The select-all checkbox and its surrounding row both toggle select-all.
            case R.id.cb_select_all:
            case R.id.ll_select_all:
                selectedAll();
                break;

            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;

            case R.id.tv_add_to_song_list:
                doImport();
                break;
        }
    }

    private void doImport() {
        // If the view's check fails, no request is made.
        if(!createOutSongListView.checkBeforeImport()){
            return;
        }

        ApiTaskUtils<ProgrammeCreations.ProgrammeCreation> utils = new ApiTaskUtils<>(mContext);
        utils.setPreparListener(()->{
            prepareImportSongs();
        });
        utils.fetchDataFromNet(()->{return importSongCall();},
                creation -> {
                    importSongsSuccess(creation);});
        utils.setFailListener(e->{importSongsFail(e);});
        utils.setFinallyListener(()->{finalDo();});
    }

    private void finalDo() {
        hideLoadingView();
    }

    private ProgrammeCreations.ProgrammeCreation importSongCall() throws IOException, ApiError {
        // The new list is public, with an empty description and the title entered in the view.
        ProgrammeCreations.ProgrammeCreation creation = new ProgrammeCreations.ProgrammeCreation();
        creation.title = createOutSongListView.getTitle();
        creation.description = "";
        creation.isPublic = true;
        return FMApp.getFMApp().getFmApi().makeSongList(creation);
    }

    private void importSongsSuccess(ProgrammeCreations.ProgrammeCreation creation) {
        // Song ids are added only after the create request returns, because the add call needs the
        // new list's id.
        batchAdd(creation);
    }

    private void prepareImportSongs() {
        loading();
    }

    private void importSongsFail(Exception e) {
        ErrorHandler.handleException((Activity)mContext,e);
    }

    private void batchAdd(ProgrammeCreations.ProgrammeCreation creation) {
        List<String> sids = createOutSongListView.getSelectedSids();
        // With no selection, the created list stays empty and there is no success toast or
        // navigation.
        if (sids == null || sids.isEmpty()) {
            return;
        }
        // Ids are joined with "|": for ["a","b","c"] the builder holds "a|b|c|", and the trailing
        // separator is cut to give "a|b|c".
        StringBuilder builder = new StringBuilder();
        for (String sid : sids) {
            builder.append(sid);
            builder.append("|");
        }
        String param = builder.toString();
        // Every loop pass appends "|", so a non-empty list always leaves at least one character to
        // trim.
        if (builder.length() > 0) {
            CharSequence subSequence = builder.subSequence(0, builder.length() - 1);
            param = subSequence.toString();
        }
        // Effectively final copy, because param is reassigned above and so cannot be captured by
        // the lambda.
        String finalParam = param;
        ApiTaskUtils<List<AddSongsResult>> utils = new ApiTaskUtils<>(mContext);
        utils.setFailListener(e -> {
            addSongsFail(e);
        });
        // The add results are ignored; success depends only on the call not throwing.
        utils.fetchDataFromNet(()->{return  addSongsCall(String.valueOf(creation.id), finalParam);},
                result -> {addSongsSuccess(creation);});
        utils.setFinallyListener(()->{
                    addSongsFinal();});
        utils.setPreparListener(()->{
                        prepareAddSongs();});
    }

    private void prepareAddSongs() {
        loading();
    }

    private void addSongsFinal() {
        hideLoadingView();
    }

    private void addSongsSuccess(ProgrammeCreations.ProgrammeCreation creation) {
        Toaster.show("导入歌单成功");
        goProgrammeInfoActivity(creation);
    }

    private List<AddSongsResult> addSongsCall(String creationId, String param) throws IOException, ApiError {
        return FMApp.getFMApp().getFmApi().batchAddSong(creationId, param);
    }

    private void addSongsFail(Exception e) {
        if (e instanceof ApiError) {
            // A duplicate-song error shows the string resource toast and skips ErrorHandler.
            if (ERROR_CODE_DUPLICATE == ((ApiError) e).code) {
                Toaster.show(mContext.getString(R.string.song_already_exist));
                return;
            }
        }
        ErrorHandler.handleException((Activity)mContext,e);
    }

    private void goProgrammeInfoActivity(ProgrammeCreations.ProgrammeCreation creation) {
        // The bus event is posted and this screen finished before the programme page opens, so
        // back navigation does not return here.
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MAKE_SONG_LIST));
        ((Activity) mContext).finish();
        if (creation != null) {
            Programme programme = new Programme(creation);
            // The created list is wrapped as a Programme and opened as a programme-type playback
            // list.
            UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, true, false, -1);
            ProgrammeRecordUtils.recordUserActionCommon(creation.id, 2);
        }
    }
}
