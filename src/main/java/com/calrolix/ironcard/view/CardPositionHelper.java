/*
 * Builds and holds the five square card views of the card stack, plus three preset layouts for
 * them: a spread-out fan, a tight fold and a vertical column, each a list of x, y, z and rotation
 * values. init must run first. It reads the screen size, makes the views and generates the spread
 * layout before the vertical one, which copies its x and y values. It then builds one CardItem per
 * view from the spread layout. The z value doubles as the slot id, so lookups by z find a card or
 * a layout entry, and switchToNext moves cards between slots by rewriting each card's z.
 * updateCardsY rebuilds every layout once from the container's real height.
 */
package com.calrolix.ironcard.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrolix.ironcard.R;
import com.calrolix.ironcard.entity.CardItem;
import com.calrolix.ironcard.entity.CardLayoutParams;
import com.calrolix.ironcard.interfaces.ICardPositionHelper;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.view.adapter.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description -- 用于管理卡片的初始位置
 */
public class CardPositionHelper implements ICardPositionHelper<CardItem> {
    private static final String TAG = "CardPositionHelper";
    /**
     * Slot ids, also used as view elevation through setZ, so MIDDLE (4) draws above the others and
     * TOP_FIRST (0) draws lowest; FUTURE (-1) marks only the off-stack params for the next card
     * and never appears in the five layout lists.
     */
    public static final int TOP_FIRST = 0,TOP_SECOND=1,BOTTOM_FIRST=2,BOTTOM_SECOND=3,MIDDLE=4,FUTURE=-1;
    private static CardPositionHelper cardPositionHelper;
    private List<CardLayoutParams> verticalCardsParams;//垂直状态下五张卡片的参数
    private List<CardLayoutParams> foldCardsParams;//收缩状态下五张卡片的参数
    private List<CardLayoutParams> diffusionCardsParams;//散开状态下五张卡片的参数
    private List<CardLayoutParams> currentCardsParams;//当前五张卡片的参数
    private CardLayoutParams futureParams;//未来的卡片参数
    private List<View> views;//保存五个Item子view

    /**
     * One drawable per card view; generateViews indexes this array by position 0 to itemCount-1,
     * so it needs at least itemCount entries.
     */
    private final int[] resIds={R.drawable.ic_channel_default, R.drawable.ic_channel_default,R.drawable.ic_channel_default,R.drawable.ic_channel_default,R.drawable.ic_channel_default};

    /**
     * Live list handed out by getCurrentCards; it is cleared and refilled in place rather than
     * replaced, so anyone holding the reference sees the rebuilt items.
     */
    private List<CardItem> cards;//目前active状态下的卡片集合
    private Context context;
    /**
     * The sizes and offsets below are in dp and go through dip2px before use; cardWidth is both
     * the width and the height of each square card.
     */
    private final int cardWidth=200;
    private final int actionBarHeight=68;
    private final int middleCardX=-25;
    private final int cardXDistanceFirst=90;
    private final int cardXDistanceSecond=40;
    private final int FOLD_Y_DISTANCE_FIRST=10;
    private final int FOLD_Y_DISTANCE_SECOND=20;
    private final int CARD_DISTANCE_X=60;
    private final int itemCount=5;
    /**
     * viewMiddleY and middleCardY are pixels, first estimated from the screen height in init and
     * then replaced from the container height in updateCardsY.
     */
    private int viewMiddleY;//整个ViewGroup中点的Y为
    private int middleCardY;//中间卡片的Y
    private int screenW,screenH;

