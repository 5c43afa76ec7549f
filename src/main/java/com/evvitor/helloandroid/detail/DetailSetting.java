/*
 * Shows one device's router Wi-Fi settings (SSID, password, security mode, encryption) in an
 * editable form, above a list of SSIDs. onCreateView takes the device from ListSPM.SMPtemp and
 * requests its current settings through DetailMain.m_commApis. It then binds the views, adapters
 * and listeners. Each request passes CurrWiFiApcli and SSIDSources to AfterGetSSIDSetting, with an
 * SttMsgHandler built on this fragment as its AfterRun callback, and onAfterRunit later reads
 * those shared objects to refresh the form and list. Tapping a list row copies that SSID into the
 * form, and Save sends the form as a new request. Spinner positions map to SecMode and EncryMode
 * by index, so the arrays and spinners must keep the same order.
 */
package com.evvitor.helloandroid.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.SMPInfo;
import com.evvitor.helloandroid.SttMsgHandler;
import com.evvitor.helloandroid.WiFI_apcli;
import com.syritor.R;

import java.util.ArrayList;

/**
 * Implements AfterRun so that each SttMsgHandler created below with DetailSetting.this can call
 * onAfterRunit when a request completes.
 */
public class DetailSetting extends Fragment implements SttMsgHandler.AfterRun{
	/**
	 * Kept from onCreateView so getView can inflate list rows and so it can be handed to each
	 * SttMsgHandler.
	 */
	private LayoutInflater thisinflater;
	private View view;
	// view components 
	private Button SaveBtn;
	private EditText RouterName;
	private EditText RouterPWD;
	private ListView RouterListview;
	private Spinner SelSecure;
	private Spinner SelEncry;
	private TextView theSSIDlistTitle;
	private TextView theDevName;
	private DDListViewAdapter theListViewAdapter;
	// variable
    private SMPInfo SettingSMPInfo;
    /**
     * Shared with AfterGetSSIDSetting on every request, and read by UpdateSMPInfo to fill the
     * form.
     */
    public WiFI_apcli CurrWiFiApcli = new WiFI_apcli();
	/**
	 * Backs DDListViewAdapter directly, and the same list object is handed to every request, so
	 * the adapter shows whatever ends up in it.
	 */
	public ArrayList<WiFI_apcli> SSIDSources = new ArrayList<WiFI_apcli>();
	/**
	 * Index order must match the SelSecure spinner, because Save turns the selected position back
	 * into a string through this array, e.g. position 3 gives "WPA2PSK".
	 */
	private String[] SecMode ={ "OPEN","SHARED","WPAPSK","WPA2PSK"};
	/**
	 * Same index contract as SecMode, but for SelEncry.
	 */
	private String[] EncryMode = {"None","TKIP","AES","WEP"};
	private String[] openencry = {"None","WEP"};
	private String[] shareencry = {"WEP"};
	private String[] wpaencry = {"TKIP","AES"};
	int ssidcount;
	/**
	 * Last security text picked in SelSecure, which SelEncryListener reads to check the encryption
	 * choice.
	 */
	String getsec;
	
