/*
 * A TextView built through the same three constructors as its parent. It differs only in how it
 * answers focus queries, which the method below overrides.
 */
package com.bradano.anycall.ui;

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

	// Always report focus so the marquee keeps scrolling
	public boolean isFocused() {
		return true;
	}
}
