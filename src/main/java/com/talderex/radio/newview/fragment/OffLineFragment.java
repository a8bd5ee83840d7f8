package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.factory.OffLinePageFactory;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.PanelListener;

/**
 * Local music screen. OffLinePageFactory fills llContainer, and play-state updates are passed to
 * the factory.
 */
public class OffLineFragment extends BasePlayFragment implements View.OnClickListener, PanelListener {
    private TextView tvTitle;
    private TextView tvBack;
    private LinearLayout llContainer;
    private OffLinePageFactory factory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_off_line_page, container, false);
        llContainer = view.findViewById(R.id.ll_container);
        // The factory writes into llContainer, so the container must be found before the factory
        // is built.
        factory = new OffLinePageFactory(llContainer, activityListener);
        factory.startProducerView();
        tvTitle = view.findViewById(R.id.tv_title);
        tvBack = view.findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(R.string.my_local);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // factory is assigned only in onCreateView, so it is null if no view was ever created.
        if (factory != null) {
            factory.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if(i == R.id.tv_back) {
            getActivity().finish();
        }
    }

    @Override
    public void updateMeta(String song_id, String sha1, String url, boolean withPlayButton, boolean withNext) {
        // The song id is parsed as an int, so "123" becomes 123. A non-numeric or null id, or a
        // call before the view is created, is ignored. The other arguments are ignored.
        if (factory == null) {
            return;
        }
        try {
            factory.reloadPlayState(Integer.parseInt(song_id));
        } catch (NumberFormatException e) {
            // Not a numeric song id; nothing to reload.
        }
    }

    @Override
    public void onPanelCollapsed() {

    }

    @Override
    public void onPanelExpanded() {

    }
}
