/*
 * Drives the animations of a five-card stack, whose slots and per-slot layout params come from
 * CardPositionHelper. doSwitch pushes the middle card up and moves every card one slot on. doBan
 * slides the middle card out and pulls the bottom cards forward. doDownBack bounces the middle
 * card down and back, and updateCardMode re-lays out every slot for a new mode. Each gesture sets
 * a DefaultTouchHelper status that makes a repeat call return early, and its last animation
 * callback sets the status back to IDLE. The switch and ban end callbacks share isLoadingChannel,
 * so their listener is told once until updateChannelData reports new data.
 */
package com.calrolix.ironcard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.calrolix.common.ImageUtils;
import com.calrolix.ironcard.R;
import com.calrolix.ironcard.entity.CardItem;
import com.calrolix.ironcard.entity.CardLayoutParams;
import com.calrolix.ironcard.entity.ChannelInfo;
import com.calrolix.ironcard.interfaces.CardBanEndListener;
import com.calrolix.ironcard.interfaces.CardScrollBackListener;
import com.calrolix.ironcard.interfaces.CardSwitchEndListener;

public class CardAnimHelper {
    /**
     * 两列 横向扩散
     */
    public static final int DIFFUSION = 1;
    /**
     * 两列，下面两个卡片，上面三个卡片
     */
    public static final int FOLD = 2;

    /**
     * 直接竖着从上到下
     */
    public static final int VERTICAL = 3;

    /**
     * Tilt in degrees given to the middle card as doSwitch pushes it up.
     */
    private final float targetRotation = 6;
    /**
     * Tilt in degrees of the bottom-second card while it slides toward the middle during doSwitch.
     */
    private final float linkRotation = 4;
    /**
     * Tilt in degrees of the middle card during the downward leg of doDownBack.
     */
    private final float ROTATION_DOWN_BACK = 5;
    /**
     * False during topFirstCardMove's fade phase and true during its move phase. The one listener
     * shared by both phases reads it to tell which phase just ended.
     */
    private boolean topFirstAnimEnd = false;
    private CardSwitchEndListener switchEndListener;
    private CardBanEndListener banEndListener;//禁频

    /**
     * Stored by the gesture entry points and read by the end callbacks to reset the status and
     * build touch listeners. It must be set before any of those callbacks run.
     */
    private DefaultTouchHelper defaultTouchHelper;
    /**
     * Duration in milliseconds of each full step. topFirstCardMove splits it into one third and
     * two thirds.
     */
    private int animDuration = 300;

    private CardPositionHelper cardPositionHelper;
    /**
     * Set when a switch or ban end is reported to its listener and cleared only by
     * updateChannelData, so no further end is reported until new channel data arrives.
     */
    private boolean isLoadingChannel = false;
    private CardScrollBackListener cardScrollBackListener;
    /**
     * Tells doDownBack's end listener whether the down leg (true) or the return leg (false) has
     * just finished.
     */
    private boolean isDownAnim = true;
    /**
     * Starts at 1, the DIFFUSION value. updateCardMode records each mode it is given here.
     */
    private int currentMode = 1;
    private Context context;

    public CardAnimHelper(Context context, CardPositionHelper cardPositionHelper) {
        this.context = context;
        this.cardPositionHelper = cardPositionHelper;
    }

