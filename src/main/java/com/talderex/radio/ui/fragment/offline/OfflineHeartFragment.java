/*
 * Lets the user choose how many songs the offline heart list keeps, from 10 to 200 in steps of 10,
 * and shows how many are stored and their total size. onCreateView binds the views and fills the
 * size tip. onActivityCreated then sets the picker to the index of the manager's current count and
 * wires the OK button, which stays disabled until the picked count differs from that count.
 * Confirming passes the count to DownloaderManager.changeHeartCount, disables the button again and
 * records an event. The tip is refreshed whenever the fragment becomes visible.
 */
package com.talderex.radio.ui.fragment.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.StaticsUtils;

public class OfflineHeartFragment extends BaseFragment {

    private static final String TAG = "OfflineHeartFragment";
    /**
     * COUNT and COUNT_STRING are parallel arrays: picker index i shows COUNT_STRING[i] and stands
     * for COUNT[i], so both must keep the same length and order.
     */
    private static final int[] COUNT = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130,
            140, 150, 160, 170, 180, 190, 200};
    private static final String[] COUNT_STRING =
            {"10首", "20首", "30首", "40首", "50首", "60首", "70首", "80首", "90首",
                    "100首", "110首", "120首", "130首", "140首",
                    "150首", "160首", "170首", "180首", "190首", "200首"};
    @BindView(R.id.number_picker)
    NumberPicker numberPicker;
    @BindView(android.R.id.text1)
    TextView size;
    @BindView(android.R.id.button1)
    Button ok;

    private DownloaderManager downloaderManager;

    public static OfflineHeartFragment newInstance() {
        return new OfflineHeartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloaderManager = FMApp.getFMApp().getDownloaderManager();
        final View root = inflater.inflate(R.layout.offline_heart_fragment, container, false);
        ButterKnife.bind(this, root);
        updateOfflineSongCountTip();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initNumberPicker();
        // Starts disabled because the picker opens on the current count.
        ok.setEnabled(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = numberPicker.getValue();
                // The picker value is an index from 0 to 19, turned into a count through COUNT;
                // for example index 4 gives 40.
                downloaderManager.changeHeartCount(COUNT[value]);
                ok.setEnabled(false);
                StaticsUtils.recordEvent(getActivity(), "modify_offline_heart_count",
                        String.valueOf(COUNT[value]));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, when downloaderManager is still null, and the tip
        // update then does nothing.
        if (isVisibleToUser) {
            updateOfflineSongCountTip();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initNumberPicker() {
        numberPicker.setDisplayedValues(COUNT_STRING);
        numberPicker.setMinValue(0);
        // A maximum of length − 1 (19) keeps every picker value a valid index into both arrays.
        numberPicker.setMaxValue(COUNT_STRING.length - 1);
        int selectPosition = getSelectPosition();
        numberPicker.setValue(selectPosition);
        // Keeps the picker's child views from taking focus, so values are chosen by scrolling
        // rather than typed.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Only allow confirming when the picked count differs from the current one
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (COUNT[newVal] != downloaderManager.getOfflineHeartCount()) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
            }
        });
    }

    private void updateOfflineSongCountTip() {
        if (downloaderManager != null) {
            int actualOfflineHeartSize = downloaderManager.getActualOfflineHeartSize();
            // Bytes become whole megabytes by integer division, which truncates: 5,767,168 bytes
            // gives 5632 KB, then 5 MB.
            long allOfflineSongsSizeMb = downloaderManager.getAllOfflineSongsSize() / 1024 / 1024;
            size.setText(getString(R.string.heart_offfline_song_size,
                    actualOfflineHeartSize,
                    allOfflineSongsSizeMb));
        }
    }

    private int getSelectPosition() {
        int offlineHeartCount = downloaderManager.getOfflineHeartCount();
        for (int i = 0; i < COUNT.length; i++) {
            if (COUNT[i] == offlineHeartCount) {
                return i;
            }
        }
        // A stored count not found in COUNT falls back to index 0, showing the first entry while
        // the manager's count stays unchanged.
        return 0;
    }
}
