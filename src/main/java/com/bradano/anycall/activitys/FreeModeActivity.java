/*
 * Shows the free-mode account summary. Balance, minutes, gift minutes and the bound callback
 * number come from intent extras, while the stored account, password and isOpenApp flag come from
 * the "userinfo" preferences. Button handlers open the gift detail, charge, number-binding and
 * discount screens, and the binding screen receives a page address that carries the stored
 * credentials.
 */
package com.bradano.anycall.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.utils.UiTools;

import net.tsz.afinal.annotation.view.ViewInject;

public class FreeModeActivity extends BaseFinalActivity {

	/**
	 * ViewInject binds the field to this id and routes its clicks to the named method of this
	 * activity.
	 */
	@ViewInject(click = "bindingNumber", id = R.id.bt_user_binding_number)
	Button bt_user_binding_number;
	@ViewInject(click = "moreDiscount", id = R.id.bt_more_discount)
	Button more_discount;
	@ViewInject(id = R.id.userbalance)
	TextView userbalance;
	@ViewInject(id = R.id.userminutes)
	TextView userminutes;
	@ViewInject(id = R.id.usergiftminutes)
	TextView usergiftminutes;
	@ViewInject(id = R.id.user_binding_number)
	TextView user_binding_number;

	private SharedPreferences shared;// 当前登录的账号密码
	private String user;
	private String pwd;

	private String isOpenApp;
	private String isCharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_free_mode);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Missing keys fall back to empty strings, so user and pwd are never null.
		user = shared.getString("account", "");
		pwd = shared.getString("password", "");
		isOpenApp = shared.getString("isOpenApp", "");
		isCharge = shared.getString("isCharge", "");

		// Only the exact value "0" hides the discount button. Any other value, including an empty
		// or missing one, shows it, and INVISIBLE keeps its space in the layout.
		if ("0".equals(isOpenApp)) {
			more_discount.setVisibility(View.INVISIBLE);
		} else {
			more_discount.setVisibility(View.VISIBLE);
		}

		Intent intent = getIntent();

		String mCallBackPhone = intent.getStringExtra("callBackPhone");
		String mBalance = intent.getStringExtra("balance");
		String mUserminutes = intent.getStringExtra("userminutes");
		String mUsergiftminutes = intent.getStringExtra("usergiftminutes");
		// If the callBackPhone extra is missing, equals throws, the catch shows the "refresh in
		// the personal center" toast, and the balance and minute views stay unset.
		try {
			// An empty number shows the "not bound" text with a "go bind" button; otherwise the
			// number is shown with a "go modify" button.
			if (mCallBackPhone.equals("")) {
				user_binding_number.setText("您暂未绑定");
				bt_user_binding_number.setText("去绑定");
			} else {
				user_binding_number.setText(mCallBackPhone);
				bt_user_binding_number.setText("去修改");
			}

			userminutes.setText(mUserminutes);
			userbalance.setText(mBalance);
			usergiftminutes.setText(mUsergiftminutes);
		} catch (Exception e) {
			UiTools.myToastString(FreeModeActivity.this, "数据获取失败，请到个人中心刷新数据");
		}

	}

	public void getGiftMinutesDetail(View v) {

		Intent intent = new Intent(FreeModeActivity.this,
				GiftDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void cancle(View v) {
		finish();
	}

	/**
	 * 充值
	 * 
	 * @param v
	 */
	public void chargeZone(View v) {
		Intent intent = new Intent(FreeModeActivity.this,
				ChargeMoneySelectActivity.class);
		// The Title extra is the label the charge screen shows for this mode.
		intent.putExtra("Title", "自由模式");
		startActivity(intent);
	}

	/**
	 * 绑定号码
	 * 
	 * @param v
	 */
	public void bindingNumber(View v) {
		Intent intent = new Intent(FreeModeActivity.this, QandAActivity.class);

		// The stored account and password are appended unencoded as the name and password query
		// values.
		String url = "https://www.provider.example/transfer.php?url=https://www.provider.example/m/callbackCenter.php&name="
				+ user + "&password=" + pwd;
		intent.putExtra("url", url);
		intent.putExtra("title", "绑定号码");
		// The back extra names this screen as the return label on the web view.
		intent.putExtra("back", "自由模式");
		startActivity(intent);
	}

	public void moreDiscount(View v) {

		Intent it = new Intent(FreeModeActivity.this, EarnDownloadActivity.class);
		it.putExtra("title", "自由模式");
		startActivity(it);
	}

}