    /**
     * Starts a switch. The middle card rises one card width above the bottom-second card while the
     * bottom-second card slides halfway toward the middle card's x. When the rise ends,
     * switchingAnim moves all five cards. Only a call made while the status is already SWITCHING
     * returns early.
     */
    public void doSwitch(DefaultTouchHelper defaultTouchHelper) {

        // The helper is stored even when the call then returns early, because switchingAnim's end
        // callback reads the field.
        setDefaultTouchHelper(defaultTouchHelper);
        if (defaultTouchHelper.getCurrentStatus() == DefaultTouchHelper.STATUS_SWITCHING) {
            return;
        }
        CardItem middle = getTargetCardItem(CardPositionHelper.MIDDLE);
        CardItem bottomSecond = getTargetCardItem(CardPositionHelper.BOTTOM_SECOND);
        CardItem bottomFirst = getTargetCardItem(CardPositionHelper.BOTTOM_FIRST);
        CardItem topFirst = getTargetCardItem(CardPositionHelper.TOP_FIRST);
        CardItem topSecond = getTargetCardItem(CardPositionHelper.TOP_SECOND);
        // If any slot is empty the method stops before image loading is paused and the status is
        // changed.
        if (middle == null || bottomSecond == null || bottomFirst == null || topFirst == null || topFirst == null || topSecond == null) {
            return;
        }
        ImageUtils.pauseTag(context);
        /*
         * 防止多次重复调用
         * */
        defaultTouchHelper.setCurrentStatus(DefaultTouchHelper.STATUS_SWITCHING);
        // The middle card loses its touch listener while it animates, and the card arriving in the
        // middle gets a new one in switchingAnim.
        middle.getView().setOnTouchListener(null);

        // Example: a bottom-second y of 500 and a card width of 300 give a target y of 200 for the
        // middle card.
        float newTY = bottomSecond.getView().getY() - cardPositionHelper.getCardWidth();

        // Halfway between the absolute x values: a bottom-second x of 40 and a middle x of 100
        // give 40 + |100 - 40| / 2 = 70.
        float newTX = (bottomSecond.getView().getX() + Math.abs(Math.abs(middle.getView().getX()) - Math.abs(bottomSecond.getView().getX())) / 2);
        // setListener(null) clears any callback left on this view's shared ViewPropertyAnimator,
        // so an earlier one does not fire when this slide ends.
        bottomSecond.getView().animate().x(newTX).rotation(linkRotation).setDuration(animDuration).setListener(null);

        // Only the middle card's end starts the next phase. Both animations use animDuration, so
        // they finish together.
        middle.getView().animate().y(newTY).rotation(targetRotation).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                switchingAnim(middle, bottomSecond, bottomFirst, topFirst, topSecond);
            }
        });
    }

    /**
     * Moves each card one slot on: middle to TOP_SECOND, topSecond to TOP_FIRST, bottomFirst to
     * BOTTOM_SECOND and bottomSecond to MIDDLE. topFirst fades and re-enters at BOTTOM_FIRST. The
     * bottomSecond callback finishes the switch.
     */
    private void switchingAnim(final CardItem middle, final CardItem bottomSecond, final CardItem bottomFirst, final CardItem topFirst, final CardItem topSecond) {
        moveAndUpdateData(middle, CardPositionHelper.TOP_SECOND);
        moveAndUpdateData(bottomFirst, CardPositionHelper.BOTTOM_SECOND);
        moveAndUpdateData(topSecond, CardPositionHelper.TOP_FIRST);
        topFirstCardMove(topFirst);
        // With this overload the callback replaces the params update, so the callback applies the
        // MIDDLE params itself.
        moveAndUpdateData(bottomSecond, CardPositionHelper.MIDDLE, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("CardAnimHelper","CardAnimHelper===> setOnTouchListener");
                bottomSecond.getView().setOnTouchListener(defaultTouchHelper.generateListener(bottomSecond.getView()));
                bottomSecond.updateCardLayoutParams(getTargetParams(CardPositionHelper.MIDDLE));
                // The status returns to IDLE and the paused Glide requests resume before the
                // switch listener is told.
                defaultTouchHelper.setCurrentStatus(DefaultTouchHelper.STATUS_IDLE);
                ImageUtils.resumeTag(context);
                switchEnd();
                // Removes this callback from the view's shared animator, so a later animation on
                // this view that sets no listener does not run it again.
                bottomSecond.getView().animate().setListener(null);
            }
        });
    }

    /**
     * Bounces the middle card down by a fifth of the card width with a ROTATION_DOWN_BACK tilt,
     * then back to its start y with zero rotation. A card must be in the MIDDLE slot and a
     * CardScrollBackListener must be set beforehand.
     */
    public void doDownBack(final DefaultTouchHelper defaultTouchHelper) {
        this.defaultTouchHelper = defaultTouchHelper;
        //是否是下滑动画下滑，还是被切换
        if (defaultTouchHelper.getCurrentStatus() == DefaultTouchHelper.STATUS_BACKING) {
            return;
        }
        // Marks the down leg, which the end listener below reads.
        isDownAnim = true;
        defaultTouchHelper.setCurrentStatus(DefaultTouchHelper.STATUS_BACKING);
        final CardItem middle = getTargetCardItem(CardPositionHelper.MIDDLE);
        downBackListener();
        // The start y is captured so the return leg goes back to it.
        final float sourceY = middle.getView().getY();
        // Example: a card width of 300 moves the card 60 down.
        float newV = sourceY + cardPositionHelper.getCardWidth() / 5;
        // View.animate() returns the same ViewPropertyAnimator each time, so this listener stays
        // attached for the return leg it starts. It runs twice: first after the down leg with
        // isDownAnim true, then after the return leg with isDownAnim false.
        middle.getView().animate().y(newV).rotation(ROTATION_DOWN_BACK).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Second run: the return leg is done, so the status goes back to IDLE.
                if (!isDownAnim) {
                    defaultTouchHelper.setCurrentStatus(DefaultTouchHelper.STATUS_IDLE);
                } else {
                    middle.getView().animate().y(sourceY).rotation(0).setDuration(animDuration);

                    isDownAnim = false;
                    // backEnd fires when the down leg ends, while the card is starting back, not
                    // after it has returned.
                    cardScrollBackListener.backEnd();
                }
            }
        });
    }

    private void downBackListener() {

    }

    /**
     * Slides the middle card out to the left and moves the bottom cards forward. Because ban and
     * switch both use STATUS_SWITCHING, a call made while either is running returns early.
     */
    public void doBan(DefaultTouchHelper defaultTouchHelper) {
        if (defaultTouchHelper.getCurrentStatus() == DefaultTouchHelper.STATUS_SWITCHING) {
            return;
        }
        defaultTouchHelper.setCurrentStatus(DefaultTouchHelper.STATUS_SWITCHING);
        setDefaultTouchHelper(defaultTouchHelper);
        CardItem middle = getTargetCardItem(CardPositionHelper.MIDDLE);
        middleCardBanMove(middle);
    }

    /**
     * Runs after the slid-out card has jumped to the future params. bottomFirst moves to
     * BOTTOM_SECOND, the middle card to BOTTOM_FIRST and bottomSecond to MIDDLE, and the end of
     * that last move finishes the ban. The top cards stay where they are.
     */
    private void doBanEndAnim() {
        CardItem middle = getTargetCardItem(CardPositionHelper.MIDDLE);
        CardItem bottomSecond = getTargetCardItem(CardPositionHelper.BOTTOM_SECOND);
        CardItem bottomFirst = getTargetCardItem(CardPositionHelper.BOTTOM_FIRST);
        CardItem topFirst = getTargetCardItem(CardPositionHelper.TOP_FIRST);
        CardItem topSecond = getTargetCardItem(CardPositionHelper.TOP_SECOND);
        moveAndUpdateData(bottomFirst, CardPositionHelper.BOTTOM_SECOND);
        moveAndUpdateData(middle, CardPositionHelper.BOTTOM_FIRST);
        moveAndUpdateData(bottomSecond, CardPositionHelper.MIDDLE, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Applies the MIDDLE params here because the custom listener replaces
                // moveAndUpdateData's own update.
                bottomSecond.updateCardLayoutParams(getTargetParams(CardPositionHelper.MIDDLE));
                defaultTouchHelper.setCurrentStatus(DefaultTouchHelper.STATUS_IDLE);
                bottomSecond.getView().setOnTouchListener(defaultTouchHelper.generateListener(bottomSecond.getView()));
                banEnd();
            }
        });
    }

    /**
     * Tells the ban listener once per batch of channel data; later ends are ignored until
     * updateChannelData clears isLoadingChannel.
     */
    private void banEnd() {
        if (banEndListener == null) {
            return;
        }
        if (isLoadingChannel) {
            return;
        }
        isLoadingChannel = true;
        banEndListener.banEnd();
    }

    /**
     * Unbinds the middle card's touch listener and slides the card left by one card width with an
     * ease-in-out curve. It then places the card at the future params, resets its image and starts
     * doBanEndAnim.
     */
    private void middleCardBanMove(final CardItem middle) {
        middle.getView().setOnTouchListener(null);

        final CardLayoutParams futureParams = cardPositionHelper.getFutureParams();

        // Example: a card width of 300 animates translationX from 0 to -300, relative to the
        // card's laid-out position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(middle.getView(), "translationX", new float[]{0, -cardPositionHelper.getCardWidth()});
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                middle.getView().setX(futureParams.getvX());
                middle.getView().setY(futureParams.getvY());
                middle.getView().setRotation(futureParams.getvRotation());
                clearChannelData(middle);
                doBanEndAnim();
            }
        });
        animator.setDuration(animDuration).start();
    }

    /**
     * Runs two phases with one listener on the view's shared animator. First the card fades to
     * alpha 0 while tilting to four thirds of its rotation. Then it jumps to the future params at
     * full alpha and moves to the BOTTOM_FIRST params. With animDuration 300, the phases take 100
     * ms and 200 ms.
     */
    private void topFirstCardMove(final CardItem topFirst) {

        final CardLayoutParams futureParams = cardPositionHelper.getFutureParams();
        final CardLayoutParams bottomFirstParams = getTargetParams(CardPositionHelper.BOTTOM_FIRST);

        // Example: a rotation of 6 becomes 8 during the fade.
        topFirst.getView().animate().rotation(topFirst.getCardLayoutParams().getvRotation() * 4 / 3).alpha(0).setDuration(animDuration / 3).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Second run, after the move: the flag is reset for the next switch and the
                // BOTTOM_FIRST params are stored in the item.
                if (topFirstAnimEnd) {
                    topFirstAnimEnd = false;
                    topFirst.updateCardLayoutParams(bottomFirstParams);
                    return;
                }
                // First run, after the fade: the image is reset while the card is invisible. The
                // flag is set before the move starts, so the move's end takes the branch above.
                clearChannelData(topFirst);
                topFirstAnimEnd = true;
                topFirst.getView().setX(futureParams.getvX());
                topFirst.getView().setY(futureParams.getvY());
                topFirst.getView().setRotation(futureParams.getvRotation());
                topFirst.getView().setAlpha(1);

                // No setListener call here, so the fade's listener runs again when this move ends.
                topFirst.getView().animate().
                        x(bottomFirstParams.getvX()).
                        y(bottomFirstParams.getvY()).
                        z(2).
                        rotation(bottomFirstParams.getvRotation()).
                        setDuration(animDuration / 3 * 2);
            }
        });
    }

    /**
     * Cancels any Glide load into the card and shows the default channel image; the card view must
     * be an ImageView.
     */
    private void clearChannelData(CardItem item) {
        ImageUtils.cancel(context,(ImageView) item.getView(), R.drawable.ic_channel_default);
        ((ImageView) item.getView()).setImageResource(R.drawable.ic_channel_default);
    }

    /**
     * Animates the card to the slot's params, using the slot number as the view's z. At the end it
     * reads the slot's params again, stores them in the item and sets the view's x, y, z and
     * rotation from them, so z becomes the params' vZ. A null card is skipped.
     */
    private void moveAndUpdateData(final CardItem cardItem, final int toCardZ) {
        if (cardItem == null) {
            return;
        }
        final CardLayoutParams targetParams = getTargetParams(toCardZ);
        cardItem.getView().animate().x(targetParams.getvX()).y(targetParams.getvY()).z(toCardZ).rotation(targetParams.getvRotation()).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cardItem.updateCardLayoutParams(getTargetParams(toCardZ));
            }
        });
    }

    /**
     * Same move, but the caller's listener replaces the params update, so the caller must store
     * the slot params itself.
     */
    private void moveAndUpdateData(final CardItem cardItem, final int toCardZ, AnimatorListenerAdapter listenerAdapter) {
        if (cardItem == null) {
            return;
        }
        final CardLayoutParams targetParams = getTargetParams(toCardZ);
        cardItem.getView().animate().x(targetParams.getvX()).y(targetParams.getvY()).z(toCardZ).rotation(targetParams.getvRotation()).setDuration(animDuration).setListener(listenerAdapter);
    }

    private CardItem getTargetCardItem(int cardZ) {
        return cardPositionHelper.getCardItemByZ(cardZ);
    }

    private CardLayoutParams getTargetParams(int cardZ) {
        return cardPositionHelper.getCardParamsByZ(cardZ);
    }

    public void setDefaultTouchHelper(DefaultTouchHelper defaultTouchHelper) {
        this.defaultTouchHelper = defaultTouchHelper;
    }

    public DefaultTouchHelper getDefaultTouchHelper() {
        return defaultTouchHelper;
    }

    public void setSwitchEndListener(CardSwitchEndListener switchEndListener) {
        this.switchEndListener = switchEndListener;
    }

    public void setBanEndListener(CardBanEndListener banEndListener) {
        this.banEndListener = banEndListener;
    }

    public void setCardScrollBackListener(CardScrollBackListener listener) {
        this.cardScrollBackListener = listener;
    }

    /**
     * Shares isLoadingChannel with banEnd, so once either reports, neither reports again until
     * updateChannelData runs.
     */
    private void switchEnd() {
        if (switchEndListener == null) {
            return;
        }
        if (isLoadingChannel) {
            return;
        }
        isLoadingChannel = true;
        switchEndListener.switchEnd();
    }

    public void updateChannelData(ChannelInfo channelInfo) {
        updateChannelData(channelInfo, CardPositionHelper.MIDDLE);
    }

    /**
     * Clears isLoadingChannel even when channelInfo is null, so the next switch or ban end is
     * reported again. The card in slot z must exist and be an ImageView, and an empty pictureUrl
     * shows ic_channel_null at once.
     */
    public void updateChannelData(ChannelInfo channelInfo, int z) {
        isLoadingChannel = false;
        if (channelInfo == null) {
            return;
        }
        ImageUtils.displayImage(context,channelInfo.pictureUrl, ((ImageView) getTargetCardItem(z).getView()), R.drawable.ic_channel_null);
    }

    public void updateToDiffusion() {
        updateCardMode(DIFFUSION);
    }

    public void updateToFold() {
        updateCardMode(FOLD);
    }

    public void updateToVertical() {
        updateCardMode(VERTICAL);
    }

    /**
     * The items are fetched by slot before the positions are recomputed. Each card then animates
     * to the new params of its own slot over animDuration.
     */
    public void updateCardMode(int mode) {
        setCurrentMode(mode);
        final CardItem middle = getTargetCardItem(CardPositionHelper.MIDDLE);
        final CardItem bottomSecond = getTargetCardItem(CardPositionHelper.BOTTOM_SECOND);
        final CardItem bottomFirst = getTargetCardItem(CardPositionHelper.BOTTOM_FIRST);
        final CardItem topFirst = getTargetCardItem(CardPositionHelper.TOP_FIRST);
        final CardItem topSecond = getTargetCardItem(CardPositionHelper.TOP_SECOND);

        updateCardPosition(mode);
        moveAndUpdateData(middle, CardPositionHelper.MIDDLE);
        moveAndUpdateData(bottomSecond, CardPositionHelper.BOTTOM_SECOND);
        moveAndUpdateData(bottomFirst, CardPositionHelper.BOTTOM_FIRST);
        moveAndUpdateData(topFirst, CardPositionHelper.TOP_FIRST);
        moveAndUpdateData(topSecond, CardPositionHelper.TOP_SECOND);
    }

    /**
     * Any value other than VERTICAL, FOLD or DIFFUSION leaves the positions unchanged, though
     * updateCardMode still records it as the current mode.
     */
    public void updateCardPosition(int mode) {
        switch (mode) {
            case VERTICAL:
                cardPositionHelper.updateToVertical();
                break;
            case FOLD:
                cardPositionHelper.updateToFold();
                break;
            case DIFFUSION:
                cardPositionHelper.updateToDiffusion();
                break;
        }
    }


    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }


}
