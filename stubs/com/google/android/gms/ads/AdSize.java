// Stand-in for the AdMob SDK's banner size, in dp.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int Width;
	final int Height;

	AdSize(int width, int height) {
		Width = width;
		Height = height;
	}
}
