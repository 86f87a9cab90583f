/*
 * Starts the app under Robolectric for a manual run. Bind registers the billing service object for
 * the store's bind intent, Create builds MainActivity, Tap presses keys by tag, and run prints the
 * display and draws it to a PNG. Bind must come before Create, since the activity reads purchases
 * while it starts, as ownedPurchaseHidesAdsAtStart relies on. The other test classes reuse these
 * helpers.
 */
package jp.obrorex.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: does the host's part (binds the store's billing stand-in), starts MainActivity,
 * taps the keys named in -Dkeys, prints the display and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	static StoreBillingService Bind() {
		Application app = RuntimeEnvironment.getApplication();
		StoreBillingService store = new StoreBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "StoreBillingService"), store);
		// Returned so that a test can record a purchase before the activity is created.
		return store;
	}

	static MainActivity Start() {
		Bind();
		return Create();
	}

	static MainActivity Create() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks the activity posted during setup, so views and ads are in place before
		// the test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static View Key(MainActivity activity, String key) {
		ViewGroup grid = activity.findViewById(R.id.button);
		for(int i = 0;i < grid.getChildCount();i++){
			// Keys are matched on their view tag, such as "7", "plus" or "equal", not on their
			// text.
			if(key.equals(grid.getChildAt(i).getTag()))return grid.getChildAt(i);
		}
		throw new IllegalArgumentException("no key " + key);
	}

	static void Tap(MainActivity activity, String keys) {
		for(String key : keys.split(",")){
			// Empty names are skipped, so the default "" from an unset -Dkeys taps nothing and
			// "1,,2" taps two keys.
			if(key.length() == 0)continue;
			Key(activity, key).performClick();
			// Idling after each press lets posted work finish before the next key.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String Text(MainActivity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	@Test
	public void run() throws Exception {
		MainActivity activity = Start();
		Tap(activity, System.getProperty("keys", ""));
		System.out.println("formula : " + Text(activity, R.id.formula));
		System.out.println("operator: " + Text(activity, R.id.operator));
		System.out.println("value   : " + Text(activity, R.id.value));
		System.out.println("memory  : " + Text(activity, R.id.memory));
		System.out.println("constant: " + Text(activity, R.id.constant));

		// Drawing needs the NATIVE graphics mode set on the class; the decor view covers the whole
		// window.
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// This throws if the target directory does not exist.
		try(FileOutputStream out = new FileOutputStream("target/screen.png")){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
