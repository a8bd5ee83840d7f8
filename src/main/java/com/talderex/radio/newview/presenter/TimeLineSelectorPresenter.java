/*
 * Builds a two-tab screen that pairs a timeline fragment with an editor fragment. The tab titles
 * come from a string array. The constructor runs init, which builds the view and the page list and
 * pushes them through setData. setData selects page 0 and shows the time selector button only
 * while the timeline tab is active. Page changes and the time selector button record usage events,
 * and the button opens a date picker that covers the last two years.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomBottomLineIndicator;
import com.talderex.radio.newview.fragment.TimeLineEditorFragment;
import com.talderex.radio.newview.fragment.TimeLineFragment;
import com.talderex.radio.newview.model.TimeLineSelectorEntity;
import com.talderex.radio.newview.view.TimeLineSelectorView;
import com.talderex.radio.newview.view.TimePickBar;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.TimeSelectorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jaaksi.pickerview.picker.TimePicker;

public class TimeLineSelectorPresenter extends BasePresenter<TimeLineSelectorEntity>
        implements CustomBottomLineIndicator.OnIndicatorChangeListener, CustomBottomLineIndicator.OnTabItemClickListener, View.OnClickListener {

    /**
     * Index 0 is the timeline tab, because TimeLineFragment is added first.
     */
    private final int DEFAULT_SHOW_PAGE = 0;
    private List<Fragment> fragments;
    private List<String> titles;
    private TimeLineSelectorEntity timeLineSelectorEntity;
    private TimeLineSelectorView timeLineSelectorView;
    private FragmentManager fragmentManager;

    public TimeLineSelectorPresenter(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
        // init runs here, so the view and pages exist as soon as the presenter is constructed.
        init();
    }

    @Override
    public void init() {
        timeLineSelectorEntity = new TimeLineSelectorEntity();
        mView = new TimeLineSelectorView(mContext, fragmentManager);
        timeLineSelectorView = (TimeLineSelectorView) mView;

        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // Titles are matched to fragments by index, so the array order must follow the order of
        // the fragments.add calls below.
        String[] tabs = mContext.getResources().getStringArray(R.array.tabs_time_line);
        titles.addAll(Arrays.asList(tabs));

        fragments.add(new TimeLineFragment());
        fragments.add(new TimeLineEditorFragment());

        timeLineSelectorEntity.indicators = titles;
        timeLineSelectorEntity.fragments = fragments;

        setData(timeLineSelectorEntity);
    }

    @Override
    public void setData(TimeLineSelectorEntity timeLineSelectorEntity) {
        mView.setData(timeLineSelectorEntity);
        // The view starts on page 0 without animation. The time selector visibility is set to
        // match that starting page.
        setCurrentPage(DEFAULT_SHOW_PAGE, false);
        onChange(DEFAULT_SHOW_PAGE);
        timeLineSelectorView.setTvBackClickListener(this);
        timeLineSelectorView.setTvBackClickListener(this);
        timeLineSelectorView.setTimeSelectorClickListener(this);
        setViewPagerChangeListener();

        StaticsUtils.recordEvent(mContext, "omnibus_timeline_view");
    }

    private void setCurrentPage(int position, boolean smoothScroll) {
        // Nothing is switched when no view exists yet.
        if (mView == null) return;

        timeLineSelectorView.setCurrentPage(position, smoothScroll);
        timeLineSelectorView.setOnIndicatorChangeListener(this);
        timeLineSelectorView.setOnTabItemClickListener(this);
    }

    @Override
    public void showNoData() {
    }

    @Override
    public void updatePlayState(int state) {
    }

    @Override
    public void onChange(int position) {
        // Only the timeline tab uses the time selector, so any other position hides it.
        if (position == 0) {
            timeLineSelectorView.showTimeSelector(true);
        } else {
            timeLineSelectorView.showTimeSelector(false);
        }
    }

    @Override
    public void onClick(int position, boolean isDoubleClick) {
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the Activity, which requires an Activity context. The selector
        // icon opens the picker and logs the click.
        switch (v.getId()) {
            case R.id.tv_back:
                ((Activity) mContext).finish();
                break;
            case R.id.iv_time_selector:
                showTimePicker();
                StaticsUtils.recordEvent(mContext, "filter_time_click");
                break;
            default:
        }
    }

    private void showTimePicker() {
        // 365L keeps the product in long arithmetic. 365 * 24 * 60 * 60 * 1000 = 31,536,000,000
        // already exceeds int range, and doubling it gives 63,072,000,000 ms, about two years back
        // with leap days ignored.
        Long startTime = System.currentTimeMillis() - (365L * 24 * 60 * 60 * 1000 * 2);
        Long endTime = System.currentTimeMillis();
        
        TimePicker mTimePicker = TimeSelectorUtils.showTimePicker(mContext, startTime, endTime, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePicker picker, Date date) {

            }
        });
        // ColorDrawable(0) is fully transparent, so only the picker content draws on the dialog
        // window.
        mTimePicker.getPickerDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        TimePickBar timePickBar = new TimePickBar(mTimePicker.getRootLayout());
        // The picker's first child is swapped for the custom top bar only when such a child
        // exists.
        if (mTimePicker.getRootLayout().getChildAt(0) != null) {
            mTimePicker.getRootLayout().removeViewAt(0);
            mTimePicker.getRootLayout().addView(timePickBar.getTopBarView()); 
        }
        
        mTimePicker.show();   
        
        // The custom bar's confirm button only closes the dialog.
        timePickBar.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePicker.getPickerDialog().dismiss();
            }
        });
        
    }

    private void setViewPagerChangeListener() {
        timeLineSelectorView.setViewPagerChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 logs a timeline view and any other page logs an editor view.
                if (position == 0) {
                    StaticsUtils.recordEvent(mContext, "omnibus_timeline_view");
                } else {
                    StaticsUtils.recordEvent(mContext, "omnibus_editor_manage_view");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
