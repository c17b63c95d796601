/*
 * A themed message dialog with an optional title bar and an optional pair of buttons whose clicks
 * are reported to a caller's Handler. The constructors fill in title, state text and flags, and
 * onCreate applies them to the layout, so setButtonText must be called before the dialog is first
 * shown. listen needs the buttons that onCreate looks up, so it must run after show. The buttons
 * send what 0 for OK and 1 for cancel, and dismissing the dialog is left to the handler.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;

import java.util.List;

public class MyDialog extends Dialog {

	Button showButtonOK, showButtonCancel;
	Context context;
	String title;
	String state;
	String task;
	/**
	 * Defaults to true. Only the five-argument constructor ending in isShowTitle can turn it off,
	 * and that constructor leaves title null.
	 */
	boolean isShowTitle = true;
	boolean haveButton;
	boolean ischage;
	Message msg = new Message();
	private List<String> mNameList;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MyDialog(Context context, int theme, String title, String state,
			String task, boolean haveButton) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.state = state;
		this.task = task;
		this.haveButton = haveButton;
	}

	public MyDialog(Context context, int theme, String title, String state,
			String task, boolean haveButton, boolean ischage) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.state = state;
		this.task = task;
		this.haveButton = haveButton;
		this.ischage = ischage;
	}

	public MyDialog(Context context, int theme, String title, String state,
			boolean haveButton) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.state = state;
		this.haveButton = haveButton;
	}
	
	public MyDialog(Context context, int theme, String state, boolean haveButton, boolean isShowTitle) {
		super(context, theme);
		this.context = context;
		this.state = state;
		this.haveButton = haveButton;
		this.isShowTitle = isShowTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		((Activity) context).getApplication();
		setCanceledOnTouchOutside(true);

		TextView showTitle = (TextView) findViewById(R.id.showtitle);
		TextView showState = (TextView) findViewById(R.id.showstate);
		RelativeLayout dialogTitle = (RelativeLayout) findViewById(R.id.rl_dialog_title);
		showButtonOK = (Button) findViewById(R.id.dialog_button_ok);
		showButtonCancel = (Button) findViewById(R.id.dialog_button_cancel);

		if (!isShowTitle) {
			dialogTitle.setVisibility(View.GONE);
		}else {
			dialogTitle.setVisibility(View.VISIBLE);
			showTitle.setText(title);
		}

		showState.setText(state);

		if (haveButton) {
			// Custom labels need at least two entries: index 0 goes to OK and index 1 to cancel. A
			// null or shorter list keeps the layout's labels.
			if (null!=mNameList&&mNameList.size()>=2) {
				showButtonOK.setText(mNameList.get(0));
				showButtonCancel.setText(mNameList.get(1));
			}
			showButtonOK.setVisibility(View.VISIBLE);
			showButtonCancel.setVisibility(View.VISIBLE);
		}
		// ischage gives OK the grey background and cancel the blue one.
		if (ischage) {
			showButtonOK.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bt_grey_bg));
			showButtonCancel.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bt_blue_bg));
		}
	}

	public void listen(final Handler handler) {

		// Without haveButton no listeners are attached, so the handler never receives anything.
		if (haveButton) {
			showButtonOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A fresh Message is obtained on every click because a Message that has been
					// sent cannot be sent again. Reusing the previous instance would fail on the
					// second click.
					msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			});
			showButtonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
		}

	}
	
	/**
	 * 自定义 按钮文字
	 * @param nameList
	 */
	public void setButtonText(List<String> nameList){
		
		mNameList = nameList;
		
	}

}
