/*
 * Collects phone top-up cards for a payment. Each card entry holds a face value picked from a
 * popup, plus a card number and password, and the running total decides whether the submit area,
 * the add-card button or a hint is shown. onCreate reads the amount and carrier from the launching
 * Intent, and initdata sets per-carrier length limits before any entry is inflated into
 * charge_card_layout, because the entries read those limits. The shared fields mTView and
 * mMoneyChosen point at whichever entry was last created, expanded or had its dropdown opened, and
 * the popup callback writes into that entry. charge() joins the entries into comma-separated
 * strings and starts one of two tasks, whose handlers dismiss the loading dialog and report the
 * outcome.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.adapter.AbstractSpinerAdapter.IOnItemSelectListener;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.ChargeTask;
import com.bradano.anycall.task.OtherCardChargeTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.ui.SpinerPopWindow;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as click listener for the back and add-card buttons, and in
 * showSpinWindow as item listener of every popup, so onItemClick receives the index of the row the
 * user picked.
 */
public class ChargeMoneyCardActivity extends BaseFinalActivity implements OnClickListener, IOnItemSelectListener{
	// layout
	@ViewInject(id = R.id.charge_back_bt)
	Button back;
	@ViewInject(id = R.id.bt_add_card)
	Button charge_card_add;
	@ViewInject(id = R.id.bt_charge, click = "charge")
	Button bt_charge;
	@ViewInject(id = R.id.ll_charge_card)
	LinearLayout charge_card_layout;
	@ViewInject(id = R.id.ib_charge_mode_pay)
	ImageButton charge_mode_pay;
	@ViewInject(id = R.id.rl_charge)
	RelativeLayout rl_charge;
	@ViewInject(id = R.id.tv_charge_card_mode)
	TextView charge_card_mode;
	@ViewInject(id = R.id.tv_select_money)
	TextView select_money;
	@ViewInject(id = R.id.tv_earmbill_money)
	TextView earmbill_money;
	@ViewInject(id = R.id.tv_charge_hint)
	TextView charge_hint;

	
	private String account = null;
	protected String number = "11";
	/**
	 * The userinfo preferences. The back-confirmation handler and a successful card order both
	 * write the isCharge flag here.
	 */
	private SharedPreferences shared;
	/**
	 * Face-value label and "you have chosen" text of the current card entry. showChosenCard writes
	 * into these, so they must point at the entry the popup was opened for.
	 */
	private TextView mTView = null ,mMoneyChosen = null;
	/** 面值筛选弹框 */
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Rows of the popup currently shown. showSpinWindow rebuilds the list and showChosenCard reads
	 * it to turn the clicked index into a label.
	 */
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Card type code sent with the carrier order. It stays empty when the way extra matches none
	 * of the branches in initdata.
	 */
	private String mCardType = "";
	private String mMoney , mChargeMoible;
	private String mPayValue;
	/**
	 * Amount the cards must reach, truncated to a whole number from the money extra. checkButton
	 * and checkChosenMoney compare the sum of card face values against it.
	 */
	private int mChargeMoney;

