/*
 * Shows the device contacts that have a phone number in a sorted list with a letter index bar and
 * a live search box. Tapping a row opens the detail screen, or, when the "contactType" preference
 * is 1, hands a chosen number back to the previous screen through preferences and finishes.
 * getSortKey fills mSectionPosition from mCursor; the adapter reads it to draw section headers and
 * the index bar reads it to jump. Typing swaps the list onto a filtered cursor (mCursor2), and
 * clearing the text rebuilds the main adapter. Dialing goes tryCall → CallTask → mHandler, which
 * shows a toast and, on success, records the call in setCallEvent.
 */
package com.valvilor.tab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.AnycallApplication;
import com.valvilor.R;
import com.valvilor.TEA;
import com.valvilor.Tools;
import com.valvilor.db.CallEvent;
import com.valvilor.task.CallTask;
import com.valvilor.ui.LetterListView;
import com.valvilor.ui.LetterListView.OnTouchingLetterChangedListener;
import com.valvilor.ui.MyContactDialog;
import com.log.SLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 通讯录展示界面
 */
@SuppressLint({ "UseSparseArrays", "DefaultLocale", "HandlerLeak",
		"SimpleDateFormat" })
public class ContactActivity extends FinalActivity {

	// Maps the cursor position of the first row in each initial-letter group to that letter; rows
	// with no entry get no header. It is static, recreated in onCreate and cleared at the start of
	// every getSortKey run.
	private static HashMap<Integer, String> mSectionPosition;
	private static String[] nicks;
	// mCursor is the full contact list opened in onCreate. mCursor2 is the current search result;
	// it is closed before each new search, when the text is cleared, and in onDestroy.
	private Cursor mCursor, mCursor2;
	// mIsSearch is true while the search box has text. onResume and the index bar do nothing then,
	// because mSectionPosition describes mCursor and not the search cursor.
	private boolean mIsBelowHoneycomb, mIsSearch;
	// API level parsed once in onCreate. A value of 7 selects DISPLAY_NAME ordering and
	// DISPLAY_NAME-based letters in getSortKey; every other level uses the sort_key column.
	private static int mSdkVersion;
	// The framework injects this view and routes long clicks on items to a method named
	// selectContact.
	@ViewInject(id = R.id.MyListView, itemLongClick = "selectContact")
	ListView mListView;
	@ViewInject(id = R.id.sideBar)
	LetterListView indexBar;
	@ViewInject(id = R.id.overlay)
	TextView overlay;
	@ViewInject(id = R.id.search_none)
	TextView search_none;
	Context mContext = null;
	private ContactsCursorAdapter myAdapter;
	// Overwritten by newView, bindView and onItemClick. chooseNumber and chooseNumberFunction read
	// the contact name from it, which is correct only because onItemClick sets it to the clicked
	// row just before.
	private static ViewHolder holder;
	private ProgressDialog progressDialog;
	private SharedPreferences shared;
	public SharedPreferences sp;
	// Read from the "callee" preference in tryCall and used as the calling side. calledNumber is
	// set only after tryCall's checks pass, so setCallEvent records the pair that was actually
	// dialed.
	private String calleeNum;
	private String calledNumber;
	private CallEvent callEvent;
	private List<CallEvent> recordList;
	private FinalDb db;
	private MyContactDialog dialog;
	// Double-back-to-exit flags: the first back press sets isExit, and the timer task clears both
	// flags 2000 ms later. They are static, so onDestroy resets them.
	private static Boolean hasTask = false;
	private static Boolean isExit = false;
	TimerTask task;
	// Timer thread that runs the flag-reset task; it is cancelled in onDestroy.
	Timer tExit = new Timer();

