/*
 * A popup for sharing that slides in from the bottom and spans the screen width, holding six share
 * buttons, a tip and a cancel button. All six share buttons report to the one listener passed in,
 * so the caller tells them apart by view id. The popup is dismissed by the cancel button, by
 * touches outside it, and by a finger lifted on the empty tv_null area.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvilor.R;

public class SharedPopupWindow extends PopupWindow {


	private ImageButton sina_bt;
	private ImageButton wechat_bt;
	private ImageButton wechatmoments_bt;
	private ImageButton qq_bt;
	private ImageButton qz_bt;
	private ImageButton sms_bt;
	private TextView tips;
	private TextView tv_null;
	private Button btn_cancel;
	private View mMenuView;
	/**
	 * The tip is three HTML font fragments in two colours, joined and rendered through
	 * Html.fromHtml into the shared_tips view.
	 */
	private String tip1 = "<font color=\"#666666\">请将此链接分享给您的好友，您的好友需通过此链接注册，并使用全能通成功通话一次，或者充值10元以上，您即可</font>";
	private String tip2 = "<font color=\"#179ef0\">获赠60分钟</font>";
	private String tip3 = "<font color=\"#666666\">通话时长</font>";

	public SharedPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.shared_dialog, null);
		sina_bt = (ImageButton) mMenuView.findViewById(R.id.sina_bt);
		wechat_bt = (ImageButton) mMenuView.findViewById(R.id.wechat_bt);
		wechatmoments_bt = (ImageButton) mMenuView.findViewById(R.id.wechatmoments_bt);
		qq_bt = (ImageButton) mMenuView.findViewById(R.id.qq_bt);
		qz_bt = (ImageButton) mMenuView.findViewById(R.id.qz_bt);
		sms_bt = (ImageButton) mMenuView.findViewById(R.id.sms_bt);
		tips = (TextView) mMenuView.findViewById(R.id.shared_tips);
		tips.setText(Html.fromHtml(tip1 + tip2 + tip3));
		tv_null = (TextView) mMenuView.findViewById(R.id.tv_null);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 安装按钮监听
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		wechatmoments_bt.setOnClickListener(itemsOnClick);
		sina_bt.setOnClickListener(itemsOnClick);
		wechat_bt.setOnClickListener(itemsOnClick);
		qq_bt.setOnClickListener(itemsOnClick);
		qz_bt.setOnClickListener(itemsOnClick);
		sms_bt.setOnClickListener(itemsOnClick);

		// 设置SharedPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SharedPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SharedPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SharedPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SharedPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable作为背景
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
		// 设置SharedPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// A background is set just before this, here a transparent one, because PopupWindow
		// dismisses on outside touches and the back key only when it has a background; being
		// focusable lets it receive that key.
		this.setOutsideTouchable(true);
		// 在tv_null区域抬起手指时销毁弹出框
		tv_null.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				// Returning true consumes every touch on tv_null, so events do not reach views
				// behind it and the later ACTION_UP is still delivered here.
				return true;
			}
		});

	}

}
