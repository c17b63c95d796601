/*
 * Shows one contact's phone numbers and lets the user call, text an invitation to, or make a
 * home-screen shortcut for one of them. onCreate reads the contact's numbers from the contacts
 * provider into two parallel lists, phoneList and labelList, and the list adapter shares
 * phoneList, so rebuilding it in onActivityResult after an edit and notifying the adapter
 * refreshes the screen. Tapping a row hands its number to tryCall, which starts a CallTask whose
 * outcome arrives in mHandler. When a contact has several numbers, invite and shortcut open a
 * number picker dialog and record in what which action its result, delivered to handler, should
 * carry out.
 */
package com.valvilor.tab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.AnycallApplication;
import com.valvilor.R;
import com.valvilor.TEA;
import com.valvilor.Tools;
import com.valvilor.task.CallTask;
import com.valvilor.ui.MyContactDialog;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("WorldReadableFiles")
@SuppressWarnings("deprecation")
public class ContactInActivity extends FinalActivity {

	@ViewInject(id = R.id.contactname)
	TextView showName;

	@ViewInject(id = R.id.myList)
	ListView showPhones;

	@ViewInject(click = "invite", id = R.id.invite)
	RelativeLayout invite;

	@ViewInject(click = "shortcut", id = R.id.shortcut)
	RelativeLayout shortcut;

	@ViewInject(click = "cancel", id = R.id.cancel)
	Button cancel;

	@ViewInject(click = "edit", id = R.id.contactedit)
	Button edit;

