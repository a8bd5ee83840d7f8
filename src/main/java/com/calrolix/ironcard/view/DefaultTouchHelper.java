/*
 * Turns touches on the middle card into card and channel actions. Its one touch listener feeds a
 * GestureDetector, whose fling handler calls CardAnimHelper or the channel-type listener,
 * depending on the fling's direction and the animator's current mode. It also holds a status
 * value, starting at STATUS_IDLE, exposed through setCurrentStatus and getCurrentStatus;
 * IronCardView treats any non-idle value as an animation in progress.
 */
package com.calrolix.ironcard.view;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calrolix.ironcard.entity.CardItem;
import com.calrolix.ironcard.interfaces.ChannelTypeChangedListener;
import com.calrolix.ironcard.interfaces.ICardTouchHelper;
import com.calrolix.ironcard.utils.AngleUtils;

import java.util.List;

public class DefaultTouchHelper implements ICardTouchHelper {
    private View.OnTouchListener listener;
    private GestureDetector gestureDetector;
    private Context context;
    private List<CardItem> cardItems;
    private CardPositionHelper cardPositionHelper;
    private CardAnimHelper cardAnimHelper;
    private float originalY;
    /**
     * Minimum horizontal travel, in touch coordinates, between a fling's start and end events
     * before a sideways fling counts.
     */
    private final float distanceSill=50;
    private final float resistance=10;
    private String TAG=getClass().getSimpleName();
    public static final int STATUS_SLIDING=0,STATUS_SWITCHING=1,STATUS_BACKING=2,STATUS_IDLE=3;
    private int currentStatus=STATUS_IDLE;

    private final float targetRotation=-5f;
    private final float rotationTopFirst=-16f;
    private final float rotationTopSecond=-10f;
    private final float rotationBottomSecond=10f;
    private final float rotationBottomFirst=16f;
    private final float linkRotation=5f;
    private int animDuration=300;
    private boolean topFirstAnimEnd=false;
    private ChannelTypeChangedListener channelTypeChangedListener;
    public DefaultTouchHelper(Context context,List<CardItem> cardItems, CardPositionHelper cardPositionHelper, CardAnimHelper cAnimHelper) {
        this.cardItems=cardItems;
        this.cardPositionHelper=cardPositionHelper;
        // Snapshot of the middle card's y taken at construction; being a copied number, it does
        // not follow the later rebuild in updateCardsY.
        originalY=cardPositionHelper.getMiddleCardY();
        cardAnimHelper=cAnimHelper;
        gestureDetector=new GestureDetector(new MySimpleOnGestureListener());
        this.context=context;
    }

    @Override
    public View.OnTouchListener generateListener(View view) {
        // Created once and reused, so every call returns the same listener instance.
        if (listener==null){
            listener=new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
        }
        return listener;
    }
    private void updateMiddleView(){
    }
    private View getTargetView(int z){
        // Returns null only when there is no position helper; otherwise it needs a card at that z.
        if (cardPositionHelper==null){
            return null;
        }
        CardItem cardItem=cardPositionHelper.getCardItemByZ(z);
        View view=cardItem.getView();
        return view;
    }

    class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        public MySimpleOnGestureListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //下滑或上滑会切换IronCard
            if (AngleUtils.isVerticalSlide(AngleUtils.getAngle(velocityX, velocityY))) {
                // A vertical fling acts only in mode 1: a downward one (positive velocityY) calls
                // doDownBack and an upward one calls doSwitch. In any other mode this returns
                // false.
                if (cardAnimHelper.getCurrentMode()!= 1){
                    return false;
                }
                if (velocityY>0){//下滑撤销
                    cardAnimHelper.doDownBack(DefaultTouchHelper.this);
                }else {//上滑切换
                    cardAnimHelper.doSwitch(DefaultTouchHelper.this);
                }
            } else {//左右滑动通知频道类型切换
                //右切换到左是下一页
                if (e1.getX() - e2.getX() > distanceSill){
                    if (cardAnimHelper.getCurrentMode()==2){
                        if (channelTypeChangedListener!=null){
                            channelTypeChangedListener.onChannelTypeChanged(true);
                        }
                    }
                    //左切换到右是上一页
                } else if (e2.getX() - e1.getX() > distanceSill){
                    if (cardAnimHelper.getCurrentMode()==1){
                        if (channelTypeChangedListener!=null){
                            channelTypeChangedListener.onChannelTypeChanged(false);
                        }
                    }
                }
            }
            // Sideways flings are consumed whether or not a listener fired.
            return true;
        }

    }

    public void setCurrentStatus(int currentStatus) {
        Log.d("setCurrentStatus","setCurrentStatus ==>"+currentStatus);
        this.currentStatus = currentStatus;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setChannelTypeChangedListener(ChannelTypeChangedListener channelTypeChangedListener) {
        this.channelTypeChangedListener = channelTypeChangedListener;
    }
}
