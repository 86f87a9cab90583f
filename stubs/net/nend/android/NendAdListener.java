// Stand-in for the nend SDK's banner listener.
package net.nend.android;

public interface NendAdListener {
	void onClick(NendAdView view);
	void onDismissScreen(NendAdView view);
	void onFailedToReceiveAd(NendAdView view);
	void onReceiveAd(NendAdView view);
}
