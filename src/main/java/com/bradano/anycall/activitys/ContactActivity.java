/*
 * Lists the device's contacts with starred contacts first, then all others, split into sections
 * under a first-letter header, with a letter side bar, a search box, tap to open a contact and
 * long press to pick one of its numbers. onCreate and onResume fill mCursor through
 * getContactCursor, getSortKey maps the first list position of each section to its key in
 * mSectionPosition, and ContactsCursorAdapter reads that map to decide which rows show a header.
 * Typing swaps in SearchLocalContactsAdapter over mCursor2 and sets mIsSearch, which stops
 * onResume reloading and the side bar jumping. A long press on any row goes through getlongClick
 * to a number dialog. If the first load throws, a panel with shortcuts to settings and to
 * GrantGuideActivity is shown instead.
 */
package com.bradano.anycall.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.message.MyActivityManager;
import com.bradano.anycall.ui.LetterListView;
import com.bradano.anycall.ui.MyContactDialog;
import com.bradano.anycall.ui.MyContactLongPressDialog;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Util_sharedPreferences;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 联系人界面
 * 
 */
public class ContactActivity extends BaseFinalActivity implements AbsListView.OnScrollListener{
	
	/**
	 * ViewInject binds this field to the view with the given id and sends its clicks to the method
	 * named in click.
	 */
	@ViewInject(click = "ContactFinish" ,id=R.id.charge_back_bt)
	Button charge_back_bt;
	
	/**
	 * Parsed from Build.VERSION.SDK in onCreate; the value 7 selects display_name ordering and
	 * section keys, and other values use sort_key.
	 */
	private static int mSdkVersion;
	Context mContext = null;
	/**
	 * Handed to each search adapter through setmNicks.
	 */
	private static String[] nicks;
	/**
	 * Preferences file "userinfo"; mAccount is read from its "account" key, defaulting to an empty
	 * string.
	 */
	private SharedPreferences shared;
	private String mAccount;
	/**
	 * Overwritten with the display name of each row as it is bound.
	 */
	public String fisterName;

	/**
	 * Set true only on a fling; while true, onScroll puts the first character of the top visible
	 * name into overlay.
	 */
	public boolean visible = false;
	/**
	 * When true, onScroll shows the second character of the top visible name instead of the first;
	 * onScrollStateChanged sets it false for each scroll state it handles.
	 */
	public boolean SCROLL = false;
	@ViewInject(id=R.id.MyListView)
	ListView mListView;

	/**
	 * Shared by both adapters: newView and bindView reassign it, so after binding it points at the
	 * views of the row bound last, and chooseNumber reads its name from it.
	 */
	private static ViewHolder holder;
	/**
	 * Recreated in onCreate, onResume, when the search box is cleared and when the long-press
	 * dialog closes; each construction recomputes the section map.
	 */
	private ContactsCursorAdapter myAdapter;
	/**
	 * Maps a list position to the section key ("☆", an upper-case letter or "#") of the row that
	 * starts that section; positions inside a section have no entry.
	 */
	private static HashMap<Integer, String> mSectionPosition;
	@ViewInject(id=R.id.sideBar)
	LetterListView indexBar;// 侧边栏
	
	@ViewInject(id=R.id.overlay)
	TextView overlay;// 放大的字母
	
	@ViewInject(id=R.id.search_none)
	TextView search_none;//搜索之后提示框
	/**
	 * Main-thread handler used to post overlayThread so the enlarged letter hides after a delay.
	 */
	private Handler handler;
	private OverlayThread overlayThread;
	/**
	 * True while the search box holds text; onResume then keeps the search results and letter
	 * touches are ignored.
	 */
	private boolean mIsSearch;

	/**
	 * True when the search cursor holds phone data rows rather than contact rows, so the adapter
	 * reads CONTACT_ID and assumes one number.
	 */
	private boolean mIsBelowHoneycomb;
	private EditText search_input;
	protected MyContactLongPressDialog myContactdialog;
	/**
	 * When true, contacts without a phone number are listed too. It is only read from preferences
	 * in onResume, so the query run in onCreate uses the default false and filters on
	 * has_phone_number>0.
	 */
	private boolean isShowNotel;

	/**
	 * Index 0 holds starred contacts and index 1 the rest; MergeCursor joins them in that order,
	 * so starred rows come first.
	 */
	private Cursor[] cursors;
	private Cursor mCursor;
	private MatrixCursor matrixCursor;
	/**
	 * Cursor behind the current search results; closed before each new search and when the box is
	 * cleared.
	 */
	private Cursor mCursor2;

	
	@ViewInject(id=R.id.read_error_rl)
	RelativeLayout read_error_rl;
	/**
	 * Reset to false, together with hasTask, by the task that beginNextTask schedules.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	/**
	 * Static, so the value set from the latest intent outlives this activity instance.
	 */
	private static Boolean isChargeMode = false;
	
	
	
