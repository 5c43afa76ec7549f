/*
 * Checks the Rule tab of Detail and the DetailRuleSet editor against a plug from PlugStandIn whose
 * rules, zone and clock are set before connecting. openRules builds that state and waits for the
 * list. After every tab switch, the tab's view is looked up again, and waitForList marks the point
 * where the plug's data has arrived.
 */
package com.syritor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvitor.helloandroid.detail.Detail;
import com.evvitor.helloandroid.detail.DetailRuleSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;

import plug.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class DetailRuleTest {
	private PlugStandIn plugs;
	private PlugStandIn.Plug plug;
	private Detail detail;
	private View view;

	@After
	public void close() throws Exception {
		Host.closeAll();
		plugs.close();
	}

	/** Opens the Rule tab of a heater plug whose second rule is on 07:05-09:30, in zone +08. */
	private void openRules() throws Exception {
		plugs = PlugStandIn.start("--uid", "PLUG-R", "--name", "Heater");
		plug = plugs.plugs.get(0);
		plug.zone = "008";
		// A rule is {enabled, start hour, start minute, end hour, end minute}, as the listed title
		// 07:05-09:30 and the saves below show.
		plug.rules[1] = new int[] { 1, 7, 5, 9, 30 };
		// Puts the plug's clock three days (259200000 ms) ahead, so a shown device time taken from
		// the phone instead would be caught.
		plug.clockOffsetMs = 3L * 24 * 3600 * 1000;
		com.evvitor.helloandroid.main.HelloActivity main = Host.main();
		Host.addPlug(main, "PLUG-R", "Heater");
		detail = Host.connected(main);
		Detail.actionBar.setSelectedNavigationItem(1);
		Host.idle(0);
		view = Host.fragmentView(detail, "Detailrule");
		waitForList();
	}

	/** Goes to the tab at position via, then back to Rule, and waits for the rules to load again. */
	private void backToRules(int via) throws Exception {
		// Leaving for another tab and returning makes the Rule tab load again, so view is fetched
		// anew.
		Detail.actionBar.setSelectedNavigationItem(via);
		Detail.actionBar.setSelectedNavigationItem(1);
		Host.idle(0);
		view = Host.fragmentView(detail, "Detailrule");
		waitForList();
	}

	private void waitForList() throws Exception {
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Four listed rules plus a device time mean both reads from the plug have
				// finished.
				return text(view, R.id.detailRuleListTitleTxt).equals("Rule List (4)")
						&& text(view, R.id.detailRuleCurrDevTime).length() > 0;
			}
		});
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private View row(int position) {
		ListView list = (ListView) view.findViewById(R.id.detailRuleListview);
		// A null convertView makes the adapter build a fresh row from current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static int image(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.DRimg)).getDrawable()).getCreatedFromResId();
	}

	/** The minutes between the device time shown and the plug's clock. */
	private long shownClockError() throws Exception {
		// The shown time has minute precision, so up to 59 s is lost. Integer division then counts
		// whole minutes, and an error of 119 s still gives 1.
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(view, R.id.detailRuleCurrDevTime)).getTime();
		return Math.abs(shown - plug.clock().getTime()) / 60000;
	}

	@Test
	public void rulesClockAndZoneShowAndSyncSetsThePlugClockToThePhone() throws Exception {
		openRules();
		assertTrue(shownClockError() <= 1);
		assertEquals("Rule NO.1    00:00-00:00", text(row(0), R.id.DRtitle));
		assertEquals(R.drawable.ruleoff32x32, image(row(0)));
		assertEquals("Rule NO.2    07:05-09:30", text(row(1), R.id.DRtitle));
		assertEquals(R.drawable.ruleon32x32, image(row(1)));
		assertEquals(19, ((Spinner) view.findViewById(R.id.zonespinner)).getSelectedItemPosition());

		backToRules(2);
		// Passing through tab 2 and back must keep Detail open and the clock reading right.
		assertFalse(detail.isFinishing());
		assertTrue(shownClockError() <= 1);

		view.findViewById(R.id.detailRuleSyncTimeBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sync Time", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Sync is done when the plug clock, three days off before, is within 2 minutes of
				// the phone; the shown time must follow.
				return Math.abs(plug.clock().getTime() - System.currentTimeMillis()) < 120000;
			}
		});
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(view, R.id.detailRuleCurrDevTime))
						.getTime() - System.currentTimeMillis()) < 120000;
			}
		});
	}

	@Test
	public void aZoneChosenInTheSpinnerIsSetOnThePlug() throws Exception {
		openRules();
		((Spinner) view.findViewById(R.id.zonespinner)).setSelection(6);
		Host.idle(100);
		((TextView) view.findViewById(R.id.detailRuleCurrDevTime)).setText("");
		view.findViewById(R.id.zonebtn).performClick();
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Spinner position 6 must reach the plug as zone -05.
				return plug.zone.equals("-05");
			}
		});
		waitForList();
	}

	/** Taps the rule of that row and opens the DetailRuleSet that it starts. */
	private DetailRuleSet openRule(int position) {
		ListView list = (ListView) view.findViewById(R.id.detailRuleListview);
		list.performItemClick(row(position), position, position);
		// The item click starts DetailRuleSet, and Host.start brings up that activity so its views
		// can be used.
		return Host.start(detail, DetailRuleSet.class);
	}

	private static void pick(DetailRuleSet edit, int field, int hour, int minute) {
		edit.findViewById(field).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.sttDTPtimePicker);
		time.setHour(hour);
		time.setMinute(minute);
		picker.findViewById(R.id.sttDTPOKbtn).performClick();
		// Fields show zero-padded HH:mm, so hour 12 and minute 5 read 12:05.
		assertEquals(String.format("%02d:%02d", hour, minute), ((TextView) edit.findViewById(field)).getText().toString());
	}

	/** Sets Enable as given, saves, waits until the plug keeps the first rule as kept and goes back. */
	private void saveFirstRule(DetailRuleSet edit, boolean enable, final int[] kept) throws Exception {
		((CheckBox) edit.findViewById(R.id.DRSetEnableCheckbox)).setChecked(enable);
		edit.findViewById(R.id.DRSetSaveBtn).performClick();
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the plug holds exactly kept as its first rule, compared element by
				// element.
				return Arrays.equals(kept, plug.rules[0]);
			}
		});
		edit.findViewById(R.id.DRSetBackBtn).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aRuleEditedThroughThePickerIsSavedOnThePlugAndListed() throws Exception {
		openRules();
		DetailRuleSet edit = openRule(0);
		assertEquals("Rule NO.1", ((TextView) edit.findViewById(R.id.DRSetRuleTitle)).getText().toString());
		assertEquals("00:00", ((TextView) edit.findViewById(R.id.DRSetStartTimeTXT)).getText().toString());
		assertFalse(((CheckBox) edit.findViewById(R.id.DRSetEnableCheckbox)).isChecked());
		pick(edit, R.id.DRSetStartTimeTXT, 8, 30);
		pick(edit, R.id.DRSetStopTimeTXT, 12, 5);
		saveFirstRule(edit, true, new int[] { 1, 8, 30, 12, 5 });
		backToRules(0);
		assertEquals("Rule NO.1    08:30-12:05", text(row(0), R.id.DRtitle));

		// read back from the plug, with minutes under 10 in the end time: only Enable changes
		saveFirstRule(openRule(0), false, new int[] { 0, 8, 30, 12, 5 });
		backToRules(0);
		assertEquals("Rule NO.1    08:30-12:05", text(row(0), R.id.DRtitle));
		assertEquals(R.drawable.ruleoff32x32, image(row(0)));
	}

	@Test
	public void aStartNotBeforeTheEndIsRefusedAndNotSent() throws Exception {
		openRules();
		DetailRuleSet edit = openRule(1);
		pick(edit, R.id.DRSetStartTimeTXT, 18, 0);
		edit.findViewById(R.id.DRSetSaveBtn).performClick();
		// 18:00 is after the 09:30 end, so the save is refused with a dialog.
		assertEquals("Saved Fail !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Waits 1.5 s so that a save sent anyway would have reached the plug before its rule is
		// compared.
		Thread.sleep(1500);
		assertArrayEquals(new int[] { 1, 7, 5, 9, 30 }, plug.rules[1]);
	}
}
