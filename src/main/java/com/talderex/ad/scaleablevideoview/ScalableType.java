package com.talderex.ad.scaleablevideoview;

/**
 * How ScalableVideoView fits the video into the view.
 */
public enum ScalableType {
    /** The video keeps its aspect ratio and fits inside the view, centred. */
    FIT_CENTER,
    /** The video fills the view, stretched if its aspect ratio differs. */
    FIT_XY
}
