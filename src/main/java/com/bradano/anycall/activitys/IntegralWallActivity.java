/*
 * Stand-in for the offer wall: this screen hosted a third party's offer wall (an ad service that
 * can't be had), so the layout shows a plain text in its place. Only the app's own part stays:
 * on every resume the wall's reward is collected from the server (DianJBalanceTask).
 */
package com.bradano.anycall.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.valvilor.R;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.DianJBalanceTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.UiTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

/**
 * 积分墙：从积分墙回来时领取下载应用获得的话费
 */
public class IntegralWallActivity extends BaseFinalActivity {

	@ViewInject(click = "cancle", id = R.id.Integral_back_bt)
	Button Integral_back_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_wall);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		new DianJBalanceTask(this, df.format(new Date()), mBHandler).execute();
	}

	public void cancle(View v) {
		this.finish();
	}

	/**
	 * Handler From DianJBalanceTask
	 */
	public Handler mBHandler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:
			case -10:
			case -1:
				try {
					UiTools.myToast(IntegralWallActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -3:
				UiTools.myToast(IntegralWallActivity.this, R.string.no_connect, 0);
				break;
			case 100:// 版本升级
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, IntegralWallActivity.this, false);
				break;
			}
		}
	};
}
