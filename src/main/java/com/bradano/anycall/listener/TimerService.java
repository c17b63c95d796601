/*
 * Counts a call's elapsed time and sends it, in milliseconds, to CallPopupView once per second.
 * onCreate records the start time and runs a ticker that reposts itself on the next whole second
 * of uptime. The static stopTimer removes that ticker, since onDestroy leaves it running.
 */
package com.bradano.anycall.listener;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.bradano.anycall.ui.CallPopupView;

public class TimerService extends Service{

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	stepTimeHandler = new Handler();
    	startTime = System.currentTimeMillis();//设置开始时间
    	
    	//计时
    	mTicker = new Runnable(){
    		@Override
    		public void run() {
    			final long time = System.currentTimeMillis() -  startTime;
    			long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second so ticks stay aligned however long run takes;
                // for example, now 12345 gives next 13000, and now 13000 gives 14000.
                long next = now + (1000 - now % 1000);
                stepTimeHandler.postAtTime(mTicker, next);
                Message msg = CallPopupView.getHandler().obtainMessage();
        		msg.obj = time;
        		CallPopupView.getTimeHandler().sendMessage(msg);
    		}
    	};
    	// The first tick is sent at once, with an elapsed time near zero.
    	mTicker.run();
    }
    
    public static void stopTimer(){
    	synchronized (TimerService.class) {
    		try{
    		if (mTicker != null) {
    			stepTimeHandler.removeCallbacks(mTicker);
            }
    		}catch(Exception e){
    		}
		}
    }
    
    /**
     * These are static so stopTimer can reach the ticker without a service instance.
     */
    private static Handler stepTimeHandler;
    private static Runnable mTicker;
    private long startTime = 0;
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
