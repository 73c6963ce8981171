/*
 * Checks that HandleDataListThread fetches a URL through an UpdateLocalDBService and posts the
 * resulting DataBean to a main-looper Handler under the what code it was built with. Each test
 * goes through run(), which collects the posted messages into a shared list and returns the first
 * one's bean. The cases cover a GET answer, a POST form, a missing path (404) and a device with no
 * active network (403).
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.service.UpdateLocalDBService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DataThreadTest extends AppTestBase {

	/**
	 * JUnit 4 builds a new test instance for each test method, so this list starts empty in every
	 * test and only ever holds that test's messages.
	 */
	private final List<Message> messages = new ArrayList<Message>();

	private DataBean run(String url, UpdateLocalDBService service, Activity activity) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied with Message.obtain because the Looper recycles the
				// original once handleMessage returns, which would clear its what and obj before
				// the assertions read them.
				messages.add(Message.obtain(msg));
			}
		};
		// 500 is the what code the thread should stamp on its reply; the check on
		// messages.get(0).what confirms it came back unchanged.
		HandleDataListThread thread = new HandleDataListThread(url, service, handler, 500);
		// The activity may be null: the POST and missing-path tests pass none.
		thread.setActivity(activity);
		thread.start();
		// Only the first message is examined, so anything the thread posts after it is ignored.
		waitFor(() -> !messages.isEmpty());
		assertEquals(500, messages.get(0).what);
		return (DataBean) messages.get(0).obj;
	}

	@Test
	public void answerIsParsedAndSentWithItsWhat() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		DataBean bean = run(ConfigUtils.getServerpath() + "updateSql.do?method=list&version=2",
				new UpdateLocalDBService(), activity);
		assertEquals("0", bean.getResponseCode());
		// assertEquals(Object, Object) boxes 3 to an Integer, so this passes only if obj is an
		// Integer equal to 3.
		assertEquals(3, bean.getObj());
	}

	@Test
	public void postSendsTheFormToTheServer() {
		UpdateLocalDBService service = new UpdateLocalDBService();
		Map<String, String> form = new HashMap<String, String>();
		form.put("method", "list");
		form.put("version", "3");
		service.setPostReqMap(form);
		DataBean bean = run(ConfigUtils.getServerpath() + "updateSql.do", service, null);
		assertEquals("-1", bean.getResponseCode());
	}

	@Test
	public void failureGives404() {
		DataBean bean = run(ConfigUtils.getServerpath() + "missing.do", new UpdateLocalDBService(), null);
		assertEquals("404", bean.getResponseCode());
	}

	@Test
	public void noNetworkGives403() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the ConnectivityManager report no network, and
		// the bean is then expected to carry "403".
		shadowOf(cm).setActiveNetworkInfo(null);
		DataBean bean = run(ConfigUtils.getServerpath() + "updateSql.do?method=list&version=0",
				new UpdateLocalDBService(), activity);
		assertEquals("403", bean.getResponseCode());
	}
}