	 @Override
	 public void onAfterRunit(){
		UpdateSMPInfo();
		theListViewAdapter.notifyDataSetChanged();
	 }
	 /**
	  * Copies the tapped SSID into the form and clears the password. A null or unrecognised
	  * security string selects position 0 (OPEN).
	  */
	 AdapterView.OnItemClickListener RouterListViewListener = new AdapterView.OnItemClickListener() {
		 @Override
	     public void onItemClick(AdapterView<?> parent, View view,
	                             int position, long id) {
			 System.out.println("AfterGetStatusToSSIDInfo: pos="+position);
			 RouterName.setText(SSIDSources.get(position).ssid);
			 RouterPWD.setText("");
				if(SSIDSources.get(position).security == null){
					SelSecure.setSelection(0);
				}else if(SSIDSources.get(position).security.equals("SHARE")){
					SelSecure.setSelection(1);
				}else if(SSIDSources.get(position).security.equals("WPAPSK")){
					SelSecure.setSelection(2);
				}else if(SSIDSources.get(position).security.equals("WPA2PSK")){
					SelSecure.setSelection(3);
				}else
					SelSecure.setSelection(0);
			// An encry of "WEP" also forces security to position 1, so the entry ends up as
			// SHARED/WEP.
			if(SSIDSources.get(position).encry.equals("NONE")){
				SelEncry.setSelection(0);
			}else if(SSIDSources.get(position).encry.equals("TKIP")){
				SelEncry.setSelection(1);
			}else if(SSIDSources.get(position).encry.equals("AES")){
				SelEncry.setSelection(2);
			}else if(SSIDSources.get(position).encry.equals("WEP")){
				SelSecure.setSelection(1);
				SelEncry.setSelection(3);
			}else
				SelEncry.setSelection(0);
		 }
	 };
	 AdapterView.OnItemSelectedListener SelSecureListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				getsec = parent.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	};
	AdapterView.OnItemSelectedListener SelEncryListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Only warns and leaves the selection as it is, e.g. security WPA2PSK with None shows
			// "Encryption should be TKIP or AES".
			String getenc = parent.getSelectedItem().toString();
			if(getsec.equals("OPEN")){
				if(getenc.equals("AES")||getenc.equals("TKIP"))
			         Toast.makeText(view.getContext(), "Encryption should be None or WEP", Toast.LENGTH_SHORT).show();
			}else if(getsec.equals("SHARED")){
				if(!getenc.equals("WEP"))
			        Toast.makeText(view.getContext(), "Encryption should be WEP", Toast.LENGTH_SHORT).show();
			}else if(getsec.equals("WPAPSK")|| getsec.equals("WPA2PSK")){
				if((getenc.equals("None"))||(getenc.equals("WEP")))
					Toast.makeText(view.getContext(), "Encryption should be TKIP or AES", Toast.LENGTH_SHORT).show();
			}
			// hide the password field when no encryption is selected
			if(position == 0){
			     RouterPWD.setVisibility(View.GONE);
			}else
			     RouterPWD.setVisibility(View.VISIBLE);
	    }

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
		
	 View.OnClickListener SavebtnProg = new View.OnClickListener(){
			// Builds a fresh WiFI_apcli from the form. An empty password only shows a toast, and
			// nothing is sent.
			public void onClick(View v){
				WiFI_apcli theSetApcli = new WiFI_apcli();
				//check router password empty ?
				theSetApcli.ssid = RouterName.getText().toString();
				if(RouterPWD.getText().toString().length() == 0){
					Toast routermsg = Toast.makeText(view.getContext(), "Password should not empty",Toast.LENGTH_LONG);
					routermsg.show();
				}else{
				theSetApcli.password = RouterPWD.getText().toString();
				theSetApcli.security = SecMode[SelSecure.getSelectedItemPosition()] ;
				theSetApcli.encry = EncryMode[SelEncry.getSelectedItemPosition()] ;
                System.out.println(String.format("detailSettingSaveBtn (%s): %s(%d) ,password(%d), %s(%d), %s(%d)",
						 SettingSMPInfo.toUUIDStr(),theSetApcli.ssid,theSetApcli.ssid.length(),
						 theSetApcli.password.length(),
						 theSetApcli.security,theSetApcli.security.length(),
						 theSetApcli.encry,theSetApcli.encry.length()));
				// The returned PacketID identifies this request and is passed on with code 7. The
				// initial load in UpdateSSIDTables uses code 2.
				StringBuilder PacketID = DetailMain.m_commApis.NewSetRouterSSID(SettingSMPInfo.toUUIDStr(),theSetApcli);
				Log.d("detailSettingSaveBtn","PacketID="+PacketID);

				// Each request gets its own handler bound to this fragment, so a finished save
				// also triggers onAfterRunit and refreshes the form.
				SttMsgHandler AfterMsgHandler = new SttMsgHandler(DetailSetting.this);
				AfterMsgHandler.SttConnHandlerSetting(RouterName, thisinflater);
				DetailMain.m_commApis.AfterGetSSIDSetting(AfterMsgHandler,PacketID,7,CurrWiFiApcli,SSIDSources);
				}
			}
		};
	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
             // SetViewItemID must run before the adapter and listener setup, since both use the
             // views it looks up.
             view = inflater.inflate(R.layout.detail_setting,container,false);
    		 thisinflater = inflater;
             // The device comes from the static ListSPM.SMPtemp, and its UUID string addresses
             // every request made here.
             SettingSMPInfo = ListSPM.SMPtemp;
    		 UpdateSSIDTables();
    		 SetViewItemID();
    		 SetViewItemAdapter();
    		 SetViewItemListener();
    		 return view;
    	}
	 /**
	  * Requests the device's current Wi-Fi settings. The reply is handled through a handler that
	  * calls onAfterRunit.
	  */
	 void UpdateSSIDTables(){

		StringBuilder PacketID = DetailMain.m_commApis.GetSSIDSetting(SettingSMPInfo.toUUIDStr());
		Log.d("UpdateSSIDTables","PacketID="+PacketID);
		SttMsgHandler AfterMsgHandler = new SttMsgHandler(DetailSetting.this);
		AfterMsgHandler.SttConnHandlerSetting(RouterName, thisinflater);
		DetailMain.m_commApis.AfterGetSSIDSetting(AfterMsgHandler,PacketID,2,CurrWiFiApcli,SSIDSources);
	 }
	 /**
	  * Closes the activity when ssid, password and security are all null, or when
	  * SttMsgHandler.failflag is 1. Otherwise it fills the form, and any missing or unrecognised
	  * security or encryption value selects index 0.
	  */
	 void UpdateSMPInfo(){
		 if(((CurrWiFiApcli.ssid==null) && (CurrWiFiApcli.password==null)&& CurrWiFiApcli.security==null)||(SttMsgHandler.failflag ==1))
    	        ((Activity)this.view.getContext()).finish();
		 else{
			 RouterName.setText(CurrWiFiApcli.ssid);
			 RouterPWD.setText(CurrWiFiApcli.password);
				if("OPEN".equals(CurrWiFiApcli.security)){
					SelSecure.setSelection(0);
				}else if("SHARED".equals(CurrWiFiApcli.security)){
					SelSecure.setSelection(1);
				}else if("WPAPSK".equals(CurrWiFiApcli.security)){
					SelSecure.setSelection(2);
				}else if("WPA2PSK".equals(CurrWiFiApcli.security)){
					SelSecure.setSelection(3);
				}else
					SelSecure.setSelection(0);
				if("NONE".equals(CurrWiFiApcli.encry)){
					SelEncry.setSelection(0);
				}else if("TKIP".equals(CurrWiFiApcli.encry)){
					SelEncry.setSelection(1);
				}else if("AES".equals(CurrWiFiApcli.encry)){
					SelEncry.setSelection(2);
				}else if("WEP".equals(CurrWiFiApcli.encry)){
					SelEncry.setSelection(3);
				}else
					SelEncry.setSelection(0);
		 }
	 }
	 /**
	  * Caches the layout's widgets in fields, and every other method relies on these being set.
	  */
	 void SetViewItemID(){
    	 SaveBtn = (Button) view.findViewById(R.id.detailsetSavebtn);
    	 RouterName = (EditText) view.findViewById(R.id.detailsetRouterName);
    	 RouterPWD = (EditText) view.findViewById(R.id.detailsetRouterPW);
    	 RouterListview = (ListView) view.findViewById(R.id.detailSetListview);
    	 SelSecure= (Spinner) view.findViewById(R.id.detailsetSelSecure);
    	 SelEncry = (Spinner) view.findViewById(R.id.detailsetSelEncry);
    	 theSSIDlistTitle = (TextView) view.findViewById(R.id.detailSetSSIDListTitleTxt);
	 }
	 void SetViewItemAdapter(){
		 ArrayAdapter<String> theAAdapter = new ArrayAdapter<String>
    	   		  (view.getContext(), android.R.layout.simple_spinner_item, SecMode);
		 theAAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	 SelSecure.setAdapter(theAAdapter);

		 ArrayAdapter<String> theAAdapter1 = new ArrayAdapter<String>
    	   		  (view.getContext(), android.R.layout.simple_spinner_item, EncryMode);
		 theAAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	 SelEncry.setAdapter(theAAdapter1);

		 theListViewAdapter = new DDListViewAdapter();
		 RouterListview.setAdapter(theListViewAdapter);
		 ViewGroup.LayoutParams params = RouterListview.getLayoutParams();
		 // Fixes the list height at 5000 pixels, overriding whatever height the layout gives it.
		 params.height = 5000;
		 RouterListview.setLayoutParams(params);
	 }
	 
	
	 void SetViewItemListener(){
		 SaveBtn.setOnClickListener(SavebtnProg);
    	 SelSecure.setOnItemSelectedListener(SelSecureListener);
    	 SelEncry.setOnItemSelectedListener(SelEncryListener);
    	 RouterListview.setOnItemClickListener(RouterListViewListener);
    	 
	 }
	// Display the items from here.
	 private class DDListViewAdapter extends BaseAdapter{
			/**
			 * Counts read SSIDSources live, so the visible rows follow any change to that list
			 * after the next notify.
			 */
			@Override
			public int getCount() {
				return SSIDSources.size();
			}
			@Override
			public Object getItem(int position) {
				return SSIDSources.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public void notifyDataSetChanged(){
				super.notifyDataSetChanged();
				theSSIDlistTitle.setText(getString(R.string.txt_routerlistsel)+"("+SSIDSources.size()+")");
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Recycles row views. A new row stores its ViewHolder as the tag, and a reused row
				// reads that tag back instead of calling findViewById again.
				if(convertView==null){
					convertView = thisinflater.inflate(R.layout.detailset_listitem, null);
					viewHolder = new ViewHolder();
					viewHolder.theTitle = (TextView) convertView.findViewById(R.id.DStitle);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				if(viewHolder == null){
					System.out.println("DDListViewAdapter:getview title is null..... ");
				}else {
					System.out.println("DDListViewAdapter:getview count["+position+"]="+SSIDSources.get(position).ssid);
					WiFI_apcli item = SSIDSources.get(position);
					// Each row shows the SSID, then on a second line either just the encryption or
					// security/encryption, e.g. "Home" and "WPA2PSK/AES".
					if(item.security==null){
						viewHolder.theTitle.setText(item.ssid+"\n"+item.encry);
					}else
						viewHolder.theTitle.setText(item.ssid+"\n"+item.security+"/"+item.encry);
				}	
				return convertView;
			}
		}
	 /**
	  * Only theTitle is assigned in getView.
	  */
	 private class ViewHolder{
			TextView theTitle;
			TextView thesubtitle;
			ImageView theimag;
		}
 }
