/*
 * Edits one rule of the current device. onCreate takes the STTRule at DetailRule.RuleSel from the
 * shared DetailRule.RuleInfos, shows its ID, its start and stop times and its enabled state, and
 * wires the buttons. Tapping a time opens a TimePicker dialog that writes an HHmm string straight
 * into the rule, so the shared rule changes before Save. Save pads short times, requires start
 * before end, copies the checkbox into Enable and sends the rule with SetaRule.
 */
package com.evvitor.helloandroid.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.SMPInfo;
import com.evvitor.helloandroid.SttMsgHandler;
import com.syritor.R;

import java.util.ArrayList;

public class DetailRuleSet extends Activity{
	private TextView ruleTitle; 
	private CheckBox enableornot;
	private Switch actionSW;
	private TextView starttimetxt;
	private TextView stoptimetxt;
	private Button savebtn;
	private Button backbtn;
	private TextView devname;
	
	
	
	/*pass info*/
	SMPInfo RuleSMPInfo;
	/**
	 * The same object as the entry in DetailRule.RuleInfos, so every change made here shows in
	 * that list.
	 */
	STTRule TheRule;
	private LayoutInflater inflater;
	String getnewstart;
	String getnewend;
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);            
        setContentView(R.layout.detail_ruleset);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        RuleSMPInfo = ListSPM.SMPtemp;
        // RuleSel must be a valid index, set by DetailRule's row click before this activity
        // starts.
        TheRule = DetailRule.RuleInfos.get(DetailRule.RuleSel);
        SetViewItemID ();
        SetViewItemAdapter();
        SetViewItemListener();
        showInfo();
	}
		void SetViewItemID (){
		ruleTitle = (TextView)findViewById(R.id.DRSetRuleTitle); 
		enableornot= (CheckBox)findViewById(R.id.DRSetEnableCheckbox);
		starttimetxt = (TextView)findViewById(R.id.DRSetStartTimeTXT);
		stoptimetxt = (TextView)findViewById(R.id.DRSetStopTimeTXT);
		savebtn = (Button)findViewById(R.id.DRSetSaveBtn);
		backbtn = (Button)findViewById(R.id.DRSetBackBtn);
	 }
	void showInfo()
	{
		ruleTitle.setText(TheRule.toRuleIDString());
		starttimetxt.setText(TheRule.StartTimeToDispFormation());
	    stoptimetxt.setText(TheRule.StopTimeToDispFormation());
	    // Only the value "1" checks the box; any other value leaves it unchecked.
	    if(TheRule.Enable.equals("1"))
	    {
	       enableornot.setChecked(true);
	    }
	    else
	    {
	       enableornot.setChecked(false);
	    }
		 
	}
	void SetViewItemAdapter(){
	}
	void SetViewItemListener (){
		enableornot.setOnClickListener(SelenableProg);
		starttimetxt.setOnClickListener(SelTimeProg);
		stoptimetxt.setOnClickListener(SelTimeProg);
		savebtn.setOnClickListener(SaveProg);
		backbtn.setOnClickListener(BackProg);
		
	}
	View.OnClickListener SelenableProg = new View.OnClickListener(){
		public void onClick(View v) {
		}       	
	};    
	View.OnClickListener SelTakeActionBtnProg = new View.OnClickListener(){
		public void onClick(View v) {
		}
	};
	View.OnClickListener SaveProg = new View.OnClickListener(){
		
		public void onClick(View v) {
			// A three-character time gets a zero inserted after its second character: "123"
			// becomes "12" + "0" + "3" = "1203".
			if(TheRule.StartTime.length()<4)
			{
				 getnewstart=TheRule.StartTime.substring(0, 2)+"0"+TheRule.StartTime.substring(2, 3);
				 TheRule.StartTime=getnewstart;
				 System.out.println("getnewstart-------------"+getnewstart);
			}
			if(TheRule.EndTime.length()<4)
			{
				 getnewend=TheRule.EndTime.substring(0, 2)+"0"+TheRule.EndTime.substring(2, 3);
				 TheRule.EndTime=getnewend;
				 System.out.println("getnewend-------------"+getnewend);
			} 
			// Start must be strictly less than end as numbers: "0900" and "0900" fail, "0900" and
			// "1730" pass.
			if(Long.parseLong(TheRule.StartTime)>=Long.parseLong(TheRule.EndTime))
			{
				AlertDialog.Builder dlgBuilder= new  AlertDialog.Builder(v.getContext());
		     	dlgBuilder.setTitle("Saved Fail !");
		     	dlgBuilder.setIcon(R.drawable.rulealarm48x48);
		     	dlgBuilder.setMessage(R.string.txt_savedfailmsg01); 
		     	dlgBuilder.setPositiveButton(R.string.btn01, new DialogInterface.OnClickListener(){				 
		     		    public void onClick(DialogInterface dialog, int which) { 
		     		    }		
		     	});		     	 
		     	dlgBuilder.show();	
			}
			else
			{
			// The checkbox reaches Enable only here, on a valid save.
			if(enableornot.isChecked()){
				TheRule.Enable="1";}
			else
				{TheRule.Enable="0";}
			StringBuilder PacketID = DetailMain.m_commApis.SetaRule( RuleSMPInfo.toUUIDStr (),TheRule );
	     		 Log.d("SetaRule: SaveProg","PacketID="+PacketID);                    
	     		 // Built without an AfterRun, and the reply goes into a throwaway list and
	     		 // builder, so this path leaves DetailRule.RuleInfos as it is.
	     		 SttMsgHandler AfterMsgHandler = new SttMsgHandler();
			     AfterMsgHandler.SttConnHandlerSetting(inflater);    
			     ArrayList<STTRule> emptyInfos = new ArrayList<STTRule>();
	   		     StringBuilder currTime=new StringBuilder();
	     	     DetailMain.m_commApis.AfterGetRulesSetting(AfterMsgHandler,PacketID,1,currTime,emptyInfos);	 
			}
		}         	
	};
	
	View.OnClickListener BackProg= new View.OnClickListener(){
		
		public void onClick(View v) {	
			  // Closing still brings DetailRule's onActivityResult, which redraws the list.
			  finish();
		}       	
	};
	
	
	View.OnClickListener SelTimeProg= new View.OnClickListener(){		
		// Holds the time field that opened the dialog, because inside the OK listener v is the OK
		// button.
		View myv;
		public void onClick(View v) {
			myv=v;
			Dialog dialog= new Dialog(v.getContext());
			dialog.setContentView(R.layout.sttdatetimepicker);
	        dialog.setTitle("Please select date and time ");   	        
	        Button selOK = (Button)dialog.findViewById(R.id.sttDTPOKbtn);  
	        final TimePicker thisTimePker = (TimePicker)dialog.findViewById(R.id.sttDTPtimePicker);
	        
	        selOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hour and minute are zero-padded to four digits, e.g. 7:05 gives "0705".
					String getSelDT = String.format("%02d%02d",thisTimePker.getCurrentHour(),thisTimePker.getCurrentMinute());
					// The field id that opened the dialog picks which time is replaced.
					switch (myv.getId()){
				        case R.id.DRSetStartTimeTXT:	
				        	  TheRule.StartTime=getSelDT;
				        	  starttimetxt.setText(TheRule.StartTimeToDispFormation());
					      break;	
				        case R.id.DRSetStopTimeTXT:
				        	 TheRule.EndTime=getSelDT;
				        	 stoptimetxt.setText(TheRule.StopTimeToDispFormation());
				          	break;
					}		            			            
					dialog.cancel();            		            	
	            }
	        });	            
	        dialog.show();  		          
	   }
	};  
	

}
