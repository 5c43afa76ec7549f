/*
 * Holds one command's text fields in StringBuilders plus six byte settings; CMDQues stores these
 * keyed by the PacketID text and hands them out in insertion order.
 */
package com.evvitor.helloandroid.CMDQueue;

public class CMDInfo {
    public StringBuilder UUID;
    public StringBuilder PacketID;
    public StringBuilder Func;
    public StringBuilder SubFun;
    public StringBuilder CMDContent;
    public StringBuilder CMDContent2;
    public StringBuilder Currstatus;
    public byte setenable;
    public byte setid;
    public byte setstart;
    public byte setend;
    public byte setstartmin;
    public byte setendmin;
    
    public CMDInfo() {
    	UUID = new StringBuilder( 20 );
    	PacketID = new StringBuilder( 7 );
    	Func = new StringBuilder( 1 );
    	SubFun = new StringBuilder( 1 );
    	CMDContent = new StringBuilder( 8*111 );
    	CMDContent2 = new StringBuilder( 2*2 );
    	Currstatus = new StringBuilder( 3 );
    }

    /**
     * Because it declares void, this is an ordinary method and not a constructor, so new CMDInfo()
     * never runs it; it has no body.
     */
    public void CMDInfo() {
    }
}
