/*
 * Handler that shows a centred progress popup while background work runs and reports when it ends.
 * SttConnHandlerSetting must supply the anchor view and the inflater before Start is handled.
 * Start inflates the sttmsgwin layout and looks up its views. OK and the four failure codes change
 * its text and background. ConnExit or disConn dismisses it and calls the AfterRun callback. A
 * non-null sttMsgWin marks the popup as open.
 */
package com.evvitor.helloandroid;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syritor.R;

public class SttConnHandler extends Handler {

	private PopupWindow ConnMsgWin;
	private View sttMsgWin;
	private LayoutInflater thisinflater;
	private EditText showatPos;
	private AfterRun mAfterRunit;
	private Button connmsgBtn;
	private TextView connmsgText;
	/**
	 * Static, so shared by every instance; set to 1 whenever a popup opens.
	 */
	public static int interruptit = 0;
	private ProgressBar connmsgPrgBar;
	private LinearLayout connmsglayout;
	/**
	 * Popup width and height in pixels, as passed to the PopupWindow constructor.
	 */
	public static final int popupwin_w = 430;
	public static final int popupwin_h = 430;

	/**
	 * Values matched against msg.what; codes 1 to 10 use the same numbers as SttMsgHandler's.
	 */
	public static final int Stt_Conn_STATUS_Start = 1;
	public static final int Stt_Conn_STATUS_Stop = 2;
	public static final int Stt_Conn_STATUS_OK = 3;
	public static final int Stt_Conn_STATUS_UUIDempty = 4;
	public static final int Stt_Conn_STATUS_InitFail = 5;
	public static final int Stt_Conn_STATUS_ConnFail = 6;
	public static final int Stt_Conn_STATUS_NetConnFail = 7;
	public static final int Stt_Conn_STATUS_ConnExit = 8;
	public static final int Stt_Conn_STATUS_disConn = 9;
	public static final int Stt_Conn_STATUS_Interrupt = 10;
	private ImageView connmsgImg;

	public SttConnHandler() {

	}

	/* accept a user defined function 'AfterRun' */

	public SttConnHandler(AfterRun interfacethis) {
		this.mAfterRunit = interfacethis;
	}

	/**
	 * Start uses both values, so this must be called before that message is handled.
	 */
	public void SttConnHandlerSetting(EditText posatwin,
			LayoutInflater inIflater) {
		showatPos = posatwin;
		thisinflater = inIflater;
	}

	/**
	 * Uses views found during Start, so callers first check that sttMsgWin is not null.
	 */
	private void setConnmsgWin(final String msgtxt, int setcolor) {

		connmsgText.setText(msgtxt);
		connmsgBtn.setVisibility(1);
		connmsgBtn.setEnabled(true);
		connmsglayout.setBackgroundResource(setcolor);

	}

	@Override
	public void handleMessage(Message msg) {
		Log.i("STTconnHandler,Msg:", "Msg:" + msg);
		switch (msg.what) {
		case Stt_Conn_STATUS_Start:
			// A repeated Start while the popup is open does nothing.
			if (sttMsgWin == null) {
				interruptit = 1;
				sttMsgWin = thisinflater.inflate(R.layout.sttmsgwin, null);
				ConnMsgWin = new PopupWindow(sttMsgWin, popupwin_w,
						popupwin_h);
				ConnMsgWin.showAtLocation(showatPos, Gravity.CENTER, 1, 1);
				connmsgText = (TextView) ConnMsgWin.getContentView()
						.findViewById(R.id.sttmsgwinTxt);
				connmsgPrgBar = (ProgressBar) ConnMsgWin.getContentView()
						.findViewById(R.id.sttmsgwinprgbar);
				connmsglayout = (LinearLayout) ConnMsgWin.getContentView()
						.findViewById(R.id.sttmsgwinlayout);
				connmsgImg = (ImageView) ConnMsgWin.getContentView()
						.findViewById(R.id.sttmsgwinImg);
				connmsgBtn = (Button) ConnMsgWin.getContentView()
						.findViewById(R.id.sttmsgwinBtn);
			}
			break;
		// Stop, and Interrupt, which has no case, leave the popup as it is.
		case Stt_Conn_STATUS_Stop:

			break;
		case Stt_Conn_STATUS_OK:
			if (sttMsgWin != null) {
				setConnmsgWin("Connected OK!", android.R.color.holo_blue_light);
			}
			break;
		case Stt_Conn_STATUS_UUIDempty:
		case Stt_Conn_STATUS_InitFail:
		case Stt_Conn_STATUS_ConnFail:
		case Stt_Conn_STATUS_NetConnFail:
			if (sttMsgWin != null) {
				setConnmsgWin("Connected Fail! \nPlease check your network!",
						android.R.color.holo_red_dark);

			}
			break;
		// Clearing sttMsgWin lets the next Start build a new popup. The callback runs only if a
		// popup was open, so an exit with no earlier Start is ignored.
		case Stt_Conn_STATUS_ConnExit:
		case Stt_Conn_STATUS_disConn:
			if (sttMsgWin != null) {
				ConnMsgWin.dismiss();
				sttMsgWin = null;
				if (mAfterRunit != null) {
					mAfterRunit.onAfterRunit();
				}
			}
			break;

		}
	}

	public interface AfterRun {		
		void onAfterRunit();
	}
}
