/*
 * Same layout as CMDInfo but without CMDContent2 and with a smaller CMDContent; CMDQuesnew keys
 * these by PacketID text and returns them in insertion order.
 */
package com.evvitor.helloandroid.CMDQueue;

public class CMDInfonew {
    public StringBuilder UUID;
    public StringBuilder PacketID;
    public StringBuilder Func;
    public StringBuilder SubFun;
    public StringBuilder CMDContent;
    public StringBuilder Currstatus;
    public byte setenable;
    public byte setid;
    public byte setstart;
    public byte setend;
    public byte setstartmin;
    public byte setendmin;
    
    /**
     * The number given to each StringBuilder is only its starting capacity; appends past it grow
     * the buffer, so none of them limits the length.
     */
    public CMDInfonew() {
    	UUID = new StringBuilder( 20 );
    	PacketID = new StringBuilder( 7 );
    	Func = new StringBuilder( 1 );
    	SubFun = new StringBuilder( 1 );
    	CMDContent = new StringBuilder( 4 );
    	Currstatus = new StringBuilder( 3 );
    }
}
