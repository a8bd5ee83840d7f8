/*
 * A RecyclerView that follows finger movement and calls a TopAndDropDownListener while the first
 * item is fully visible. dispatchTouchEvent records the Y of each move event before normal
 * handling. doTopAndDropDown then asks the LinearLayoutManager whether position 0 is completely
 * shown. The layout manager is captured by overriding setLayoutManager, and only a
 * LinearLayoutManager enables the check.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.utils.LogUtils;

/**
 * 扩展了RecyclerView的功能--支持下拉上拉监听
 */
public class MyRecyclerView extends RecyclerView {

    private Context context;
    //记录上次触摸的Y坐标
    private float lastY = 0;

    private float currentY = 0;

    /**
     * The Y change between the last two move events. For example, 150 − 120 = 30 when the finger
     * moves down by 30 px.
     */
    private float dy = 0;
    /**
     * 布局管理器
     */
    private RecyclerView.LayoutManager layoutManager;

    private TopAndDropDownListener topAndDropDownListener;

    public MyRecyclerView(Context context) {
        super(context);
        init();
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        context = getContext();
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Enabling turns fixed size off and nested scrolling on; disabling does the reverse.
     */
    public void setScrollEnable(boolean enable) {
        boolean hasFixed = !enable;
        this.setHasFixedSize(hasFixed);
        this.setNestedScrollingEnabled(enable);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.e("ev.getY()===>" + ev.getY());
                currentY = ev.getY();
                // A value of 0 stands for "no previous move", so the first move gives a dy of 0. A
                // real touch at Y 0 is treated the same way.
                if (lastY == 0) lastY = currentY;
                dy = currentY - lastY;
                lastY = currentY;
                // Runs on every move in either direction, so the listener can be called many times
                // during one drag at the top.
                doTopAndDropDown(ev);
                break;
        }

        // The event always goes on to normal RecyclerView handling, whatever the listener did.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }
    private boolean doTopAndDropDown(MotionEvent e) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            //获取可视的第一个view
            int topPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully shown, which
            // also counts as not being at the top.
            if (topPosition != 0) {
                // 如果不是第一个
                // 第一个完整的position不等于0的时候
                return false;
            }
            lastY = currentY;
            if (topAndDropDownListener == null) {
                return false;
            }
            topAndDropDownListener.call();
            return true;
        }
        return false;
    }

    /**
     * 设置屏幕滚动的监听
     */
    public void setTopAndDropDownListener(TopAndDropDownListener topAndDropDownListener) {
        this.topAndDropDownListener = topAndDropDownListener;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Kept so that doTopAndDropDown can test for a LinearLayoutManager; with any other manager
        // the listener is never called.
        this.layoutManager = layout;
    }

    interface TopAndDropDownListener {

        void call();
    }
}
