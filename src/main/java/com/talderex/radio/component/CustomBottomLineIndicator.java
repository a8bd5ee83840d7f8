/*
 * Tab strip for a ViewPager: a horizontal row of title TextViews with a single line beneath that
 * slides between tab centers as pages scroll. setIndicators builds one tab per title and places
 * the line under the first. setViewPager attaches a page listener that works out scroll direction
 * from position plus offset and moves the line from the last target tab toward the selected one.
 * The same listener recolors the tabs when a page is selected. Tapping a tab reports the tap and
 * switches the pager's page.
 */
package com.talderex.radio.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CustomBottomLineIndicator extends LinearLayout implements View.OnClickListener{
    public interface OnIndicatorScrollListener {
        void onScroll(int position);
    }

    public interface OnIndicatorChangeListener {
        void onChange(int position);
    }

    public interface OnTabItemClickListener {
        void onClick(int position,boolean isCurrent);
    }

    private Context context;
    private LinearLayout llContainer;
    private LinearLayout llTextContainer;
    private View vLine;
    private LinearLayout.LayoutParams lineLayoutParams;

    private ViewPager viewPager;
    private OnIndicatorChangeListener onIndicatorChangeListener;
    private OnIndicatorScrollListener scrollListener;

    private List<String> titles;

    /**
     * Tab index the line moves away from during a scroll; updateLineState measures the line's
     * offset from this tab's center.
     */
    private int lastTargetPosition = 0;

    private String TAG = this.getClass().getSimpleName();

    private float textSize = 18;
    /**
     * Page the line is heading to, updated on every scroll step. onClick compares a tapped index
     * with it to set isCurrent.
     */
    private int selectedIndicator = 0;
    /**
     * Previous position + offset sum; comparing the new sum with it tells forward scrolling from
     * backward.
     */
    private float mLastPositionOffsetSum;
    private OnTabItemClickListener onTabItemClickListener;

    public CustomBottomLineIndicator(Context context) {
        super(context);
        this.iniComponent(context);
    }

    public CustomBottomLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.iniComponent(context);
    }

    public CustomBottomLineIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.iniComponent(context);
    }

    private void iniComponent(Context context) {
        this.context = context;

        titles = new ArrayList<>();

        this.setOrientation(LinearLayout.VERTICAL);
        // Wraps its width, so the strip is only as wide as its tabs.
        this.addView(getIndicatorContainer(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private LinearLayout getIndicatorContainer(){
    	llContainer = new LinearLayout(context);
    	llContainer.setClickable(true);
    	llContainer.setOrientation(LinearLayout.VERTICAL);
    	// Bottom gravity keeps the titles and line at the bottom edge when the strip is taller
    	// than its content.
    	llContainer.setGravity(Gravity.BOTTOM);
    	LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	llContainer.setLayoutParams(layoutParams);
        llTextContainer = new LinearLayout(context);
        llTextContainer.setClickable(true);
        llTextContainer.setOrientation(LinearLayout.HORIZONTAL);
        llTextContainer.setGravity(Gravity.BOTTOM);
        LayoutParams textContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llTextContainer.setLayoutParams(textContainerLayoutParams);
    	vLine = new View (context);
    	// Line width, height and top gap come from dimension resources. There is a single line
    	// view for all tabs, moved with setX.
    	lineLayoutParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.width_v_line),
                (int)getResources().getDimension(R.dimen.height_v_line));
    	lineLayoutParams.topMargin = (int)getResources().getDimension(R.dimen.margin_top_v_line);
    	vLine.setLayoutParams(lineLayoutParams);
        vLine.setBackgroundResource(R.drawable.bg_indicator_line);
        llContainer.addView(llTextContainer);
        llContainer.addView(vLine);
    	return llContainer;

    }

    public void setIndicators(List<String> titles) {
        // Null or empty lists are ignored and the previous titles stay. Tabs are appended to the
        // row, and nothing already there is removed first.
        if (titles != null && titles.size()!=0) {
            this.titles = titles;

            for (int i = 0; i < titles.size(); i++) {
                initItem(i, titles.get(i), R.color.color_tab_unselected);
            }
            initLineState(0);
        }
    }

    private void initItem(int position, String title, int colorId) {
        TextView mTitle = new TextView(context);
        mTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        mTitle.setOnClickListener(this);
        mTitle.setIncludeFontPadding(false);
        // The tag holds the index, which onClick parses back to choose the page.
        mTitle.setTag(position);
        mTitle.setText(title);
        mTitle.setTextColor(ContextCompat.getColorStateList(context, colorId));
        // Uses the size current at creation, so calling setTextSize before setIndicators sets it
        // for all new tabs.
        mTitle.setTextSize(textSize);
        mTitle.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llTextContainer.addView(mTitle, layoutParams);
    }

    public void setTextMargins(int value){
    	int count = llTextContainer.getChildCount();
    	
    	// Stops at count - 1, so the last tab gets no right margin; with 3 tabs, only tabs 0 and 1
    	// get the gap.
    	for (int i=0; i<count-1;i++){
    		TextView textView = (TextView)(llTextContainer.getChildAt(i));
    		ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams)textView.getLayoutParams();
    		lParams.setMargins(0, 0, value, 0);
    	}
    }

    public void setHeight(int height){
        // Applies only once tabs exist; before setIndicators it does nothing.
        if (null!=llTextContainer&&llTextContainer.getChildCount() != 0 ){
            llTextContainer.getLayoutParams().height = height;
        }
    }

    public void setTextSize(float size){
        // Stored for tabs created later and applied to each existing tab.
        textSize = size;
        if (null!= llTextContainer&&llTextContainer.getChildCount()>0){
            int count = llTextContainer.getChildCount();
            int i=0;
            while (i<count) {
                setCurrentTextSize(i, size);
                i++;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Relies on the Integer index tag that initItem sets on each tab.
        int position = Integer.parseInt(view.getTag().toString());
        if (null!=onTabItemClickListener){
            // isCurrent is true when the tapped tab equals the page the line last headed to.
            onTabItemClickListener.onClick(position,selectedIndicator == position);
        }
        // setViewPager must have run before any tab is tapped, or viewPager is null here.
        viewPager.setCurrentItem(position);
    }

    public void setSelectedIndicator(int position, float positionOffset) {
        selectedIndicator = position;
        updateLineState(position, positionOffset);
    }

    public void initLineState(int position){
        updateSelectedItem(position);
        // Posted so the line is placed after layout, when tab x and width are measured; run
        // immediately, they could still read 0.
        vLine.post(() -> vLine.setX(getLineX(position)));
    }
    

    private void updateLineState(int position, float positionOffset) {
        // Both indices must name existing tabs; otherwise getChildAt returns null and the reads
        // below throw.
        View from_view = llTextContainer.getChildAt(lastTargetPosition);
        View to_view = llTextContainer.getChildAt(position);

        float from_view_center_x = from_view.getX() + from_view.getWidth() / 2f;
        float to_view_center_x = to_view.getX() + to_view.getWidth() / 2f;

        float distance = to_view_center_x - from_view_center_x;

        // Starts from the line's spot under the last target tab and moves a fraction of the
        // distance between centers. With centers at 50 and 150 and offset 0.4, the line ends up 40
        // px right of that spot.
        vLine.setX(getLineX(lastTargetPosition) + positionOffset * distance);
    }

    private float getLineX(int position){
        View child = llTextContainer.getChildAt(position);
        // A missing tab puts the line at x 0.
        if (child == null) { return 0f; }

        TextView tv = (TextView) child;
        return tv.getX() + tv.getWidth() / 2f - vLine.getWidth() / 2f;
    }
    
    private void updateSelectedItem(int position) {
        for (int i = 0; i < llTextContainer.getChildCount(); i++) {
            TextView child = (TextView) llTextContainer.getChildAt(i);
            // The selected tab turns bold in the selected color and every other tab is reset, so
            // only one tab is highlighted.
            if (i == position) {
                child.setTextColor(getResources().getColor(R.color.color_tab_selected));
                child.setTypeface( Typeface.defaultFromStyle(Typeface.BOLD) );
            } else {
                child.setTextColor(getResources().getColor(R.color.color_tab_unselected));
                child.setTypeface( Typeface.defaultFromStyle(Typeface.NORMAL) );
            }
        }
    }

    private void setCurrentTextSize(int position,float size) {
        TextView child = (TextView) llTextContainer.getChildAt(position);
        child.setTextSize(size);
    }

    // getter and setter

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Continuous scroll position; page 1 with offset 0.3 gives 1.3.
                float positionOffsetSum = position + positionOffset;

                boolean isScrollForward = mLastPositionOffsetSum <= positionOffsetSum;

                int selectedPosition;
                float targetPositionOffset;
                int targetPosition;

                // No movement since the last call, so there is nothing to redraw.
                if (positionOffsetSum == mLastPositionOffsetSum) {
                    return;
                } else if (isScrollForward) {
                    // Forward from page 1 at offset 0.3 gives selected 2, target 1 and offset 0.3,
                    // so the line sits 30% of the way from tab 1 to tab 2. Settled on page 2 at
                    // offset 0 gives selected 2, target 1 and offset 1, so the line sits fully
                    // under tab 2.
                    selectedPosition = positionOffset == 0f ? position : position + 1;
                    targetPosition = selectedPosition - 1;
                    targetPositionOffset = positionOffset == 0f ? 1f : positionOffset;
                } else {
                    // Going back from page 2 with position 1 and offset 0.7 gives selected 1,
                    // target 2 and offset 0.3, so the line sits 30% of the way from tab 2 toward
                    // tab 1.
                    selectedPosition = position;
                    targetPosition = position + 1;
                    targetPositionOffset = 1 - positionOffset;
                }

                if (targetPosition != lastTargetPosition) {
                    lastTargetPosition = targetPosition;
                }

                // Rounds to two decimals; 0.456 gives 46 / 100 = 0.46.
                setSelectedIndicator(selectedPosition, Math.round(targetPositionOffset * 100) / 100f);

                // Saved only after a real move, since the equal case returned earlier.
                mLastPositionOffsetSum = positionOffsetSum;

                if (scrollListener == null) { return; }

                // Receives the pager's left page index, not selectedPosition.
                scrollListener.onScroll(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Tab colors change here on selection, while the line follows every scroll step
                // separately.
                updateSelectedItem(position);
                L.e(TAG,"onPageSelected===="+">"+position);
                if (null!=onIndicatorChangeListener){
                    onIndicatorChangeListener.onChange(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOnIndicatorChangeListener(OnIndicatorChangeListener onIndicatorChangeListener) {
        this.onIndicatorChangeListener = onIndicatorChangeListener;
    }

    public void setIndicatorScrollListener(OnIndicatorScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener;
    }
}
