package com.bradano.anycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.bradano.anycall.activitys.InputNumActivity;
import com.bradano.anycall.activitys.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.CallServer;

/**
 * Starts the app as its users do: the launcher activity from the manifest, after the real
 * AnycallApplication, against the stand-in server. Prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	private CallServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof AnycallApplication);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launch = AppTestSupport.open(launcher);
		assertEquals(LaunchActivity.class, launch.getClass());
		Activity next = AppTestSupport.follow(launch);
		System.out.println("Screen: " + next.getClass().getName());
		System.out.println("Texts:  " + AppTestSupport.visibleTexts(next));
		return next;
	}

	@Test
	public void withoutStoredLoginTheAppAsksForTheNumber() {
		assertEquals(InputNumActivity.class, launch().getClass());
	}

	@Test
	public void withStoredAccountTheAppLogsInToTheTabs() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.edit().putString("account", "13800138000").putString("password", "hashed").commit();
		Activity tabs = launch();
		assertEquals(Tab.class, tabs.getClass());
		assertTrue(server.requests().contains("/anycall_app/MT/login.do"));
	}
}
