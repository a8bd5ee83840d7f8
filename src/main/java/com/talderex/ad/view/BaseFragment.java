/*
 * Base fragment that keeps one optional listener, which subclasses call to report a close or a
 * redirect for the ad they show; setting a new listener replaces the old one.
 */
package com.talderex.ad.view;

import androidx.fragment.app.Fragment;

import com.talderex.model.ad.DoubanAds;

public class BaseFragment extends Fragment {

	public interface FragmentListener {
		public void onClose(DoubanAds.DoubanAd doubanAd);

		public void onRedirect(DoubanAds.DoubanAd doubanAd);
	}

	protected FragmentListener mListener;

	public void setFragmentListener(FragmentListener listener) {
		this.mListener = listener;
	}

}
