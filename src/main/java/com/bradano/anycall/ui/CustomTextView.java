package com.bradano.anycall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 拨号盘的号码输入框。拨号盘按键通过 setTextWithNoRequestLayout 改号码：文字照常更新、
 * TextWatcher 照常收到回调，只是不再请求重新布局，避免每按一次键整个界面重新测量。
 */
public class CustomTextView extends EditText {

	private boolean mNoRequestLayout = false;

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置文字但不触发 requestLayout；TextWatcher 仍然会被调用
	 */
	public void setTextWithNoRequestLayout(CharSequence text) {
		mNoRequestLayout = true;
		setText(text);
		mNoRequestLayout = false;
	}

	@Override
	public void requestLayout() {
		if (!mNoRequestLayout) {
			super.requestLayout();
		}
	}
}