    private View.OnTouchListener onTouchListener;
    private final float TARGET_SCALE=2.16f;
    private float aspectScale=1;
    /**
     * Set by the first updateCardsY call, so the rebuild from the real height happens only once.
     */
    private boolean isUpdateCardsY;
    /**
     * init Row1-5一起初始化
     * @param viewGroup
     */
    public void init(ViewGroup viewGroup) {
        context=viewGroup.getContext();
        screenH= DisplayUtils.getScreenHeight(context);
        screenW=DisplayUtils.getScreenWidth(context);
        // Ratio of the screen's height/width to TARGET_SCALE; it stretches or shrinks the vertical
        // gaps of the spread layout. For a 1080x2340 screen it is about 2.167/2.16 ≈ 1.003, and
        // for 1080x1920 about 1.778/2.16 ≈ 0.823.
        aspectScale=((float)screenH/screenW)/TARGET_SCALE;//实际宽高比/目标宽高比==实际宽度/目标宽度=实际向下偏移x/目标向下偏移X
        Log.d(TAG,"aspectScale==>"+aspectScale);
        // Estimate of the container's centre, used until updateCardsY sees a real height.
        viewMiddleY=(int)((screenH - DisplayUtils.dip2px(context, actionBarHeight))/2f);//减去ActionBar所在的空间
        // Top edge of the centred card: if viewMiddleY is 1000 and dip2px(200) gives 600,
        // middleCardY is 1000 − 300 = 700.
        middleCardY=(int)(viewMiddleY-dip2px(cardWidth)/2f);
        cards=new ArrayList<>();
        verticalCardsParams = new ArrayList<>();
        foldCardsParams = new ArrayList<>();
        diffusionCardsParams= new ArrayList<>();
        currentCardsParams=new ArrayList<>();
        views=new ArrayList<>();
        generateViews();//生成5个子view
        // Order matters here: generateVertical reads the spread entries, so generateDiffusion must
        // come first. updateToDiffusion runs last so that it builds the CardItems while cards is
        // still empty.
        generateDiffusion();//生成散开状态下的卡片参数
        generateFold();//生成收缩状态下的卡片参数
        generateVertical();//生成垂直状态下的卡片参数
        updateToDiffusion();//手动初始化为散开状态
    }
    private float dip2px(float dip){
        // Needs init to have set context first.
        return DisplayUtils.dip2px(context.getApplicationContext(),dip);
    }
    /**
     * 初始化为散开状态
     * */
    public void updateToDiffusion(){
        updateCardData(diffusionCardsParams);
    }
    /**
     * 初始化为收缩状态
     * */
    public void updateToFold(){
        updateCardData(foldCardsParams);
    }
    /**
     * 初始化为垂直状态
     * */
    public void updateToVertical(){
        updateCardData(verticalCardsParams);
    }

    /**
     * 生成垂直状态下的卡片参数
     * */
    private void generateVertical(){
        // Every vertical card takes TOP_FIRST's spread x (middleCardX − 90dp) and keeps its own
        // spread y, with no rotation. This needs diffusionCardsParams already filled, because a
        // missing z yields null here.
        float cardX=getCardParamsByZ(diffusionCardsParams,TOP_FIRST).getvX();
        CardLayoutParams topFirstDiffusion=getCardParamsByZ(diffusionCardsParams,TOP_FIRST);
        CardLayoutParams topSecondDiffusion=getCardParamsByZ(diffusionCardsParams,TOP_SECOND);
        CardLayoutParams middleDiffusion=getCardParamsByZ(diffusionCardsParams,MIDDLE);
        CardLayoutParams bottomSecondDiffusion=getCardParamsByZ(diffusionCardsParams,BOTTOM_SECOND);
        CardLayoutParams bottomFirstDiffusion=getCardParamsByZ(diffusionCardsParams,BOTTOM_FIRST);
        CardLayoutParams topFirst=generateViewParams(cardX,topFirstDiffusion.getvY(),TOP_FIRST,0);
        CardLayoutParams topSecond=generateViewParams(cardX,topSecondDiffusion.getvY(),TOP_SECOND,0);
        CardLayoutParams middle=generateViewParams(cardX,middleDiffusion.getvY(),MIDDLE,0);
        CardLayoutParams bottomSecond=generateViewParams(cardX,bottomSecondDiffusion.getvY(),BOTTOM_SECOND,0);
        CardLayoutParams bottomFirst=generateViewParams(cardX,bottomFirstDiffusion.getvY(),BOTTOM_FIRST,0);
        // Stored in slot order from top to bottom; lookups go by z, so the order only matters to
        // code that walks the list by index.
        verticalCardsParams.add(topFirst);
        verticalCardsParams.add(topSecond);
        verticalCardsParams.add(middle);
        verticalCardsParams.add(bottomSecond);
        verticalCardsParams.add(bottomFirst);
    }

    /**
     * 生成收缩状态下的卡片参数
     * */
    private void generateFold(){
        float middleX=getMiddleCardX();//中间卡片的X
        float middleY=getMiddleCardY();//中间卡片的y
        // The fold stacks cards at x 0 with small offsets from the middle card: TOP_FIRST 30dp
        // above, TOP_SECOND 20dp above, BOTTOM_SECOND 30dp below and BOTTOM_FIRST 20dp below, none
        // of them rotated.
        float topFirstY =middleY- dip2px(FOLD_Y_DISTANCE_SECOND)-dip2px(FOLD_Y_DISTANCE_FIRST);//TOP_FIRST卡片的Y在中间卡片的Y之上
        float topSecondY=middleY- dip2px(FOLD_Y_DISTANCE_SECOND);//TOP_SECOND卡片的Y在中间卡片的Y之上
        float bottomSecondY=middleY + dip2px(FOLD_Y_DISTANCE_SECOND)+dip2px(FOLD_Y_DISTANCE_FIRST);//BOTTOM_SECOND卡片的Y在中间卡片的Y之下
        float bottomFirstY=middleY + dip2px(FOLD_Y_DISTANCE_SECOND);//BOTTOM_FIRST卡片的Y在中间卡片的Y之下

        CardLayoutParams topFirst=generateViewParams(0,topFirstY,TOP_FIRST,0);
        CardLayoutParams topSecond=generateViewParams(0,topSecondY,TOP_SECOND,0);
        CardLayoutParams middle=generateViewParams(0,getMiddleCardY(),MIDDLE,0);
        CardLayoutParams bottomSecond=generateViewParams(0,bottomSecondY,BOTTOM_SECOND,0);
        CardLayoutParams bottomFirst=generateViewParams(0,bottomFirstY,BOTTOM_FIRST,0);

        foldCardsParams.add(topFirst);
        foldCardsParams.add(topSecond);
        foldCardsParams.add(middle);
        foldCardsParams.add(bottomSecond);
        foldCardsParams.add(bottomFirst);
    }

