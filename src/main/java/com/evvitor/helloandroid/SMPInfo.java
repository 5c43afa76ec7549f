/*
 * Holds one electrical device's record as strings: identity, status, class code, title, raw
 * readings, running time and nickname. Readings are stored as received and scaled only when the
 * display methods format them. Those methods also write "0" back into any empty reading field. The
 * two SQL builders turn the record into an insert or an update for DBUtil's smpinfos table, and
 * each draws a new serial number from a counter kept in shared preferences, so every call changes
 * sn.
 */
package com.evvitor.helloandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.List.SlideView;
import com.syritor.R;

import java.text.NumberFormat;
import java.util.Locale;

public class SMPInfo {
	 
	public enum SMPSTATUS { 
		ON, OFF, UNKNOWN  
	}
	public enum SMPTYPE { 
		SPO, SPM 
	}
    public SlideView slideView;   
    private int sn;          
    private String SMPTitle;
    private String SMPContent;
    private String SMPStatus;
    private String SMPDeviceClassCode;
    private String SMPUUID;
    private String CurrI;
    private String CurrV;
    private String CurrW;
    private String P2PSpeed;
    private String Costs;
    private String CurrRunningTimeMIN;
    private String SMPdevnick;
    private String SMPdevssid;
    private String SMPdevpwd;
    public static final int smprunstatus_init = 1; 
    /**
     * Creates a new record with zero readings, serial number 0 and class code "21"; the title,
     * device SSID and password stay null.
     */
    public SMPInfo(String theUUID, String theStatus, String devnick)
    {
    	sn = 0;  
    	SMPUUID = theUUID; 
    	SMPContent = "110V 666W";   
    	SMPStatus = theStatus; 
    	SMPDeviceClassCode = "21";
    	CurrI = "0";
    	CurrV = "0";
    	CurrW = "0";
    	P2PSpeed = "0";
    	Costs = "0";
    	CurrRunningTimeMIN = "0";
    	SMPdevnick = devnick;
    }
	 
    /**
     * Rebuilds a stored record; DBUtil passes the columns in table order.
     */
    SMPInfo(int thesn, String smpuuid, String smpstatus, String smpdeviceclasscode, String smptitle, String smpcontent, String curri, String currv, String currw, String p2pspeed, String costs, String runtimemin, String devnick){
    	sn = thesn;
    	SMPUUID = smpuuid;  
    	SMPTitle = smptitle; 
    	SMPContent = smpcontent; 
    	SMPStatus = smpstatus; 
    	SMPDeviceClassCode = smpdeviceclasscode; 
    	CurrI = curri;
    	CurrV = currv;
    	CurrW = currw;
    	P2PSpeed = p2pspeed;
    	Costs = costs;
    	CurrRunningTimeMIN = runtimemin;
    	SMPdevnick = devnick;
    }
	 
    public int toImgID(){
    	int ImgID = R.drawable.devoff;
    	// Only the exact text "ON" selects the on icon; "OFF" and any other text keep the off
    	// icon, and a null status throws.
    	if (SMPStatus.equals( SMPSTATUS.ON.toString() )) { 
    		ImgID = R.drawable.devon; 
    	} else if (SMPStatus.equals( SMPSTATUS.OFF.toString() )){  
    	}   
    	return ImgID; 
    }
    public String toTitleStr(){
    	return SMPTitle;
    }
    public String toContentStr(){
    	return SMPContent; 
    }
    public String toUUIDStr(){
    	return SMPUUID; 
	}

    public String toStatusStr(){
    	return SMPStatus; 
	}
    
