/*
 * Hosts a sliding-up panel with two child fragments: a PlayFragment in the lower slot and an upper
 * fragment that the host activity supplies through SlidingInterface.buildUpFragment. The
 * newInstance overloads store the upper tag, the initial expanded state, a floating-views flag and
 * a top margin; onCreate reads them back. onCreateView inflates the layout and calls init, which
 * wires the slide listener and commits both children. Panel events fan out to the activity and the
 * PlayFragment, and the PlayFragment drives the panel back through the shared Handler.
 */
package com.talderex.radio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talderex.radio.R;
import com.talderex.radio.newview.utils.VibrateUtil;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.ui.mediaplay.PlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.view.slidingup.SlidingUpPanelLayout;

public class SlidingFragment extends BaseFragment {
    private static final String TAG = "SlidingFragment";
    public static final int MSG_EXPAND_PANEL = 0;
    public static final int MSG_UPDATE_DRAG_VIEW = 1;
    public static final int MSG_COLLAPSE_PANEL = 2;
    public static final int MSG_CONTENT_AT_TOP = 3;
    public static final int MSG_CONTENT_AT_BOTTOM = 4;

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs the fragment. It is given to PlayFragment so that fragment can expand the panel,
     * change the drag view or mark the content as at top or bottom. MSG_COLLAPSE_PANEL has no case
     * and falls through to default. Every case uses slidingLayout, which is set in onCreateView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXPAND_PANEL:
                    slidingLayout.expandPanel();
                    break;
                case MSG_UPDATE_DRAG_VIEW:
                    // msg.obj must be a View, or the cast throws.
                    slidingLayout.setDragView((View) msg.obj);
                    break;
                case MSG_CONTENT_AT_TOP:
                    slidingLayout.setContentAtTop(true);

                    break;
                case MSG_CONTENT_AT_BOTTOM:
                    slidingLayout.setContentAtTop(false);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private SlidingUpPanelLayout slidingLayout;
    private PlayFragment downFragment;
    private String upTag;
    private Fragment upFragment;
    private boolean isExpanded;
    private SlidingInterface slidingInterface;
    private int slidingLayoutMarginTop;

    /**
     * Both shorter overloads pass false for floating-view setup; this one also uses a top margin
     * of 0.
     */
    public static SlidingFragment newInstance(String tag, boolean isExpandedOrginally) {
        return newInstance(tag, isExpandedOrginally, false, 0);
    }

    public static SlidingFragment newInstance(String tag, boolean isExpandedOrginally, int slidingLayoutMarginTop) {
        return newInstance(tag, isExpandedOrginally, false, slidingLayoutMarginTop);
    }

    /**
     * The bundle keys must match the ones read in onCreate and in init.
     */
    public static SlidingFragment newInstance(String tag, boolean isExpandedOrginally,
                                              boolean needInitializeFloatingViews, int slidingLayoutMarginTop) {
        SlidingFragment fragment = new SlidingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putBoolean("expand", isExpandedOrginally);
        bundle.putBoolean("needInitializeFloatingViews", needInitializeFloatingViews);
        bundle.putInt("slidingLayoutMarginTop", slidingLayoutMarginTop);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        upTag = getArguments().getString("tag");
        isExpanded = getArguments().getBoolean("expand");
        slidingLayoutMarginTop = getArguments().getInt("slidingLayoutMarginTop");
        // Registration lasts from onCreate to onDestroy.
        FMBus.getInstance().register(this);
        // Tells a host that implements BackHandleInterface which SlidingFragment is current.
        if (getActivity() instanceof BackHandleInterface) {
            backHandleInterface = (BackHandleInterface) getActivity();
            backHandleInterface.onSelectedFragment(this);
        }
    }

    /**
     * Only the close-sliding event id acts, and it collapses the panel; every other id is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            // request to collapse the full panel
            case FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT:
                slidingLayout.collapsePanel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
        // Only the references are dropped here; the children belong to the child fragment manager.
        upFragment = null;
        downFragment = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_layout, container, false);
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.content_layout);
        // The starting state comes from the argument and is set before init attaches the slide
        // listener.
        slidingLayout.initPanelExpanded(isExpanded);
        slidingLayout.setCoveredFadeColor(ContextCompat.getColor(getContext(), R.color.fade_white));
        slidingLayout.setMarginTop(slidingLayoutMarginTop);
        // Posted so it runs after the current layout pass and tells the PlayFragment the starting
        // offset: 1 when expanded, 0 when collapsed. downFragment is created in init, which runs
        // below before the Runnable does. The isAdded check skips the call if the fragment was
        // removed in the meantime.
        if (isExpanded) {
            slidingLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (downFragment != null && isAdded()) {
                        downFragment.onPanelSlide(null, 1);
                    }
                }
            });
        } else {
            slidingLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (downFragment != null && isAdded()) {
                        downFragment.onPanelSlide(null, 0);
                    }
                }
            });
        }
        // init needs slidingLayout, so it must come after the lookup above.
        init();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onAttach runs before onCreate and onCreateView, so slidingInterface is ready when init asks
     * it for the upper fragment. A host that does not implement SlidingInterface fails here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            slidingInterface = (SlidingInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + ", must implement BuildUpFragmentInterface.buildUpFragment");
        }
    }

    /**
     * Each slide event goes first to the host and then to the PlayFragment; collapse and expand
     * also vibrate. Both children are committed in one transaction that replaces whatever their
     * containers hold, so each new view gets fresh children.
     */
    private void init() {
        slidingLayout.setEnableDragViewTouchEvents(true);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                slidingInterface.onPanelSlide(panel, slideOffset);
                downFragment.onPanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                slidingInterface.onPanelCollapsed(panel);
                downFragment.onPanelCollapsed(panel);
                VibrateUtil.vibrateDefault();
            }

