/*
 * Shows the device's contacts so the user can pick a phone number, which is handed back to the
 * calling screen as the activity result. getContactCursor builds the list cursor with starred
 * contacts first, and getSortKey records the row where each section letter starts in
 * mSectionPosition. The adapter's bindView, the side letter bar and the scroll overlay all read
 * that map, so it must be rebuilt whenever the list cursor changes. Typing in the search box swaps
 * in a filtered cursor and a second adapter. onResume rebuilds the full list only while no search
 * is active.
 */
package com.bradano.anycall.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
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

import com.valvilor.R;
import com.bradano.anycall.db.CallEvent;
import com.bradano.anycall.message.MyActivityManager;
import com.bradano.anycall.ui.LetterListView;
import com.bradano.anycall.ui.LetterListView.OnTouchingLetterChangedListener;
import com.bradano.anycall.ui.MyContactDialog;
import com.bradano.anycall.ui.MyContactLongPressDialog;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChargeContactActivity extends BaseFinalActivity implements
		OnScrollListener {
	Context mContext=null;
	
	@ViewInject(id = R.id.MyListView)
	ListView mListView;
	
	@ViewInject(click = "addContact", id = R.id.add)
	Button add;	
	
	@ViewInject(click = "ContactFinish", id = R.id.charge_back_bt)
	Button charge_back_bt;
	
	/**
	 * Set by onScrollStateChanged during a fling; onScroll then shows the first character of the
	 * top row's name in the overlay.
	 */
	public boolean visible = false;
	/**
	 * Set during a touch scroll; onScroll then shows the second character of the top row's name,
	 * or the first if the name has only one.
	 */
	public boolean SCROLL = false;


	protected MyContactLongPressDialog myContactdialog;


	private ContactsCursorAdapter myAdapter;


	/**
	 * True while the search box holds a key, so onResume leaves the filtered list in place instead
	 * of reloading all contacts.
	 */
	private boolean mIsSearch;
	@ViewInject(id = R.id.read_error_rl)
    RelativeLayout read_error_rl;
	
	@ViewInject(id = R.id.search_none)
    TextView search_none;

	private String mAccount;
	private List<CallEvent> recordList;
	private String calledNumber;
	private int height;

	/**
	 * Platform level read once in onCreate; getContactCursor and getSortKey use it to choose the
	 * sort column (display_name on level 7, sort_key elsewhere).
	 */
	private static int mSdkVersion;
	/**
	 * Reset to false together with hasTask by the task that beginNextTask schedules two seconds
	 * later.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit = new Timer();
	
	TimerTask task;
	private EditText search_input;
	/**
	 * The starred and unstarred query cursors behind the MergeCursor in mCursor. They are kept so
	 * onResume and onDestroy can close both.
	 */
	private Cursor[] cursors;
	/**
	 * Full contact list cursor. The main adapter and getSortKey both walk it, so section positions
	 * are row indexes in this cursor.
	 */
	private Cursor mCursor;
	private CallEvent callEvent;
	private String calleeNum;
	private FinalDb db;
	private SharedPreferences shared;
	private boolean mIsBelowHoneycomb;
	/**
	 * Cursor of the current search. It is closed before each new search and in onDestroy.
	 */
	private Cursor mCursor2;
	private ProgressDialog progressDialog;
	/**
	 * Static holder that newView and bindView of the main adapter reassign for every row; each
	 * row's data travels in keyed tags on contactitem_layout, not in this field.
	 */
	private static ViewHolder holder;
	private MyContactDialog dialog;
	// 右侧的自定义字符滑条
	@ViewInject(id = R.id.sideBar)
	LetterListView indexBar;
	@ViewInject(id = R.id.overlay)
	TextView overlay;	
	private Handler handler;
	private OverlayThread overlayThread;
	// 字符列表，首字母位置索引
	private static HashMap<Integer, String> mSectionPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before the injected views (add, mListView, indexBar) are used below.
		setContentView(R.layout.activity_contact);
		MyActivityManager mam = MyActivityManager.getInstance();
		
		WindowManager wm = this.getWindowManager();
		height = wm.getDefaultDisplay().getHeight();
		add.setVisibility(View.GONE);
		
		mam.pushOneActivity(this);

		mSectionPosition = new HashMap<Integer, String>();
		mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		mContext=this;
		handler = new Handler();
		overlayThread = new OverlayThread();		
	
		// Mode 0 is Context.MODE_PRIVATE. An account that was never stored reads as an empty
		// string.
		shared = getSharedPreferences("userinfo", 0);
		mAccount = shared.getString("account", "");

		cursors = new Cursor[2];

		// If any step of the query or list wiring throws, the error panel is shown instead, and
		// its button opens the system application settings screen.
		try {
			getContactCursor(mSdkVersion);

			// The adapter constructor runs getSortKey on mCursor, so mSectionPosition is filled
			// before the first row is bound.
			myAdapter = new ContactsCursorAdapter(this,
					R.layout.contactview, mCursor,
					new String[] { "display_name", "photo_id" }, new int[] {
							R.id.contactitem_nick, R.id.contactitem_catalog });

			mListView.setAdapter(myAdapter);
			indexBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
			search_input = (EditText) findViewById(R.id.search_input);
			search_input.addTextChangedListener(new TextChangedListener());
			mListView.setOnScrollListener(this);
			
		} catch (Exception e) {
			Button read_error_bt = (Button) findViewById(R.id.read_error_bt);
            read_error_rl.setVisibility(View.VISIBLE);
    		read_error_bt.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    	            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
    	            startActivity(intent);
    			}
    		});
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloading during a search would replace the filtered results, so the full list is
			// rebuilt only when the search box is empty.
			if (!mIsSearch) {
				// All three cursors are closed before getContactCursor reassigns them, so the old
				// ones are not left open.
				if (mCursor != null) {
					mCursor.close();
				}
				if (cursors[0] != null) {
					cursors[0].close();
				}
				if (cursors[1] != null) {
					cursors[1].close();
				}
				getContactCursor(mSdkVersion);
				// The adapter constructor repeats this step. Both calls clear the map and rebuild
				// it from the same cursor, so the result is the same.
				getSortKey(mCursor);

				myAdapter = new ContactsCursorAdapter(this,
						R.layout.contactview, mCursor, new String[] {
								"display_name", "photo_id" }, new int[] {
								R.id.contactitem_nick, R.id.contactitem_catalog });
				mListView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				// A successful reload hides the error panel that onCreate may have shown.
				if (read_error_rl.getVisibility() == View.VISIBLE) {
				read_error_rl.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			UiTools.myToast(this, R.string.contactError, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer drops any pending reset task scheduled by beginNextTask.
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
	}

	/**
	 * 读取联系人 特殊机型 判断是否含号码
	 * 
	 * @param mSdkVersion
	 */
	private void getContactCursor(int mSdkVersion) {
		// Both queries return every contact. Starred ones come first because MergeCursor lists the
		// rows of cursors[0] before those of cursors[1], and each half is sorted on its own. Level
		// 7 sorts by display_name; other levels sort by sort_key.
		if (mSdkVersion == 7) {
			cursors[0] = getContentResolver().query(Contacts.CONTENT_URI, null, "starred>0",
					null, "display_name COLLATE LOCALIZED ASC");
			cursors[1] = getContentResolver().query(Contacts.CONTENT_URI, null, "starred=0",
					null, "display_name COLLATE LOCALIZED ASC");
			mCursor = new MergeCursor(cursors);
		} else {
			// The manufacturer name is compared case-insensitively. On matching devices at level
			// 10 or below, a failing split query falls back to one cursor of contacts with a phone
			// number. That cursor has no starred block, and it leaves cursors holding whatever was
			// assigned before.
			if (isHuaWeiPhone()) {
				if (mSdkVersion <= 10) {
					try {
						cursors[0] = getContentResolver().query(Contacts.CONTENT_URI,
								null, "starred>0", null,
								"sort_key COLLATE LOCALIZED ASC");
						cursors[1] = getContentResolver().query(Contacts.CONTENT_URI,
								null, "starred=0", null,
								"sort_key COLLATE LOCALIZED ASC");
						mCursor = new MergeCursor(cursors);
					} catch (Exception e) {

						mCursor = getContentResolver().query(Contacts.CONTENT_URI,
								null, "has_phone_number>0", null,
								"sort_key COLLATE LOCALIZED ASC");
					}
				} else if (mSdkVersion > 10) {
					cursors[0] = getContentResolver().query(Contacts.CONTENT_URI, null,
							"starred>0", null, "sort_key COLLATE LOCALIZED ASC");
					cursors[1] = getContentResolver().query(Contacts.CONTENT_URI, null,
							"starred=0", null, "sort_key COLLATE LOCALIZED ASC");
					mCursor = new MergeCursor(cursors);
				}
			} else {
				cursors[0] = getContentResolver().query(Contacts.CONTENT_URI, null,
						"starred>0", null, "sort_key COLLATE LOCALIZED ASC");
				cursors[1] = getContentResolver().query(Contacts.CONTENT_URI, null,
						"starred=0", null, "sort_key COLLATE LOCALIZED ASC");
				mCursor = new MergeCursor(cursors);
			}
		}
	}

	/**
	 * 判断名字拼音首字母
	 * 
	 * @param str
	 * @return
	 */
	private String getFirstLetter(String str) {
		// Returns the upper-cased first character of the trimmed text if it is an ASCII letter,
		// otherwise "#". For example, "zhang san" gives "Z", "  " gives "#", "9lives" gives "#"
		// and null gives "#".
		String result = null;
		if (str == null)
			result = "#";
		else {
			if (str.trim().length() == 0)
				result = "#";
			else {
				String c = str.trim().substring(0, 1);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c).matches())
					result = c.toUpperCase();
				else
					result = "#";
			}
		}
		return result;
	}

	/**
	 * Main list adapter. Besides showing names, it shows a section header on the first row of each
	 * section and turns a tap into a phone-number pick.
	 */
	private class ContactsCursorAdapter extends SimpleCursorAdapter {

		private Cursor cursor;

		public ContactsCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			// The constructor sorts the cursor into sections so that bindView can look up headers
			// by row position.
			cursor = c;
			getSortKey(cursor);

		}

		@SuppressLint("NewApi")
		@Override
		public void bindView(final View view, Context context,
				final Cursor cursor) {

			// The holder comes from the row's tag set in newView. The contact id, name and phone
			// count are stored as keyed tags on contactitem_layout, so the click listener reads
			// the values of this row and not those of whichever row was bound last.
			holder = (ViewHolder) view.getTag();
			final  String contactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			holder.contactitem_layout.setTag(R.string.contactID, contactId);
			view.setTag(holder);

			final   String contactName = cursor.getString(cursor.getColumnIndex("display_name"));
			// newView of this adapter does not look up the header container, so it is found here
			// on every bind.
			holder.contact_rl_hade = (RelativeLayout) view.findViewById(R.id.contact_rl_hade);			
			holder.contactitem_layout.setTag(R.string.contactName, contactName);


			setViewText(holder.tvNick, contactName);
			// A header is shown only on rows that start a section. Given rows [starred, starred,
			// Anna, Alex, Bob], the map is {0:"☆", 2:"A", 4:"B"}, so rows 0, 2 and 4 get headers
			// and rows 1 and 3 hide them.
			String sortkey = mSectionPosition.get(cursor.getPosition());

			if (sortkey != null) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.contact_rl_hade.setVisibility(View.VISIBLE);
				// The star marker is shown as the localized "starred" string and not as the raw
				// symbol.
				if ("☆".equals(sortkey)) {
					setViewText(holder.tvCatalog, getResources().getString(R.string.contact_starred));
				} else {
					setViewText(holder.tvCatalog, sortkey);
				}
			} else {
				holder.tvCatalog.setVisibility(View.GONE);
				holder.contact_rl_hade.setVisibility(View.GONE);
			}

			// The has_phone_number value is stored so the click handler can refuse contacts
			// without numbers before it queries the phone table.
			int phoneCount = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
			holder.contactitem_layout.setTag(R.string.phoneCount, phoneCount);

			holder.contactitem_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view2) {
					view2.setTag(holder);
					// The keyed tags are independent of the default tag set on the line above, so
					// these reads get this row's values.
					String contactID = view2.getTag(R.string.contactID).toString();
					String contactName = view2.getTag(R.string.contactName).toString();
					
					int phoneCount = Integer.parseInt(view2.getTag(R.string.phoneCount).toString());
					if (phoneCount == 0) {
						Tools.myToast(ChargeContactActivity.this, "没有该联系人的号码", R.drawable.toast_net);
					} else {
						ArrayList<String> number = new ArrayList<String>();
						ArrayList<String> label = new ArrayList<String>();
						// Lists every phone row of this contact. Each number is normalized by
						// filterUnNumber, and its type is mapped to a fixed label. A custom type
						// uses its own LABEL text, and any type not listed falls through to the
						// last label.
						Cursor phones = getContentResolver().query(
								Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = " + contactID, null,
								null);
						if (phones.moveToFirst()) {
							do {																					
								String phoneNumber = filterUnNumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)));
								number.add(phoneNumber);
								final String phoneNumberLabel;

								int type = phones.getInt(phones
										.getColumnIndex(Phone.TYPE));
								if (type == Phone.TYPE_CUSTOM) {
									phoneNumberLabel = phones
											.getString(phones
													.getColumnIndex(Phone.LABEL));
								} else if (type == Phone.TYPE_HOME) {
									phoneNumberLabel = "住宅";
								} else if (type == Phone.TYPE_MOBILE) {
									phoneNumberLabel = "手机";
								} else if (type == Phone.TYPE_WORK) {
									phoneNumberLabel = "单位";
								} else if (type == Phone.TYPE_FAX_WORK) {
									phoneNumberLabel = "单位传真";
								} else if (type == Phone.TYPE_FAX_HOME) {
									phoneNumberLabel = "住宅传真";
								} else if (type == Phone.TYPE_PAGER) {
									phoneNumberLabel = "寻呼机";
								} else if (type == Phone.TYPE_OTHER) {
									phoneNumberLabel = "其他";
								} else {
									phoneNumberLabel = "总机";
								}
								label.add(phoneNumberLabel);
							} while (phones.moveToNext());
						}
						phones.close();
						// With exactly one number the pick is returned at once: result code -1 is
						// RESULT_OK, with the number under the "number" extra, and the screen
						// closes. With two or more numbers the user chooses in a dialog.
						if(number.size()==1){
							Intent data = new Intent(ChargeContactActivity.this,ChargeMoneyModeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("number", number.get(0));
							data.putExtras(bundle);
							setResult(-1, data);
							finish();
							
						}else{
							SLog.out("do choose");
							chooseNumber(number, label,
									view2.getTag(R.string.contactName).toString());
						}
					}				
				}
			});			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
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
	 * 弹出选择号码的dialog
	 * @param number
	 * @param label
	 * @param name
	 */
	public void chooseNumber(ArrayList<String> number,ArrayList<String> label,String name){
		// The two lists are filled in step by the caller, one label per number, so they have the
		// same length and can be copied index by index.
		String[] mNumber = new String[number.size()];
		String[] mLabel = new String[label.size()];
		for(int i=0;i<number.size();i++){
			mNumber[i] = number.get(i);
			mLabel[i] = label.get(i);
		}
		dialog = new MyContactDialog(ChargeContactActivity.this,R.style.MyDialog,  mNumber, mLabel,name, 1);
		dialog.show();
	}
	/**
	 * 去除号码中的前缀 86、17951、12593、17911、0086
	 * 
	 * 去除空格 符号
	 * 
	 * @param phone
	 *            原始号码
	 * @return 只含数字的号码
	 */
	public static String filterUnNumber(String phone) {
		// phone must be non-null. Spaces, "%20", "%2B86", dashes and "+" are removed before the
		// prefixes are checked. For example, "+86 138-0000-0000" becomes "8613800000000".
		phone = phone.trim().replaceAll("%20", "")
				.replaceAll("%2B86", "").replaceAll(" ", "")
				.replaceAll("[- ]", "").replace("+", "");
		
		if (!TextUtils.isEmpty(phone)) {
			
			// Only the first prefix that matches is removed, in the order listed. "0086…" does not
			// start with "86", so it reaches the last branch and loses four characters. Continuing
			// the example above, "8613800000000" becomes "13800000000".
			if (phone.startsWith("86")) {
				phone = phone.substring(2);
			} else if (phone.startsWith("17951")) {
				phone = phone.substring(5);
			} else if (phone.startsWith("12593")) {
				phone = phone.substring(5);
			} else if (phone.startsWith("17911")) {
				phone = phone.substring(5);
			} else if (phone.startsWith("0086")) {
				phone = phone.substring(4);
			}
		}
		
		// The result is cut to its last 12 characters if Tools.isTelLeagal accepts it, otherwise
		// to its last 11. "13800000000" has 11 characters and is kept whole in either case.
		if (Tools.isTelLeagal(phone)) {
			if (phone.length() >= 12) {
				phone = phone.subSequence(phone.length() - 12, phone.length())
						.toString();
			}
		} else {
			if (phone.length() >= 11) {
				phone = phone.subSequence(phone.length() - 11, phone.length())
						.toString();
			}
		}

		String regEx = "[^0-9]"; // 正则表达式，代表非数字的内容
		Pattern p = Pattern.compile(regEx);
		return p.matcher(phone).replaceAll("").trim(); // 把非数字的内容替换为空即可
	}

	
	/**
	 * Walks the whole cursor once and records a position only where the section key differs from
	 * the previous row's key. Starred rows get "☆"; other rows get getFirstLetter of display_name
	 * on level 7, or of sort_key on other levels. The cursor is left past its last row.
	 */
	private void getSortKey(Cursor cursor) {
		String lastKey = "";
		// The map is cleared first because stale positions from an earlier cursor would put
		// headers on the wrong rows.
		mSectionPosition.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String key;
			if (mSdkVersion  ==7) {
				String isStar = cursor.getString(cursor.getColumnIndex("starred")); 
				if ("1".equals(isStar)) {
					key = "☆";
				} else {
					key = getFirstLetter(cursor.getString(cursor.getColumnIndex("display_name")));
				}
			} else {
				String isStar = cursor.getString(cursor.getColumnIndex("starred"));
				if ("1".equals(isStar)) { // 收藏夹
					key = "☆";
				} else {
					key = getFirstLetter(cursor.getString(cursor.getColumnIndex("sort_key")));
				}
			}
			if (!key.equals(lastKey)) {
				mSectionPosition.put(cursor.getPosition(), key);
				lastKey = key;
			}
			cursor.moveToNext();
		}
	}

	private boolean isHuaWeiPhone() {
		return android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei");
	}

	/**
	 * Any pending task is cancelled first, so only the latest call's two-second reset runs.
	 */
	private void beginNextTask() {
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		tExit.schedule(task, 2000);
	}
	
	public void addContact(View v) {
		// Each setType call replaces the type set before it, so the insert intent is sent with
		// only the last type.
		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/contact");
		it.setType("vnd.android.cursor.dir/raw_contact");
		it.setType("vnd.android.cursor.dir/person");
		startActivity(it);
	}
	
	
	public void ContactFinish(View v) {
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// getItemAtPosition returns the adapter's cursor moved to that row. Any exception, such as
		// the cast failing when a search adapter is set or an empty name, is dropped so scrolling
		// carries on without the overlay.
		try {
		if (visible) {
			MergeCursor mPosition = (MergeCursor)mListView.getItemAtPosition(firstVisibleItem);
			String name = mPosition.getString(mPosition
					.getColumnIndex("display_name"));

			overlay.setText(name.substring(0, 1));
			overlay.setVisibility(View.VISIBLE);
		}
		if (SCROLL) {
			MergeCursor mPosition = (MergeCursor)mListView.getItemAtPosition(firstVisibleItem);
			String name = mPosition.getString(mPosition
					.getColumnIndex("display_name"));

			if (name.length() < 2) {
				overlay.setText(name.substring(0, 1));
				overlay.setVisibility(View.VISIBLE);
			} else {
				overlay.setText(name.substring(1, 2));
				overlay.setVisibility(View.VISIBLE);
			}
		}
		} catch (Exception e) {
			
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle hides the overlay. A touch scroll or a fling picks which character onScroll shows.
		switch (scrollState) {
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

		default:
			break;
		}
	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {		
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Finds the row where the touched letter's section starts. If the letter has more than
			// one section start, the row kept is the last one met in HashMap iteration order.
			// Letters with no section do nothing.
			int position=-1;
            if(mSectionPosition.containsValue(s)){
            	for(Integer key:mSectionPosition.keySet()){
            		if(s.equals(mSectionPosition.get(key))){
            			position = key;
            		}
            	}
            	mListView.setSelection(position);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the 1.5-second delay on each new
                // letter, so the overlay stays up while the finger moves.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }	                        
            
		}
	}
	
	/**
	 * Posted on the UI handler; it only hides the letter overlay.
	 */
	private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

	// 搜索
	private class TextChangedListener implements TextWatcher {

		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable editable) {
			// SDK_INT gives the same level as the parsed string in onCreate; levels 7 and below 11
			// share the number fallback below.
			int sdkVersion = android.os.Build.VERSION.SDK_INT;;
			
			String searchKey = editable.toString().trim();
			// Every key closes the last search cursor first. An empty key restores the full list
			// over mCursor, which stays open.
			if (mCursor2 != null) {
				mCursor2.close();
			}
			// Restoring the list builds a new ContactsCursorAdapter, whose constructor recomputes
			// the section map for mCursor.
			if (searchKey.equals("")) {
				mIsSearch = false;
				search_none.setVisibility(View.INVISIBLE);
				myAdapter = new ContactsCursorAdapter(ChargeContactActivity.this,
						R.layout.contactview, mCursor, new String[] {
								"display_name", "photo_id" }, new int[] {
								R.id.contactitem_nick, R.id.contactitem_catalog });
				mListView.setAdapter(myAdapter);
			} else if (sdkVersion == 7) {
				mIsSearch = true;
				mIsBelowHoneycomb = true;
				Uri uri = Uri.withAppendedPath(
						Contacts.CONTENT_FILTER_URI, searchKey);
				mCursor2 = getContentResolver().query(uri, null,
						"has_phone_number>0", null,
						"display_name COLLATE LOCALIZED ASC");
				// When the key looks like a phone number and no name matches, the search moves to
				// the phone table with a substring LIKE on the number. mIsBelowHoneycomb stays
				// true, so the adapter reads the contact_id column of those phone rows.
				if (PhoneNumberUtils.isGlobalPhoneNumber(searchKey)
						&& mCursor2.getCount() == 0) {
					mCursor2.close();
					mCursor2 = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone.NUMBER + " like " + "'%" + searchKey
									+ "%'", null, null);
					SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
							ChargeContactActivity.this, mCursor2, R.layout.contactview,
							mIsBelowHoneycomb);

					mListView.setAdapter(searchContactsByNameAdapter);
				} else {
					// This is the only branch on older levels where the adapter gets false; rows
					// come from the contacts filter and carry _ID and has_phone_number.
					mIsBelowHoneycomb = false;
					SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
							ChargeContactActivity.this, mCursor2, R.layout.contactview,
							mIsBelowHoneycomb);

					mListView.setAdapter(searchContactsByNameAdapter);
				}
			} else if (sdkVersion < 11) {
				mIsSearch = true;
				mIsBelowHoneycomb = true;
				Uri uri = Uri.withAppendedPath(
						Contacts.CONTENT_FILTER_URI, searchKey);
				mCursor2 = getContentResolver().query(uri, null,
						"has_phone_number>0", null,
						"sort_key COLLATE LOCALIZED ASC");
				if (PhoneNumberUtils.isGlobalPhoneNumber(searchKey)
						&& mCursor2.getCount() == 0) {
					mCursor2.close();
					mCursor2 = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone.NUMBER + " like " + "'%" + searchKey
									+ "%'", null, null);
					SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
							ChargeContactActivity.this, mCursor2, R.layout.contactview,
							mIsBelowHoneycomb);

					mListView.setAdapter(searchContactsByNameAdapter);
				} else {
					mIsBelowHoneycomb = false;
					SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
							ChargeContactActivity.this, mCursor2, R.layout.contactview,
							mIsBelowHoneycomb);

					mListView.setAdapter(searchContactsByNameAdapter);
				}
			} else {
				// From level 11 on, only the name filter is used, with no number fallback.
				mIsSearch = true;
				mIsBelowHoneycomb = false;

				Uri uri = Uri.withAppendedPath(
						Contacts.CONTENT_FILTER_URI, searchKey);
				mCursor2 = getContentResolver().query(uri, null, "has_phone_number>0",
						null, "sort_key COLLATE LOCALIZED ASC");
				SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
						ChargeContactActivity.this, mCursor2, R.layout.contactview,
						mIsBelowHoneycomb);

				mListView.setAdapter(searchContactsByNameAdapter);
			}

			// The "no results" text follows the row count of the current search cursor.
			if (mCursor2 != null && !mCursor2.isClosed()) {
				if (mCursor2.getCount() == 0) {
					search_none.setVisibility(View.VISIBLE);
				} else {
					search_none.setVisibility(View.INVISIBLE);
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

	/**
	 * Search result adapter. It shows names without section headers, and its detail button opens
	 * ContactInActivity with the row's id, name and phone count.
	 */
	private class SearchLocalContactsAdapter extends CursorAdapter {
		private int mLayoutId;
		private String[] mNicks;
		private boolean mIsBelowHoneycomb;

		public SearchLocalContactsAdapter(Context context, Cursor c, int layout,
				boolean isBelowHoneycomb) {
			super(context, c);
			mLayoutId = layout;
			mIsBelowHoneycomb = isBelowHoneycomb;
			setmNicks(nicks);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			SLog.out("newView");
			ViewHolder holder;
			holder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(mLayoutId, null);
	
			holder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			holder.detail = (TextView) view.findViewById(R.id.detail);
			holder.contact_rl_hade = (RelativeLayout) view.findViewById(R.id.contact_rl_hade);
			holder.contactitem_layout = (LinearLayout) view.findViewById(R.id.contactitem_layout);

			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			SLog.out("bindView");
			ViewHolder holder = (ViewHolder) view.getTag();
			String nick = cursor.getString(cursor.getColumnIndex("display_name"));
			holder.tvNick.setText(nick);
			
			holder.tvCatalog.setVisibility(View.GONE);
			holder.contact_rl_hade.setVisibility(View.GONE);
			holder.detail.setTag(R.string.contactName, nick);
			
			final String contactId;
			// Phone-table rows keep the owning contact in contact_id, while contact-filter rows
			// use _ID.
			if (mIsBelowHoneycomb) {
				contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
			} else {
				contactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			}
			holder.detail.setTag(R.string.contactID, contactId);
			
			int phoneCount;
			// Phone-table rows exist only for numbers, so their count is fixed at 1. Contact rows
			// report has_phone_number.
			if (!mIsBelowHoneycomb) {
				phoneCount = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			} else {
				phoneCount = 1;
			}

			holder.detail.setTag(R.string.phoneCount, phoneCount);
			
			// 详情
			holder.detail.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ChargeContactActivity.this,
								ContactInActivity.class);
						intent.putExtra("contactID", v.getTag(R.string.contactID).toString());
						intent.putExtra("contactName", v.getTag(R.string.contactName).toString());
						intent.putExtra("phoneCount", Integer.parseInt(v.getTag(R.string.phoneCount).toString()));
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

	private static String[] nicks;

	/**
	 * Cached child views of one list row, stored as the row's tag to avoid repeated findViewById
	 * calls.
	 */
	static class ViewHolder {
		TextView tvNick;
		TextView tvCatalog;
		TextView detail;
		RelativeLayout contact_rl_hade;
		RelativeLayout rl_contact_kefu;
		LinearLayout contactitem_layout;
	}
	
}
