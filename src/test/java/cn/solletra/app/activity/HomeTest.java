/*
 * Drives the home screen inside the tab frame: openHome launches the tab activity, waits for the
 * start-up database sync to be counted in SharedPreferences, then selects the first tab. The tests
 * cover the grid cells, which tabs open depending on the stored user, the exit dialog on back, the
 * notice badge, the banner pager, the update dialog, a two-part download and the throttled sync on
 * reselecting the home tab. Tests that edit the fake server's JSON store put the original data
 * back in a finally block, so later tests see it unchanged.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solletra.app.activity.service.ISMICardInfoService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.threads.download.MultiDownloadService;
import cn.solletra.app.activity.utils.AppFactory;
import cn.solletra.app.activity.utils.ConfigUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {

	/** Opens the home page from its tab, once the start's sync is in. */
	private HomeActivity openHome() {
		RtgoAppTabActivity tabs = launch();
		// The count rises above zero once a sync has been recorded; opening the tab before then
		// would race the start-up sync.
		waitFor(() -> SharedPreferencesService.getInstance(tabs).getUpdateDBNum() > 0);
		click(tabs, R.id.radio_button0);
		HomeActivity home = (HomeActivity) current();
		assertTrue(RtgoAppTabActivity.btn0.isChecked());
		return home;
	}

	@Test
	public void homeCellsOpenTheirScreensAndBackReturns() {
		HomeActivity home = openHome();
		// The cells in grid order; cells 4 and 5 both open MicroBlogActivity, and cell 5 is
		// reopened below to check its extras.
		Class<?>[] screens = { CouponActivity.class, PosterActivityGoodsListActivity.class, MeiTongCardQuery.class,
				ShopListActivity.class, MicroBlogActivity.class, MicroBlogActivity.class, NoticeListActivity.class,
				ScanActivity.class };
		for (int cell = 0; cell < screens.length; cell++) {
			Activity screen = clickCell(home, cell);
			assertEquals(screens[cell], screen.getClass());
			// Even cells are left through the title bar's left button and odd cells through a back
			// key sent to the activity group, so both ways back get covered; for example, cell 2
			// (MeiTongCardQuery) uses btn_left and cell 3 (ShopListActivity) uses the key.
			if (cell % 2 == 0) {
				click(screen, R.id.btn_left);
			} else {
				ActivityGroupManager.getActivityGroup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				idle();
			}
			assertTrue(current() instanceof HomeActivity);
		}
		MicroBlogActivity blog = (MicroBlogActivity) clickCell(home, 5);
		assertEquals("http://e.t.qq.com/exampleshop?preview", blog.getIntent().getStringExtra("urlString"));
		assertEquals("腾讯微博", ((TextView) blog.findViewById(R.id.center_txt)).getText().toString());
	}

	@Test
	public void tabsOpenTheirScreensByTheStoredUser() {
		HomeActivity home = openHome();
		// The cast shows the tab activity is the home activity's grandparent: home sits in an
		// activity group that is itself a child of the tab frame.
		RtgoAppTabActivity tabs = (RtgoAppTabActivity) home.getParent().getParent();
		click(tabs, R.id.radio_button1);
		// With no stored user, tabs 1 and 3 both lead to LoginActivity.
		assertTrue(current() instanceof LoginActivity);
		click(tabs, R.id.radio_button3);
		assertTrue(current() instanceof LoginActivity);

		saveUser("13912345678", "1");
		click(tabs, R.id.radio_button2);
		assertTrue(current() instanceof MAreaUnbindCardActivity);
		assertTrue(RtgoAppTabActivity.btn2.isChecked());
		click(tabs, R.id.radio_button0);
		// With a user stored but no favourites, tab 3 shows a toast and the current screen stays
		// the home activity.
		click(tabs, R.id.radio_button3);
		assertEquals("您还未收藏任何促销商品", lastToast());
		assertTrue(current() instanceof HomeActivity);
		click(tabs, R.id.radio_button4);
		assertTrue(current() instanceof SetListActivity);
	}

	@Test
	public void backKeyOnFirstScreenAsksAndExits() {
		RtgoAppTabActivity tabs = (RtgoAppTabActivity) openHome().getParent().getParent();
		// Back on the group's first screen asks for confirmation; the positive button finishes the
		// tab activity and leaves the application's mBMapManager null.
		ActivityGroupManager.getActivityGroup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(tabs.isFinishing());
		assertNull(((RtgoApplication) tabs.getApplication()).mBMapManager);
	}

	@Test
	public void unreadCurrentNoticesShowOnTheNoticeCell() {
		HomeActivity home = openHome();
		// getView(6, ...) builds a fresh view for cell 6, the NoticeListActivity cell in the list
		// above, so its unread badge can be read; three unread current notices are expected.
		TextView badge = (TextView) ((GridView) home.findViewById(R.id.grid_view)).getAdapter()
				.getView(6, null, home.findViewById(R.id.grid_view)).findViewById(R.id.unreaded_count);
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void bannersFillThePagerWithDotsAndOpenTheBigImage() {
		HomeActivity home = openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		// The banners arrive after the home screen opens, so the adapter is awaited before its
		// count is read.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.dot)).getChildCount());
		// The private bannerImgViewList is read by reflection; clicking its second page must start
		// ShowBigImgActivity with that banner's big image URL.
		List<?> pages = ReflectionHelpers.getField(home, "bannerImgViewList");
		((android.view.View) pages.get(1)).performClick();
		Intent big = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowBigImgActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(ConfigUtils.getServerpath() + "banner/big/member_day_big.png", big.getStringExtra("imgUrl"));
	}

	@Test
	public void bannerAnswerWithoutBannersLeavesThePagerEmpty() throws Exception {
		// The original banner array is saved here and put back in finally, so emptying it does not
		// leak into other tests.
		JSONArray banners = server.store().get("home").getJSONArray("banners");
		server.store().get("home").put("banners", new JSONArray());
		try {
			HomeActivity home = openHome();
			// The check waits until an alert dialog has appeared before asserting that no adapter
			// was set and no dots were added.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertNull(((ViewPager) home.findViewById(R.id.view_pager)).getAdapter());
			assertEquals(0, ((LinearLayout) home.findViewById(R.id.dot)).getChildCount());
		} finally {
			server.store().get("home").put("banners", banners);
		}
	}

	@Test
	public void updateDialogOffersTheNewerVersion() {
		HomeActivity home = openHome();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到可更新的版本:1.1", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("2. 优惠券可分享给好友"));
		// Declining the update closes the dialog and sets lateVersionNo to -10.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(-10, home.lateVersionNo);
	}

	@Test
	public void downloadPartsAddUpToTheFileAndOfferTheInstall() throws Exception {
		HomeActivity home = openHome();
		File dir = Files.createTempDirectory("apk").toFile();
		// The file is fetched in 2 parts into a temporary directory; the callback receives running
		// totals, so the last total and the file's length must both equal the reported size.
		MultiDownloadService service = new MultiDownloadService(ConfigUtils.getServerpath() + "rtgoApp.apk", dir, 2);
		List<Integer> totals = new ArrayList<Integer>();
		service.downloader(size -> totals.add(size));
		File apk = new File(dir, "rtgoApp.apk");
		assertEquals(service.getFilesize(), apk.length());
		assertEquals(service.getFilesize(), (int) totals.get(totals.size() - 1));

		// A fresh ProgressDialog on the parent activity is put in place before what 11 (with obj
		// 100) reaches mUIDownloadHandler, which should then show the 下载完成 dialog.
		home.mProgressDialog = new ProgressDialog(home.getParent());
		Handler handler = ReflectionHelpers.getField(home, "mUIDownloadHandler");
		handler.obtainMessage(11, 100).sendToTarget();
		idle();
		assertEquals("下载完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void resumeSyncIsThrottled() throws Exception {
		HomeActivity home = openHome();
		SharedPreferencesService sp = SharedPreferencesService.getInstance(home);
		JSONArray areas = server.store().get("local").getJSONArray("app_area");
		// A fifth area with version 4 is added to the server's local data and removed again in
		// finally.
		areas.put(new JSONObject().put("version", 4).put("area_no", "99").put("area_name", "通州区")
				.put("parent_no", "4").put("depth", "3"));
		try {
			// Reselecting the home tab soon after start must not sync again: after 300 ms and an
			// idle loop the count is still 3.
			click(home.getParent().getParent(), R.id.radio_button0);
			Thread.sleep(300);
			idle();
			assertEquals(3, sp.getUpdateDBNum());

			// The time limit is keyed by the IMSI followed by "updateDB"; once it is removed,
			// reselecting the tab syncs again and the count reaches 4 with the new area.
			AppFactory.getInstance().removeTimeLimitWith(new ISMICardInfoService(home).getIMSI() + "updateDB");
			click(home.getParent().getParent(), R.id.radio_button0);
			waitFor(() -> sp.getUpdateDBNum() == 4);
		} finally {
			areas.remove(areas.length() - 1);
		}
	}
}