	/**
	 * Clicks on this button are routed to addContact.
	 */
	@ViewInject(click ="addContact" ,id=R.id.add)
	Button add;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		MyActivityManager mam = MyActivityManager.getInstance();
		//获得屏幕的高度
		WindowManager wm = getWindowManager();
	    // Screen height in pixels, kept in the height field.
	    height = wm.getDefaultDisplay().getHeight();
	    charge_back_bt.setVisibility(View.GONE);
		// Registers this activity with MyActivityManager.
		mam.pushOneActivity(ContactActivity.this);

		// Must exist before the adapter is built below, because the adapter constructor calls
		// getSortKey, which fills this map.
		mSectionPosition = new HashMap<Integer, String>();
		// Build.VERSION.SDK is a numeric string, for example "10", read as the API level.
		mSdkVersion = Integer.parseInt(Build.VERSION.SDK);

		mContext = this;
		
		// 初始化控件
		handler = new Handler();
		// A single instance lets removeCallbacks cancel the pending hide before a new one is
		// posted.
		overlayThread = new OverlayThread();
		//初始化当前用户
		shared = getSharedPreferences("userinfo", 0);
		mAccount = shared.getString("account", "");
		//取出光标
		cursors = new Cursor[2];
		// Letter touches on the side bar jump the list to the matching section.
		indexBar.setOnTouchingLetterChangedListener(new LetterListViewListener());

		search_input = (EditText) findViewById(R.id.search_input);
		search_input.addTextChangedListener(new TextChangedListener());

