/*
 * Checks the list on the Setting screen. Each test builds a fresh Setting, whose rows either
 * toggle a "user" preference in place or open a dialog listing the choices. Dialog taps a row and
 * returns the list in the newest dialog, and Select reads the bracketed summary of a row's current
 * choice.
 */
package jp.obrorex.calculator;

import static jp.obrorex.calculator.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	Setting Setting = Robolectric.buildActivity(Setting.class).setup().get();
	ListView List = Setting.findViewById(R.id.list);
	SharedPreferences User = Setting.getSharedPreferences("user", Context.MODE_PRIVATE);

	ListView Dialog(int row) {
		shadowOf(List).performItemClick(row);
		Idle();
		return ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}

	static ImageView Image(ListView list, int row, int id) {
		return (ImageView)list.getChildAt(row).findViewById(id);
	}

	String Select(int row) {
		return ((TextView)List.getChildAt(row).findViewById(R.id.select)).getText().toString();
	}

	@Test
	public void rowsToggleAndPickFromTheListDialog() {
		// Idling lets the list lay out its rows, which the taps and reads below need.
		Idle();
		shadowOf(List).performItemClick(0);
		assertTrue(User.getBoolean("vibration", false));
		// Row 0 toggles vibration on, and its image switches to check_box1.
		assertEquals(R.drawable.check_box1, shadowOf(Image(List, 0, R.id.image).getDrawable()).getCreatedFromResId());

		ListView options = Dialog(1);
		assertEquals(4, options.getCount());
		// Only the current choice, format 0, shows the check; the others hide it as GONE.
		assertEquals(R.drawable.check, shadowOf(Image(options, 0, R.id.checkbox).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, Image(options, 1, R.id.checkbox).getVisibility());
		shadowOf(options).performItemClick(2);
		Idle();
		assertEquals(2, User.getInt("value_format", 0));
		// Picking format 2 saves it, updates the row's summary and closes the dialog.
		assertEquals("[1.234,5]", Select(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listRowSavesTheValueAndShowsNoChoiceForAnUnknownOne() {
		// These values are written before the first Idle, so the rows are laid out with them;
		// neither value is one of the choices.
		User.edit().putString("calcu_order", "front").putString("font", "bold").commit();
		Idle();
		// A value outside the choices gives an empty summary and no checked option.
		assertEquals("[]", Select(3));
		ListView options = Dialog(3);
		assertEquals(View.GONE, Image(options, 0, R.id.checkbox).getVisibility());
		assertEquals(View.GONE, Image(options, 1, R.id.checkbox).getVisibility());
		// Option 1 of the font row is digital.
		shadowOf(options).performItemClick(1);

		options = Dialog(2);
		shadowOf(options).performItemClick(1);
		Idle();
		assertEquals("digital", User.getString("font", ""));
		assertEquals("normal", User.getString("calcu_order", ""));
		assertEquals("[Digital]", Select(3));
		// Option 1 of the order row saves "normal", whose summary shows the worked example
		// 1+2*3=7.
		assertEquals("[× and ÷ first 1+2*3=7]", Select(2));
	}
}