	// Main-thread handler used only to post and cancel overlayThread, which hides the big index
	// letter.
	private Handler handler;
	private OverlayThread overlayThread;
	// Receives CallTask's result code on the main thread. It dismisses progressDialog first, so
	// that dialog must already have been shown by tryCall. Code 0 calls setCallEvent; each listed
	// error code shows its own toast; any other code only closes the dialog.
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:// request事务执行成功
				Tools.myToast(ContactActivity.this,
						"拨号成功，请等待服务器接通......", R.drawable.toast_succ);
				setCallEvent();
				break;
			case 901:
				Tools.myToast(ContactActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			case 100:
				Tools.myToast(ContactActivity.this,
						getString(R.string.net_exception), R.drawable.toast_error);
				break;
			case 101:
				Tools.myToast(ContactActivity.this, "帐号或密码错误",
						R.drawable.toast_error);
				break;
			case 201:
				Tools.myToast(ContactActivity.this, "错误的主叫或被叫号码",
						R.drawable.toast_error);
				break;
			case 202:
				Tools.myToast(ContactActivity.this, "余额不足", R.drawable.toast_net);
				break;
			case 203:
				Tools.myToast(ContactActivity.this, "不允许同时进行多个呼叫",
						R.drawable.toast_error);
				break;
			case 204:
				Tools.myToast(ContactActivity.this, "线路忙", R.drawable.toast_net);
				break;
			case 205:
				Tools.myToast(ContactActivity.this, "主叫无法接通",
						R.drawable.toast_net);
				break;
			case 206:
				Tools.myToast(ContactActivity.this, "被叫无法接通",
						R.drawable.toast_net);
				break;
			case 207:
				Tools.myToast(ContactActivity.this, "主叫忙", R.drawable.toast_net);
				break;
			case 208:
				Tools.myToast(ContactActivity.this, "被叫忙", R.drawable.toast_net);
				break;
			case 209:
				Tools.myToast(ContactActivity.this, "主叫无应答",
						R.drawable.toast_net);
				break;
			case 210:
				Tools.myToast(ContactActivity.this, "被叫无应答",
						R.drawable.toast_net);
				break;
			default:
				break;
			}
		}

	};
	// Fired by the number-choice dialog built in chooseNumberFunction. It dials
	// dialog.chosenNumber, so the dialog field must still point at that dialog.
	public Handler callHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			tryCall(dialog.chosenNumber);
		}
	};

	// Recomputes the section headers from mCursor each time the screen comes back and redraws the
	// list. This is skipped during a search, since the list then shows mCursor2.
	@Override
	protected void onResume() {
		super.onResume();
		if (!mIsSearch) {
			getSortKey(mCursor);
			myAdapter.notifyDataSetChanged();
		}
	}

	// Cancels the exit timer and resets the static flags so the next instance starts clean, then
	// closes both cursors this activity opened.
	@Override
	protected void onDestroy() {
		tExit.cancel();
		isExit = false;
		hasTask = false;
		if (mCursor2 != null) {
			mCursor2.close();
		}
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newcontact);
		mSectionPosition = new HashMap<Integer, String>();
		// Build.VERSION.SDK is a string, so it is parsed to an int here.
		mSdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		mContext = this;
		handler = new Handler();
		overlayThread = new OverlayThread();
		// Two preference files are opened under names that differ only in case. The code reads
		// account and password from shared, and reads callee, contactType and number-to-name
		// entries from sp.
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Must run before the adapter is built, because the adapter constructor calls getSortKey
		// on mCursor.
		getContactCursor(mSdkVersion);
		myAdapter = new ContactsCursorAdapter(ContactActivity.this,
				R.layout.contactview, mCursor, new String[] { Contacts.DISPLAY_NAME,
						Contacts.PHOTO_ID }, new int[] { R.id.contactitem_nick,
						R.id.contactitem_catalog });
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row's tags, set in bindView, carry the contact id, name and HAS_PHONE_NUMBER
				// flag on the detail view.
				holder = (ViewHolder) v.getTag();
				// Picking mode: the screen was opened only to choose a number. All phone rows of
				// the contact are loaded, each with a label.
				if (sp.getInt("contactType", 0) == 1) {// 获取意图主界面跳到的联系人界面的标志
					String contactId = holder.detail.getTag(R.string.contactID)
							.toString();
					int phoneCount = Integer.parseInt(holder.detail.getTag(
							R.string.phoneCount).toString());
					if (phoneCount == 0) {
						Tools.myToast(ContactActivity.this, "没有该联系人的号码",
								R.drawable.toast_net);
					} else {
						String phoneNumber = "";
						ArrayList<String> number = new ArrayList<String>();
						ArrayList<String> label = new ArrayList<String>();
						// Queries the phone data rows whose contact id equals the tagged id,
						// concatenated into the selection.
						Cursor phones = getContentResolver().query(
								Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = " + contactId, null, null);
						if (phones.moveToFirst()) {
							do {
								// data1 holds the number, data2 its type and data3 a custom label;
								// each number is normalized by filterUnNumber.
								phoneNumber = filterUnNumber(phones.getString(phones
										.getColumnIndex("data1")));
								number.add(phoneNumber);
								String phoneNumberLabel;
								int type = phones.getInt(phones
										.getColumnIndex("data2"));
								// Known types map to fixed labels; TYPE_CUSTOM uses the stored
								// label text; every other type falls back to the main-line label.
								if (type == Phone.TYPE_HOME) {
									phoneNumberLabel = "住宅";
								} else if (type == Phone.TYPE_MOBILE) {
									phoneNumberLabel = "手机";
								} else if (type == Phone.TYPE_OTHER) {
									phoneNumberLabel = "其他";
								} else if (type == Phone.TYPE_FAX_WORK) {
									phoneNumberLabel = "单位传真";
								} else if (type == Phone.TYPE_FAX_HOME) {
									phoneNumberLabel = "住宅传真";
								} else if (type == Phone.TYPE_PAGER) {
									phoneNumberLabel = "寻呼机";
								} else if (type == Phone.TYPE_WORK) {
									phoneNumberLabel = "单位";
								} else if (type == Phone.TYPE_CUSTOM) {
									phoneNumberLabel = phones.getString(phones
											.getColumnIndex("data3"));
								} else {
									phoneNumberLabel = "总机";
								}
								label.add(phoneNumberLabel);
							} while (phones.moveToNext());
						}
						phones.close();
						// With exactly one number, phoneNumber still holds it from the loop. It is
						// saved as "phoneNumber", along with a number→name entry that setCallEvent
						// later uses for names. contactType is reset to 0 so the next open is
						// browsing mode. Two or more numbers open a choice dialog instead.
						if (number.size() == 1) {
							Editor edit = sp.edit();
							edit.putString("phoneNumber", phoneNumber);
							edit.putString(phoneNumber, holder.tvNick.getText()
									.toString());
							edit.putInt("contactType", 0);
							edit.commit();
							finish();
						} else {
							SLog.out("do choose");
							chooseNumber(number, label);
						}
					}
				} else {
					// Browsing mode: opens the detail screen with the contact's id, name and phone
					// flag.
					Intent intent = new Intent(ContactActivity.this,
							ContactInActivity.class);
					intent.putExtra("contactID", holder.detail
							.getTag(R.string.contactID).toString());
					intent.putExtra("contactName", holder.detail
							.getTag(R.string.contactName).toString());
					intent.putExtra("phoneCount", Integer.parseInt(holder.detail
							.getTag(R.string.phoneCount).toString()));
					startActivity(intent);
				}
			}
		});
		indexBar.setOnTouchingLetterChangedListener(new LetterListViewListener());

		search_input = (EditText) findViewById(R.id.search_input);
		search_input.addTextChangedListener(new TextChangedListener());
	}

	/**
	 * 根据sdk版本选取联系人
	 * 
	 * @param mSdkVersion
	 */
	private void getContactCursor(int mSdkVersion) {
		// API 7 orders by display name; all other levels order by sort_key. On a device matched by
		// isHuaWeiPhone with API 10 or lower, the query first adds "accounts=1" and repeats it
		// without that condition if it throws.
		if (mSdkVersion == 7) {
			mCursor = getContentResolver().query(Contacts.CONTENT_URI, null,
					"has_phone_number>0", null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		} else if (isHuaWeiPhone()) {
			if (mSdkVersion <= 10) {
				try {
					mCursor = getContentResolver().query(
							Contacts.CONTENT_URI,
							null,
							"has_phone_number>0 and accounts=1", null,
							"sort_key COLLATE LOCALIZED ASC");
				} catch (Exception e) {
					mCursor = getContentResolver().query(Contacts.CONTENT_URI,
							null, "has_phone_number>0", null,
							"sort_key COLLATE LOCALIZED ASC");
				}
			} else if (mSdkVersion > 10) {
				mCursor = getContentResolver().query(Contacts.CONTENT_URI, null,
						"has_phone_number>0", null,
						"sort_key COLLATE LOCALIZED ASC");
			}

		} else {
			mCursor = getContentResolver().query(Contacts.CONTENT_URI, null,
					"has_phone_number>0", null,
					"sort_key COLLATE LOCALIZED ASC");
		}
	}

	/**
	 * 获取给定字符串的首字母
	 * 
	 * @param name
	 * @return
	 */
	private String getFirstLetter(String name) {
		// Returns the uppercased first character when it is an ASCII letter, otherwise "#".
		// Examples: "  bob" → "B", "7ab" → "#", null or blank → "#".
		String letter = "#";
		if (name == null) {
			return letter;
		}
		if (name.trim().length() == 0) {
			return letter;
		}
		name = name.trim().substring(0, 1);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(name).matches()) {
			letter = name.toUpperCase();
		}
		return letter;
	}

	/**
	 * 选择对方的某一个号码，
	 * 
	 * @param numbers
	 */

	public void chooseNumber(ArrayList<String> numbers,
			ArrayList<String> labels) {
		// Copies both lists into arrays by index. onItemClick builds them in step, so they have
		// equal sizes.
		String[] phoneNumber = new String[numbers.size()];
		String[] phoneLabel = new String[labels.size()];
		for (int j = 0; j < numbers.size(); j++) {
			phoneNumber[j] = numbers.get(j);
			phoneLabel[j] = labels.get(j);
		}
		// Passes mode 1 and no handler. chooseNumberFunction instead passes 2 and callHandler, so
		// the picked number comes back to tryCall.
		dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber,
				phoneLabel, holder.tvNick.getText().toString(), 1);
		dialog.show();
	}

	/*
	 * 拨号时选择号码
	 */
	public void chooseNumberFunction(ArrayList<String> numbers,
			ArrayList<String> labels) {
		String[] phoneNumber = new String[numbers.size()];
		String[] phoneLabel = new String[labels.size()];
		for (int j = 0; j < numbers.size(); j++) {
			phoneNumber[j] = numbers.get(j);
			phoneLabel[j] = labels.get(j);
		}
		dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber,
				phoneLabel, holder.tvNick.getText().toString(), 2, callHandler);
		dialog.show();
	}

	// Both numbers must be exactly 11 characters and must differ. The stored password is hex text;
	// it is turned into bytes and decrypted with TEA before being passed, with the account, to
	// CallTask. The progress dialog opens before the task runs and is closed in mHandler.
	protected void tryCall(String calledNum) {
		calleeNum = sp.getString("callee", "");
		if (calleeNum.length() == 11 && calledNum.length() == 11) {
			if (calleeNum.equals(calledNum)) {
				Tools.myToast(ContactActivity.this, "主叫与被叫相同，请修改",
						R.drawable.toast_net);
				return;
			}
			calledNumber = calledNum;
			progressDialog = ProgressDialog
					.show(ContactActivity.this, "",
							getResources().getString(R.string.request_dial), true);
			progressDialog.setCancelable(true);
			String pwd = shared.getString("password", "");
			TEA tea = new TEA();
			pwd = tea.decryptByTea(Tools.hexStringToBytes(pwd));
			new CallTask(ContactActivity.this, shared.getString("account", ""),
					pwd, calleeNum, calledNum, mHandler).execute();
		} else {
			Tools.myToast(ContactActivity.this, "请输入正确的手机号码",
					R.drawable.toast_net);
			SLog.out(calleeNum + "   " + calledNum);
		}

	}

	/**
	 * 过滤电话号码
	 * 
	 * @param number
	 * @return
	 */

	public static String filterUnNumber(String number) {
		// If splitting on "+86" gives exactly two parts, the part after it is kept; otherwise a
		// leading "86" is dropped when the length is at least 3. Then "%20" and "%2B86" are
		// removed, followed by every non-digit. Examples: "+86 138-0000-0000" → ["", "
		// 138-0000-0000"] → "13800000000"; "8613800000000" → "13800000000". A null argument throws
		// at split.
		String phoneNumber = number;
		String[] phone_str = phoneNumber.split("\\+86");
		if (phone_str.length == 2) {
			phoneNumber = phone_str[1];
		} else {
			if (phoneNumber.length() >= 3
					&& phoneNumber.substring(0, 2).equals("86")) {
				phoneNumber = phoneNumber.substring(2);
			}
		}
		phoneNumber = phoneNumber.replaceAll("%20", "").replaceAll("%2B86", "");
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(phoneNumber);
		return m.replaceAll("").trim();
	}

	/**
	 * 获取SortKey
	 * 
	 * @param cursor
	 */

	private void getSortKey(Cursor cursor) {
		// Walks the whole cursor once and records a position whenever the letter differs from the
		// previous row's. Example: letters A, A, B, # at rows 0–3 give {0:"A", 2:"B", 3:"#"}. A
		// letter that reappears after another letter gets a second entry. The cursor is left after
		// its last row.
		String key = "";
		String beforeKey = "";
		mSectionPosition.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (mSdkVersion == 7) {
				key = getFirstLetter(cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME)));
			} else {
				key = getFirstLetter(cursor.getString(cursor
						.getColumnIndex("sort_key")));
			}
			if (!key.equals(beforeKey)) {
				mSectionPosition.put(cursor.getPosition(), key);
				beforeKey = key;
			}
			cursor.moveToNext();
		}
	}

	/*
	 * 在主界面添加联系人通话记录
	 */
	public void setCallEvent() {
		// Looks for a stored record with the same caller and called numbers. If one exists, it is
		// deleted and replaced by a record with times+1 and the new timestamp prefixed to the
		// history with "##". Example: times 2, record "T1" → times 3, record "T2##T1". If none
		// exists, a record with times 1 is saved. A side equal to the account is named "我";
		// otherwise the name comes from sp under that number, or is the number itself.
		db = ((AnycallApplication) getApplication()).getFinalDb();
		recordList = db.findAll(CallEvent.class);
		CallEvent eventNew = new CallEvent();
		boolean isNew = true;
		DateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
		for (int i = 0; i < recordList.size(); i++) {
			CallEvent event = recordList.get(i);
			if (event.getCallNum().equals(calleeNum)
					&& event.getCalledNum().equals(calledNumber)) {
				isNew = false;
				event.getCallName();
				event.getCalledName();
				String callNum = event.getCallNum();
				String calledNum = event.getCalledNum();
				int times = event.getTimes();
				String record = event.getRecord();
				db.delete(recordList.get(i));
				recordList.remove(i);
				String callName1;
				if (calleeNum.equals(shared.getString("account", ""))) {
					callName1 = "我";
				} else {
					callName1 = sp.getString(calleeNum, calleeNum);
				}
				String calledName1;
				if (calledNum.equals(shared.getString("account", ""))) {
					calledName1 = "我";
				} else {
					calledName1 = sp.getString(calledNum, calledNum);
				}
				eventNew.setCallName(callName1);
				eventNew.setCalledName(calledName1);
				eventNew.setCallNum(callNum);
				eventNew.setCalledNum(calledNum);
				eventNew.setTimes(times + 1);
				eventNew.setCallTime(new Date());
				eventNew.setRecord(format.format(new Date()) + "##" + record);
				db.save(eventNew);
			}
		}
		if (isNew) {
			callEvent = new CallEvent();
			if (calleeNum.equals(shared.getString("account", ""))) {
				callEvent.setCallName("我");
			} else {
				callEvent.setCallName(sp.getString(calleeNum, calleeNum));
			}
			if (calledNumber.equals(shared.getString("account", ""))) {
				callEvent.setCalledName("我");
			} else {
				callEvent.setCalledName(sp.getString(calledNumber, calledNumber));
			}
			callEvent.setCallNum(calleeNum);
			callEvent.setCalledNum(calledNumber);
			callEvent.setTimes(1);
			callEvent.setCallTime(new Date());
			callEvent.setRecord(format.format(new Date()));
			db.save(callEvent);
		}


	}

	private boolean isHuaWeiPhone() {
		return android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei");
	}

	/**
	 * 按两次返回键退出程序
	 */


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In picking mode, back resets contactType and finishes without choosing. Otherwise the
		// first press sets isExit, shows a toast and starts the reset timer, and a second press
		// before the reset finishes the activity. The method returns false for every key without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sp.getInt("contactType", 0) == 1) {
				sp.edit().putInt("contactType", 0).commit();
				this.finish();
			} else {
				if (!isExit) {
					isExit = true; // 准备退出
					Tools.myToast(this, "再按一次退出", Toast.LENGTH_SHORT);
					if (!hasTask) {
						hasTask = true;
						beginNextTask();
					}
				} else {
					this.finish();
				}

			}
		}
		return false;
	}

	// Cancels any pending reset task and schedules a new one that clears both flags after 2000 ms
	// on the timer thread.
	private void beginNextTask() {
		if (task != null)
			task.cancel();
		task = new TimerTask() {
			@Override
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		tExit.schedule(task, 2000);
	}

	/**
	 * 通讯录联系人适配器
	 * 
	 */
	private class ContactsCursorAdapter extends SimpleCursorAdapter {
		private Cursor cursor;

		/**
		 * Rebuilds mSectionPosition from the given cursor during construction, so every new
		 * adapter (onCreate, cleared search) starts with fresh headers.
		 */
		public ContactsCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			cursor = c;
			getSortKey(cursor);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Stores the id, name and phone flag as tags on the detail view, keyed by string
			// resource ids, so the click listeners can read them back from the view. The catalog
			// header is shown only on positions recorded in mSectionPosition.
			holder = (ViewHolder) view.getTag();
			String contactId = cursor.getString(cursor.getColumnIndex("_id"));
			holder.detail.setTag(R.string.contactID, contactId);
			view.setTag(holder);
			String contactName = cursor.getString(cursor
					.getColumnIndex(Contacts.DISPLAY_NAME));
			holder.detail.setTag(R.string.contactName, contactName);
			setViewText(holder.tvNick, contactName);

			String sortkey = mSectionPosition.get(cursor.getPosition());
			if (sortkey != null) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				setViewText(holder.tvCatalog, sortkey);
			} else {
				holder.tvCatalog.setVisibility(View.GONE);
			}
			int phoneCount = cursor.getInt(cursor
					.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			holder.detail.setTag(R.string.phoneCount, phoneCount);
			holder.detail.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,
							ContactInActivity.class);
					intent.putExtra("contactID", v.getTag(R.string.contactID)
							.toString());
					intent.putExtra("contactName", v.getTag(R.string.contactName)
							.toString());
					intent.putExtra("phoneCount",
							Integer.parseInt(v.getTag(R.string.phoneCount).toString()));
					startActivity(intent);
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// super.newView inflates the row layout; the holder is attached as its tag so bindView
			// can skip the findViewById calls.
			View view = super.newView(context, cursor, parent);
			holder = new ViewHolder();
			holder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.tvCatalog = (TextView) view
					.findViewById(R.id.contactitem_catalog);
			holder.detail = (TextView) view.findViewById(R.id.detail);
			view.setTag(holder);
			return view;
		}

	}

	static class ViewHolder {
		TextView tvNick;
		TextView tvCatalog;
		TextView detail;
	}

	// ********************************************************
	/**
	 * listView索引器
	 * 
	 */
	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// When several positions hold the letter, the one seen last in HashMap iteration wins.
			// The overlay shows the letter, and any pending hide is removed before a new 1500 ms
			// hide is posted, so rapid touches keep the overlay visible.
			int position = -1;
			if (!mIsSearch && mSectionPosition.containsValue(s)) {
				for (Integer key : mSectionPosition.keySet()) {
					if (s.equals(mSectionPosition.get(key))) {
						position = key;
					}
				}
				mListView.setSelection(position);// 选择到首字母出现的位置
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	// *******************************************************

	// **************************************************
	/**
	 * 文本框改变监听
	 * 
	 */
	private class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable e) {
			// Empty text restores the full list through a new adapter over mCursor, which also
			// rebuilds the sections. Otherwise the previous search cursor is closed and contacts
			// are filtered by name through CONTENT_FILTER_URI.
			String key = e.toString().trim();
			int sdkVersion = Integer
					.parseInt(android.os.Build.VERSION.SDK);
			if (key.equals("")) {
				mIsSearch = false;
				if (mCursor2 != null) {
					mCursor2.close();
				}
				search_none.setVisibility(View.INVISIBLE);
				myAdapter = new ContactsCursorAdapter(ContactActivity.this,
						R.layout.contactview, mCursor, new String[] {
								Contacts.DISPLAY_NAME, Contacts.PHOTO_ID },
						new int[] { R.id.contactitem_nick, R.id.contactitem_catalog });
				mListView.setAdapter(myAdapter);

			} else {
				if (mCursor2 != null) {
					mCursor2.close();
				}
				// Below API 11, if the key passes isGlobalPhoneNumber and the name search is
				// empty, the phone table is searched with LIKE "%key%". The flag then stays true,
				// so the adapter reads CONTACT_ID and fixes phoneCount to 1.
				if (sdkVersion == 7) {
					mIsSearch = true;
					mIsBelowHoneycomb = true;
					Uri uri = Uri.withAppendedPath(
							Contacts.CONTENT_FILTER_URI, key);// 按名称查找联系人
					mCursor2 = getContentResolver().query(uri, null,
							"has_phone_number>0", null,
							Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
					// 若按名称无法查找，则按号码查找联系人
					if (PhoneNumberUtils.isGlobalPhoneNumber(key)
							&& (mCursor2.getCount() == 0)) {
						mCursor2.close();
						mCursor2 = getContentResolver().query(Phone.CONTENT_URI,
								null, "data1 like ?", new String[] { "%" + key + "%" }, null);
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2, R.layout.contactview,
								mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					} else {
						mIsBelowHoneycomb = false;
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2, R.layout.contactview,
								mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					}

				} else if (sdkVersion < 11) {
					mIsSearch = true;
					mIsBelowHoneycomb = true;
					Uri uri = Uri.withAppendedPath(
							Contacts.CONTENT_FILTER_URI, key);// 按名称查找联系人
					mCursor2 = getContentResolver().query(uri, null,
							"has_phone_number>0", null,
							"sort_key COLLATE LOCALIZED ASC");
					if (PhoneNumberUtils.isGlobalPhoneNumber(key)
							&& (mCursor2.getCount() == 0)) {
						mCursor2.close();
						mCursor2 = getContentResolver().query(Phone.CONTENT_URI,
								null, "data1 like ?", new String[] { "%" + key + "%" }, null);
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2, R.layout.contactview,
								mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					} else {
						mIsBelowHoneycomb = false;
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2, R.layout.contactview,
								mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					}

				} else {
					// From API 11 up, only the name filter is used, and rows always come from the
					// contacts table.
					mIsSearch = true;
					mIsBelowHoneycomb = false;
					Uri uri = Uri.withAppendedPath(
							Contacts.CONTENT_FILTER_URI, key);// 按名称查找联系人
					mCursor2 = getContentResolver().query(uri, null,
							"has_phone_number>0", null,
							"sort_key COLLATE LOCALIZED ASC");
					SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
							ContactActivity.this, mCursor2, R.layout.contactview,
							mIsBelowHoneycomb);
					mListView.setAdapter(searchContactsByNameAdapter);
				}
			}

			// Shows the no-result text only when the search cursor is open and empty. After
			// clearing, mCursor2 is closed, so this block is skipped and the text was already
			// hidden above.
			if (mCursor2 != null) {
				if (!mCursor2.isClosed()) {
					if (mCursor2.getCount() == 0) {

						search_none.setVisibility(View.VISIBLE);
					} else {

						search_none.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	private EditText search_input;
	// Clicks on the add icon are routed to addContact.
	@ViewInject(click = "addContact", id = R.id.add)
	ImageView add;

	/**
	 * 为手机通讯录添加通讯录联系人
	 * 
	 * @param v
	 */
	public void addContact(View v) {
		// Each setType call replaces the previous type, so the insert intent leaves carrying only
		// the last one.
		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/contact");
		it.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		it.setType("vnd.android.cursor.dir/person");
		startActivity(it);
	}

	/**
	 * 按姓名或是号码查找联系人
	 * 
	 * 
	 */
	private class SearchLocalContactsAdapter extends CursorAdapter {
		private int mLayoutId;
		private String[] mNicks;
		/**
		 * True when the cursor comes from the phone table: the id is read from CONTACT_ID and
		 * phoneCount is fixed to 1. Otherwise the cursor holds contacts, with _id and
		 * HAS_PHONE_NUMBER.
		 */
		private boolean mIsBelowHoneycomb;

		public SearchLocalContactsAdapter(Context context, Cursor c, int layout,
				boolean isBelowHoneycomb) {
			super(context, c);
			mLayoutId = layout;
			mIsBelowHoneycomb = isBelowHoneycomb;
			setmNicks(ContactActivity.nicks);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			System.out.println("newView");
			ViewHolder holder = new ViewHolder();
			// Inflates with no parent, and tags a new holder local to this adapter rather than the
			// shared static one.
			View view = LayoutInflater.from(context).inflate(mLayoutId, null);
			holder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.tvCatalog = (TextView) view
					.findViewById(R.id.contactitem_catalog);
			holder.detail = (TextView) view.findViewById(R.id.detail);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			System.out.println("bindView");
			ViewHolder holder = (ViewHolder) view.getTag();
			String contactName = cursor.getString(cursor
					.getColumnIndex(Contacts.DISPLAY_NAME));
			holder.tvNick.setText(contactName);
			// Search results never show section headers.
			holder.tvCatalog.setVisibility(View.GONE);
			holder.detail.setTag(R.string.contactName, contactName);
			String contactId;
			if (mIsBelowHoneycomb) {
				contactId = cursor.getString(cursor
						.getColumnIndex(Phone.CONTACT_ID));
			} else {
				contactId = cursor.getString(cursor.getColumnIndex("_id"));
			}
			holder.detail.setTag(R.string.contactID, contactId);
			int phoneCount;
			if (!mIsBelowHoneycomb) {
				phoneCount = cursor.getInt(cursor
						.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			} else {
				phoneCount = 1;
			}
			holder.detail.setTag(R.string.phoneCount, phoneCount);
			// Same tag-based detail navigation as the main adapter.
			holder.detail.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,
							ContactInActivity.class);
					intent.putExtra("contactID", v.getTag(R.string.contactID)
							.toString());
					intent.putExtra("contactName", v.getTag(R.string.contactName)
							.toString());
					intent.putExtra("phoneCount",
							Integer.parseInt(v.getTag(R.string.phoneCount).toString()));
					startActivity(intent);
				}
			});
		}

		public String[] getmNicks() {
			return mNicks;
		}

		public void setmNicks(String[] mNicks) {
			this.mNicks = mNicks;
		}

	}
}
