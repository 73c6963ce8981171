/*
 * Checks the notice list and its detail screen. openNotices starts the app, waits for the local
 * sync counter and opens the list the way the group does. rows flattens each laid-out row into one
 * line, so the whole list compares as one string. Read state is checked through
 * LocalNoticeService.queryUnreadCount against what the list rows show.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import cn.solletra.app.activity.service.LocalNoticeService;
import cn.solletra.app.activity.service.SharedPreferencesService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NoticeTest extends AppTestBase {

	/** The app's start, its sync of the local tables, then the home cell "notice". */
	private static ListView openNotices() {
		RtgoAppTabActivity tabs = launch();
		// The list is opened only after the preference update counter reaches 3, so it is built
		// after that point of the sync.
		waitFor(() -> SharedPreferencesService.getInstance(tabs).getUpdateDBNum() == 3);
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		// The group keys each child screen by its class's simple name.
		group.startActivityFromChild(NoticeListActivity.class.getSimpleName(), new Intent(group, NoticeListActivity.class));
		idle();
		assertTrue(String.valueOf(current()), current() instanceof NoticeListActivity);
		return (ListView) current().findViewById(R.id.list_view);
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Newlines inside a row turn into spaces and the row is trimmed, so a row such as the
			// flag, title and time reads as one line.
			sb.append(texts(list.getChildAt(i)).replace('\n', ' ').trim()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void noticeCellListsCurrentNoticesAndTapOpensOne() {
		ListView list = openNotices();
		// newest first, the expired one (国庆促销活动) left out, all unread
		assertEquals("未读 五道口店开业 发布时间:2024-05-10 09:00\n"
				+ "未读 会员积分兑换说明 发布时间:2024-03-01 09:30\n"
				+ "未读 门店营业时间调整 发布时间:2024-01-20 10:00\n", rows(list));

		// Child 1 is the second-newest notice; its detail screen shows title, time and body.
		list.getChildAt(1).performClick();
		idle();
		assertTrue(String.valueOf(current()), current() instanceof NoticeDetailActivity);
		assertEquals("返回\n通知详情\n会员积分兑换说明\n2024-03-01 09:30\n会员卡积分满500分可在门店服务台兑换购物券，积分年底清零。\n",
				texts(current().getWindow().getDecorView()));
	}

	@Test
	public void tapMarksReadAndTheUnreadCountFollows() {
		ListView list = openNotices();
		LocalNoticeService notices = new LocalNoticeService(current());
		// All three listed notices start unread, and tapping the first one drops the count to 2.
		assertEquals(3, notices.queryUnreadCount());
		list.getChildAt(0).performClick();
		idle();
		assertEquals(2, notices.queryUnreadCount());

		// the notice cell again: the read one is no longer marked
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		// The list is opened again, so its rows are rebuilt from the stored read state.
		group.startActivityFromChild(NoticeListActivity.class.getSimpleName(), new Intent(group, NoticeListActivity.class));
		idle();
		list = (ListView) current().findViewById(R.id.list_view);
		// A read notice hides its flag (INVISIBLE), while an unread one keeps it VISIBLE.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.notice_read_flag).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.notice_read_flag).getVisibility());
		// a read notice opened again stays read
		list.getChildAt(0).performClick();
		idle();
		// Opening an already-read notice does not lower the count again.
		assertEquals(2, notices.queryUnreadCount());
	}

	@Test
	public void longPressOffersDeleteWhichRemovesTheNotice() {
		ListView list = openNotices();
		View row = list.getChildAt(0);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		long down = SystemClock.uptimeMillis();
		View root = current().getWindow().getDecorView().getRootView();
		// The touch lands 10 px inside the row's on-screen position. The main looper is then
		// advanced past the long-press timeout, plus 500 ms, so the long press fires before the up
		// event.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));

		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));

		// the context menu shows at the finger as a popup list
		Object popup = ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.getField(current().getWindow(), "mContextMenuHelper"), "getPopup");
		ListView menu = ReflectionHelpers.callInstanceMethod(popup, "getListView");
		assertEquals(1, menu.getAdapter().getCount());
		assertEquals("删除", ((MenuItem) menu.getAdapter().getItem(0)).getTitle());
		// Deleting removes the newest notice. Because it was unread, the unread count falls from 3
		// to 2.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		idle();
		assertEquals("未读 会员积分兑换说明 发布时间:2024-03-01 09:30\n"
				+ "未读 门店营业时间调整 发布时间:2024-01-20 10:00\n", rows(list));
		assertEquals(2, new LocalNoticeService(current()).queryUnreadCount());
	}
}