		mListView.setOnScrollListener(this);
		// Any exception from the query or adapter setup, such as a SecurityException when contacts
		// permission is denied, drops to the catch and shows the error panel.
		try {
			getContactCursor(mSdkVersion);
			myAdapter = new ContactsCursorAdapter(ContactActivity.this,
					R.layout.contactview, mCursor, new String[] {
							"display_name", "photo_id" }, new int[] {
							R.id.contactitem_nick, R.id.contactitem_catalog });
			mListView.setAdapter(myAdapter);
			
			Intent intent = getIntent();
			if (intent != null) {
				String ChargeMode = intent.getStringExtra("isChargeMode");
				// Only the exact string "1" turns charge mode on; a missing extra or any other
				// value turns it off.
				if ("1".equals(ChargeMode)) {
					isChargeMode = true;
				}else {
					isChargeMode=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Shows the panel whose buttons lead to settings; onResume hides it again once a later
			// load succeeds.
			read_error_rl.setVisibility(View.VISIBLE);
			findViewById(R.id.read_error_bt).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the system application settings screen.
					startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
				}
			});
			// Each shortcut below opens GrantGuideActivity and passes its own fixed string as the
			// grant_packgename extra.
			LinearLayout ll_qihoo = (LinearLayout) findViewById(R.id.qihoo_manager);
			ll_qihoo.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,GrantGuideActivity.class);
					intent.putExtra("grant_packgename", "com.qihoo360.mobilesafe");
					startActivity(intent);
				}
			});
			LinearLayout ll_qq = (LinearLayout) findViewById(R.id.qq_manager);
			ll_qq.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,GrantGuideActivity.class);
					intent.putExtra("grant_packgename", "com.tencent.qqpimsecure");
					startActivity(intent);
				}
			});
			LinearLayout ll_lbe = (LinearLayout) findViewById(R.id.lbe_manager);
			ll_lbe.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,GrantGuideActivity.class);
					intent.putExtra("grant_packgename", "com.lbe.security");
					startActivity(intent);
				}
			});
			
			LinearLayout ll_xiaomi = (LinearLayout) findViewById(R.id.xiaomi_set);
			ll_xiaomi.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,GrantGuideActivity.class);
					intent.putExtra("grant_packgename", "GRANT_XIOAMI");
					startActivity(intent);
				}
			});
			
			LinearLayout ll_baidu = (LinearLayout) findViewById(R.id.baidu_manager);
			ll_baidu.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,GrantGuideActivity.class);
					intent.putExtra("grant_packgename", "cn.opda.a.phonoalbumshoushow");
					startActivity(intent);
				}
			});
			
		}
	}

	/**
	 * Set from the default display in onCreate.
	 */
	private int height;
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloading is skipped during a search so returning to the activity keeps the results
			// on screen.
			if (!mIsSearch) {
				// 避免内存泄漏
				if (mCursor != null) {
					// The previous cursors are closed before new ones replace them, so they are
					// not left open.
					mCursor.close();
				}
				if (cursors[0] != null) {
					cursors[0].close();
				}
				if (cursors[1] != null) {
					cursors[1].close();
				}
				// Read on every resume, so a changed setting takes effect when the user returns.
				isShowNotel = (Boolean) Util_sharedPreferences.getParam(ContactActivity.this, "showContactNotel", true);
				getContactCursor(mSdkVersion);
				getSortKey(mCursor);
				myAdapter = new ContactsCursorAdapter(ContactActivity.this,
						R.layout.contactview, mCursor, new String[] {
								"display_name", "photo_id" }, new int[] {
								R.id.contactitem_nick, R.id.contactitem_catalog });
				mListView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				// After a failed first load, a successful one here, for example once permission is
				// granted and the user comes back, removes the error panel.
				if (read_error_rl.getVisibility()==View.VISIBLE) {
					read_error_rl.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// On failure the earlier adapter stays in place and only a toast is shown.
			UiTools.myToast(this, R.string.contactError, 1);
		}

	}

	/**
	 * 获取联系人光标
	 * @param mSdkVersion
	 */
	private void getContactCursor(int mSdkVersion) {
		// Queries the Contacts table twice, starred>0 then starred=0, and merges the results into
		// mCursor; when isShowNotel is false each selection also requires has_phone_number>0. SDK
		// 7 sorts by display_name and every other version by sort_key, both with COLLATE
		// LOCALIZED.
		if (isShowNotel) {
			if (mSdkVersion == 7) {
				// 版本2.1
				cursors[0] = getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, "starred>0", null,
						"display_name COLLATE LOCALIZED ASC");
				cursors[1] = getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, "starred=0", null,
						"display_name COLLATE LOCALIZED ASC");
				mCursor = new MergeCursor(cursors);
			} else {
				// Only this manufacturer with SDK 10 or lower gets the try below; for SDK above 10
				// the inner branch runs the same two queries as other phones.
				if (isHuaWeiPhone()) {
					// 华为手机
					if (mSdkVersion <= 10) {
						// 版本2.3
						try {
							// If either query throws, the catch sets mCursor to one query of
							// contacts that have a phone number; starred contacts are then not
							// split out and isShowNotel has no effect.
							cursors[0] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred>0", null,
									"sort_key COLLATE LOCALIZED ASC");
							cursors[1] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred=0", null,
									"sort_key COLLATE LOCALIZED ASC");
							mCursor = new MergeCursor(cursors);
						} catch (Exception e) {
							// 如果遇到华为手机版本2.3 cursors[0],cursors[1]为空
							mCursor = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"has_phone_number>0", null,
									"sort_key COLLATE LOCALIZED ASC");
						}
					} else {
						// 版本3.0及以上
						if (mSdkVersion > 10) {
							cursors[0] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred>0", null,
									"sort_key COLLATE LOCALIZED ASC");
							cursors[1] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred=0", null,
									"sort_key COLLATE LOCALIZED ASC");
							mCursor = new MergeCursor(cursors);
						}
					}
				} else {
					// 其他手机
					cursors[0] = getContentResolver().query(
							ContactsContract.Contacts.CONTENT_URI, null, "starred>0", null,
							"sort_key COLLATE LOCALIZED ASC");
					cursors[1] = getContentResolver().query(
							ContactsContract.Contacts.CONTENT_URI, null, "starred=0", null,
							"sort_key COLLATE LOCALIZED ASC");
					mCursor = new MergeCursor(cursors);
				}
			}
		} else {
			// Same branching as above, with has_phone_number>0 added to each starred selection.
			if (mSdkVersion == 7) {
				// 版本2.1
				cursors[0] = getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, "starred>0 and has_phone_number>0", null,
						"display_name COLLATE LOCALIZED ASC");
				cursors[1] = getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, "starred=0 and has_phone_number>0", null,
						"display_name COLLATE LOCALIZED ASC");
				mCursor = new MergeCursor(cursors);
			} else {
				if (isHuaWeiPhone()) {
					// 华为手机
					if (mSdkVersion <= 10) {
						// 版本2.3
						try {
							cursors[0] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred>0 and has_phone_number>0", null,
									"sort_key COLLATE LOCALIZED ASC");
							cursors[1] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred=0 and has_phone_number>0", null,
									"sort_key COLLATE LOCALIZED ASC");
							mCursor = new MergeCursor(cursors);
						} catch (Exception e) {
							// 如果遇到华为手机版本2.3 cursors[0],cursors[1]为空
							mCursor = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"has_phone_number>0", null,
									"sort_key COLLATE LOCALIZED ASC");
						}
					} else {
						// 版本3.0及以上
						if (mSdkVersion > 10) {
							cursors[0] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred>0 and has_phone_number>0", null,
									"sort_key COLLATE LOCALIZED ASC");
							cursors[1] = getContentResolver().query(
									ContactsContract.Contacts.CONTENT_URI, null,
									"starred=0 and has_phone_number>0", null,
									"sort_key COLLATE LOCALIZED ASC");
							mCursor = new MergeCursor(cursors);
						}
					}
				} else {
					// 其他手机
					cursors[0] = getContentResolver().query(
							ContactsContract.Contacts.CONTENT_URI, null, "starred>0 and has_phone_number>0", null,
							"sort_key COLLATE LOCALIZED ASC");
					cursors[1] = getContentResolver().query(
							ContactsContract.Contacts.CONTENT_URI, null, "starred=0 and has_phone_number>0", null,
							"sort_key COLLATE LOCALIZED ASC");
					mCursor = new MergeCursor(cursors);
				}
			}
		}

	}

	/**
	 * 获得首字母
	 * 
	 * @param str
	 *            名字
	 * @return 首字母
	 */
	private String getFirstLetter(String str) {
		// Null and blank names both fall into the "#" section.
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}

		// Only the first character after trimming counts, and only an ASCII letter becomes its own
		// section: " anna" gives "A", while "3com" or a name starting with a CJK character gives
		// "#".
		String c = str.trim().substring(0, 1);
		Pattern p = Pattern.compile("^[A-Za-z]+$");
		if (p.matcher(c).matches()) {
			return c.toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * Binds each row itself so it can add section headers, the service entry and click handlers.
	 * The constructor runs getSortKey on its cursor, which leaves the cursor past its last row;
	 * CursorAdapter moves to each row's position before binding, so display is unaffected.
	 */
	private class ContactsCursorAdapter extends SimpleCursorAdapter {
		private Cursor cursor;

		public ContactsCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			cursor = c;
			getSortKey(cursor);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder was stored as the tag in newView, so a recycled row view reuses it.
			holder = (ViewHolder) view.getTag();

//			获得每个联系人的ID
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// Tags keyed by string resource ids carry the ID, name and phone flag to the
			// listeners, which read them back from the clicked view v.
			holder.contactitem_layout.setTag(R.string.contactID, contactId);
			view.setTag(holder);

//			获得每个联系人的名字
			String contactName = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			fisterName =contactName;
			try {
				
			// fisterName was just set to contactName, so the second test holds for any non-null
			// name and the service entry shows only on the first row; a null name throws into the
			// catch and leaves the visibility unchanged.
			if (cursor.isFirst()&&fisterName.endsWith(contactName)) {
				holder.rl_contact_kefu.setVisibility(View.VISIBLE);
				
			}else{
				holder.rl_contact_kefu.setVisibility(View.GONE);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
//			联系人名字添加对应标签
			holder.contactitem_layout.setTag(R.string.contactName, contactName);
			setViewText(holder.tvNick, contactName);

			// Non-null only on the first row of a section. For rows "Alice" (0), "Amy" (1), "Bob"
			// (2) the map is {0:"A", 2:"B"}, so rows 0 and 2 show a header and row 1 does not.
			String sortkey = mSectionPosition.get(cursor.getPosition());

			if (sortkey != null) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.contact_rl_hade.setVisibility(View.VISIBLE);

//				设置星标
				if ("\u2606".equals(sortkey)) {
					setViewText(holder.tvCatalog, getResources().getString(R.string.contact_starred));
					holder.tvCatalog.setTextColor(getResources().getColor(R.color.balance_bg));
				} else {

					holder.tvCatalog.setTextColor(getResources().getColor(R.color.contact_text_name));
					setViewText(holder.tvCatalog, sortkey);
				}
			} else {
				holder.tvCatalog.setVisibility(View.GONE);
				holder.contact_rl_hade.setVisibility(View.GONE);

			}
//			获得每个联系人的数量
			int phoneCount = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			holder.contactitem_layout.setTag(R.string.phoneCount, phoneCount);
			// Opening a contact from a non-empty search box also logs a "contactSearch" analytics
			// event; any failure while building the intent is swallowed and nothing opens.
			holder.contactitem_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,ContactInActivity.class);
					try {
						if (!TextUtils.isEmpty(search_input.getText())) {
							MobclickAgent.onEvent(ContactActivity.this, "contactSearch");
						}
						intent.putExtra("contactID", v.getTag(R.string.contactID).toString());
						intent.putExtra("tab", 1);
						intent.putExtra("contactName", v.getTag(R.string.contactName).toString());
						intent.putExtra("contactName",v.getTag(R.string.contactName).toString());
						intent.putExtra("phoneCount", Integer.parseInt(v.getTag(R.string.phoneCount).toString()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});

			try {
				// A long press shows the number dialog; passing true to getlongClick makes the
				// main list reload when that dialog closes.
				holder.contactitem_layout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {

							// Replaces only the view's default tag; the keyed tags read below are
							// kept.
							v.setTag(holder);
//							获得每个联系人的id
							String contactId = v.getTag(R.string.contactID).toString();
//							获得每个联系人的name
							String name = v.getTag(R.string.contactName).toString();
							holder.contactitem_layout.setTag(R.string.contactID,name);
//							获得每个联系人的数量
							int phoneCount = Integer.parseInt(v.getTag(R.string.phoneCount).toString());
//							查询张三等联系人是否被星
							String starred= Utils.queryStarred(ContactActivity.this,name );

//							判断联系人的数量如果为0，显示这个联系人不存在号码
							//如果不为零，遍历号
							getlongClick(contactId, name, phoneCount, starred,true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning true consumes the long press, so no click fires when the
						// finger lifts.
						return true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			cursor.getInt(cursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// Each inflated row gets its own holder, which bindView later reads back from the tag.
			holder = new ViewHolder();
//			通过控件的id获得控件
			holder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			holder.rl_contact_kefu = (RelativeLayout) view.findViewById(R.id.rl_contact_kefu);
			holder.contact_rl_hade = (RelativeLayout) view.findViewById(R.id.contact_rl_hade);
			// The service entry opens CustomerServiceActivity; the listener is attached once per
			// inflated view.
			holder.rl_contact_kefu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,CustomerServiceActivity.class);
					startActivity(intent);
				}
			});

			
			holder.contactitem_layout = (LinearLayout) view.findViewById(R.id.contactitem_layout);
			view.setTag(holder);
			return view;
		}

	}

	/**
	 * Caches each row's child views so binding does not look them up again.
	 */
	static class ViewHolder {
		TextView tvCatalog;
		TextView tvNick;
		LinearLayout contactitem_layout;
		RelativeLayout rl_contact_kefu;
		RelativeLayout contact_rl_hade;
	}

	/**
	 * Copies both lists into arrays for MyContactDialog. phoneNumberLabel must have at least as
	 * many entries as mPeNumbers or get throws, and label slots past the number count stay null.
	 * The name shown comes from the shared holder, that is the row bound last.
	 */
	public void chooseNumber(ArrayList<String> mPeNumbers,ArrayList<String> phoneNumberLabel) {
		String[] phoneNumber = new String[mPeNumbers.size()];
		String[] phoneLabel = new String[phoneNumberLabel.size()];
		for (int i = 0; i < mPeNumbers.size(); i++) {
			phoneNumber[i] = mPeNumbers.get(i);
			phoneLabel[i] = phoneNumberLabel.get(i);
		}
		dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber,
				phoneLabel, holder.tvNick.getText().toString().trim(),1);
		dialog.show();
	}

	private MyContactDialog dialog;

	/**
	 * Normalises a raw number. For "+86 138-1234-5678": removing spaces, dashes and "+" gives
	 * "8613812345678", dropping the leading "86" gives "13812345678", and that 11-digit string
	 * comes back. str must not be null, since trim is called first.
	 */
	public static String filterUnNumber(String str) {
		// 去掉空格、%20、%2B86、-、+
		String phoneNumber = str.trim().replaceAll("%20", "")
				.replaceAll("%2B86", "").replaceAll(" ", "")
				.replaceAll("[- ]", "").replace("+", "");
		// 去掉86、0086及拨号前缀
		if (!TextUtils.isEmpty(phoneNumber)) {
			// Prefixes are tried in this order and only the first match is removed:
			// "008613812345678" does not start with "86", so the "0086" branch strips four
			// characters and leaves "13812345678".
			if (phoneNumber.startsWith("86")) {
				phoneNumber = phoneNumber.substring(2);
			} else if (phoneNumber.startsWith("17951")) {
				phoneNumber = phoneNumber.substring(5);
			} else if (phoneNumber.startsWith("12593")) {
				phoneNumber = phoneNumber.substring(5);
			} else if (phoneNumber.startsWith("17911")) {
				phoneNumber = phoneNumber.substring(5);
			} else if (phoneNumber.startsWith("0086")) {
				phoneNumber = phoneNumber.substring(4);
			}
		}
		// 固定电话
		if (Tools.isTelLeagal(phoneNumber)) {
			// 如果不少于12位就截取后12位
			if (phoneNumber.length() >= 12) {
//				截取字符串
				phoneNumber = phoneNumber.subSequence(
//						获得最小的位数
						phoneNumber.length() - 12,
//						获得最大的位数
						phoneNumber.length()
				).toString();
			}
		} else if (phoneNumber.length() >= 11) {
			phoneNumber = phoneNumber.subSequence(phoneNumber.length() - 11,
					phoneNumber.length()).toString();
		}
		// 正则过滤
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(phoneNumber).replaceAll("").trim();
	}

	/**
	 * 获得每个首字母位置
	 * 
	 */
	private void getSortKey(Cursor cursor) {
		// Walks the cursor from its first row and records a position each time the section key
		// changes. Starred "Zoe", "Bob", then "Ann", "Ben", "Carl" give {0:"☆", 2:"A", 3:"B",
		// 4:"C"}. An empty cursor leaves the map empty.
		String lastKey = "";
		mSectionPosition.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String sortKey = "";
			// SDK 7 groups by display name and other versions by the primary sort key; STARRED is
			// read as a string and only "1" gives the star key.
			if (mSdkVersion == 7) {
				try {
					String starred = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
					if ("1".equals(starred)) {
						sortKey = "☆";
					} else {
						sortKey = getFirstLetter(cursor
								.getString(
										cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
								.trim());
					}
				} catch (Exception e) {
				}
			} else {
				// A null name makes trim throw; the empty catch then leaves sortKey as "", and a
				// change to "" is still recorded as a section start.
				try {
					String starred = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
					if ("1".equals(starred)) {
						sortKey = "☆";
					} else {
						sortKey = getFirstLetter(cursor
								.getString(
										cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY))
								.trim());
					}
				} catch (Exception e) {
				}
			}
			// lastKey starts empty, so the first row always starts a section unless its own key is
			// "".
			if (!sortKey.equals(lastKey)) {
				mSectionPosition.put(cursor.getPosition(), sortKey);
				lastKey = sortKey;
			}
			cursor.moveToNext();
		}
	}

	/**
	 * Connects side-bar letter touches to list jumps and the enlarged letter in overlay.
	 */
	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		/**
		 * A letter that no section starts does nothing, and so does any letter while search results
		 * show, so position is never -1 when it reaches setSelection. If a letter starts more than one section, the key visited last in HashMap
		 * order wins.
		 */
		@Override
		public void onTouchingLetterChanged(final String s) {

			int position = -1;

			if (!mIsSearch && mSectionPosition.containsValue(s)) {
				for (Integer key : mSectionPosition.keySet()) {
					if (s.equals(mSectionPosition.get(key))) {
						position = key;
					}
				}
				mListView.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first means the overlay stays 1500 ms after the
				// latest touch rather than the first.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	/**
	 * 设置overlay不可见
	 * 
	 */
	private class OverlayThread implements Runnable {

		/**
		 * Runs on the main thread via handler.postDelayed; it is a Runnable, not a separate
		 * thread.
		 */
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * 监听搜索框输入
	 * 
	 */
	private class TextChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Every edit either restores the full list or runs a new search, and then updates the
		 * empty-result hint.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// Read again here, independent of mSdkVersion.
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			// 获取输入框的字符串
			String str = s.toString().trim();

			if (str.equals("")) {
				mIsSearch = false;
				// 避免内存泄漏
				if (mCursor2 != null) {
					mCursor2.close();
				}
				// 把提示隐藏
				search_none.setVisibility(View.INVISIBLE);
				// The constructor reruns getSortKey on mCursor, so the section map matches the
				// restored full list again.
				myAdapter = new ContactsCursorAdapter(ContactActivity.this, R.layout.contactview, mCursor, new String[] { "display_name", "photo_id" }, new int[] { R.id.contactitem_nick, R.id.contactitem_catalog });
				mListView.setAdapter(myAdapter);
			} else {
				// The old search cursor is closed before its replacement is queried; the adapter
				// holding it is replaced immediately below.
				if (mCursor2 != null) {
					mCursor2.close();
				}
				// For SDK 7 and 8 to 10 the name filter runs first; if the text passes
				// isGlobalPhoneNumber and no name matched, the phone data table is searched by
				// number instead. For "138" with no name hit, rows come from the phone table, so
				// mIsBelowHoneycomb stays true.
				if (sdkVersion == 7) {
					// 版本2.1
					mIsSearch = true;
					mIsBelowHoneycomb = true;
					// 构建新的Uri，用于search
					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_FILTER_URI, str);

					mCursor2 = getContentResolver().query(uri, null,"has_phone_number>0", null, "display_name COLLATE LOCALIZED ASC");

					if (PhoneNumberUtils.isGlobalPhoneNumber(str)
							&& mCursor2.getCount() == 0) {
						mCursor2.close();
						mCursor2 = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.NUMBER
										+ " like '%" + str + "%'", null, null);
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2,
								R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					} else {
						// Name matches come from the Contacts table, so rows carry _ID and
						// HAS_PHONE_NUMBER and the flag is cleared.
						mIsBelowHoneycomb = false;
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2,
								R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					}

				} else if (sdkVersion < 11) {

					// 版本2.2-2.3
					mIsSearch = true;
					mIsBelowHoneycomb = true;

					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_FILTER_URI, str);

					mCursor2 = getContentResolver().query(uri, null,
							"has_phone_number>0", null,
							"sort_key COLLATE LOCALIZED ASC");

					if (PhoneNumberUtils.isGlobalPhoneNumber(str)
							&& mCursor2.getCount() == 0) {
						mCursor2.close();
						mCursor2 = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.NUMBER
										+ " like '%" + str + "%'", null, null);
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2,
								R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					} else {
						mIsBelowHoneycomb = false;
						SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
								ContactActivity.this, mCursor2,
								R.layout.contactview, mIsBelowHoneycomb);
						mListView.setAdapter(searchContactsByNameAdapter);
					}

				} else {
					// 版本3.0及以上
					mIsSearch = true;
					mIsBelowHoneycomb = false;

					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_FILTER_URI, str);
					mCursor2 = getContentResolver().query(uri, null,
							"has_phone_number>0", null,
							"sort_key COLLATE LOCALIZED ASC");

					SearchLocalContactsAdapter searchContactsByNameAdapter = new SearchLocalContactsAdapter(
							ContactActivity.this, mCursor2,
							R.layout.contactview, mIsBelowHoneycomb);
					mListView.setAdapter(searchContactsByNameAdapter);
				}
			}

			// After the box is cleared, mCursor2 is closed, so this is skipped and the INVISIBLE
			// set above stands.
			if (mCursor2 != null && !mCursor2.isClosed()) {
				if (mCursor2.getCount() == 0) {
					search_none.setVisibility(View.VISIBLE);
				} else {
					search_none.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 搜索适配器
	 * 
	 */
	private class SearchLocalContactsAdapter extends CursorAdapter {
		/**
		 * mIsBelowHoneycomb chooses which ID column to read and whether the phone flag comes from
		 * the row or is fixed at 1.
		 */
		private int mLayoutId;
		private boolean mIsBelowHoneycomb;
		private String[] mNicks;

		public SearchLocalContactsAdapter(Context context, Cursor c,
				int layoutId, boolean isBelowHoneycomb) {
			super(context, c);
			mLayoutId = layoutId;
			mIsBelowHoneycomb = isBelowHoneycomb;
			setmNicks(nicks);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// This local holder shadows the shared field; only bindView assigns the shared one.
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(mLayoutId, null);
			holder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			holder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			holder.rl_contact_kefu = (RelativeLayout) view.findViewById(R.id.rl_contact_kefu);
			holder.contact_rl_hade = (RelativeLayout) view.findViewById(R.id.contact_rl_hade);
			holder.contactitem_layout = (LinearLayout) view.findViewById(R.id.contactitem_layout);
			view.setTag(holder);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Assigns the shared holder, so after binding it refers to this search row.
			holder = (ViewHolder) view.getTag();
			String contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			holder.tvNick.setText(contactName);
			// Search results never show section headers.
			holder.tvCatalog.setVisibility(View.GONE);
			holder.contact_rl_hade.setVisibility(View.GONE);

			String contactId;
			// Phone table rows carry CONTACT_ID, while Contacts rows carry _ID.
			if (mIsBelowHoneycomb) {
				contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));

			} else {
				contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));

			}
			holder.contactitem_layout.setTag(R.string.contactID, contactId);
			holder.contactitem_layout.setTag(R.string.contactName, contactName);
			int phoneCount;
			// Phone table rows each stand for a matched number, so 1 is assumed instead of reading
			// the flag.
			if (!mIsBelowHoneycomb) {
				phoneCount = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			} else {
				phoneCount = 1;
			}
			holder.contactitem_layout.setTag(R.string.phoneCount, phoneCount);
			holder.contactitem_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,
							ContactInActivity.class);
					intent.putExtra("contactID", v.getTag(R.string.contactID)
							.toString());
					intent.putExtra("tab", 1);
					intent.putExtra("contactName",
							v.getTag(R.string.contactName).toString());
					intent.putExtra("phoneCount", Integer.parseInt(v.getTag(
							R.string.phoneCount).toString()));
					startActivity(intent);
				}
			});

			// Passing false to getlongClick means the main list is not reloaded when the dialog
			// closes, so the search results stay.
			holder.contactitem_layout
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							v.setTag(holder);
							String contactId = v.getTag(R.string.contactID)
									.toString();
							String name = v.getTag(R.string.contactName)
									.toString();
							holder.contactitem_layout.setTag(
									R.string.contactName, name);
							int phoneCount = Integer.parseInt(v.getTag(
									R.string.phoneCount).toString());
							String starred = Utils.queryStarred(
									ContactActivity.this, name);

							getlongClick(contactId, name, phoneCount, starred,false);

							return true;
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
	 * Loads every phone row of contactId, normalises each number with filterUnNumber and pairs it
	 * with a type label. With exactly one number the single-number dialog gets phoneNumber, which
	 * then holds that number; with zero or several, the list dialog gets both lists. Errors are
	 * swallowed, and the cursor is closed in finally.
	 */
	private void getlongClick(String contactId, String name, int phoneCount, String starred , boolean isContact) {
		// Only warns; the phone query and dialog still follow.
		if (phoneCount==0) {
			Tools.myToast(ContactActivity.this, "没有该联系人的号码", R.drawable.toast_net);
		}
		ArrayList<String> data = new ArrayList<String>();
		String phoneNumber = "";
		ArrayList<String> phoneNumberLabel = new ArrayList<String>();
		Cursor phones = null;
		try {
			phones = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
			// moveToFirst is false for a contact with no phone rows, which leaves data empty and
			// leads to the list dialog.
			if (phones.moveToFirst ()) {
				do {
//					获得联系人的数据流
					String phoneNumberX = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phoneNumber = filterUnNumber(phoneNumberX);
					data.add(phoneNumber);
					int Label = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					String phoneNumberLabelX="";
					// Values follow the Phone.TYPE constants: 0 is TYPE_CUSTOM, whose text is in
					// LABEL, and 1 to 7 are home, mobile, work, work fax, home fax, pager and
					// other. Any other type, such as 8 or 12, gets the last fixed label.
					if (Label == 0) {
//					得到自定义对象
						phoneNumberLabelX = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
					}else if (Label == 1) {
						phoneNumberLabelX += "住宅";
					} else if (Label == 2) {
						phoneNumberLabelX += "手机";
					}else if (Label == 3) {
						phoneNumberLabelX += "单位";
					}else if (Label == 4) {
						phoneNumberLabelX += "单位传真";
					}else if (Label == 5) {
						phoneNumberLabelX += "住宅传真";
					}else if (Label == 6) {
						phoneNumberLabelX += "寻呼机";
					}else if (Label == 7) {
						phoneNumberLabelX += "其他";
					}else {
						phoneNumberLabelX += "总机";
					}
					phoneNumberLabel.add(phoneNumberLabelX);
				} while (phones.moveToNext());
				phones.close();
			}
			if (data.size() == 1) {
				myContactdialog = new MyContactLongPressDialog(ContactActivity.this, R.style.MyDialog, name, phoneNumber, starred, contactId);
				myContactdialog.show();
			} else {
				SLog.out("do choose");
				myContactdialog = new MyContactLongPressDialog(ContactActivity.this, R.style.MyDialog, name, data, phoneNumberLabel,starred, contactId);
				myContactdialog.show();
			}
			// Only lists opened from the main list reload when the dialog closes.
			if (isContact) {
				
			myContactdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						// Closes the old cursors only outside a search, then always requeries and
						// sets a fresh main adapter.
						if (!mIsSearch) {
							// 避免内存泄漏
							if (mCursor != null) {
								mCursor.close();
							}
							if (cursors[0] != null) {
								cursors[0].close();
							}
							if (cursors[1] != null) {
								cursors[1].close();
							}
						}
						getContactCursor(mSdkVersion);
						getSortKey(mCursor);
						myAdapter = new ContactsCursorAdapter(
								ContactActivity.this, R.layout.contactview,
								mCursor, new String[] { "display_name",
										"photo_id" }, new int[] {
										R.id.contactitem_nick,
										R.id.contactitem_catalog });
						mListView.setAdapter(myAdapter);
						
					} catch (Exception e) {
					}
				}
			});
			}
		} catch (Exception e) {
		} finally {
			if (phones != null) {
				phones.close();
			}
		}
	}

	/**
	 * 是否是华为手机
	 * 
	 * @return
	 */
	private boolean isHuaWeiPhone() {
		// Case-insensitive match of Build.MANUFACTURER against one fixed name; this decides the
		// query branch in getContactCursor.
		return Build.MANUFACTURER.equalsIgnoreCase("huawei");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// getItemAtPosition returns the adapter's cursor moved to that row. The cast throws for
		// cursors that are not MergeCursor, such as search results or the single-query case, and
		// the empty catch then leaves the overlay unchanged.
		try {

			if (visible) {
				
				MergeCursor mPosition = (MergeCursor) mListView.getItemAtPosition(firstVisibleItem);
				String name = mPosition.getString(mPosition.getColumnIndex("display_name"));
				overlay.setText(name.substring(0, 1));
				overlay.setVisibility(View.VISIBLE);
			}
			
			if (SCROLL) {
				MergeCursor mPosition = (MergeCursor) mListView.getItemAtPosition(firstVisibleItem);
				String name = mPosition.getString(mPosition.getColumnIndex("display_name"));
				// Names shorter than two characters show their first character, and longer ones
				// their second, so "Li" shows "i"; an empty name throws and is ignored.
				if (name.length()<2) {
				overlay.setText(name.substring(0, 1));
				overlay.setVisibility(View.VISIBLE);
				}else {
				overlay.setText(name.substring(1, 2));
				overlay.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle hides the overlay; a touch scroll clears both flags but leaves the overlay as it
		// is; a fling turns on first-letter display in onScroll.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://空闲状态：没有滑动的时候。
			visible = false;
			SCROLL = false;
			overlay.setVisibility(View.GONE);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸滚动：手指一直按在屏幕上，而且在屏幕上滑动。
			visible = false;
			SCROLL = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING://惯性滑动：用户在手指离开屏幕之前，由于用力的甩了一下，屏幕有一个惯性的滑动。（自由落体运动）
			visible = true;
			SCROLL = false;
			break;
		default:
			break;
		}
	}
	/**
	 * Its tasks run on the Timer's own background thread; onDestroy cancels it.
	 */
	Timer tExit = new Timer();
	TimerTask task;

	@Override
	protected void onDestroy() {
		// Cancelling first stops a scheduled reset from running after the activity is gone.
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
	
	/**
	 * Replaces any pending reset with a new one that clears isExit and hasTask 2000 ms later, on
	 * the timer thread.
	 */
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
		tExit.schedule(task, 2000);// 延迟两秒执行
	}
	
	/**
	 * Logs a "contactAdd" analytics event, then sends ACTION_INSERT. Each setType call replaces
	 * the previous type, so the intent carries only the last one.
	 */
	public void addContact(View v) {
		MobclickAgent.onEvent(this, "contactAdd");
		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/contact");
		it.setType("vnd.android.cursor.dir/raw_contact");
		it.setType("vnd.android.cursor.dir/person");
		startActivity(it);
	}
}
