/*
 * Checks how Advertising picks which ad site to show. GetInitCode reads one number from a comma
 * list of key=value pairs. GetShowIndex, driven through Show, reads that list from the "system"
 * preferences. The asserts pair index 0 with admob, 1 with nend and 2 with imobile, and successive
 * Show calls within one test take turns.
 */
package jp.obrorex.calculator;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {

	Context Context = RuntimeEnvironment.getApplication();
	/**
	 * Because this field is named System, it hides java.lang.System, so the clock further down is
	 * reached by its full name.
	 */
	SharedPreferences System = Context.getSharedPreferences("system", android.content.Context.MODE_PRIVATE);
	Advertising Advertising = new Advertising("admob", "key:1");

	int Show(String init_code) {
		System.edit().putString("init_code", init_code).commit();
		return Advertising.GetShowIndex(Context);
	}

	@Test
	public void initCodeTakesTheFirstNumberOrTheDefault() {
		// The first nend entry whose value parses wins: "x" is passed over, and 80 is never
		// reached.
		assertEquals(70, Advertising.GetInitCode("admob=30,nend=x,nend=70,nend=80", "nend", 100));
		// An empty value counts as no number, so the default 5 comes back.
		assertEquals(5, Advertising.GetInitCode("admob=,imobile=9", "admob", 5));
		assertEquals(24, Advertising.GetInitCode("", "ad_wait", 24));
	}

	@Test
	public void sitesTakeTurnsAndRatesLeaveSomeOut() {
		assertEquals(1, Show(""));
		assertEquals(0, Show(""));
		assertEquals(1, Show(""));
		assertEquals(1, Show("admob=0"));
		assertEquals(0, Show("nend=0"));
	}

	@Test
	public void aClickedSiteWaitsAdWaitHours() {
		System.edit().putLong("ad1", java.lang.System.currentTimeMillis()).commit();
		assertEquals(0, Show(""));
		assertEquals(0, Show(""));
		assertEquals(1, Show("ad_wait=0"));
	}

	@Test
	public void noSiteLeftFallsBackToTheSecondWeights() {
		assertEquals(1, Show("admob=0,nend=0,admob2=0,imobile2=0"));
		assertEquals(0, Show("admob=0,nend=0,nend2=0,imobile2=0"));
		assertEquals(2, Show("admob=0,nend=0,admob2=0,nend2=0"));
	}
}