    /**
     * 生成散开状态下的卡片参数
     * */
    private void generateDiffusion(){
        // MIDDLE is added first, so on the first build views.get(0) becomes the middle card. The
        // other cards fan out to the left by 40dp for the inner pair and 90dp for the outer pair,
        // tilted ±10 and ±16 degrees. With aspectScale 1, the top edges sit 210dp and 250dp above
        // viewMiddleY for TOP_SECOND and TOP_FIRST, 10dp above it for BOTTOM_SECOND and 40dp below
        // it for BOTTOM_FIRST.
        CardLayoutParams middleLp=generateViewParams(dip2px(middleCardX),middleCardY,MIDDLE,0);
        diffusionCardsParams.add(middleLp);
        //x:=-65  y:=viewMiddleY - 卡片的宽度 - 卡片间距1
        CardLayoutParams topSecondLp=generateViewParams(dip2px(middleCardX-cardXDistanceSecond),viewMiddleY - dip2px(200 + 10*aspectScale),TOP_SECOND,-10);
        diffusionCardsParams.add(topSecondLp);
        //x:=-115  y:=viewMiddleY - 卡片的宽度 - 卡片间距2
        CardLayoutParams topFirstLp=generateViewParams(dip2px(middleCardX-cardXDistanceFirst),viewMiddleY - dip2px(200 + 50*aspectScale),TOP_FIRST,-16);
        diffusionCardsParams.add(topFirstLp);
        //x:=-65  y:=viewMiddleY - 卡片间距1
        CardLayoutParams bottomSecondLp=generateViewParams(dip2px(middleCardX-cardXDistanceSecond),viewMiddleY - dip2px(10*aspectScale),BOTTOM_SECOND,10);
        diffusionCardsParams.add(bottomSecondLp);
        //x:=-115  y:=viewMiddleY + 卡片间距2
        CardLayoutParams bottomFirstLp=generateViewParams(dip2px(middleCardX-cardXDistanceFirst),viewMiddleY + dip2px(40*aspectScale),BOTTOM_FIRST,16);
        diffusionCardsParams.add(bottomFirstLp);
        //即将下一张未来的卡片参数
        futureParams=generateViewParams(dip2px(middleCardX-290),viewMiddleY+ dip2px(90),FUTURE,20);

    }

    public void updateCardsY(ViewGroup rootView) {
        // Only the first call gets past this check; later layout passes return here.
        if (isUpdateCardsY){
            return;
        }else {
            isUpdateCardsY=true;
        }
        // The real container height replaces the screen estimate; for example, a height of 1800
        // gives viewMiddleY 900.
        viewMiddleY=rootView.getHeight()/2;
        middleCardY=(int)(viewMiddleY-dip2px(cardWidth)/2f);
        //清洗掉之前的数据，为重新绘制做准备
        diffusionCardsParams.clear();
        foldCardsParams.clear();
        verticalCardsParams.clear();
        cards.clear();
        //重新生成新的数据
        generateDiffusion();
        generateFold();
        generateVertical();
        updateToDiffusion();
    }

    @Override
    public List<CardItem> getCurrentCards() {
        return cards;
    }

    @Override
    public CardItem getCardItemByZ(int z){
        CardItem cardItem=null;
        // Linear scan that returns the first card whose z matches, or null when none does; callers
        // that chain getView on the result need that slot filled.
        for (int i=0;i<cards.size();i++){
            if (cards.get(i).getCardLayoutParams().getvZ()==z){
                cardItem=cards.get(i);
                break;
            }
        }
        return cardItem;
    }

    /**
     * 获得在CurrentCardsParams(当前被使用的参数集合)集合中的指定Z的位置
     * @param z 取值0、1、2、3、4、
     * @return 返回 对应的CardLayoutParams，找不到时返回null
     * */
    public CardLayoutParams getCardParamsByZ(int z){
        return getCardParamsByZ(currentCardsParams,z);
    }

