/*
 * Static Android UI helpers: centered custom toasts, soft-keyboard show/hide, CommonDialog
 * factories and dip-to-pixel conversion. The three-argument toast overloads all end in
 * myToast(Context,String,int), which inflates R.layout.toast and shows it for Toast.LENGTH_SHORT.
 * The four-argument overloads build a bare white TextView on R.drawable.login_loading_bg and use
 * the caller's duration instead. Each dialog factory passes a different pair of boolean flags to
 * CommonDialog.createDialog: view-content factories pass true first, message factories false, and
 * single-button factories true second.
 */
package com.bradano.anycall.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.ui.CommonDialog;

/**
 * 基本的UI消息框
 * 自定义Toast，显示居中
 */

public class UiTools {

    public static void myToast(Context mContext,int texts,int images)
    {
        // Resolves the string resource id here so display goes through the layout-inflated String
        // overload.
        String meganString = mContext.getString(texts);
        myToast(mContext, meganString, images);
    }

    public static void myToastString(Context mContext,String texts,int images)
    {
        myToast(mContext, texts, images);
    }

    public static void myToastString(Context mContext,String texts)
    {
        myToast(mContext, texts, 0);
    }

    public static void myToast(Context mContext,int texts,int images,int duration)
    {
        TextView meganTextView = new TextView(mContext);
        meganTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT));
        meganTextView.setGravity(Gravity.CENTER);
        meganTextView.setBackgroundResource(R.drawable.login_loading_bg);
        // setText(int) looks up the resource id itself; duration goes straight to
        // Toast.setDuration, so it is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        meganTextView.setText(texts);
        meganTextView.setTextSize(20);
        meganTextView.setTextColor(Color.WHITE);

        Toast toast = new Toast(mContext);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(meganTextView);
        toast.show();
    }

    public static void myToast(Context mContext,String texts,int images)
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ attributes on the XML root are not applied.
        View alerLayout = inflater.inflate(R.layout.toast,null);
        // Requires R.layout.toast to contain tvTextToast; otherwise findViewById returns null and
        // setText throws NullPointerException.
        TextView meganTextView = (TextView)alerLayout.findViewById(R.id.tvTextToast);
        meganTextView.setText(texts);
        meganTextView.setGravity(Gravity.CENTER);

        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(alerLayout);
        toast.show();
    }

    public static void myToast(Context mContext,String texts, int images,int duration)
    {
        TextView meganTextView = new TextView(mContext);
        // The 120 by 120 size is in raw pixels and is not passed through convertDipOrPx.
        meganTextView.setLayoutParams(new ViewGroup.LayoutParams(120,120));
        meganTextView.setGravity(Gravity.CENTER);
        meganTextView.setBackgroundResource(R.drawable.login_loading_bg);
        meganTextView.setText(texts);
        meganTextView.setTextSize(20);
        meganTextView.setTextColor(Color.WHITE);

        Toast toast = new Toast(mContext);
        toast.setDuration(duration);
        // With CENTER gravity, the positive y offset of 140 pixels moves the toast down from the
        // screen centre.
        toast.setGravity(Gravity.CENTER, 0, 140);
        toast.setView(meganTextView);
        toast.show();
    }

    public static void hideSoftWindow(Activity activity) {
        // peekDecorView returns null before the window's decor exists, and the token is null until
        // it is attached; both checks keep the InputMethodManager from being called too early.
        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftWindow(Activity activity) {
        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // showSoftInput needs a target view, so the keyboard is only requested when some view
            // in the activity has focus.
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                imm.showSoftInput(focus, 0);
            }
        }
    }

    /**
     * 创建对话框后返回
     */
    public static  CommonDialog createSingleBtnDialog(Context context , View view){
        // The dialog is final so the anonymous listener below can capture it and dismiss it.
        final CommonDialog dialog=CommonDialog.createDialog(context, true, true);
        dialog.setBtnListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the dialog_canceil id dismisses the dialog; a click from any other id does
                // nothing in this listener.
                switch (v.getId()) {
                    case R.id.dialog_canceil:
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.setDialogContentView(view);
        return dialog;
    }
    /**
     * 创建对话框后返回
     */
    public static  CommonDialog createDoubleBtnDialog(Context context , View view){
        // No button listener is attached here, unlike the single-button factories, so the caller
        // decides what each click does.
        final CommonDialog dialog=CommonDialog.createDialog(context, true, false);
        dialog.setDialogContentView(view);
        return dialog;
    }
    /**
     * 创建对话框后返回
     */
    public static  CommonDialog createDoubleBtnDialog(Context context , String message){
        final CommonDialog dialog=CommonDialog.createDialog(context, false, false);
        // The title is a fixed string, and the message is shown as plain text content.
        dialog.setDialogTitle("提示");
        dialog.setDialogContentText(message);
        return dialog;
    }
    /**
     * 创建对话框后返回
     */
    public static  CommonDialog createSingleBtnDialog(Context context , String message){
        final CommonDialog dialog=CommonDialog.createDialog(context, false, true);
        dialog.setBtnListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_canceil:
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.setDialogTitle("提示");
        dialog.setDialogContentText(message);
        return dialog;
    }

    public static int convertDipOrPx(Context context,int value){
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        float scale=dm.density;
        // Casting to int truncates toward zero, so adding ±0.5 by sign rounds half away from zero:
        // 3 dip at density 1.5 gives 4.5+0.5=5, and -3 gives -4.5-0.5=-5.
        return (int)(value*scale+(value>=0?0.5f:-0.5f));
    }

}
