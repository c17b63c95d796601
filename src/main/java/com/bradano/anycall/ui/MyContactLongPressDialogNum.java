/*
 * A long-press menu for one contact with four rows: star, unstar, edit, and create a home-screen
 * shortcut. The starred flag passed to the constructor decides which of the star and unstar rows
 * stays visible. initView wires all four rows to this dialog's onClick, and each handled row
 * performs its action and then dismisses the dialog.
 */
package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

public class MyContactLongPressDialogNum extends Dialog implements
		View.OnClickListener {
	Context context;
	String name;
	String phoneNumber;
	String contactId;
	/**
	 * Compared against "1"; any other value, including null, counts as not starred.
	 */
	String starred;
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	private static final String SHORTCUT_DIRECT_DAIL_ACTION = "android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL";
	private final int ACTION_EDIT = 1;
	private SharedPreferences sp;
	TextView showName;
	private int mSdkVersion;
	boolean isStarred;
	LinearLayout myStarred;
	LinearLayout myCancelStarred;
	LinearLayout myEdit;
	LinearLayout myShortcut;
	
	public MyContactLongPressDialogNum(Context context) {
		super(context);
		this.context = context;
	}

	public MyContactLongPressDialogNum(Context context, int theme,
			String name, String phoneNumber,String starred,String contactId) {
		super(context, theme);
		this.context = context;
		this.starred = starred;
		this.name = name;
		this.contactId = contactId;
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact_longpress);

		setCanceledOnTouchOutside(true);

		initView();

	}

	private void initView() {
		myCancelStarred = (LinearLayout) findViewById(R.id.layout_contact_cancel_starred);
		myEdit = (LinearLayout) findViewById(R.id.layout_contact_edit);
		myShortcut = (LinearLayout) findViewById(R.id.layout_contact_shortcut);
		myStarred = (LinearLayout) findViewById(R.id.layout_contact_starred);
		
		showName = (TextView) findViewById(R.id.showname);
		// Build.VERSION.SDK is the API level as a string; parsing it gives the int passed to
		// Utils.updateStarred.
		mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		
		showName.setText(name);
		
		// Exactly one of the two star rows is hidden, so only the action that changes the current
		// state can be tapped; isStarred records that state for onClick.
		if ("1".equals(starred)) {
			myStarred.setVisibility(View.GONE);
			isStarred = true;
		}else {
			myCancelStarred.setVisibility(View.GONE);
			isStarred = false;
		}
		
		myCancelStarred.setOnClickListener(this);
		myEdit.setOnClickListener(this);
		myShortcut.setOnClickListener(this);
		myStarred.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both rows share one branch because it is the current state in isStarred, not the tapped
		// row, that is passed on.
		case R.id.layout_contact_cancel_starred:case R.id.layout_contact_starred:
			//修改收藏状态.
			Utils.updateStarred(mSdkVersion, context, contactId,isStarred);
			dismiss();
			break;
		case R.id.layout_contact_edit:
			
			// The edit intent targets this contactId under the contacts provider URI. The
			// one-argument constructor leaves contactId null, which would make the URI end in
			// "null".
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/"+ contactId));
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.layout_contact_shortcut:
			creatShortcut(name, phoneNumber,
					true);
			dismiss();
			break;
		default:
			break;
		}
	}

	protected void creatShortcut(String name, String phoneNumber,
			boolean isDirectDail) {
		Intent intentAdd = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// Before broadcasting, the number is saved as a key in the private "userInfo" preferences
		// with the name as its value. commit writes synchronously, and a later shortcut for the
		// same number overwrites the earlier name.
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp.edit().putString(phoneNumber, name).commit();
		intentAdd.putExtra("duplicate", false);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("contactName", name);
		if (isDirectDail) {
			Intent shortcutIntent = new Intent(SHORTCUT_DIRECT_DAIL_ACTION);
			// In the direct-dial case a fixed suffix is appended to the icon label, so direct-dial
			// and plain shortcuts for the same name get different labels.
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name + "（直拨）");
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		} else {
			Intent shortcutIntent = new Intent(SHORTCUT_ACTION);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name );
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		}

		Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.shortcut_icon);
		intentAdd.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		context.sendBroadcast(intentAdd);

		UiTools.myToastString(context, "快捷方式创建成功");
	}

}
