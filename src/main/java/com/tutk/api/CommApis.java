package com.tutk.api;

import android.util.Log;

import com.evvitor.helloandroid.CMDQueue.CMDInfo;
import com.evvitor.helloandroid.CMDQueue.CMDQues;
import com.evvitor.helloandroid.Constant;
import com.evvitor.helloandroid.SMPInfo;
import com.evvitor.helloandroid.SttMsgHandler;
import com.evvitor.helloandroid.WiFI_apcli;
import com.evvitor.helloandroid.detail.DetailMain;
import com.evvitor.helloandroid.detail.DetailRule;
import com.evvitor.helloandroid.detail.STTRule;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

/**
 * Extends IOTCAPIs so the IOTC calls can be used unqualified. The two queues, the packet counter
 * and m_nSID are static and shared by every instance, while RDTint and the thread fields belong to
 * one instance.
 */
public class CommApis extends IOTCAPIs {
	private final String thiscmdqName = "cmdq";
	/**
	 * Requests waiting to be sent; the builder methods add to it and ThreadWrite drains it in the
	 * order nextCMInfo returns.
	 */
	private static CMDQues CMDQOUTs = new CMDQues();
	/**
	 * Replies looked up by packet ID text. ThreadRead adds device replies and ExecCMD adds a "555"
	 * marker when no RDT channel exists; the waiting threads remove each reply after use.
	 */
	private static CMDQues CMDQINs = new CMDQues();
	/**
	 * Incremented before each use, so the first ID built is "cmdq002"; after 999 it drops to 0, so
	 * IDs repeat after a thousand requests.
	 */
	private static int pidcount = 1;

	/**
	 * ms_nIOTCInit is -13 while IOTC is not initialized and 0 after a successful IOTC_Initialize;
	 * m_nSID is -1 when no session is open; nnRet keeps the last startSess result and
	 * ConnectStatus is set to 3 on a successful connect.
	 */
	public static int ConnectStatus, ms_nIOTCInit = -13, nnRet = -1,
			m_nSID = -1;
	/**
	 * kwhstr holds the last energy text from a status reply and fkwhstr that value divided by
	 * 1000; newgetzone holds the zone text read by AfterGetTimeZone.
	 */
	public static String kwhstr="",newgetzone;
	public static float fkwhstr;
	/**
	 * startSess only creates the threads while m_threadRead is null, and stopSess nulls both
	 * again.
	 */
	protected ThreadRead m_threadRead = null;
	protected ThreadWrite m_threadWrite = null;
	protected String tempStrUID = null;
	StringBuilder getascii;
	int i;
	public CommApis() {

	}

	/**
	 * Returns as soon as the waiting thread starts, so the printed exit line comes before any
	 * result; qPacketid must be the ID a builder method returned.
	 */
	public void AfterUpdatedCheckCMDIN(SttMsgHandler inHandler,
			StringBuilder qPacketid, int waitime) {
		AfterUpdateCheckCMDINTHX m_thx = new AfterUpdateCheckCMDINTHX(inHandler,
				qPacketid, waitime);
		m_thx.start();
		System.out.println("CommApis:AfterUpdatedCheckCMDIN Exit.");
	}

	/**
	 * The connect sequence runs on its own thread and reports only through inHandler.
	 */
	public void TUTKConn(SttMsgHandler inHandler, String UUID) {
		TUTKConnSessTHX Thx_tutksess = new TUTKConnSessTHX(inHandler, UUID);
		Thx_tutksess.start();
	}

	/**
	 * Frames one request: "STTP", cmd_length (body length + 3) in one char, Stage, two Oper chars,
	 * three keep chars, the body length low byte then high byte, then the body. With a 7-char
	 * packet ID the header is 13 chars and the ID 7, so Func lands at index 20 and SubFun at 21;
	 * ExecCMD relies on those positions. For a body of 7+1+1+16=25, cmd_length is 28 and the
	 * length chars are 25 and 0.
	 */
	StringBuilder makeCmdData(CMDInfo bodymsg) {
		StringBuilder writebuf = new StringBuilder(1024);
		int bodymsg_len = bodymsg.PacketID.length() + bodymsg.Func.length()
				+ bodymsg.SubFun.length() + bodymsg.CMDContent.length();
		int cmd_length = bodymsg_len + 3;
		char Stage = 0;
		char[] Oper = { (0xf), (0x0) };
		char[] keepChar = { 0, 0, 0x1 };
		writebuf.append(new char[] { 'S', 'T', 'T', 'P' });
		writebuf.append((char) cmd_length);
		writebuf.append(Stage);
		writebuf.append(Oper);
		writebuf.append(keepChar);
		writebuf.append((char) (bodymsg_len & 0xff));
		writebuf.append((char) ((bodymsg_len >> 8) & 0xff));
		writebuf.append(bodymsg.PacketID);
		writebuf.append(bodymsg.Func);
		writebuf.append(bodymsg.SubFun);
		writebuf.append(bodymsg.CMDContent);
		writebuf.append(new char[] {});
		return writebuf;
	}