    public String toCurrVStr(){ 
    	float V;
    	if (CurrV.isEmpty())
    		CurrV = "0"; 
    	// Voltage arrives in thousandths, so "110000" prints as 110.000 V; a reading that is not a
    	// number throws NumberFormatException.
    	V = Float.parseFloat(CurrV)/1000;
    	return String.format("Voltage=%3.3f V",V);
    }
    public String toCurrVStr2(){ 
    	float V;
    	if (CurrV.isEmpty())
    		CurrV = "0";
    	V = Float.parseFloat(CurrV)/1000;
    	return String.format("%3.3f V",V);
    } 
    public String toCurrIStr(){  
    	float currI;
    	if (CurrI.isEmpty())
    		CurrI = "0";
    	// Current is in ten-thousandths: "12345" prints as Current=1.2345 A.
    	currI = Float.parseFloat(CurrI)/10000;
    	return String.format("Current=%02.4f A",currI);
    }
    public String toCurrWStr(){
    	float currW;
    	if (CurrW.isEmpty())
    		CurrW = "0";
    	// Power is in hundredths: "66600" prints as 666.00 W.
    	currW = Float.parseFloat(CurrW)/100;
    	return String.format("Watt     =%04.2f W",currW);
	}
    public String toCurrWStr2(){ 
    	float c;
    	if (CurrW.isEmpty())
    		CurrW = "0";
    	c = Float.parseFloat(CurrW)/100;
    	return String.format("%04.2f W",c);
	}
    public String todevnick(){   
    	return SMPdevnick;
	}
    public String todevssid(){   
    	return SMPdevssid;
	}
    public String todevpwd(){   
    	return SMPdevpwd;
	}
    
    public String toCostStr(){
    	// The rate follows the default locale: Germany, the US or Japan. Any other locale uses the
    	// TW rate.
    	Locale currLocale =Locale.getDefault();
    	// The same default locale picks both the currency symbol of the result and the rate below.
    	NumberFormat thisNF = NumberFormat.getCurrencyInstance(currLocale);
    	float currW;
    	if (CurrW.isEmpty())
    		CurrW = "0";
    	currW = Float.parseFloat(CurrW)/100;
    	
    	float currTimeMIN; 
    	if (CurrRunningTimeMIN.isEmpty())
    		CurrRunningTimeMIN = "0";
    	// The running-time field is divided by 600000 (10 × 60 × 1000) to get the time factor.
    	currTimeMIN = Float.parseFloat(CurrRunningTimeMIN)/(10*60*1000);

    	float currcode=Constant.STTcurrencyCode_TW;
    	if (currLocale.equals(Locale.GERMANY))
    		currcode = Constant.STTcurrencyCode_DE;
    	if (currLocale.equals(Locale.US))
    		currcode = Constant.STTcurrencyCode_US;
    	if (currLocale.equals(Locale.JAPAN))
    		currcode = Constant.STTcurrencyCode_JP;
    	// With power W, time factor t and rate r = code / 100000, cost = W × t × r; for example,
    	// CurrW "10000" (100 W), running time "600000" (t = 1) and the TW rate 2.7568 give 275.68
    	// in the locale's currency.
    	currcode /= 100000;

    	double currCost = currW * currTimeMIN * currcode;
    	
    	return String.format("Cost     =%s",thisNF.format(currCost));
	}
    public String toCurrRunningTimeMINStr(){
    	return CurrRunningTimeMIN;
	}
    
    
    public String toSMPtype(){
    	String smptype;  
    	if (SMPDeviceClassCode.isEmpty())
    		SMPDeviceClassCode = "21";
    	
    	// Only the first character of the class code is switched on; an empty code has just been
    	// reset to "21", and a null code throws.
    	switch (SMPDeviceClassCode.toCharArray()[0]){
    		case Constant.STTDevType_SPM:
    			// The enum name is replaced, so this branch returns "Power Metering" instead of
    			// "SPM".
    			smptype = SMPTYPE.SPM.toString().replace("SPM", "Power Metering");
    			break;
    		case Constant.STTDevType_SPO:
    			smptype = SMPTYPE.SPO.toString(); 
    			break; 
    		default: 
    			smptype = SMPTYPE.SPO.toString();
    			break;
    	}
    	return smptype; 
	}
    public void SetSMPtype(String theSMPtype){ 
    	SMPDeviceClassCode = theSMPtype; 
    }
    public void SetSMPTitle(String theTitle){ 
    	SMPTitle = theTitle; 
    }
    public void SetSMPUUID(String theUUID){ 
    	SMPUUID = theUUID; 
    }
    public void SetSMPStatus(String theStatus){  
    	SMPStatus = theStatus;
    }
    public void SetSMPdevnick(String thenick){  
    	SMPdevnick = thenick;
    }
    public void SetSMPdevssid(String thessid){  
    	SMPdevssid = thessid;
    }
    public void SetSMPdevpwd(String thepwd){  
    	SMPdevpwd = thepwd;
    }
    public void SetSMPCurrV(String theVal){  
    	CurrV = theVal;
    }
    public void SetSMPCurrI(String theVal){  
    	CurrI = theVal;
    }
    public void SetSMPCurrW(String theVal){  
    	CurrW = theVal;
    }
    public void SetSMPCosts(String theVal){
    	Costs = theVal;
    }
    public void SetCurrRunningTimeMIN(String theVal){
    	CurrRunningTimeMIN = theVal;
    }
    
