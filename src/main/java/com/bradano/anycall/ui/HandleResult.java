/*
 * Turns server replies into dialogs. handleVersion reads the first object of a JSON array and, by
 * its versionResult code, shows an update prompt, shows an up-to-date notice or closes the
 * activity. dialog shows a password-error alert that cannot be cancelled, signs the user out and
 * returns to login. Both methods are static and need a live Activity to host their dialogs.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvilor.R;
import com.bradano.anycall.activitys.LoginActivity;
import com.bradano.anycall.utils.SLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleResult {
	public static void handleError(JSONArray request, Activity activity,
			MyDialog dialog) {
		
	}
	
	/**
	 * The alert cannot be cancelled, so the confirm button is the only way out. That button clears
	 * the saved login flag and password with commit, then starts LoginActivity prefilled with the
	 * stored account and finishes the current activity.
	 */
	public static void dialog(final Activity activity,final SharedPreferences shared){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage( "密码错误，请重新登录！" );
		builder.setTitle("密码错误");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setCancelable(false);
		builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(activity,
											LoginActivity.class);
									String phoneNum = shared.getString("account", "");
									intent.putExtra("phoneNum",
											phoneNum);
									shared.edit().putBoolean("haveLogin", false).putString("password", "").commit();
									activity.startActivity(intent);
									activity.finish();
								}
							});
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Only element 0 of the array is read, and a missing element or key lands in the catch block.
	 */
	public static void handleVersion(JSONArray request, final Activity activity,boolean isAlert) {
		try {
			JSONObject jsonObj = request.getJSONObject(0);
			String str = jsonObj.getString("versionResult");
			SLog.out("str==="+str);
			// Code 13 passes true as the handler's last flag and code 12 passes false. Code 11 is
			// a no-update reply, and any other code finishes the activity.
			if(str.equals("13")){
				MyDialog dialog = new MyDialog(activity, R.style.MyDialog, "有新版本啦!", jsonObj.getString("msg"), "download",true);
				ArrayList<String> nameList = new ArrayList<String>();
				nameList.add("退出");
				nameList.add("立即升级");
				dialog.setButtonText(nameList);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.listen(new ForceUpdateDialogClickHandler(activity,dialog, jsonObj.getString("apkURL"),true));
			}else if(str.equals("12")){
				MyDialog dialog = new MyDialog(activity, R.style.MyDialog, "有新版本啦!", jsonObj.getString("msg"),"download",true);
				ArrayList<String> nameList = new ArrayList<String>();
				nameList.add("残忍拒绝");
				nameList.add("立即体验");
				dialog.setButtonText(nameList);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.listen(new ForceUpdateDialogClickHandler(activity,dialog, jsonObj.getString("apkURL"),false));
			}else if(str.equals("11")){
				// With isAlert false, an up-to-date reply returns without showing any dialog.
				if(!isAlert) return;
				MyDialog dialog = new MyDialog(activity, R.style.MyDialog, "软件更新", "您的软件目前已经是最新版本，无需更新",false);
				dialog.show();
			}else{
				activity.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyDialog dialog = new MyDialog(activity, R.style.MyDialog, "有新版本啦!", "现在升级体验更强大的版本吧！！", "download",true);
			ArrayList<String> nameList = new ArrayList<String>();
			nameList.add("退出");
			nameList.add("立即升级");
			dialog.setButtonText(nameList);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.listen(new ForceUpdateDialogClickHandler(activity,dialog, "https://downloads.example/m/download/client.apk",true));
		}
	}
	
}
