/*
 * Runs Detail end to end against a plug from PlugStandIn. It covers connecting, readings and
 * switching, tab state after recreation, failure with no plug, renaming, the kWh calculator and
 * the device password. open only starts Detail and returns the connection dialog. connect also
 * waits until the plug is read, and later steps use the DetailMain view kept in view.
 */
package com.syritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.detail.Detail;
import com.evvitor.helloandroid.main.HelloActivity;
import com.tutk.api.CommApis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import plug.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private PlugStandIn plugs;
	private HelloActivity main;
	private Detail detail;
	private View view;

	@After
	public void close() throws Exception {
		Host.closeAll();
		// plugs stays null in the test where no plug answers.
		if (plugs != null) {
			plugs.close();
		}
	}

	/** Adds the plug UID to the list, opens its Detail and waits for the connection dialog. */
	private AlertDialog open(String uid) throws Exception {
		main = Host.main();
		Host.addPlug(main, uid, "Lamp");
		// Cleared so the wait below returns this Detail's dialog, not one left from earlier.
		ShadowAlertDialog.reset();
		detail = Host.openDetail(main, 0);
		view = Host.fragmentView(detail, "DetailMain");
		Host.waitFor(3000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the Detail of the running plug and waits until it is connected and has read it. */
	private PlugStandIn.Plug connect() throws Exception {
		plugs = PlugStandIn.start("--uid", "PLUG-D", "--name", "Lamp", "--type", "SPM", "--volts", "110",
				"--watts", "36000", "--ssid", "Lamp_AP");
		final AlertDialog dialog = open("PLUG-D");
		Host.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return text(dialog, R.id.sttmsgwinTxt).equals("Connected OK!");
			}
		});
		Host.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				// After Connected OK, the dialog must close and the action bar come back before
				// the readings are awaited.
				return !dialog.isShowing() && Detail.actionBar.isShowing();
			}
		});
		Host.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return text(view, R.id.detailSPMtype).equals("Power Metering");
			}
		});
		return plugs.plugs.get(0);
	}

	private static String text(Object in, int id) {
		// Takes either a View or an AlertDialog, the two places text is read from.
		View v = in instanceof View ? ((View) in).findViewById(id) : ((AlertDialog) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private int image() {
		// Resource id of the drawable on detailimg, which tells on from off.
		return shadowOf(((ImageView) view.findViewById(R.id.detailimg)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void connectsShowsReadingsSwitchesThePlugAndTheUpArrowCloses() throws Exception {
		final PlugStandIn.Plug plug = connect();
		assertEquals(3, Detail.actionBar.getTabCount());
		assertEquals("Voltage=110.000 V", text(view, R.id.detailVol));
		assertEquals("Watt     =0.00 W", text(view, R.id.detailWatt));
		assertEquals("Lamp_AP", text(view, R.id.detailssid));
		assertEquals(R.drawable.devoff, image());

		// Tapping the image switches the plug; both the plug state and the shown power must
		// change.
		view.findViewById(R.id.detailimg).performClick();
		Host.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return plug.on && text(view, R.id.detailWatt).equals("Watt     =36000.00 W");
			}
		});
		assertEquals(R.drawable.devon, image());

		// The refresh button toggles: one press shows Start Refresh, the next Stop Refresh.
		view.findViewById(R.id.detailbtnRefresh).performClick();
		assertEquals("Start Refresh", text(view, R.id.detailbtnRefresh));
		view.findViewById(R.id.detailbtnRefresh).performClick();
		assertEquals("Stop Refresh", text(view, R.id.detailbtnRefresh));

		// The home (up) item finishes Detail.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aRecreatedDetailShowsTheDetailTabAlone() throws Exception {
		connect();
		Detail.actionBar.setSelectedNavigationItem(2);
		Host.idle(0);
		final View setting = Host.fragmentView(detail, "DetailSetting");
		// Waits until the setting tab has loaded its network list before recreating.
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return text(setting, R.id.detailSetSSIDListTitleTxt).length() > 0;
			}
		});
		detail = Host.recreate(detail);
		Host.idle(0);
		List<String> shown = new ArrayList<String>();
		// Collects the tags of fragments that have a view, skipping null entries; after recreation
		// only DetailMain may have one.
		for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.getView() != null) {
				shown.add(fragment.getTag());
			}
		}
		assertEquals(Arrays.asList("DetailMain"), shown);
	}

	@Test
	public void aUidThatNoPlugAnswersFailsAndClosesDetail() throws Exception {
		final AlertDialog dialog = open("PLUG-NOBODY");
		// Tapped before any connection exists, the image only gives a toast.
		view.findViewById(R.id.detailimg).performClick();
		assertEquals("Can't connect...", ShadowToast.getTextOfLatestToast());
		Host.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return text(dialog, R.id.sttmsgwinTxt).equals("Connected Fail!\nPlease check your network!");
			}
		});
		Host.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				// A failed connection ends with Detail finishing.
				return detail.isFinishing();
			}
		});
	}

	@Test
	public void modifyRenamesThePlugAndSavesTheNicknameThatTheListShows() throws Exception {
		final PlugStandIn.Plug plug = connect();
		// Kept so the wait below can tell the new Updating dialog from the connection dialog that
		// getLatestAlertDialog may still return.
		final AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) view.findViewById(R.id.detailnick)).setText("Reading lamp");
		view.findViewById(R.id.detailbtnModify).performClick();
		Host.waitFor(3000, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != connecting && text(latest, R.id.sttmsgwinTxt).equals("Updating…");
			}
		});
		final AlertDialog updating = ShadowAlertDialog.getLatestAlertDialog();
		Host.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return text(updating, R.id.sttmsgwinTxt).equals("Updated OK!");
			}
		});
		assertEquals("Reading lamp", plug.name);
		Host.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				// The rename must reach ListSPM.SMPtemp and then the first row of the main list.
				return !updating.isShowing() && "Reading lamp".equals(ListSPM.SMPtemp.toTitleStr());
			}
		});
		assertEquals("Reading lamp", ((TextView) Host.list(main).getChildAt(0).findViewById(R.id.subdevname))
				.getText().toString());
	}

	@Test
	public void theKwhCalculatorKeepsKwhCostAndAStartOverAReopenUntilReset() throws Exception {
		connect();
		// The plug is switched on so the energy count CommApis.fkwhstr starts rising.
		view.findViewById(R.id.detailimg).performClick();
		Host.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return CommApis.fkwhstr > 0;
			}
		});
		((EditText) view.findViewById(R.id.inputcost)).setText(".");
		((EditText) view.findViewById(R.id.inputcost)).setText("2");
		view.findViewById(R.id.kwhstartbtn).performClick();
		final float start = CommApis.fkwhstr;
		assertTrue(text(view, R.id.startedit).length() > 0);
		Host.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return CommApis.fkwhstr > start;
			}
		});
		view.findViewById(R.id.kwhendbtn).performClick();
		float end = CommApis.fkwhstr;
		// Expected texts have at most three fraction digits in the default locale: 0.5 kWh at
		// price 2 gives 0.5 and 1.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(3);
		String kwh = nf.format(end - start);
		String cost = nf.format((end - start) * 2f);
		assertEquals(kwh, text(view, R.id.kwhedit));
		assertEquals(cost, text(view, R.id.txtcostv));

		view.findViewById(R.id.kwhstartbtn).performClick();
		final float restart = CommApis.fkwhstr;
		String started = text(view, R.id.startedit);
		// Everything is closed and Detail reopened without waiting for a connection; the last
		// result, the price and the start reading must come back.
		Host.closeAll();
		open("PLUG-D");
		assertEquals(kwh, text(view, R.id.kwhedit));
		assertEquals(cost, text(view, R.id.txtcostv));
		assertEquals("2", text(view, R.id.inputcost));
		assertEquals(started, text(view, R.id.startedit));
		Host.waitFor(15000, new Callable<Boolean>() {
			public Boolean call() {
				return CommApis.fkwhstr > restart;
			}
		});
		view.findViewById(R.id.kwhendbtn).performClick();
		end = CommApis.fkwhstr;
		// The result now counts from the restart reading, not from the first start.
		assertEquals(nf.format(end - restart), text(view, R.id.kwhedit));
		assertEquals(nf.format((end - restart) * 2f), text(view, R.id.txtcostv));
		view.findViewById(R.id.resetbtn).performClick();
		assertEquals("", text(view, R.id.kwhedit));
		SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("kwhdata", Context.MODE_PRIVATE);
		// Reset also empties the kwhdata preferences, so nothing is restored next time.
		assertTrue(kept.getAll().isEmpty());
	}

	@Test
	public void theDevicePasswordIsSentWhen8To63CharactersAndCleared() throws Exception {
		final PlugStandIn.Plug plug = connect();
		EditText password = (EditText) view.findViewById(R.id.detaildevpwd);
		password.setText("short");
		view.findViewById(R.id.detailpwdsave).performClick();
		// Five characters give the Length incorrect toast; the ten below are accepted.
		assertEquals("Length incorrect", ShadowToast.getTextOfLatestToast());

		password.setText("plugsecret");
		view.findViewById(R.id.detailpwdsave).performClick();
		Host.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				// The sent password is checked on ListSPM.SMPtemp as well as in the OK dialog.
				return "plugsecret".equals(ListSPM.SMPtemp.todevpwd());
			}
		});
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Setting sent OK!", text(sent, R.id.sttmsgwinTxt));

		view.findViewById(R.id.detailpwdclean).performClick();
		Host.waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(ListSPM.SMPtemp.todevpwd());
			}
		});
		final AlertDialog cleared = ShadowAlertDialog.getLatestAlertDialog();
		// Clean sends an empty password. The wait allows up to 20 s for its dialog to close, and
		// by then the earlier dialog is closed too.
		Host.waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return !cleared.isShowing();
			}
		});
		assertFalse(sent.isShowing());
		assertEquals("", plug.password);
	}
}
