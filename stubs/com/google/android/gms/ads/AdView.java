// Stand-in for the AdMob SDK's banner view (the real SDK is not served): a plain banner that shows
// a word; a tap opens the ad, which is reported to the listener as onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener Listener;

	public AdView(Context context) {
		super(context);
		setText("AdMob");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF2E7D32);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(Listener != null) Listener.onAdOpened();
			}
		});
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
		float scale = getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams((int)(size.Width * scale), (int)(size.Height * scale)));
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void setAdListener(AdListener listener) {
		Listener = listener;
	}
}
