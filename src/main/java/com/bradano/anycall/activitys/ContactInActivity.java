/*
 * Shows one contact or called number on two swipeable pages, past call records and the contact's
 * phone numbers, with actions to dial, text, star, edit, add to contacts or put a dial shortcut on
 * the home screen. onCreate reads the launching extras, setDatas sets up the header and may look
 * up a missing contact id, and findPhone fills the parallel number and label lists. The pager is
 * built next, and its pages bind their lists when they are instantiated. Dialing goes through
 * tryCall, which checks the number, may show a roaming warning and then hands off to CallUtil.
 * CallUtil's results come back to mHandler, whose codes lead to toasts, follow-up dialogs or a
 * refresh of the call records.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.Tab;
import com.bradano.anycall.adapter.CallTimeAdapter;
import com.bradano.anycall.constant.Constants;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.message.MyActivityManager;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.timecall.IsRome;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyContactDialog;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.ui.TextViewDialog;
import com.bradano.anycall.utils.CallUtil;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

public class ContactInActivity extends BaseFinalActivity implements
		View.OnClickListener {
	/**
	 * Intent actions for the shortcut that the launcher receives; every call to creatShortcut in
	 * this class passes true, so the direct-dial action is the one that gets used.
	 */
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	private static final String SHORTCUT_DIRECT_DAIL_ACTION = "android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL";
	private ImageView cursor;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	/**
	 * Request code passed by edit() to startActivityForResult and matched again in
	 * onActivityResult.
	 */
	private final int ACTION_EDIT = 1;

	private TextViewDialog mTextViewDialog;
	@ViewInject(id = R.id.contactname)
	TextView showName;
	@ViewInject(id = R.id.text_call_history)
	TextView text_call_history;
	@ViewInject(id = R.id.text_call_phone)
	TextView text_call_phone;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	@ViewInject(click = "cancel", id = R.id.cancel)
	Button cancel;
	@ViewInject(click = "edit", id = R.id.contactedit)
	Button edit;
	@ViewInject(click = "shortcut", id = R.id.contact_details_create_shortcut)
	ImageButton contact_details_create_shortcut;
	@ViewInject(id = R.id.contact_details_title)
	TextView contact_details_title;

	/**
	 * Contact id concatenated straight into content-provider selections; may be null until
	 * setDatas looks it up from mCalledPhone.
	 */
	private String contactId;
	private String contactName;
	/**
	 * Copy of the contactName extra that keeps its value when contactName is replaced by the phone
	 * number; getCallHRecords trims it and strips its spaces in place.
	 */
	private String seachName;
	private String mAccount;
	private Dialog dialog2;
	/**
	 * Number last accepted by tryCall; mHandler and the callAgain retries read it after the
	 * asynchronous dial returns.
	 */
	private String calledNumber;
	/**
	 * The user's own calling number: the host saved under the account key, or else the account
	 * itself; its area is used for the roaming check.
	 */
	private String calleeNum;
	private FinalDb db;
	/**
	 * Preferences holding account, userId, password and the roam flag; sp below is written only by
	 * creatShortcut, which maps a phone number to a name.
	 */
	private SharedPreferences shared;
	public SharedPreferences sp;
	/**
	 * Records shown on page 0; the item click listener indexes into this same list, so it must be
	 * replaced together with the list's adapter.
	 */
	private List<CallRecord> recordList;
	public ListView showPhones;
	private int mPosition;
	public ListView mCallTimeLtv;
	public CallTimeAdapter mCallTimeAdapter;
	private String mCalledPhone;
	/**
	 * Defaults to 1 when the extra is missing; 0 selects the stricter name-plus-phone record
	 * query, and the value is also part of both WHERE clauses.
	 */
	private int mIsContact;
	private String phoneNumber;
	/**
	 * phoneList and labelList are parallel: label i describes number i, and invite and shortcut
	 * copy them by the same index, so every fill or clear touches both.
	 */
	private ArrayList<String> phoneList = new ArrayList<String>();
	private ArrayList<String> labelList = new ArrayList<String>();
	public TextView no_seave;
	public TextView no_record;
	private View contact_record_view;
	/**
	 * Holds a reference to phoneList itself, so refilling that list and calling
	 * notifyDataSetChanged updates the numbers page.
	 */
	private ContactInAdapter adapter;
	/**
	 * Number picker shown when several numbers exist; handler reads its chosenNumber once a choice
	 * is made.
	 */
	private MyContactDialog dialog;
	// 多号码选择对话框选定号码后的处理
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The branch follows the activity field what, set just before the picker was shown,
			// not msg.what: 3 opens the SMS composer to the chosen number with an invitation body
			// carrying the stored userId, 4 creates a direct-dial shortcut for it.
			dialog.dismiss();
			if (what == 3) {
				Uri smsToUri = Uri.parse("smsto:" + dialog.chosenNumber);
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
						smsToUri);
				mIntent.putExtra(
						"sms_body",
						"亲，我在使用全能通打电话，节约话费，马上注册"
								+ "\n"
								+ "http://www.anycall.example/shareRegister.html?shareUserId="
								+ shared.getString("userId", ""));
				startActivity(mIntent);
			} else if (what == 4) {
				creatShortcut(contactName, dialog.chosenNumber, true);
			}
		}
	};
	// 标识选项
	private int what;
	@ViewInject(id = R.id.ib_contact_starred)
	ImageButton mStarredVi;
	@ViewInject(id = R.id.contact_add)
	ImageButton mAddContactIb;
	// 判断是否需要添加到联系人的布局
	@ViewInject(id = R.id.rl_add_to_contact)
	RelativeLayout add_to_contact;
	@ViewInject(id = R.id.tv_contact_starred)
	TextView tv_contact_starred;
	// 收藏快捷方式，拨打电话和发送短信上面的布局
	@ViewInject(id = R.id.rl_contact_shrotcut_starred)
	RelativeLayout rl_shrotcut_starred;
	// android系统版本
	private int mSdkVersion;
	/**
	 * findPhone queries numbers only when this is above 0; setDatas forces it to 1 when the
	 * contact id had to be looked up from the phone number.
	 */
	private int phoneCount;
	/**
	 * Page index, 0 for call records and 1 for numbers; it picks the opening page and
	 * onPageSelected keeps it current.
	 */
	private int tab = 0;

	/**
	 * The order of calls matters: setDatas may fill contactId and set phoneCount before findPhone
	 * needs them, and adapter must exist before page 1 is instantiated, because instantiateItem
	 * reads it. Expects the launching intent to carry extras, since getExtras() returns null
	 * otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		MyActivityManager mam = MyActivityManager.getInstance();
		// Parsed from the legacy string field and later passed to Utils.starredRecord.
		mSdkVersion=Integer.parseInt(Build.VERSION.SDK);
		mam.pushOneActivity(this);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		db = ((AnycallApplication) getApplication()).getFinalDb();
		Bundle bundle = getIntent().getExtras();
		mCalledPhone = bundle.getString("phone");
		mIsContact = bundle.getInt("isContact", 1);
		mPosition = bundle.getInt("position", -1);
		contactName = bundle.getString("contactName");
		seachName = bundle.getString("contactName");
		contactId = bundle.getString("contactID");
		phoneCount = bundle.getInt("phoneCount");
		tab=bundle.getInt("tab");
		// Account used to filter call records and as the fallback caller number in tryCall.
		mAccount = shared.getString("account", "");
		setDatas();
		findPhone();
		InitImageView();
		InitTextView();
		InitViewPager();
		adapter = new ContactInAdapter(this, phoneList);
	}

	/**
	 * Reads every phone row of contactId, appending each cleaned number to phoneList and a
	 * matching label to labelList. A row with a display name also switches the header to the
	 * saved-contact layout. Any exception is swallowed, so the lists may end up partly filled or
	 * empty.
	 */
	private void findPhone() {
		int phoneCount2 = phoneCount;
		try {
			if (phoneCount2 > 0) {
				// Using the contact ID now we will get contact phone number
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, Phone.CONTACT_ID + " = " + contactId, null, null);
				try {
				// The finally below closes the cursor on every path, including exceptions thrown
				// while reading rows.
				if (phones.getCount() != 0) {
					if (phones.moveToFirst()) {
						// 遍历所有电话号码
						do {
							phoneNumber=phones.getString(phones.getColumnIndex(Phone.NUMBER));
							System.out.println("phoneNumber>>>>>>>>"+phoneNumber);
							String name2 = phones.getString(phones
									.getColumnIndex(Phone.DISPLAY_NAME));
							if (name2 != null) {
								showName.setText(name2);
								add_to_contact.setVisibility(View.GONE);
								rl_shrotcut_starred.setVisibility(View.VISIBLE);
							}
							// Normalised by ContactActivity.filterUnNumber before it is stored, so
							// tryCall and the list rows see the cleaned form.
							phoneNumber = ContactActivity
									.filterUnNumber(phoneNumber);
							phoneList.add(phoneNumber);
							int type = phones.getInt(phones
									.getColumnIndex(Phone.TYPE));
							String phoneNumberLabel = "";
							// Custom types take the user's own label; any type not matched below
							// falls to the last label, so each row adds exactly one label and the
							// lists stay the same length.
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
							labelList.add(phoneNumberLabel);
						} while (phones.moveToNext());
					}
				}
				} finally {
					if (phones != null) {
						phones.close();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void setDatas() {
		mStarredVi.setOnClickListener(this);
		mAddContactIb.setOnClickListener(this);
		// A missing name, or one equal to "unKnown" after trimming, is replaced by the called
		// phone; that replacement then becomes the name used in getCallRecords and as the shortcut
		// title.
		if (contactName == null
				|| ("unKnown").equals(contactName.trim() + "")) {
			showName.setText(mCalledPhone);
			contactName = mCalledPhone;
		} else {
			showName.setText(contactName);
		}
		// Tab 0 highlights the history tab text; the back button caption differs by the tab the
		// screen was opened from.
		if (tab==0) {
			text_call_history.setTextColor(getResources().getColor(
					R.color.contact_text_tab_pressed));
			text_call_phone.setTextColor(getResources().getColor(
					R.color.contact_text_tab_normal));
			cancel.setText("历史通话");
		}else{
			cancel.setText("联系人");
		}
		// A number that is not a contact and has no id shows the add-to-contact row and hides the
		// shortcut/star row and the edit button.
		if (mIsContact != 1 && contactId == null) {
			add_to_contact.setVisibility(View.VISIBLE);
			rl_shrotcut_starred.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
		} else {
			add_to_contact.setVisibility(View.GONE);
			rl_shrotcut_starred.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			// Starred state is looked up by name; only the string "1" counts as starred.
			String isSarred = Utils.queryStarred(this, contactName);
			if ("1".equals(isSarred)) {
				mStarredVi.setImageResource(R.drawable.starred_pressed);
				tv_contact_starred.setText("取消收藏");
			} else {
				mStarredVi.setImageResource(R.drawable.starred_normal);
				tv_contact_starred.setText("收藏联系人");
			}
		}
		// Without an id extra the id is resolved from mCalledPhone, and phoneCount is set to 1 so
		// that findPhone runs its query.
		if (contactId == null) {
			contactId = Utils.getContactId(this, mCalledPhone);
			phoneCount = 1;
		}
	}

	private void InitTextView() {
		// Tapping a tab label moves the pager; the indicator animation then runs from
		// onPageSelected.
		text_call_history.setOnClickListener(new MyOnClickListener(0));
		text_call_phone.setOnClickListener(new MyOnClickListener(1));
	}

	// viewpager 滑动切换事件
	// 底部动画初始化
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// The inflate order fixes the page order: instantiateItem binds index 0 to call records
		// and index 1 to the number list.
		listViews.add(mInflater.inflate(R.layout.contact_detail_record, null));
		listViews.add(mInflater.inflate(R.layout.contact_detail_history, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Opens on the page requested by the tab extra.
		mPager.setCurrentItem(tab);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so a value stays inside its quoted SQL literal, e.g. a'b becomes
		// a''b; null stays null and is then concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// 查询通话记录
	private List<CallRecord> getCallRecords() {
		List<CallRecord> records = null;
		try {
			records = db.findAllByWhere(CallRecord.class, "account='" + escapeSql(mAccount)
					+ "' AND isContact=" + mIsContact + " AND name='"
					+ escapeSql(contactName) + "'", "callTime DESC");
			if (records == null) {
				records = new ArrayList<CallRecord>();
			}
		} catch (Exception e) {
			records = new ArrayList<CallRecord>();
		}
		return records;
	}

	/**
	 * Like getCallRecords but also matches the phone column. A null seachName throws inside the
	 * try and gives an empty list.
	 */
	private List<CallRecord> getCallHRecords() {
		List<CallRecord> records = null;
		try {
			seachName=seachName.trim();
			seachName=seachName.replace(" ", "");
			records = db.findAllByWhere(CallRecord.class, "account='" + escapeSql(mAccount)
					+ "' AND isContact=" + mIsContact + " AND name='"
					+ escapeSql(seachName) + "' AND phone='" + escapeSql(mCalledPhone) + "'",
					"callTime DESC");
			if (records == null) {
				records = new ArrayList<CallRecord>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			records = new ArrayList<CallRecord>();
		}
		return records;
	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_arrow).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the arrow inside the first half of the screen, e.g. width 1080 and arrow 60 give
		// (540 - 60) / 2 = 240.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance from tab 0's arrow position to tab 1's; with the numbers above, 240 * 2 + 60 =
		 * 540, half the screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		/**
		 * An animation is built only when moving between pages 0 and 1 from the other page;
		 * setFillAfter keeps the arrow at its end position, and currIndex records the page so the
		 * next move knows its direction.
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					tab=0;
					animation = new TranslateAnimation(one, 0, 0, 0);
					text_call_history
							.setTextColor(getResources().getColor(
									R.color.contact_text_tab_pressed));
					text_call_phone
							.setTextColor(getResources().getColor(
									R.color.contact_text_tab_normal));
				}
				break;
			case 1:
				if (currIndex == 0) {
					tab=1;
					animation = new TranslateAnimation(offset, one, 0, 0);
					text_call_history
							.setTextColor(getResources().getColor(
									R.color.contact_text_tab_normal));
					text_call_phone
							.setTextColor(getResources().getColor(
									R.color.contact_text_tab_pressed));
				}
				break;
			}
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page view that instantiateItem added for the same position.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int position) {
			// The page must be attached before the activity-wide findViewById calls below, which
			// only find views that are in the window's hierarchy.
			if (position < 2) {
				((ViewPager) arg0).addView(mListViews.get(position % 2), 0);
			}

			// The record query is chosen by mIsContact, the same rule that mHandler uses when it
			// refreshes after a call.
			if (position == 0) {
				if (mIsContact==0) {
					recordList=getCallHRecords();
				}else{
					recordList = getCallRecords();
				}
				mCallTimeLtv = (ListView) findViewById(R.id.record_details_calltime_list);
				no_record = (TextView) findViewById(R.id.tv_no_record);
				contact_record_view = findViewById(R.id.contact_record_view);
				if (recordList.isEmpty()) {
					no_record.setVisibility(View.VISIBLE);
					contact_record_view.setVisibility(View.GONE);
				} else {
					System.out.println("===========ContactInActivity=======1=======position===");
					mCallTimeAdapter = new CallTimeAdapter(
							ContactInActivity.this, recordList);
					mCallTimeLtv.setAdapter(mCallTimeAdapter);
				}
				// Dials the number stored in the tapped record; position indexes recordList, which
				// must match the adapter's list.
				mCallTimeLtv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View v, int position, long arg3) {
								System.out.println("===========ContactInActivity======2========position==="+position);
								CallRecord callRecord = recordList
										.get(position);
								String phone = callRecord.getPhone();
								tryCall(phone);
							}
						});
			}
			if (position == 1) {
				// Looked up through the pager, the parent of the page that was just added.
				showPhones = (ListView) arg0.findViewById(R.id.myList);
				no_seave = (TextView) findViewById(R.id.tv_no_seave);
				View contact_histoty_view = findViewById(R.id.contact_histoty_view);
				// No numbers shows the placeholder text instead of the list.
				if (adapter.isEmpty()) {
					no_seave.setVisibility(View.VISIBLE);
					contact_histoty_view.setVisibility(View.GONE);
				} else {
					showPhones.setAdapter(adapter);
					contact_histoty_view.setVisibility(View.VISIBLE);
					// Every move event resets the selection to the first row; returning false
					// leaves the normal touch handling in place.
					showPhones.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_MOVE) {
								showPhones.setSelection(0);
							}
							return false;
						}
					});
				}
			}
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return mListViews.get(position % 2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};


	/**
	 * Gets the contact's PHOTO_ID, then reads the Data row with that _id and decodes its DATA15
	 * blob. Returns null when there is no photo id, the blob does not decode, or an exception is
	 * logged.
	 */
	private Bitmap getPhoto() {
		Bitmap contactPhoto = null;
		byte[] contactIcon = null;
		try {
			Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
					null, Contacts._ID + " = " + contactId, null, null);
			String photo_id = null;
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					photo_id = cursor.getString(cursor
							.getColumnIndex(Contacts.PHOTO_ID));
				}
				if (null != photo_id) {
					String selection = "_id = " + photo_id;
					String[] projection_photo = { Data.DATA15 };
					Cursor cur = getContentResolver().query(Data.CONTENT_URI,
							projection_photo, selection, null, null);
					cur.moveToFirst();
					contactIcon = cur.getBlob(0);
					cur.close();
				}
			}
			cursor.close();
			if (null != contactIcon) {
				contactPhoto = BitmapFactory.decodeByteArray(contactIcon, 0,
						contactIcon.length);
			}
		} catch (Exception e) {
			SLog.out(e.toString());
		}
		return contactPhoto;
	}

	/**
	 * Bound through the cancel button's click attribute; it only closes the screen.
	 */
	public void cancel(View v) {
		finish();
	}

	/**
	 * 短信邀请
	 * 
	 * @param v
	 */
	public void invite(View v) {
		// One number opens the SMS composer directly; several open the picker in SMS mode, and
		// handler finishes the job; with no numbers nothing happens.
		if (phoneList.size() == 1) {
			Uri smsToUri = Uri.parse("smsto:" + phoneList.get(0));
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			mIntent.putExtra(
					"sms_body",
					"亲，我在使用全能通打电话，节约话费，马上注册"
							+ "\n"
							+ "http://www.anycall.example/shareRegister.html?shareUserId="
							+ shared.getString("userId", ""));
			startActivity(mIntent);
		} else if (phoneList.size() > 1) {
			String[] phoneNumber = new String[phoneList.size()];
			String[] phoneLabel = new String[labelList.size()];
			for (int i = 0; i < phoneList.size(); i++) {
				phoneNumber[i] = phoneList.get(i);
				phoneLabel[i] = labelList.get(i);
			}
			// 短信模式
			what = 3;
			dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber,
					phoneLabel, contactName, 3, handler);
			dialog.show();
			return;
		}
	}

	/**
	 * Same number selection as invite, but it ends in a direct-dial shortcut; the mode argument
	 * passed to the dialog is 3 in both methods, and only the field what tells the two apart.
	 */
	public void shortcut(View v) {
		if (phoneList.size() == 1) {
			creatShortcut(contactName, phoneList.get(0), true);
		} else if (phoneList.size() > 1) {
			String[] phoneNumber = new String[phoneList.size()];
			String[] phoneLabel = new String[labelList.size()];
			for (int i = 0; i < phoneList.size(); i++) {
				phoneNumber[i] = phoneList.get(i);
				phoneLabel[i] = labelList.get(i);
			}
			// 快捷拨号模式
			what = 4;
			dialog = new MyContactDialog(this, R.style.MyDialog, phoneNumber,
					phoneLabel, contactName, 3, handler);
			dialog.show();
			return;
		}
	}

	public void edit(View v) {
		// Opens the system contact editor for contactId; onActivityResult re-reads the numbers
		// after it returns.
		Intent intent = new Intent(Intent.ACTION_EDIT,
				Uri.parse("content://com.android.contacts/contacts/"
						+ contactId));
		startActivityForResult(intent, ACTION_EDIT);
	}

	/**
	 * After the editor returns, blocks the UI thread for 200 ms and then rebuilds the name and
	 * both lists from the provider. If the contact has no phone rows left, both lists are cleared
	 * and the screen closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_EDIT:
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 查找phone这个Cursor
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + " = " + contactId, null, null);
			// 若游标不为零，则已经存在
			if (phones != null && phones.moveToFirst()) {
				// 先取出联系人名字
				contactName = phones.getString(phones
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				// 接着循环取出号码
				phoneList.clear();
				labelList.clear();
				do {
					// 遍历所有电话号码
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					SLog.out("phoneNumber= " + phoneNumber);
					phoneNumber = ContactActivity
							.filterUnNumber(phoneNumber);
					phoneList.add(phoneNumber);
					int type = phones.getInt(phones
							.getColumnIndex(Phone.TYPE));
					String phoneNumberLabel = "";
					if (type == Phone.TYPE_CUSTOM) {
						phoneNumberLabel = phones.getString(phones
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
					labelList.add(phoneNumberLabel);

				} while (phones.moveToNext());
				showName.setText(contactName);
				// The adapter shares phoneList, so notifying it is enough to redraw the numbers
				// page.
				adapter.notifyDataSetChanged();
			} else {
				phoneList.clear();
				labelList.clear();
				finish();
			}
			if (null != phones) {
				phones.close();
			}
			break;

		default:
			break;
		}
	}

	protected void tryCall(String calledNum) {
		// The saved host is stored under the account value as key; when it is blank, the account
		// itself is the caller number.
		String savedHost = shared.getString(mAccount, "").trim();
		if (TextUtils.isEmpty(savedHost)) {
			calleeNum = mAccount;
		} else {
			calleeNum = savedHost;
		}

		// 验证被呼号码是否合法或长途区号是否有效
		if (Tools.isPhoneNumber(calledNum) || Tools.isTelLeagal(calledNum)) {
			calledNumber = calledNum;
			shared.getString("password", "");
			try {
				// With the roam flag on, the area of the caller's own number is looked up. When
				// IsRome.isShowRome() returns false, a warning dialog comes first and
				// isShowDialogHandler dials only after a what of 1.
				if (shared.getBoolean("roam", false)) {
					String area = FindAreaByPhoneNumber.getAreaInfo(calleeNum,
							ContactInActivity.this);
					IsRome isRoam = new IsRome(ContactInActivity.this, area);
					if (!isRoam.isShowRome()) {
						MyDialog myDialog = new MyDialog(ContactInActivity.this,
								R.style.MyDialog,
								"温馨提示",
								"您当前主叫号码不在所属地，如接听电话有漫游费，将会产生额外通信费。？",
								true);
						ArrayList<String> btBar2 = new ArrayList<String>();
						btBar2.add("取消");
						btBar2.add("继续");
						myDialog.setButtonText(btBar2);
						myDialog.show();
						myDialog.setCancelable(false);
						myDialog.setCanceledOnTouchOutside(false);
						myDialog.listen(new isShowDialogHandler(myDialog,
								calledNum));
					} else {
						dialog2 = Utils.createLoadingDialog(
								ContactInActivity.this,
								"拨号中...");
						CallUtil.CallPhone(ContactInActivity.this, dialog2,
								calledNum, mHandler,
								ContactInActivity.this, true);
					}
				} else {
					dialog2 = Utils.createLoadingDialog(ContactInActivity.this,
							"拨号中...");
					CallUtil.CallPhone(ContactInActivity.this, dialog2,
							calledNum, mHandler, ContactInActivity.this, true);

				}
			} catch (Exception e) {
				dialog2 = Utils.createLoadingDialog(ContactInActivity.this,
						"拨号中...");
				CallUtil.CallPhone(ContactInActivity.this, dialog2, calledNum,
						mHandler, ContactInActivity.this, true);
			}
		} else {
			String msg = "号码不合法";
			// A 7- or 8-character number gets the call_plane_need_to_area_code message, e.g.
			// "5551234" has length 7; any other length gets the generic invalid-callee text.
			if (calledNum.length() == 7 || calledNum.length() == 8) {
				msg = getString(R.string.call_plane_need_to_area_code);
			} else {
				msg = "被叫" + msg;
			}
			Tools.myToast(this, msg, R.drawable.toast_error);
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cast before the switch; only the error and version branches read it.
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			// On success, opens the waiting screen, saves a record and reloads page 0's list. This
			// uses mCallTimeLtv, no_record and contact_record_view, which are set only once page 0
			// has been instantiated.
			case 1: {
				Intent intent = new Intent(ContactInActivity.this,
						CallWaitActivity.class);
				intent.putExtra("tel", calledNumber);
				Constants.CURRENT_CALLED_NUM = calledNumber;
				startActivity(intent);
				UiTools.myToastString(ContactInActivity.this,
						"拨号成功，请等待服务器接通");
				Tools.saveCalltoRecord(ContactInActivity.this, db,
						calledNumber, 2, 0, mAccount);
				if (mIsContact==0) {
					recordList=getCallHRecords();
				}else{
					recordList = getCallRecords();
				}
				mCallTimeAdapter = new CallTimeAdapter(ContactInActivity.this,
						recordList);
				mCallTimeLtv.setAdapter(mCallTimeAdapter);
				no_record.setVisibility(View.GONE);
				contact_record_view.setVisibility(View.VISIBLE);
			}
				break;
			// Server refusals show the message from the response; any error while showing it is
			// ignored.
			case -1:
			case -2:
				try {
					UiTools.myToast(ContactInActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}

				break;

			case -3:
				UiTools.myToast(ContactInActivity.this, R.string.no_connect,
						0);
				break;
			case 100:
				JSONArray versionArray = res.getDataJsonArray();
				HandleResult.handleVersion(versionArray, ContactInActivity.this,
						false);
				break;
			case -8:
				UiTools.myToastString(ContactInActivity.this, "号码不合法");
				break;
			case -10:
				try {
					SharedPreferences shared = getSharedPreferences(
							"userinfo", 0);
					HandleResult.dialog(ContactInActivity.this, shared);
				} catch (Exception e) {
				}
				break;
			// -11, -12 and -13 each ask for confirmation and pass MyDialogClickHandler states 3, 2
			// and 1.
			case -11:
				MyDialog myDialog2 = new MyDialog(ContactInActivity.this,
						R.style.MyDialog, "账户余额不足，是否切换到畅聊模式？",
						true, false);
				ArrayList<String> btBar2 = new ArrayList<String>();
				btBar2.add("取消");
				btBar2.add("确定");
				myDialog2.setButtonText(btBar2);
				myDialog2.show();
				myDialog2.setCancelable(false);
				myDialog2.setCanceledOnTouchOutside(false);
				myDialog2.listen(new MyDialogClickHandler(myDialog2, 3));
				break;
			case -12:
				MyDialog myDialog3 = new MyDialog(ContactInActivity.this,
						R.style.MyDialog, "畅聊模式次数不足，是否切换到自由模式？",
						true, false);
				ArrayList<String> btBar3 = new ArrayList<String>();
				btBar3.add("取消");
				btBar3.add("确定");
				myDialog3.setButtonText(btBar3);
				myDialog3.show();
				myDialog3.setCancelable(false);
				myDialog3.setCanceledOnTouchOutside(false);
				myDialog3.listen(new MyDialogClickHandler(myDialog3, 2));
				break;
			case -13:// 余额不足
				MyDialog myDialog4 = new MyDialog(ContactInActivity.this,
						R.style.MyDialog, "账户余额不足，是否去充值？",
						true, false);
				ArrayList<String> btBar4 = new ArrayList<String>();
				btBar4.add("取消");
				btBar4.add("充值");
				myDialog4.setButtonText(btBar4);
				myDialog4.show();
				myDialog4.setCancelable(false);
				myDialog4.setCanceledOnTouchOutside(false);
				myDialog4.listen(new MyDialogClickHandler(myDialog4, 1));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @param name
	 *            名称
	 * @param phoneNumber
	 *            号码
	 * @param isDirectDail
	 *            是否是快捷拨号，false是快捷方式进入拨打界面，true是快捷方式直接拨打
	 */
	protected void creatShortcut(String name, String phoneNumber,
			boolean isDirectDail) {

		// Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add an icon whose intent
		// carries the number and name in its extras.
		Intent intentAdd = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Saves the number-to-name mapping before broadcasting; commit writes synchronously.
		sp.edit().putString(phoneNumber, name).commit();
		// 是否允许重复创建快捷方式
		intentAdd.putExtra("duplicate", false);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("contactName", name);
		// Both branches attach the same bundle and CLEAR_TOP flag; only the intent action differs.
		if (isDirectDail) {
			// 快捷拨号方式
			Intent shortcutIntent = new Intent(SHORTCUT_DIRECT_DAIL_ACTION);
			intentAdd.putExtra("android.intent.extra.shortcut.NAME", name);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra("android.intent.extra.shortcut.INTENT",
					shortcutIntent);
		} else {
			// 一般拨号方式
			Intent shortcutIntent = new Intent(SHORTCUT_ACTION);
			intentAdd.putExtra("android.intent.extra.shortcut.NAME", name);

			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra("android.intent.extra.shortcut.INTENT",
					shortcutIntent);
		}
		Parcelable s = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.shortcut_icon);
		intentAdd.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", s);
		sendBroadcast(intentAdd);
		// The success toast and the analytics event follow the broadcast directly, without any
		// reply from the launcher.
		Tools.myToast(this, "快捷方式创建成功", R.drawable.toast_succ);
		MobclickAgent.onEvent(this, "createShortcut");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The state is read each tap using the displayed name. When it is "1", starredRecord is
		// called with true and the row ends on the unstarred icon and label; otherwise it is
		// called with false and the row ends starred. Any exception shows a failure toast.
		case R.id.ib_contact_starred:
			try {
				String isSarred = Utils.queryStarred(this, showName.getText()
						.toString().trim());
				if ("1".equals(isSarred)) {
					tv_contact_starred.setText("取消收藏");
					mStarredVi.setImageResource(R.drawable.starred_pressed);
					Utils.starredRecord(mSdkVersion, this, showName.getText().toString().trim(), true);
					mStarredVi.setImageResource(R.drawable.starred_normal);
					tv_contact_starred.setText("收藏联系人");
				} else {
					tv_contact_starred.setText("收藏联系人");
					mStarredVi.setImageResource(R.drawable.starred_normal);
					Utils.starredRecord(mSdkVersion, this, showName.getText().toString().trim(), false);
					mStarredVi.setImageResource(R.drawable.starred_pressed);
					tv_contact_starred.setText("取消收藏");
				}
			} catch (Exception e) {
				e.printStackTrace();
				UiTools.myToastString(this, "操作失败");
			}
			break;
		case R.id.contact_add:
			addToContact();
			break;
		default:
			break;
		}
	}
	/**
	 * 添加到通讯录
	 */
	private void addToContact() {
        // Passes the raw called number to the add-to-contacts dialog.
        mTextViewDialog = new TextViewDialog(this, R.style.MyDialog, mCalledPhone);
        mTextViewDialog.show();
		
	}
	/**
	 * Listens to the roaming warning dialog: what 1 dismisses it and dials the number held here,
	 * what 0 only dismisses it.
	 */
	class isShowDialogHandler extends Handler {

		private Dialog dialog;
		private String calledNum;

		public isShowDialogHandler(Dialog dialog, String calledNum) {
			this.dialog = dialog;
			this.calledNum = calledNum;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					dialog.dismiss();
					dialog2 = Utils.createLoadingDialog(ContactInActivity.this,
							"拨号中...");
					CallUtil.CallPhone(ContactInActivity.this, dialog2,
							calledNum, mHandler,  ContactInActivity.this, true);
				} else if (msg.what == 0) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Follow-up for mHandler's confirmation dialogs. On what 1, state 1 switches the main Tab to
	 * its right-hand tab and closes this screen, while states 2 and 3 redial calledNumber through
	 * CallUtil.callAgain with mode 0 or 1. On what 0 it only dismisses.
	 */
	private class MyDialogClickHandler extends Handler {
		private Dialog dialog;
		private int state;

		public MyDialogClickHandler(Dialog dialog, int state) {
			this.dialog = dialog;
			this.state = state;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
				switch (state) {
				case 1:// 去充值界面
					// Tab.instance is a static reference; its buttons and flags are set directly
					// before this activity finishes.
					Tab tab = Tab.instance;
					tab.setLeftBottomImagr(false);
					tab.middle1.setImageResource(R.drawable.zz_contact_nocurrent);
					tab.middle2.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);
					tab.right.setImageResource(R.drawable.zz_personcentre_current);
					tab.setTab("right");
					tab.isCallBtn = false;
					tab.isPersonCentreBtn = false;
					tab.isContactBtn = false;
					tab.isSetBtn = true;
					tab.toggleCallButton(false);
					ContactInActivity.this.finish();
					break;
				case 2:
					dialog2 = null;
					dialog2 = Utils.createLoadingDialog(
							ContactInActivity.this,
							"拨号中...");
					CallUtil.callAgain(ContactInActivity.this, calledNumber,
							mHandler, ContactInActivity.this, dialog2, 0);
					break;
				case 3:
					dialog2 = null;
					dialog2 = Utils.createLoadingDialog(
							ContactInActivity.this,
							"拨号中...");
					CallUtil.callAgain(ContactInActivity.this, calledNumber,
							mHandler,  ContactInActivity.this, dialog2, 1);
					break;
				default:
					break;
				}

			} else if (msg.what == 0) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * List adapter over the numbers; each row shows the number, its area, an icon for its type,
	 * and call and SMS buttons.
	 */
	class ContactInAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> data;

		public ContactInAdapter(Context context, ArrayList<String> phoneNumbers) {
			this.context = context;
			this.data = phoneNumbers;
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
			View view = convertView;
			if (view == null) {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.contactinview, null);
			}
			TextView showPhone = (TextView) view.findViewById(R.id.phoneNumber);
			TextView call_attribution = (TextView) view
					.findViewById(R.id.call_attribution);
			ImageView lableIv = (ImageView) view.findViewById(R.id.label);
			ImageButton contact_call = (ImageButton) view
					.findViewById(R.id.ib_contact_call);
			ImageButton contact_sms = (ImageButton) view
					.findViewById(R.id.ib_contact_sms);
			call_attribution.setText("");
			// Hyphens are removed before display, lookup and dialing, e.g. "138-0013-8000" becomes
			// "13800138000".
			final String dateStr = data.get(position).replace("-", "") + "";
			// The area text comes from FindAreaByPhoneNumber only when Utils.isPhoneNumber accepts
			// the number; otherwise the unknown label is shown.
			if (Utils.isPhoneNumber(dateStr)) {
				call_attribution.setText(FindAreaByPhoneNumber.getAreaInfo(
						dateStr, context));
			} else {
				call_attribution.setText("未知");
			}
				// Mobile numbers get the cellphone icon; valid landlines or any 8-character number
				// get the landline icon; everything else falls back to the cellphone icon.
				if (Tools.isPhoneNumber(dateStr)) {
					lableIv.setImageResource(R.drawable.zz_contact_detail_cellphone);
				} else {
					if (Tools.isTelLeagal(dateStr) || dateStr.length() == 8) {
						lableIv.setImageResource(R.drawable.zz_contact_detail_plane);

					} else {
						lableIv.setImageResource(R.drawable.zz_contact_detail_cellphone);

					}
				}
			// Listeners are set again on each getView call, so a recycled row dials and texts its
			// current number, not the one it showed before.
			contact_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out
							.println("==========contactinactivity=======po"
									+ dateStr);
					tryCall(dateStr);
				}
			});
			contact_sms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ContactInActivity.this, "contactSendSms");
					// Sends through Utils.sendSms with the cleaned number after the analytics
					// event is logged.
					Utils.sendSms(context, dateStr);
				}
			});
			showPhone.setText(dateStr);
			// The cleaned number is also stored as the row's tag.
			view.setTag(dateStr);
			return view;
		}

	}
}
