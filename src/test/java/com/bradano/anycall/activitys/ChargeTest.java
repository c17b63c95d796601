package com.bradano.anycall.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bradano.anycall.AppTestSupport.awaitToast;
import static com.bradano.anycall.AppTestSupport.click;
import static com.bradano.anycall.AppTestSupport.toast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradano.anycall.AppTestSupport;
import com.bradano.anycall.HostContacts;
import com.valvilor.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CallServer;

/**
 * Charging: from the account center to the amount, the pay method, card charge, the
 * number of a contact, and the monthly plan. The stand-in's billing answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	private static final String UNPAID = "支付服务不可用（演示环境未开通支付）";
	private CallServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		AppTestSupport.storeLogin("13800138000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theAccountCenterOffersMoneyOrMonthlyPlan() {
		Activity choose = AppTestSupport.follow(click(center(), R.id.btn_to_charge));
		assertEquals(ChargeSelectActivity.class, choose.getClass());
		Intent monthly = AppTestSupport.awaitStarted(click(choose, R.id.monthly_charge));
		assertEquals(MonthlyModeActivity.class.getName(), monthly.getComponent().getClassName());
		assertEquals("充值", monthly.getStringExtra("month_title"));
		Intent money = AppTestSupport.awaitStarted(click(choose, R.id.free_charge));
		assertEquals(ChargeMoneySelectActivity.class.getName(), money.getComponent().getClassName());
		assertEquals("充值", money.getStringExtra("Title"));
	}

	@Test
	public void theServersAmountsAreShownAndATapOpensThePayMethod() {
		Activity amounts = amounts();
		assertTrue(server.requests().contains("/anycall_app/UCharge/card.do"));
		assertTrue(AppTestSupport.visibleTexts(amounts).containsAll(
				Arrays.asList("充值", "30", "到账30元", "50", "到账50元", "100", "到账100元")));
		Intent mode = tapAmount(amounts, 1);
		assertEquals(ChargeMoneyModeActivity.class.getName(), mode.getComponent().getClassName());
		assertEquals("50", mode.getStringExtra("money"));
		assertEquals("到账50元", mode.getStringExtra("earmbillmoney"));
		assertEquals("orange", mode.getStringExtra("Color"));
	}

	@Test
	public void onlinePayAnswersUnpaidAndCardButtonsOpenTheCardCharge() {
		Activity mode = payMethod();
		EditText number = (EditText) mode.findViewById(R.id.et_charge_number);
		assertEquals("13800138000", number.getText().toString());
		number.setText("13912345678");
		click(mode, R.id.ib_charge_mode_alipay);
		awaitToast(UNPAID);
		assertTrue(server.requests().contains("/anycall_app/UCharge/creURec.do"));
		ShadowToast.reset();
		click(mode, R.id.ib_charge_mode_unionpay);
		awaitToast(UNPAID);
		assertTrue(server.requests().contains("/anycall_app/Yeepay/ylPay.an"));
		Intent card = AppTestSupport.awaitStarted(click(mode, R.id.ib_charge_mode_unicom));
		assertEquals(ChargeMoneyCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("unicom", card.getStringExtra("way"));
		assertEquals("13912345678", card.getStringExtra("mobile"));
		assertEquals("50", card.getStringExtra("money"));
	}

	@Test
	public void operatorCardsWithChosenFaceValuesAreSubmittedAndAnswerUnpaid() {
		Activity card = AppTestSupport.follow(click(payMethod(), R.id.ib_charge_mode_cmcc));
		assertTrue(AppTestSupport.visibleTexts(card).contains("移动充值卡"));
		ViewGroup cards = (ViewGroup) card.findViewById(R.id.ll_charge_card);
		assertEquals(View.GONE, card.findViewById(R.id.rl_charge).getVisibility());
		pickFaceValue(cards.getChildAt(0), "20元");
		click(card, R.id.bt_add_card);
		assertEquals(2, cards.getChildCount());
		pickFaceValue(cards.getChildAt(1), "30元");
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_charge).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.bt_add_card).getVisibility());
		typeCard(cards.getChildAt(0), "1234567890", "12345678");
		typeCard(cards.getChildAt(1), "12345678901234567", "123456789012345678");
		click(card, R.id.bt_charge);
		awaitToast(UNPAID);
		assertTrue(server.requests().contains("/anycall_app/Yeepay/chargeM.an"));
	}

	@Test
	public void theOwnCardGoesToPaperDoAndShowsNoConnectionWithoutNetwork() {
		Activity card = AppTestSupport.follow(click(payMethod(), R.id.ib_charge_mode_anycallpay));
		assertTrue(AppTestSupport.visibleTexts(card).contains("全能通充值卡"));
		((EditText) card.findViewById(R.id.et_charge_pwd)).setText("1234567890123456");
		NetworkInfo network = ((ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		click(card, R.id.bt_charge);
		awaitToast(card.getString(R.string.no_connect));
		shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		ShadowToast.reset();
		click(card, R.id.bt_charge);
		awaitToast(UNPAID);
		assertTrue(server.requests().contains("/anycall_app/MT/paper.do"));
	}

	@Test
	public void leavingWithFailedCardsAsksToGiveUp() {
		MoreActivity center = loadedCenter();
		// as a balance reply that lists a failed card would leave them
		center.cardAmtErr = "50";
		center.cardNoErr = "12345678901234567";
		center.chargeWay = "cmcc";
		center.chargeMobile = "13800138000";
		center.chargeMoney = "50";
		center.earmbillMoney = "50";
		center.findViewById(R.id.tv_free_mode_explain).performClick();
		Activity card = AppTestSupport.follow(center);
		assertTrue(AppTestSupport.visibleTexts(card).contains("1234-5678-9012-3456-7"));
		// the restored card covers the amount: submit, no further card
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_charge).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.bt_add_card).getVisibility());
		click(card, R.id.charge_back_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("放弃充值", ((TextView) dialog.findViewById(R.id.showtitle)).getText().toString());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		AppTestSupport.await(card::isFinishing);
		assertEquals("0", card.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("isCharge", ""));
	}

	@Test
	public void cardEntryChecks() {
		Activity card = AppTestSupport.follow(click(payMethod(), R.id.ib_charge_mode_cmcc));
		ViewGroup cards = (ViewGroup) card.findViewById(R.id.ll_charge_card);
		click(card, R.id.bt_add_card);
		assertEquals("请先选择充值面额", toast());
		assertEquals(1, cards.getChildCount());
		cards.getChildAt(0).findViewById(R.id.ib_charge_card_delete).performClick();
		assertEquals("最后一张不能删除！", toast());
		assertEquals(1, cards.getChildCount());
		pickFaceValue(cards.getChildAt(0), "50元");
		typeCard(cards.getChildAt(0), "123456789012", "12345678");
		click(card, R.id.bt_charge);
		assertEquals("第1张充值卡卡号不正确", toast());
		assertFalse(server.requests().contains("/anycall_app/Yeepay/chargeM.an"));
	}

	@Test
	public void aContactsNumberIsPickedForThePayMethod() {
		HostContacts phone = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		long zhang = phone.add("Zhang San", "Zhang San", 0, "138 0013 8001");
		phone.addPhone(zhang, "+86 139-0013-9002", Phone.TYPE_WORK);
		Activity mode = payMethod();
		click(mode, R.id.ib_charge_contact);
		ShadowActivity.IntentForResult started = shadowOf(mode).getNextStartedActivityForResult();
		Activity contacts = AppTestSupport.open(started.intent);
		assertEquals(ChargeContactActivity.class, contacts.getClass());
		ListView list = (ListView) contacts.findViewById(R.id.MyListView);
		AppTestSupport.await(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0).findViewById(R.id.contactitem_layout);
		row.performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		AppTestSupport.await(() -> ((ListView) first.findViewById(R.id.myList)).getChildCount() == 2);
		// back out of the chooser and tap the same contact again
		first.onBackPressed();
		AppTestSupport.idle();
		assertFalse(first.isShowing());
		row.performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser != first && chooser.isShowing());
		ListView numbers = (ListView) chooser.findViewById(R.id.myList);
		AppTestSupport.await(() -> numbers.getChildCount() == 2);
		assertTrue(AppTestSupport.texts(numbers).containsAll(Arrays.asList("手机   13800138001", "单位   13900139002")));
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertTrue(contacts.isFinishing());
		shadowOf(mode).receiveResult(started.intent, shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		assertEquals("13900139002", ((EditText) mode.findViewById(R.id.et_charge_number)).getText().toString());
	}

	@Test
	public void aMonthlyPlanIsChosenAndEachPayWayAnswersUnpaid() {
		Activity choose = AppTestSupport.follow(click(center(), R.id.btn_to_charge));
		Activity plan = AppTestSupport.follow(click(choose, R.id.monthly_charge));
		RadioGroup times = (RadioGroup) plan.findViewById(R.id.myTimeType);
		RadioGroup months = (RadioGroup) plan.findViewById(R.id.myMonthType);
		AppTestSupport.await(() -> times.getChildCount() == 2);
		assertTrue(AppTestSupport.visibleTexts(plan).containsAll(
				Arrays.asList("充值", "100次/月", "300次/月", "1个月", "3个月", "20元")));
		times.getChildAt(1).performClick();
		months.getChildAt(1).performClick();
		plan.findViewById(R.id.rb_next_month).performClick();
		assertTrue(AppTestSupport.visibleTexts(plan).contains("150元"));
		((EditText) plan.findViewById(R.id.et_balance_charge)).setText("secret");
		click(plan, R.id.bt_charge_ok);
		awaitToast(UNPAID);
		assertTrue(server.requests().contains("/anycall_app/MT/balancePay.an"));
		ShadowToast.reset();
		click(plan, R.id.ib_charge_mode_alipay);
		awaitToast(UNPAID);
		assertTrue(server.requests().contains("/anycall_app/UCharge/alpFunc.an"));
		ShadowToast.reset();
		click(plan, R.id.ib_charge_mode_unionpay);
		awaitToast(UNPAID);
		assertTrue(server.requests().contains("/anycall_app/Yeepay/ylFunc.an"));
	}

	@Test
	public void monthlyDetailAndFreeModeShowTheAccountAndLeadOn() {
		MoreActivity center = loadedCenter();
		Activity detail = AppTestSupport.follow(click(center, R.id.ll_monthly_mode));
		assertEquals(MonthlyDetailActivity.class, detail.getClass());
		AppTestSupport.await(() -> server.requests().contains("/anycall_app/Func/funcInfo.do"));
		assertTrue(AppTestSupport.visibleTexts(detail).containsAll(Arrays.asList("13800138000", "未开通")));
		Intent renew = AppTestSupport.awaitStarted(click(detail, R.id.bt_center_charge));
		assertEquals(MonthlyModeActivity.class.getName(), renew.getComponent().getClassName());
		assertEquals("包月畅聊", renew.getStringExtra("month_title"));

		Activity free = AppTestSupport.follow(click(center, R.id.ll_free_mode));
		assertEquals(FreeModeActivity.class, free.getClass());
		assertTrue(AppTestSupport.visibleTexts(free).containsAll(Arrays.asList("您暂未绑定", "5.0")));
		Intent charge = AppTestSupport.awaitStarted(clickText(free, "充值"));
		assertEquals(ChargeMoneySelectActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals("自由模式", charge.getStringExtra("Title"));
		Intent bind = AppTestSupport.awaitStarted(click(free, R.id.bt_user_binding_number));
		assertEquals(QandAActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("绑定号码", bind.getStringExtra("title"));
	}

	// ---------------------------------------------------------------- helpers

	/** The account center (the "我" tab). */
	private MoreActivity center() {
		return AppTestSupport.open(MoreActivity.class);
	}

	/** The account center once the balance reply is shown. */
	private MoreActivity loadedCenter() {
		MoreActivity center = center();
		TextView balance = (TextView) center.findViewById(R.id.userbalance);
		AppTestSupport.await(() -> "余额：5.0元".equals(balance.getText().toString()));
		return center;
	}

	/** Center, charge, money: the amount screen once the server's amounts are shown. */
	private Activity amounts() {
		Activity choose = AppTestSupport.follow(click(center(), R.id.btn_to_charge));
		Activity amounts = AppTestSupport.follow(click(choose, R.id.free_charge));
		GridView grid = (GridView) amounts.findViewById(R.id.gv_charge_money);
		AppTestSupport.await(() -> grid.getChildCount() == 3);
		return amounts;
	}

	private static Intent tapAmount(Activity amounts, int position) {
		GridView grid = (GridView) amounts.findViewById(R.id.gv_charge_money);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return AppTestSupport.awaitStarted(amounts);
	}

	/** The pay-method screen for 50 元. */
	private Activity payMethod() {
		return AppTestSupport.open(tapAmount(amounts(), 1));
	}

	private static Activity clickText(Activity activity, String text) {
		AppTestSupport.byText(activity.getWindow().getDecorView(), text).performClick();
		return activity;
	}

	/** Opens the card's face-value drop-down and picks the value. */
	private static void pickFaceValue(View card, String value) {
		card.findViewById(R.id.bt_dropdown).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) popup.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (value.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(value, ((TextView) card.findViewById(R.id.tv_charge_spinner_value)).getText().toString());
	}

	private static void typeCard(View card, String number, String password) {
		((EditText) card.findViewById(R.id.et_charge_number)).setText(number);
		((EditText) card.findViewById(R.id.et_charge_pwd)).setText(password);
	}
}
