package com.bradano.anycall.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.valvilor.R;
import com.bradano.anycall.adapter.GalleryImageAdapter;
import com.bradano.anycall.db.EarnbillContent;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.GetNewSaleActivityTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.SharedPopupWindow;
import com.bradano.anycall.utils.UiTools;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚话费（底部第三个Tab）：顶部营销活动轮播图，下面是签到、下载应用、推荐应用、分享四个入口
 */
public class EarnBillMoneyActivity extends BaseFinalActivity {

	@ViewInject(id = R.id.newImageGallery)
	Gallery newImageGallery;
	@ViewInject(click = "dailyAttendance", id = R.id.daily_attendance)
	RelativeLayout daily_attendance;
	@ViewInject(click = "recomendDownloadApp", id = R.id.recomend_download_app)
	RelativeLayout recomend_download_app;
	@ViewInject(click = "recomendMoreApp", id = R.id.recomend_more_app)
	RelativeLayout recomend_more_app;
	@ViewInject(click = "shareEarnGift", id = R.id.share_earn_gift)
	RelativeLayout share_earn_gift;

	// 营销类型：赚话费页轮播图
	private static final String AD_POS = "1";

	private SharedPreferences shared;
	private ArrayList<EarnbillContent> earnbillList = new ArrayList<EarnbillContent>();
	private GalleryImageAdapter galleryAdapter;
	private SharedPopupWindow sharedWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earnbillmoney);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		// 未开放下载应用赚话费时隐藏下载入口
		if ("0".equals(shared.getString("isOpenApp", ""))) {
			recomend_download_app.setVisibility(View.GONE);
			recomend_more_app.setVisibility(View.GONE);
		}
		new GetNewSaleActivityTask(this, saleHandler, AD_POS).execute();
	}

	/**
	 * 每日签到
	 */
	public void dailyAttendance(View v) {
		Intent intent = new Intent(EarnBillMoneyActivity.this, SigninActivity.class);
		startActivity(intent);
	}

	/**
	 * 下载应用赚话费
	 */
	public void recomendDownloadApp(View v) {
		Intent it = new Intent(EarnBillMoneyActivity.this, EarnDownloadActivity.class);
		it.putExtra("title", "赚话费");
		startActivity(it);
	}

	/**
	 * 推荐应用
	 */
	public void recomendMoreApp(View v) {
		Intent intent = new Intent(EarnBillMoneyActivity.this, RecommendActivity.class);
		startActivity(intent);
	}

	/**
	 * 分享赚话费
	 */
	public void shareEarnGift(View v) {
		sharedWindow = new SharedPopupWindow(EarnBillMoneyActivity.this, shareOnClick);
		sharedWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 分享按钮：短信直接打开发短信界面；微信、QQ、微博等平台的分享SDK不在本版本中，
	 * 交给系统的分享列表
	 */
	private View.OnClickListener shareOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			sharedWindow.dismiss();
			String text = "亲，我在使用这个软件打电话，节约话费，马上注册" + "\n"
					+ "http://www.anycall.example/shareRegister.html?shareUserId="
					+ shared.getString("userId", "");
			Intent intent;
			if (v.getId() == R.id.sms_bt) {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", text);
			} else {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				intent = Intent.createChooser(send, "分享给好友");
			}
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				UiTools.myToastString(EarnBillMoneyActivity.this, "没有可以分享的应用");
			}
		}
	};

	/**
	 * Handler From GetNewSaleActivityTask
	 */
	public Handler saleHandler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:
				earnbillList.clear();
				try {
					JSONArray dataJsonArray = res.getDataJsonArray();
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject jsonObject = dataJsonArray.getJSONObject(i);
						EarnbillContent content = new EarnbillContent();
						content.setPicAddr(jsonObject.getString("picAddr"));
						earnbillList.add(content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (earnbillList.size() > 0) {
					galleryAdapter = new GalleryImageAdapter(EarnBillMoneyActivity.this,
							earnbillList);
					newImageGallery.setAdapter(galleryAdapter);
					// 从中间的第一张开始，左右都能无限滑动
					newImageGallery.setSelection(Integer.MAX_VALUE / 2
							- (Integer.MAX_VALUE / 2) % earnbillList.size());
				}
				break;
			case 100:// 版本升级
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, EarnBillMoneyActivity.this, false);
				break;
			case -3:
				UiTools.myToast(EarnBillMoneyActivity.this, R.string.no_connect, 0);
				break;
			case -10:
			case -1:
			case -2:
				try {
					UiTools.myToast(EarnBillMoneyActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			}
		}
	};
}
