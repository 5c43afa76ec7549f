/*
 * Holds one schedule rule as strings and formats it for display. Field offsets inside a 28-unit
 * record are given by the constants: start time at 0, end time at 12, then single slots for start
 * set, end set, enable and rule ID at 24 to 27. The display helpers parse "HHmm" times and return
 * "HH:mm", falling back to the input when parsing fails. Parsing is done under a per-instance
 * ReentrantLock, with new SimpleDateFormat objects made on each call.
 */
package com.evvitor.helloandroid.detail;

import com.syritor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class STTRule{
	/**
	 * 28 is 12 + 12 for the two times plus the four one-unit slots at offsets 24 to 27.
	 */
	public static final int STTScheduleTotalLen = 28;
	public static final int STTScheduletimeLen = 12;
	public static final int STTSchedulesMax = 5;

	public static final int STTSchedule_StartTime = 0;
	public static final int STTSchedule_EndTime = 12;
	public static final int STTSchedule_StartSetVR_S = 24;
	public static final int STTSchedule_EndSetVR_S = 25;
	public static final int STTSchedule_Enable = 26;
	public static final int STTSchedule_RuleID = 27;
	
	public String UUID;
	public String RuleID;
	public String Enable;	//0:disable 1:Enable
	public String StartTime;
	public String EndTime;
	public String StartSetVR_S;
	public String EndSetVR_S;

    private Lock lock = new ReentrantLock();
    /**
     * RuleID is zero-based in storage and shown one-based, e.g. "0" becomes "Rule NO.1".
     */
    public String toRuleIDString() {
        return "Rule NO."+(Integer.valueOf(RuleID)+1);
    }
    public String toRuleIDnewString() {
        // For RuleID "1" with times "0800" and "1730", this gives "Rule NO.2    08:00-17:30".
        return "Rule NO."+(Integer.valueOf(RuleID)+1) +"    "+ToTimeFormation(StartTime)+"-"
        										  +ToTimeFormation(EndTime);
    }

    public int toEnableStatusImage() {
    	// Only the exact string "1" picks the on icon. Any other value picks the off icon.
    	return Enable.equals("1")? R.drawable.ruleon32x32:R.drawable.ruleoff32x32;
    }	
    public String StartTimeToDispFormation(){
    	return ConvertToDispFormat(StartTime);
    }
    public String StopTimeToDispFormation(){
    	return ConvertToDispFormat(EndTime);
    }
    
    /**
     * Turns "HHmm" into "HH:mm", e.g. "0930" becomes "09:30". If parsing fails, the string is
     * returned as it came.
     */
    public String ConvertToDispFormat(String thisDT){
		// The lock is held only by this instance, so it serialises conversions on one rule, not
		// across rules.
		lock.lock();
		SimpleDateFormat sdf= new SimpleDateFormat("HHmm");
		SimpleDateFormat displaySDF= new SimpleDateFormat("HH:mm");
		Date dt = null;
		try {
			dt = sdf.parse(thisDT);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		lock.unlock();
		return dt == null ? thisDT : displaySDF.format(dt);
    }
	/**
	 * Same conversion as ConvertToDispFormat, e.g. "1730" becomes "17:30", and unparseable input
	 * is returned unchanged.
	 */
	public String ToTimeFormation(String convDT){
		
		lock.lock();
		SimpleDateFormat sdf= new SimpleDateFormat("HHmm");
		SimpleDateFormat displaySDF= new SimpleDateFormat("HH:mm");
		Date dt = null;
		try {
			dt = sdf.parse(convDT);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		lock.unlock();
		return dt == null ? convDT : displaySDF.format(dt);
	}
}
