/*
 * Shows the device's contacts in one list with starred contacts first and a header at the start of
 * each letter section, and lets the user pick one phone number for TimedCallContextActivity.
 * onCreate and onResume use getContactCursor to build a MergeCursor of starred rows followed by
 * unstarred rows. getSortKey then fills the shared mSectionPosition map, which
 * ContactsCursorAdapter reads to place headers and the side letter bar reads to jump to a section.
 * Typing in the search box swaps in SearchLocalContactsAdapter over a filtered cursor held in
 * mCursor2, and clearing the box restores the full list. Tapping a contact loads its numbers and
 * cleans each with filterUnNumber. A single number is stored in
 * TimedCallContextActivity.SelectNumber and the activity finishes; with several numbers a chooser
 * dialog opens.
 */
package com.bradano.anycall.timecall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.activitys.BaseFinalActivity;
import com.bradano.anycall.db.CallEvent;
import com.bradano.anycall.message.MyActivityManager;
import com.bradano.anycall.ui.LetterListView;
import com.bradano.anycall.ui.MyContactDialog;
import com.bradano.anycall.ui.MyContactLongPressDialog;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择联系人
 */
public class SelectContactsActivity extends BaseFinalActivity implements
		AbsListView.OnScrollListener {
	/**
	 * ContactsCursorAdapter.newView and bindView both assign this shared holder. Click listeners
	 * read the field when the click happens, not when the row was bound.
	 */
	private static ViewHolder holder;
	private static String[] nicks;
	/**
	 * This flag and hasTask are reset to false by the timer task that beginNextTask schedules.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	@ViewInject(click = "addContact" , id = R.id.add)
	Button add;
	@ViewInject(click = "ContactFinish" , id = R.id.charge_back_bt)
	Button charge_back_bt;
	Context mContext = null;

	private ProgressDialog progressDialog;
	private CallEvent callEvent;
	private FinalDb db;
	private List<CallEvent> recordList;
	private String mAccount;
	private SharedPreferences shared;
	@ViewInject(id = R.id.MyListView)
	ListView mListView;
	@ViewInject(id = R.id.read_error_rl)
	RelativeLayout read_error_rl;
	/**
	 * Maps the list position of the first row in each section to that section's header: "☆" for
	 * starred contacts, an uppercase letter, or "#". getSortKey rebuilds it, and both
	 * ContactsCursorAdapter.bindView and LetterListViewListener read it.
	 */
	private static HashMap<Integer, String> mSectionPosition;
	@ViewInject(id = R.id.sideBar)
	LetterListView indexBar;
	@ViewInject(id = R.id.overlay)
	TextView overlay;
	private OverlayThread overlayThread;
	private Handler handler;
	private ContactsCursorAdapter myAdapter;
	protected MyContactLongPressDialog myContactdialog;
	/**
	 * Index 0 holds starred contacts and index 1 holds the rest. They are merged into mCursor, and
	 * both are closed together with it in onResume and onDestroy.
	 */
	private Cursor[] cursors;
	private String calledNumber;
	private String calleeNum;
	private boolean mIsBelowHoneycomb;
	private int height;
	private Cursor mCursor;
	/**
	 * onScrollStateChanged sets visible to true while the list flings and SCROLL to true while a
	 * finger drags it. onScroll uses the flags to choose which character the overlay shows.
	 */
	public boolean visible = false;
	public boolean SCROLL = false;

	/**
	 * A value of 7 selects queries and headers based on DISPLAY_NAME; any other value uses
	 * SORT_KEY_PRIMARY.
	 */
	private static int mSdkVersion;
	private EditText search_input;
	/**
	 * Stays true while the search box holds text, so that onResume does not replace the search
	 * results with the full list.
	 */
	private boolean mIsSearch;
	@ViewInject(id = R.id.search_none)
	TextView search_none;

	/**
	 * 弹出dialog
	 */
	private MyContactDialog dialog;
	/**
	 * Holds the cursor behind the current search results. It is closed before each new search,
	 * when the box is cleared, and in onDestroy.
	 */
	private Cursor mCursor2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		MyActivityManager mam = MyActivityManager.getInstance();
		WindowManager wm = this.getWindowManager();
		height = wm.getDefaultDisplay().getHeight();

		// The add-contact button is hidden on this screen, so addContact cannot be reached through
		// it here.
		add.setVisibility(View.GONE);

		// 保存显示的activity
		mam.pushOneActivity(this);

		// The map must exist before the adapter below is built, because the ContactsCursorAdapter
		// constructor calls getSortKey, which clears and fills this map.
		mSectionPosition = new HashMap<Integer, String>();

		mSdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);

		mContext = this;
		handler = new Handler();
		overlayThread = new OverlayThread();

		// 读取当前账号
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		mAccount = shared.getString("account", "");

		// The array must exist before getContactCursor stores the two query cursors in it.
		cursors = new Cursor[2];

		// If any step of querying contacts or building the list throws, read_error_rl is shown,
		// and its button opens the system application settings screen.
		try {
			getContactCursor(mSdkVersion);
			myAdapter = new ContactsCursorAdapter(SelectContactsActivity.this,
					R.layout.contactview, mCursor, new String[] {
							Contacts.DISPLAY_NAME, Contacts.PHOTO_ID },
					new int[] { R.id.contactitem_nick,
							R.id.contactitem_catalog });
			mListView.setAdapter(myAdapter);
			indexBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
			search_input = (EditText) findViewById(R.id.search_input);
			search_input.addTextChangedListener(new TextChangedListener());
			mListView.setOnScrollListener(this);

		} catch (Exception e) {
			final Button read_error_bt = (Button) findViewById(R.id.read_error_bt);
			read_error_rl.setVisibility(View.VISIBLE);
			read_error_bt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");

					SelectContactsActivity.this.startActivity(intent);

				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {

			// During a search the current results are left as they are; otherwise the full list is
			// requeried on every resume.
			if (!mIsSearch) {
				// The old cursors are closed before getContactCursor replaces them, so every
				// resume leaves only one open set of cursors.
				if (mCursor != null) {
					mCursor.close();
				}
				
				if (cursors[0] != null) {
					cursors[0].close();
				}
				if (cursors[1] != null) {
					cursors[1].close();
				}
				this.getContactCursor(mSdkVersion);
				getSortKey(mCursor);
				myAdapter = new ContactsCursorAdapter(
						SelectContactsActivity.this, R.layout.contactview,
						mCursor, new String[] { Contacts.DISPLAY_NAME,
								Contacts.PHOTO_ID }, new int[] {
								R.id.contactitem_nick, R.id.contactitem_catalog });
				mListView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();

				// A successful reload hides the error panel that onCreate may have shown.
				if (read_error_rl.getVisibility() == View.VISIBLE) {
					read_error_rl.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			UiTools.myToast(this, R.string.contactError, Toast.LENGTH_LONG);
		}

	}

	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters that start no section are ignored, so the list does not move for them.
			if (mSectionPosition.containsValue(s)) {
				// 查找首字母为指定关键字的下标
				int position = -1;
				// If the same header were stored under several positions, the position kept would
				// be the last match in HashMap iteration order.
				for (Iterator<Integer> i = mSectionPosition.keySet().iterator(); i.hasNext();) {
					Integer key = i.next();
					String value = mSectionPosition.get(key);
					if (s.equals(value)) {
						position = key;
					}
				}
				mListView.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting a new one restarts the timer, so the
				// overlay stays visible for 1500 ms after the last letter touched.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * 创建搜索用适配器
	 */
	private class SearchLocalContactsAdapter extends CursorAdapter {
		private int mLayoutId;
		private String[] mNicks;
		/**
		 * True only when the cursor comes from the phone-number table fallback. In that case the
		 * contact id is read from Phone.CONTACT_ID and the number count is fixed at 1. Otherwise
		 * the id comes from Contacts._ID and the count from HAS_PHONE_NUMBER.
		 */
		private boolean mIsBelowHoneycomb;

		public SearchLocalContactsAdapter(Context context, Cursor c, int layoutId, boolean isBelowHoneycomb) {
			super(context, c);
			this.mLayoutId = layoutId;
			this.mIsBelowHoneycomb = isBelowHoneycomb;
			this.setmNicks(nicks);
			System.out.println("---------搜索------------Adapter------------");
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			SLog.out("newView");
			ViewHolder holder = new ViewHolder();

			View view = LayoutInflater.from(context).inflate(mLayoutId, null);

			holder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			// Both detail and tvNick point to the same name view, so the click listener set on
			// detail makes the name text the tap target.
			holder.detail = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.contact_rl_hade = (RelativeLayout) view.findViewById(R.id.contact_rl_hade);
			holder.contactitem_layout = (LinearLayout) view.findViewById(R.id.contactitem_layout);

			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			SLog.out("bindView");
			final ViewHolder holder = (ViewHolder) view.getTag();
			String nick = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			holder.tvNick.setText(nick);
			// Search results show no section headers.
			holder.tvCatalog.setVisibility(View.GONE);
			holder.contact_rl_hade.setVisibility(View.GONE);

			// Name, id and number count are stored as keyed tags because the cursor will have
			// moved on by the time the row is tapped.
			holder.detail.setTag(R.string.contactName, nick);
			String id;
			int phoneCount;
			if (mIsBelowHoneycomb) {
				id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			} else {
				id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			}
			holder.detail.setTag(R.string.contactID, id);

			if (!mIsBelowHoneycomb) {
				phoneCount = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			} else {
				// Each row of the phone table is itself a number, so at least one number is
				// assumed.
				phoneCount = 1;
			}
			holder.detail.setTag(R.string.phoneCount, phoneCount);

			holder.detail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("---------搜索------------Adapter----item--------");
					String ContactID = v.getTag(R.string.contactID)
							.toString();
					String contactName = v.getTag(R.string.contactName)
							.toString();

					int phoneCount = Integer.parseInt(v.getTag(
							R.string.phoneCount).toString());

					// A contact with no numbers gets a toast, and then the check further down
					// finishes the activity.
					if (phoneCount == 0) {
						Tools.myToast(SelectContactsActivity.this, "没有该联系人的号码", R.drawable.toast_net);
					} else {
						// 根据Contact_ID查询该联系人的所有电话号码
						ArrayList<String> number = new ArrayList<String>();
						ArrayList<String> label = new ArrayList<String>();
						// Loads every phone row belonging to the tapped contact. Each number is
						// cleaned by filterUnNumber and paired with a label at the same index.
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + ContactID, null, null);
						int phoneType = -1;
						String phoneNumber = "";
						String phoneNumberLabel = "";
						if (phones.moveToFirst()) {
							do {
								phoneNumber = filterUnNumber(phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
								number.add(phoneNumber);

								phoneType = phones
										.getInt(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								// Type 0 is a custom type, so its label comes from the LABEL
								// column. Any type not listed here falls back to the default
								// label.
								switch (phoneType) {
								case 0:
									phoneNumberLabel = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
									phoneNumberLabel = "住宅";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
									phoneNumberLabel = "手机";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
									phoneNumberLabel = "单位";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
									phoneNumberLabel = "单位传真";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
									phoneNumberLabel = "住宅传真";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
									phoneNumberLabel = "寻呼机";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
									phoneNumberLabel = "其他";
									break;
								default:
									phoneNumberLabel = "总机";
								}
								label.add(phoneNumberLabel);

							} while (phones.moveToNext());

						}
						phones.close();

						// 弹出获取电话号码的窗口
						if (number.size() == 1) {
							TimedCallContextActivity.SelectNumber = number.get(0);
							finish();
						} else {
							SLog.out("do choose");
							chooseNumber(number, label, v.getTag(R.string.contactName).toString());
						}

					}
					if (phoneCount == 0) {
						finish();
					}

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

	/**
	 * Copies the two parallel lists into arrays for MyContactDialog. They are the same length
	 * because each loop pass above adds one entry to each list.
	 */
	public void chooseNumber(ArrayList<String> number, ArrayList<String> label, String contactName) {
		String[] phoneNumber = new String[number.size()];
		String[] phoneLabel = new String[label.size()];
		for (int i = 0; i < number.size(); i++) {
			phoneNumber[i] = number.get(i);
			phoneLabel[i] = label.get(i);
		}
		// 实例化自定义MyDialog
		dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber, phoneLabel, contactName, 4);
		dialog.show();
	}

	/**
	 * data must not be null, because trim is called on it unconditionally. Example: "+86
	 * 138-0013-8000" loses its space, dashes and "+" to become "8613800138000", then the "86"
	 * prefix is removed, giving "13800138000". At most one prefix is removed, tested in the order
	 * shown, so any number that begins with 86 loses those two digits.
	 */
	public static String filterUnNumber(String data) {
		// 针对国内情况，剔除86、17951、12593、17911、0086等前缀，号码中间有可能有-符号
		String number = data.trim().replaceAll("%20", "").replaceAll("%2B86",
				"").replaceAll(" ", "").replaceAll("[- ]", "").replace("+",
				"");

		// 去掉前缀
		if (!TextUtils.isEmpty(number)) {
			if (number.startsWith("86")) {
				number = number.substring(2);
			} else if (number.startsWith("17951")) {
				number = number.substring(5);
				// 剔除12593
			} else if (number.startsWith("12593")) {
				number = number.substring(5);
				// 剔除17911
			} else if (number.startsWith("17911")) {
				number = number.substring(5);
			} else if (number.startsWith("0086")) {
				number = number.substring(4);
			}
		}
		// When Tools.isTelLeagal accepts the number, anything longer than 12 characters is cut to
		// its last 12; otherwise anything longer than 11 is cut to its last 11.
		if (Tools.isTelLeagal(number)) {
			if (number.length() >= 12) {
				// 取最后12个数字
				number = number.subSequence(number.length() - 12, number.length()).toString();
			}
		} else {
			if (number.length() >= 11) {
				// 取最后11个数字
				number = number.subSequence(number.length() - 11, number.length()).toString();
			}
		}
		// 只允许数字
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);

		Matcher m = p.matcher(number);

		// The final pass removes any non-digit characters that remain, such as letters, '*' or
		// '#'.
		return m.replaceAll("").trim();
	}

	/**
	 * 获取sort key的首个字符，如果是英文字母就直接返回，否则返回#。
	 */
	private String getFirstLetter(String sortKeyString) {
		// Examples: "zhang" gives "Z", "9x" gives "#", and null or whitespace-only input gives
		// "#".
		String letter = "#";
		if (sortKeyString == null) {
			return letter;
		}

		if (sortKeyString.trim().length() == 0) {
			return letter;
		}

		// 获取第一个字符
		String firstString = sortKeyString.trim().substring(0, 1);
		// 匹配
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(firstString).matches()) {
			// 是字母的话
			letter = firstString.toUpperCase();
		}

		return letter;
	}

	/**
	 * Walks the whole cursor from its first row and records a position only when the header
	 * changes. Example: for rows starred, starred, Alice, Amy, Bob the map becomes {0:"☆", 2:"A",
	 * 4:"B"}. Because l starts as "" and a header is never empty, row 0 always gets a header. The
	 * cursor must not be null, and it is left after its last row.
	 */
	private void getSortKey(Cursor cursor) {
		String l = "";
		mSectionPosition.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String column1;
			if (mSdkVersion == 7) {
				column1 = cursor.getString(cursor
						.getColumnIndex(Contacts.STARRED));
				if ("1".equals(column1)) {
					column1 = "☆";
				} else {
					column1 = getFirstLetter(
							cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME))).trim();
				}

			} else {
				column1 = cursor.getString(cursor
						.getColumnIndex(Contacts.STARRED));

				if ("1".equals(column1)) {
					column1 = "☆";
				} else {
					column1 = getFirstLetter(
							cursor.getString(cursor.getColumnIndex(Contacts.SORT_KEY_PRIMARY))).trim();
				}
			}
			if (!column1.equals(l)) {
				mSectionPosition.put(cursor.getPosition(), column1);
				l = column1;
			}
			cursor.moveToNext();
		}

	}
	
	/**
	 * Compares Build.MANUFACTURER with one fixed vendor name, ignoring case.
	 */
	private boolean isHuaWeiPhone() {
		if(android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
			return true;
		}
		
		return false;
	}

	/**
	 * Splits contacts into starred (STARRED>0) and unstarred (STARRED=0) queries, each sorted with
	 * locale collation, and merges them so the "☆" section comes first. On the vendor branch at
	 * levels up to 10, a failed query falls back to a single cursor of contacts that have numbers,
	 * with no starred split. In that case cursors may still hold whatever was assigned before the
	 * failure.
	 */
	private void getContactCursor(int mSdkVersion) {
		if (mSdkVersion == 7) {
			cursors[0] = getContentResolver().query(Contacts.CONTENT_URI, null,
					Contacts.STARRED + ">0", null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			cursors[1] = getContentResolver().query(Contacts.CONTENT_URI, null,
					Contacts.STARRED + "=0", null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			mCursor = new MergeCursor(cursors);
		} else {
			if(isHuaWeiPhone()){
				if (mSdkVersion <= 10) {
					try {
						cursors[0] = getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.STARRED + ">0", null,
								Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
						cursors[1] = getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.STARRED + "=0", null,
								Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
						mCursor = new MergeCursor(cursors);
					} catch (final Exception e) {
						mCursor = getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + ">0", null,
								Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
					}
				} else if (mSdkVersion > 10){
					cursors[0] = getContentResolver().query(Contacts.CONTENT_URI,
							null, Contacts.STARRED + ">0", null,
							Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
					cursors[1] = getContentResolver().query(Contacts.CONTENT_URI,
							null, Contacts.STARRED + "=0", null,
							Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
					mCursor = new MergeCursor(cursors);
				}
			}else{
				cursors[0] = getContentResolver().query(Contacts.CONTENT_URI,
						null, Contacts.STARRED + ">0", null,
						Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
				cursors[1] = getContentResolver().query(Contacts.CONTENT_URI,
						null, Contacts.STARRED + "=0", null,
						Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
				mCursor = new MergeCursor(cursors);
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			if (visible) {
				// While flinging, the overlay shows the first character of the top visible
				// contact's name.
				MergeCursor Cursor = (MergeCursor) mListView.getItemAtPosition(firstVisibleItem);
				// 取得联系人名字
				int nameFieldColumnIndex = Cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				String str = Cursor.getString(nameFieldColumnIndex);
				String text = str.substring(0, 1);
				overlay.setText(text);
				overlay.setVisibility(View.VISIBLE);
			}
			// While dragging, the overlay shows the second character of the name, or the first if
			// the name is one character long. For "Amy", dragging shows "m" and flinging shows
			// "A".
			if (SCROLL) {
				MergeCursor c = (MergeCursor) mListView.getItemAtPosition(firstVisibleItem);
				int nameFieldColumnIndex = c.getColumnIndex(Contacts.DISPLAY_NAME);
				String text = null;
				String str = c.getString(nameFieldColumnIndex);
				if (str.length() < 2) {
					text = str.substring(0, 1);
					overlay.setText(text);
					overlay.setVisibility(View.VISIBLE);
				} else {
					text = str.substring(1, 2);
					overlay.setText(text);
					overlay.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			visible = false;
			SCROLL = false;
			overlay.setVisibility(View.GONE);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			visible = false;
			SCROLL = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			visible = true;
			SCROLL = false;
			break;
		default: {
			break;
		}
		}
	}

	/**
	 * Posted on handler, so it runs on the main thread rather than on a thread of its own; all it
	 * does is hide the letter overlay.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * The search adapter fills contact_rl_hade in newView, while ContactsCursorAdapter looks it up
	 * in bindView.
	 */
	static class ViewHolder {
		TextView tvNick;
		TextView tvCatalog;
		RelativeLayout rl_contact_kefu;

		TextView detail;
		LinearLayout contactitem_layout;
		RelativeLayout contact_rl_hade;
	}

	private class ContactsCursorAdapter extends SimpleCursorAdapter {
		private Cursor cursor;

		public ContactsCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			// Calling getSortKey here keeps mSectionPosition in step with whichever cursor the
			// adapter is given, including when the full list is restored after a search.
			super(context, layout, c, from, to);
			this.cursor = c;

			getSortKey(cursor);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			holder = (ViewHolder) view.getTag();
			final String ContactID = cursor.getString(cursor
					.getColumnIndex(Contacts._ID));
			holder.contactitem_layout.setTag(R.string.contactID, ContactID);
			view.setTag(holder);

			String contactName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			// Looked up here because newView for this adapter does not fill this field.
			holder.contact_rl_hade = (RelativeLayout) view.findViewById(R.id.contact_rl_hade);
			holder.contactitem_layout.setTag(R.string.contactName, contactName);
			setViewText(holder.tvNick, contactName);

			// Only the first row of each section has a map entry, so only that row shows the
			// header.
			String sortkey = mSectionPosition.get(cursor.getPosition());
			if (sortkey != null) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.contact_rl_hade.setVisibility(View.VISIBLE);

				// Starred contacts get a localized section title instead of the "☆" marker.
				if ("☆".equals(sortkey)) {
					setViewText(
							holder.tvCatalog,
							getResources().getString(R.string.contact_starred));
				} else {
					setViewText(holder.tvCatalog, sortkey);
				}
			} else {
				holder.tvCatalog.setVisibility(View.GONE);
				holder.contact_rl_hade.setVisibility(View.GONE);
			}
			int phoneCount = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			holder.contactitem_layout.setTag(R.string.phoneCount, phoneCount);

			holder.contactitem_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// setTag(Object) replaces only the view's default tag; the keyed tags read
					// next are stored separately and are unaffected.
					v.setTag(holder);
					String ContactID = v.getTag(R.string.contactID).toString();
					String contactName = v.getTag(R.string.contactName).toString();
					int phoneCount = Integer.parseInt(v.getTag(R.string.phoneCount).toString());

					// Unlike in the search adapter, a contact with no numbers here only gets a
					// toast, and the activity stays open.
					if (phoneCount == 0) {
						Tools.myToast(SelectContactsActivity.this, "没有该联系人的号码", R.drawable.toast_net);
					} else {
						// 根据Contact_ID查询该联系人的所有电话号码
						ArrayList<String> number = new ArrayList<String>();
						ArrayList<String> label = new ArrayList<String>();
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + ContactID, null, null);
						int phoneType = -1;
						String phoneNumber = "";
						String phoneNumberLabel = "";
						if (phones.moveToFirst()) {
							do {
								phoneNumber = filterUnNumber(phones.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
								number.add(phoneNumber);

								phoneType = phones.getInt(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								switch (phoneType) {
								case 0:
									phoneNumberLabel = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
									phoneNumberLabel = "住宅";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
									phoneNumberLabel = "手机";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
									phoneNumberLabel = "单位";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
									phoneNumberLabel = "单位传真";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
									phoneNumberLabel = "住宅传真";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
									phoneNumberLabel = "寻呼机";
									break;
								case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
									phoneNumberLabel = "其他";
									break;
								default:
									phoneNumberLabel = "总机";
								}
								label.add(phoneNumberLabel);

							} while (phones.moveToNext());
						}
						phones.close();

						// 弹出获取电话号码的窗口
						if (number.size() == 1) {
							TimedCallContextActivity.SelectNumber = number.get(0);
							finish();
						} else {
							SLog.out("do choose");
							chooseNumber(number, label, v.getTag(R.string.contactName).toString());
						}

					}

				}

			});

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// super.newView inflates the layout passed to the constructor. Here detail is
			// R.id.detail, not the name view.
			View view = super.newView(context, cursor, parent);
			holder = new ViewHolder();
			holder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			holder.detail = (TextView) view.findViewById(R.id.detail);
			holder.contactitem_layout = (LinearLayout) view.findViewById(R.id.contactitem_layout);

			view.setTag(holder);
			return view;
		}

	}

	/**
	 * Cancels any pending reset and schedules a new one, which clears both static flags on the
	 * timer's thread 2000 ms later.
	 */
	private void beginNextTask() {
		if (task != null) {
			task.cancel();
		}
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
	 * A single timer shared by every call to beginNextTask. onDestroy cancels it, and once
	 * cancelled, Timer.schedule throws IllegalStateException.
	 */
	Timer tExit = new Timer();
	TimerTask task;

	@Override
	protected void onDestroy() {
		// Every cursor the activity opened is closed here: the merged list, its two parts, and the
		// search cursor.
		tExit.cancel();
		if (mCursor != null) {
			mCursor.close();
		}
		if (cursors != null) {
			if (cursors[0] != null) {
				cursors[0].close();
			}
			if (cursors[1] != null) {
				cursors[1].close();
			}
		}
		if (mCursor2 != null) {
			mCursor2.close();
		}
		super.onDestroy();
	}

	public void addContact(View v){
        // Each setType call replaces the previous type, so the intent carries only the last MIME
        // type.
        Intent it = new Intent(Intent.ACTION_INSERT);
        it.setType("vnd.android.cursor.dir/contact");
        it.setType("vnd.android.cursor.dir/raw_contact");
        it.setType("vnd.android.cursor.dir/person");
        startActivity(it);
    }
	
	/**
	 * Bound to the back button through the ViewInject click attribute.
	 */
	public void ContactFinish(View v) {
		this.finish();
	}


	private class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			// The SDK level is parsed again on every text change.
			int Version = Integer.parseInt(android.os.Build.VERSION.SDK);
			String str = arg0.toString().trim();
			// Text that is empty after trimming ends the search and rebuilds the adapter over
			// mCursor, which is still open; the new adapter reruns getSortKey.
			if (str.equals("")) {
				mIsSearch = false;
				if (mCursor2 != null) {
					mCursor2.close();
				}

				search_none.setVisibility(View.INVISIBLE);
				myAdapter = new ContactsCursorAdapter(SelectContactsActivity.this, R.layout.contactview, mCursor,
						new String[] { Contacts.DISPLAY_NAME, Contacts.PHOTO_ID }, new int[] { R.id.contactitem_nick,
								R.id.contactitem_catalog });
				mListView.setAdapter(myAdapter);
			} else {
				// The previous search cursor is closed before a new one replaces it.
				if (mCursor2 != null) {
					mCursor2.close();
				}
				// Below level 11, names are first filtered through CONTENT_FILTER_URI among
				// contacts that have numbers. If the text looks like a phone number and no name
				// matches, the phone table is searched for numbers containing the text instead.
				if (Version == 7) {
					mIsSearch = true;
					mIsBelowHoneycomb = true;

					Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, str);

					mCursor2 = getContentResolver().query(uri, null, Contacts.HAS_PHONE_NUMBER + ">0", null,
							Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

					if (PhoneNumberUtils.isGlobalPhoneNumber(str) && mCursor2.getCount() == 0) {
						mCursor2.close();
						mCursor2 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								"data1 like '%" + str + "%'", null, null);

						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								SelectContactsActivity.this, mCursor2, R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);

					} else {
						mIsBelowHoneycomb = false;

						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								SelectContactsActivity.this, mCursor2, R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					}
					
				} else if (Version < 11) {
					mIsSearch = true;
					mIsBelowHoneycomb = true;

					Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, str);

					mCursor2 = getContentResolver().query(uri, null, Contacts.HAS_PHONE_NUMBER + ">0", null,
							Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");

					if (PhoneNumberUtils.isGlobalPhoneNumber(str) && mCursor2.getCount() == 0) {
						mCursor2.close();
						mCursor2 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								"data1 like '%" + str + "%'", null, null);

						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								SelectContactsActivity.this, mCursor2, R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);

					} else {
						mIsBelowHoneycomb = false;

						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								SelectContactsActivity.this, mCursor2, R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					}
					
				} else {
					// At level 11 and above only the name filter is used, so the adapter reads ids
					// from Contacts._ID and counts from HAS_PHONE_NUMBER.
					mIsSearch = true;
					mIsBelowHoneycomb = false;

					Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, str);

					mCursor2 = getContentResolver().query(uri, null, Contacts.HAS_PHONE_NUMBER + ">0", null,
							Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");

					SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
							SelectContactsActivity.this, mCursor2, R.layout.contactview, mIsBelowHoneycomb);

					mListView.setAdapter(searchContactsByNameAdapter);
				}
			}

			// Shows the "no results" text when the current search cursor is empty. After the box
			// is cleared mCursor2 is closed, so this block is skipped and the text stays hidden.
			if (mCursor2 != null && !mCursor2.isClosed()) {
				if (mCursor2.getCount() == 0) {
					search_none.setVisibility(View.VISIBLE);
				} else {
					search_none.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}
}
