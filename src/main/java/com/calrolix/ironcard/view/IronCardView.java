/*
 * Hosts the five card views as a custom ViewGroup and forwards commands to its helpers.
 * CardPositionHelper owns the views and layouts, CardAnimHelper runs state changes and channel
 * data updates, and DefaultTouchHelper handles gestures on the middle card. Every constructor
 * calls init, which builds the helpers in dependency order and adds the card views once. On the
 * first layout pass the position helper rebuilds its layouts from this view's real height, and
 * requests to change the layout state are dropped while the touch helper's status is not idle.
 */
package com.calrolix.ironcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calrolix.ironcard.entity.CardItem;
import com.calrolix.ironcard.entity.ChannelInfo;
import com.calrolix.ironcard.interfaces.CardBanEndListener;
import com.calrolix.ironcard.interfaces.CardScrollBackListener;
import com.calrolix.ironcard.interfaces.CardSwitchEndListener;
import com.calrolix.ironcard.interfaces.ChannelTypeChangedListener;
import com.calrolix.ironcard.interfaces.NextListener;

import java.util.LinkedList;
import java.util.List;

public class IronCardView extends ViewGroup implements ICardView{
    private Context context;
    private CardPositionHelper cardPositionHelper;
    private CardAnimHelper cardAnimHelper;
    private DefaultTouchHelper iCardTouchHelper;
    private List<CardItem> cardItems;
    private View.OnClickListener middleCardListener;

    private boolean isAddView;

    public IronCardView(Context context) {
        super(context);
        init();
    }

    public IronCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    public IronCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    @Override
    public void init(){
        context=getContext();
        cardPositionHelper =new CardPositionHelper();
        cardPositionHelper.init(this);
        // This is the same live list the position helper refills, so it stays current after
        // updateCardsY.
        cardItems=cardPositionHelper.getCurrentCards();
        addViews();
        // The animation helper needs the position helper and the touch helper needs both, so this
        // order matters; the touch listener then goes onto whichever card is at MIDDLE now.
        cardAnimHelper=new CardAnimHelper(context, cardPositionHelper);
        iCardTouchHelper=new DefaultTouchHelper(context,cardPositionHelper.getCurrentCards(),cardPositionHelper,cardAnimHelper);
        cardPositionHelper.updateOnTouchListener(iCardTouchHelper.generateListener(cardPositionHelper.getCardItemByZ(CardPositionHelper.MIDDLE).getView()));
    }

    @Override
    public void generateCard(){
    }
    @Override
    public void addViews() {
        // Guarded so the views are added once. onLayout calls this again, and since a rebuild
        // reuses the same view objects, they need no re-adding.
        if (isAddView){
            return;
        }else {
            isAddView=true;
        }
        for (int i=0;i<cardItems.size();i++){
            addView(cardItems.get(i).getView());
        }
    }

    @Override
    public void handleTouchEvent(MotionEvent event) {
    }

    public void updateVertical(){
        // Ignored while the touch helper reports a gesture or animation in progress, so a new
        // state change cannot start on top of a running one.
        if (isDoingAnimation()){
            return;
        }
        cardAnimHelper.updateToVertical();
    }
    public void updateDiffusion(){
        if (isDoingAnimation()){
            return;
        }
        cardAnimHelper.updateToDiffusion();
    }
    public void updateFold(){
        if (isDoingAnimation()){
            return;
        }
        cardAnimHelper.updateToFold();
    }