	/**
	 * Comma-separated lists passed in from an earlier attempt: accepted amounts and numbers, then
	 * rejected ones. When cardAmt and cardNo are both null, onCreate starts with one blank card.
	 * While cardAmtErr is non-null, leaving the screen asks for confirmation; a successful order
	 * clears it.
	 */
	private String cardAmt="";
	private String cardNo="";
	private String cardAmtErr="";
	private String cardNoErr="";
	private String mPayWay;
	/** 充值卡密码的最大长度 */
	private int mMaxChargePwdLength;
	/** 充值卡号的最大长度 */
	private int mMaxChargeNumLength;
	/**
	 * Accepted digit counts for number and password, checked in charge() after dashes are removed.
	 * A value passes only if it equals either the minimum or the maximum, not a length in between.
	 */
	private int mMinChargePwdLength;
	private int mMinChargeNumLength;
	/**
	 * Character caps for the two input boxes, dashes included, applied as LengthFilter and passed
	 * to MTextWahter. For the othercharge way, 16 digits in four groups need three dashes: 16 + 3
	 * = 19.
	 */
	private int mMaxPwdLength;
	private int mMaxNumLength;
	/**
	 * Color extra that chooses which color highlights the voucher amount in initdata. Anything
	 * other than blue, orange or green falls to the last color.
	 */
	private String Color;
	private  String Stringinflater;
	private SpannableStringBuilder span;
	/** 是否是全能通充值卡充值 */
	private boolean isOtherCharge = false;
	private String earmbillMoney;
	/**
	 * Loading dialog shown by charge(). Both handlers dismiss it when any reply arrives.
	 */
	private Dialog dialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_card);
		// Mode 0 opens the preferences file as private to this app.
		shared = this.getSharedPreferences("userinfo", 0);
		account = shared.getString("account", "");
		charge_card_add.setOnClickListener(this);
		back.setOnClickListener(this);
		Intent from = getIntent();
		mChargeMoible = from.getStringExtra("mobile");
		mPayValue = from.getStringExtra("payValue");
		mMoney = from.getStringExtra("money");
		mPayWay = from.getStringExtra("way");
		earmbillMoney = from.getStringExtra("earmbillmoney");
		cardAmt = from.getStringExtra("cardAmt");
		cardNo = from.getStringExtra("cardNo");
		cardAmtErr = from.getStringExtra("cardAmtErr");
		cardNoErr = from.getStringExtra("cardNoErr");
		Color = from.getStringExtra("Color");
		// The cast truncates, so a money extra of 49.9 gives 49.
		mChargeMoney = (int) Double.parseDouble(mMoney);
		// initdata must run before any entry is built: it sets isOtherCharge, which is tested
		// next, and the length caps that the entries' filters use.
		initdata();
		String[] ss;
		String[] ss1;
		View view = new View(this);
		// All-in-one card mode shows a single password entry and the submit area at once, and
		// hides the add-card button.
		if(isOtherCharge){
			 view = getAnyView();
			 charge_card_layout.addView(view);
			 charge_card_add.setVisibility(View.GONE);
			 rl_charge.setVisibility(View.VISIBLE);
		}else if (cardAmt == null && cardNo == null)
		{
			// First visit: one blank entry.
			view = getView();
			charge_card_layout.addView(view);
		}else {
			// Rebuilding from an earlier attempt. This branch reads all four list extras and pairs
			// amounts with numbers by index, so each pair of lists must hold the same number of
			// items.
			String[] chardAmts;
			String[] cardNos;
			// Accepted cards are added plain and rejected ones with the error background. For
			// example, cardAmt "50,30" with two numbers gives two entries labeled 50元 and 30元.
			if (cardAmt.length()!=0) {
				 ss = new String[cardAmt.length()];
				 ss1 = new String[cardNo.length()];
				 chardAmts = cardAmt.split(",");
				 cardNos = cardNo.split(",");
				for(int i= 0 ; i < cardNos.length; i++){
					view = getView(cardNos[i], chardAmts[i],false);
					charge_card_layout.addView(view);
				}
			}
			
			if (cardAmtErr.length()!=0) {
				 ss = new String[cardAmtErr.length()];
				 ss1 = new String[cardNoErr.length()];
				 String[] cardAmtErrs = cardAmtErr.split(",");
				 String[] cardNoErrs = cardNoErr.split(",");
				for(int i= 0 ; i < cardAmtErrs.length; i++){
					view = getView(cardNoErrs[i],cardAmtErrs[i],true);
					charge_card_layout.addView(view);
				}
			}
			// Restored amounts may already reach the target, so the button area is decided right
			// away.
			checkButton();
		}
	}

	/**
	 * Sets the voucher text and the face-value label. From the way extra it also sets the carrier
	 * icon and name, the card type code and the length limits. Both the short and the upper-case
	 * form of each carrier name are accepted, and only othercharge turns on isOtherCharge.
	 */
	public void initdata(){
		// 代金券面值
		if("blue".equals(Color)){//        		蓝色币
			span = Utils.setSpan(earmbillMoney, getResources().getColor(R.color.app_blue), 2, earmbillMoney.length() - 1);
			}else if("orange".equals(Color)){//  	黄色币
				span = Utils.setSpan(earmbillMoney, getResources().getColor(R.color.select_a_yellow), 2, earmbillMoney.length() - 1);
			}else if("green".equals(Color)){//       绿色币
				span = Utils.setSpan(earmbillMoney, getResources().getColor(R.color.select_b_yellow), 2, earmbillMoney.length() - 1);
			}else{//       							红色币
				span = Utils.setSpan(earmbillMoney, getResources().getColor(R.color.select_red_yellow), 2, earmbillMoney.length() - 1);
			}
			earmbill_money.setText(span);
			
			// 充值卡面值
			select_money.setText(mMoney);
			if ("cmcc".equals(mPayWay) || "SZX".equals(mPayWay)) {
				charge_mode_pay.setImageResource(R.drawable.cmcc_icon);
				charge_card_mode.setText("移动充值卡");
				mCardType = "SZX";
				mMaxChargeNumLength = 17;
				mMaxChargePwdLength = 18;
				mMinChargeNumLength = 10;
				mMinChargePwdLength = 8;
				mMaxNumLength = 29;
				mMaxPwdLength = 29;
			} else if ("ctcc".equals(mPayWay) || "TELECOM".equals(mPayWay)) {
				charge_mode_pay.setImageResource(R.drawable.ctcc_icon);
				charge_card_mode.setText("电信充值卡");
				mCardType = "TELECOM";
				mMaxChargeNumLength = 19;
				mMaxChargePwdLength = 18;
				mMinChargeNumLength = 19;
				mMinChargePwdLength = 18;
				mMaxNumLength = 29;
				mMaxPwdLength = 29;
			} else if ("unicom".equals(mPayWay)
					|| "UNICOM".equals(mPayWay)) {
				charge_mode_pay.setImageResource(R.drawable.unicom_icon);
				charge_card_mode.setText("联通充值卡");
				mCardType = "UNICOM";
				mMaxChargeNumLength = 15;
				mMaxChargePwdLength = 19;
				mMinChargeNumLength = 15;
				mMinChargePwdLength = 19;
				mMaxNumLength = 22;
				mMaxPwdLength = 28;
			} else if ("othercharge".equals(mPayWay)) {
				charge_mode_pay.setImageResource(R.drawable.anycallpay_icon);
				charge_card_mode.setText("全能通充值卡");
				mCardType = "OTHER";
				mMaxChargeNumLength = 16;
				mMaxChargePwdLength = 16;
				mMinChargeNumLength = 16;
				mMinChargePwdLength = 16;
				isOtherCharge = true;
				mMaxNumLength = 19;
				mMaxPwdLength = 19;
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_back_bt:
				// cardAmtErr stays non-null from the launching Intent until a successful order,
				// and while it is set, leaving goes through the confirmation dialog.
				if (cardAmtErr != null) {
					startBack();
				}else {
					finish();
				}
			break;
		case R.id.bt_add_card:
			// A new card is allowed only once the last one has a face value. All existing entries
			// are collapsed so only the new one stays open, and once there are five entries the
			// add button is hidden.
			if(checkSpinerMeoney()){
				gongView();
				View view = new View(this);
				view = getView();
				charge_card_layout.addView(view);
				if(charge_card_layout.getChildCount() == 5 ){
					charge_card_add.setVisibility(View.GONE);
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Two-button confirmation that cannot be dismissed by back or an outside touch, so the user
	 * must pick one. The choice arrives as a message in MyDialogClickHandler.
	 */
	private void startBack() {
		MyDialog dialog = new MyDialog(ChargeMoneyCardActivity.this,R.style.MyDialog, "放弃充值","点击确定，退出并清除本次充值信息；点击取消，仅退出。".toString(), "call", true, true);
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("确定");
		nameList.add("取消");
		dialog.setButtonText(nameList);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.listen(new MyDialogClickHandler(dialog));
	}

	/**
	 * Both outcomes close the dialog and the screen and differ only in the isCharge flag: message
	 * 0 writes "0" and message 1 writes "1". commit() writes synchronously, so the flag is stored
	 * before finish().
	 */
	private class MyDialogClickHandler extends Handler {
		private Dialog dialog;

		public MyDialogClickHandler(Dialog d) {
			this.dialog = d;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				this.dialog.dismiss();
				shared.edit().putString("isCharge", "0").commit();
				finish();
			} else if (msg.what == 1) {
				this.dialog.dismiss();
				shared.edit().putString("isCharge", "1").commit();
				finish();
			}
		}
	}

	
	
	/**
	 * Builds a blank card entry from charge_card_money, with input caps and dash watchers on both
	 * boxes, the face-value dropdown, delete, and expand-on-tap. It also points mTView and
	 * mMoneyChosen at the new entry. The caller adds the returned view to charge_card_layout.
	 */
	public View getView(){
		Stringinflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Stringinflater);
		final RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(R.layout.charge_card_money, null);
		final ImageButton charge_card_delete = (ImageButton) linearLayout.findViewById(R.id.ib_charge_card_delete);
		ImageButton button = (ImageButton) linearLayout.findViewById(R.id.ib_charge_card_open);
		final RelativeLayout charge_card_itme_gone = (RelativeLayout) linearLayout.findViewById(R.id.rl_charge_card_itme_gone);
		final RelativeLayout chargeHade = (RelativeLayout) linearLayout.findViewById(R.id.rl_charge_card_hade);
		final EditText mChargeKeyNumEt = (EditText) linearLayout .findViewById(R.id.et_charge_number);
		final EditText mChargePWDEt = (EditText) linearLayout .findViewById(R.id.et_charge_pwd);
		mTView = (TextView) linearLayout.findViewById(R.id.tv_charge_spinner_value);
		mMoneyChosen = (TextView)linearLayout.findViewById(R.id.tv_charge_money_chosen);
		ImageButton mBtnDropDown = (ImageButton) linearLayout.findViewById(R.id.bt_dropdown);
		// The caps come from initdata, set for the carrier chosen by the way extra.
		InputFilter[] numfilters3 = { new InputFilter.LengthFilter(mMaxNumLength) };
		InputFilter[] pwdfilters3 = { new InputFilter.LengthFilter(mMaxPwdLength) };
		mChargeKeyNumEt.setFilters(numfilters3);
		mChargePWDEt.setFilters(pwdfilters3);
		mChargeKeyNumEt.addTextChangedListener(new MTextWahter(mChargeKeyNumEt, mMaxNumLength));
		mChargePWDEt.addTextChangedListener(new MTextWahter(mChargePWDEt, mMaxPwdLength));
		mBtnDropDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mTView is pointed at this entry before the popup opens, so showChosenCard writes the
				// picked value into this card. A label that does not parse, such as the
				// placeholder, counts as 0.
				mTView = (TextView) linearLayout.findViewById(R.id.tv_charge_spinner_value);
				int newmoney = 0;
				try {
				String mMoneyStr = mTView.getText().toString().trim().replace("元", "");
				 newmoney = Integer.parseInt(mMoneyStr);
				} catch (Exception e) {
				}
				showSpinWindow(newmoney);
			}
		});
		
		charge_card_delete.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list never drops below one entry. The button area is re-evaluated either
				// way, since the total may have fallen.
				if (charge_card_layout.getChildCount() == 1) {
					UiTools.myToastString(ChargeMoneyCardActivity.this, "最后一张不能删除！");
				}else {
					charge_card_layout.removeView(linearLayout);
				}
				checkButton();
			}
		});

		charge_card_itme_gone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accordion behavior: every entry is collapsed first, then this one is expanded
				// and made the target of later popup picks.
				gongView();
					chargeHade.setVisibility(View.VISIBLE);
					charge_card_itme_gone.setVisibility(View.GONE);
					mTView = (TextView) linearLayout.findViewById(R.id.tv_charge_spinner_value);
					mMoneyChosen = (TextView)linearLayout.findViewById(R.id.tv_charge_money_chosen);
					
			}
		});
		// Counted before this entry is added, so it fires when five entries already exist.
		if(charge_card_layout.getChildCount() == 5 ){
			charge_card_add.setVisibility(View.GONE);
		}
		return linearLayout;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result;
			// Only the first back event is handled, the same way as the back button; repeats and
			// other keys go to the default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				
				if (cardAmtErr != null) {
					startBack();
				}else {
					finish();
				}
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}
	
	/**
	 * Entry for the all-in-one card: only a password box with its cap and dash watcher, with no
	 * number, dropdown or delete.
	 */
	public View getAnyView(){
		Stringinflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Stringinflater);
		final RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(R.layout.charge_anycard_money, null);
		final EditText mChargePWDEt = (EditText) linearLayout .findViewById(R.id.et_charge_pwd);
		InputFilter[] pwdfilters3 = { new InputFilter.LengthFilter(mMaxPwdLength) };
		mChargePWDEt.setFilters(pwdfilters3);
		mChargePWDEt.addTextChangedListener(new MTextWahter(mChargePWDEt, mMaxPwdLength));
		return linearLayout;
	}
	
	
	/**
	 * Builds an entry prefilled from an earlier attempt. The label shows chargeMoney with 元, the
	 * number is reformatted with a dash after every four characters, and isError swaps in the
	 * error background. Unlike the blank variant, it collapses the entries already in the layout,
	 * so after onCreate's loops only the last restored entry is open.
	 */
	public View getView(String chargeNumber,final String chargeMoney,boolean isError){
		Stringinflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Stringinflater);
		final RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(R.layout.charge_card_money, null);
		ImageButton charge_card_delete = (ImageButton) linearLayout.findViewById(R.id.ib_charge_card_delete);
		RelativeLayout charge_card_root = (RelativeLayout) linearLayout.findViewById(R.id.charge_card_root);
		ImageButton button = (ImageButton) linearLayout.findViewById(R.id.ib_charge_card_open);
		final RelativeLayout charge_card_itme_gone = (RelativeLayout) linearLayout.findViewById(R.id.rl_charge_card_itme_gone);
		final RelativeLayout chargeHade = (RelativeLayout) linearLayout.findViewById(R.id.rl_charge_card_hade);
		final EditText mChargeKeyNumEt = (EditText) linearLayout .findViewById(R.id.et_charge_number);
		final EditText mChargePWDEt = (EditText) linearLayout .findViewById(R.id.et_charge_pwd);
		if(isError){
			charge_card_root.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_money_error_bg));
		}
		mTView = (TextView) linearLayout.findViewById(R.id.tv_charge_spinner_value);
		mMoneyChosen = (TextView)linearLayout.findViewById(R.id.tv_charge_money_chosen);
		ImageButton mBtnDropDown = (ImageButton) linearLayout.findViewById(R.id.bt_dropdown);
		InputFilter[] numfilters3 = new InputFilter[] { new InputFilter.LengthFilter(mMaxNumLength) };
		InputFilter[] pwdfilters3 = { new InputFilter.LengthFilter(mMaxPwdLength) };
		mChargeKeyNumEt.setFilters(numfilters3);
		mChargePWDEt.setFilters(pwdfilters3);

		mChargeKeyNumEt.addTextChangedListener(new MTextWahter(mChargeKeyNumEt, mMaxNumLength));
		mChargePWDEt.addTextChangedListener(new MTextWahter(mChargePWDEt, mMaxPwdLength));
		mTView.setText(chargeMoney + "元");
		String choseMeone = "你已选择一张" + chargeMoney + "元充值卡";
		// The span runs from index 6, just past the six-character prefix 你已选择一张, to four before
		// the end, skipping 元充值卡. For 50 the text is 12 characters long, and indexes 6 to 8 cover
		// 50.
		SpannableStringBuilder mChoseMeone = Utils.setSpan(choseMeone, getResources().getColor(R.color.app_blue), 6,choseMeone.length() - 4);
		mMoneyChosen.setText(mChoseMeone);
		// 卡号每四位插入一个"-"
		int numberLength = chargeNumber.length();
		// cont counts full groups, and the pass where j equals cont takes the leftover tail. For
		// 1234567890, cont is 2, giving 1234-5678-90. For an eight-digit number the loop ends
		// before that pass, leaving 1234-5678- with a trailing dash. An empty number gives an
		// empty string.
		int cont = numberLength/4;
		String newchargeNumber = "";
		int j=0;
		for (int i = 0; i < numberLength; i+=4) {
			if (j==cont) {
				newchargeNumber+=chargeNumber.substring(i, numberLength);
			}else {
				newchargeNumber+=chargeNumber.substring(i, i+4)+"-";
			}
			
			j++;
		}
		
		// setText replaces the whole text at once, and the watcher acts only when exactly one
		// character was added, so the formatted number is left as is.
		mChargeKeyNumEt.setText(newchargeNumber);
		mChargeKeyNumEt.setSelection(newchargeNumber.length());

		mBtnDropDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTView = (TextView) linearLayout.findViewById(R.id.tv_charge_spinner_value);
				int newmoney = 0;
				try {
					String mMoneyStr = mTView.getText().toString().trim().replace("元", "");
					 newmoney = Integer.parseInt(mMoneyStr);
				} catch (Exception e) {
				}
				showSpinWindow(newmoney);
			}
		});
		charge_card_delete.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (charge_card_layout.getChildCount() == 1) {
					UiTools.myToastString(ChargeMoneyCardActivity.this, "最后一张不能删除！");
				}else {
					charge_card_layout.removeView(linearLayout);
				}
				checkButton();
			}
		});

		charge_card_itme_gone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			gongView();
				chargeHade.setVisibility(View.VISIBLE);
				charge_card_itme_gone.setVisibility(View.GONE);
				mTView = (TextView) linearLayout.findViewById(R.id.tv_charge_spinner_value);
				mMoneyChosen = (TextView)linearLayout.findViewById(R.id.tv_charge_money_chosen);
			}
		});
		
		int viewCount = charge_card_layout.getChildCount();
		if(viewCount == 5){
			charge_card_add.setVisibility(View.GONE);
		}
		
		gongView();
		return linearLayout;
	}

	/**
	 * Picks the popup's row set from the amount still open, counting this card's current value. It
	 * then refills nameList and opens a fresh popup below mTView at its width, with this activity
	 * as listener. checkChosenMoney returns only 0, 1, 2, 3 or 5, so names is always set.
	 */
	private void showSpinWindow(int money) {
		Log.e("", "showSpinWindow");
		int chosemoney = checkChosenMoney(money);
		String [] names = null;
		switch (chosemoney) {
		case 0:
			names = getResources().getStringArray(R.array.charge_spinner_money);
			break;
		case 1:
			names = getResources().getStringArray(R.array.charge_spinner_money_1);
			break;
		case 2:
			names = getResources().getStringArray(R.array.charge_spinner_money_2);
			break;
		case 3:
			names = getResources().getStringArray(R.array.charge_spinner_money_3);
			break;
		case 5:
			names = getResources().getStringArray(R.array.charge_spinner_money_5);
			break;

		default:
			break;
		}
		nameList.clear();
		for(int i = 0; i < names.length; i++){
			nameList.add(names[i]);
		}
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);
		mSpinerPopWindow.setWidth(mTView.getWidth());
		mSpinerPopWindow.showAsDropDown(mTView);
	}
	
	/**
	 * Collapses every entry by hiding its header and showing its collapsed row. Each child must
	 * contain both views, as the charge_card_money entries do.
	 */
	public void gongView(){
		int viewCount = charge_card_layout.getChildCount();
		
		for (int i = 0; i < viewCount; i++) {
			View view = charge_card_layout.getChildAt(i);
			RelativeLayout chargeHade = (RelativeLayout) view
					.findViewById(R.id.rl_charge_card_hade);
			RelativeLayout charge_card_itme_gone = (RelativeLayout) view
					.findViewById(R.id.rl_charge_card_itme_gone);
			chargeHade.setVisibility(View.GONE);
			charge_card_itme_gone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inserts a dash after each group of four digits as the user types. It acts only when exactly
	 * one character was added, the text is shorter than maxLength, and the digit count without
	 * dashes is a multiple of four. Deletions and pastes of several characters change the length
	 * by other than one, so they are left alone.
	 */
	private class MTextWahter implements TextWatcher {
		private int maxLength;
		private String beforeStr;
		private String afterStr;
		private EditText disEt;

		private MTextWahter(EditText disEt, int maxLength) {
			this.disEt = disEt;
			this.maxLength = maxLength;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Snapshot compared in afterTextChanged to tell a one-character insert from other
			// edits.
			beforeStr = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterStr = s.toString();
			String input = s.toString();
			SLog.out("beforeStr length = " + beforeStr.length() + "/ afterStr length = " + afterStr.length());
			if (afterStr.length() - beforeStr.length() == 1) {
				if (input.length() < this.maxLength // 没有达到最大的位数
				) {
					String inputWithoutSpace = input.replaceAll("-", "");
					if (!TextUtils.isEmpty(inputWithoutSpace)) {
						int length = inputWithoutSpace.length();
						if (length % 4 == 0) {
							// Typing the fourth digit turns 1234 into 1234- with the cursor at the
							// end. That setText re-enters the watcher with 1234-, whose last
							// character is already a dash, and this check stops a second dash.
							if (input.lastIndexOf("-") == input.length() - 1) {
								SLog.out("最后一位是-，不必添加");
							} else {
								SLog.out("加上一个-");
								input += "-";
								this.disEt.setText(input);
								this.disEt.setSelection(input.length());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes the picked row into whichever entry mTView and mMoneyChosen point at, then
	 * re-evaluates the button area with the new total.
	 */
	private void showChosenCard(int pos) {
		if (pos >= 0 && pos <= nameList.size()) {
			String value = nameList.get(pos);
			mTView.setText(value);
			String choseMeone = "你已选择一张" + value + "充值卡";
			SpannableStringBuilder mChoseMeone = Utils.setSpan(choseMeone, getResources().getColor(R.color.app_blue), 6,choseMeone.length() - 4);
			mMoneyChosen.setText(mChoseMeone);
		}
		checkButton();
	}
	
	/**
	 * Sums the face values of all entries with 元 removed; a label that does not parse, such as the
	 * placeholder, adds 0. Reaching the target shows the submit area. Otherwise the add button
	 * shows while there are fewer than five entries, and at five the hint shows instead. For
	 * example, with a target of 100 and entries of 50 and 30, the total of 80 falls short with two
	 * entries, so the add button is shown.
	 */
	private void checkButton(){
		int viewCount = charge_card_layout.getChildCount();
		int chargemoney = 0;
		for (int i = 0; i < viewCount; i++) {
			View view = charge_card_layout.getChildAt(i);
			TextView tv_chate = (TextView) view
					.findViewById(R.id.tv_charge_spinner_value);
			String s = tv_chate.getText().toString().trim();
			int newmoney = 0;
			try {
				newmoney = Integer.parseInt(s.replace("元", ""));
				chargemoney +=newmoney ;
			} catch (Exception e) {
			}
		}
		if( chargemoney >= mChargeMoney ){
			rl_charge.setVisibility(View.VISIBLE);
			charge_card_add.setVisibility(View.GONE);
			charge_hint.setVisibility(View.GONE);
		} else if (viewCount < 5) {
			rl_charge.setVisibility(View.GONE);
			charge_card_add.setVisibility(View.VISIBLE);
			charge_hint.setVisibility(View.GONE);
		} else {
			rl_charge.setVisibility(View.GONE);
			charge_card_add.setVisibility(View.GONE);
			charge_hint.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks only at the last entry, which is the newest, and fails when its label still reads the
	 * placeholder text. It assumes at least one entry exists.
	 */
	private Boolean checkSpinerMeoney(){
		int viewCount = charge_card_layout.getChildCount();
		View view = charge_card_layout.getChildAt(viewCount - 1);
		TextView tv_chate = (TextView) view
				.findViewById(R.id.tv_charge_spinner_value);
		String tvstr = tv_chate.getText().toString().trim();
		Boolean b = true;
		
		if ("请选择充值卡面额".equals(tvstr)) {
			UiTools.myToastString(ChargeMoneyCardActivity.this, "请先选择充值面额");
			b = false;
		} 
		return b;
		
	}
	
	/**
	 * Computes how much this card may still cover: the target minus the sum of all entries, plus
	 * this card's own current value, so re-picking a card does not count its old value against it.
	 */
	private int checkChosenMoney(int money){
		int viewCount = charge_card_layout.getChildCount();
		int chargemoney = 0;
		for (int i = 0; i < viewCount; i++) {
			View view = charge_card_layout.getChildAt(i);
			TextView tv_chate = (TextView) view
					.findViewById(R.id.tv_charge_spinner_value);
			String s = tv_chate.getText().toString().trim();
			int newmoney = 0;
			try {
				newmoney = Integer.parseInt(s.replace("元", ""));
				chargemoney +=newmoney ;
			} catch (Exception e) {
			}
		
		}
		// For example, with a target of 100, another entry of 30 and this one at 20: 100 - 50 + 20
		// = 70, which falls in the 50 to 99 band and selects array 5. At 100 or more it returns 1,
		// and below 20 it returns 0.
		int chose = mChargeMoney - chargemoney + money;
		if(chose >= 100 ){
			return 1;
		}else if (chose >= 50 && chose < 100 ) {
			return 5;
		}else if (chose >= 30 && chose < 50) {
			return 3;
		}else if (chose >= 20 && chose < 30) {
			return 2;
		}else {
			return 0;
		}
		
		
	}

	@Override
	public void onItemClick(int pos) {
		showChosenCard(pos);
	}
	
	
	
	/**
	 * Submit handler, bound through the ViewInject click attribute. It validates every entry
	 * before any request, stops at the first bad one with a toast, and joins values with commas in
	 * entry order.
	 */
	public void charge(View v){
		if (isOtherCharge) {
			
			String cardPwd="";
			int viewCount = charge_card_layout.getChildCount();
			
			for (int i = 0; i < viewCount; i++) {
				View view = charge_card_layout.getChildAt(i);
				EditText tv_cardPwd = (EditText) view
						.findViewById(R.id.et_charge_pwd);
				try {
					// Dashes inserted by the watcher are stripped before the length check.
					String Pwd = tv_cardPwd.getText().toString().trim().replace("-", "");
					if (i == viewCount -1) {
						cardPwd+=Pwd;
					}else {
						cardPwd+=Pwd+",";
					}
					
					// The check runs after the value was appended, but return discards the partial
					// string.
					if (Pwd.length() != mMaxChargePwdLength && Pwd.length() != mMinChargePwdLength) {
						UiTools.myToastString(this, "充值卡密码不正确");
						return;
					}
				} catch (Exception e) {
				}
			}
			// All-in-one cards go to ChargeTask, which reports to mHandler.
			dialog2 = Utils.createLoadingDialog(this , getResources().getString(R.string.request_charge));
			dialog2.show();
			new ChargeTask(this, mChargeMoible, cardPwd, mHandler).execute();
		} else {
			// These locals shadow the fields of the same names, so the fields keep the Intent
			// values.
			String cardAmt="";
			String cardNo="";
			String cardPwd="";
			int viewCount = charge_card_layout.getChildCount();
			for (int i = 0; i < viewCount; i++) {
				View view = charge_card_layout.getChildAt(i);
				TextView tv_Amt = (TextView) view
						.findViewById(R.id.tv_charge_spinner_value);
				EditText tv_cardNo = (EditText) view
						.findViewById(R.id.et_charge_number);
				EditText tv_cardPwd = (EditText) view
						.findViewById(R.id.et_charge_pwd);
				try {
					String Amt = tv_Amt.getText().toString().trim().replace("元", "");
					String No = tv_cardNo.getText().toString().trim().replace("-", "");
					String Pwd = tv_cardPwd.getText().toString().trim().replace("-", "");
					// No comma follows the last entry, so two entries give No1,No2.
					if (i == viewCount -1) {
						cardNo+=No;
						cardPwd+=Pwd;
						cardAmt+=Amt;
					}else {
						cardNo+=No+",";
						cardPwd+=Pwd+",";
						cardAmt+=Amt+",";
					}
					if (No.length() != mMaxChargeNumLength && No.length() != mMinChargeNumLength) {
						UiTools.myToastString(this, "第"+(i + 1)+"张充值卡卡号不正确");
						return;
					}
					if (Pwd.length() != mMaxChargePwdLength && Pwd.length() != mMinChargePwdLength) {
						UiTools.myToastString(this, "第"+(i + 1)+"张充值卡密码不正确");
						return;
					}
				} catch (Exception e) {
				}
			}
			dialog2 = Utils.createLoadingDialog(this , getResources().getString(R.string.submit_order));
			dialog2.show();
			// Carrier cards go to OtherCardChargeTask with the total, the card type and the three
			// joined lists, and its replies come to CardChargeHandler.
			new OtherCardChargeTask(this ,CardChargeHandler, mMoney, mChargeMoible, cardNo, cardPwd, cardAmt, mCardType).execute();
		
	    }
	
	}

	/**
	 * Replies for the all-in-one charge, with msg.obj cast to ResponseParser. Codes -1 and -2 show
	 * the reply's message, and -3 shows a no-connection toast without reading it. Code 1 reads
	 * result and msg from the first item of the data array and shows them in a dialog that closes
	 * the screen when cancelled. Code 100 hands the data to the version handler.
	 */
	public Handler mHandler = new Handler() {
		private String message;
		private int result;

		public void handleMessage(Message msg) {
			ResponseParser res =(ResponseParser) msg.obj;
			if (dialog2 != null) {
			dialog2.dismiss();  
			}
			
			switch (msg.what) {
			case -1:
				try {
					UiTools.myToast(ChargeMoneyCardActivity.this,
							res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -2:
				try {
					UiTools.myToast(ChargeMoneyCardActivity.this,
							res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -3:
				UiTools.myToast(ChargeMoneyCardActivity.this,
						R.string.no_connect, 0);
				break;
			case 1:
				try {
					// A reply without an int result or a string msg throws JSONException, which is
					// only printed, so no dialog appears.
					JSONObject jsonObj = res.getDataJsonArray().getJSONObject(0);
					result = jsonObj.getInt("result");
					message = jsonObj.getString("msg");
					MyDialog dialog = new MyDialog(ChargeMoneyCardActivity.this,
							R.style.MyDialog, "充值", message, false);
					dialog.show();
					dialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, ChargeMoneyCardActivity.this ,false);
				break;

			}
		};
	};

	/**
	 * Replies for the carrier-card order; the loading dialog is dismissed first on every reply.
	 */
	private Handler CardChargeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			if (dialog2 != null) {
				dialog2.dismiss();  
				}
			
			switch (msg.what) {
			case -1:
			case -2:
			case -3:
				// Only -1 reads the server message. For -2, -3 or an empty message, the text falls
				// back to the get_charge_money_error string.
				String errorMsg = null;
				if (msg.what == -1) {
					errorMsg = res.getMsg();
				}
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = getString(R.string.get_charge_money_error);
				}
				UiTools.myToast(ChargeMoneyCardActivity.this,  errorMsg, R.drawable.toast_net);
				break;
			case 1:
				UiTools.myToast(ChargeMoneyCardActivity.this,  "订单提交成功。",R.drawable.toast_succ);
				// Success marks isCharge as 1 and clears cardAmtErr, so leaving no longer asks for
				// confirmation. The screen stays open.
				shared.edit().putString("isCharge", "1").commit();
				cardAmtErr = null;
				break;
			case 100:
			 JSONArray requ = res.getDataJsonArray();
			 HandleResult.handleVersion(requ, ChargeMoneyCardActivity.this ,false);
			break;

			}
		};
	};
	
}
