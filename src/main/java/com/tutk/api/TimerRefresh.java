/*
 * Runs a self-repeating task on a Handler: startTimer posts it once, and each run posts it again
 * after mTimeSpan milliseconds until stopTimer removes it. bStarted keeps a second start from
 * queueing a second chain.
 */
package com.tutk.api;

import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

public class TimerRefresh implements Runnable
{

    int mTimeSpan = TIMESPAN1;
    boolean bStarted = false;
    IUpdate updateMethod = null;
    public final static int TIMESPAN1 = 1000; /* MS */
    
    public interface IUpdate
    {
    }
    
    public TimerRefresh(IUpdate interfaceArg)
    {
        updateMethod = interfaceArg;
    }
 
    public TimerRefresh()
    {
       
    }
   
    @Override
    public void run()
    {
        // Rescheduling itself keeps the loop going, and a span of 0 re-runs as soon as the queue
        // allows.
        handler.postDelayed(this, mTimeSpan);
    }
     

    public void startTimer(int timeSpan_ms)
    {
        if (!bStarted)
        {
            bStarted = true;
            // Negative spans fall back to 1000 ms, while zero is kept.
            if (timeSpan_ms < 0)
            {
                mTimeSpan = TIMESPAN1;
            }
            else
            {
                mTimeSpan = timeSpan_ms;
            }
            
            handler.post(this);
        }
    }
 
    public void stopTimer()
    {
        handler.removeCallbacks(this);
        bStarted = false;
    }

    /**
     * Created with the object, so it binds to the Looper of the constructing thread, which must
     * have one.
     */
    HandlerRefresh handler = new HandlerRefresh();
   
    class HandlerRefresh extends Handler
    {
    }
    
    public void printDateInfo()
	{
		Calendar c = Calendar.getInstance();
	
		 int mYear = c.get(Calendar.YEAR); //获取当前年份
		 // Calendar.MONTH counts from 0, so March logs as 2.
		 int mMonth = c.get(Calendar.MONTH) ;//获取当前月份
		 int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
		 
		 int mHour = c.get(Calendar.HOUR_OF_DAY); //时
		 int mMinute = c.get(Calendar.MINUTE);    //分
		 
		 int mSec = c.get(Calendar.SECOND);    //秒
		 
		 int mMillsec = c.get(Calendar.MILLISECOND);
		 	
		Log.i("api.TimerRefresh", mYear+"-"+mMonth+"-"+mDay+" "+mHour+":"+mMinute+":"+mSec+"."+mMillsec);

	}
    
}
