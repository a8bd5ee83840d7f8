/*
 * Shows a search input screen inside the mySPIN activity. A text watcher waits for the in-car
 * keyboard's Enter, which arrives as a trailing newline, then opens a result fragment with the
 * trimmed query, clears focus and asks the keyboard to hide. While building its view, the fragment
 * registers with MySpinActivity for night-mode changes and applies the activity's current mode at
 * once. It unregisters in onDestroy. The back label hides this screen in a back-stack transaction.
 */
package com.talderex.radio.ui.fragment.myspin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bosch.myspin.chinese.PinyinKeyboardFactory;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;
import com.talderex.radio.R;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.MySpinActivity;
import com.talderex.radio.utils.LogUtils;

public class MySpinSearchFragment extends BasePlayFragment implements View.OnClickListener, MySpinActivity.OnNightModelChangeListener {
    /**
     * Runtime class name, used as the log tag.
     */
    private String TAG = getClass().getName();
    private TextView tvBack;
    private EditText etInput;
    private RelativeLayout rlBg;
    private View viewLine;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void iniKeyboard() {
        PinyinKeyboardFactory.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_spin_search, container, false);
        iniComponent(view);
        return view;
    }

    /**
     * Looks up the views first, because setUIToNightModel at the end of this method colours them
     * and would fail on unset fields.
     */
    private void iniComponent(View view) {
        rlBg =  view.findViewById(R.id.rlBg);
        tvBack = view.findViewById(R.id.tvBack);
        etInput = view.findViewById(R.id.etInput);
        viewLine =  view.findViewById(R.id.viewLine);


        tvBack.setOnClickListener(this);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so a search starts only when the text ends with the
                // newline that Enter inserts.
                String query = s.toString();
                //  \n here(char 10) is the same as pressed Enter in IVI keyboard.
                if (query.endsWith("\n")) {
                    LogUtils.d(TAG, "end with ENTER!");
                    // For example, "jazz\n" trims to "jazz" and starts a search, while "  \n"
                    // trims to empty and nothing happens.
                    if (!query.trim().isEmpty()) {

                        switchToSearchResultFragment(query.trim());
                        etInput.clearFocus();
                        // Asks the mySPIN keyboard to close once the query has been handed over.
                        KeyboardRegister.getInstance().onHideRequest();
                    }
                }
            }
        });

        ((MySpinActivity)getActivity()).setOnNightModelChangeListener(this);
        // Applies the activity's present mode now, so the screen matches it without waiting for a
        // change event.
        setUIToNightModel(((MySpinActivity)getActivity()).currentIsNightModel);
    }

    @Override
    public void onNightModelChange(boolean isNight) {
        setUIToNightModel(isNight);
    }

    /**
     * In day mode the text and divider both take the primary text colour; in night mode both take
     * the artist colour.
     */
    private void setUIToNightModel(boolean night) {
        if (night) {
            rlBg.setBackgroundColor(getResources().getColor(R.color.night_model_background));
            tvBack.setTextColor(getResources().getColor(R.color.night_model_text_color_artist));
            viewLine.setBackgroundColor(getResources().getColor(R.color.night_model_text_color_artist));
        } else {
            rlBg.setBackgroundColor(getResources().getColor(R.color.day_model_background));
            tvBack.setTextColor(getResources().getColor(R.color.primary_textcolor_selector));
            viewLine.setBackgroundColor(getResources().getColor(R.color.primary_textcolor_selector));
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back label is handled; clicks from any other view fall through.
        switch (v.getId()) {
            case R.id.tvBack:
                switchToMainFragment();
                break;
        }
    }


    /**
     * Hides this fragment and adds the change to the back stack, so pressing back reverses the
     * hide.
     */
    private void switchToMainFragment() {
        MySpinPlayFragment mainFragment = new MySpinPlayFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.hide(this);
        ft.show(mainFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The query is passed under "com.talderex.radio.extra_query". MySpinSearchResultFragment reads
     * this exact key in onCreate, so the two must change together.
     */
    private void switchToSearchResultFragment(String query) {
        MySpinSearchResultFragment searchResultFragment = new MySpinSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("com.talderex.radio.extra_query", query);
        searchResultFragment.setArguments(args);

        // Adds the result fragment on top of the activity content instead of replacing this one,
        // and the back stack entry lets back remove it again.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, searchResultFragment);
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public void onDestroy() {
        // Drops the listener added in iniComponent, so the activity stops calling into this
        // fragment.
        super.onDestroy();
        ((MySpinActivity)getActivity()).unRegisterNightModelListener(this);
    }
}
