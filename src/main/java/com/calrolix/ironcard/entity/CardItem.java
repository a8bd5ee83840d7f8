/*
 * Pairs a card view with its image URL, a data value of type T and its layout params. The
 * positional setters apply a value straight to the view. updateCardLayoutParams both stores the
 * params and pushes all four values to the view.
 */
package com.calrolix.ironcard.entity;

import android.view.View;

public class CardItem<T> {
    private View view;
    private String imgUrl;
    private T data;
    private CardLayoutParams cardLayoutParams;

    public CardItem(View card, String url, T data, CardLayoutParams cardLayoutParams) {
        this.view = card;
        this.imgUrl = url;
        this.data = data;
        this.cardLayoutParams = cardLayoutParams;
    }

    public View getView() {
        return view;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public T getData() {
        return data;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Each view setter does nothing while no view is attached.
     */
    public void setvX(float x) {
        if (view == null) return;
        view.setX(x);
    }

    public void setvY(float y) {
        if (view == null) return;
        view.setY(y);
    }

    public void setvZ(float z) {
        if (view == null) return;
        view.setZ(z);
    }

    public void setvRotation(float rotation) {
        if (view == null) return;
        view.setRotation(rotation);
    }

    /**
     * Keeps the given object itself rather than a copy, then sets x, y, z and rotation on the
     * view. cardParams must not be null.
     */
    public void updateCardLayoutParams(CardLayoutParams cardParams) {
        setCardLayoutParams(cardParams);
        setvX(cardParams.getvX());
        setvY(cardParams.getvY());
        setvZ(cardParams.getvZ());
        setvRotation(cardParams.getvRotation());
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setData(T data) {
        this.data = data;
    }

    public CardLayoutParams getCardLayoutParams() {
        return cardLayoutParams;
    }

    public void setCardLayoutParams(CardLayoutParams cardLayoutParams) {
        this.cardLayoutParams = cardLayoutParams;
    }
}
