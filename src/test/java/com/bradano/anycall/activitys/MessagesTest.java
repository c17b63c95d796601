package com.bradano.anycall.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bradano.anycall.AppTestSupport.text;
import static com.bradano.anycall.AppTestSupport.toast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.AppTestSupport;
import com.bradano.anycall.Tab;
import com.bradano.anycall.message.MessageShowActivity;
import com.bradano.anycall.security.constant.MessageCenterItem;
import com.valvilor.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.CallServer;

/**
 * The messages: the message center and the offers list, one message's page, deleting
 * and clearing, the unread badges, the pushed message and MessageShowActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private static final String LIST = "/anycall_app/Message/messageList.do";
	private static final String NOT_SHOW = "/anycall_app/Message/notShow.do";

	private CallServer server;
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		AppTestSupport.storeLogin("13800138000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The account center (the Tab's fourth tab) and its messages entry. */
	private Intent centerIntent() {
		MoreActivity more = AppTestSupport.open(MoreActivity.class);
		more.findViewById(R.id.rl_message_info).performClick();
		Intent started = AppTestSupport.awaitStarted(more);
		assertEquals("2", started.getStringExtra("type"));
		return started;
	}

	/** The message center with its three messages, switched to edit mode. */
	private MessageCenterActivity centerInEditMode() {
		MessageCenterActivity center = AppTestSupport.open(centerIntent());
		settle();
		assertEquals(3, center.mListView.getCount());
		center.findViewById(R.id.msg_center_edit).performClick();
		return center;
	}

	/** Waits until every AsyncTask started so far has finished and its result was handled. */
	private static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		AppTestSupport.await(done::get);
		AppTestSupport.idle();
	}

	private static List<MessageCenterItem> rows(Context context) {
		return ((AnycallApplication) context.getApplicationContext()).getFinalDb()
				.findAll(MessageCenterItem.class, " time DESC");
	}

	private static String title(MessageCenterActivity center, int pos) {
		return ((MessageCenterItem) center.mListView.getItemAtPosition(pos)).getTitle();
	}

	private int count(String path) {
		return Collections.frequency(server.requests(), path);
	}

	private static boolean showsPicture(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	@Test
	public void messageCenterShowsTheCachedRowsThenTheServerList() {
		MessageCenterItem cached = new MessageCenterItem();
		cached.setMsgId("9");
		cached.setTitle("旧消息");
		((AnycallApplication) app).getFinalDb().save(cached);
		// The fetch waits at a gate, so what the list shows first comes from the table.
		CountDownLatch gate = new CountDownLatch(1);
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			task.run();
		}).start());
		MessageCenterActivity center = AppTestSupport.open(centerIntent());
		assertEquals(1, center.mListView.getCount());
		assertEquals("旧消息", title(center, 0));
		gate.countDown();

		AppTestSupport.await(() -> center.mListView.getCount() == 3);
		assertEquals("每日签到送通话时长", title(center, 0));
		assertEquals("欢迎使用", title(center, 2));
		assertEquals(3, rows(app).size());
		SharedPreferences info = app.getSharedPreferences("Messageinfo", Context.MODE_PRIVATE);
		assertEquals(0, info.getInt("systemCounts", -1));
		assertEquals("3", info.getString("sysMessageId", null));
		assertEquals(View.GONE, center.no_data_tip.getVisibility());
	}

	@Test
	public void oneMessageShowsItsPageAndDeletingItRemovesItFromTheList() {
		ActivityController<MessageCenterActivity> controller = Robolectric
				.buildActivity(MessageCenterActivity.class, centerIntent()).setup();
		MessageCenterActivity center = controller.get();
		settle();
		center.mListView.performItemClick(null, 2, 2);
		MessageDisplayActivity page = AppTestSupport.follow(center);
		controller.pause().stop();
		assertEquals("欢迎使用", text(page, R.id.msg_title));
		assertEquals("欢迎使用回拨电话服务，祝您通话愉快。", text(page, R.id.msg_content));
		assertEquals("消息中心", text(page, R.id.msg_display_back));
		ImageView picture = (ImageView) page.findViewById(R.id.msg_img_view);
		AppTestSupport.await(() -> showsPicture(picture));
		assertTrue(server.requests().contains("/push_market_media/msg/system1.png"));

		page.findViewById(R.id.msg_display_delete).performClick();
		assertTrue(page.isFinishing());
		assertEquals(2, rows(app).size());
		controller.restart().resume();
		assertEquals(2, center.mListView.getCount());
		assertEquals("演示环境说明", title(center, 1));
		settle();
		assertEquals(1, count(NOT_SHOW));
		assertEquals(2, center.mListView.getCount());
	}

	@Test
	public void editModeDeletesOneRowOrClearsAll() {
		MessageCenterActivity center = centerInEditMode();
		center.mListView.performItemClick(null, 0, 0);
		assertEquals("编辑模式无法点击入", toast());
		assertNull(shadowOf(center).getNextStartedActivity());

		View row = center.mAdapter.getView(2, null, center.mListView);
		row.findViewById(R.id.icon_delete).performClick();
		AppTestSupport.awaitToast("删除成功");
		assertEquals(2, center.mListView.getCount());
		assertEquals(2, rows(app).size());

		center.findViewById(R.id.msg_center_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_button_cancel).performClick();
		AppTestSupport.await(() -> rows(app).isEmpty());
		assertEquals(2, count(NOT_SHOW));
		assertEquals(0, center.mListView.getCount());
		assertEquals(View.VISIBLE, center.no_data_tip.getVisibility());
	}

	@Test
	public void twoRowsDeletedBeforeTheFirstAnswerAreBothRemoved() {
		MessageCenterActivity center = centerInEditMode();
		View first = center.mAdapter.getView(0, null, center.mListView);
		View last = center.mAdapter.getView(2, null, center.mListView);
		first.findViewById(R.id.icon_delete).performClick();
		last.findViewById(R.id.icon_delete).performClick();
		settle();
		assertEquals(2, count(NOT_SHOW));
		assertEquals(1, center.mListView.getCount());
		assertEquals("演示环境说明", title(center, 0));
		assertEquals(1, rows(app).size());
		assertEquals("演示环境说明", rows(app).get(0).getTitle());
	}

	@Test
	public void clearingAllWithoutAnAnswerKeepsTheRows() {
		MessageCenterActivity center = centerInEditMode();
		server.stop();
		center.findViewById(R.id.msg_center_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		AppTestSupport.await(() -> !center.dialog.isShowing());
		assertEquals(3, center.mListView.getCount());
		assertEquals(3, rows(app).size());
		assertEquals(View.GONE, center.no_data_tip.getVisibility());
	}

	@Test
	public void theLaunchStoresTheUnreadCountsThatTheTabBadgesShow() {
		Intent toTab = AppTestSupport.awaitStarted(AppTestSupport.launch());
		assertTrue(server.requests().contains("/anycall_app//Message/unreadMessageCounts.do"));
		SharedPreferences info = app.getSharedPreferences("Messageinfo", Context.MODE_PRIVATE);
		assertEquals(2, info.getInt("systemCounts", -1));
		assertEquals(1, info.getInt("marketCounts", -1));
		ActivityController<Tab> controller = Robolectric.buildActivity(Tab.class, toTab).setup();
		Tab tab = controller.get();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mes_xt).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mes_yx).getVisibility());

		controller.pause();
		AppTestSupport.open(centerIntent());
		AppTestSupport.await(() -> info.getInt("systemCounts", -1) == 0);
		controller.resume();
		assertEquals(View.GONE, tab.findViewById(R.id.mes_xt).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mes_yx).getVisibility());
	}

	@Test
	public void theOffersListShowsTheServerListWithPictures() {
		MessageCenterItem cached = new MessageCenterItem();
		cached.setTitle("旧消息");
		((AnycallApplication) app).getFinalDb().save(cached);
		// Nothing in the program starts MessageSystemActivity; it is opened as declared.
		MessageSystemActivity offers = AppTestSupport.open(new Intent(app, MessageSystemActivity.class)
				.putExtra("type", "1"));
		assertEquals(View.GONE, offers.msg_center_edit.getVisibility());
		assertEquals("赚话费", text(offers, R.id.msg_center_back));
		assertEquals("优惠活动", text(offers, R.id.mes_center_tex));
		settle();
		assertEquals(3, offers.mListView.getCount());
		assertEquals(3, rows(app).size());
		SharedPreferences info = app.getSharedPreferences("Messageinfo", Context.MODE_PRIVATE);
		assertEquals(0, info.getInt("marketCounts", -1));
		assertEquals("3", info.getString("marketMessageId", null));
		View row = offers.mAdapter.getView(0, null, offers.mListView);
		assertEquals("每日签到送通话时长", ((TextView) row.findViewById(R.id.msg_display)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.mes_icon);
		AppTestSupport.await(() -> showsPicture(icon));
		assertTrue(server.requests().contains("/push_market_media/msg/market1.png"));
	}

	@Test
	public void aPushedMessageShowsItsTextAndFetchesItsPicture() {
		// As a push notification opens it: JPush's extras, no list row behind it.
		MessageDisplayActivity page = AppTestSupport.open(new Intent(app, MessageDisplayActivity.class)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新活动")
				.putExtra(JPushInterface.EXTRA_ALERT, "充值送话费")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"pictureId\":\"7\",\"extend\":\"1\"}"));
		assertEquals("新活动", text(page, R.id.msg_title));
		assertEquals("充值送话费", text(page, R.id.msg_content));
		ImageView picture = (ImageView) page.findViewById(R.id.msg_img_view);
		AppTestSupport.await(() -> showsPicture(picture));
		assertEquals("/msg/push1.png", page.PictureURL);
		assertTrue(server.requests().contains("/push_market_media/msg/push1.png"));
	}

	@Test
	public void messageShowActivityShowsTheTitleAndContentItIsGiven() {
		// Declared in the manifest; no code of the program starts it.
		MessageShowActivity show = AppTestSupport.open(new Intent(app, MessageShowActivity.class)
				.putExtra("msgTitle", "标题").putExtra("msgContent", "内容"));
		assertEquals("标题", text(show, R.id.q_and_a_title));
		assertEquals("内容", text(show, R.id.textview_ll));
		show.findViewById(R.id.q_and_a_back_bt).performClick();
		assertTrue(show.isFinishing());
	}
}
