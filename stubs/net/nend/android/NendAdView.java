// Stand-in for the nend SDK's banner view (the real SDK is not served): a plain banner that shows
// a word; a tap is reported to the listener as onClick.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NendAdView extends TextView {

	private NendAdListener Listener;

	public NendAdView(Context context, int spot, String api_key) {
		super(context);
		setText("nend");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFFE65100);
		float scale = getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams((int)(320 * scale), (int)(50 * scale)));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(Listener != null) Listener.onClick(NendAdView.this);
			}
		});
	}

	public void loadAd() {
	}

	public void pause() {
	}

	public void setListener(NendAdListener listener) {
		Listener = listener;
	}
}
