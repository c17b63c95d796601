/*
 * Shows one message. Its title and body arrive as the "msgTitle" and "msgContent" intent extras
 * and are put into two TextViews, and the back button closes the screen.
 */
package com.bradano.anycall.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.activitys.BaseActivity;

public class MessageShowActivity extends BaseActivity {

	private Button mBack;
	private LinearLayout webViewRootLl;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageshow);
		
		//获取消息详情
		Intent intent = getIntent();
		// Either extra may be absent, in which case getStringExtra returns null.
		String msgContent = intent.getStringExtra("msgContent");
		String msgTitle = intent.getStringExtra("msgTitle");
		
		//显示标题
		TextView titleTV = (TextView) findViewById(R.id.q_and_a_title);
		titleTV.setText(msgTitle);
		
		// init buttons.
		mBack = (Button) findViewById(R.id.q_and_a_back_bt);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.textview_ll);
		tv.setText(msgContent);
		
	}

	/**
	 * 取消按钮的对应方法
	 * 
	 * @param v
	 */
	public void cancle(View v) {
		// Has the same effect as the back button; the View parameter gives it the signature a
		// click handler needs.
		finish();
	}

}
