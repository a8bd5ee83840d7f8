/*
 * Shows a splash-screen ad as a non-cancelable dialog that closes itself after a timed delay.
 * showAd decides whether to show it: the service must not be running, the user must be non-pro or
 * have opted in, an ad must load and its image must already be in the disk cache. It passes the ad
 * to the fragment as a parcelable argument and records the access. onCreateDialog reads that
 * argument back, builds the dialog and schedules its dismissal.
 */
package com.talderex.radio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talderex.radio.apimodel.FmAds;
import com.talderex.radio.Consts;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.controller.AdManager;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import priberix.log.NLog;

public class FullScreenAdFragment extends DialogFragment{
	
	private static final String TAG = FullScreenAdFragment.class.getSimpleName();

	public static void showAd(FragmentActivity activity){
		if(!Utils.isServiceRunning(activity)){
			QualityManager qualityManager = FmApp.getQualityManager(activity);
			FMSharedPreferences fmsp = FmApp.getRadioManager(activity).getSharedPreferences();
			AdManager adManager = FmApp.getInstance().getAdManager();
			Consts.AdCategory splashScreenCategory = Consts.AdCategory.SPLASH_SCREEN;
			final FmAds.FmAd fmAd = adManager.loadAd(splashScreenCategory);
			
			boolean isPro = qualityManager.isPro();
			
			// Pro users see ads only when pref_key_display_ad is true, which defaults to false.
			if((!isPro||(isPro && fmsp.getBoolean("pref_key_display_ad", false)))
					&& fmAd != null){
	
				final File file = ImageLoader.getInstance().getDiscCache().get(fmAd.contentUrl);
				
				// The ad is skipped unless its image file is already cached on disk.
				if(file != null && file.exists()){
					FullScreenAdFragment fragment = new FullScreenAdFragment();
					Bundle args = new Bundle();
					args.putParcelable("fm_ads", fmAd);
					fragment.setArguments(args);
					fragment.show(activity.getSupportFragmentManager(), fmAd.id);
					// A non-numeric ad id is recorded as 0.
					adManager.recordAdAccess(Utils.parseInt(fmAd.id, 0));
				}
			}
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		if(getArguments()!=null){
			final FmAds.FmAd fmAds = (FmAds.FmAd) getArguments().getParcelable("fm_ads");
			if(fmAds!=null){
				NLog.d(TAG, "fmAds:"+fmAds);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		// Back presses don't close the dialog, so the delayed runnable below is what
	    		// dismisses it.
	    		builder.setCancelable(false);
				View layout = LayoutInflater.from(getActivity()).inflate(R.layout.view_full_screen_ad, null);
				
				//visible display frame of the window
				View rootView = getActivity().getWindow().findViewById(android.R.id.content);
				Rect rectangle = new Rect();
		        rootView.getWindowVisibleDisplayFrame(rectangle);
		        
				ImageView adImg = (ImageView)layout.findViewById(R.id.full_screen_cover_img);
				ImageLoader.getInstance().displayImage(fmAds.contentUrl, adImg, FmApp.getDefaultImageOption());
				builder.setView(layout);
				
				final AlertDialog dialog = builder.create();
				Handler hander = new Handler();
				// An unparseable color is caught and logged, leaving the layout's own background.
				if(!fmAds.background.trim().equals("")){
					try{
						layout.setBackgroundColor(Color.parseColor(fmAds.background));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// A missing or non-numeric duration falls back to 1500 ms.
				final int delayMills = Utils.parseInt(fmAds.duration, 1500);
				
				hander.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The dialog may already be gone by the time this runs, so it is dismissed
						// only while still showing.
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
					}
				}, delayMills>5000||delayMills<1000?1500:delayMills);
				
				return dialog;
			
			}
		}
		
		// Without the ad argument, the default empty dialog is returned.
		return super.onCreateDialog(savedInstanceState);
	}
	
}
