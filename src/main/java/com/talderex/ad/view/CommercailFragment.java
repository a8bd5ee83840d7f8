/*
 * Shows one commercial ad as a full-screen image, using the ad passed to the constructor.
 * onCreateView inflates the layout, asks the shared ImageLoader to fetch the ad's content URL in
 * the background, and sets the root background from the ad's colour string. When the image
 * arrives, the bitmap is shown and, if the ad is clickable, a tap is passed to the BaseFragment
 * listener as a redirect. If the load fails, the host activity is finished.
 */
package com.talderex.ad.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talderex.ad.R;
import com.talderex.model.ad.DoubanAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CommercailFragment extends BaseFragment {

	private DoubanAds.DoubanAd mAdInfo;

	public CommercailFragment() {
	}

	public CommercailFragment(DoubanAds.DoubanAd ad) {
		mAdInfo = ad;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_commercial, container,
				false);
		// Any exception during setup, such as one raised while reading the ad, is caught by the
		// outer handler, so the inflated view is still returned.
		try {
			final ImageView imageView = (ImageView) rootView
					.findViewById(R.id.frag_com_splash_screen);
			ImageLoader.getInstance().loadImage(mAdInfo.contentUrl,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
							// A failed image ends the ad screen by finishing the host activity;
							// the null check covers a fragment that is already detached when this
							// callback runs.
							if (getActivity() != null) {
								getActivity().finish();
							}
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							// The image loads in the background, so this callback can run after
							// the activity is gone or finishing; returning early keeps it from
							// updating a screen that is closing.
							if (getActivity() == null
									|| getActivity().isFinishing()) {
								return;
							}
							imageView.setImageBitmap(bitmap);
							// Only clickable == 1 makes the image tappable; any other value leaves
							// it without a click handler.
							if (mAdInfo != null && mAdInfo.clickable == 1) {
								imageView
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												if (mListener != null) {
													mListener
															.onRedirect(mAdInfo);
												}
											}
										});
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
			// Only strings starting with "#" are parsed, so "#FF0000" gives red; a malformed
			// colour makes parseColor throw, and the inner catch keeps the default background.
			if (!TextUtils.isEmpty(mAdInfo.background)
					&& mAdInfo.background.startsWith("#")) {
				try {
					View rootInfo = rootView
							.findViewById(R.id.frag_com_root);
					int color = Color.parseColor(mAdInfo.background);
					rootInfo.setBackgroundColor(color);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
}
