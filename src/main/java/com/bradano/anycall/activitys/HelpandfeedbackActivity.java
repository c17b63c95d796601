/*
 * A help-and-feedback menu whose three views are bound by ViewInject click attributes to back,
 * feedback and help. help opens QandAActivity with the page address, title and back-label extras,
 * and feedback hands off to the feedback library's own screen.
 */
package com.bradano.anycall.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valvilor.R;
import com.umeng.fb.FeedbackAgent;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 帮助与反馈
 * 
 */

public class HelpandfeedbackActivity extends BaseFinalActivity {

	@ViewInject(id = R.id.systemset_back_bt, click = "back")
	Button systemset_back_bt;

	@ViewInject(id = R.id.feedback, click = "feedback")
	RelativeLayout feedback;

	@ViewInject(id = R.id.q_and_a, click = "help")
	RelativeLayout help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_fd);
	}

	public void help(View v) {
		Intent intent = new Intent(HelpandfeedbackActivity.this, QandAActivity.class);
		intent.putExtra("url", "https://www.help-portal.example/m/guidePage.php");
		intent.putExtra("title", "如何使用");
		intent.putExtra("back", "常见问答");

		startActivity(intent);
	}

	public void feedback(View v) {
		// The agent is created per click and opens the library's built-in feedback activity.
		FeedbackAgent agent = new FeedbackAgent(HelpandfeedbackActivity.this);
		agent.startFeedbackActivity();

	}

	public void back(View v) {
		finish();
	}
}
