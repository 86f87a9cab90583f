/*
 * Drives MainActivity through its keys, display, menu, themes, ads and billing, using Start and
 * Tap from Launch. Settings are written before Start through User, which returns an uncommitted
 * editor on the "user" preferences with theme black already put, so every commit through it also
 * sets that theme. Check compares the formula and value lines, Resource gives the resource id a
 * view's background was made from, and Menu opens the option dialog and returns it.
 */
package jp.obrorex.calculator;

import static jp.obrorex.calculator.Launch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static SharedPreferences.Editor User() {
		// Callers add their own values and then commit; nothing is saved before that.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("theme", "black");
	}

	static void Check(MainActivity a, String formula, String value) {
		assertEquals(formula, Text(a, R.id.formula));
		assertEquals(value, Text(a, R.id.value));
	}

	static int Resource(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog Menu(MainActivity a) {
		a.findViewById(R.id.option).performClick();
		Idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void startShowsDisplayAndFourColumnsOfKeys() {
		MainActivity a = Start();
		GridView grid = a.findViewById(R.id.button);
		assertEquals(4, grid.getNumColumns());
		// There are twenty-four keys in four columns; the first is cm and the last is equal.
		assertEquals(24, grid.getChildCount());
		assertEquals("cm", grid.getChildAt(0).getTag());
		assertEquals("equal", grid.getChildAt(23).getTag());
		Check(a, "", "0");
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsSixColumns() {
		MainActivity a = Start();
		GridView grid = a.findViewById(R.id.button);
		assertEquals(6, grid.getNumColumns());
		// In landscape the key order changes, and index 1 holds 7.
		assertEquals("7", grid.getChildAt(1).getTag());
	}

	@Test
	public void arithmeticGoesLeftToRight() {
		MainActivity a = Start();
		Tap(a, "1,plus,2,mult,3,equal");
		// By default × does not bind tighter, so (1+2)×3 gives 9. The formula line shows × and ÷
		// for * and /.
		Check(a, "1+2×3=9", "9");
		// The "00" key adds two zeros at once, so 1 then 00 enters 100.
		Tap(a, "1,00,dot,5,minus,0,dot,5,divi,4,equal");
		Check(a, "100.5-0.5÷4=25", "25");
	}

	@Test
	public void normalOrderPutsMultFirst() {
		// "normal" is the calcu_order value that does × before +.
		User().putString("calcu_order", "normal").commit();
		MainActivity a = Start();
		Tap(a, "1,plus,2,mult,3,equal");
		Check(a, "1+2×3=7", "7");
	}

	@Test
	public void percentEndsTheFormula() {
		MainActivity a = Start();
		// The percent key closes the formula with = itself, so no equal tap follows: 200×10% gives
		// 20.
		Tap(a, "2,0,0,mult,1,0,percent");
		Check(a, "200×10%=20", "20");
	}

	@Test
	public void constantModeMultipliesUntilPlus() {
		MainActivity a = Start();
		// Pressing × twice after 3 makes 3 the constant K. Later entries are multiplied by it, so
		// 5 gives 15, until plus clears it.
		Tap(a, "3,mult,mult");
		assertEquals("K×3", Text(a, R.id.constant));
		Tap(a, "5,equal");
		Check(a, "5×3=15", "15");
		Tap(a, "plus");
		assertEquals("", Text(a, R.id.constant));
	}

	@Test
	public void constantModeTogglesOffOnThirdPress() {
		MainActivity a = Start();
		Tap(a, "8,divi,divi");
		assertEquals("K÷8", Text(a, R.id.constant));
		// A third press of the same operator clears the constant, so 2= gives plain 2.
		Tap(a, "divi");
		assertEquals("", Text(a, R.id.constant));
		Tap(a, "2,equal");
		assertEquals("2", Text(a, R.id.value));
	}

	@Test
	public void memoryAddsSubtractsRecallsAndClears() {
		MainActivity a = Start();
		// m_plus first finishes the pending 2+3 and adds 5; m_minus then subtracts 7, leaving -2.
		Tap(a, "2,plus,3,m_plus");
		assertEquals("M 5", Text(a, R.id.memory));
		Tap(a, "7,m_minus");
		assertEquals("M -2", Text(a, R.id.memory));
		// ce clears the entry, then rm brings the memory back into the value.
		Tap(a, "ce,rm");
		assertEquals("-2", Text(a, R.id.value));
		Tap(a, "cm");
		assertEquals("", Text(a, R.id.memory));
	}

	@Test
	public void clearAndSign() {
		MainActivity a = Start();
		Tap(a, "1,2,plus_minus");
		assertEquals("-12", Text(a, R.id.value));
		Tap(a, "plus_minus,ce");
		assertEquals("0", Text(a, R.id.value));
		// While a formula is pending, ce clears only the entry and the formula stays "4+"; after
		// =, it clears the formula too.
		Tap(a, "4,plus,5,ce");
		Check(a, "4+", "0");
		Tap(a, "1,equal,ce");
		Check(a, "", "0");
		Tap(a, "6,m_plus,3,mult,mult");
		// A long press on ce clears everything, including the memory, the constant and the
		// operator line.
		Key(a, "ce").performLongClick();
		Check(a, "", "0");
		assertEquals("", Text(a, R.id.operator) + Text(a, R.id.memory) + Text(a, R.id.constant));
	}

	@Test
	public void secondDotIsIgnoredAndDotStartsANewEntry() {
		MainActivity a = Start();
		// The second dot in 1.5 is ignored, and a dot after an operator starts the entry ".5".
		Tap(a, "1,dot,5,dot,plus,dot,5,equal");
		Check(a, "1.5+.5=2", "2");
	}

	@Test
	public void valueAndFormulaComeBackAtNextStart() {
		Tap(Start(), "1,plus,2,equal");
		// The second Start builds a new activity, which shows the saved formula and value.
		Check(Start(), "1+2=3", "3");
	}

	@Test
	public void tapOnDisplayCopiesIt() {
		MainActivity a = Start();
		Tap(a, "1,2,3,4");
		a.findViewById(R.id.liquid_crystal).performClick();
		ClipboardManager clipboard = (ClipboardManager)a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy holds the grouped text 1,234, as shown on the display.
		assertEquals("1,234", clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressOnDisplaySharesIt() {
		MainActivity a = Start();
		Tap(a, "2,mult,4,equal");
		a.findViewById(R.id.liquid_crystal).performLongClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// The shared text is the formula line together with its result.
		assertEquals("2×4=8", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionMenuOpensSettings() {
		MainActivity a = Start();
		Dialog menu = Menu(a);
		assertTrue(menu.isShowing());
		assertNotNull(menu.findViewById(MainActivity.MENU_UP_GRADE));
		// The setting item closes the dialog before Setting starts.
		menu.findViewById(MainActivity.MENU_SETTING).performClick();
		Idle();
		assertFalse(menu.isShowing());
		assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuKeyOpensOptionMenu() {
		MainActivity a = Start();
		View decor = a.getWindow().getDecorView();
		// A full press and release of the menu key opens the same option dialog.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(MainActivity.MENU_COLOR));
	}

	@Test
	public void colorThemeRecolorsAndSaves() {
		MainActivity a = Start();
		Menu(a).findViewById(MainActivity.MENU_COLOR).performClick();
		View panel = a.findViewById(R.id.color);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView list = a.findViewById(R.id.color_list);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(R.xml.button_black, Resource(Key(a, "7")));
		// Item 2 is the white theme. It is saved, and the background, the key backgrounds and the
		// key images change at once: ce gets a background of its own, and the digits use the _b
		// images.
		shadowOf(list).performItemClick(2);
		Idle();
		assertEquals("white", a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("theme", ""));
		assertEquals(0xFFD0D0D0, ((GradientDrawable)a.findViewById(R.id.bg).getBackground()).getColors()[1]);
		assertEquals(R.xml.button_white, Resource(Key(a, "7")));
		assertEquals(R.xml.button_light_red, Resource(Key(a, "ce")));
		assertEquals(R.drawable.key_7_b, shadowOf(((ImageView)Key(a, "7").findViewById(R.id.key)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.color_ok).performClick();
		// OK hides the panel as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void numberFormatGroupsDisplayAndMemory() {
		User().putInt("value_format", 2).commit();
		MainActivity a = Start();
		// Format 2 groups with dots and uses a comma as the decimal mark in both the value and the
		// memory, and the dot key shows a comma image.
		Tap(a, "1,2,3,4,dot,5,m_plus");
		assertEquals("1.234,5", Text(a, R.id.value));
		assertEquals("M 1.234,5", Text(a, R.id.memory));
		assertEquals(R.drawable.key_comma, shadowOf(((ImageView)Key(a, "dot").findViewById(R.id.key)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fontComesFromAssetsOnResume() {
		User().putString("font", "digital").commit();
		MainActivity a = Start();
		Typeface digital = Typeface.createFromAsset(a.getAssets(), "7segu.ttf");
		assertEquals(digital, ((android.widget.TextView)a.findViewById(R.id.value)).getTypeface());
		User().putString("font", "normal").commit();
		// The font is read again in onResume, so a changed preference takes effect without a new
		// start.
		a.onResume();
		assertNotEquals(digital, ((android.widget.TextView)a.findViewById(R.id.value)).getTypeface());
	}

	@Test
	public void vibrationWhenOn() {
		MainActivity a = Start();
		Vibrator vibrator = (Vibrator)a.getSystemService(Context.VIBRATOR_SERVICE);
		Tap(a, "1");
		assertFalse(shadowOf(vibrator).isVibrating());
		// Vibration is read at each tap, so turning it on mid-test makes the next key vibrate for
		// 40 ms.
		User().putBoolean("vibration", true).commit();
		Tap(a, "2");
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void adsShowAndRecordClicks() {
		MainActivity a = Start();
		LinearLayout ad = a.findViewById(R.id.ad);
		// The first ad goes to nend, index 1 in AdvertisingTest, and a tap on it stores the click
		// time under "ad1" in the "system" preferences. The Setting screen then shows AdMob, whose
		// tap stores "ad0".
		assertTrue(ad.getChildAt(0) instanceof NendAdView);
		ad.getChildAt(0).performClick();
		SharedPreferences system = a.getSharedPreferences("system", Context.MODE_PRIVATE);
		assertTrue(system.getLong("ad1", 0) > 0);
		Setting setting = org.robolectric.Robolectric.buildActivity(Setting.class).setup().get();
		ad = setting.findViewById(R.id.ad);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		ad.getChildAt(0).performClick();
		assertTrue(system.getLong("ad0", 0) > 0);
	}

	@Test
	public void hiddenAdsLeaveNoAdArea() {
		// hide_ad lives in the default preferences, not in "user". With it set, the ad area is
		// GONE and the menu drops the upgrade item.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("hide_ad", true).commit();
		MainActivity a = Start();
		assertEquals(View.GONE, a.findViewById(R.id.ad).getVisibility());
		assertNull(Menu(a).findViewById(MainActivity.MENU_UP_GRADE));
	}

	@Test
	public void purchaseHidesAds() {
		MainActivity a = Start();
		assertTrue(Common.IsAd(a));
		Menu(a).findViewById(MainActivity.MENU_UP_GRADE).performClick();
		// The buy flow goes out through an intent sender with request code 1001; feeding back
		// RESULT_OK with RESPONSE_CODE 0 turns ads off.
		assertEquals(1001, shadowOf(a).getLastIntentSenderRequest().requestCode);
		a.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		assertFalse(Common.IsAd(a));
	}

	@Test
	public void ownedPurchaseHidesAdsAtStart() throws Exception {
		// The purchase is recorded before Create, so the purchase list read while the activity
		// starts already holds hide_ad and the ad area starts GONE.
		Bind().Purchase("jp.obrorex.calculator", "hide_ad");
		MainActivity a = Create();
		assertEquals(View.GONE, a.findViewById(R.id.ad).getVisibility());
	}
}
