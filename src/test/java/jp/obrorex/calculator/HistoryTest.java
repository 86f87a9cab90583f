/*
 * Drives the history screen from MainActivity. Open taps the history key, builds History from the
 * intent MainActivity started for a result, and returns its list, whose rows Row reads by view id.
 * The tests check the order of rows, sharing a row, handing a pick back to the calculator and how
 * many results are kept.
 */
package jp.obrorex.calculator;

import static jp.obrorex.calculator.Launch.*;
import static jp.obrorex.calculator.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	static ListView Open(MainActivity a, Intent[] intent) {
		a.findViewById(R.id.history).performClick();
		// The intent is kept in the array so the test can later route History's result back to the
		// same request.
		intent[0] = shadowOf(a).getNextStartedActivityForResult().intent;
		History history = Robolectric.buildActivity(History.class, intent[0]).setup().get();
		Idle();
		return history.findViewById(R.id.list);
	}

	static String Row(ListView list, int row, int id) {
		return ((TextView)list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsNewestFirstAndGivesBackAPick() {
		MainActivity a = Start();
		Tap(a, "1,plus,2,equal,3,mult,3,equal");
		Intent[] intent = new Intent[1];
		ListView list = Open(a, intent);
		assertEquals("3×3=9", Row(list, 0, R.id.formula));
		assertEquals("1+2=3", Row(list, 1, R.id.formula));

		// A long press shares the row's formula text instead of picking it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		History history = (History)list.getContext();
		Intent share = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("1+2=3", share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(list).performItemClick(1);
		assertTrue(history.isFinishing());
		// The result is handed over by hand: History's result code and data go to MainActivity,
		// which then shows the picked formula and value.
		shadowOf(a).receiveResult(intent[0], shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		Check(a, "1+2=3", "3");
	}

	@Test
	public void ringKeepsTheThreeNewestInTheNumberFormat() {
		User().putInt("value_format", 1).commit();
		MainActivity a = Start();
		// Four results go in but only three rows come out, and the newest, 1234.5, shows in format
		// 1 in both its value and its formula.
		Tap(a, "1,equal,2,equal,3,equal,1,2,3,4,dot,5,equal");
		ListView list = Open(a, new Intent[1]);
		assertEquals(3, list.getChildCount());
		assertEquals("1 234,5", Row(list, 0, R.id.value));
		assertEquals("1 234,5=1 234,5", Row(list, 0, R.id.formula));
		assertEquals("3", Row(list, 1, R.id.value));
		assertEquals("2", Row(list, 2, R.id.value));
	}
}
