/*
 * A themed loading dialog with a message, a progress bar and an optional action button.
 * createDialog inflates the layout, hides the button and turns off cancellation by outside touch.
 * setState then switches between three display modes by changing visibility. The button helpers
 * rely on actBtn, which only createDialog assigns.
 */
package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvilor.R;

public class CustomProgressDialog extends Dialog {
    
	/**
	 * Holds the dialog most recently built by createDialog.
	 */
	private static CustomProgressDialog customProgressDialog = null;
   
	private Context context;
	
	/**
	 * Null for dialogs built with the public constructors alone, yet setActListener,
	 * setActIsVisible, setActBtnContent and setState all use it.
	 */
	Button actBtn = null;
	/**
	 * 只有msg。没有可点击按钮和ProgressBar
	 */
	public static final int STATE_ONLY_MSG = -3;
	/**
	 * 有msg，有button
	 */
	public static final int STATE_WITH_BUTTON = -2;
	/**
	 * 默认，有ProgressBar和msg
	 */
	public static final int STATE_NORMAL = -1;
    
    public CustomProgressDialog(Context context){
        super(context);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }
 
    @SuppressWarnings("deprecation")
	public static CustomProgressDialog createDialog(Context context){
    	// Each call replaces the stored static dialog with the new one.
    	customProgressDialog = new CustomProgressDialog(context,R.style.CustomProgressDialog);
    	customProgressDialog.setContentView(R.layout.customprogressdialog);
        customProgressDialog.actBtn = (Button)customProgressDialog.findViewById(R.id.act_btn);
        customProgressDialog.actBtn.setVisibility(View.GONE);
        customProgressDialog.setCanceledOnTouchOutside(false);
        return customProgressDialog;
    }
 
    /**
     * Returns this so calls can be chained. If the layout has no message view, nothing changes.
     */
    public CustomProgressDialog setMessage(String strMessage){
    	TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
    	
    	if (tvMsg != null){
    		tvMsg.setText(strMessage);
    	}
    	
    	return this;
    }
    /**
     * 设置按钮监听的方法
     * @param listener
     */
    public void setActListener(View.OnClickListener listener){
    	actBtn.setOnClickListener(listener);
    }
    /**
     * 设置按钮是否显示
     * @param visible
     */
    public void setActIsVisible(boolean visible){
    	if(visible){
    		actBtn.setVisibility(View.VISIBLE);
    	}else{
    		actBtn.setVisibility(View.GONE);
    	}
    }
    /**
     * 设置按钮的文字内容
     * @param content
     */
    public void setActBtnContent(String content){
    	actBtn.setText(content);
    }
    /**
     * Takes one of the three STATE_ constants. STATE_ONLY_MSG hides the bar and the button,
     * STATE_WITH_BUTTON shows all three, and STATE_NORMAL shows the message and the bar. Any other
     * value, or a missing message or bar view, leaves visibility unchanged.
     */
    public void setState(int state){
    	TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
    	ProgressBar progressBar =(ProgressBar) findViewById(R.id.progressBar1);
    	if(tvMsg!=null&&progressBar!=null){
    		switch (state) {
			case STATE_ONLY_MSG:
				tvMsg.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				actBtn.setVisibility(View.GONE);
				break;
			case STATE_WITH_BUTTON:
				tvMsg.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				actBtn.setVisibility(View.VISIBLE);
				break;
			case STATE_NORMAL:
				tvMsg.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				actBtn.setVisibility(View.GONE);
				break;
			}
    	}
    }
}
