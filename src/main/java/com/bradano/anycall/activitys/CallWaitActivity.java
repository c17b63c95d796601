/*
 * Waiting screen for a call to the number in the "tel" extra. onCreate shows the number with its
 * looked-up area, the contact name and the contact photo. It then arms a one-shot 15-second timer
 * whose task posts a message to showHandler, so the failure tip's visibility is toggled on the UI
 * thread. The static instance lets other code close the screen through the static cancel().
 */
package com.bradano.anycall.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilor.R;
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.listener.ListenService;
import com.bradano.anycall.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

public class CallWaitActivity extends BaseFinalActivity{
	@ViewInject(id = R.id.call_wait_phone_msg)
	TextView call_wait_phone_msg;
	@ViewInject(id = R.id.call_wait_contant_name)
	TextView call_wait_contant_name;
	@ViewInject(id = R.id.call_wait_contant_head)
	ImageView call_wait_contant_head;
	private String tel;
	@ViewInject(id = R.id.bt_cancel, click = "cancel")
	public Button bt_cancel;
	/**
	 * Set in onCreate to the latest created screen so the static cancel() can finish it from
	 * outside the activity.
	 */
	public static CallWaitActivity instance;
	private Handler showHandler;
	@ViewInject(id = R.id.call_fail_tip,click ="toFaq")
	TextView call_fail_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_call_wait);
		}catch (Exception e){
			
		}
		Intent intent = getIntent();
		instance = this;
		try {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				// A missing extras bundle throws here, and the outer catch then skips all
				// remaining labels, but the timer and handler below are still set up.
				tel = bundle.getString("tel");
			}
			String area = FindAreaByPhoneNumber.getAreaInfo(tel, this);
			// A null or empty lookup result is replaced by a placeholder, so the label never ends
			// with a bare separator such as "tel | ".
			if (area == null || area.equals("")) {
				area = "未知";
			}
			String info = tel + " | " + area;
			call_wait_phone_msg.setText(info);
			String contantName = Utils.getContantNameByTel(this, tel);
			call_wait_contant_name.setText(contantName);
			try {
				// Falls back to the default head drawable both when the contact has no photo and
				// when loading or rounding throws.
				Bitmap bm = Utils.getContantHeadByTel(this, tel);
				if (bm != null) {
					call_wait_contant_head.setBackgroundDrawable(new BitmapDrawable(Utils.getRoundedCornerBitmap(bm)));
				} else {
					call_wait_contant_head.setBackgroundDrawable(getResources().getDrawable(R.drawable.call_contant_head));
				}
			} catch (Exception e) {
				call_wait_contant_head.setBackgroundDrawable(getResources().getDrawable(R.drawable.call_contant_head));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		timeVoid();
		// Created in onCreate on the main thread without a Looper argument, so messages are
		// handled there; what 1 shows the tip and what 0 hides it.
		showHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 0){
					call_fail_tip.setVisibility(View.INVISIBLE);
				}else if(msg.what == 1){
					call_fail_tip.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		ListenService.isFromWait=true;
	}
	public void cancel(View v) {
		cancel();
	}
	public static void cancel(){
		if (instance!=null)
			instance.finish();
	}

	public void toFaq (View v) {
        Intent intent = new Intent(this, QuestionActivity.class);
		intent.putExtra("append_id", 0);
		intent.putExtra("title","返回");
		startActivity(intent);
	}
	
	public void timeVoid (){
		// The Timer runs its task on its own background thread, so the task only builds a message
		// and leaves the view change to showHandler.
		Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					// If the tip is invisible or gone at the 15 s mark, what is 1 and the tip
					// appears; otherwise 0 hides it. Cancelling afterwards ends the timer thread.
					if(call_fail_tip.getVisibility() == View.INVISIBLE 
							|| call_fail_tip.getVisibility() == View.GONE ){
						msg.what = 1;
					}else{
						msg.what = 0;
					}
					showHandler.sendMessage(msg);
					timer.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// 15 * 1000 = 15000 ms; schedule(task, delay) treats this as a one-time delay, not a
		// repeat interval, despite the variable's name.
		long period = 15*1000;
		timer.schedule(tt, period);
	}
}
