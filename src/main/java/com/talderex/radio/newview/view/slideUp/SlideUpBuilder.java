package com.talderex.radio.newview.view.slideUp;

import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SlideUp for a panel view.
 */
public class SlideUpBuilder {
    final View sliderView;
    SlideUp.State startState = SlideUp.State.HIDDEN;
    int startGravity = Gravity.BOTTOM;
    float touchableAreaDp = 300;
    View alsoScrollView;
    final List<SlideUp.Listener> listeners = new ArrayList<>();

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        this.startState = startState;
        return this;
    }

    /**
     * Gravity.BOTTOM slides the panel down out of sight, Gravity.TOP slides it up.
     */
    public SlideUpBuilder withStartGravity(int gravity) {
        this.startGravity = gravity;
        return this;
    }

    public SlideUpBuilder withTouchableAreaDp(float touchableAreaDp) {
        this.touchableAreaDp = touchableAreaDp;
        return this;
    }

    /**
     * Drags on this view move the panel (instead of drags on the panel itself).
     */
    public SlideUpBuilder withSlideFromOtherView(View view) {
        this.alsoScrollView = view;
        return this;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    public SlideUp build() {
        return new SlideUp(this);
    }
}
