package com.calrolix.ironcard.consts;

/**
 * The same three layouts as the int modes in CardAnimHelper. Map them by name, because the
 * ordinals differ from those ints.
 */
public enum CardForm {
    /**
     * 直接竖着从上到下
     */
    VERTICAL,
    /**
     * 两列，下面两个卡片，上面三个卡片
     */
    FOLD,
    /**
     * 两列 横向扩散
     */
    DIFFUSION
}
