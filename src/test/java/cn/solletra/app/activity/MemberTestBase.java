package cn.solletra.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.solletra.app.activity.service.ISMICardInfoService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.AppFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Member-area helpers: log in from the app's start, start screens as the app does, read back. */
public abstract class MemberTestBase extends AppTestBase {

	protected SharedPreferencesService sp;

	/** The app's once-a-minute limits live in a singleton that outlasts a test. */
	@Before
	public void clearRequestLimits() {
		String imsi = new ISMICardInfoService(RuntimeEnvironment.getApplication()).getIMSI();
		AppFactory.getInstance().removeTimeLimitWith(imsi + "reg");
		AppFactory.getInstance().removeTimeLimitWith(imsi + "retrievepwd");
	}

	/** Launches the app, waits for its local tables and returns the login screen. */
	protected Activity start() {
		launch();
		sp = SharedPreferencesService.getInstance(current());
		waitFor(() -> sp.getUpdateDBNum() > 0);
		return current();
	}

	/** Logs in on the login screen and waits for the screen it leads to. */
	protected Activity login(String phone, String pwd, Class<?> next) {
		Activity login = start();
		type(login, R.id.login_name, phone);
		type(login, R.id.pwd, pwd);
		click(login, R.id.btn_login);
		waitFor(() -> next.isInstance(current()));
		return current();
	}

	/** Starts a screen in the group, as the app's own cells and links do. */
	protected static Activity open(Class<?> clazz) {
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		group.startActivityFromChild(clazz.getSimpleName(), new Intent(group, clazz));
		idle();
		return current();
	}

	/** Clicks and waits for the toast the click leads to. */
	protected static void clickToast(Activity activity, int id, String toast) {
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> toast.equals(lastToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The stand-in server's record of a member. */
	protected static JSONObject member(String phone) throws Exception {
		JSONArray members = server.store().get("member").getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (phone.equals(members.getJSONObject(i).optString("mobile"))) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}
}
