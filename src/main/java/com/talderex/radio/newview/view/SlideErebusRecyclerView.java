/*
 * Lets a vertical list sit inside a slidable container and decides, on each touch move, whether
 * the container may intercept the gesture. Once setVgContainer has been called, each down event
 * blocks the container. A vertical move releases the container when the first item is fully
 * visible and the finger is below its down point. A move above the down point with the first item
 * visible blocks or releases it according to the setSliderAtTop flag.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SlideErebusRecyclerView extends RecyclerView {

    // 记录当前Y坐标
    private int currentY;
    //最后一次事件记录的X坐标
    private int lastX;
    //最后一次事件记录的Y坐标
    private int lastY;
    //Slider是否处于顶部标识
    private boolean isSliderAtTop;
    /**
     * Parent whose interception is toggled; while it is null the list behaves as a plain
     * RecyclerView.
     */
    private ViewGroup vgContainer;

    public SlideErebusRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SlideErebusRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideErebusRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVgContainer(ViewGroup vgContainer) {
        this.vgContainer = vgContainer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (vgContainer != null) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is stored in both currentY and lastY, and moves are measured
                    // from it because lastX and lastY are not updated on move. For example, down
                    // at y=300 and a move to y=340 with the first item visible lets the container
                    // intercept.
                    currentY = (int) e.getY();
                    lastX = (int) e.getX();
                    lastY = (int) e.getY();
                    vgContainer.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = x - lastX;
                    int deltaY = y - lastY;

                    // Moves that are more horizontal than vertical leave the last request to the
                    // container in place.
                    if (Math.abs(deltaX) <= Math.abs(deltaY)) {
                        // 垂直方向
                        if (isVisibleFirstItem()) {
                            // 当前视图列表中第一个完全可视结果是第一个Item结果
                            if (y > currentY) {
                                // 允许容器拦截处理ACTION_MOVE
                                vgContainer.requestDisallowInterceptTouchEvent(false);
                            } else {
                                // 根据Slider是否处于顶部决定是否禁止容器拦截
                                vgContainer.requestDisallowInterceptTouchEvent(isSliderAtTop);
                            }
                        } else {
                            // 中间状态
                            vgContainer.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return super.dispatchTouchEvent(e);
    }

    private boolean isVisibleFirstItem() {
        // Requires a LinearLayoutManager or a subclass of it; any other manager throws
        // ClassCastException here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    private boolean isVisibleLastItem() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int index = layoutManager.findLastCompletelyVisibleItemPosition();
        int total = layoutManager.getItemCount();
        return index == total - 1;
    }

    public void setSliderAtTop(boolean sliderAtTop) {
        this.isSliderAtTop = sliderAtTop;
    }
}
