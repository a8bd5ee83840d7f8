/*
 * Flies a copy of a bitmap from a start view to an end view along a quadratic Bézier curve,
 * shrinking it to the end view's size on the way. The constructor adds the floating ImageView to
 * root. startAnim places that view at the start view through layout margins and then runs a 500 ms
 * ValueAnimator that drives its translation and scale. When the animation ends, the listener is
 * notified and the view is removed from root.
 */
package com.talderex.radio.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.weibo.sdk.utils.LogUtil;

/**
 * Description:购物车动画效果
 */

public class ShoppingCartAnimationUtil {

	/**
	 * addViewFromAnimLayout gives the floating view FrameLayout.LayoutParams, so its starting
	 * place inside root is set by left and top margins.
	 */
	public ViewGroup root;
	private String TAG=getClass().getName();
	private ImageView floatingView;

	private int[] startLocation = new int[2];
	private int[] endLocation = new int[2];
	private int[] endViewWidthAndHeight = new int[2];
	/**
	 * X coordinate of the Bézier control point, set in startAnim to the midpoint between startX
	 * and endX.
	 */
	private float controlX = 0f;

	public ShoppingCartAnimationUtil(Context context, ViewGroup root, Bitmap bitmap) {
		floatingView = new ImageView(context);
		this.bitmap = bitmap;
		floatingView.setImageBitmap(bitmap);
		this.root = root;
		this.root.addView(floatingView);
	}

	//开始执行动画
	public void startAnim(View startView, View endView) {
		// Window coordinates and size of the target, passed on to the array overload.
		endView.getLocationInWindow(endLocation);
		endViewWidthAndHeight[0] = endView.getWidth();
		endViewWidthAndHeight[1] = endView.getHeight();
		LogUtil.e(TAG, "startAnim:x:" + endLocation[0] + " y:" + endLocation[1] + " width:" + endViewWidthAndHeight[0] + " height:" + endViewWidthAndHeight[1]);
		startAnim(startView, endLocation, endViewWidthAndHeight);
	}

	private float startX = 0f;
	private OnAnimationEndListener onAnimationEndListener;
	public void startAnim(View startView, final int[] endPosition, final int[] endPositionSize) {
		// 开始执行动画
		// 获取起始位置信息
		startView.getLocationInWindow(startLocation);

		// 将动画图片的LayoutParams设置为与起始View一样
		addViewFromAnimLayout(floatingView, startLocation);
		// The caller's arrays replace the fields by reference; they are not copied.
		endLocation = endPosition;
		endViewWidthAndHeight = endPositionSize;
		// 计算位移动画
		final float originWidth = bitmap.getWidth();
		final float originHeight = bitmap.getHeight();
		// Start view left edge minus half the bitmap width, e.g. 300 - 200/2 = 200.
		startX = startLocation[0] - originWidth / 2;
		// Target x minus the target's full width, e.g. 500 - 50 = 450.
		final float endX = endPosition[0] - endPositionSize[0];
		final float startY = startLocation[1] - originHeight / 2;
		final float endY = endPosition[1] - endPositionSize[1];
		// The control point sits 500 px above the start, so the path arcs upward before it comes
		// down.
		final float controlY = startY - 500f;// 随意定义的高度

		// Each branch gives (startX + endX) / 2: with startX 200 and endX 450, 200 + 125 = 325,
		// and with the values swapped, 200 + 125 = 325.
		if (startX > endX) {
			controlX = endX + Math.abs((endX - startX) / 2);
		} else if (startX == endX) {
			controlX = endX;
		} else if (startX < endX) {
			controlX = startX + Math.abs((endX - startX) / 2);
		}
		LogUtils.e(TAG, "startAnim()->originWidth:" + originWidth + " originHeight:" + originHeight + "endViewWidth:" + endViewWidthAndHeight[0] + "endViewHeight:" + endViewWidthAndHeight[1]);
		LogUtils.e(TAG, "startX:" + startX + " startY:" + startY + " endX:" + endX + " endY:" + endY + " controlX:" + controlX + " controlY:" + controlY);
		// Final scale is target size over bitmap size, e.g. 50 / 200 = 0.25.
		final float scaleX = endViewWidthAndHeight[0] / originWidth;
		final float scaleY = endViewWidthAndHeight[1] / originHeight;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setDuration(500);

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animValue = (float) animation.getAnimatedValue();
				float f1 = 1 - animValue;
				// Evaluates (1-t)²·P0 + 2t(1-t)·P1 + t²·P2 and subtracts startX, because
				// translation is relative to the laid-out position. At t = 0.5 with 200, 325 and
				// 450: 50 + 162.5 + 112.5 = 325, so the translation is 125.
				float startPosX = (float) (Math.pow(f1, 2) * startX + 2 * animValue * f1 * controlX + Math.pow(animValue, 2) * endX) - startX;
				float startPosY = (float) (Math.pow(f1, 2) * startY + 2 * animValue * f1 * controlY + Math.pow(animValue, 2) * endY) - startY;
				floatingView.setTranslationX(startPosX);
				floatingView.setTranslationY(startPosY);
				// Scale moves linearly from 1 to the final ratio; at t = 0.5 with ratio 0.25 it is
				// 1 - 0.75·0.5 = 0.625.
				float scaleXcurrent = 1 - (1 - scaleX) * animValue;
				float scaleYcurrent = 1 - (1 - scaleY) * animValue;
				floatingView.setScaleX(scaleXcurrent);
				floatingView.setScaleY(scaleYcurrent);
			}
		});

		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener runs before the floating view leaves root.
				if (onAnimationEndListener != null)
					onAnimationEndListener.onAnimationEnded();
				root.removeView(floatingView);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		valueAnimator.start();
	}

	private View addViewFromAnimLayout(View view, int[] location) {

		int x = location[0];
		int y = location[1];
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		// Window y includes the status bar, so its height is taken off to get the top margin
		// inside root.
		lp.topMargin = y - MiscUtils.getStatusBarHeight();

		view.setLayoutParams(lp);
		return view;
	}

	private Bitmap bitmap;

	public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener) {
		this.onAnimationEndListener=onAnimationEndListener;
	}

	public interface OnAnimationEndListener{
		void onAnimationEnded();
	}
}
