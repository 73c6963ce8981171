package cn.solletra.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.SharedPreferencesService;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Runs the app as a device would, against the stand-in server on the port config.xml names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.configPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** A member with a password and no card, logged in ("1") or out ("0"). */
	protected static User user(String phone, String status) {
		User user = new User();
		user.setPhone(phone);
		user.setPwd("123456");
		user.setStatus(status);
		user.setCode("-2");
		return user;
	}

	/** Stores that member as the app's current user. */
	protected static void saveUser(String phone, String status) {
		SharedPreferencesService.getInstance(RuntimeEnvironment.getApplication()).saveCurrentUser(user(phone, status));
	}

	/** Launches the app from its launcher activity and returns the tab frame. */
	protected static RtgoAppTabActivity launch() {
		Activity entry = Robolectric.setupActivity(AppMainEntryActivity.class);
		Intent next = shadowOf(entry).getNextStartedActivity();
		RtgoAppTabActivity tabs = Robolectric.buildActivity(RtgoAppTabActivity.class, next).setup().get();
		idle();
		return tabs;
	}

	/** The activity the group shows now. */
	protected static Activity current() {
		return ActivityGroupManager.getActivityGroup().getCurrentActivity();
	}

	/** Pulls a pull-down list past its refresh height and lets go. */
	protected static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 10, 100, 500, 500 };
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (answers come from background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps a cell of the home page's grid and returns the screen it opens. */
	protected static Activity clickCell(HomeActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.grid_view);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_img).performClick();
		idle();
		return current();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Every visible text under the view, in order, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