	private ProgressDialog progressDialog;
	private ContactInAdapter adapter;
	private String contactName;
	private String contactId;
	/**
	 * Request code used by edit and matched in onActivityResult.
	 */
	private final int ACTION_EDIT = 1;
	private int phoneCount;
	private MyContactDialog dialog;
	private SharedPreferences shared;
	/**
	 * Set to 3 by invite or 4 by shortcut just before the picker dialog opens; handler reads it to
	 * decide whether the picked number is texted or made into a shortcut.
	 */
	private int what;
	private String mAccount;
	/**
	 * Caller number resolved in tryCall; calledNumber keeps the last dialed number so mHandler can
	 * record it once the call succeeds.
	 */
	private String calleeNum;
	private String calledNumber;
	private FinalDb db;
	/**
	 * Index i of labelList is always the label of the number at index i of phoneList, because both
	 * are cleared and appended together.
	 */
	private ArrayList<String> phoneList = new ArrayList<String>();
	private ArrayList<String> labelList = new ArrayList<String>();
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	private static final String SHORTCUT_DIRECT_DAIL_ACTION = "android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL";
	public SharedPreferences sp;
	/**
	 * Receives the result code of a call started by tryCall; 0 means the call was placed, every
	 * other handled code shows an error toast, and any unlisted code only closes the progress
	 * dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog was shown in tryCall before the task started, so it is closed
			// first whatever the result.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Tools.myToast(ContactInActivity.this, "拨号成功，请等待服务器接通......",
						R.drawable.toast_succ);
				// 拨号成功后记录该号码和时间
				Tools.saveCalltoRecord(ContactInActivity.this, db,
						calledNumber, 2, 0, mAccount);
				break;
			case 100:
				Tools.myToast(ContactInActivity.this, getString(R.string.net_exception),
						R.drawable.toast_error);
				break;
			case 101:
				Tools.myToast(ContactInActivity.this, "帐号或密码错误",
						R.drawable.toast_error);
				break;
			case 201:
				Tools.myToast(ContactInActivity.this, "错误的主叫或被叫号码",
						R.drawable.toast_error);
				break;
			case 202:
				Tools.myToast(ContactInActivity.this, "余额不足", R.drawable.toast_net);
				break;
			case 203:
				Tools.myToast(ContactInActivity.this, "不允许同时进行多个呼叫",
						R.drawable.toast_error);
				break;
			case 204:
				Tools.myToast(ContactInActivity.this, "线路忙", R.drawable.toast_net);
				break;
			case 205:
				Tools.myToast(ContactInActivity.this, "主叫无法接通",
						R.drawable.toast_net);
				break;
			case 206:
				Tools.myToast(ContactInActivity.this, "被叫无法接通",
						R.drawable.toast_net);
				break;
			case 207:
				Tools.myToast(ContactInActivity.this, "主叫忙", R.drawable.toast_net);
				break;
			case 208:
				Tools.myToast(ContactInActivity.this, "被叫忙", R.drawable.toast_net);
				break;
			case 209:
				Tools.myToast(ContactInActivity.this, "主叫无应答",
						R.drawable.toast_net);
				break;
			case 210:
				Tools.myToast(ContactInActivity.this, "被叫无应答",
						R.drawable.toast_net);
				break;
			case 901:
				Tools.myToast(ContactInActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			}
		}
	};
	/**
	 * Called when the number picker dialog finishes; the number the user chose is read from the
	 * dialog's chosenNumber field.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (what == 3) {
				// 调用android发短信功能
				Uri smsToUri = Uri.parse("smsto:" + dialog.chosenNumber);
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra(
						"sms_body",
						"打电话最近我都在使用全能通，超节约电话费的，下载试用www.app-download.example/m/download/app.apk");
				startActivity(mIntent);
			} else if (what == 4) {
				creatShortcut(contactName, dialog.chosenNumber, true);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcontact_detail);
		// Two preference files are used: userinfo holds the account, password and per-account
		// caller number, while userInfo (kept in sp) maps shortcut numbers to contact names.
		shared = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		db = ((AnycallApplication) getApplication()).getFinalDb();
		mAccount = shared.getString("account", "");
		// The starting intent must carry contactName, contactID and phoneCount extras.
		Bundle bundle = getIntent().getExtras();
		contactName = bundle.getString("contactName");
		showName.setText(contactName);
		contactId = bundle.getString("contactID");
		phoneCount = bundle.getInt("phoneCount");
		// With a phone count of zero the provider is not queried and both lists stay empty, so
		// invite and shortcut do nothing.
		if (phoneCount > 0) {
			Cursor phones = getContentResolver().query(
					CommonDataKinds.Phone.CONTENT_URI, null,
					"contact_id = " + contactId, null, null);
			if (phones.moveToFirst()) {
				do {
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(CommonDataKinds.Phone.NUMBER));
					// Each number is cleaned by ContactActivity.filterUnNumber before it is
					// listed, so rows, tags and dialed numbers all use the cleaned form.
					phoneNumber = ContactActivity.filterUnNumber(phoneNumber);
					phoneList.add(phoneNumber);
					String phoneNumberLabel = null;
					int type = phones.getInt(phones
							.getColumnIndex(CommonDataKinds.Phone.TYPE));
					// Custom types use the label the user typed; built-in types map to fixed
					// Chinese names, and any type not listed falls back to the switchboard label.
					if (type == CommonDataKinds.Phone.TYPE_CUSTOM) {
						phoneNumberLabel = phones
								.getString(phones
										.getColumnIndex(CommonDataKinds.Phone.LABEL));
					} else if (type == CommonDataKinds.Phone.TYPE_HOME) {
						phoneNumberLabel = "住宅";
					} else if (type == CommonDataKinds.Phone.TYPE_MOBILE) {
						phoneNumberLabel = "手机";
					} else if (type == CommonDataKinds.Phone.TYPE_WORK) {
						phoneNumberLabel = "单位";
					} else if (type == CommonDataKinds.Phone.TYPE_FAX_WORK) {
						phoneNumberLabel = "单位传真";
					} else if (type == CommonDataKinds.Phone.TYPE_FAX_HOME) {
						phoneNumberLabel = "住宅传真";
					} else if (type == CommonDataKinds.Phone.TYPE_PAGER) {
						phoneNumberLabel = "寻呼机";
					} else if (type == CommonDataKinds.Phone.TYPE_OTHER) {
						phoneNumberLabel = "其他";
					} else {
						phoneNumberLabel = "总机";
					}
					labelList.add(phoneNumberLabel);
				} while (phones.moveToNext());
			}
			phones.close();
		}
		adapter = new ContactInAdapter(this, phoneList);
		showPhones.setAdapter(adapter);
		showPhones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row's tag holds its number, set by ContactInAdapter.getView, so no lookup
				// into phoneList is needed.
				String called = v.getTag().toString();
				tryCall(called);
			}

		});
		showPhones.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any drag over the list jumps it back to the first row; returning false still
				// lets the list handle the event itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					showPhones.setSelection(0);
				}
				return false;
			}

		});

	}

	public void cancel(View v) {
		finish();
	}

	/**
	 * With exactly one number the SMS app opens at once; with more a picker is shown and the
	 * texting happens later in handler; with none nothing happens.
	 */
	public void invite(View v) {
		if (phoneList.size() == 1) {
			// 调用android发短信功能
			Uri smsToUri = Uri.parse("smsto:" + phoneList.get(0));
			Intent mIntent = new Intent(
					android.content.Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra(
					"sms_body",
					"亲，我在使用全能通打电话，节约话费，下载试用\nwww.app-download.example/m/download/app.apk");
			startActivity(mIntent);
		} else if (phoneList.size() > 1) {
			String[] phoneNumber = new String[phoneList.size()];
			String[] phoneLabel = new String[labelList.size()];
			for (int i = 0; i < phoneList.size(); ++i) {
				phoneNumber[i] = phoneList.get(i);
				phoneLabel[i] = labelList.get(i);
			}
			what = 3;
			dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber,
					phoneLabel, contactName, 3,
					handler);
			dialog.show();
		}

	}

