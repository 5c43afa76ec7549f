/*
 * Message handler that shows progress and result text in a non-cancelable themed AlertDialog.
 * SttConnHandlerSetting must supply an inflater, whose context builds the dialog, before Start is
 * handled. Later status, update and router-setting codes change the text and background of the
 * dialog content. These need a prior Start, since they use dlgview and connmsgText without null
 * checks. ConnExit closes the dialog and calls the AfterRun callback, while ConnExit_zone only
 * calls the callback. getNTP moves DetailRule.timezone to the index carried in msg.obj.
 */
package com.evvitor.helloandroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvitor.helloandroid.detail.DetailRule;
import com.syritor.R;

public class SttMsgHandler extends Handler {

	private LayoutInflater thisinflater;
	private EditText showatPos;
	private AfterRun mAfterRunit;
	private Button connmsgBtn;
	private TextView connmsgText;
	/**
	 * Static flag shared by all instances; Start sets it to 1, and the Back button from
	 * setPositiveButton sets it to 10.
	 */
	public static int interruptit = 0;
	private ProgressBar connmsgPrgBar;
	private LinearLayout connmsglayout;
	AlertDialog dlg;
	public static final int popupwin_w = 430;
	public static final int popupwin_h = 430;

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
	public static final int Stt_Conn_STATUS_UpdateStart = 11;
	public static final int Stt_Conn_STATUS_UpdateTimeout = 12;
	public static final int Stt_Conn_STATUS_UpdateOK = 13;
	public static final int Stt_Conn_STATUS_DRSettingOK = 14;
	public static final int getNTP = 15;
	public static final int Stt_Conn_STATUS_ConnExit_zone = 16;

	/**
	 * Static; set to 1 by any failure code and never reset in this class.
	 */
	public static int failflag = 0;
	private ImageView connmsgImg;
	View dlgview;

	public SttMsgHandler() {

	}

	/* accept a user defined function 'AfterRun' */

	public SttMsgHandler(AfterRun interfacethis) {
		this.mAfterRunit = interfacethis;
	}

	public void SttConnHandlerSetting(EditText posatwin,
			LayoutInflater inIflater) {
		showatPos = posatwin;
		thisinflater = inIflater;
	}

	/**
	 * Start needs only the inflater, for its context, so this overload skips the anchor view.
	 */
	public void SttConnHandlerSetting(LayoutInflater inIflater) {
		thisinflater = inIflater;
	}

	private void setConnmsgWin(final String msgtxt, int setcolor) {

		connmsgText.setText(msgtxt);
		connmsgBtn.setVisibility(1);
		connmsgBtn.setEnabled(true);
		connmsglayout.setBackgroundResource(setcolor);

	}

	/**
	 * Adds a "Back" button whose click sets interruptit to 10, the same value as
	 * Stt_Conn_STATUS_Interrupt.
	 */
	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder regDialogBuilder){
		return regDialogBuilder.setPositiveButton("Back",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                    	interruptit = 10;
                    }
                });
	}
	@Override
	public void handleMessage(Message msg) {
		Log.i("STTMsgHandler,Msg:", "Msg:" + msg);
		switch (msg.what) {
		case Stt_Conn_STATUS_Start:

			interruptit = 1;

			// A dialog still open from an earlier Start is closed first, so none is left on screen
			// without a reference. Each Start builds a new dialog and replaces dlg, dlgview and
			// connmsgText.
			if (dlg != null) {
				dlg.cancel();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					thisinflater.getContext(), R.style.HoloAlertDialog));

			dlg = builder.create();
			// Back and outside touches cannot close it; only ConnExit, disConn or the next Start
			// does.
			dlg.setCancelable(false);

			dlgview = dlg.getLayoutInflater().inflate(R.layout.sttmsgwin, null);
			dlg.setView(dlgview);

			dlg.show();
			connmsgText = (TextView) dlgview.findViewById(R.id.sttmsgwinTxt);

			break;
		case Stt_Conn_STATUS_Stop:

			break;
		case Stt_Conn_STATUS_OK:
			dlgview.setBackgroundResource(android.R.color.holo_blue_dark);
			connmsgText.setText(R.string.txt_connectOK);
			break;
		case Stt_Conn_STATUS_UUIDempty:
		case Stt_Conn_STATUS_InitFail:
		case Stt_Conn_STATUS_ConnFail:
		case Stt_Conn_STATUS_NetConnFail:
			connmsgText.setText(R.string.txt_conntfail);
			// setBackgroundColor takes ARGB, so 0xFF717171 is a fully opaque grey.
			dlgview.setBackgroundColor(0xFF717171);
			failflag = 1;
			break;
		case Stt_Conn_STATUS_ConnExit:
		case Stt_Conn_STATUS_disConn:
			// Unlike SttConnHandler, there is no null check, so this needs an earlier Start.
			dlg.cancel();

			if (mAfterRunit != null) {
				mAfterRunit.onAfterRunit();
			}

			break;
		case Stt_Conn_STATUS_UpdateStart:

			connmsgText.setText(R.string.txt_updating);

			break;
		case Stt_Conn_STATUS_UpdateTimeout:

			connmsgText.setText(R.string.txt_updatetimeout);
			dlgview.setBackgroundResource(android.R.color.holo_red_dark);

			break;
		case Stt_Conn_STATUS_UpdateOK:

			dlgview.setBackgroundResource(android.R.color.holo_blue_dark);
			connmsgText.setText(R.string.txt_updatedOK);

			break;
		case Stt_Conn_STATUS_DRSettingOK:

			dlgview.setBackgroundResource(android.R.color.holo_blue_dark);
			connmsgText.setText(R.string.txt_DRouterSetOK);

			break;
		case getNTP:
			// The object's text must parse as an integer: an obj of "5" selects entry 5 (the
			// sixth), and non-numeric text throws NumberFormatException.
			int getzonepos = Integer.valueOf(msg.obj.toString());
			DetailRule.timezone.setSelection(getzonepos);
			break;
		// Calls the callback but leaves the dialog open.
		case Stt_Conn_STATUS_ConnExit_zone:
			if (mAfterRunit != null) {
				mAfterRunit.onAfterRunit();
			}
			break;
		}
	}

	public interface AfterRun {
		void onAfterRunit();
	}
}
