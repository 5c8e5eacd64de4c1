/*
 * Stand-in for the AdMob banner: no ad service is reached. loadAd shows a plain placeholder
 * banner of the requested size; destroy frees it.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {
	private final AdSize adSize;

	/**
	 * adUnitId is ignored here; the AdMob view sends it with each ad request.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		float density = getResources().getDisplayMetrics().density;
		addView(banner, new LayoutParams((int) (adSize.width * density),
				(int) (adSize.height * density)));
	}

	public void destroy() {
		removeAllViews();
	}
}
