package com.bradano.anycall.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.valvilor.R;
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.utils.Utils;

/**
 * 当前通话的状态与对方信息，来电弹窗据此显示
 */
public class CallState {

	/**
	 * 通话状态：空闲、来电等待接听、通话中
	 */
	public enum STATE {
		IDLE, WAIT, OFFHOOK
	}

	/** 是否为本软件发起的回拨通话 */
	public boolean isAnycall = false;

	private Context context;
	private STATE currentState = STATE.IDLE;
	private String contantTel = "";
	private String contantName = "";
	private String contantArea = "";
	private Drawable contantHead;

	public CallState(Context context) {
		this.context = context;
	}

	public STATE getCurrentState() {
		return currentState;
	}

	public void setCurrentState(STATE currentState) {
		this.currentState = currentState;
	}

	/**
	 * 设置对方号码，同时查出姓名、归属地和头像
	 */
	public void setContantTel(String contantTel) {
		this.contantTel = contantTel;
		contantName = contantTel;
		contantArea = "未知";
		contantHead = null;
		if (context == null || TextUtils.isEmpty(contantTel)) {
			return;
		}
		contantName = Utils.getContantNameByTel(context, contantTel);
		String area = FindAreaByPhoneNumber.getAreaInfo(contantTel, context);
		if (!TextUtils.isEmpty(area)) {
			contantArea = area;
		}
		Bitmap bm = Utils.getContantHeadByTel(context, contantTel);
		if (bm != null) {
			contantHead = new BitmapDrawable(context.getResources(),
					Utils.getRoundedCornerBitmap(bm));
		}
	}

	public String getContantTel() {
		return contantTel;
	}

	/**
	 * 联系人姓名，非联系人为号码
	 */
	public String getContantName() {
		return contantName;
	}

	public String getContantArea() {
		return contantArea;
	}

	/**
	 * 联系人头像，没有时为默认头像
	 */
	public Drawable getContantHead() {
		if (contantHead == null && context != null) {
			return context.getResources().getDrawable(R.drawable.call_contant_head);
		}
		return contantHead;
	}

	/**
	 * 当前状态的文字说明
	 */
	public String getPhoneState() {
		switch (currentState) {
		case WAIT:
			return "来电等待接听";
		case OFFHOOK:
			return "通话中";
		default:
			return "通话结束";
		}
	}
}
