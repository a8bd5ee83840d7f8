/*
 * Checks IronCardView and its card helpers under Robolectric: a laid-out view must hold five image
 * cards that show the default channel drawable, and a card switch is run while one card is
 * missing.
 */
package com.calrolix.ironcard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrolix.ironcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The card view lays out its five cards, each showing the placeholder picture from src/main/res. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IronCardViewTest {
    @Test
    public void cardsShowTheDefaultChannelPicture() {
        IronCardView view = new IronCardView(RuntimeEnvironment.getApplication());
        // Exact 1080 by 1920 specs and a matching layout give the view a size before its children
        // are checked.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);

        assertEquals(5, view.getChildCount());
        for (int i = 0; i < view.getChildCount(); i++) {
            ImageView card = (ImageView) view.getChildAt(i);
            assertEquals(R.drawable.ic_channel_default, shadowOf(card.getDrawable()).getCreatedFromResId());
            // A positive intrinsic width shows the resource was decoded into a real picture, not
            // an empty drawable.
            assertTrue(card.getDrawable().getIntrinsicWidth() > 0);
        }
    }

    @Test
    public void switchWithAnEmptySlotLeavesImagesLoading() {
        Application app = RuntimeEnvironment.getApplication();
        CardPositionHelper positions = new CardPositionHelper();
        positions.init(new FrameLayout(app));
        // Removes the card at the TOP_FIRST position from the helper's current cards, so the
        // switch below runs with that slot empty.
        positions.getCurrentCards().remove(positions.getCardItemByZ(CardPositionHelper.TOP_FIRST));
        CardAnimHelper anim = new CardAnimHelper(app, positions);
        anim.doSwitch(new DefaultTouchHelper(app, positions.getCurrentCards(), positions, anim));
        // After the switch, Glide requests for the application must not stay paused.
        assertFalse(Glide.with(app).isPaused());
    }
}
