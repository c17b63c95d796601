package com.bradano.anycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.anycall.activitys.CallWaitActivity;
import com.bradano.anycall.activitys.ContactActivity;
import com.bradano.anycall.activitys.ContactInActivity;
import com.bradano.anycall.activitys.GrantGuideActivity;
import com.bradano.anycall.activitys.NewCallActivity;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.Util_sharedPreferences;
import com.valvilor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CallServer;

/**
 * The contacts tab: the list with its letter bar and search, the contact detail, the
 * number chooser dialogs and the permission guide, with the contacts that the phone's contacts
 * provider holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private static final String ACCOUNT = "13800138000";
	private CallServer server;
	private HostContacts contacts;
	private Context app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.storeLogin(ACCOUNT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listPutsStarredFirstInSectionsAndItsLetterBarAndAddButtonWork() {
		String[] latin = { "Alice", "Bob", "Carl", "Dave", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon",
				"Kim", "Lou", "Max", "Ned", "Oz" };
		for (String name : latin) {
			contacts.add(name, name, 0, "13900000000");
		}
		contacts.add("张三", "ZHANG 张 SAN 三", 0, "13912345678");
		contacts.add("王五", "WANG 王 WU 五", 0);
		contacts.add("李四", "LI 李 SI 四", 1, "13812345678");
		ActivityController<ContactActivity> controller = contactsTab();
		ContactActivity screen = controller.get();
		ListView list = screen.findViewById(R.id.MyListView);
		List<String> all = names(list);
		assertEquals(Arrays.asList("李四", "Alice", "Bob"), all.subList(0, 3));
		assertEquals(Arrays.asList("Oz", "王五", "张三"), all.subList(15, 18));
		List<String> texts = AppTestSupport.visibleTexts(screen);
		assertEquals(Arrays.asList("收藏联系人", "李四", "详情", "A", "Alice", "详情", "B", "Bob"),
				texts.subList(texts.indexOf("收藏联系人"), texts.indexOf("收藏联系人") + 8));

		// ☆ A..Z # split the bar evenly: H is the ninth of 28
		View bar = screen.findViewById(R.id.sideBar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5,
				bar.getHeight() * 8.5f / 28, 0));
		AppTestSupport.idle();
		assertEquals(all.indexOf("Hal"), list.getFirstVisiblePosition());
		TextView overlay = screen.findViewById(R.id.overlay);
		assertEquals("H", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		screen.findViewById(R.id.add).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("vnd.android.cursor.dir/person", add.getType());

		// with the setting "showContactNotel" off, contacts without numbers leave the list
		Util_sharedPreferences.setParam(app, "showContactNotel", false);
		controller.pause().resume();
		assertFalse(names(list).contains("王五"));
		assertEquals(17, names(list).size());
	}

	@Test
	public void searchFiltersTheListAndShowsSearchNoneWithoutMatch() {
		long zhang = contacts.add("张三", "ZHANG 张 SAN 三", 0, "13912345678");
		contacts.add("李四", "LI 李 SI 四", 0, "13812345678");
		ContactActivity screen = contactsTab().get();
		ListView list = screen.findViewById(R.id.MyListView);
		EditText search = screen.findViewById(R.id.search_input);
		TextView none = screen.findViewById(R.id.search_none);

		search.setText("zh");
		AppTestSupport.idle();
		assertEquals(Arrays.asList("张三"), names(list));
		assertEquals(View.INVISIBLE, none.getVisibility());
		row(screen, "张三").performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(String.valueOf(zhang), detail.getStringExtra("contactID"));

		search.setText("qq");
		AppTestSupport.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, none.getVisibility());

		search.setText("");
		AppTestSupport.idle();
		assertEquals(Arrays.asList("李四", "张三"), names(list));
		assertEquals(View.INVISIBLE, none.getVisibility());
	}

	@Test
	public void tappingAContactOpensItsDetailWithItsNumbers() {
		contacts.add("张三", "ZHANG 张 SAN 三", 0, "13912345678");
		long li = contacts.add("李四", "LI 李 SI 四", 0, "13812345678");
		contacts.addPhone(li, "010-1234-5678", Phone.TYPE_WORK);
		ContactActivity screen = contactsTab().get();
		row(screen, "李四").performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContactInActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(li), intent.getStringExtra("contactID"));
		assertEquals("李四", intent.getStringExtra("contactName"));
		assertEquals(1, intent.getIntExtra("tab", -1));
		assertEquals(1, intent.getIntExtra("phoneCount", -1));

		ContactInActivity detail = AppTestSupport.open(intent);
		List<String> texts = AppTestSupport.visibleTexts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("联系人", "李四", "收藏联系人",
				"13812345678", "01012345678", "暂无通话记录")));
	}

	@Test
	public void callFromTheDetailGoesThroughTheCallFlowAndShowsInItsHistory() {
		contacts.add("张三", "ZHANG 张 SAN 三", 0, "13912345678");
		ContactInActivity detail = detailOf(contactsTab().get(), "张三");
		ListView numbers = detail.findViewById(R.id.myList);
		numbers.getChildAt(0).findViewById(R.id.ib_contact_call).performClick();

		Intent wait = AppTestSupport.awaitStarted(detail);
		assertEquals(CallWaitActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("13912345678", wait.getStringExtra("tel"));
		assertTrue(server.requests().contains("/anycall_app/MT/p2p.an"));
		assertEquals(1, db().findAllByWhere(CallRecord.class, "name='张三' AND phone='13912345678' AND account='"
				+ ACCOUNT + "' AND isContact=1").size());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_no_record).getVisibility());
		ListView history = detail.findViewById(R.id.record_details_calltime_list);
		assertEquals(1, history.getAdapter().getCount());
		// a tap on the new record calls its number again
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("13912345678", AppTestSupport.awaitStarted(detail).getStringExtra("tel"));
	}

	@Test
	public void editAddsANumberAndTheDetailReadsTheContactAgain() {
		long zhang = contacts.add("张三", "ZHANG 张 SAN 三", 0, "13912345678");
		ContactInActivity detail = detailOf(contactsTab().get(), "张三");
		detail.findViewById(R.id.contactedit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
		assertEquals("content://com.android.contacts/contacts/" + zhang, edit.intent.getDataString());

		// what the user does in the phone's contact editor
		contacts.addPhone(zhang, "0755-87654321", Phone.TYPE_HOME);
		contacts.rename(zhang, "张三丰");
		shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, null);
		AppTestSupport.idle();
		assertEquals("张三丰", ((TextView) detail.findViewById(R.id.contactname)).getText().toString());
		ListView numbers = detail.findViewById(R.id.myList);
		assertEquals(2, numbers.getAdapter().getCount());
		assertEquals("075587654321", numbers.getAdapter().getItem(1));
	}

	@Test
	public void detailStarsTextsAndMakesADirectCallShortcut() {
		long zhang = contacts.add("张三", "ZHANG 张 SAN 三", 0, "+86 139-1234-5678");
		ContactInActivity detail = detailOf(contactsTab().get(), "张三");
		detail.findViewById(R.id.ib_contact_starred).performClick();
		assertEquals(1, contacts.starred(zhang));
		assertEquals("取消收藏", ((TextView) detail.findViewById(R.id.tv_contact_starred)).getText().toString());

		ListView numbers = detail.findViewById(R.id.myList);
		numbers.getChildAt(0).findViewById(R.id.ib_contact_sms).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());

		detail.findViewById(R.id.contact_details_create_shortcut).performClick();
		assertShortcut("张三", "13912345678");
		assertEquals("张三", app.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("13912345678", null));
	}

	@Test
	public void anUnknownNumberFromTheCallLogIsAddedToContacts() {
		Tools.saveCalltoRecord(app, db(), "13600000000", 2, 0, ACCOUNT);
		Tab tab = signIn();
		NewCallActivity calls = AppTestSupport.open(new Intent(tab, NewCallActivity.class));
		ListView log = calls.findViewById(R.id.switchboard_call_contacts_ltv);
		log.getChildAt(0).findViewById(R.id.call_record_btns_rl).performClick();
		ContactInActivity detail = AppTestSupport.follow(calls);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_add_to_contact).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.contactedit).getVisibility());

		detail.findViewById(R.id.contact_add).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("新建联系人", "添加到已有联系人"), AppTestSupport.texts(choice.getWindow().getDecorView()));
		choice.findViewById(R.id.textview_dialog_save_as_update).performClick();
		Intent existing = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, existing.getAction());
		assertEquals("vnd.android.cursor.item/contact", existing.getType());
		assertEquals("13600000000", existing.getStringExtra("phone"));
		assertFalse(choice.isShowing());
		detail.findViewById(R.id.contact_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_save_as_new).performClick();
		Intent created = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, created.getAction());
		assertEquals("content://contacts/people", created.getDataString());
		assertEquals("13600000000", created.getStringExtra("phone"));
	}

	@Test
	public void longPressMenuStarsEditsAndMakesAShortcut() {
		long zhang = contacts.add("张三", "ZHANG 张 SAN 三", 0, "13912345678");
		long wang = contacts.add("王五", "WANG 王 WU 五", 0);
		ContactActivity screen = contactsTab().get();
		row(screen, "王五").performLongClick();
		assertEquals("没有该联系人的号码", AppTestSupport.toast());
		ShadowDialog.getLatestDialog().dismiss();
		AppTestSupport.idle();

		row(screen, "张三").performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("张三", "添加到收藏", "编辑联系人", "创建直拨快捷方式"),
				AppTestSupport.texts(menu.getWindow().getDecorView()));
		menu.findViewById(R.id.layout_contact_starred).performClick();
		AppTestSupport.idle();
		assertEquals(1, contacts.starred(zhang));
		assertEquals(Arrays.asList("张三", "王五"), names((ListView) screen.findViewById(R.id.MyListView)));
		// each long press puts the name in the id tag of the last bound row; the list is read
		// again when the menu closes, so a tap still opens each contact by its id
		row(screen, "张三").performClick();
		assertEquals(String.valueOf(zhang), shadowOf(screen).getNextStartedActivity().getStringExtra("contactID"));
		row(screen, "王五").performClick();
		assertEquals(String.valueOf(wang), shadowOf(screen).getNextStartedActivity().getStringExtra("contactID"));

		row(screen, "张三").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_contact_edit).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("content://com.android.contacts/contacts/" + zhang, edit.getDataString());
		AppTestSupport.idle();

		row(screen, "张三").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_contact_shortcut).performClick();
		assertShortcut("张三", "13912345678");
	}

	@Test
	public void severalNumbersAreChosenInADialog() {
		long li = contacts.add("李四", "LI 李 SI 四", 0, "13812345678");
		contacts.addPhone(li, "01012345678", Phone.TYPE_WORK);
		// a second number of a custom type whose label was left empty
		ContentValues custom = new ContentValues();
		custom.put(ContactsContract.Data.RAW_CONTACT_ID, contacts.add("王五", "WANG 王 WU 五", 0, "13912345678"));
		custom.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		custom.put(Phone.NUMBER, "01087654321");
		custom.put(Phone.TYPE, Phone.TYPE_CUSTOM);
		custom.put(Phone.LABEL, "");
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, custom);
		ContactActivity screen = contactsTab().get();
		ContactInActivity detail = detailOf(screen, "李四");
		View invite = AppTestSupport.byText(detail.getWindow().getDecorView(), "短信邀请");
		((ViewGroup) invite.getParent()).getChildAt(0).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		AppTestSupport.idle();
		assertEquals(Arrays.asList("李四", "手机   13812345678", "单位   01012345678"),
				AppTestSupport.texts(chooser.getWindow().getDecorView()));
		ListView rows = chooser.findViewById(R.id.myList);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		AppTestSupport.await(() -> !chooser.isShowing());
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals("smsto:01012345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("shareRegister.html?shareUserId="));

		// the long-press menu's shortcut asks for the number the same way
		row(screen, "李四").performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.layout_contact_shortcut).performClick();
		Dialog numbers = ShadowDialog.getLatestDialog();
		AppTestSupport.idle();
		rows = numbers.findViewById(R.id.myList);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppTestSupport.await(() -> !menu.isShowing());
		assertFalse(numbers.isShowing());
		assertShortcut("李四", "13812345678");

		row(screen, "王五").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_contact_shortcut).performClick();
		Dialog wang = ShadowDialog.getLatestDialog();
		AppTestSupport.idle();
		rows = wang.findViewById(R.id.myList);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertFalse(wang.isShowing());
		assertShortcut("王五", "01087654321");
	}

	@Test
	public void aFailingContactsQueryLeadsToTheGuideOfTheNamedApp() throws Exception {
		contacts.denied = true;
		ActivityController<ContactActivity> tab = contactsTab();
		ContactActivity screen = tab.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.read_error_rl).getVisibility());
		assertEquals(app.getString(R.string.contactError), AppTestSupport.toast());
		screen.findViewById(R.id.read_error_bt).performClick();
		assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		// allowed in the settings: back on the screen, the list fills and a tap opens the contact
		contacts.denied = false;
		contacts.add("张三", "ZHANG 张 SAN 三", 0, "13912345678");
		tab.pause().resume();
		AppTestSupport.idle();
		assertEquals(View.GONE, screen.findViewById(R.id.read_error_rl).getVisibility());
		row(screen, "张三").performClick();
		assertEquals("张三", shadowOf(screen).getNextStartedActivity().getStringExtra("contactName"));

		screen.findViewById(R.id.qihoo_manager).performClick();
		GrantGuideActivity guide = AppTestSupport.follow(screen);
		assertEquals("file:///android_asset/grant_guide/qihoo360.html",
				shadowOf((WebView) guide.findViewById(R.id.webview_show)).getLastLoadedUrl());
		assertTrue(guide.getAssets().open("grant_guide/qihoo360.html").available() > 0);
		guide.findViewById(R.id.btn_to_grant).performClick();
		assertEquals("未安装该应用", AppTestSupport.toast());

		// once the security app is on the phone, the button opens it
		PackageInfo info = new PackageInfo();
		info.packageName = GrantGuideActivity.GRANT_360;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(GrantGuideActivity.GRANT_360, "com.qihoo360.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		guide.findViewById(R.id.btn_to_grant).performClick();
		assertEquals(main, shadowOf(guide).getNextStartedActivity().getComponent());
		guide.findViewById(R.id.btn_cancle).performClick();
		assertTrue(guide.isFinishing());
	}

	/** Signs in from the launcher, as the app starts with a stored account, and lands on the tabs. */
	private Tab signIn() {
		return AppTestSupport.follow(AppTestSupport.launch());
	}

	/** Taps the contacts tab; its activity is started with the intent that Tab gives the tab. */
	private ActivityController<ContactActivity> contactsTab() {
		Tab tab = signIn();
		tab.findViewById(R.id.middle1_layout).performClick();
		assertEquals("middle1", tab.getTabHost().getCurrentTabTag());
		return Robolectric.buildActivity(ContactActivity.class, new Intent(tab, ContactActivity.class)).setup();
	}

	private ContactInActivity detailOf(ContactActivity screen, String name) {
		row(screen, name).performClick();
		return AppTestSupport.follow(screen);
	}

	private FinalDb db() {
		return ((AnycallApplication) app).getFinalDb();
	}

	private void assertShortcut(String name, String number) {
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent add = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		assertEquals(name, add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL", shortcut.getAction());
		assertEquals(number, shortcut.getStringExtra("phoneNumber"));
		assertEquals("快捷方式创建成功", AppTestSupport.toast());
	}

	/** The contact names that the list's adapter holds, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			names.add(row.getString(row.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		}
		return names;
	}

	/** The tappable part of the list row that shows the name. */
	private static View row(Activity screen, String name) {
		ListView list = screen.findViewById(R.id.MyListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView nick = child.findViewById(R.id.contactitem_nick);
			if (name.equals(nick.getText().toString())) {
				return child.findViewById(R.id.contactitem_layout);
			}
		}
		throw new AssertionError("no row " + name);
	}
}