	/**
	 * Mirrors invite: a single number gets a direct-dial shortcut at once, several go through the
	 * picker with what set to 4.
	 */
	public void shortcut(View v) {
		if (phoneList.size() == 1) {
			creatShortcut(contactName, phoneList.get(0), true);
		} else if (phoneList.size() > 1) {
			String[] phoneNumber = new String[phoneList.size()];
			String[] phoneLabel = new String[labelList.size()];
			for (int i = 0; i < phoneList.size(); ++i) {
				phoneNumber[i] = phoneList.get(i);
				phoneLabel[i] = labelList.get(i);
			}
			what = 4;
			dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber,
					phoneLabel, contactName, 4, handler);
			dialog.show();
		}

	}

	/**
	 * Opens the system contact editor for this contact id; the result returns to onActivityResult
	 * with ACTION_EDIT.
	 */
	public void edit(View v) {
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://"
				+ "com.android.contacts" + "/" + "contacts" + "/" + contactId));
		startActivityForResult(intent, ACTION_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_EDIT:
			try {
				// Waits briefly before re-reading the contact so the provider has time to store
				// the edit.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Cursor phones = getContentResolver().query(
					CommonDataKinds.Phone.CONTENT_URI, null,
					"contact_id = " + contactId, null, null);
			// If the contact no longer has any numbers, or was deleted, the screen is closed.
			if (phones == null || !phones.moveToFirst()) {
				phoneList.clear();
				labelList.clear();
				finish();
			} else {
				// The display name is read again so a rename made in the editor shows on return.
				contactName = phones.getString(phones
						.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
				// The lists are cleared and refilled in place rather than replaced, because the
				// adapter holds this same phoneList object.
				phoneList.clear();
				labelList.clear();
				do {
					{
						String phoneNumber = phones.getString(phones
								.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						System.out.println("phoneNumber= " + phoneNumber);
						phoneNumber = ContactActivity
								.filterUnNumber(phoneNumber);
						phoneList.add(phoneNumber);
						String phoneNumberLabel = null;
						int type = phones
								.getInt(phones
										.getColumnIndex(CommonDataKinds.Phone.TYPE));
						if (type == CommonDataKinds.Phone.TYPE_CUSTOM) {

							phoneNumberLabel = phones
									.getString(phones
											.getColumnIndex(CommonDataKinds.Phone.LABEL));
						} else if (type == CommonDataKinds.Phone.TYPE_HOME) {
							phoneNumberLabel = "住宅";
						} else if (type == CommonDataKinds.Phone.TYPE_MOBILE) {
							phoneNumberLabel = "手机";
						} else if (type == CommonDataKinds.Phone.TYPE_WORK) {
							phoneNumberLabel = "单位";
						} else if (type == CommonDataKinds.Phone.TYPE_FAX_WORK) {
							phoneNumberLabel = "单位传真";
						} else if (type == CommonDataKinds.Phone.TYPE_FAX_HOME) {
							phoneNumberLabel = "住宅传真";
						} else if (type == CommonDataKinds.Phone.TYPE_PAGER) {
							phoneNumberLabel = "寻呼机";
						} else if (type == CommonDataKinds.Phone.TYPE_OTHER) {
							phoneNumberLabel = "其他";
						} else {
							phoneNumberLabel = "总机";
						}
						labelList.add(phoneNumberLabel);
					}
				} while (phones.moveToNext());
				showName.setText(contactName);
				adapter.notifyDataSetChanged();
			}
			if (phones != null) {
				phones.close();
			}
			break;
		}
	}

	/**
	 * Resolves the caller number, checks the called number, and starts a CallTask that reports
	 * back to mHandler.
	 */
	protected void tryCall(String calledNum) {
		// 分别拿到应用账号和呼叫号码
		calleeNum = shared.getString(mAccount, "").trim();

		String calledNumber = calledNum;

		if (TextUtils.isEmpty(calleeNum)) {
			calleeNum = mAccount;
		}

		// A number passes if either the mobile check or the landline check in Tools accepts it.
		if (Tools.isPhoneNumber(calledNumber) || Tools.isTelLeagal(calledNumber)) {
			// Calling the caller's own number is refused before any request is sent.
			if (calleeNum.equals(calledNumber)) {
				Tools.myToast(ContactInActivity.this, "主叫与被叫相同，请修改",
						R.drawable.toast_net);
				return;
			}

			// Saved to the field only once the number is accepted, so mHandler records the number
			// actually dialed.
			this.calledNumber = calledNumber;
			// 显示进度对话框
			progressDialog = ProgressDialog.show(ContactInActivity.this, "",
					getResources().getString(R.string.request_dial), true);
			// 设置“耐心等候”的对话框“不能”通过“返回”键返回
			progressDialog.setCancelable(false);
			// 解密密码
			String pwd = shared.getString("password", "");
			TEA tea = new TEA();
			pwd = tea.decryptByTea(Tools.hexStringToBytes(pwd));
			// 发起呼叫
			new CallTask(ContactInActivity.this,
					shared.getString("account", ""), pwd,
					calleeNum, calledNumber, mHandler).execute();
		} else {
			String toastText = "号码不合法";
			// A rejected number of 7 or 8 characters, such as 12345678, looks like a local
			// landline, so the toast asks for an area code; any other length gets the generic
			// invalid-callee message.
			if (calledNumber.length() == 7 || calledNumber.length() == 8) {
				toastText = getString(R.string.call_plane_need_to_area_code);
			} else {
				toastText = "被叫" + toastText;
			}
			Tools.myToast(ContactInActivity.this, toastText,
					R.drawable.toast_error);
		}
	}

	/**
	 * Sends the launcher's install-shortcut broadcast for this number, and shows a success toast
	 * right after sending without any confirmation from the launcher.
	 */
	protected void creatShortcut(String name, String phoneNumber,
			boolean isDirectDail) {
		Intent intentAdd = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// Stores the number-to-name pair in the userInfo preferences before the shortcut is built.
		sp.edit().putString(phoneNumber, name).commit();
		// Asks the launcher not to add a second shortcut with the same name.
		intentAdd.putExtra("duplicate", false);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("contactName", name);
		// Direct-dial shortcuts use the direct-call action and add a suffix to the name; both
		// kinds carry the number and name as extras.
		if (isDirectDail) {
			Intent shortcutIntent = new Intent(SHORTCUT_DIRECT_DAIL_ACTION);
			intentAdd.putExtra("android.intent.extra.shortcut.NAME", name
					+ "（直拨）");
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra("android.intent.extra.shortcut.INTENT",
					shortcutIntent);
		} else {
			Intent shortcutIntent = new Intent(SHORTCUT_ACTION);
			intentAdd.putExtra("android.intent.extra.shortcut.NAME", name);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra("android.intent.extra.shortcut.INTENT",
					shortcutIntent);
		}

		Intent.ShortcutIconResource s = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon);
		intentAdd.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", s);
		sendBroadcast(intentAdd);
		Tools.myToast(ContactInActivity.this, "快捷方式创建成功",
				R.drawable.toast_succ);
	}

	/**
	 * Binds each number to a row, choosing a mobile or landline icon and tagging the row with the
	 * number that onItemClick dials.
	 */
	class ContactInAdapter extends BaseAdapter {
		private Context context;

		private ArrayList<String> data;

		public ContactInAdapter(Context context, ArrayList<String> phoneNumbers) {

			this.context = context;

			// Keeps the list it is given, not a copy, which is what lets onActivityResult refresh
			// the rows by editing phoneList.
			data = phoneNumbers;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.contactinview, null);
			}
			TextView showPhone = (TextView) convertView
					.findViewById(R.id.phoneNumber);
			ImageView lableIv = (ImageView) convertView
					.findViewById(R.id.label);
			String dateStr = data.get(position);
			if (Tools.isPhoneNumber(dateStr)) {
				lableIv.setImageResource(R.drawable.zz_contact_detail_cellphone);
			} else if (Tools.isTelLeagal(dateStr) || dateStr.length() == 8) {
				lableIv.setImageResource(R.drawable.zz_contact_detail_plane);
			} else {
				lableIv.setImageResource(R.drawable.zz_contact_detail_cellphone);
			}
			showPhone.setText(dateStr);
			convertView.setTag(dateStr);
			return convertView;
		}
	}
}
