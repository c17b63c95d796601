/*
 * Builds a titled dialog whose middle holds either a caller-supplied view or a text message, with
 * OK and cancel buttons underneath. The static factory picks the layout once, and the setters
 * afterwards fill whichever parts that layout has. Only one of the two content fields is set for a
 * given dialog, and each content setter does nothing when the other mode was chosen.
 */
package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.utils.Utils;

/**
 * 通用对话框，有title，中间有内容View或文字，最底部有取消和确定按钮
 */
public class CommonDialog extends Dialog {

	private LinearLayout mSelectContent;
    private TextView mDialogContent;
    private Button mDialogOK;
    private Button mDialogCanceil;
    private TextView mDialogTitle;
    private LinearLayout mBottomLL;
    /**
     * Private, so dialogs are created only through createDialog, which runs init.
     */
    private CommonDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }
    
    public static CommonDialog createDialog(Context context) {
    	
        // Defaults to the text layout with both buttons.
        return createDialog(context, false,false);
    }

    public static CommonDialog createDialog(Context context, boolean isNeedAddView,boolean isSingleBtn) {
        CommonDialog commonAlertDialog = new CommonDialog(context);
        commonAlertDialog.init(context,isNeedAddView,isSingleBtn);
        // Sizes the window after the content view is set, so the dialog spans the screen width and
        // wraps its height.
        commonAlertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return commonAlertDialog;
    }
    
    private void init(Context context,boolean isNeedAddView,boolean isSingleBtn){
    	if(isNeedAddView){
        	this.setContentView(R.layout.dialog_common_view);
        	mSelectContent=(LinearLayout) findViewById(R.id.select_content);
        }else{
        	this.setContentView(R.layout.dialog_common_msg);
        	mDialogContent=(TextView) findViewById(R.id.dialog_content);
        }
    	mDialogOK= (Button) findViewById(R.id.dialog_ok);
    	mDialogCanceil= (Button) findViewById(R.id.dialog_canceil);
    	mDialogTitle= (TextView) findViewById(R.id.dialog_title);
    	mBottomLL= (LinearLayout) findViewById(R.id.dialog_bottom_ll);
    	// Single-button mode hides OK and keeps cancel, fixing its width at 150 dp converted to
    	// pixels for this screen.
    	if(isSingleBtn){
    		mDialogOK.setVisibility(View.GONE);//单按钮的情况隐藏确定按钮
    		
    		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(mDialogCanceil.getLayoutParams());
    		lp.width = Utils.dip2Px(context, 150);
    		mDialogCanceil.setLayoutParams(lp);
    	}
    }
    
    public void setDialogTitle(String titleStr){
    	mDialogTitle.setText(titleStr);
    }
    
    public void setDialogTitle(int title){
    	mDialogTitle.setText(title);
    }
    
    /**
     * Hides the title and the whole button bar, leaving only the content visible.
     */
    public void hideTitleAndroidBottom(){
    	mDialogTitle.setVisibility(View.GONE);
    	mBottomLL.setVisibility(View.GONE);
    }
    
    public void setDialogContentView(View view){
    	if(mSelectContent!=null){
    		mSelectContent.addView(view);
    	}
    }
    
    public void setDialogContentText(String str){
    	if(mDialogContent!=null){
    		mDialogContent.setText(str);
    	}
    }
    public void setDialogOKText(String okStr) {
    	mDialogOK.setText(okStr);
    }
    
    public void setDialogCanceilText(String canceilStr){
    	mDialogCanceil.setText(canceilStr);
    }
    
    /**
     * Both buttons share one listener, so it must tell them apart by the clicked view, for example
     * by its id.
     */
    public void setBtnListener(View.OnClickListener listener){
    	mDialogOK.setOnClickListener(listener);
    	mDialogCanceil.setOnClickListener(listener);
    }
}