    @Override
    public void setNextListener(NextListener listener) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sets a draw filter that adds anti-aliasing and bitmap filtering to drawing on this
        // canvas.
        PaintFlagsDrawFilter pfd=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int widthSize= MeasureSpec.getSize(widthMeasureSpec);
        int heightSize= MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured first so their sizes are known. Along an axis that is not EXACTLY,
        // the view takes the largest child size; for example, width EXACTLY 1080 and height
        // AT_MOST with 600px cards gives 1080 by 600.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        if(widthMode==MeasureSpec.EXACTLY&&heightMode==MeasureSpec.EXACTLY){
            setMeasuredDimension(widthSize,heightSize);
        }else{
            int childCount=getChildCount();
            int maxWidth=0;
            int maxHeight=0;
            for(int i=0;i<childCount;i++){
                View view=getChildAt(i);
                int childWidth=view.getMeasuredWidth();
                int childHeight=view.getMeasuredHeight();
                maxWidth= Math.max(childWidth,maxWidth);
                maxHeight=Math.max(childHeight,maxHeight);
            }
            setMeasuredDimension(widthMode==MeasureSpec.EXACTLY?widthSize:maxWidth,heightMode==MeasureSpec.EXACTLY?heightSize:maxHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount=getChildCount();
        for(int i=0;i<childCount;i++){
            View view=getChildAt(i);
            int width=view.getMeasuredWidth();
            int height=view.getMeasuredHeight();
            // Each child keeps its current left and top and only takes its measured size; where a
            // card appears comes from the setX/setY translation set by the position helper.
            int left=view.getLeft();
            int top=view.getTop();
            view.layout(left,top,left+width,top+height);
        }
        // On the first layout only, this rebuilds the card layouts from this view's actual height;
        // addViews then returns at once because the views are already added.
        cardPositionHelper.updateCardsY(this);
        addViews();
    }

    public DefaultTouchHelper getCardTouchHelper(){
        return iCardTouchHelper;
    }

    public void doBan(){
        cardAnimHelper.doBan(getCardTouchHelper());

    }

    public void updateData(ChannelInfo info){
        cardAnimHelper.updateChannelData(info);
    }
    public void setSwitchEndListener(CardSwitchEndListener listener){
        cardAnimHelper.setSwitchEndListener(listener);
    }

    public void setBanEndListener(CardBanEndListener listener){
        cardAnimHelper.setBanEndListener(listener);
    }

    public void setCardScollBackListener(CardScrollBackListener listener){
        cardAnimHelper.setCardScrollBackListener(listener);
    }

    public void setChannelTypeChangedListener(ChannelTypeChangedListener channelTypeChangedListener){
        iCardTouchHelper.setChannelTypeChangedListener(channelTypeChangedListener);
    }
    public float getCardWidth(){
        return cardPositionHelper.getCardWidth();
    }

    public float getMiddleCardX(){
        return cardPositionHelper.getMiddleCardX();
    }

    public void setMiddleCardListener(View.OnClickListener listener){
        middleCardListener=listener;
        if (cardPositionHelper==null){
            return;
        }
        // The click listener goes only onto the card now at MIDDLE.
        cardPositionHelper.getCardItemByZ(CardPositionHelper.MIDDLE).getView().setOnClickListener(listener);
        // The card at TOP_SECOND, where switchToNext sends the old middle card, has its click
        // listener cleared.
        cardPositionHelper.getCardItemByZ(CardPositionHelper.TOP_SECOND).getView().setOnClickListener(null);
    }

    public CardItem getCardItemByZ(int z){
        return cardPositionHelper.getCardItemByZ(z);
    }

    /**
     * Fills slots in the order MIDDLE, TOP_SECOND, TOP_FIRST from the first three entries. A list
     * of two fills the first two slots and stops, and a null or empty list does nothing.
     */
    public void initCardView(LinkedList<ChannelInfo> linkedList){
        if (linkedList==null||linkedList.size()<1){
            return;
        }
        cardAnimHelper.updateChannelData(linkedList.get(0),CardPositionHelper.MIDDLE);
        if (linkedList.size()<2){
            return;
        }
        cardAnimHelper.updateChannelData(linkedList.get(1),CardPositionHelper.TOP_SECOND);
        if (linkedList.size()<3){
            return;
        }
        cardAnimHelper.updateChannelData(linkedList.get(2),CardPositionHelper.TOP_FIRST);
    }

    public boolean isDoingAnimation(){
        // Any status other than STATUS_IDLE (sliding, switching or backing) counts as busy.
        if (iCardTouchHelper.getCurrentStatus()!=DefaultTouchHelper.STATUS_IDLE){
            return true;
        }
        return false;
    }
}
