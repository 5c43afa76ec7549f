/*
 * Shows the rule list and clock of the device held in ListSPM.SMPtemp, and lets the user sync the
 * device time, send a time zone, or open one rule for editing. onCreateView sends the rule and
 * time zone requests through DetailMain.m_commApis, each with an SttMsgHandler built on this
 * fragment as its AfterRun. onAfterRunit then checks currTime and redraws the list. Rules live in
 * the static RuleInfos, and the clicked row goes into the static RuleSel, which DetailRuleSet
 * reads to pick the rule it edits.
 */
package com.evvitor.helloandroid.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvitor.helloandroid.Constant;
import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.SMPInfo;
import com.evvitor.helloandroid.SttMsgHandler;
import com.syritor.R;

import java.util.ArrayList;

public class DetailRule extends Fragment implements SttMsgHandler.AfterRun{
	private SMPInfo RuleSMPInfo;
	private Button btnSyncTime;
	private TextView theRuleListTxt;
	private TextView theDevName;
	private TextView theDeviceTime;	
	private ListView RuleTableview;
	private DRListViewAdapter  theListViewAdapter;
	/**
	 * Passed to AfterGetRulesSetting to take the device time; a new empty builder is made before
	 * each request, so a reply that leaves it empty counts as a failure in UpdateRuleInfo.
	 */
	private StringBuilder  currTime=null;
    View view;
    LayoutInflater thisinflater;
    /**
     * Shared with DetailRuleSet and handed to AfterGetRulesSetting; the adapter reads it directly,
     * so a change shows only after notifyDataSetChanged.
     */
    public static ArrayList<STTRule> RuleInfos = new ArrayList<STTRule>();
    /**
     * Index into RuleInfos of the last clicked row; it must be set before DetailRuleSet starts,
     * since that activity indexes RuleInfos with it.
     */
    public static int RuleSel=0;
    /**
     * Count of empty currTime replies in a row, checked against 2 in UpdateRuleInfo.
     */
    int updateflag;
    /*Time Zone*/
    private Button zonebtn;
    public static Spinner timezone;
    /**
     * Offset code of the selected spinner row, sent to the device by zoneevent.
     */
    String getzone;
    public static int zoneflag = 0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);  
		 System.out.println("onResume onActivityResult 3");
		 // The rule edited in DetailRuleSet is the same STTRule object held in RuleInfos, so a
		 // redraw is enough to show its changes.
		 theListViewAdapter.notifyDataSetChanged();
	}
	@Override
	public void onAfterRunit() {
			   UpdateRuleInfo();
			   theListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * An empty currTime counts as a failed reply, and a filled one clears the count. The second
	 * failed reply in a row closes the hosting activity. updateflag is also reset by each load of
	 * the tab (onCreateView).
	 */
	void UpdateRuleInfo(){
	  if (currTime.toString().isEmpty()){
		   updateflag++;
		    if (updateflag==2){
		       ((Activity) view.getContext()).finish(); 	
		    }
	  } else{
	    updateflag = 0;
	    theDeviceTime.setText(Constant.ToDateTimeFormation(currTime.toString())); 
	    System.out.println("UpdateRuleInfo currTime as"+currTime.toString());
	 }
	}
	@Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container,
            Bundle savedInstanceState) {	
		// Must be set before UpdateRuleTables and updateTimeZone, which hand it to their
		// SttMsgHandler.
		thisinflater=inflater_;	 	 
        view = inflater_.inflate(R.layout.detail_rule, container, false);
        // Device picked on the list screen; its UUID is used by every request here.
        RuleSMPInfo = ListSPM.SMPtemp;
        updateflag = 0;
        UpdateRuleTables();
        SetViewItemID();
        updateTimeZone();
        SetViewItemAdapter();
        SetViewItemListener();
        return view;
    }	
	void UpdateRuleTables(){
		// GetRulesSetting returns the packet ID of the request, which AfterGetRulesSetting takes
		// together with the handler, currTime and RuleInfos to deal with the reply.
		StringBuilder PacketID = DetailMain.m_commApis.GetRulesSetting( RuleSMPInfo.toUUIDStr());
	       Log.d("UpdateRuleTables","PacketID="+PacketID);
		   SttMsgHandler AfterMsgHandler = new SttMsgHandler(this);
		   AfterMsgHandler.SttConnHandlerSetting(thisinflater);
		   // A fresh empty builder, so a time left from an earlier reply is not taken for this
		   // one.
		   currTime= new StringBuilder();
		   DetailMain.m_commApis.AfterGetRulesSetting(AfterMsgHandler,PacketID,1,currTime,RuleInfos);	
	}
	void updateTimeZone()
	{
		StringBuilder PacketID = DetailMain.m_commApis.GetNTP( RuleSMPInfo.toUUIDStr());
	       Log.d("UpdateRuleTables","PacketID="+PacketID);
		   SttMsgHandler AfterMsgHandler = new SttMsgHandler(this);
		   AfterMsgHandler.SttConnHandlerSetting(thisinflater);
		   // Nothing from this reply is written to fields here; only the handler gets it.
		   DetailMain.m_commApis.AfterGetTimeZone(AfterMsgHandler,PacketID,1,"");	
	}
	void SetViewItemID() {
        btnSyncTime = (Button)view.findViewById(R.id.detailRuleSyncTimeBtn);
        theRuleListTxt =(TextView)view.findViewById(R.id.detailRuleListTitleTxt);
        this.theDeviceTime= (TextView)view.findViewById(R.id.detailRuleCurrDevTime);       
        RuleTableview=(ListView)view.findViewById(R.id.detailRuleListview);
        
        // Runs once view is inflated, since inittimezone looks up the spinner in it.
        inittimezone();
        zonebtn = (Button)view.findViewById(R.id.zonebtn);
        zonebtn.setOnClickListener(zoneevent);
    }
     void SetViewItemAdapter(){
     		theListViewAdapter = new DRListViewAdapter ();
        	RuleTableview.setAdapter(theListViewAdapter);
	}
     void SetViewItemListener (){
    	 btnSyncTime.setOnClickListener(syncTime);
    	 RuleTableview.setOnItemClickListener(SetARuleProg);
     }   
  
    /**
     * Asks for confirmation, then sends the phone's current time as a number string with
     * SetCurrTime and reuses the rule-load reply path with a new currTime.
     */
    View.OnClickListener syncTime= new View.OnClickListener(){
		  public void onClick(View v){
			    AlertDialog.Builder dlgBuilder= new  AlertDialog.Builder(view.getContext());
		     	dlgBuilder.setTitle(R.string.txt_synctimemsg); 
		     	dlgBuilder.setMessage(R.string.txt_savedWarningmsg01); 
		     	dlgBuilder.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener(){				 
		     		    public void onClick(DialogInterface dialog, int which) { 
		     		    		StringBuilder PacketID = DetailMain.m_commApis.SetCurrTime( RuleSMPInfo.toUUIDStr(),Constant.getNowDateTimetoNumberString());
				     		    Log.d("syncTime","PacketID="+PacketID);
				     		    // DetailRule.this, because plain this here is the dialog listener.
				     		    SttMsgHandler AfterMsgHandler = new SttMsgHandler(DetailRule.this);
							    AfterMsgHandler.SttConnHandlerSetting(thisinflater);    
				   		     	currTime= new StringBuilder();
		     		    		DetailMain.m_commApis.AfterGetRulesSetting(AfterMsgHandler,PacketID,1,currTime,RuleInfos);
		     		    }		
		     	});
		     	// Cancel only closes the dialog; nothing is sent.
		     	dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){				 
			     		    public void onClick(DialogInterface dialog, int which) { 
			     		    	
			     		    }		
			     });
		     	dlgBuilder.show();		     	
		   }
    	
    };   
    AdapterView.OnItemClickListener SetARuleProg=new AdapterView.OnItemClickListener() {	
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long index) {
			  // Stored before the activity starts, because DetailRuleSet reads it in onCreate.
			  RuleSel=position;
			  Intent intent = new Intent();
		      intent.setClass(view.getContext(), DetailRuleSet.class);
		      // Request code 2; the result comes back through onActivityResult, which redraws the
		      // list.
		      startActivityForResult(intent, 2);	
		}
    };

    public  void inittimezone()
    {
    	timezone = (Spinner)view.findViewById(R.id.zonespinner);
    	timezone.setOnItemSelectedListener(timezoneListener);
        // The order of R.array.timezoneitem must match the positions in timezoneListener's switch.
        ArrayAdapter<CharSequence> zoneadapter = ArrayAdapter.createFromResource(view.getContext(), R.array.timezoneitem,android.R.layout.simple_spinner_item);
        zoneadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezone.setAdapter(zoneadapter);
        
    }
    private Spinner.OnItemSelectedListener timezoneListener = new Spinner.OnItemSelectedListener() {
    	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {  	
    	    // Rows map to offsets from "-11" to "012": row 0 gives "-11", row 11 gives "000", row
    	    // 23 gives "012"; any other position leaves getzone as it was.
    	    switch(position)
    	    {
    	    	case 0:
    	    	    	getzone = "-11";
    	    	    	break;
    	    	case 1:
    	    	    	getzone = "-10";
    	    	    	break;
    	    	case 2:
    	    	    	getzone = "-09";
    	    	    	break;
    	    	case 3:
    	    	    	getzone = "-08";
    	    	    	break;
    	    	case 4:
    	    	    	getzone = "-07";
    	    	    	break;
    	    	case 5:
    	    	    	getzone = "-06";
    	    	    	break;
    	    	case 6:
    	    	    	getzone = "-05";
    	    	    	break;
    	    	case 7:
    	    	    	getzone = "-04";
    	    	    	break;
    	    	case 8:
    	    	    	getzone = "-03";
    	    	    	break;
    	    	case 9:
    	    	    	getzone = "-02";
    	    	    	break;
    	    	case 10:
    	    	    	getzone = "-01";
    	    	    	break;
    	    	case 11:
    	    	    	getzone = "000";
    	    	    	break;	 
    	    	case 12:
    	    	    	getzone = "001";
    	    	    	break;
    	    	case 13:
    	    	    	getzone = "002";
    	    	    	break;
    	    	case 14:
    	    	    	getzone = "003";
    	    	    	break;
    	    	case 15:
    	    	    	getzone = "004";
    	    	    	break;
    	    	case 16:
    	    	    	getzone = "005";
    	    	    	break;
    	    	case 17:
    	    	    	getzone = "006";
    	    	    	break;
    	    	case 18:
    	    	    	getzone = "007";
    	    	    	break;
    	    	case 19:
    	    	    	getzone = "008";
    	    	    	break;
    	    	case 20:
    	    	    	getzone = "009";
    	    	    	break;
    	    	case 21:
    	    	    	getzone = "010";
    	    	    	break;
    	    	case 22:
    	    	    	getzone = "011";
    	    	    	break;
    	    	case 23:
    	    	    	getzone = "012";
    	    	    	break;	 
    	    	default:
    	    	    	break;
    	    } 
    	}
        public void onNothingSelected(AdapterView<?> parent) {}
     };
     View.OnClickListener zoneevent= new View.OnClickListener(){
   		  public void onClick(View v){
   			  // Sends getzone, then reloads the rules through UpdateRuleTables, which starts from
   			  // a new currTime.
   			  StringBuilder PacketID = DetailMain.m_commApis.SetTimeZone( RuleSMPInfo.toUUIDStr(),getzone);
	     	  Log.d("TimeZone","PacketID="+PacketID);
	     	  UpdateRuleTables();
		  }
       	
     };   
    /**
     * Reads RuleInfos live on each call, so it holds no copy of the rules.
     */
    private class DRListViewAdapter extends BaseAdapter{
		public DRListViewAdapter (){
		}
		@Override
		public int getCount(){
				return RuleInfos.size();
		}
		@Override
		public Object getItem(int position) {
				return RuleInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public void notifyDataSetChanged() {
			  super.notifyDataSetChanged();
			  // Keeps the title count in step with each redraw, e.g. three rules give "(3)" after
			  // the list title.
			  theRuleListTxt.setText(getString(R.string.txt_rulelist)+" ("+RuleInfos.size()+")");
		}
		
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
		    // Recycled rows reuse their ViewHolder tag and skip the findViewById calls.
		    if(view==null){
				view= thisinflater.inflate(R.layout.detailrule_listitem,null);
				viewHolder=new ViewHolder();
			    viewHolder.thetitle=(TextView)view.findViewById(R.id.DRtitle);
			    viewHolder.theimag=(ImageView)view.findViewById(R.id.DRimg);			
				view.setTag(viewHolder);
			}else{ 
				viewHolder=(ViewHolder)view.getTag();
			}
			 // Null only for a recycled row that has no tag; that row is returned unfilled.
			 if (viewHolder==null){
			         System.out.println("DRListdapter:getview title is null..... ");
			}	else{
					STTRule  item =RuleInfos.get(position);	
			        // The title comes from toRuleIDnewString and the icon from toEnableStatusImage
			        // of the rule at this row.
			        viewHolder.thetitle.setText(item.toRuleIDnewString());	  
			        viewHolder.theimag.setImageResource(item.toEnableStatusImage());	
			       
			        System.out.println("onResume(),pos="+position+" Enable="+item.Enable);
			}
		  return view;
		}
	}
	/**
	 * Row child views cached on the row by getView.
	 */
	private class ViewHolder{
	    TextView thetitle;
	    TextView thesubtitle;
	    ImageView theimag;
	}
}
