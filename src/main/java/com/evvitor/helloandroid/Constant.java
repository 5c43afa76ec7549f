/*
 * Holds the protocol's shared numeric codes, byte offsets, limits and currency rates, plus three
 * static helpers that format dates and times as text. The protocol codes are char constants, so
 * they can be compared with chars and used as switch labels, as SMPInfo.toSMPtype does with the
 * device types. SMPInfo.toCostStr reads the currency codes. Nothing here holds state, and the date
 * helpers build a new formatter on each call.
 */
package com.evvitor.helloandroid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Constant {
	
	public static final int IVWUpdateTime = 5000;
	
	public static final char autoRefresh_Start = 0x05;
	public static final char autoRefresh_Running = 0x06;
	public static final char autoRefresh_Suspend = 0x07;
	public static final char autoRefresh_Stop = 0x08;
	public static final char autoRefresh_HadUpdated = 0x09;
	
	public static final int STTPacket_Timeout = 3*1000;
	
	//packetid cmdin waiting for pool status
	public static final char cmdinwaitstatus_ok = 0x01;
	public static final char cmdinwaitstatus_timeout = 0x02;
	public static final char cmdinwaitstatus_2timeout = 0x03; 
	public static final char cmdinwaitstatus_noconn = 0x04; 
 
	/**
	 * The thirty data-name tags take each value from 0x01 to 0x1e exactly once, listed out of
	 * order, so a new tag needs a value not already taken to stay distinguishable.
	 */
	public static final char STTPKDataName_onoffstatus = 0x01;
	public static final char STTPKDataName_encryType = 0x18;
	public static final char STTPKDataName_Enable = 0x16;
	public static final char STTPKDataName_devtype = 0x04;
	public static final char STTPKDataName_channel = 0x0a;
	public static final char STTPKDataName_signal = 0x09;
	public static final char STTPKDataName_security = 0x08;
	public static final char STTPKDataName_securityMode = 0x17;
	public static final char STTPKDataName_DevSSIDsecurityMode = 0x1c;
	public static final char STTPKDataName_DevSSIDencryType = 0x1d;
	public static final char STTPKDataName_uuid = 0x03;
	public static final char STTPKDataName_devname = 0x02;
	public static final char STTPKDataName_ssid = 5;
	public static final char STTPKDataName_ssidpwd = 6;
	public static final char STTPKDataName_ssids = 7;
	public static final char STTPKDataName_ntp = 0x0b;
	public static final char STTPKDataName_rule = 0x11;
	public static final char STTPKDataName_CurrTime = 0x10;
	public static final char STTPKDataName_CurrRunningTimeMIN = 0x0f;
	public static final char STTPKDataName_EndTime = 0x13;
	public static final char STTPKDataName_StartTime = 0x12;
	public static final char STTPKDataName_StartSetVR_S = 0x14;
	public static final char STTPKDataName_EndSetVR_S = 0x15;
	public static final char STTPKDataName_Energy = 0x1e;
	public static final char STTPKDataName_CurrW = 0x0E;
	public static final char STTPKDataName_CurrV = 0x0C;
	public static final char STTPKDataName_CurrI = 0x0D;
	public static final char STTPKDataName_FWVersion = 0x19;
	public static final char STTPKDataName_Devicessid = 0x1a;
	public static final char STTPKDataName_DevicePW = 0x1b;
	
	/**
	 * The thirteen function codes cover 0x01 to 0x0d once each; waitsomething takes 0x0d even
	 * though it is listed third.
	 */
	public static final char funcmd_connect = 0x02;
	public static final char funcmd_disconn = 0x01;
	public static final char funcmd_waitsomething = 0x0d;
	public static final char funcmd_getcmd = 0x03; 
	public static final char funcmd_setcmd = 0x04; 
	public static final char funcmd_setcmds = 0x06;
	public static final char funcmd_getcmds = 0x05;
	public static final char funcmd_setdevPF = 0x08;
	public static final char funcmd_getdevPF = 0x07;
	public static final char funcmd_getAPPPF = 0x09;
	public static final char funcmd_setAPPPF = 0x0a;
	public static final char funcmd_echo = 0x0b;
	public static final char funcmd_getAllRouterSSID = 0x0c;
	
	
	
	/**
	 * Sub-function codes run 0x01 to 0x18 with no gaps or repeats; nullfunc takes 0x01, so the
	 * named operations start at 0x02.
	 */
	public static final char subfuncmd_nullfunc = 0x01;
	
	public static final char subfuncmd_onoffstatus = 0x02;
	public static final char subfuncmd_getssid = 0x03;
	public static final char subfuncmd_setssid = 0x04;
	public static final char subfuncmd_getssids = 0x05;
	public static final char subfuncmd_setssids = 0x06;
	public static final char subfuncmd_getntp = 0x07;
	public static final char subfuncmd_setntp = 0x08;
	public static final char subfuncmd_getrule = 0x09;
	public static final char subfuncmd_setrule = 0x0a;
	public static final char subfuncmd_getrules = 0x0b;
	public static final char subfuncmd_setrules = 0x0c;
	public static final char subfuncmd_getcurrTime = 0x0d;
	public static final char subfuncmd_setcurrTime = 0x0e;
	public static final char subfuncmd_getdevName = 0x0f;
	public static final char subfuncmd_setdevName = 0x10;
	public static final char subfuncmd_getalldatas = 0x11;
	public static final char subfuncmd_newsetSSID = 0x12;
	public static final char subfuncmd_newgetSSID = 0x13;
	public static final char subfuncmd_getFWVersion = 0x14;
	public static final char subfuncmd_getDevicessid = 0x15;
	public static final char subfuncmd_setDevicessid = 0x16;
	public static final char subfuncmd_getDevicePW = 0x17;
	public static final char subfuncmd_setDevicePW = 0x18;
	
	/**
	 * Compared with the first character of a device's class-code string in SMPInfo.toSMPtype: 0x02
	 * selects the Power Metering label, and 0x01 or any other value selects SPO.
	 */
	public static final char STTDevType_SPO = 0x01;
	public static final char STTDevType_SPM = 0x02;
	 
	/**
	 * Byte offsets into a received command: the function at 13 and the sub-function at 14 take one
	 * byte each, content starts at 15, and offsets 6 to 12 lie between the packet-ID start and the
	 * function byte.
	 */
	public static final int inCMD_PacketID_Startbyte = 6;
	public static final int inCMD_Func_Startbyte = 13;
	public static final int inCMD_SubFunc_Startbyte = 14;
	public static final int inCMD_Content_Startbyte = 15;
	
	public static final int MAXSIZE_RECVBUF=1024;
	
	public static final int ThreadWriteSleepTime = 100; 
	
	/**
	 * Rates scaled by 100000; SMPInfo.toCostStr divides them back, so the TW value 275680 becomes
	 * a factor of 2.7568.
	 */
	public static final int STTcurrencyCode_TW = 275680;
	public static final int STTcurrencyCode_US = 347190;
	public static final int STTcurrencyCode_JP = 768800;
	public static final int STTcurrencyCode_DE = 1036990;
	
	/**
	 * Reads a 14-digit "yyyyMMddHHmmss" string and returns "yyyy-MM-dd HH:mm", dropping the
	 * seconds. A parse failure is printed, and the string is returned as it came.
	 */
	public static String ToDateTimeFormation(String convDT){
		// Parsing is lenient by default, so an out-of-range field such as a month of 13 rolls over
		// instead of failing.
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMddHHmmss"); 
		SimpleDateFormat DisplaySdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		Date dt = null; 
		try {
			dt = sdf.parse(convDT);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return dt == null ? convDT : DisplaySdf.format(dt); 
	} 
	
	public static String getNowDateTimetoNumberString(){ 
		// Gives 12 digits in the order month, day, hour (00 to 23), minute, then a four-digit
		// year, leaving out seconds, in the default time zone.
		SimpleDateFormat sdf  = new SimpleDateFormat("MMddHHmmyyyy"); 
		Date dt = new Date();
		return sdf.format(dt) ; 
	} 
	public static String getNowTimeString(){ 
		 
		Calendar c = Calendar.getInstance();
		int nowh = c.get(Calendar.HOUR_OF_DAY); 
		int nowm = c.get(Calendar.MINUTE);
		int nows = c.get(Calendar.SECOND); 
		// Each field is padded to two digits by hand, giving a 24-hour string such as 09:05:07 for
		// 9 h 5 min 7 s.
		String nowTime = ((nowh<10)?("0"+nowh):(""+nowh))+":"+
				 ((nowm<10)?("0"+nowm):(""+nowm))+":"+
				 ((nows<10)?("0"+nows):(""+nows));
		return nowTime; 
	}
	
}
