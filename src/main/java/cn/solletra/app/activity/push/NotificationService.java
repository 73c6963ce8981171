/*
 * Polls the server for push notices and posts each new one as a system notification. onCreate
 * builds a Timer whose task runs at once and then every six hours. If pushes are turned off in
 * preferences, the task cancels the timer and stops the service. Otherwise it fetches a list URL
 * carrying the saved push version and hands the resulting DataBean to PushHandler on the main
 * thread. The handler ignores failure codes, and when the returned version differs from the saved
 * one it posts a notification that opens PushNotifyDisplayActivity, then saves the new version.
 */
package cn.solletra.app.activity.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.solletra.app.activity.PushNotifyDisplayActivity;
import cn.solletra.app.activity.R;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Push;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.NotifyService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ConfigUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

	private DataService notifyService;
	private SharedPreferencesService spservice;
	private PushHandler pushHandler;
	private NotificationManager mNotificationManager;
	private Timer mTimer;
	private TimerTask mTimerTask;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		spservice = SharedPreferencesService.getInstance(this);
		notifyService = new NotifyService();
		// Created in onCreate on the main thread, so the handler uses the main Looper and
		// handleMessage runs there rather than on the timer thread.
		pushHandler = new PushHandler(this);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Checked on each run, so turning pushes off takes effect at the next tick, which
				// can be up to six hours later.
				if(!spservice.getPushState()) {
					mTimer.cancel();
					NotificationService.this.stopSelf();
				} else {
					int version = spservice.getPushVersion();
					// For example, a saved version of 3 gives a URL ending in
					// notice.do?method=list&version=3.
					String url = ConfigUtils.getServerpath() + "notice.do?method=list&version=" + version;
					DataBean dataBean = new DataBean();
					try {
						dataBean = notifyService.getData(url);
					} catch (Exception e) {
						// A failed fetch is reported as "404" so that the handler skips it.
						dataBean.setResponseCode("404");
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = dataBean;
					pushHandler.sendMessage(msg);
				}
			}
		};
		// This Timer.schedule overload uses fixed-delay execution, so each period is counted from
		// when the previous run actually started.
		mTimer.schedule(mTimerTask, 0, 21600000);// 间隔次数为6小时（固定），单位毫秒6*60*60*1000
	}

	@Override
	public void onDestroy() {
		// a later start creates a new timer in onCreate
		mTimer.cancel();
		super.onDestroy();
	}
	
	
	/**
	 * Static nested class that holds an explicit service reference instead of capturing the outer
	 * instance implicitly.
	 */
	private static class PushHandler extends Handler {
		private NotificationService notificationService;
		
		public PushHandler( NotificationService service) {  
	         super();  
	         notificationService =  service;
	     } 
		
		@Override
		public void handleMessage(Message msg) {
			DataBean dataBean = (DataBean) msg.obj;
			String retCode = dataBean.getResponseCode();
			if (!"-1".equals(retCode) && !"404".equals(retCode)) {
				// The payload is cast to Push, so getData must put a Push into obj whenever the
				// code is not "-1" or "404".
				Push push = (Push) dataBean.getObj();
				int version = push.getVersion();
				int savedVersion = notificationService.spservice.getPushVersion();
				// Any difference counts as new, whether higher or lower. For example, a saved 3
				// and a received 4 posts a notice and stores 4, while receiving 3 again posts
				// nothing.
				if(version != savedVersion) {
					String title = push.getTitle();
					String content = push.getContent();
					String publishTime = push.getPublishTime();
					
					Intent notificationIntent = new Intent( notificationService ,PushNotifyDisplayActivity.class);  
					notificationIntent.putExtra("title", title);
					notificationIntent.putExtra("content", content);
					notificationIntent.putExtra("publishTime", publishTime);
					// Required because the activity is started from a service context, which has
					// no task of its own.
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_UPDATE_CURRENT: otherwise a later notice reuses the first PendingIntent and opens its extras
					PendingIntent contentIntent = PendingIntent.getActivity(notificationService, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Notification notification = new Notification.Builder(notificationService).setSmallIcon(R.drawable.icon_wumart)
							.setTicker(title).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND)
							.setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
					// The fixed id 100 makes each new notice replace the previous one instead of
					// stacking beside it.
					notificationService.mNotificationManager.notify(100, notification);
					// Saved only after notifying, so the next poll sends this version and the same
					// notice is not shown again.
					notificationService.spservice.savePushVersion(version);
					
				}
			}
		}
	}
}
