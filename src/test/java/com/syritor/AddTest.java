/*
 * Drives the Add tab of HelloActivity under Robolectric: LAN search against plugs started by
 * PlugStandIn, the status popup of SttConnHandler, and a QR scan through CaptureActivity fed with
 * frames built here. Each test gets its main activity from Host, and close shuts activities and
 * plugs after it.
 */
package com.syritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvitor.helloandroid.SttConnHandler;
import com.evvitor.helloandroid.main.HelloActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import plug.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddTest {
	private PlugStandIn plugs;

	@After
	public void close() throws Exception {
		// Runs after every test, passed or failed; plugs stays null in tests that start no plug.
		Host.closeAll();
		if (plugs != null) {
			plugs.close();
		}
	}

	private static View addTab(HelloActivity main) {
		HelloActivity.actionBar.setSelectedNavigationItem(0);
		Host.idle(0);
		return Host.fragmentView(main, "add");
	}

	/** Presses LAN search and waits until its dialog shows; the progress popup shows first. */
	private static AlertDialog lanSearch(View add) throws Exception {
		// With the shadow's dialog record cleared first, the wait below can only succeed on the
		// dialog this press opens.
		ShadowAlertDialog.reset();
		add.findViewById(R.id.addMainbtnLanSearch).performClick();
		// While the search runs, the action bar is hidden and the QR button disabled; both return
		// once the result dialog is up.
		assertFalse(HelloActivity.actionBar.isShowing());
		assertFalse(add.findViewById(R.id.addMainbtnQRCode).isEnabled());
		Host.waitFor(2000, new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		assertTrue(HelloActivity.actionBar.isShowing());
		assertTrue(add.findViewById(R.id.addMainbtnQRCode).isEnabled());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void lanSearchListsEachPlugAndATapPutsItsUidInTheField() throws Exception {
		plugs = PlugStandIn.start("--uid", "PLUG-A", "--uid", "PLUG-B");
		View add = addTab(Host.main());
		AlertDialog dialog = lanSearch(add);
		assertEquals("LAN search", shadowOf(dialog).getTitle().toString());
		ListView results = (ListView) dialog.findViewById(R.id.lstSearchResult);
		// Two plugs were started, so there are two rows; row 1 shows the second UID on the
		// loopback address.
		assertEquals(2, results.getCount());
		View row = results.getAdapter().getView(1, null, results);
		assertEquals("PLUG-B", ((TextView) row.findViewById(R.id.uid)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip)).getText().toString());

		results.performItemClick(row, 1, 1);
		assertEquals("PLUG-B", ((EditText) add.findViewById(R.id.addMainUUID)).getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lanSearchWithNoPlugSaysNoDeviceFound() throws Exception {
		// No PlugStandIn is started, so the search finds nothing and the list stays empty.
		AlertDialog dialog = lanSearch(addTab(Host.main()));
		assertEquals("No Device Found!", shadowOf(dialog).getTitle().toString());
		assertEquals(0, ((ListView) dialog.findViewById(R.id.lstSearchResult)).getCount());
	}

	@Test
	public void connectionPopupShowsItsButtonWithTheFailure() {
		HelloActivity main = Host.main();
		SttConnHandler handler = new SttConnHandler();
		// The handler is bound to the devnick field and an inflater, then fed Start and InitFail
		// straight through handleMessage, so no looper is needed to reach the popup.
		handler.SttConnHandlerSetting((EditText) addTab(main).findViewById(R.id.devnick), LayoutInflater.from(main));
		handler.handleMessage(Message.obtain(handler, SttConnHandler.Stt_Conn_STATUS_Start));
		handler.handleMessage(Message.obtain(handler, SttConnHandler.Stt_Conn_STATUS_InitFail));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Connected Fail! \nPlease check your network!",
				((TextView) popup.findViewById(R.id.sttmsgwinTxt)).getText().toString());
		Button ok = (Button) popup.findViewById(R.id.sttmsgwinBtn);
		assertTrue(ok.isShown() && ok.isEnabled());
	}

	/** A preview frame as the camera gives it: NV21, 640 x 480, showing text as a QR code if any. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds width x height luminance bytes followed by half as many chroma bytes: 640 *
		// 480 * 3 / 2 = 460800. Filling with 0xff gives a white frame with no code in it.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (code.get(x, y)) {
						// Dark modules become 0 in the luminance plane, shifted by 170 and 90 to
						// centre the 300-pixel code, so module (0, 0) lands at byte 90 * 640 + 170
						// = 57770.
						nv21[(y + 90) * 640 + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void theQrButtonScansAUidIntoTheField() throws Exception {
		HelloActivity main = Host.main();
		View add = addTab(main);
		add.findViewById(R.id.addMainbtnQRCode).performClick();
		CaptureActivity scanner = Host.start(main, CaptureActivity.class);
		SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		// The surface is not created on its own here, so every callback registered on the holder,
		// the scanner among them, is told it exists, which starts the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// camera is private, so it is read by reflection to reach its shadow.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		assertTrue(shadowOf(camera).isPreviewing());

		// A blank frame decodes nothing and the scanner keeps running; the coded frame then
		// finishes it with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(scanner.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame("PLUG-QR-7"));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The scanner's result is handed to main as its caller, and the Add tab puts the text into
		// the UID field.
		shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		assertEquals("PLUG-QR-7", ((EditText) add.findViewById(R.id.addMainUUID)).getText().toString());
	}
}
