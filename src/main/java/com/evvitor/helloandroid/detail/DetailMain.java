/*
 * Shows the live state of the device held in ListSPM.SMPtemp and doubles as an energy-cost
 * calculator. On view creation it opens a session through the static CommApis and starts a Timer
 * that polls the device status. Replies reach DetailHandler, where message code 1 refreshes the
 * fields from SMPtemp. Start and end presses record the time and the current kWh reading from
 * CommApis.fkwhstr, then multiply the kWh used by the typed rate; the results are kept in the
 * "kwhdata" preferences and loaded back when the view is built. The polling timer stops with the
 * view, and the session stops when the fragment detaches.
 */
package com.evvitor.helloandroid.detail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitor.helloandroid.Constant;
import com.evvitor.helloandroid.DBUtil;
import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.SttMsgHandler;
import com.syritor.R;
import com.tutk.api.CommApis;

import java.sql.Date;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DetailMain extends Fragment implements SttMsgHandler.AfterRun {
	
	private ScrollView detailAllview;
	private Button btnModify;
	private Button btnRefresh;
	private TextView SMPtype,SMPVol,SMPWatt;
	private EditText SMPdevssid, SMPdevpwd;
	private Button savepwdbtn,cleanpwdbtn;
	private EditText SMPdevnick,SMPtitle,SMPuuid;
	private ImageView SMPStatusImg;
	private TextView SMPCost,SMPCurr;
	private ProgressBar UpPrgbar,DownPrgbar;
	/**
	 * Created once per fragment instance; as long as it is non-null, a rebuilt view neither
	 * reconnects nor hides the action bar again.
	 */
	private SttMsgHandler h;
	private DetailHandler detailhandler;
	private View view;
	
	private EditText startedit;
	private EditText endedit;
	private EditText kwhedit;
	private EditText inputcost;
	private Button kwhstartbtn;
	private Button kwhendbtn;
	private Button resetbtn;
	private TextView txtcostv;
	
	SharedPreferences settings;
	
	java.util.Date dt1;
    java.util.Date dt2;
    String startstr;
    String endstr;
    String inputstr;
    String expense;
    String kwhstr;
    
    Date startcurDate;
    Date endcurDate;
    SimpleDateFormat formatter;
    float startkwhtemp;
    float endkwhtemp;
    float calalldata;
    float hr;
    /**
     * Cost per kWh as typed; both the key listener and the text watcher set it, and it falls back
     * to 0 for empty or unparsable text.
     */
    float difrate;
	
	/**
	 * Static, so one session is shared by every instance; it is created in onCreateView and
	 * stopped and cleared in onDetach.
	 */
	public static CommApis m_commApis = null;
	Timer detailMainTimer;
	/**
	 * Delay in milliseconds (15 s) before the password listeners post the connection-exit message.
	 */
	int delayInMillis = 15000;
	
	private LayoutInflater thisinflater;
	
	/**
	 * Each field is filled from the device only while its flag is 0, so later polls do not
	 * overwrite what the user typed; nickflag is set on the first update, while the SSID and
	 * password flags are set only once a non-empty value arrives.
	 */
	int nickflag,apssidflag,pwdflag;
	 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the polling that updates this view once the view is gone; clearing the field lets
		// the next onCreateView start a new timer.
		if (null != detailMainTimer ) {
			// cancel refresh 
			detailMainTimer.cancel();
			detailMainTimer = null;
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		if(m_commApis != null){
			m_commApis.stopSess();
			// Clearing the field makes the next onCreateView build a new CommApis and a new
			// DetailHandler.
			m_commApis = null;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    /* 這邊是當橫式顯示時，就會跑到這裡 */
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		thisinflater = inflater;
		view= inflater.inflate(R.layout.detail, container, false);
		// Views must be looked up before the listeners are set and before updateThisViewInfo fills
		// them.
		GetViewItemID();
		SetViewItemListener();
		updateThisViewInfo();
		
		if(m_commApis == null) {
			// detailhandler is only created together with a new CommApis.
			detailhandler = new DetailHandler();
			m_commApis  = new CommApis();
		}
		
		if(null == h){
			// Hidden until onAfterRunit reports the outcome of the connection that starts below
			// with SMPtemp's UUID.
			Detail.actionBar.hide();
			CommApis.ConnectStatus= 1;
	        h = new SttMsgHandler(DetailMain.this);     
	        h.SttConnHandlerSetting(SMPdevnick, inflater);
			m_commApis.TUTKConn(h,ListSPM.SMPtemp.toUUIDStr());
		}
		if(null ==detailMainTimer){
			detailMainTimer = new Timer();
			// The first poll runs after 1 s, then every Constant.IVWUpdateTime ms.
			detailMainTimer.schedule(new TimeUpdateIVW(), 1000, Constant.IVWUpdateTime);
		}
		
		// Runs last, so saved calculator values replace whatever the fields held; it also sets
		// settings, which time_calculation and clearsetting read.
		readsetting();
		
		Log.e("DetailMain", "onCreateView exit");
		return view; 
	}
	
	void GetViewItemID(){

		detailAllview = (ScrollView) view.findViewById(R.id.detailAllview);
		SMPStatusImg  = (ImageView) view.findViewById(R.id.detailimg);
		btnModify = (Button) view.findViewById(R.id.detailbtnModify);
		btnRefresh= (Button) view.findViewById(R.id.detailbtnRefresh);
		SMPdevnick = (EditText) view.findViewById(R.id.detailnick);
		SMPtype = (TextView) view.findViewById(R.id.detailSPMtype);
		SMPVol = (TextView) view.findViewById(R.id.detailVol);
		SMPWatt= (TextView) view.findViewById(R.id.detailWatt);
		
		kwhstartbtn= (Button) view.findViewById(R.id.kwhstartbtn);
        kwhstartbtn.setOnClickListener(kwhstart);
        startedit= (EditText) view.findViewById(R.id.startedit);
		
		kwhendbtn= (Button) view.findViewById(R.id.kwhendbtn);
		kwhendbtn.setOnClickListener(kwhend);
		endedit= (EditText) view.findViewById(R.id.endedit);
		
		kwhedit= (EditText) view.findViewById(R.id.kwhedit);
		resetbtn= (Button) view.findViewById(R.id.resetbtn);
		resetbtn.setOnClickListener(resetevent);
		
		inputcost= (EditText) view.findViewById(R.id.inputcost);
		inputcost.setOnKeyListener(costkeyevent);
		inputcost.setOnTouchListener(touchevent);
		inputcost.addTextChangedListener(textevent);
		txtcostv= (TextView) view.findViewById(R.id.txtcostv);
		
		SMPdevssid = (EditText) view.findViewById(R.id.detailssid);
		SMPdevpwd = (EditText) view.findViewById(R.id.detaildevpwd);
		savepwdbtn= (Button) view.findViewById(R.id.detailpwdsave);
		cleanpwdbtn= (Button) view.findViewById(R.id.detailpwdclean);	


		
	}
    
	void SetViewItemListener(){
		savepwdbtn.setOnClickListener(savepwd);
		cleanpwdbtn.setOnClickListener(cleanpwd);
		btnRefresh.setOnClickListener(IVWUpdateSetting);
		SMPStatusImg.setOnClickListener(TUTKStatusSetting);		
		btnModify.setOnClickListener(detailModifybtn);
	}
	

	void updateThisViewInfo(){
		// Status image, type, voltage and watts are written on every update; the editable fields
		// are guarded by the flags.
		SMPStatusImg.setImageResource(ListSPM.SMPtemp.toImgID());
		SMPtype.setText(ListSPM.SMPtemp.toSMPtype());
		SMPVol.setText(ListSPM.SMPtemp.toCurrVStr());
		SMPWatt.setText(ListSPM.SMPtemp.toCurrWStr());
		
		if(nickflag==0){
		SMPdevnick.setText(ListSPM.SMPtemp.todevnick());
		nickflag++;
			} 
		
		if(apssidflag==0){
		if (ListSPM.SMPtemp.todevssid() != null && ListSPM.SMPtemp.todevssid().equals("")==false){
				SMPdevssid.setText(ListSPM.SMPtemp.todevssid());
				apssidflag++;
			}
		}
		
		if(pwdflag==0){
		if (ListSPM.SMPtemp.todevpwd() != null && ListSPM.SMPtemp.todevpwd().equals("")==false){
				SMPdevpwd.setText(ListSPM.SMPtemp.todevpwd());
				pwdflag++;
			}
		}
	}
	
	
	/**
	 * run executes on the Timer's own thread; it only sends the status request and hands
	 * detailhandler to CommApis with code 1, so view changes happen through the handler.
	 */
	class TimeUpdateIVW extends TimerTask {
		private int runcount=100;

		public void run() {
			StringBuilder PacketID = m_commApis.GetSMPStatus(ListSPM.SMPtemp);
			
			m_commApis.DetailAfterCheckCMDIN(detailhandler,PacketID,ListSPM.SMPtemp, 1);
		}

		/**
		 * Counts 100, 90 … 0, and on the eleventh call the value drops to -10 and wraps back to
		 * 100.
		 */
		void ShowDownProgBar() {
			System.out.println("Running  TimeUpdateIVW "+runcount);
			runcount-=10;
			if( runcount<0 ){
				runcount=100;
			}
			UpPrgbar.setProgress(runcount);
		}
	}

	/**
	 * Built with the no-argument Handler constructor inside onCreateView, so its messages run on
	 * that thread's looper, the UI thread.
	 */
	public class DetailHandler extends Handler {

		public static final int UPDATE_UI_STATUS = 0;
		
		private String strMsg ="";
		public void handleMessage(Message msg) {

			// strMsg is always "" and never null, so only msg.what decides; code 1 refreshes the
			// view and every other code does nothing.
			DetailupdateMsg(strMsg, msg.what);
			super.handleMessage(msg);
		}

		void DetailupdateMsg(String strMsg, int nMsgType) {
			
			if( strMsg != null ){       
				switch( nMsgType ){
		
				case 1:
					updateThisViewInfo();		
					break;
		
				default:
					break;
		
				}// end of switch
			}
		}
	}
	/**
	 * Toggles polling: with no timer it starts one and relabels the button to stop; otherwise it
	 * cancels the timer and relabels it to start.
	 */
	private OnClickListener IVWUpdateSetting = new OnClickListener()  {
		public void onClick(View v) {
			if(detailMainTimer==null){
				detailMainTimer = new Timer();
				detailMainTimer.schedule(new TimeUpdateIVW(), 1000, Constant.IVWUpdateTime);
				btnRefresh.setText(R.string.btn_stoprefresh);
			}else{
				detailMainTimer.cancel();
				detailMainTimer = null;
				btnRefresh.setText(R.string.btn_startrefrs);
			}
			 				
		}
	};
    
    private OnClickListener TUTKStatusSetting = new OnClickListener()  {
		public void onClick(View v) {
					
			// A negative session id means there is no connection, so only a toast is shown.
			if(CommApis.m_nSID < 0){
				Toast.makeText(view.getContext(), "Can't connect...", Toast.LENGTH_SHORT).show();
			}else{
				StringBuilder PacketID = m_commApis.SetOnOffStatus(ListSPM.SMPtemp);
				Log.d("TUTKStatusSetting", "PacketID="+ PacketID);
				m_commApis.DetailAfterCheckCMDIN(detailhandler,PacketID,ListSPM.SMPtemp, 1);
			}
		}
	};	
	private OnClickListener detailModifybtn = new OnClickListener(){
			
			@Override
			public void onClick(View v){			
				
				// Polling stops first so a status reply cannot overwrite the nickname while it is
				// saved and sent.
				if(detailMainTimer!=null){
					detailMainTimer.cancel();
					detailMainTimer  = null;
					btnRefresh.setText(R.string.btn_startrefrs);
				}
				
				ModifyIt();
				StringBuilder PacketID = m_commApis.SetUUIDandDevName(ListSPM.SMPtemp, ListSPM.SMPtemp.toUUIDStr(), ListSPM.SMPtemp.todevnick());
                SttMsgHandler AfterMsgHandler= new SttMsgHandler();
                AfterMsgHandler.SttConnHandlerSetting(SMPdevnick,thisinflater);
				m_commApis.AfterUpdatedCheckCMDIN(AfterMsgHandler, PacketID, 1);
				// The timer is null at this point, so this call restarts polling and sets the stop
				// label.
				IVWUpdateSetting.onClick(v);
			}
			
		};
		
		View.OnClickListener kwhstart= new View.OnClickListener(){		
			@Override
			public void onClick(View v){			
				formatter= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				startcurDate =new Date(System.currentTimeMillis());
				startedit.setText(formatter.format(startcurDate));			
				// The reading at the moment of the press; savestart stores it under "startkwh" so
				// that an end press after the view is rebuilt can use it.
				startkwhtemp=CommApis.fkwhstr;
				startstr=startedit.getText().toString();
				inputstr=inputcost.getText().toString();
				savestart();
			}		

		};
		
		View.OnClickListener kwhend= new View.OnClickListener(){		
			@Override
			public void onClick(View v){			
				formatter= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				endcurDate = new Date(System.currentTimeMillis());
				endedit.setText(formatter.format(endcurDate));				
				endkwhtemp=CommApis.fkwhstr;
				time_calculation();
			}		

		};
		
		View.OnClickListener resetevent= new View.OnClickListener(){		
			@Override
			public void onClick(View v){	
				
				inputcost.setText("");
				endedit.setText("");
				startedit.setText("");
				kwhedit.setText("");
				txtcostv.setText("");
				// Removes all six saved keys and resets the rate to 0.
				clearsetting();
			}		

		};
		
		OnKeyListener costkeyevent= new OnKeyListener(){	
			public boolean onKey(View v, int keyCode, KeyEvent event){
				if (inputcost.getText().toString().equals("")){
					difrate=0;
				}else{
					try{
					difrate=Float.valueOf(inputcost.getText().toString());
					}catch(NumberFormatException e){
						difrate=0;// a "." or "-" alone is no rate yet
					}
				}
				
					// Enter makes the field unfocusable and hides the keyboard; touchevent makes
					// it focusable again. Returning false lets the key still reach the field.
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						inputcost.setFocusable(false);
						//Close keyboard
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if(imm.isActive()){
					    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
						}
					}
				return false;
			}
		};
		
		TextWatcher textevent= new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
		
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
		
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					// An empty field, or one that is not a number yet, means a rate of 0.
					if (inputcost.getText().toString().equals("")){
						difrate=0;
					}else{
						try{
						difrate=Float.valueOf(inputcost.getText().toString());
						}catch(NumberFormatException e){
							difrate=0;// a "." or "-" alone is no rate yet
						}
					}
			}
			
		};
		
		OnTouchListener touchevent= new OnTouchListener(){	
			public boolean onTouch(View v, MotionEvent event){
					inputcost.setFocusable(true);
					inputcost.setFocusableInTouchMode(true);
					return false;}
		};	
	
	
		private OnClickListener savepwd = new OnClickListener()  {
			public void onClick(View v) {
				// Accepts 8 to 63 characters; for example, 7 characters only shows the toast.
				if (SMPdevpwd.getText().toString().length() < 8 || SMPdevpwd.getText().toString().length() > 63) {
					Toast.makeText(view.getContext(),"Length incorrect", Toast.LENGTH_SHORT).show();
				}else{
				 
				m_commApis.SetDevPwd(ListSPM.SMPtemp.toUUIDStr(), SMPdevpwd.getText().toString());
				// Both status messages go to the connection handler after 100 ms; the exit message
				// follows after delayInMillis plus 100 ms.
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_Start, 100);
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_DRSettingOK, 100);
				
				Timer timer = new Timer();
				timer.schedule(new TimerTask()	{
						public void run() {
							h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 100);
							timer.cancel();// its one task is done: the timer's thread ends
						}
					}, delayInMillis);  
				}
			}
		};
		
		private OnClickListener cleanpwd = new OnClickListener()  {
			public void onClick(View v) {	 			
				m_commApis.cleanDevPwd(ListSPM.SMPtemp.toUUIDStr());
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_Start, 100);
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_DRSettingOK, 100);

				Timer timer = new Timer();
				timer.schedule(new TimerTask()	{
						public void run() {
							h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 100);
							timer.cancel();// its one task is done: the timer's thread ends
						}
					}, delayInMillis);								
			}
		};
	
	void ModifyIt(){
		ListSPM.SMPtemp.SetSMPdevnick(SMPdevnick.getText().toString());
		// The new nickname is stored in SMPtemp before the database write that reads from it.
		DBUtil.updateSMPInfo(view.getContext());//更新該SMP資訊到資料庫
	}
	
	//求時間差的方法   
    public void time_calculation() {
		
		try {
			
			// Without a start press in this instance, the saved start text and kWh are used instead;
			// if that text is empty, parse throws, and nothing is shown or saved.
			if(startcurDate==null){	
				dt1 = formatter.parse(startstr);
				startkwhtemp=settings.getFloat("startkwh", 0);
				dt2 = formatter.parse(formatter.format(endcurDate));
			}else{
				// Formatting and then parsing drops the milliseconds, so both times are whole
				// seconds; start 10:00:00 and end 11:30:00 give hr = 5400000 / 3600000 = 1.5.
				dt1 = formatter.parse(formatter.format(startcurDate));
				dt2 = formatter.parse(formatter.format(endcurDate));
			}	

			NumberFormat nf = NumberFormat.getInstance();
			// Keeps at most three decimals; for example, 12.3456 is shown as 12.346.
			nf.setMaximumFractionDigits(3);
			float ut1 = dt1.getTime();
			float ut2 = dt2.getTime();		
			hr = (ut2-ut1)/(3600*1000);			

			// kWh used is the end reading minus the start reading; for example, 105.5 − 103.0 =
			// 2.5.
			calalldata=endkwhtemp-startkwhtemp;
			String conalldata=nf.format(calalldata);
			// When the formatted text equals that string, the field shows "0" and kwhstr keeps its
			// previous value.
			if (conalldata.equals("非數值")){
				kwhedit.setText("0");
			}else{
					kwhedit.setText(conalldata);
					kwhstr=conalldata;
			}
			inputstr=inputcost.getText().toString();
			if (startcurDate !=null){
				startstr=formatter.format(startcurDate);
			}
			endstr=formatter.format(endcurDate);
			// Cost is kWh times rate; for example, 2.5 × 3.2 gives 8.
			float calcucost=calalldata*difrate;
			txtcostv.setText(nf.format(calcucost));
			expense=txtcostv.getText().toString();
			// Writes the five text values; "startkwh" is left untouched.
			savedata();
					
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * commit writes synchronously on the calling thread, here the UI thread.
     */
    public void savedata(){ 
   	 settings= view.getContext().getSharedPreferences("kwhdata",Context.MODE_PRIVATE);//存放自動儲存之數據
        Editor editor=settings.edit();
        editor.putString("kwh", kwhstr);         
       	editor.putString("input", inputstr);
       	editor.putString("start", startstr);
       	editor.putString("end", endstr);     
       	editor.putString("expense", expense);
       	editor.commit();//將數據提交並保存到xml檔裡面  
    }
    public void readsetting(){  
      	 settings= view.getContext().getSharedPreferences("kwhdata",Context.MODE_PRIVATE);//存放自動儲存之數據
    	 
           // Each key that is missing reads as "", so a first run shows empty fields.
           kwhstr=settings.getString("kwh", "");
           inputstr=settings.getString("input", "");
           startstr=settings.getString("start", "");
           endstr=settings.getString("end", "");
           expense=settings.getString("expense", "");
           
           
           kwhedit.setText(kwhstr);	
           endedit.setText(endstr);
           startedit.setText(startstr);
           inputcost.setText(inputstr);
           txtcostv.setText(expense);

       }
    
    public void clearsetting(){  	
        // Relies on settings already set by readsetting during view creation.
        Editor editor=settings.edit(); 
        editor.remove("kwh");
        editor.remove("input");
        editor.remove("start");
        editor.remove("startkwh");
        editor.remove("end");
        editor.remove("expense");
        editor.commit();
        difrate=0;
    }
    
    public void savestart(){  
      	 settings= view.getContext().getSharedPreferences("kwhdata",Context.MODE_PRIVATE);//存放自動儲存之數據
           Editor editor=settings.edit();
          	// Writes only the input, start and start kWh keys, leaving the other three as they were.
          	editor.putString("input", inputstr);
          	editor.putString("start", startstr);
          	editor.putFloat("startkwh", startkwhtemp);
          	editor.commit();
    }

	@Override
	public void onAfterRunit() {
		Log.e("DetailMain", " onAfterRunit" );
		if(CommApis.ConnectStatus != 3){
			((Activity) view.getContext()).finish();
			btnModify.setEnabled(false);
	    	btnRefresh.setEnabled(false);
		}
		Detail.actionBar.show();
	}
}
