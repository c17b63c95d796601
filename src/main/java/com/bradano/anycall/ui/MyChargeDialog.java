/*
 * Shows the monthly charge layout in a dialog that ignores outside taps, and reports a press of
 * its one button to a Handler as message what 1.
 */
package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.valvilor.R;

public class MyChargeDialog extends Dialog {
	
	Context context;
	Message msg = new Message();
	Button showButtonOK;
	
	public MyChargeDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public MyChargeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_charge_dialog);
		setCanceledOnTouchOutside(false);
		showButtonOK = (Button)findViewById(R.id.dialog_button_cancel);
	}
	
	
	/**
	 * showButtonOK is looked up in onCreate, which runs on the first show, so listen must be
	 * called after show. Each click obtains a fresh Message because a Message that has been sent
	 * cannot be sent again.
	 */
	public void listen(final Handler handler) {
		this.showButtonOK.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msg = handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);				
			}
			
		});
	}
	
}
