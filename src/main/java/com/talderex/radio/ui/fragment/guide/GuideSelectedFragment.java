/*
 * Shows the artists picked during the guide in a fixed row of five artist cells with cancel
 * buttons, along with a count label and a close icon. When the view is created, the fragment wires
 * the cells and registers with the shared GuideArtistManager singleton. From then on the manager
 * calls onArtistCountChange whenever the selection changes, and each call rebuilds the cells from
 * the manager's list. A cancel tap removes that artist through the manager, which leads back into
 * the same refresh. When the count reaches zero, or the close icon is tapped, the fragment asks
 * its host GuideActivity to remove it.
 */
package com.talderex.radio.ui.fragment.guide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.component.guide.GuideArtistViewCell;
import com.talderex.radio.ui.GuideActivity;
import com.talderex.radio.utils.StaticsUtils;

import java.util.List;

public class GuideSelectedFragment extends Fragment implements View.OnClickListener, GuideArtistManager.OnArtistChangeListener, GuideArtistViewCell.OnUnlikeClickListener {

    private TextView tvSelectedArtistCount;

    /**
     * Five fixed slots: cell N shows the Nth entry of the manager's selected list, so at most five
     * selected artists are displayed.
     */
    private GuideArtistViewCell guideArtistViewCell0, guideArtistViewCell1, guideArtistViewCell2,
            guideArtistViewCell3, guideArtistViewCell4;

    private ImageView ivClose;

