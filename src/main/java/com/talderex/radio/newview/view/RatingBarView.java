/*
 * A horizontal row of star images that turns a tap into a rating. The constructor reads the star
 * size, count and drawables from XML attributes, then creates one ImageView per star. Tapping star
 * k (counting from 1) fills stars 1 to k through setStar and reports k * 2, together with the
 * bound object, to the listener. A tap from a logged-out user opens the login dialog instead.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.GuideDialogUtils;

public class RatingBarView extends LinearLayout {
	/**
	 * Last rating chosen by a tap, 0 until the first tap; setStar does not update it.
	 */
	private int mStarCount;
	private float starImageSize;
	private Drawable starEmptyDrawable;
    private Drawable starFillDrawable;
    private int starCount;
    private boolean mClickable = true;
    private Object bindObject;
    private OnRatingListener onRatingListener;

    public RatingBarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        // The default of 24 is in pixels, since getDimension returns px.
        starImageSize = a.getDimension(R.styleable.RatingBarView_starImageSize, 24);
        setStarCount(a.getInteger(R.styleable.RatingBarView_starCount, 5));
        setStarEmptyDrawable(a.getDrawable(R.styleable.RatingBarView_starEmpty));
        setStarFillDrawable(a.getDrawable(R.styleable.RatingBarView_starFill));
        a.recycle();

        // Stars are created only here, after the attributes are read, because each star's size and
        // empty drawable come from those fields.
        for (int i = 0; i < starCount; i++) {
    		final ImageView starImageView = getStarImageView(context, attrs);
            starImageView.setOnClickListener(v -> {
				// Each star is disabled for 500 ms after a tap, so quick repeat taps are ignored.
				starImageView.setEnabled(false);
				starImageView.postDelayed(() -> starImageView.setEnabled(true), 500);
				if (!FMApp.getFMApp().getAccountManager().isLogin()) {
					GuideDialogUtils.showLoginDialog(context, 0, false, null);
				} else {
					if (mClickable) {
						// The star's position in this layout gives the rating: tapping the third
						// star yields 3, reported to the listener as 6.
						mStarCount = indexOfChild(v) + 1;
						setStar(mStarCount);
						if (onRatingListener != null) {
							onRatingListener.onRating(bindObject, mStarCount * 2);
						}
					}
				}
			});
            addView(starImageView);
        }
    }
    
    @Override
    public void setClickable(boolean clickable) {
    	this.mClickable = clickable;
    }
    
    private ImageView getStarImageView(Context context, AttributeSet attrs) {
    	ImageView starImageView = new ImageView(context);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
    			(Math.round(starImageSize), Math.round(starImageSize));
        starImageView.setLayoutParams(params);
        starImageView.setPadding(0, 0, 0, 0);
        // The margins go onto the params object already set on the view, so they take effect: 5 dp
        // on each side.
        params.setMargins(DisplayUtils.dip2px(context, 5), 0,
				DisplayUtils.dip2px(context, 5), 0);
        starImageView.setImageDrawable(starEmptyDrawable);
    	return starImageView;
    }
    
    public void setStar(int n) {
    	// n is clamped to 0..starCount; for example, setStar(7) with 5 stars fills all five.
    	if(n > starCount){
    		n = starCount;
    	}
        if(n < 0){
            n = 0;
        }
    	for(int i = 0; i < n; i++){
    		((ImageView) getChildAt(i)).setImageDrawable(starFillDrawable);
    	}
    	for(int i = starCount - 1; i >= n; i--){
    		((ImageView) getChildAt(i)).setImageDrawable(starEmptyDrawable);
    	}
    }

    public int getStarCount() {
        return mStarCount;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    public void setStarCount(int starCount) {
        // Changing the count after construction does not add or remove star views, while setStar
        // walks starCount children.
        this.starCount = starCount;
    }

    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

    public void setBindObject(Object object) {
		this.bindObject = object;
	}

	public void setOnRatingListener(OnRatingListener onRatingListener) {
		this.onRatingListener = onRatingListener;
	}

	public interface OnRatingListener {
		void onRating(Object object, int rating);
	}
}
