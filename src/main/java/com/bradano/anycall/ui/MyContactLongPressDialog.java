/*
 * A long-press menu for one contact that offers to star or unstar it, open it in the system
 * contact editor, or place a home-screen shortcut that dials it. The constructor fixes the data: a
 * single number leads straight to a shortcut, while a list of numbers builds a
 * MyContactLongPressDialogN to pick from first. onCreate builds the view and onClick dispatches on
 * the tapped row. The dialog dismisses itself once its action is done.
 */
package com.bradano.anycall.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;

public class MyContactLongPressDialog extends Dialog implements View.OnClickListener {

	/**
	 * Custom actions put on the intent that each shortcut launches; creatShortcut picks the
	 * direct-dial one when isDirectDail is true.
	 */
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	private static final String SHORTCUT_DIRECT_DAIL_ACTION = "android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL";
	
	Context context;
	String starred;
	String name;
	String contactId;
	/**
	 * Empty means no single number was given, which onClick treats as the cue to show the number
	 * picker.
	 */
	String phoneNumber = "";
	LinearLayout myStarred;
	LinearLayout myEdit;
	LinearLayout myShortcut;
	LinearLayout myCancelStarred;
	private SharedPreferences sp;
	TextView showName;
	ArrayList<String> numbers;
	ArrayList<String> labels;
	boolean isStarred;
	private final int ACTION_EDIT = 1;  
	MyContactLongPressDialogN dialogN;
	private int mSdkVersion;

	public MyContactLongPressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyContactLongPressDialog(Context context, int theme,String name,String number,String starred,String contactId) {
		super(context, theme);
		this.context = context;
		this.starred = starred;
		this.name = name;
		this.contactId = contactId;
		this.phoneNumber = number;
	}
	
	/**
	 * numbers and labels are copied into arrays at matching indices, so labels needs at least as
	 * many entries as numbers. The picker is built here with task code 2.
	 */
	public MyContactLongPressDialog(Context context, int theme,String name,ArrayList<String> numbers,ArrayList<String> labels,String starred,String contactId) {
		super(context, theme);
		this.context = context;
		this.starred = starred;
		this.name = name;
		this.contactId = contactId;
		this.numbers = numbers;
		this.labels = labels;
		String[] phoneNumber = new String[numbers.size()];
		String[] phoneLabel = new String[labels.size()];
		for(int i=0;i<numbers.size();i++){
			phoneNumber[i] = numbers.get(i);
			phoneLabel[i] = labels.get(i);
		}
		dialogN = new MyContactLongPressDialogN(context,
				theme, phoneNumber,
				phoneLabel, name, 2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact_longpress);
		setCanceledOnTouchOutside(true);
		initView();
	}
	
	private void initView(){
		myCancelStarred = (LinearLayout)findViewById(R.id.layout_contact_cancel_starred);
		myEdit = (LinearLayout)findViewById(R.id.layout_contact_edit);
		myShortcut = (LinearLayout)findViewById(R.id.layout_contact_shortcut);
		myStarred = (LinearLayout)findViewById(R.id.layout_contact_starred);
		showName = (TextView)findViewById(R.id.showname);
		 // Build.VERSION.SDK is a string, so it is parsed into the API level that
		 // Utils.updateStarred receives.
		 mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		showName.setText(name);
		// Only the exact string 1 counts as starred. In that case the star row is hidden and the
		// unstar row shown, and otherwise the reverse, so only the option that changes the state
		// is offered.
		if("1".equals(starred)){
			myStarred.setVisibility(View.GONE);
			isStarred = true;
		}else{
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
		switch(id){
		// Both rows share one action; isStarred, set in initView, tells Utils.updateStarred which
		// way to switch.
		case R.id.layout_contact_starred:
		case R.id.layout_contact_cancel_starred:
			Utils.updateStarred(mSdkVersion, context, contactId, isStarred);
			dismiss();
			break;
		case R.id.layout_contact_edit:
			// Opens the system editor on the contact's content URI, built from contactId.
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/"+contactId+""));
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.layout_contact_shortcut:
			SLog.out(phoneNumber);
			// With no single number the picker is shown; otherwise a direct-dial shortcut is made
			// at once.
			if("".equals(phoneNumber)){
				dialogN.show();
			}else{
				creatShortcut(name,phoneNumber,true);
			}
			// When a picker exists, this dialog closes only after the picker closes. When the
			// dialog was built with one number there is no picker, so it closes now.
			if(dialogN!=null){
				dialogN.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						dismiss();						
					}
				});
			}else{
				dismiss();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * First maps the number to the contact name in the userInfo preferences. It then asks the
	 * launcher, by broadcast with duplicate set to false, to install a shortcut with the app icon.
	 * The shortcut's intent carries the phoneNumber and contactName extras and clears activities
	 * above its target. The toast follows the broadcast without waiting for any reply from the
	 * launcher.
	 */
	protected void creatShortcut(String name,String phoneNumber,boolean isDirectDail) {
		Intent intentAdd = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp.edit().putString(phoneNumber, name).commit();// 存储每个快捷键对应的联系人
		intentAdd.putExtra("duplicate", false);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("contactName", name);
		if (isDirectDail) {
			Intent shortcutIntent = new Intent();
			shortcutIntent.setAction(SHORTCUT_DIRECT_DAIL_ACTION);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		} else {
			Intent shortcutIntent = new Intent();
			shortcutIntent.setAction(SHORTCUT_ACTION);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		}

		Intent.ShortcutIconResource s = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.shortcut_icon);
		intentAdd.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, s);
		context.sendBroadcast(intentAdd);
		UiTools.myToastString(context, "快捷方式创建成功");
	}
	
    /**
     * Reads the contact's PHOTO_ID from the contacts table, then reads the photo blob from the
     * data row with that id, and decodes it. It returns null when there is no row, no photo id or
     * no blob, and any exception is logged and also yields null.
     */
    private Bitmap getPhoto() {
    	Bitmap bitmap = null;
    	byte[] contactIcon=(byte[]) null ;
		try {
			Cursor photoCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					null, ContactsContract.Contacts._ID + " = " + contactId, null , null);// 得到联系人的头像Cursor
	
			String photoId = null;
			if (photoCursor != null) {
				if(photoCursor.getCount() > 0) {
					photoCursor.moveToFirst();				
					photoId = photoCursor.getString(photoCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));// 获得联系人头像的ID
				}
	
				if (photoId != null) {
					String selection = ContactsContract.Data._ID + " = " + photoId;
					String[] projection = { ContactsContract.CommonDataKinds.Photo.PHOTO };			
					Cursor cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
							projection, selection, null, null);
					cur.moveToFirst();
					contactIcon = cur.getBlob(0);// 得到字节流
					cur.close();
				}		
			}
			photoCursor.close();
		
			if (contactIcon != null) {
				bitmap = BitmapFactory.decodeByteArray(contactIcon, 0,
						contactIcon.length);// 得到联系人头像Bitamp
			}
		} catch (Exception e) {
			SLog.out(e.toString());
		}
	
		return bitmap;
    }
	 
}