    /**
     * Shared singleton fetched in iniComponent; it owns the selection list, and onDestroy removes
     * the listener that iniComponent registers on it.
     */
    private GuideArtistManager guideArtistManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_selected, container, false);

        // Consume touches so they don't reach views underneath this overlay
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        iniComponent(view);

        return view;
    }


    /**
     * Binds the views and configures each cell: its position (later passed back to onUnlike), an
     * icon size of 70, a hidden indicator and a visible cancel button. It then registers for
     * changes and fills the cells once.
     */
    private void iniComponent(View view) {
        tvSelectedArtistCount = (TextView) view.findViewById(R.id.tvSelectedArtistCount);
        guideArtistViewCell0 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView0);
        guideArtistViewCell1 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView1);
        guideArtistViewCell2 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView2);
        guideArtistViewCell3 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView3);
        guideArtistViewCell4 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView4);
        ivClose = (ImageView) view.findViewById(R.id.ivClose);

        guideArtistViewCell0.setPosition(0);
        guideArtistViewCell1.setPosition(1);
        guideArtistViewCell2.setPosition(2);
        guideArtistViewCell3.setPosition(3);
        guideArtistViewCell4.setPosition(4);
        guideArtistViewCell0.setIconWidthAndHeight(70);
        guideArtistViewCell1.setIconWidthAndHeight(70);
        guideArtistViewCell2.setIconWidthAndHeight(70);
        guideArtistViewCell3.setIconWidthAndHeight(70);
        guideArtistViewCell4.setIconWidthAndHeight(70);
        guideArtistViewCell0.setIndicatorVisibility(View.INVISIBLE);
        guideArtistViewCell1.setIndicatorVisibility(View.INVISIBLE);
        guideArtistViewCell2.setIndicatorVisibility(View.INVISIBLE);
        guideArtistViewCell3.setIndicatorVisibility(View.INVISIBLE);
        guideArtistViewCell4.setIndicatorVisibility(View.INVISIBLE);
        guideArtistViewCell0.setCancelButtonVisibility(View.VISIBLE);
        guideArtistViewCell1.setCancelButtonVisibility(View.VISIBLE);
        guideArtistViewCell2.setCancelButtonVisibility(View.VISIBLE);
        guideArtistViewCell3.setCancelButtonVisibility(View.VISIBLE);
        guideArtistViewCell4.setCancelButtonVisibility(View.VISIBLE);
        // Cell 0 starts in cancel state 0 and the rest in 1, but the refresh below calls reset
        // first, which sets all five to 1.
        guideArtistViewCell0.setCancelButtonState(0);
        guideArtistViewCell1.setCancelButtonState(1);
        guideArtistViewCell2.setCancelButtonState(1);
        guideArtistViewCell3.setCancelButtonState(1);
        guideArtistViewCell4.setCancelButtonState(1);
        guideArtistViewCell0.setOnUnlikeClickListener(this);
        guideArtistViewCell1.setOnUnlikeClickListener(this);
        guideArtistViewCell2.setOnUnlikeClickListener(this);
        guideArtistViewCell3.setOnUnlikeClickListener(this);
        guideArtistViewCell4.setOnUnlikeClickListener(this);

        ivClose.setOnClickListener(this);


        guideArtistManager = GuideArtistManager.getInstance();
        // Registration happens on every view creation and is undone only in onDestroy.
        guideArtistManager.registerArtistChangeListener(this);

        refresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        guideArtistManager.unregisterArtistChangeListener(this);
    }


    /**
     * The position is the index assigned in iniComponent, so cell 2 removes list entry 2.
     * removeArtist then notifies listeners, which brings this fragment back into
     * onArtistCountChange and refresh.
     */
    @Override
    public void onUnlike(int position) {
        StaticsUtils.recordEvent(getActivity(), "UserGuideUnlike");
        List<GuideUserSelectedArtist> list = GuideArtistManager.getInstance().getGuideUserSelectedArtists();
        guideArtistManager.removeArtist(list.get(position));
    }


    @Override
    public void onArtistCountChange(int count) {
        this.refresh();
        // With nothing left to show, the overlay closes itself after redrawing.
        if (count == 0) {
            this.finish();
        }
    }


    /**
     * Puts every cell's cancel button into state 1 before refresh repaints the cells.
     */
    private void reset() {
        guideArtistViewCell0.setCancelButtonState(1);
        guideArtistViewCell1.setCancelButtonState(1);
        guideArtistViewCell2.setCancelButtonState(1);
        guideArtistViewCell3.setCancelButtonState(1);
        guideArtistViewCell4.setCancelButtonState(1);
    }


    /**
     * Rebuilds the label and cells from the manager's current list. For example, a list of three
     * artists fills cells 0 to 2 and shows 3 in the label.
     */
    private void refresh() {
        this.reset();
        List<GuideUserSelectedArtist> list = guideArtistManager.getGuideUserSelectedArtists();
        // On a null list, the label and cell contents stay as they were; only the cancel states
        // have been reset.
        if (list == null) {
            return;
        }

        int len = list.size();

        tvSelectedArtistCount.setText("已选" + len + "位艺术家");

        // Only indices 0 to 4 match a case, so a sixth or later entry is not drawn.
        for (int i = 0; i < len; i++) {
            GuideUserSelectedArtist value = list.get(i);
            Bitmap bitmap = value.bitmap;
            String imageURL = value.avatar;
            String name = value.artistName;
            switch (i) {
                case 0:
                    guideArtistViewCell0.setIconAndTitle(bitmap, imageURL, name);
                    break;
                case 1:
                    guideArtistViewCell1.setIconAndTitle(bitmap, imageURL, name);
                    break;
                case 2:
                    guideArtistViewCell2.setIconAndTitle(bitmap, imageURL, name);
                    break;
                case 3:
                    guideArtistViewCell3.setIconAndTitle(bitmap, imageURL, name);
                    break;
                case 4:
                    guideArtistViewCell4.setIconAndTitle(bitmap, imageURL, name);
                    break;
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                this.finish();
                break;
        }
    }

    /**
     * Does nothing when the fragment is detached or hosted by an activity other than
     * GuideActivity; otherwise GuideActivity.finish(Fragment) removes it.
     */
    private void finish() {
        if (this.getActivity() == null) {
            return;
        }

        if (this.getActivity() instanceof GuideActivity) {
            ((GuideActivity) this.getActivity()).finish(this);
        }
    }
}
