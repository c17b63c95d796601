package com.bradano.anycall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 拨号盘的删除键：普通 Button，布局按完整类名引用它。
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
