/*
 * Loads an artist's introduction from the API and shows it in an ArtistDetailItemView. setArtistId
 * must come before init, because init fetches using the stored id. A non-null result is passed to
 * setData, and failures are only printed. onDestroy destroys the view and clears the context, so
 * the presenter is not reused afterwards.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.artist.ArtistIntro;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.ArtistDetailItemView;

public class ArtistDetailItemPresenter extends BasePresenter<ArtistIntro> {
    private ApiTaskUtils<ArtistIntro> artistIntroApiTaskUtils;
    private String artistId;

    public ArtistDetailItemPresenter(Context context) {
        super(context);
        artistIntroApiTaskUtils = new ApiTaskUtils<>(context);
        // Setting mView to this type is what lets getImplementView's cast succeed.
        mView = new ArtistDetailItemView(mContext);
    }

    @Override
    public void init() {
        fetchDataFromNet(artistId);
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void setData(ArtistIntro albumDetail) {
        getImplementView().setData(albumDetail);
    }

    public void fetchDataFromNet(final String artistId) {
        artistIntroApiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
            }
        });

        artistIntroApiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ArtistIntro>() {
            @Override
            public ArtistIntro call() throws Exception {
                // The id captured as a parameter, not the field, is the one requested.
                return FMApp.getFMApp().getFmApi().getArtistIntro(artistId);
            }
        }, new ApiTaskUtils.SuccessListener<ArtistIntro>() {

            @Override
            public void onSuccess(ArtistIntro artistIntro) throws Exception {
                // The result is shown whenever one is returned. Otherwise the view keeps
                // whatever it had.
                if (artistIntro != null) {
                    setData(artistIntro);
                }
            }
        });

        artistIntroApiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
            }
        });

        artistIntroApiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {

            @Override
            public void onFinally() {
            }

        });
    }


    /**
     * setData and onDestroy use the result without a null check, so mView must stay an
     * ArtistDetailItemView.
     */
    private ArtistDetailItemView getImplementView() {
        if (mView instanceof ArtistDetailItemView) {
            return ((ArtistDetailItemView) mView);
        }
        return null;
    }

    public void onDestroy() {
        getImplementView().onDestroy();
        // Cleared only after the view is destroyed, since the view was built with this context.
        mContext=null;
    }

    @Override
    public void showNoData() {

    }
}