	/**
	 * Builds four entries (ssid, password, security mode, encryption type), so the type and count
	 * chars are both 4; each length is stored in one char, e.g. ssid "Home" gives
	 * 4,4,name,4,"Home".
	 */
	public StringBuilder NewSetRouterSSID(String theUUID, WiFI_apcli theSSIDSet) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(theUUID);
		// "%03d" keeps the ID at 7 chars (pidcount 7 gives "cmdq007"), which the fixed offsets in
		// ExecCMD depend on.
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmds);
		ACMD.SubFun.append(Constant.subfuncmd_newsetSSID);
		char typeofdata = 4;
		char typeofdatacount = 4;
		char PKdataname = Constant.STTPKDataName_ssid;
		char PKdataLen = (char) theSSIDSet.ssid.length();
		ACMD.CMDContent.append(String.format("%c%c%c%c%s", typeofdata,
				typeofdatacount, PKdataname, PKdataLen, theSSIDSet.ssid));
		PKdataname = Constant.STTPKDataName_ssidpwd;
		PKdataLen = (char) theSSIDSet.password.length();
		ACMD.CMDContent.append(String.format("%c%c%s", PKdataname, PKdataLen,
				theSSIDSet.password));
		PKdataname = Constant.STTPKDataName_securityMode;
		PKdataLen = (char) theSSIDSet.security.length();
		ACMD.CMDContent.append(String.format("%c%c%s", PKdataname, PKdataLen,
				theSSIDSet.security));
		PKdataname = Constant.STTPKDataName_encryType;
		PKdataLen = (char) theSSIDSet.encry.length();
		ACMD.CMDContent.append(String.format("%c%c%s", PKdataname, PKdataLen,
				theSSIDSet.encry));
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Addressed by the SMP's own UUID, with two entries: the new device name, then the UUID to
	 * store.
	 */
	public StringBuilder SetUUIDandDevName(SMPInfo thisSMP, String theUUID,
			String devName) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(thisSMP.toUUIDStr());
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmds);
		ACMD.SubFun.append(Constant.subfuncmd_setdevName);
		char PKdataname = Constant.STTPKDataName_devname;
		char PKdataLen = (char) devName.length();
		char typeofdata = 2;
		char typeofdatacount = 2;
		ACMD.CMDContent.append(String.format("%c%c%c%c%s", typeofdata,
				typeofdatacount, PKdataname, PKdataLen, devName));
		PKdataname = Constant.STTPKDataName_uuid;
		PKdataLen = (char) theUUID.length();
		ACMD.CMDContent.append(String.format("%c%c%s", PKdataname, PKdataLen,
				theUUID));
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Content is just "1", because appending an int adds its decimal text.
	 */
	public StringBuilder GetRulesSetting(String strUid) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(strUid);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_getcmd);
		ACMD.SubFun.append(Constant.subfuncmd_getrule);
		ACMD.CMDContent.append(1);
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Sends one entry of 10 chars: Enable, start HHMM, end HHMM and RuleID. PKdataLen says 6
	 * because ExecCMD packs those digits into 6 bytes before writing.
	 */
	public StringBuilder SetaRule(String theUUID, STTRule TheRule) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(theUUID);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmd);
		ACMD.SubFun.append(Constant.subfuncmd_setrules);
		char typeofdata = 1;
		char typeofdatacount = 1;
		char PKdataname = Constant.STTPKDataName_rule;
		char PKdataLen = 6;
		// StartTime and EndTime must have at least four chars in HHMM form; "0830" gives hour "08"
		// and minute "30".
		starthr=TheRule.StartTime.substring(0,2);
		System.out.println("TheRule.StartTime---  "+TheRule.StartTime);
		startm=TheRule.StartTime.substring(2,4);
		endhr=TheRule.EndTime.substring(0,2);
		endm=TheRule.EndTime.substring(2, 4);
		ACMD.CMDContent.append(String.format("%c%c%c%c%s%s%s%s%s%s", typeofdata,
				typeofdatacount, PKdataname, PKdataLen,TheRule.Enable, starthr,startm,endhr,endm,TheRule.RuleID));
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}
	/**
	 * Scratch fields that SetaRule fills for each rule it formats.
	 */
	String starthr,endhr,startm,endm;
	/**
	 * Cursor into the rule bytes for AfterGetStatusToRuleInfo: first rule bytes 0 to 5, moved 8
	 * bytes per rule and reset to 0 and 6 after each reply.
	 */
	int schi = 0;
	int schiend = 6;
	String appendsch = "";
	/**
	 * One entry carrying the caller's time text unchanged, with its length in one char.
	 */
	public StringBuilder SetCurrTime(String theUUID, String cmdcontent) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(theUUID);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmd);
		ACMD.SubFun.append(Constant.subfuncmd_setcurrTime);
		char PKdataname = Constant.STTPKDataName_CurrTime;
		char PKdataLen = (char) cmdcontent.length();
		char typeofdata = 1;
		char typeofdatacount = 1;
		ACMD.CMDContent.append(String.format("%c%c%c%c%s", typeofdata,
				typeofdatacount, PKdataname, PKdataLen, cmdcontent));
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	public StringBuilder GetSSIDSetting(String strUid) {
		System.out.println("^^^^^^^^{GetSSIDSetting}:UID" + strUid);
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(strUid);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_getcmd);
		ACMD.SubFun.append(Constant.subfuncmd_getssid);
		ACMD.CMDContent.append(1);
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Status query addressed by the SMP's UUID; the reply is parsed by DetailAftGetStatus.
	 */
	public StringBuilder GetSMPStatus(SMPInfo thisSMP) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(thisSMP.toUUIDStr());
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_getcmd);
		ACMD.SubFun.append(Constant.subfuncmd_onoffstatus);
		ACMD.CMDContent.append(1);
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Toggles the switch: sends '0' when thisSMP is ON, otherwise '1', and flips thisSMP's status
	 * right away, before any reply arrives.
	 */
	public StringBuilder SetOnOffStatus(SMPInfo thisSMP) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(thisSMP.toUUIDStr());
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmd);
		ACMD.SubFun.append(Constant.subfuncmd_onoffstatus);
		char PKdataname = Constant.STTPKDataName_onoffstatus;
		char PKdataLen = 1;
		char typeofdata = 1;
		char typeofdatacount = 1;
		ACMD.CMDContent.append(String.format("%c%c%c%c", typeofdata,
				typeofdatacount, PKdataname, PKdataLen));
		if (thisSMP.toStatusStr().equals(SMPInfo.SMPSTATUS.ON.toString())) {
			ACMD.CMDContent.append(0);
			thisSMP.SetSMPStatus(SMPInfo.SMPSTATUS.OFF.toString());
		}

		else {
			ACMD.CMDContent.append(1);
			thisSMP.SetSMPStatus(SMPInfo.SMPSTATUS.ON.toString());
		}

		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * One entry holding the caller's zone text; AfterGetTimeZone later compares its first three
	 * chars with the value read back.
	 */
	public StringBuilder SetTimeZone(String theUUID, String cmdcontent) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(theUUID);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmd);
		ACMD.SubFun.append(Constant.subfuncmd_setntp);
		char PKdataname = Constant.STTPKDataName_ntp;
		char PKdataLen = (char) cmdcontent.length();
		char typeofdata = 1;
		char typeofdatacount = 1;
		ACMD.CMDContent.append(String.format("%c%c%c%c%s", typeofdata,
				typeofdatacount, PKdataname, PKdataLen, cmdcontent));
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Three entries: the password, an empty security mode (length 0) and the encryption type
	 * "AES".
	 */
	public StringBuilder SetDevPwd(String devUUID, String devpwd) {
		CMDInfo ACMD = new CMDInfo();
		String sec = "";
		String enc = "AES";
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(devUUID);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmd);
		ACMD.SubFun.append(Constant.subfuncmd_setDevicePW);
		char typeofdata = 3;
		char typeofdatacount = 3;
		char PKdataname = Constant.STTPKDataName_DevicePW;
		char PKdataLen = (char) devpwd.length();
		ACMD.CMDContent.append(String.format("%c%c%c%c%s", typeofdata,
				typeofdatacount, PKdataname, PKdataLen, devpwd));
		PKdataname = Constant.STTPKDataName_DevSSIDsecurityMode;
		PKdataLen = (char) sec.length();
		ACMD.CMDContent.append(String.format("%c%c%s", PKdataname, PKdataLen,
				sec));
		PKdataname = Constant.STTPKDataName_DevSSIDencryType;
		PKdataLen = (char) enc.length();
		ACMD.CMDContent.append(String.format("%c%c%s", PKdataname, PKdataLen,
				enc));
		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Same sub-function as SetDevPwd, but one password entry of length 0 with no value.
	 */
	public StringBuilder cleanDevPwd(String devUUID) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(devUUID);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_setcmd);
		ACMD.SubFun.append(Constant.subfuncmd_setDevicePW);
		char typeofdata = 1;
		char typeofdatacount = 1;
		char PKdataname = Constant.STTPKDataName_DevicePW;
		char PKdataLen = 0;
		ACMD.CMDContent.append(String.format("%c%c%c%c", typeofdata,
				typeofdatacount, PKdataname, PKdataLen));

		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Request with one NTP entry of length 0; the reply is parsed by AfterGetTimeZoneTHX.
	 */
	public StringBuilder GetNTP(String devUUID) {
		CMDInfo ACMD = new CMDInfo();
		pidcount++;
		if (pidcount > 999) {
			pidcount = 0;
		}
		ACMD.UUID.append(devUUID);
		ACMD.PacketID.append(String.format("%s%03d", thiscmdqName, pidcount));
		ACMD.Func.append(Constant.funcmd_getcmd);
		ACMD.SubFun.append(Constant.subfuncmd_getntp);
		char typeofdata = 1;
		char typeofdatacount = 1;
		char PKdataname = Constant.STTPKDataName_ntp;
		char PKdataLen = 0;
		ACMD.CMDContent.append(String.format("%c%c%c%c", typeofdata,
				typeofdatacount, PKdataname, PKdataLen));

		CMDQOUTs.put(ACMD);
		return ACMD.PacketID;
	}

	/**
	 * Static and synchronized, so LAN searches from all instances run one at a time; the
	 * one-element array is passed for the result count and is not read here.
	 */
	public synchronized static st_LanSearchInfo[] SearchLAN() {
		int[] ccount = new int[1];
		return IOTC_Lan_Search(ccount, 2000);
	}

	/**
	 * Runs only while not initialized. The UDP port comes from the clock: a millisecond time
	 * ending in 3456 gives 13456, so the port is always between 10000 and 19999; RDT is
	 * initialized only after IOTC_Initialize has been called.
	 */
	public void p2pInit() {
		if (ms_nIOTCInit != 0) {
			int udpPort = (int) (System.currentTimeMillis() % 10000 + 10000);
			ms_nIOTCInit = IOTC_Initialize (
					udpPort, "m1.iotcplatform.com", "m2.iotcplatform.com",
					"m4.iotcplatform.com", "m5.iotcplatform.com");
			System.out.println("IOTC_Initialize(.)=" + ms_nIOTCInit
					+ ", udpPort=" + udpPort);
			RDTAPIs.RDT_Initialize();
		}
	}

	/**
	 * Tears down in the reverse order and puts the -13 sentinel back, so the next p2pInit runs
	 * again.
	 */
	public void unP2pInit() {
		if (ms_nIOTCInit == 0) {
			RDTAPIs.RDT_DeInitialize();
			IOTC_DeInitialize();
			ms_nIOTCInit = -13;
		}
	}
	public int RDTint=-1;
	int nRetRead = -1;
	/**
	 * Returns 1 when a session opens and new reader/writer threads start; otherwise it returns
	 * m_nSID, which is the negative IOTC result on failure or the session ID when threads already
	 * exist. The stop flags are cleared before start because both thread classes treat true as
	 * stop.
	 */
	public int startSess(String strUID) {
		System.out.println("IOTC start......................");
		m_nSID = IOTC_Connect_ByUID(strUID);
		tempStrUID = strUID;
		System.out
				.println("IOTC_Connect_ByUID(" + strUID + ")=" + m_nSID);

		if (m_nSID > -1 && m_threadRead == null) {
			RDTint=RDTAPIs.RDT_Create(m_nSID, 2000, 0);
			m_threadRead = new ThreadRead();
			m_threadRead.bStoped = false;
			m_threadRead.bStopedSure = false;
			m_threadRead.start();

			m_threadWrite = new ThreadWrite();
			m_threadWrite.bStoped = false;
			m_threadWrite.bStopedSure = false;
			m_threadWrite.start();

			return 1;
		}
		return m_nSID;
	}

	/**
	 * Both waits share nCount, so together they poll at most 50 times at 40 ms, about 2 s.
	 * ThreadWrite sets bStopedSure as soon as its run begins, so its wait ends at once once that
	 * thread has started. RDTint goes back to -1, after which ExecCMD answers new commands with
	 * the "555" marker.
	 */
	public void stopSess() {
		int nCount = 0;

		if (m_threadRead != null) {
			m_threadRead.bStoped = true;
			do {
				try {
					Thread.sleep(40);// Sleep 0.04s
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nCount++;
			} while ((m_threadRead.bStopedSure == false) && (nCount < 50));
			m_threadRead = null;
		}
		if (m_threadWrite != null) {
			m_threadWrite.bStoped = true;
			do {
				try {
					Thread.sleep(40);// Sleep 0.04s
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nCount++;
			} while ((m_threadWrite.bStopedSure == false) && (nCount < 50));
			m_threadWrite = null;
		}
		if (m_nSID > -1) {
			IOTC_Session_Close(m_nSID);
		}
		m_nSID = -1;
		if (RDTint > -1) {
			RDTAPIs.RDT_Destroy(RDTint);
		}
		RDTint = -1;
	}

	/**
	 * Copies bytes Startbyte up to Endbyte-1 as chars, one char per byte (a negative byte widens
	 * with its sign). Returns null for an empty array or when Startbyte is past Endbyte.
	 */
	StringBuilder byteToString(byte[] thisbyte, int Startbyte, int Endbyte) {
		StringBuilder temp = new StringBuilder(thisbyte.length);

		if (thisbyte.length == 0) {
			temp = null;
		} else if (Startbyte > Endbyte) {
			temp = null;
		} else {
			for (int i = Startbyte; i < Endbyte; i++) {
				char getChar = (char) thisbyte[i];
				temp.append(getChar);
			}
		}

		return temp;
	}

	/**
	 * Starts the rules-reply thread and returns at once; ruleinfos and currtime are filled on that
	 * thread.
	 */
	public void AfterGetRulesSetting(SttMsgHandler inHandler,
			StringBuilder qPacketid, int waitime,StringBuilder currtime,ArrayList<STTRule> ruleinfos) {
		AfterGetRulesSettingTHX m_thx = new AfterGetRulesSettingTHX(inHandler,
				qPacketid, waitime,currtime,ruleinfos);
		m_thx.start();
		System.out.println("CommApis:AfterGetSSIDSetting Exit.");
	}
	public void AfterGetSSIDSetting(SttMsgHandler inHandler,
			StringBuilder qPacketid, int waitime, WiFI_apcli theCurrSSID,
			ArrayList<WiFI_apcli> theSSIDSources) {

		AfterGetSSIDSettingTHX m_thx = new AfterGetSSIDSettingTHX(inHandler,
				qPacketid, waitime, theCurrSSID, theSSIDSources);
		m_thx.start();
		System.out.println("CommApis:AfterGetSSIDSetting Exit.");
	}

	/**
	 * Waits for a status reply and copies its fields into aSMP on a new thread.
	 */
	public void DetailAfterCheckCMDIN(DetailMain.DetailHandler theHandler,
			StringBuilder PacketID, SMPInfo aSMP, int waitime) {
		DetailAftGetStatus m_thx = new DetailAftGetStatus(theHandler, PacketID,
				aSMP, waitime);
		m_thx.start();

	}

	public void AfterGetTimeZone(SttMsgHandler inHandler,
			StringBuilder qPacketid, int waitime,String getzone) {

		AfterGetTimeZoneTHX m_thx = new AfterGetTimeZoneTHX(inHandler,
				qPacketid, waitime,getzone);
		m_thx.start();
		System.out.println("CommApis:AfterGetSSIDSetting Exit.");
	}

	

	/**
	 * Waits for a status reply and copies its entries into the SMP; DetailHandler gets message 1
	 * on success and 4 on any failure.
	 */
	class DetailAftGetStatus extends Thread {
		private DetailMain.DetailHandler theHandler;
		private StringBuilder PacketID;
		private SMPInfo thisSMP;
		private int thewaitime;

		public DetailAftGetStatus(DetailMain.DetailHandler inhandler,
				StringBuilder qPacketid, SMPInfo aSMP, int wtime) {
			theHandler = inhandler;
			PacketID = qPacketid;
			thisSMP = aSMP;
			thewaitime = wtime;

		}

		public void run() {
			doCheckInCMDQ();

		}

		void doCheckInCMDQ() {
			int getWaitStatus = STTWaitInputCMD(PacketID, thewaitime);
			switch (getWaitStatus) {
			case Constant.cmdinwaitstatus_ok:
				AfterGetStatusToSMP();

				theHandler.sendEmptyMessage(1);

				break;

			case Constant.cmdinwaitstatus_timeout:
			case Constant.cmdinwaitstatus_2timeout:
			case Constant.cmdinwaitstatus_noconn:
				theHandler.sendEmptyMessage(4);

				break;
			}

			// The reply is removed whatever the outcome, so CMDQINs does not grow and a reused
			// packet ID cannot match an old reply.
			CMDInfo getinCMD = CMDQINs.get(PacketID.toString());
			if (getinCMD != null) {

				CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));

			}

		}

		/**
		 * Walks the entries after the type and count chars: name, length, then that many value
		 * chars. For content [t,2,N1,1,'1',N2,3,'a','b','c'], entry one starts at 2 with value at
		 * 4; the next start is 2+2+1=5, with value at 7 to 9.
		 */
		void AfterGetStatusToSMP() {
			char[] getData = new char[1024];
			char[] GetValTmp = new char[32];
			StringBuilder theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0, theContent.length(), getData, 0);
			int thesize = theContent.length();
			int typeofdatacount = getData[1];

			int dataPKstart = 2;

			while (typeofdatacount > 0) {
				// Stops when the name/length pair or the value would run past the content, so a
				// truncated reply keeps the fields already applied.
				if (dataPKstart + 1 >= thesize) {
					break;
				}
				int dataName = getData[dataPKstart];
				int dataPKlen = getData[dataPKstart + 1];
				if (dataPKstart + 2 + dataPKlen > thesize) {
					break;
				}
				// The shared value buffer starts at 32 chars and grows when an entry is longer.
				if (dataPKlen > GetValTmp.length) {
					GetValTmp = new char[dataPKlen];
				}

				switch (dataName) {
				case Constant.STTPKDataName_onoffstatus:
					// Only '0' means off; any other first value char sets ON.
					if (getData[dataPKstart + 2] == '0') {
						thisSMP.SetSMPStatus(SMPInfo.SMPSTATUS.OFF.toString());
					} else {
						thisSMP.SetSMPStatus(SMPInfo.SMPSTATUS.ON.toString());
					}

					break;

				case Constant.STTPKDataName_devname:
					char[] devnames = new char[dataPKlen];
					for (int ii = 0; ii < dataPKlen; ii++) {
						devnames[ii] = getData[dataPKstart + 2 + ii];
					}
					thisSMP.SetSMPTitle(new String(devnames, 0, dataPKlen));
					break;

				case Constant.STTPKDataName_devtype:
					char[] devtype = new char[dataPKlen];
					for (int ii = 0; ii < dataPKlen; ii++) {
						devtype[ii] = getData[dataPKstart + 2 + ii];
					}
					thisSMP.SetSMPtype(new String(devtype, 0, dataPKlen));
					break;

				case Constant.STTPKDataName_CurrV:
					for (int ii = 0; ii < dataPKlen; ii++) {
						GetValTmp[ii] = getData[dataPKstart + 2 + ii];
					}
					thisSMP.SetSMPCurrV(new String(GetValTmp, 0, dataPKlen));

					break;
				case Constant.STTPKDataName_CurrI:
					for (int ii = 0; ii < dataPKlen; ii++) {
						GetValTmp[ii] = getData[dataPKstart + 2 + ii];
					}

					thisSMP.SetSMPCurrI(new String(GetValTmp, 0, dataPKlen));
					break;
				case Constant.STTPKDataName_CurrW:
					for (int ii = 0; ii < dataPKlen; ii++) {
						GetValTmp[ii] = getData[dataPKstart + 2 + ii];
					}

					thisSMP.SetSMPCurrW(new String(GetValTmp, 0, dataPKlen));

					break;

				case Constant.STTPKDataName_CurrRunningTimeMIN:
					for (int ii = 0; ii < dataPKlen; ii++) {
						GetValTmp[ii] = getData[dataPKstart + 2 + ii];
					}

					thisSMP.SetCurrRunningTimeMIN(new String(GetValTmp, 0, dataPKlen));
					break;
				case Constant.STTPKDataName_Devicessid:
					for (int ii = 0; ii < dataPKlen; ii++) {
						GetValTmp[ii] = getData[dataPKstart + 2 + ii];
					}
					thisSMP.SetSMPdevssid(new String(GetValTmp, 0, dataPKlen));
					break;
				case Constant.STTPKDataName_DevicePW:
					for (int ii = 0; ii < dataPKlen; ii++) {
						GetValTmp[ii] = getData[dataPKstart + 2 + ii];
					}
					thisSMP.SetSMPdevpwd(new String(GetValTmp, 0, dataPKlen));
					break;
				case Constant.STTPKDataName_Energy:
					for (int ii = 0; ii < dataPKlen; ii++) {
						GetValTmp[ii] = getData[dataPKstart + 2 + ii];
					}
					// The energy text is parsed as a float and scaled down by 1000, so "12345"
					// gives 12.345.
					kwhstr = new String(GetValTmp, 0, dataPKlen);
					fkwhstr=Float.valueOf(kwhstr)/1000.0f;
					break;
				}

				typeofdatacount--;
				dataPKstart = dataPKstart + 2 + dataPKlen;

			}

		}
	}

	/**
	 * Reports the outcome of a set command: Start and UpdateStart at once, a result 250 ms later,
	 * and ConnExit 2 s after the wait ends.
	 */
	class AfterUpdateCheckCMDINTHX extends Thread {
		private SttMsgHandler theHandler;
		private StringBuilder PacketID;
		private int thewaitime;

		public AfterUpdateCheckCMDINTHX(SttMsgHandler inHandler,
				StringBuilder qPacketid, int wtime) {
			theHandler = inHandler;
			PacketID = qPacketid;
			thewaitime = wtime;
		}

		public void run() {

			theHandler.sendEmptyMessage(SttMsgHandler.Stt_Conn_STATUS_Start);
			theHandler.sendEmptyMessage(SttMsgHandler.Stt_Conn_STATUS_UpdateStart);

			doCheckInCMDQ();

			theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 2000);

			System.out.println("CommApis:AfterUpdatedCheckCMDINTHX Exit.");
		}

		void doCheckInCMDQ() {
			int getWaitStatus = STTWaitInputCMD(PacketID, thewaitime);
			switch (getWaitStatus) {
			case Constant.cmdinwaitstatus_ok:

				theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_UpdateOK, 250);

				break;

			case Constant.cmdinwaitstatus_timeout:
			case Constant.cmdinwaitstatus_2timeout:
				theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_UpdateTimeout, 250);
				break;

			case Constant.cmdinwaitstatus_noconn:
				theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_InitFail, 250);
				break;

			}

			CMDInfo getinCMD = CMDQINs.get(PacketID.toString());
			if (getinCMD != null) {

				CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));

			}

		}

	}

	/**
	 * Waits up to thewaitime × Constant.STTPacket_Timeout ms for a reply with this packet ID,
	 * sleeping a third of that between checks; with a 3000 ms total it checks about once a second,
	 * three times. No reply gives 2timeout, status "444" gives timeout, "555" (set by ExecCMD
	 * without a channel) gives noconn, and anything else gives ok.
	 */
	private int STTWaitInputCMD(StringBuilder PacketID, int thewaitime) {
		CMDInfo getinCMD = null;
		int theTimeout = thewaitime * Constant.STTPacket_Timeout;// ms
		long _timer_start = System.nanoTime();
		long _timer_waitTime = (System.nanoTime() - _timer_start) / 1000000;

		while (_timer_waitTime < theTimeout) {
			try {// 每1/3超时时间 从CMDQINs里查找目标
				Thread.sleep(theTimeout / 3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			_timer_waitTime = (System.nanoTime() - _timer_start) / 1000000;
			getinCMD = CMDQINs.get(PacketID.toString());

			if (getinCMD != null) {
				break;// break when ok.
			}

		}

		if (getinCMD == null) {
			return Constant.cmdinwaitstatus_2timeout;
		}

		if (getinCMD.Currstatus.toString().equals("444")) {
			return Constant.cmdinwaitstatus_timeout;
		}

		if (getinCMD.Currstatus.toString().equals("555")) {
			return Constant.cmdinwaitstatus_noconn;
		}

		System.out.println("STTWaitInputCMD: OK waittime spend:"
				+ _timer_waitTime + "");
		return Constant.cmdinwaitstatus_ok;

	}

	/**
	 * Waits for an SSID reply; on success it fills CurrSSID and the list of visible networks.
	 */
	class AfterGetSSIDSettingTHX extends Thread {
		private SttMsgHandler theHandler;
		private StringBuilder PacketID;
		private int thewaitime;
		private WiFI_apcli CurrSSID;
		private ArrayList<WiFI_apcli> SSIDSources;

		public AfterGetSSIDSettingTHX(SttMsgHandler inHandler,
				StringBuilder qPacketid, int wtime, WiFI_apcli theCurrSSID,
				ArrayList<WiFI_apcli> theSSIDSources) {
			theHandler = inHandler;
			PacketID = qPacketid;
			thewaitime = wtime;
			CurrSSID = theCurrSSID;
			SSIDSources = theSSIDSources;
		}

		public void run() {

			theHandler.sendEmptyMessage(SttMsgHandler.Stt_Conn_STATUS_Start);
			theHandler.sendEmptyMessage(SttMsgHandler.Stt_Conn_STATUS_UpdateStart);

			doCheckInCMDQ();

			theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 2000);

			System.out.println("CommApis:AfterGetSSIDSettingTHX Exit.");
		}

		void doCheckInCMDQ() {
			int getWaitStatus = STTWaitInputCMD(PacketID, thewaitime);
			switch (getWaitStatus) {
			case Constant.cmdinwaitstatus_ok:
				// Cleared first so the list holds only the networks of this reply.
				SSIDSources.clear();
				AfterGetStatusToSSIDInfo();

				theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_OK, 250);
				SttMsgHandler.failflag = 0;

				break;

			case Constant.cmdinwaitstatus_timeout:
			case Constant.cmdinwaitstatus_2timeout:
			case Constant.cmdinwaitstatus_noconn:
				// On failure a short wait (below 3) reports ConnFail, while a longer one reports
				// DRSettingOK.
				if (thewaitime < 3) {
					theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnFail, 250);

				} else {
					theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_DRSettingOK, 250);
				}
				break;
			}

			CMDInfo getinCMD = CMDQINs.get(PacketID.toString());
			if (getinCMD != null) {

				CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));

			}

		}

		/**
		 * Same entry walk as the status parser; ssid entries share one growing 64-char buffer.
		 */
		void AfterGetStatusToSSIDInfo() {// ask AP for his SSID & sec info
			char[] getData = new char[1024];
			StringBuilder theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0, theContent.length(), getData, 0);
			int thesize = theContent.length();
			int typeofdatacount = getData[1];

			int dataPKstart = 2;
			char[] ssidname = new char[64];
			WiFI_apcli tempWifiApcli;
			int geti = 0;
			while (typeofdatacount > 0) {
				if (dataPKstart + 1 >= thesize) {
					break;
				}
				int dataName = getData[dataPKstart];
				int dataPKlen = getData[dataPKstart + 1];
				if (dataPKstart + 2 + dataPKlen > thesize) {
					break;
				}
				if (dataPKlen > ssidname.length) {
					ssidname = new char[dataPKlen];
				}
				switch (dataName) {
				case Constant.STTPKDataName_ssid:
					for (int ii = 0; ii < dataPKlen; ii++) {
						ssidname[ii] = getData[dataPKstart + 2 + ii];// 获取SSID数据
					}
					CurrSSID.ssid = new String(ssidname, 0, dataPKlen);
					System.out.println("AfterGetStatusToSSIDInfo: ssid as "
							+ CurrSSID.ssid);
					break;
				case Constant.STTPKDataName_ssidpwd:
					char[] ssidpwd = new char[dataPKlen];
					for (int ii = 0; ii < dataPKlen; ii++) {
						ssidpwd[ii] = getData[dataPKstart + 2 + ii];
					}
					CurrSSID.password = new String(ssidpwd, 0, dataPKlen);
					System.out
							.println("AfterGetStatusToSSIDInfo: password received");
					break;
				// Each entry is "name,SECURITY/ENCRYPTION". "Home,WPA2PSK/AES" gives security
				// WPA2PSK and encryption AES; "Cafe,NONE" sets only encry to NONE; "Guest," keeps
				// the empty trailing field because of the -1 limit, so encry becomes "".
				case Constant.STTPKDataName_ssids:
					for (int ii = 0; ii < dataPKlen; ii++) {
						ssidname[ii] = getData[dataPKstart + 2 + ii];// 获取SSID数据
					}
					String tempStr4 = new String(ssidname, 0, dataPKlen);
					String[] alldatatemp = tempStr4.split(",", -1);
					String[] sectemp = alldatatemp[1].split("/");
					tempWifiApcli = new WiFI_apcli();
					tempWifiApcli.ssid = alldatatemp[0];
					if (sectemp[0].equals("NONE")) {
						tempWifiApcli.encry = sectemp[0];
					} else if (sectemp[0].equals("")) {
						tempWifiApcli.encry = sectemp[0];
					} else {
						tempWifiApcli.security = sectemp[0];
						tempWifiApcli.encry = sectemp.length > 1 ? sectemp[1] : "";
					}
					// Entries whose decoded text has one char or fewer are not added; geti only
					// counts the added networks for the log line.
					if (tempStr4.length() > 1) {
						SSIDSources.add(tempWifiApcli);
						System.out
								.println("AfterGetStatusToSSIDInfo: Array ssidss as["
										+ geti
										+ "]:"
										+ tempStr4
										+ " Len="
										+ tempStr4.length());
						geti++;
					}

					break;

				case Constant.STTPKDataName_securityMode:
					char[] apclisec = new char[dataPKlen];
					for (int ii = 0; ii < dataPKlen; ii++) {
						apclisec[ii] = getData[dataPKstart + 2 + ii];
					}
					CurrSSID.security = new String(apclisec, 0, dataPKlen);
					System.out
							.println("AfterGetStatusToSSIDInfo: securityMode as "
									+ CurrSSID.security);

					break;

				case Constant.STTPKDataName_encryType:
					char[] apcliencry = new char[dataPKlen];
					for (int ii = 0; ii < dataPKlen; ii++) {
						apcliencry[ii] = getData[dataPKstart + 2 + ii];
					}
					CurrSSID.encry = new String(apcliencry, 0, dataPKlen);
					System.out
							.println("AfterGetStatusToSSIDInfo: encryType as "
									+ CurrSSID.encry);

					break;
				}

				typeofdatacount--;
				dataPKstart = dataPKstart + 2 + dataPKlen;
			}

		}
	}

	/**
	 * Waits two units longer than the caller asked for, then fills the current time and the rule
	 * list from the reply.
	 */
	class AfterGetRulesSettingTHX extends Thread {
		private SttMsgHandler theHandler;
		private StringBuilder PacketID;
		private int thewaitime;
		private StringBuilder CurrTime;
		private ArrayList<STTRule> RuleInfos;

		public AfterGetRulesSettingTHX(SttMsgHandler inHandler,
				StringBuilder qPacketid, int wtime,StringBuilder currtime,ArrayList<STTRule> ruleinfos) {
			theHandler = inHandler;
			PacketID = qPacketid;
			thewaitime = wtime+2;
			CurrTime=currtime;
			RuleInfos=ruleinfos;
		}

		public void run() {

			theHandler.sendEmptyMessage(SttMsgHandler.Stt_Conn_STATUS_Start);
			theHandler.sendEmptyMessage(SttMsgHandler.Stt_Conn_STATUS_UpdateStart);

			doCheckInCMDQ();

			theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 1000);

			System.out.println("CommApis:AfterGetRulesSettingTHX Exit.");
		}

		void doCheckInCMDQ() {
			int getWaitStatus = STTWaitInputCMD(PacketID, thewaitime);
			switch (getWaitStatus) {
			case Constant.cmdinwaitstatus_ok:
				// The rule counters are CommApis's own, so one rules reply is read at a time.
				synchronized (CommApis.this) {
				RuleInfos.clear();
				AfterGetStatusToRuleInfo();
				}

				theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_OK, 250);

				break;

			case Constant.cmdinwaitstatus_timeout:
			case Constant.cmdinwaitstatus_2timeout:
			case Constant.cmdinwaitstatus_noconn:
				
					theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnFail, 250);

				
				break;
			
			}

			CMDInfo getinCMD = CMDQINs.get(PacketID.toString());
			if (getinCMD != null) {

				CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));

			}

		}
		/**
		 * Unlike the other parsers, the rule and time cases read fixed offsets in the whole buffer
		 * rather than offsets from dataPKstart; the name/length walk only decides which case runs
		 * and how often.
		 */
		void AfterGetStatusToRuleInfo() {
			char[] getData = new char[1024];
			StringBuilder theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0, theContent.length(), getData, 0);
			int thesize = theContent.length();
			RuleInfos.clear();
			int typeofdatacount = getData[1];

			int dataPKstart = 2;
			
			while (typeofdatacount > 0) {
				if (dataPKstart + 1 >= thesize) {
					break;
				}
				// Re-encodes the full 1024-char buffer to bytes on each pass, so the fixed offsets
				// below index this array.
				byte[] convertobyte=new String(getData).getBytes();
				int dataName = getData[dataPKstart];
				int dataPKlen = getData[dataPKstart+1];
				if (dataPKstart + 2 + dataPKlen > thesize) {
					break;
				}
                switch(dataName){
                case Constant.STTPKDataName_CurrTime:
                	byte[] gettimebyte=new byte[convertobyte.length];
					// Takes 14 bytes from offset 7 and appends them to CurrTime as one char per
					// byte.
					System.arraycopy(convertobyte, 7, gettimebyte, 0, 14);
					String asciitostr="";
					for(int i=0;i<14;i++)
					{
						int getrawdata=gettimebyte[i];
						asciitostr=asciitostr+new Character((char)getrawdata).toString();
						}
					 CurrTime.append(asciitostr);
					 break;
				case Constant.STTPKDataName_rule:
					appendsch="";
					byte[] getschbyte=new byte[1024];
					if (schiend > getschbyte.length) {
						break;
					}
					// Copies 30 bytes from offset 23, enough for four 8-byte rule slots; each slot
					// holds 6 value bytes, then the next entry's name and length.
					System.arraycopy(convertobyte, 23, getschbyte, 0, 30);//数字串转换成byte转int 整型 ，先不用转String流
					// Leaves i equal to schiend: 6, 14, 22 or 30 for the first to fourth rule.
					for(i=schi;i<schiend;i++)
					{
						appendsch=appendsch+getschbyte[i];
						}
					// dataindex becomes the slot start (0, 8, 16 or 24), so the reads below hit
					// enable at dataindex, start at +1 and +2, end at +3 and +4, and the ID at
					// i-1.
					if (i!=6)//大于一条记录时
					{
						if (i==14)//有两条记录时
						{
							dataindex=8;
						}
						else if (i==22)//有三条记录时
						{
							dataindex=16;
						}
						else if (i==30)//有四条记录时
						{
							dataindex=24;//到共四条规则
						}
						}
					STTRule therule = new STTRule();

					String schenable=""+getschbyte[i-schiend+dataindex];
					therule.Enable=schenable;
					
					// Pads a one-digit hour with "0": hour 8 and minute 30 give "0830".
					if (getschbyte[i-(schiend-1)+dataindex]<10){
					String starttime="0"+getschbyte[i-(schiend-1)+dataindex]+getschbyte[i-(schiend-2)+dataindex];
					therule.StartTime=starttime;}
					else{
						String starttime=""+getschbyte[i-(schiend-1)+dataindex]+getschbyte[i-(schiend-2)+dataindex];
						therule.StartTime=starttime;	
					}

					if (getschbyte[i-(schiend-3)+dataindex]<10){
					String endtime="0"+getschbyte[i-(schiend-3)+dataindex]+getschbyte[i-(schiend-4)+dataindex];
					therule.EndTime=endtime;}
					else{
						String endtime=""+getschbyte[i-(schiend-3)+dataindex]+getschbyte[i-(schiend-4)+dataindex];
						therule.EndTime=endtime;
					}
					String schid=""+getschbyte[i-1];
					therule.RuleID=schid;
					
					System.out.println(i+"     "+schi+"     "+schiend);
					
					//therule已备好，存进THERULEs用于显示
                     RuleInfos.add(therule);
					// Moves the window 8 bytes, from 0 and 6 to 8 and 14, for the next rule entry.
					schi=i+2;
					schiend=schiend+8;
					break;
				}
				
				typeofdatacount--;
				dataPKstart=dataPKstart+2+dataPKlen;
			}
			// These counters are CommApis fields, so they are reset for the next reply.
			i=0;
			schi=0;
			schiend=6;
			 dataindex=0;
		}
	}
	/**
	 * Start of the current rule's 8-byte slot in the copied rule bytes; reset to 0 after each
	 * reply.
	 */
	int dataindex;
	/**
	 * Reads the device's time zone reply, either to select the matching list entry or to confirm a
	 * zone just set.
	 */
	class AfterGetTimeZoneTHX extends Thread {
		private SttMsgHandler theHandler;
		private StringBuilder PacketID;
		private int thewaitime;
		String thegetzone;

		public AfterGetTimeZoneTHX(SttMsgHandler inHandler,
				StringBuilder qPacketid, int wtime,String getzone) {
			theHandler = inHandler;
			PacketID = qPacketid;
			thewaitime = wtime;
			thegetzone=getzone;
		}

		public void run() {

			doCheckInCMDQ();

			theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit_zone, 1000);

			System.out.println("CommApis:AfterTimeZoneTHX Exit.");
		}

		/**
		 * Only a successful wait is parsed; any failure just leads to the ConnExit_zone message
		 * from run.
		 */
		void doCheckInCMDQ() {
			int getWaitStatus = STTWaitInputCMD(PacketID, thewaitime);
			switch (getWaitStatus) {
			case Constant.cmdinwaitstatus_ok:
				AfterGetTimeZone();

				break;

			}

			CMDInfo getinCMD = CMDQINs.get(PacketID.toString());
			if (getinCMD != null) {

				CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));

			}

		}

		void AfterGetTimeZone() {
			char[] getData = new char[1024];
			StringBuilder theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0, theContent.length(), getData, 0);

			int typeofdatacount = getData[1];

			int dataPKstart = 2;
			char[] timezonedata = new char[64];

			while (typeofdatacount > 0) {
				int dataName = getData[dataPKstart];
				int dataPKlen = getData[dataPKstart + 1];
				
				
				if (dataPKstart + 2 + dataPKlen > theContent.length()) {
					break;
				}
				if (dataPKlen > timezonedata.length) {
					timezonedata = new char[dataPKlen];
				}
				switch (dataName) {
				case Constant.STTPKDataName_ntp:

					for (int ii = 0; ii < dataPKlen; ii++) {
						timezonedata[ii] = getData[dataPKstart + 2 + ii];// 获取数据
					}

					// Converts the whole 64-char buffer, so only the first three chars are used
					// below.
					String convertzonedata = String.valueOf(timezonedata);

					if(DetailRule.zoneflag==0){
					newgetzone = convertzonedata.substring(0, 3);
					
					
					// A leading "0" is shown as "+": "012" becomes "+12", which is compared with
					// chars 4 to 6 of each list item.
					if ((newgetzone.substring(0, 1)).equals("0")) {
						newgetzone = newgetzone.replace(newgetzone,
								"+" + newgetzone.substring(1, 3));
					}
					
					for (int i = 0; i < DetailRule.timezone.getCount(); i++) {

						if (newgetzone.equals(DetailRule.timezone
								.getItemAtPosition(i).toString().substring(4, 7))) {
							// Sends the matching position as the message object and stops at the
							// first match; with no match nothing is sent.
							theHandler.sendMessage(theHandler.obtainMessage(SttMsgHandler.getNTP, i));
							break;
						}

					}
					}
					// With zoneflag 1 this confirms a set: a match with thegetzone clears the flag
					// and reports UpdateOK, a mismatch reports UpdateTimeout.
					if(DetailRule.zoneflag==1){
						
						if(convertzonedata.substring(0, 3).equals(thegetzone)){
							DetailRule.zoneflag=0;
							theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_UpdateOK, 250);

						}else{
							theHandler.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_UpdateTimeout, 250);		
						}
					}
					break;
				}

				typeofdatacount--;
				dataPKstart = dataPKstart + 2 + dataPKlen;

			}

		}

	}
	/**
	 * Receiver loop; it runs at least once, because the stop test comes after the body.
	 */
	class ThreadRead extends Thread {
		byte[] buf = new byte[Constant.MAXSIZE_RECVBUF];
		volatile boolean bStoped = true;
		volatile boolean bStopedSure = true;
		final int dev_count = 2;
		byte[] IOTCbuf = new byte[Constant.MAXSIZE_RECVBUF];
		public void run() {
			doClient();
			bStopedSure = true;
		}

		private void doClient() {
			// Whatever the session read returns within the 30 timeout is written back on the same
			// session.
			do {
				int nIOTCRead = IOTC_Session_Read(m_nSID, IOTCbuf,
						IOTCbuf.length,30, 0);

				if (nIOTCRead > 0) {
					IOTC_Session_Write(m_nSID, IOTCbuf, nIOTCRead, 0);
				}

				// Each non-negative RDT read becomes one reply; the packet ID is taken from the
				// bytes between the packet ID and Func offsets, so it can match the text ID a
				// builder returned.
				nRetRead = RDTAPIs.RDT_Read(RDTint, buf, buf.length, 3000);

				if (nRetRead >= 0) {
					CMDInfo ACMD = new CMDInfo();

					ACMD.PacketID.append(byteToString(buf, Constant.inCMD_PacketID_Startbyte, Constant.inCMD_Func_Startbyte));
					// Appending a byte adds its decimal digits, so Func and SubFun hold number
					// text.
					ACMD.Func.append(buf[Constant.inCMD_Func_Startbyte]);
					ACMD.SubFun.append(buf[Constant.inCMD_SubFunc_Startbyte]);

					ACMD.CMDContent.append(byteToString(buf, Constant.inCMD_Content_Startbyte, nRetRead));

					CMDQINs.put(ACMD);
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			} while (bStoped == false);

			buf = null;

			Log.i("CommApis:ThreadRead ", "exit.");
		}
	}

	/**
	 * Sender loop: takes one queued request per cycle, sends it and then removes it from CMDQOUTs.
	 */
	class ThreadWrite extends Thread {
		volatile boolean bStoped, bStopedSure;

		public void run() {
			bStopedSure = true;

			doOutCMDQ();
		}

		void doOutCMDQ() {
			while (bStoped == false) {
				if ((CommApis.CMDQOUTs.itSize()) > 0) {
					CMDInfo getExecCMD = CommApis.CMDQOUTs.nextCMInfo();
					if (getExecCMD != null) {

						ExecCMD(getExecCMD);

						CMDQOUTs.removeQueList(getExecCMD);

					}

				}

				try {
					Thread.sleep(Constant.ThreadWriteSleepTime);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}

		}

		/**
		 * A command whose Func is empty is dropped with no reply, so its waiter ends with
		 * 2timeout.
		 */
		void ExecCMD(CMDInfo getCMD) {
			if (getCMD.Func.length() == 0 || getCMD.Func.equals((char) 2) || getCMD.Func.equals((char) 1))
			{

			} else {
				if (RDTint==-1)
				{
					// Without an RDT channel the request is turned into a "555" reply at once, so
					// STTWaitInputCMD reports noconn on its next check instead of waiting out the
					// full timeout.
					getCMD.Currstatus.append(555);
					CMDQINs.put(getCMD);
				}
				else
				{
					StringBuilder write_buff = makeCmdData(getCMD);

					byte[] bytCmd = String.valueOf(write_buff).getBytes();//convert to byte[] then it can be go to outside as char[]
					
					// rule command: turn the ASCII digits into binary fields
					if(bytCmd[20] == Constant.funcmd_setcmd && bytCmd[21] == Constant.subfuncmd_setrules){
				        // Trace for Enable "1", "0830", "1745", RuleID "2": bytes 26 to 31 end up
				        // as 1, 8, 30, 17, 45, 2, so the ten digit chars at 26 to 35 become six
				        // binary bytes.
				        bytCmd[26]-=0x30;bytCmd[28]-=0x30;bytCmd[27]=(byte)((bytCmd[27]-0x30)*10);bytCmd[27]+=bytCmd[28];//起始小时		
				        bytCmd[30]-=0x30;bytCmd[29]=(byte)((bytCmd[29]-0x30)*10);bytCmd[29]+=bytCmd[30];			//起始分钟
				         bytCmd[28]=bytCmd[29];
				        bytCmd[32]-=0x30;bytCmd[31]=(byte)((bytCmd[31]-0x30)*10);bytCmd[31]+=bytCmd[32];			//截至小时
				         bytCmd[29]=bytCmd[31];
				        bytCmd[34]-=0x30;bytCmd[33]=(byte)((bytCmd[33]-0x30)*10);bytCmd[33]+=bytCmd[34];			//截至分钟
				         bytCmd[30]=bytCmd[33];
				        bytCmd[35]-=0x30;bytCmd[31]=bytCmd[35];			
					}
					// After packing, the four bytes at 32 to 35 are left over, so a rule command
					// is written four bytes shorter.
					if(bytCmd[20] == Constant.funcmd_setcmd && bytCmd[21] == Constant.subfuncmd_setrules)
						RDTAPIs.RDT_Write(RDTint, bytCmd, (bytCmd.length-4));
					else
						RDTAPIs.RDT_Write(RDTint, bytCmd, bytCmd.length);
				}
			}
		}
	}

	/**
	 * Runs the connect sequence off the caller's thread and reports each outcome to the handler.
	 */
	class TUTKConnSessTHX extends Thread {
		private SttMsgHandler h;

		private String strUID;

		private String m_strStatus;

		public TUTKConnSessTHX(SttMsgHandler inHandler, String inUID) {

			h = inHandler;
			strUID = inUID;
		}

		public void run() {
			m_strStatus = "Conn start";
			h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_Start, 100);

			TUTKConnSession();

			// After an interrupt ConnExit follows almost at once; otherwise it follows 2 s later.
			if (SttMsgHandler.interruptit == SttMsgHandler.Stt_Conn_STATUS_Interrupt) {

				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 1);
			} else {
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 2000);
			}

			System.out.println("TUTKConnSession Thread exit.");
		}

		private Boolean TUTKConnSession() {

			// An empty UID stops before any IOTC call.
			if (strUID.length() <= 0) {
				m_strStatus = "The UUID is empty !";
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_UUIDempty, 250);

				return false;
			}

			// Initializes IOTC on first use and gives up if the result is still not 0.
			if (ms_nIOTCInit != 0) {

				p2pInit();

				if (ms_nIOTCInit != 0) {
					m_strStatus = "Failed to Initialize(" + ms_nIOTCInit + ")";
					h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_InitFail, 250);

					return false;
				}
			}

			// Only a result above 0 counts as connected; -2 is reported as network unavailable and
			// any other value as connect failure.
			nnRet = startSess(strUID);

			// 确认IOTC-create 正常！
			if (nnRet > 0) {
				m_strStatus = "Connected OK !";
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_OK, 250);

				ConnectStatus = 3;
			} else {
				if (nnRet == -2) {
					m_strStatus = "Network unavailable(" + nnRet + ")";
					h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_NetConnFail, 250);
				} else {

					m_strStatus = "Failed to Connect(" + nnRet + ")";

					h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnFail, 250);
				}

				return false;
			}

			return true;
		}

	}
}