            @Override
            public void onPanelExpanded(View panel) {
                slidingInterface.onPanelExpanded(panel);
                downFragment.onPanelExpanded(panel);
                VibrateUtil.vibrateDefault();
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View view) {
            }
        });

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The first flag is false, the floating-views flag comes from the arguments (default
        // false), and the same top margin as the panel is passed on.
        downFragment = PlayFragment.newInstance(false,
                getArguments().getBoolean("needInitializeFloatingViews", false), slidingLayoutMarginTop);
        downFragment.setSlidingFragmentHandler(handler);
        upFragment = slidingInterface.buildUpFragment();

        slidingLayout.setEnabled(true);

        // The "play" tag and upTag let the children be found later through findUpFragmentByTag.
        fragmentTransaction.replace(R.id.down_fragment, downFragment, "play");
        fragmentTransaction.replace(R.id.up_fragment, upFragment, upTag);
        // commitAllowingStateLoss allows committing after state has been saved; the cost is that
        // the change can be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public Handler getSlidingHandler() {
        return handler;
    }

    public SlidingUpPanelLayout getSlidingLayout() {
        return slidingLayout;
    }

    public PlayFragment getDownFragment() {
        return downFragment;
    }

    public Fragment getUpFragment() {
        return upFragment;
    }

    /**
     * The current upper fragment is detached, which destroys its view but keeps it in the manager.
     * The new fragment is added to the same container under the given tag. The old one can later
     * be found by its tag and brought back with reAttachFragment.
     */
    public void addUpFragment(Fragment upFragment, String tag) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (this.upFragment != null && !this.upFragment.isDetached()) {
            fragmentTransaction.detach(this.upFragment);
        }
        this.upFragment = upFragment;
        this.upTag = tag;
        fragmentTransaction.add(R.id.up_fragment, upFragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Expects a fragment already held and detached in this child manager, such as one returned by
     * findUpFragmentByTag. The current upper fragment is detached first.
     */
    public void reAttachFragment(Fragment upFragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (this.upFragment != null && !this.upFragment.isDetached()) {
            fragmentTransaction.detach(this.upFragment);
        }
        this.upFragment = upFragment;
        fragmentTransaction.attach(upFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public Fragment findUpFragmentByTag(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns true when it used the back press to collapse an expanded panel; false leaves the
     * press to the caller.
     */
    public boolean onBackPressed() {
        if (slidingLayout.isPanelExpanded()) {
            slidingLayout.collapsePanel();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing until onCreateView has set slidingLayout.
     */
    public void expandPanel() {
        if (slidingLayout == null) {
            return;
        }
        slidingLayout.expandPanel();
    }


    public void setMiniPlayBarVisibility(boolean isVisible) {
        if (isVisible) {
            showMiniPlayerBar();
        } else {
            hideMiniPlayerBar();
        }
    }

    /**
     * Acts only while the PlayFragment is visible, so repeated calls do nothing. It hides the
     * fragment through its own manager, sets the panel height to 0 and hides the panel.
     */
    private void hideMiniPlayerBar() {
        if (slidingLayout == null) {
            return;
        }
        if (!downFragment.isHidden()) {
            FragmentManager fragmentManager = downFragment.getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().hide(downFragment).commitAllowingStateLoss();
                slidingLayout.setPanelHeight(0);
                slidingLayout.hidePanel();
            }
        }
    }

    /**
     * Acts only while the PlayFragment is hidden. The panel height is restored from
     * slide_panel_height unless the host is a PlayActivity on page 0; on that page the fragment is
     * shown but the panel height stays as it was.
     */
    private void showMiniPlayerBar() {
        if (slidingLayout == null) {
            return;
        }
        if (downFragment.isHidden()) {
            FragmentManager fragmentManager = downFragment.getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().show(downFragment).commitAllowingStateLoss();
                if (getActivity() instanceof PlayActivity && ((PlayActivity) getActivity()).getCurrentPage() == 0) {
                    return;
                }
                slidingLayout.setPanelHeight((int) getResources().getDimension(R.dimen.slide_panel_height));
            }
        }
    }

    /**
     * Set in onCreate only when the host implements BackHandleInterface.
     */
    private BackHandleInterface backHandleInterface;

    /**
     * Implemented by a host activity so it receives this fragment as it is created.
     */
    public interface BackHandleInterface {
        public void onSelectedFragment(SlidingFragment backHandledFragment);
    }

}
