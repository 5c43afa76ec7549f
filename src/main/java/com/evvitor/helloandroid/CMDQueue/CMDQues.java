/*
 * Keeps CMDInfo commands in a LinkedHashMap keyed by the PacketID text, so iteration follows
 * insertion order and nextCMInfo peeks at the oldest one. The constructor seeds one placeholder
 * entry, so a new queue is not empty until clearCMDQs or removeQueList takes it out. put replaces
 * any entry with the same key, and the lock is held around the writes and clear as well as the
 * peek.
 */
package com.evvitor.helloandroid.CMDQueue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CMDQues
{
    private String actionname="actg000";

    private Lock lock = new ReentrantLock();
    private LinkedHashMap<String, CMDInfo> cmdqs;
    public CMDQues() {
        cmdqs = new LinkedHashMap<String,CMDInfo>();
        CMDInfo acmd = new CMDInfo();
        // The placeholder has UUID "empty" and PacketID equal to actionname, and is stored under
        // that key like any other entry.
        acmd.UUID.append("empty"); 
        acmd.PacketID.append( actionname);
        put(acmd);
    }
    
    public boolean containskey(String key){
        return  cmdqs.containsKey(key);
    }
    
    public CMDInfo compare(String key){
        return cmdqs.get(key);
    }
    
    public CMDInfo get( String key){
    	return cmdqs.get(key);
    }

    public void put( CMDInfo cmdinfo )
    {
    	// Removing first matters: LinkedHashMap.put on an existing key keeps its old position, so
    	// this moves a re-put command to the end instead. E.g. with keys A, B, putting A again
    	// gives the order B, A.
    	removeQueList( cmdinfo );
        lock.lock();
    	// The key is the PacketID text at this moment; later appends to PacketID do not move the
    	// entry.
    	cmdqs.put( cmdinfo.PacketID.toString(), cmdinfo);
        lock.unlock();
    }
    
    public boolean removeQueList( CMDInfo cmdinfo )
    {
        // Returns false and changes nothing when no entry has this PacketID; otherwise removes it
        // and returns true.
        if( cmdqs.containsKey(cmdinfo.PacketID.toString()) != true )
            return false;
        else{
            lock.lock();
            cmdqs.remove(cmdinfo.PacketID.toString() );
            lock.unlock();
        }
        return true;
    }

    public Integer itSize(){
        return cmdqs.size();
    }

    public boolean isEmpty(){
        return cmdqs.isEmpty();
    }

    public void clearCMDQs(){
        lock.lock();
        cmdqs.clear();
        lock.unlock();
    }

    /**
     * Returns the oldest entry without removing it, or null when the map is empty. The lock is held
     * while the keys are read, as put and removeQueList hold it while they change them.
     */
    public CMDInfo nextCMInfo(){

        lock.lock();
        try {
        Set<String> cmdqKey = cmdqs.keySet();
        Iterator<String> item=cmdqKey.iterator();
        if( item.hasNext() )
            return cmdqs.get( item.next() );
        else
            return null;
        } finally {
            lock.unlock();
        }
    }
}
