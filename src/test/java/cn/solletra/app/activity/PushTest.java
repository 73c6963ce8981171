/*
 * Robolectric tests of the push-notice path. A boot broadcast starts NotificationService, and each
 * round of that service polls the test server's push notices. When the stored push version rises,
 * the round posts notification 100, and that notice's content intent opens
 * PushNotifyDisplayActivity. The tests share SharedPreferencesService state and the server's
 * store, so a test that adds a notice removes it again in a finally block.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.solletra.app.activity.push.NotificationService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ExitApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	/**
	 * Every test here checks notification id 100 through this manager's shadow.
	 */
	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Creates the service (its first round runs at once) and waits until the round's answer is handled. */
	private static NotificationService round(Intent intent) throws Exception {
		NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().get();
		// The 10-second cap keeps a round that never posts back from hanging the test.
		long end = System.currentTimeMillis() + 10000;
		// The main looper stays idle until the service's answer is queued on it, so the loop polls
		// every 10 ms and stops as soon as work appears.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// The queued answer is run here, so callers can assert on its result straight away.
		idle();
		return service;
	}

	private static Intent contentOf(Notification n) {
		// The PendingIntent's saved Intent is what tapping the notice would launch, so tests open
		// the display with exactly those extras.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void bootStartsThePollWhoseNoticeOpensTheDisplay() throws Exception {
		launch();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The boot broadcast must lead to NotificationService being the next service started.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

		round(started);
		waitFor(() -> shadowOf(notifications()).getNotification(100) != null);
		Notification n = shadowOf(notifications()).getNotification(100);
		assertEquals("会员日双倍积分", shadowOf(n).getContentTitle());
		assertEquals("本周六会员日，持会员卡购物享双倍积分。", shadowOf(n).getContentText());
		assertEquals(R.drawable.icon_wumart, n.getSmallIcon().getResId());

		Activity display = Robolectric.buildActivity(PushNotifyDisplayActivity.class, contentOf(n)).setup().get();
		assertEquals("返回乐惠\n通知详情\n会员日双倍积分\n2024-06-12 09:00\n本周六会员日，持会员卡购物享双倍积分。\n",
				texts(display.getWindow().getDecorView()));
		// Opening the display clears notice 100.
		assertNull(shadowOf(notifications()).getNotification(100));
		// the app is running: back only closes the notice
		click(display, R.id.btn_left);
		assertTrue(display.isFinishing());
		// No activity is started, because the app is still running.
		assertNull(shadowOf(display).getNextStartedActivity());
	}

	@Test
	public void aNoticeIsPushedOnlyWhenTheVersionMoves() throws Exception {
		SharedPreferencesService sp = SharedPreferencesService.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class);
		round(intent);
		// The seeded notices reach version 2; the appended notice below lands at index 2, so the
		// seeded array holds two entries.
		waitFor(() -> sp.getPushVersion() == 2);
		// The first notice is cancelled so the next check sees only what the second round posts.
		notifications().cancel(100);

		round(intent);
		// The same version again posts nothing.
		assertNull(shadowOf(notifications()).getNotification(100));

		JSONObject newer = new JSONObject().put("version", 3).put("title", "夜市开张").put("content", "周五起夜市开张。")
				.put("publishTime", "2024-07-01 18:00");
		server.store().get("push").getJSONArray("notices").put(newer);
		try {
			round(intent);
		} finally {
			// The added notice is removed even if the round throws, leaving the shared store at
			// its two notices.
			server.store().get("push").getJSONArray("notices").remove(2);
		}
		waitFor(() -> sp.getPushVersion() == 3);
		Notification n = shadowOf(notifications()).getNotification(100);
		assertEquals("夜市开张", shadowOf(n).getContentTitle());
		// The content intent carries the notice's fields as extras.
		assertEquals("夜市开张", contentOf(n).getStringExtra("title"));
		assertEquals("2024-07-01 18:00", contentOf(n).getStringExtra("publishTime"));
	}

	@Test
	public void switchedOffTheServiceStopsAtItsNextRound() throws Exception {
		SharedPreferencesService sp = SharedPreferencesService.getInstance(RuntimeEnvironment.getApplication());
		// Push is switched off before the service is created, so its first round finds it off.
		sp.savePushState(false);
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(notifications()).getNotification(100));
		// Version 0 shows that no poll result was stored.
		assertEquals(0, sp.getPushVersion());
	}

	@Test
	public void displayBackOpensTheAppWhenItIsNotRunning() {
		// After exit the app counts as not running, so back on the display must start
		// AppMainEntryActivity with FLAG_ACTIVITY_NEW_TASK and finish itself.
		ExitApplication.getInstance().exit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNotifyDisplayActivity.class);
		Activity display = Robolectric.buildActivity(PushNotifyDisplayActivity.class, intent).setup().get();
		click(display, R.id.btn_left);
		Intent next = shadowOf(display).getNextStartedActivity();
		assertEquals(AppMainEntryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(display.isFinishing());
	}
}
