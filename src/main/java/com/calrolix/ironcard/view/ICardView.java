/*
 * Contract for a card stack view: set it up, build cards, add their views, take touch events and
 * register a next-card listener.
 */
package com.calrolix.ironcard.view;

import android.view.MotionEvent;

import com.calrolix.ironcard.interfaces.NextListener;

/**
 * Description -- 自定义5张卡片View 接口
 */
public interface ICardView {

    void init();
    /**
     * 生成五张卡片
     */
    void generateCard();
    /**
     * 添加view到VIewGroup里面
     */
    void addViews();
    /**
     * 将touch传递给CardItem处理
     */
    void handleTouchEvent(MotionEvent event);
    /**
     * 设置切换到下一张的监听
     * */
    void setNextListener(NextListener listener);
}
