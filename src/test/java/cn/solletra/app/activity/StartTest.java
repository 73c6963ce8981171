/*
 * Robolectric test that launches the app, checks that the first tab opens on the login screen, and
 * waits for the local database sync. It then reads one shop row and checks that a failing batch of
 * SQL updates leaves that row unchanged.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.SharedPreferencesService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensTabFrameWithLoginAndSyncsLocalTables() {
		RtgoAppTabActivity tabs = launch();
		assertTrue(String.valueOf(tabs.getCurrentActivity()), ActivityGroupManager.getActivityGroup() instanceof RtgoTab1Entry);
		assertTrue(String.valueOf(current()), current() instanceof LoginActivity);
		String shown = texts(current().getWindow().getDecorView());
		assertTrue(shown, shown.contains("立即登录"));

		SharedPreferencesService sp = SharedPreferencesService.getInstance(tabs);
		// The tables are filled after launch, so the test polls until the sync counter turns
		// positive; querying earlier could find no row.
		waitFor(() -> sp.getUpdateDBNum() > 0);
		SQLiteDatabase db = new RtgoDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select shop_name from app_shop where shop_no=?", new String[] { "1313" });
		assertTrue(c.moveToFirst());
		assertEquals("玉蜓桥店", c.getString(0));
		c.close();
		// Checks the exact number of applied updates once the sync has finished, not merely that
		// one ran.
		assertEquals(3, sp.getUpdateDBNum());

		// an update whose statement fails is rolled back as a whole, and the tables stay usable
		LocalShopService shops = new LocalShopService(tabs);
		shops.handleUpdateSqlData(Arrays.asList("update app_shop set shop_name='x' where shop_no='1313'", "insert into app_none values (1)"));
		assertEquals("玉蜓桥店", shops.getShopNameBy("1313"));
	}
}
