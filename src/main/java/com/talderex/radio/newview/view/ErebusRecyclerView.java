/*
 * A RecyclerView that, once given an outer container, decides on each touch event whether that
 * container may intercept the gesture. A press blocks interception. A move that is at least as
 * vertical as it is horizontal releases the container only in two cases: the list already shows
 * its first item and the finger moves down, or it shows its last item and the finger moves up. In
 * every other such move interception stays blocked. After that decision, each event still goes
 * through the normal RecyclerView dispatch.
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

public class ErebusRecyclerView extends RecyclerView {

    /**
     * While this is null, no interception decisions are made and every event passes straight
     * through.
     */
    private ViewGroup vgContainer;

    /**
     * These are set only on ACTION_DOWN, so each move is measured from the press point and not
     * from the previous move.
     */
    private int lastX;
    private int lastY;

    private int currentY;

    public ErebusRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ErebusRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ErebusRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVgContainer(ViewGroup viewGroup) {
        this.vgContainer = viewGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (vgContainer != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentY = (int) ev.getY();
                    lastX = (int) ev.getX();
                    lastY = (int) ev.getY();
                    vgContainer.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int disX = x - lastX;
                    int disY = y - lastY;
                    // Mostly horizontal moves keep the earlier decision. Example: a press at
                    // (100,100) and a move to (130,110) give 30 > 10, so nothing changes.
                    if (Math.abs(disX) <= Math.abs(disY)) {
                        if (isVisibleFirstItem() && y > currentY) {
                            //当前是滑动到第一条，后面是由上至下。父容器拦截
                            vgContainer.requestDisallowInterceptTouchEvent(false);
                        } else if (isVisibleLastItem() && y < currentY) {
                            //当前是滑动到最后一条，后面是由下至上。父容器拦截
                            vgContainer.requestDisallowInterceptTouchEvent(false);
                        } else {

                            vgContainer.requestDisallowInterceptTouchEvent(true);
                        }
                    }

                    break;
            }
        }

        return super.dispatchTouchEvent(ev);

    }

    /**
     * True only when adapter position 0 is fully visible, so a partly hidden first row does not
     * count as the top. The cast requires the layout manager to be a LinearLayoutManager.
     */
    private boolean isVisibleFirstItem() {
        LinearLayoutManager linearManager = (LinearLayoutManager) getLayoutManager();
        int first_item = linearManager.findFirstCompletelyVisibleItemPosition();

        return first_item == 0;
    }

    /**
     * For an empty list, both sides are -1: the finder returns NO_POSITION and 0 - 1 = -1, so this
     * returns true.
     */
    private boolean isVisibleLastItem() {
        LinearLayoutManager linearManager = (LinearLayoutManager) getLayoutManager();
        int last_item = linearManager.findLastCompletelyVisibleItemPosition();

        return last_item == linearManager.getItemCount() - 1;
    }

}
