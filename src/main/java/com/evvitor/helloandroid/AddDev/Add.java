/*
 * Lets the user add a device by entering a UID and a nickname and saving them to the shared
 * ListSPM list and the database. The UID can be typed, filled from the "result" extra of a QR scan
 * in CaptureActivity, or picked from a LAN search. A LAN search click disables the scan and search
 * buttons, hides the action bar, builds a result dialog without showing it, and starts a worker
 * thread. The thread posts Start to the SttConnHandler (a progress popup), fills the shared list
 * from CommApis.SearchLAN, then posts ConnExit. The handler then dismisses the popup and calls
 * onAfterRunit, which shows the dialog and restores the buttons.
 */
package com.evvitor.helloandroid.AddDev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitor.helloandroid.DBUtil;
import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.SMPInfo;
import com.evvitor.helloandroid.SttConnHandler;
import com.evvitor.helloandroid.main.HelloActivity;
import com.syritor.R;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.api.CommApis;
import com.tutk.api.TimerRefresh;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class Add extends Fragment implements SttConnHandler.AfterRun {

	protected Button btnLanSearch;
	WifiManager wifiManager;
	WifiInfo wifiInfo;
	Fragment f;
	protected Button btnQrCode;
	private SttConnHandler h;
	protected CommApis m_commApis = null;
	protected TimerRefresh timerRefresh = new TimerRefresh();
	private EditText showtitle;
	private EditText uuid;
	private EditText getdevnick;
	private Button btnSave;
	/**
	 * Shared between threads: the search thread clears and fills it, while the adapter and the
	 * item click read it by position.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	String m_strStatus;
	static Context context;
	/**
	 * Result dialog from the latest LAN search click; onAfterRunit shows it, so it must be set
	 * before the search thread starts.
	 */
	AlertDialog dlgtmp;
	LayoutInflater ADDinflater;
	/**
	 * Root of the inflated layout; the click listeners use it for their context.
	 */
	View view;

	public void onTimerUpdate() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.addmain, container, false);
		ADDinflater = inflater;
		// Built on the UI thread here, so the plain Handler constructor binds it to the main
		// looper and messages posted by the search thread run on the UI thread.
		h = new SttConnHandler(this);
		// the popup is anchored to the nickname field, so it must exist first
		initAddprog();
		h.SttConnHandlerSetting(getdevnick, inflater);
		initTUTK();
		return view;
	}

	private void initTUTK() {
		// Keeps an existing CommApis when the view is recreated instead of making a new one.
		if (m_commApis == null) {
			m_commApis = new CommApis();
		}
	}

	private void initAddprog() {
		uuid = (EditText) view.findViewById(R.id.addMainUUID);
		getdevnick = (EditText) view.findViewById(R.id.devnick);

		btnSave = (Button) view.findViewById(R.id.addMainbtnSave);
		btnSave.setOnClickListener(btnSaveProg);

		btnQrCode = (Button) view.findViewById(R.id.addMainbtnQRCode);
		// 为btnQrCode添加click属性
		btnQrCode.setOnClickListener(btnQrCodeListener);

		btnLanSearch = (Button) view.findViewById(R.id.addMainbtnLanSearch);
		btnLanSearch.setOnClickListener(btnLanSearchListener);

	}

	private View.OnClickListener btnSaveProg = new View.OnClickListener() {

		public void onClick(View v) {

			// Only the nickname is checked here; the UID text is saved as it stands.
			if (getdevnick.getText().toString().equals("")) {
				
				Toast addmsg = Toast.makeText(view.getContext(),
						"Nickname should not empty",
						Toast.LENGTH_LONG);
				addmsg.show();
				
			} else {

				// The new entry is stored in ListSPM.SMPtemp and appended to ListSPM.SMPInfos
				// before the database call, which receives only a context.
				ListSPM.SMPtemp = new SMPInfo(uuid.getText().toString(),
						SMPInfo.SMPSTATUS.UNKNOWN.toString(), getdevnick.getText()
								.toString());

				ListSPM.SMPInfos.add(ListSPM.SMPtemp);

				DBUtil.insertSMPInfo(view.getContext());

				// After saving, switches the action bar to navigation item 1.
				HelloActivity.actionBar.setSelectedNavigationItem(1);

				Toast addmsg = Toast.makeText(view.getContext(),
						"Device Added",Toast.LENGTH_LONG);
				addmsg.show();
			}
		}
	};

	private View.OnClickListener btnQrCodeListener = new View.OnClickListener() {

		public void onClick(View v) {
			// 利用intent打开拍照界面
			Intent openCameraIntent = new Intent(view.getContext(),
					CaptureActivity.class);
			// onActivityResult does not check this request code, so any RESULT_OK reply with a
			// "result" extra fills the UID field.
			startActivityForResult(openCameraIntent, 0/* 请求码 */);

		}
	};

	private View.OnClickListener btnLanSearchListener = new View.OnClickListener() {

		public void onClick(View v) {
			// These controls stay disabled, and the action bar stays hidden, until onAfterRunit
			// restores them, so a second search cannot start while one is running.
			HelloActivity.actionBar.hide();
			btnQrCode.setEnabled(false);
			btnLanSearch.setEnabled(false);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(view
					.getContext(), R.style.HoloAlertDialog));
			// The dialog is created but not shown; onAfterRunit shows it after the search ends.
			final AlertDialog dlg = builder.create();

			dlg.setTitle(getText(R.string.dialog_LanSearch));
			// This local view shadows the fragment field, so inside this method "view" means the
			// dialog content.
			View view = dlg.getLayoutInflater().inflate(
					R.layout.search_device, null);
			dlg.setView(view);

			ListView lstSearchResult = (ListView) view
					.findViewById(R.id.lstSearchResult);
			Button btnRefresh = (Button) view.findViewById(R.id.lstSearchback);
			// The adapter reads the shared list directly, so the rows show whatever the search
			// thread left in it.
			SearchResultListAdapter adapter = new SearchResultListAdapter(
					dlg.getLayoutInflater());
			lstSearchResult.setAdapter(adapter);

			lstSearchResult
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(
								AdapterView<?> parent,
								View itemView,
								int position, long id) {
							// The position indexes the shared list in the same way as the
							// adapter's getItem, so the tapped row gives its matching UID.
							SearchResult r = list.get(position);
							uuid.setText(r.UID);
							dlg.dismiss();
						}
					});

			btnRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closes the dialog without picking a device.
					dlg.dismiss();
				}
			});

			dlgtmp = dlg;

			runTUTKLanSrchThx runLanSrch = new runTUTKLanSrchThx();
			runLanSrch.start();
		}
	};



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");

			uuid.setText(scanResult);

		}
	}

	public void initwifi() {

		wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);

		wifiInfo = wifiManager.getConnectionInfo();

		showtitle.setText(wifiInfo.getSSID().toString());

	}

	private class SearchResult {
		public String UID;
		public String IP;

		public SearchResult(String uid, String ip, int port) {
			UID = uid;
			IP = ip;
		}
	}

	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 动态布局映射

		public SearchResultListAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		public int getCount() {
			return list.size(); // 返回数组的长度
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled row views: a new row is inflated only when convertView is null, and its
		 * TextViews are kept in a ViewHolder tag so later reuse skips findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult result = (SearchResult) getItem(position);

			ViewHolder holder;
			// 观察convertView随ListView滚动情况
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_device_result,
						null);

				holder = new ViewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.uid);
				holder.ip = (TextView) convertView.findViewById(R.id.ip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.uid.setText(result.UID);
			holder.ip.setText(result.IP);

			return convertView;
		}

		public final class ViewHolder {
			public TextView uid;
			public TextView ip;
		}
	}

	/**
	 * Runs on the UI thread after the handler dismisses the popup for ConnExit; an empty list
	 * retitles the dialog before it is shown.
	 */
	@Override
	public void onAfterRunit() {
		Log.e("Add", " onAfterRunit");
		
		if (list.size() == 0) {
			dlgtmp.setTitle("No Device Found!");
		}

		dlgtmp.show();
		HelloActivity.actionBar.show();
		btnQrCode.setEnabled(true);
		btnLanSearch.setEnabled(true);

	}

	class runTUTKLanSrchThx extends Thread {
		public void run() {
			// The 100 ms delay gives the handler time to open the popup, anchored to the nickname
			// field, before the search blocks this thread.
			h.sendEmptyMessageDelayed(SttConnHandler.Stt_Conn_STATUS_Start, 100);

			runTUTKLanSrch();

			// Also reached after an initialisation failure, since runTUTKLanSrch just returns;
			// InitFail and ConnExit then both queue at about 100 ms, and the popup closes right
			// after turning red.
			h.sendEmptyMessageDelayed(SttConnHandler.Stt_Conn_STATUS_ConnExit, 100);
		}

		void runTUTKLanSrch() {

			// Cleared first so the results of an earlier search are not shown again.
			list.clear();
			// A nonzero ms_nIOTCInit is taken as "not initialised": p2pInit is tried once, and if
			// the value is still nonzero the search stops with an empty list. The refresh timer
			// starts only after a successful init.
			if (CommApis.ms_nIOTCInit != 0) {
				m_commApis.p2pInit();
				if (CommApis.ms_nIOTCInit != 0) {
					m_strStatus = "Failed to Initialize(" + CommApis.ms_nIOTCInit
							+ ")";
					h.sendEmptyMessageDelayed(SttConnHandler.Stt_Conn_STATUS_InitFail, 100);

					return;
				}
				timerRefresh.startTimer(TimerRefresh.TIMESPAN1);
			}

			// A null or empty reply leaves the list empty, and onAfterRunit then shows "No Device
			// Found!".
			st_LanSearchInfo arrResp[] = CommApis.SearchLAN();
			if (arrResp != null) {
				if (arrResp.length > 0) {
					for (st_LanSearchInfo resp : arrResp) {
						// trim() removes characters up to U+0020 from both ends, including NUL
						// padding from the conversion.
						list.add(new SearchResult(new String(resp.UID).trim(),
								new String(resp.IP).trim(), resp.port));
					}
				}
			}
		}
	}

}
