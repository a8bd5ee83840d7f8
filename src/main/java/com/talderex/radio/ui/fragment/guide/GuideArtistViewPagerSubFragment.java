/*
 * Shows one page of artists and turns a tap into a selection. The page reads its artists from the
 * "artists" argument and hands them to a GuideArtistView. A tap disables the view and flies a
 * round copy of the artist's icon from the tapped cell to the parent's selected-artist image. Only
 * when that animation ends is the artist removed from the enclosing pager fragment and added to
 * GuideArtistManager, which also sends the like call. The parent must be a GuideChooseFragment
 * whose view holds the root frame, the target image and the pager fragment.
 */
package com.talderex.radio.ui.fragment.guide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.search.artist.Items;
import com.talderex.radio.component.guide.GuideArtistView;
import com.talderex.radio.component.guide.GuideArtistViewCell;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ShoppingCartAnimationUtil;
import com.talderex.radio.utils.StaticsUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideArtistViewPagerSubFragment extends Fragment {

    private GuideArtistView guideArtistView;

    private FrameLayout flRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_guide_artist_view_pager, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(final View view) {
        // The flying icon is drawn in the parent's root frame; flRootView stays null when the
        // parent is another type or has no view yet.
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof GuideChooseFragment){
            View parentView = parentFragment.getView();
            if(parentView != null){
                flRootView = (FrameLayout) parentView.findViewById(R.id.flRootView);
            }
        }
        guideArtistView = (GuideArtistView) view.findViewById(R.id.guideArtistView);
        // The key must match the one the pager adapter writes into the arguments.
        ArrayList<Items> artists = getArguments().getParcelableArrayList("artists");
        if (artists != null) {
            setArtists(artists);
        }
    }

    private void setArtists(final List<Items> items) {
        if (items != null) {
            guideArtistView.updateArtists(items);
            guideArtistView.setOnArtistClickListener(new GuideArtistView.OnArtistClickListener() {
                @Override
                public void onClick(final int position) {
                    // Blocks further taps while the animation runs; the end callback enables the
                    // view again.
                    guideArtistView.setEnable(false);
                    final Items artist = guideArtistView.getArtist(position);
                    GuideArtistViewCell guideArtistViewCell = guideArtistView.getGuideArtistViewByPosition(position);
                    if(guideArtistViewCell != null){
                        // The round bitmap drives the animation and is also stored in the new
                        // selection entry's bitmap field.
                        Bitmap artistIconCircleBitmap = ImageUtils.getCircleBitmap(guideArtistViewCell.getArtistIconDrawable());
                        ShoppingCartAnimationUtil shoppingCartAnimationUtil = new ShoppingCartAnimationUtil(getActivity(), flRootView, artistIconCircleBitmap);
                        final Bitmap fArtistIconCircleBitmap = artistIconCircleBitmap;
                        shoppingCartAnimationUtil.setOnAnimationEndListener(new ShoppingCartAnimationUtil.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnded() {
                                // Selection happens only under a GuideChooseFragment parent;
                                // otherwise the callback just re-enables the view.
                                if(isGuideChooseFragment()){
                                    StaticsUtils.recordEvent(getActivity(), "UserGuideLikeFromSearch");
                                    GuideArtistViewPagerFragment guideArtistViewPagerFragment =
                                            (GuideArtistViewPagerFragment) getParentFragment().getChildFragmentManager()
                                            .findFragmentById(R.id.guideArtistViewPagerFragment);
                                    // Removes the item from this page's list at the tapped
                                    // position; the pager then matches it by equals and refreshes,
                                    // which rebuilds every page.
                                    guideArtistViewPagerFragment.removeArtist(items.get(position));
                                    if (artist != null) {
                                        GuideUserSelectedArtist guideUserSelectedArtist = new GuideUserSelectedArtist();
                                        guideUserSelectedArtist.id = artist.getId();
                                        guideUserSelectedArtist.bitmap = fArtistIconCircleBitmap;
                                        guideUserSelectedArtist.artistName = artist.getName();
                                        guideUserSelectedArtist.avatar = artist.getAvatar();
                                        guideUserSelectedArtist.channel = artist.getChannel();
                                        // Uses the add that sends a request; the manager ignores
                                        // it when five artists are already selected or the id is
                                        // already present.
                                        GuideArtistManager.getInstance().addArtist(guideUserSelectedArtist);
                                    }
                                }
                                guideArtistView.setEnable(true);
                            }
                        });
                        // The animation starts only when the parent's view and its target image
                        // are both found.
                        if(isGuideChooseFragment() && getParentFragment().getView() != null){
                            ImageView targetImageView = (ImageView) getParentFragment()
                                    .getView().findViewById(R.id.ivSelectedArtist);
                            if(targetImageView != null){
                                shoppingCartAnimationUtil.startAnim(guideArtistViewCell, targetImageView);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * instanceof is already false for null, so the result depends only on the parent's type.
     */
    private boolean isGuideChooseFragment(){
        Fragment parentFragment = getParentFragment();
        return parentFragment != null && (parentFragment instanceof  GuideChooseFragment);
    }
}
