/*
 * A TextView that always reports itself as focused, so behaviour that depends on focus, such as
 * marquee scrolling, runs even while another view holds focus.
 */
package com.valvilor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollText extends TextView {
	public ScrollText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollText(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
