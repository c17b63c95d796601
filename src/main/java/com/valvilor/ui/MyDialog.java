/*
 * A titled message dialog whose OK and Cancel buttons are made visible only when haveButton is
 * true. The layout, texts and buttons are bound in onCreate, so listen must be called after the
 * dialog has been shown. It then forwards OK as message 0 and Cancel as message 1 to the given
 * handler.
 */
package com.valvilor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvilor.R;

public class MyDialog extends Dialog {
	Context context;
	Button showButtonOK;
	Button showButtonCancel;
	String title;
	String state;
	String task;
	boolean haveButton;
	Message msg = new Message();
	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}
	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	public MyDialog(Context context, int theme,String title,String state,String task,boolean haveButton) {
		super(context, theme);
		this.context=context;
		this.title=title;
		this.state=state;
		this.task=task;
		this.haveButton=haveButton;
	}
	public MyDialog(Context context, int theme,String title,String state,boolean haveButton) {
		super(context, theme);
		this.context=context;
		this.title=title;
		this.state=state;
		this.haveButton=haveButton;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		((Activity)context).getApplication(); 
		setCanceledOnTouchOutside(true);
		TextView showTitle=(TextView)findViewById(R.id.showtitle);
		TextView showState=(TextView)findViewById(R.id.showstate);
		showButtonOK=(Button)findViewById(R.id.dialog_button_ok);
		showButtonCancel=(Button)findViewById(R.id.dialog_button_cancel);
		showTitle.setText(title);
		showState.setText(state);
		// When haveButton is false the buttons keep whatever visibility the layout gives them.
		if(haveButton){
			showButtonOK.setVisibility(View.VISIBLE);
			showButtonCancel.setVisibility(View.VISIBLE);
		}
	}
	
	public void listen(final Handler handler){
		// Without buttons no listeners are set, so the handler never hears from this dialog.
		if(haveButton){
			showButtonOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage(0));
				}
			});
			showButtonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage(1));
				}
			});
		}
	}
}
