/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (not the original SDK): the feedback service
 * cannot be had in this build. sync() does nothing; startFeedbackActivity() only says so in a
 * Toast.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * 意见反馈服务的替身
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "本版本不提供意见反馈服务", Toast.LENGTH_SHORT).show();
	}
}
