/*
 * Robolectric tests of the settings tab, reached through openSettings() once the start-up sync has
 * run. The tests cover the update check against the server's versions list and the no-images and
 * push switches. They also cover the entries that open shops, descriptions and password change,
 * the logged-out guards, logout, feedback submission and failure, and the nearby-shops map. State
 * comes from SharedPreferencesService and the server's store; a test that edits the store puts it
 * back in finally.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;

import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.push.NotificationService;
import cn.solletra.app.activity.service.SharedPreferencesService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class SetTest extends AppTestBase {

	/** Opens settings from its tab once the start's sync is in, with the user stored (or none). */
	static SetListActivity openSettings(User user) {
		// The wait for a non-zero update-DB count lets the start-up sync finish first. The user is
		// then saved so the settings screen reads it when it opens.
		RtgoAppTabActivity tabs = launch();
		SharedPreferencesService sp = SharedPreferencesService.getInstance(tabs);
		waitFor(() -> sp.getUpdateDBNum() > 0);
		if (user != null) {
			sp.saveCurrentUser(user);
		}
		click(tabs, R.id.radio_button4);
		return (SetListActivity) current();
	}

	private static void dropNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how these tests make the network unavailable.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void checkUpdateOffersTheNewVersionOrSaysLatest() throws Exception {
		SetListActivity set = openSettings(null);
		TextView update = (TextView) set.findViewById(R.id.set_update_release);
		assertEquals("检查更新:     当前版本v1.0", update.getText().toString());
		click(set, R.id.set_update_release);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server's versions list holds 1.1, which is newer than the app's v1.0, so a dialog
		// offers it.
		assertEquals("检测到可更新的版本:1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		JSONArray versions = server.store().get("home").getJSONArray("versions");
		// Keeping only the first version entry leaves nothing newer, so the check toasts that this
		// is the latest version; the full list is restored in finally.
		server.store().get("home").put("versions", new JSONArray().put(versions.get(0)));
		try {
			click(set, R.id.set_update_release);
			waitFor(() -> "当前已是最新版本".equals(lastToast()));
		} finally {
			server.store().get("home").put("versions", versions);
		}
	}

	@Test
	public void noImagesSwitchShowsEmptyPhotoOnTheHomePage() {
		SetListActivity set = openSettings(null);
		click(set, R.id.set_none_icon);
		assertTrue(SharedPreferencesService.getInstance(set).getNoneIconFlag());
		// Two parents up from settings is the activity holding the home tab's radio button.
		click(set.getParent().getParent(), R.id.radio_button0);
		HomeActivity home = (HomeActivity) current();
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null);
		List<ImageView> pages = ReflectionHelpers.getField(home, "bannerImgViewList");
		// With the flag set, the first banner page gets the empty_photo drawable.
		assertEquals(R.drawable.empty_photo, shadowOf(pages.get(0).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pushSwitchStartsTheNoticeServiceWhenTurnedOn() {
		SetListActivity set = openSettings(null);
		CheckBox push = (CheckBox) set.findViewById(R.id.accept_msg_push);
		// Push starts checked. Unchecking it starts no service, and checking it again starts
		// NotificationService.
		assertTrue(push.isChecked());
		click(set, R.id.accept_msg_push);
		assertFalse(SharedPreferencesService.getInstance(set).getPushState());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		click(set, R.id.accept_msg_push);
		assertTrue(SharedPreferencesService.getInstance(set).getPushState());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void entriesOpenShopsDescriptionsAndPasswordChange() {
		// A stored user with status "1" counts as logged in here.
		SetListActivity set = openSettings(user("13900139000", "1"));
		click(set, R.id.set_shop);
		assertTrue(current() instanceof ShopListActivity);
		// Each pair is an entry view id and the string its description screen must show.
		int[][] entries = { { R.id.set_help, R.string.help_desc }, { R.id.set_service_rule, R.string.serviceRule_desc },
				{ R.id.set_about_us, R.string.aboutUs_desc } };
		for (int[] entry : entries) {
			// Back comes first on each pass; on the first pass it leaves the shop list.
			click(current(), R.id.btn_left);
			click(set, entry[0]);
			CommonDescriptActivity desc = (CommonDescriptActivity) current();
			assertEquals(set.getString(entry[1]), ((TextView) desc.findViewById(R.id.common_desc)).getText().toString());
		}
		// The last entry opened is about-us, so its title is checked here.
		assertEquals("关于我们", ((TextView) current().findViewById(R.id.common_desc_title)).getText().toString());
		click(current(), R.id.btn_left);
		click(set, R.id.update_pwd);
		assertTrue(current() instanceof MemberUpdatePwdActivity);
	}

	@Test
	public void loggedOutUserIsSentToLoginOrToldToLogIn() {
		// No user and a user with status "0" must both be treated as logged out.
		for (User user : new User[] { null, user("13900139000", "0") }) {
			SetListActivity set = openSettings(user);
			click(set, R.id.set_logout);
			assertEquals("您还未登录，请登录", lastToast());
			click(set, R.id.update_pwd);
			assertEquals("您还未登录，请登录", lastToast());
			assertTrue(current() instanceof SetListActivity);
			// Feedback opens LoginActivity instead of showing the toast.
			click(set, R.id.set_suggest_feedback);
			assertTrue(current() instanceof LoginActivity);
		}
	}

	@Test
	public void logoutAsksThenLogsOutAndShowsLogin() {
		SetListActivity set = openSettings(user("13900139000", "1"));
		click(set, R.id.set_logout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Logout keeps the stored user but sets its status to "0".
		assertEquals("0", SharedPreferencesService.getInstance(set).getCurrentUser().getStatus());
		assertTrue(current() instanceof LoginActivity);
	}

	@Test
	public void feedbackIsCheckedSentAndKept() throws Exception {
		SetListActivity set = openSettings(user("13900139000", "1"));
		click(set, R.id.set_suggest_feedback);
		SetSuggestActivity suggest = (SetSuggestActivity) current();
		assertEquals("意见反馈", ((TextView) suggest.findViewById(R.id.center_txt)).getText().toString());
		click(suggest, R.id.btn_suggest);
		// Empty feedback is refused with a toast before anything is sent.
		assertEquals("请填写您的宝贵建议", lastToast());

		type(suggest, R.id.suggest_content, "希望增加夜间配送");
		click(suggest, R.id.btn_suggest);
		waitFor(() -> "提交成功,感谢您的宝贵建议。".equals(lastToast()));
		// The server keeps the reply last in its array, together with the user's mobile and a
		// version string starting with "Android".
		JSONArray replies = server.store().get("reply").getJSONArray("replies");
		JSONObject kept = replies.getJSONObject(replies.length() - 1);
		assertEquals("希望增加夜间配送", kept.getString("content"));
		assertEquals("13900139000", kept.getString("mobile"));
		assertTrue(kept.getString("version").startsWith("Android"));
		// The text stays in the field after a successful send.
		assertEquals("希望增加夜间配送", ((TextView) suggest.findViewById(R.id.suggest_content)).getText().toString());
	}

	@Test
	public void feedbackFailureAndNoNetworkAreTold() throws Exception {
		SetListActivity set = openSettings(user("13900139000", "1"));
		click(set, R.id.set_suggest_feedback);
		SetSuggestActivity suggest = (SetSuggestActivity) current();
		int kept = server.store().get("reply").getJSONArray("replies").length();
		// 5 characters repeated 50 times gives 250; the send fails and the store's reply count
		// must not change.
		type(suggest, R.id.suggest_content, "很长的建议".repeat(50));
		click(suggest, R.id.btn_suggest);
		waitFor(() -> "提交失败".equals(lastToast()));
		assertEquals(kept, server.store().get("reply").getJSONArray("replies").length());

		dropNetwork();
		type(suggest, R.id.suggest_content, "希望增加夜间配送");
		click(suggest, R.id.btn_suggest);
		// With no network the screen tells the user instead of sending.
		waitFor(() -> "当前网络不可用,请检查网络".equals(lastToast()));
	}

	@Test
	public void aroundSearchMapsTheCurrentCitysShopsOrShowsTheNetworkError() {
		SetListActivity set = openSettings(null);
		click(set, R.id.around_search);
		ShopPOIActivity poi = (ShopPOIActivity) current();
		assertEquals("周边门店", ((TextView) poi.findViewById(R.id.center_txt)).getText().toString());
		MapView map = (MapView) ((android.view.ViewGroup) poi.findViewById(R.id.frame_layout)).getChildAt(0);
		// The map holds one marker per shop of the current city, two in the seeded data, centred
		// at the coordinates checked below.
		assertEquals(2, map.getMarkers().size());
		assertEquals("玉蜓桥店", map.getMarkers().get(0).title);
		assertEquals("方庄店", map.getMarkers().get(1).title);
		assertEquals(116.4378, map.getMarkers().get(1).longitude, 1e-9);
		assertEquals(39.8683, map.getCenterLatitude(), 1e-9);
		assertEquals(116.4262, map.getCenterLongitude(), 1e-9);

		click(poi, R.id.btn_left);
		dropNetwork();
		click(set, R.id.around_search);
		// Without a network, the entry opens NetworkErrActivity instead of the map.
		assertTrue(current() instanceof NetworkErrActivity);
	}
}
