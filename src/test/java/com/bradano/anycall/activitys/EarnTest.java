package com.bradano.anycall.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bradano.anycall.AppTestSupport.open;
import static com.bradano.anycall.AppTestSupport.text;
import static com.bradano.anycall.AppTestSupport.toast;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.anycall.AppTestSupport;
import com.bradano.anycall.db.DatabaseHelper;
import com.bradano.anycall.db.EarnbillContent;
import com.bradano.anycall.ui.SharedPopupWindow;
import com.bradano.anycall.ui.SigninPopupWindow;
import com.valvilor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CallServer;

/**
 * Earn credit and sign-in: the earn tab, download to earn, the offer wall, recommended
 * apps, gift records, daily sign-in and sharing, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnTest {
	private static final String MT = "/anycall_app/MT/";
	private CallServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.storeLogin("13800138000").edit().putString("userId", "10001").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	private SQLiteDatabase appRecords() {
		return new DatabaseHelper(app, "anycall_db", 2).getWritableDatabase();
	}

	/** The row of appRecordList for the app, as "executableName downloadedFlag installedFlag". */
	private String appRecord(String appId) {
		SQLiteDatabase db = appRecords();
		Cursor c = db.rawQuery("SELECT executableName, downloadedFlag, installedFlag FROM appRecordList WHERE appId=?",
				new String[] { appId });
		String row = c.moveToNext() ? c.getString(0) + " " + c.getString(1) + " " + c.getString(2) : null;
		c.close();
		db.close();
		return row;
	}

	/** Processes that the phone reports as running, as another app that has been installed and run. */
	private void running(String... processes) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String p : processes) {
			list.add(new ActivityManager.RunningAppProcessInfo(p, 1, new String[] { p }));
		}
		shadowOf(am).setProcesses(list);
	}

	private void installed(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static String popupText(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	/** Pulls the list down past its header and lets go, as a finger would. */
	private static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	// ---------------------------------------------------------------- the screens

	@Test
	public void earnTabShowsTheBannersAndOpensItsRows() {
		EarnBillMoneyActivity earn = open(EarnBillMoneyActivity.class);
		Gallery gallery = earn.findViewById(R.id.newImageGallery);
		AppTestSupport.await(() -> gallery.getAdapter() != null && gallery.getChildCount() > 0);
		assertTrue(server.requests().contains(MT + "ad.do"));
		assertTrue(((EarnbillContent) gallery.getSelectedItem()).getPicAddr().endsWith("/ad/1.png"));
		ImageView banner = gallery.getSelectedView().findViewById(R.id.imageView1);
		AppTestSupport.await(() -> banner.getDrawable() instanceof BitmapDrawable);
		assertTrue(server.requests().contains("/ad/1.png"));

		int[] rows = { R.id.daily_attendance, R.id.recomend_download_app, R.id.recomend_more_app };
		Class<?>[] screens = { SigninActivity.class, EarnDownloadActivity.class, RecommendActivity.class };
		for (int i = 0; i < rows.length; i++) {
			earn.findViewById(rows[i]).performClick();
			Intent next = AppTestSupport.awaitStarted(earn);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 1) {
				assertEquals("赚话费", next.getStringExtra("title"));
			}
		}
	}

	@Test
	public void downloadToEarnShowsTheGiftAndTheWallRows() {
		Intent fromFreeMode = new Intent(app, EarnDownloadActivity.class).putExtra("title", "自由模式");
		EarnDownloadActivity down = AppTestSupport.open(fromFreeMode);
		ListView wall = down.findViewById(R.id.listViewWall);
		AppTestSupport.await(() -> wall.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.requests().containsAll(Arrays.asList(MT + "appBalance.do", MT + "downSouCon.do")));
		assertEquals("自由模式", text(down, R.id.down_back));
		assertEquals("+0", text(down, R.id.tv_down_app_cont));

		int[] icons = { R.drawable.down_app_1, R.drawable.down_app_3 };
		String[] titles = { "下载应用赚话费", "应用推荐" };
		Class<?>[] screens = { IntegralWallActivity.class, RecommendActivity.class };
		for (int i = 0; i < 2; i++) {
			View row = wall.getChildAt(i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
			ImageView icon = row.findViewById(R.id.imv_icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			row.performClick();
			assertEquals(screens[i].getName(), AppTestSupport.awaitStarted(down).getComponent().getClassName());
		}
	}

	@Test
	public void offerWallCollectsItsRewardOnResume() {
		EarnDownloadActivity down = AppTestSupport.open(new Intent(app, EarnDownloadActivity.class).putExtra("title", "赚话费"));
		ListView wall = down.findViewById(R.id.listViewWall);
		AppTestSupport.await(() -> wall.getChildCount() == 2);
		wall.getChildAt(0).performClick();
		IntegralWallActivity offerWall = AppTestSupport.follow(down);
		AppTestSupport.awaitToast("暂无新的下载奖励");
		assertTrue(server.requests().contains(MT + "djApp.do"));
		offerWall.findViewById(R.id.Integral_back_bt).performClick();
		assertTrue(offerWall.isFinishing());
	}

	@Test
	public void recommendedAppsLeaveOutInstalledOnesAndRecordATap() {
		installed("com.example.demoapp2");
		RecommendActivity recommend = open(RecommendActivity.class);
		ListView list = recommend.findViewById(R.id.viewBookList);
		AppTestSupport.await(() -> list.getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppTestSupport.visibleTexts(recommend).containsAll(Arrays.asList("示例应用一", "点击下载并安装运行该应用可获得5分钟通话时长")));
		assertFalse(AppTestSupport.visibleTexts(recommend).contains("示例应用二"));
		AppTestSupport.await(() -> server.requests().contains("/apps/demoapp1.png"));

		// the first row of the list is the pull-to-refresh header
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = AppTestSupport.awaitStarted(recommend);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().endsWith("/apps/demoapp1.apk"));
		AppTestSupport.await(() -> server.requests().contains(MT + "clickApp.do"));
		assertEquals("com.example.demoapp1 1 0", appRecord("101"));

		pullToRefresh(list);
		AppTestSupport.await(() -> server.requests().lastIndexOf(MT + "recommendApp.do") > server.requests().indexOf(MT + "recommendApp.do"));

		// once the app runs, the next start of this app reports it installed
		running("com.example.demoapp1");
		AppTestSupport.launch();
		AppTestSupport.await(() -> server.requests().contains(MT + "installApp.do"));
		assertEquals("com.example.demoapp1 1 1", appRecord("101"));
	}

	@Test
	public void giftRecordsListTheSignInAndReportAnInstalledApp() {
		open(SigninActivity.class);
		AppTestSupport.await(() -> server.requests().contains(MT + "signInfo.do"));
		SQLiteDatabase db = appRecords();
		ContentValues row = new ContentValues();
		row.put("appId", 101);
		row.put("appName", "示例应用一");
		row.put("giftMoney", 5);
		row.put("executableName", "com.example.demoapp1");
		row.put("downloadedFlag", "1");
		row.put("installedFlag", "0");
		db.insert("appRecordList", null, row);
		db.close();
		running("com.example.demoapp1");

		GiftDetailActivity gifts = open(GiftDetailActivity.class);
		ListView list = gifts.findViewById(R.id.gift_detail_bodylist);
		// the header, today's sign-in, and the demo account's two earlier gifts
		AppTestSupport.await(() -> list.getCount() == 4);
		AppTestSupport.await(() -> server.requests().contains(MT + "installApp.do") && "安装记录已收到".equals(toast()));
		assertEquals("com.example.demoapp1 1 1", appRecord("101"));

		SimpleDateFormat day = new SimpleDateFormat("yy-MM-dd");
		Calendar expiry = Calendar.getInstance();
		String today = day.format(expiry.getTime());
		expiry.add(Calendar.MONTH, 1);
		expiry.set(Calendar.DAY_OF_MONTH, expiry.getActualMaximum(Calendar.DATE));
		View record = list.getChildAt(1);
		assertEquals("每日签到", ((TextView) record.findViewById(R.id.ad_gdi_gift_value_tv)).getText().toString());
		assertEquals("+5 分钟", ((TextView) record.findViewById(R.id.ad_gdi_gift_type_tv)).getText().toString());
		assertEquals(today + " 获得", ((TextView) record.findViewById(R.id.ad_gdi_get_time_tv)).getText().toString());
		assertEquals(day.format(expiry.getTime()) + " 失效",
				((TextView) record.findViewById(R.id.ad_gdi_invaild_time_tv)).getText().toString());
		assertEquals("分享", ((TextView) list.getChildAt(2).findViewById(R.id.ad_gdi_gift_value_tv)).getText().toString());
		assertEquals("优惠活动", ((TextView) list.getChildAt(3).findViewById(R.id.ad_gdi_gift_value_tv)).getText().toString());

		// a refresh that fails keeps the rows and lets the header go
		server.stop();
		pullToRefresh(list);
		assertEquals("正在刷新...", text(gifts, R.id.head_tipsTextView));
		AppTestSupport.awaitToast("暂无赠送记录");
		assertEquals("下拉刷新", text(gifts, R.id.head_tipsTextView));
		assertEquals(4, list.getCount());
	}

	@Test
	public void dailySignInFromTheEarnTabShowsTheMonthAndTheMinutes() {
		EarnBillMoneyActivity earn = open(EarnBillMoneyActivity.class);
		earn.findViewById(R.id.daily_attendance).performClick();
		SigninActivity signin = AppTestSupport.follow(earn);
		AppTestSupport.await(() -> popup() instanceof SigninPopupWindow && popup().isShowing());
		assertEquals("恭喜你，获得5分钟免费通话时长", popupText(popup(), R.id.tv_signin_longtime));

		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月\t", text(signin, R.id.tv_month));
		assertEquals("本月已获得5分钟", text(signin, R.id.tv_minute));
		GridView grid = signin.findViewById(R.id.gridview);
		Calendar first = (Calendar) now.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		View todayCell = grid.getChildAt(first.get(Calendar.DAY_OF_WEEK) - 1 + now.get(Calendar.DAY_OF_MONTH) - 1);
		assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), ((TextView) todayCell.findViewById(R.id.tvtext)).getText().toString());
		assertEquals(View.VISIBLE, todayCell.findViewById(R.id.sign_ic).getVisibility());

		popup().getContentView().findViewById(R.id.ib_signin_more).performClick();
		Intent more = AppTestSupport.awaitStarted(signin);
		assertEquals(EarnDownloadActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("签到", more.getStringExtra("title"));
	}

	@Test
	public void shareRowOffersTheShareSheet() {
		EarnBillMoneyActivity earn = open(EarnBillMoneyActivity.class);
		earn.findViewById(R.id.share_earn_gift).performClick();
		assertTrue(popup() instanceof SharedPopupWindow && popup().isShowing());
		popup().getContentView().findViewById(R.id.sms_bt).performClick();
		assertFalse(popup().isShowing());
		Intent sms = AppTestSupport.awaitStarted(earn);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("shareUserId=10001"));
	}

	// ---------------------------------------------------------------- the checks the code makes

	@Test
	public void secondSignInTheSameDayIsTold() {
		open(SigninActivity.class);
		AppTestSupport.await(() -> popup() != null && popup().isShowing());
		open(SigninActivity.class);
		AppTestSupport.await(() -> "你今日已签到！".equals(popupText(popup(), R.id.tv_signin_longtime)));
	}

	@Test
	public void noGiftRecordsWhenTheServerGivesNone() {
		server.stop();
		open(GiftDetailActivity.class);
		AppTestSupport.awaitToast("暂无赠送记录");
	}

	@Test
	public void noRecommendedApps() {
		installed("com.example.demoapp1");
		installed("com.example.demoapp2");
		RecommendActivity recommend = open(RecommendActivity.class);
		ListView list = recommend.findViewById(R.id.viewBookList);
		AppTestSupport.await(() -> AppTestSupport.visibleTexts(recommend).contains("暂无推荐应用"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(null, shadowOf(recommend).getNextStartedActivity());

		server.stop();
		open(RecommendActivity.class);
		AppTestSupport.awaitToast("暂时无推荐应用");
	}
}