    /**
     * 获得在指定集合中的指定Z的位置
     * @param z 取值0、1、2、3、4、
     * @return 返回 对应的CardLayoutParams，找不到时返回null
     * */
    public CardLayoutParams getCardParamsByZ(List<CardLayoutParams> list, int z){
        // Same first-match scan over a params list; an empty list or an unknown z gives null.
        CardLayoutParams params=null;
        for (int i=0;i<list.size();i++){
            CardLayoutParams item=list.get(i);
            if (item.getvZ()==z){
                params=item;
                break;
            }
        }
        return params;
    }

    /**
     * 将当前卡片的状态更改为目标状态
     * @param list 目标状态的卡片参数集合
     * */
    private void updateCardData(List<CardLayoutParams> list){
        // Only the first call, with cards empty, builds items, pairing views.get(i) with
        // list.get(i) and positioning each view. Later calls only switch currentCardsParams and
        // leave the views where they are.
        currentCardsParams=list;
        if (cards.size()==0){//如果是第一次初始化则创建新的Item
            for (int i=0;i<list.size();i++){
                View view=views.get(i);
                CardLayoutParams params=list.get(i);
                updateCardView(view,params);
                CardItem item=new CardItem(view,null,null,params);
                cards.add(item);
            }
        }
    }
    private void updateCardView(View view, CardLayoutParams params){
        // setX and setY place the view through translation relative to its layout position.
        view.setX(params.getvX());
        view.setY(params.getvY());
        view.setZ(params.getvZ());
        view.setRotation(params.getvRotation());
    }
    private CardLayoutParams generateViewParams(float x, float y, int z, float rotation){
        CardLayoutParams one=new CardLayoutParams(x,y,z,rotation);
        return one;
    }

    /**
     * 初始化时生成子View
     * */
    private void generateViews(){
        for (int i=0;i<itemCount;i++){
            views.add(generateViewItem(resIds[i]));
        }
    }

    /**
     * 生成子view，指定宽高等
     * */
    private View generateViewItem(int resId){
        RoundAngleImageView view=new RoundAngleImageView(context);
        // The card gets 8dp rounded corners and a square 200dp size, and its image is
        // center-cropped to fill it.
        view.setRoundHeight(DisplayUtils.dip2px(context,8));
        view.setRoundWidth(DisplayUtils.dip2px(context,8));

        ViewGroup.LayoutParams params =new ViewGroup.LayoutParams((int)dip2px(cardWidth),(int)dip2px(cardWidth));
        view.setImageResource(resId);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(params);
        return view;
    }
    /**
     * These getters return the lists themselves, so callers see the rebuild done in updateCardsY.
     */
    public List<CardLayoutParams> getDiffusionCardsParams() {
        return diffusionCardsParams;
    }
    public List<CardLayoutParams> getFoldCardsParams() {
        return foldCardsParams;
    }
    public List<CardLayoutParams> getVerticalCardsParams() {
        return verticalCardsParams;
    }
    public void switchToNext(){
        // Moves every card one slot along the cycle MIDDLE → TOP_SECOND → TOP_FIRST → BOTTOM_FIRST
        // → BOTTOM_SECOND → MIDDLE by rewriting its z. Only z changes here, not x, y or rotation,
        // and any other z is left as it is.
        for(int i=0;i<cards.size();i++){
            CardItem cardItem=cards.get(i);
            CardLayoutParams cardLayoutParams=cardItem.getCardLayoutParams();
            switch(cardLayoutParams.getvZ()){
                case TOP_FIRST :
                    cardLayoutParams.setvZ(BOTTOM_FIRST);
                    break;
                case TOP_SECOND :
                    cardLayoutParams.setvZ(TOP_FIRST);
                    break;
                case BOTTOM_FIRST :
                    cardLayoutParams.setvZ(BOTTOM_SECOND);
                    break;
                case BOTTOM_SECOND :
                    cardLayoutParams.setvZ(MIDDLE);
                    break;
                case MIDDLE :
                    cardLayoutParams.setvZ(TOP_SECOND);
                    break;
            }
            cardItem.updateCardLayoutParams(cardLayoutParams);
        }
    }

    public void updateOnTouchListener(View.OnTouchListener listener){
        // Kept in the field and attached only to the card that is at MIDDLE now, so a card must
        // occupy that slot.
        onTouchListener=listener;
        getCardItemByZ(MIDDLE).getView().setOnTouchListener(listener);
    }

    public CardLayoutParams getFutureParams() {
        return futureParams;
    }

    public float getCardWidth(){
        // Side length of a card in pixels.
        return dip2px(cardWidth);
    }

    public float getMiddleCardX() {
        return dip2px(middleCardX);
    }

    public int getViewMiddleY(){
        return viewMiddleY;
    }
    public int getMiddleCardY(){
        return middleCardY;
    }
}