    // Doubles single quotes so a text value stays inside its SQL literal
    private static String sqlText(String value){
    	return value == null ? null : value.replace("'", "''");
    }
    
    public String toInsertSMPInfoSql(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("insert into smpinfos values(");
    	// Drawing the serial number here advances the stored counter, so each call uses up one
    	// number and changes this record's sn.
    	sn = getaNewSN();	
    	sb.append(sn);
    	sb.append(",'");
    	// A null field is appended as the text null, so the row stores the word null.
    	sb.append(sqlText(SMPUUID));
    	sb.append("','");
    	sb.append(sqlText(SMPStatus));
    	sb.append("','");
    	sb.append(sqlText(SMPDeviceClassCode));
    	sb.append("','");
    	sb.append(sqlText(SMPTitle));
    	sb.append("','");
    	sb.append(sqlText(SMPContent));
		sb.append("','");
    	sb.append(sqlText(CurrI));
		sb.append("','");
		sb.append(sqlText(CurrV));
		sb.append("','");
		sb.append(sqlText(CurrW));
		sb.append("','");
		sb.append(sqlText(P2PSpeed));
		sb.append("','");
		sb.append(sqlText(Costs));
    	sb.append("','");
    	sb.append(sqlText(CurrRunningTimeMIN));
    	sb.append("','");
    	sb.append(sqlText(SMPdevnick));
    	sb.append("')");
    	
    	Log.d("toInsertSql", sb.toString());

    	return sb.toString();
    }
    public String toUpdateSMPInfoSql(){
    	// The old sn is kept for the WHERE clause because sn is replaced by a newly drawn number;
    	// the updated row then sorts ahead of earlier-numbered rows in DBUtil's descending load.
    	int preSn = sn;
    	StringBuffer sb = new StringBuffer();
    	sb.append("update smpinfos set sn=");

    	sn = getaNewSN();	
    	sb.append(sn);
    	sb.append(",smpuuid='");
    	sb.append(sqlText(SMPUUID));
    	sb.append("',smpstatus='");
    	sb.append(sqlText(SMPStatus));
    	sb.append("',smpdeviceclasscode='");
    	sb.append(sqlText(SMPDeviceClassCode));
    	sb.append("',smptitle='");
    	sb.append(sqlText(SMPTitle));
    	sb.append("',smpcontent='");
    	sb.append(sqlText(SMPContent)); 
    	sb.append("',curri='");
    	sb.append(sqlText(CurrI));
		sb.append("',currv='");
    	sb.append(sqlText(CurrV));
		sb.append("',currw='");
    	sb.append(sqlText(CurrW));
    	sb.append("',p2pspeed='");
    	sb.append(sqlText(P2PSpeed));
    	sb.append("',costs='");
    	sb.append(sqlText(Costs));
    	sb.append("',runtimemin='");
    	sb.append(sqlText(CurrRunningTimeMIN));
    	sb.append("',devnick='");
    	sb.append(sqlText(SMPdevnick));

    	sb.append("' where sn="); 
    	sb.append(preSn);  
    	Log.d("smpinfos:toUpdateSql", sb.toString());
    	return sb.toString();
	}
    
    
	public void setSs(int sn) {  
		this.sn = sn;
	}
	public int getSn() { 
		return sn; 
	} 
	public int getaNewSN() {  
		  
    	// The counter lives in the private preferences file SMPInfoSN and takes its context from
    	// ListSPM.thisinflater.
    	SharedPreferences sp = ListSPM.thisinflater.getContext().getSharedPreferences("SMPInfoSN", Context.MODE_PRIVATE);  
    	int sn = sp.getInt("sn", 0); 
    	SharedPreferences.Editor editor = sp.edit();  
    	editor.putInt("sn", sn + 1);
    	editor.commit();
    
    	// Returns the stored value and saves that value plus one, so the first call returns 0 and
    	// the next returns 1, continuing across app restarts; commit writes synchronously.
    	return sn;   
	}
}
