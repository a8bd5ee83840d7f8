/*
 * Tap handling works from what the PinnedHeaderItemDecoration drew on the last frame. A down
 * inside its pinned rectangle is intercepted, so the row beneath never gets the gesture and the
 * rest of it comes to onTouchEvent. There a release calls the listener with the pinned position,
 * while a move past the touch slop turns the gesture back into an ordinary scroll. Nothing is
 * intercepted unless both a listener and the decoration are present.
 */
package com.talderex.radio.component.pinrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.talderex.radio.newview.view.ErebusRecyclerView;

/**
 * RecyclerView whose pinned header (drawn by a PinnedHeaderItemDecoration) can be tapped: a tap on
 * it goes to the OnPinnedHeaderClickListener with the header's adapter position instead of the row
 * beneath. Inside a sliding container (setVgContainer) it scrolls like an ErebusRecyclerView.
 */
public class PinnedHeaderRecyclerView extends ErebusRecyclerView {

    public interface OnPinnedHeaderClickListener {
        void onPinnedHeaderClick(int adapterPosition);
    }

    private OnPinnedHeaderClickListener onPinnedHeaderClickListener;
    /**
     * How far a finger may move before a tap on the header counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * True from a down on the header until release, cancel or a drag; while true, onTouchEvent
     * handles events itself instead of the list.
     */
    private boolean downOnHeader;

    public PinnedHeaderRecyclerView(Context context) {
        this(context, null);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPinnedHeaderClickListener(OnPinnedHeaderClickListener listener) {
        onPinnedHeaderClickListener = listener;
    }

    private PinnedHeaderItemDecoration findDecoration() {
        for (int i = 0; i < getItemDecorationCount(); i++) {
            if (getItemDecorationAt(i) instanceof PinnedHeaderItemDecoration) {
                return (PinnedHeaderItemDecoration) getItemDecorationAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        PinnedHeaderItemDecoration decoration = findDecoration();
        if (onPinnedHeaderClickListener != null && decoration != null && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            downOnHeader = decoration.getPinnedPosition() >= 0
                    && decoration.getPinnedRect().contains((int) downX, (int) downY);
            if (downOnHeader) {
                // Intercepting the down sends it to this view's onTouchEvent, whose default branch
                // returns true, so the rest of the gesture follows it here.
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!downOnHeader) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
                    // a drag that starts on the header scrolls the list
                    downOnHeader = false;
                    // The list never saw the original down, so a copy placed at the down point is
                    // fed to it first; its scroll is then measured from where the finger went
                    // down.
                    MotionEvent down = MotionEvent.obtain(e);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.setLocation(downX, downY);
                    super.onTouchEvent(down);
                    down.recycle();
                    return super.onTouchEvent(e);
                }
                // Moves within the slop keep the tap alive.
                return true;
            case MotionEvent.ACTION_UP:
                downOnHeader = false;
                PinnedHeaderItemDecoration decoration = findDecoration();
                if (decoration != null && decoration.getPinnedPosition() >= 0) {
                    // Reads the position drawn now, not the one saved at the down.
                    onPinnedHeaderClickListener.onPinnedHeaderClick(decoration.getPinnedPosition());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                downOnHeader = false;
                return true;
            default:
                return true;
        }
    }
}
