package com.bradano.anycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.sun.net.httpserver.HttpServer;

import stubserver.CallServer;

/**
 * What the app's tests share: the stand-in server that the app reaches through the JVM's proxy
 * settings, waiting for the app's AsyncTasks, following the screens it starts, and reading and
 * working what they show.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Starts a fresh stand-in server and points the app's HTTP requests at it. */
	public static CallServer startServer() {
		CallServer server = CallServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/**
	 * Points the app at a small call service of the test's own, for answers the stand-in doesn't
	 * give: each request gets, Base64-encoded, the JSON that reply makes from its path.
	 */
	public static HttpServer serve(Function<String, String> reply) throws IOException {
		HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		service.createContext("/", exchange -> {
			byte[] body = Base64.getEncoder().encode(
					reply.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
		return service;
	}

	/** What a successful login leaves behind: the account and its (hashed) password; returns those preferences. */
	public static SharedPreferences storeLogin(String account) {
		SharedPreferences userinfo = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		userinfo.edit().putString("account", account).putString("password", "hashed").commit();
		return userinfo;
	}

	/** Runs the main looper until the condition holds (the app's tasks run on real threads). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached in time");
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent awaitStarted(Activity from) {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Creates, starts and resumes the activity that the intent names, as the system would. */
	public static <T extends Activity> T open(Intent intent) {
		return AppTestSupport.<T>controller(intent).get();
	}

	/** As {@link #open(Intent)}, and returns the controller that moves the activity through its lifecycle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(Intent intent) {
		assertNotNull(intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen of the class with a plain intent. */
	public static <T extends Activity> T open(Class<T> cls) {
		return open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Starts the app from the launcher, as its user does, and returns the first screen. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Follows the next screen that the activity starts. */
	public static <T extends Activity> T follow(Activity from) {
		return open(awaitStarted(from));
	}

	/** The texts of the visible TextViews (buttons and fields included), in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews of the view tree (a dialog's, a toast's...), in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The first TextView of the view tree, in layout order, that shows exactly the text; null if none. */
	public static View byText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the activity's TextView (or field) with the id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Puts the text into the activity's field with the id, as typing would. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and runs what the click posts. */
	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** Clicks the activity's view with the id, runs what the click posts, and returns the activity. */
	public static <T extends Activity> T click(T activity, int id) {
		click(activity.findViewById(id));
		return activity;
	}

	/**
	 * The text of the latest toast, null when none was shown: the app's own toasts carry it in
	 * their layout's tvTextToast.
	 */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		TextView text = view == null ? null
				: view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.tvTextToast);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
	}

	/** Waits for the latest toast to show the text. */
	public static void awaitToast(String text) {
		await(() -> text.equals(toast()));
	}

	/**
	 * Waits for an AlertDialog that asks something (a progress dialog only tells of a request under
	 * way), checks that it carries the message and presses its positive button.
	 */
	public static void confirmAlert(String message) {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, String.valueOf(shadowOf(alert).getMessage()));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The windows on the screen: the activities' and those the app adds itself (its popups). */
	public static List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}
}
