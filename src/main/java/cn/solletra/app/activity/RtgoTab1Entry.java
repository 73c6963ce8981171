/*
 * Acts as the tab's activity group: on creation it starts a background update of the local
 * database and shows one child screen chosen from the saved user. With no saved user, or one whose
 * status is not "1", the login screen is shown; a logged-in user whose code is "-2" gets the
 * unbind-card screen, and any other logged-in user gets the bind-card screen. UpdateDBHandler
 * receives the server's SQL statements, applies them locally and stores the highest version, so
 * the next request asks only for newer ones. mUIHandler handles login results (what 7) and picks
 * the register or card screen the same way.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.ISMICardInfoService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.LoginService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.service.UpdateLocalDBService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.AppFactory;
import cn.solletra.app.activity.utils.ConfigUtils;

import java.util.List;

public class RtgoTab1Entry extends RtgoActivityGroup {
	private String serverpath;
	private DataService loginService;
	private DataService updateLocalDBService;
	private User mUser;
	private SharedPreferencesService mSpService;
	private ProgressDialog mProgressDialog;
	private String mActivityId;
	private Class<?> mClazz;
	private String imsi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityGroupManager.setActivityGroup(this);
		
		serverpath=ConfigUtils.getServerpath();
		mSpService=SharedPreferencesService.getInstance(this);
		loginService = new LoginService(); /*登录*/
		
		ISMICardInfoService cardInfoService= new ISMICardInfoService(this);
		imsi=cardInfoService.getIMSI();
		
		updateLocalDBService = new UpdateLocalDBService(); /*更新本地数据库*/
		mUser=mSpService.getCurrentUser();
		mActivityId=ActivityConstUtils.LOGIN_ACTIVITY.getSimpleName();
		mClazz=ActivityConstUtils.LOGIN_ACTIVITY;
		// The update is started before the screen is chosen and runs whatever the user state, so
		// it does not hold up the first screen.
		updateLocalDB();
		// A null user leaves the login activity chosen a few lines above.
		if(mUser!=null){
			if("1".equals(mUser.getStatus())){//已登录用户
				if("-2".equals(mUser.getCode())){
					mActivityId= ActivityConstUtils.UNBIND_CARD_ACTIVITY.getSimpleName();
					mClazz= ActivityConstUtils.UNBIND_CARD_ACTIVITY;
				}else{
					mActivityId= ActivityConstUtils.BIND_CARD_ACTIVITY.getSimpleName();
					mClazz= ActivityConstUtils.BIND_CARD_ACTIVITY;
				}
			}
		}
		Intent intent=new Intent(this,mClazz);
		// Every child started from this group carries TAB=TAB3.
		intent.putExtra("TAB", "TAB3");
		startActivityFromChild(mActivityId,intent);
	}
	private void updateLocalDB() {
		// The key joins the IMSI with "updateDB", and 10*60 gives 600 seconds. UpdateDBHandler
		// passes the same key to removeTimeLimitWith when the request fails.
		AppFactory.getInstance().checkSleepTimePhase(imsi+"updateDB", 10*60);
		int version=mSpService.getUpdateDBNum();
		// With a stored version of 3 this requests ...updateSql.do?method=list&version=3, relative
		// to the configured server path.
		String url = serverpath+"updateSql.do?method=list&version="+version;
		// 500 is the message code, which UpdateDBHandler does not check.
		HandleDataListThread hThread = new HandleDataListThread(url, updateLocalDBService, new UpdateDBHandler(this), 500);
		hThread.setActivity(this);
		hThread.start();
	}
	private void login(String loginPath) {
		// Code 7 matches the only case mUIHandler handles.
		HandleDataListThread hThread = new HandleDataListThread(loginPath, loginService, mUIHandler, 7);
		hThread.setActivity(this);
		hThread.start();
	}
	/**
	 * Static, so the reference to the activity is held explicitly through the constructor
	 * argument.
	 */
	static final class UpdateDBHandler extends Handler{
		private RtgoTab1Entry activity;
		public UpdateDBHandler(RtgoTab1Entry activity){
			this.activity=activity;
		}
		public void handleMessage(Message msg){
			final DataBean dataBean=(DataBean)msg.obj;
			String retCode=dataBean.getResponseCode();
			// On these failure codes no SQL is applied and the stored version stays unchanged.
			if("-1".equals(retCode)||"404".equals(retCode)||"403".equals(retCode)){ 
				AppFactory.getInstance().removeTimeLimitWith(activity.imsi+"updateDB");
				return ;	
			}
			List<String> sqlList=dataBean.getmFirstlist();
			// The server's highest version travels in obj. It is saved only after the statements
			// are applied, so the next request starts after it.
			Integer maxVersion=(Integer)dataBean.getObj();
			LocalDataService service = new LocalShopService(activity);
			service.handleUpdateSqlData(sqlList);
			activity.mSpService.saveUpdateDBNum(maxVersion);
		}
	}
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7: //login
				mProgressDialog.dismiss();
				final DataBean dataBean=(DataBean)msg.obj;
				String respCode=dataBean.getResponseCode();
				// Both 403 and 404 mark the saved user as logged out ("0"), then fall through to
				// start whatever screen onCreate chose.
				if("403".equals(respCode)){
					Toast.makeText(RtgoTab1Entry.this,"当前网络不可用,请检查网络", Toast.LENGTH_LONG).show();
					mUser.setStatus("0");
					mSpService.saveCurrentUser(mUser);
				} else if("404".equals(respCode)){
					Toast.makeText(RtgoTab1Entry.this,"手机网络异常,请检查网络", Toast.LENGTH_LONG).show();
					mUser.setStatus("0");
					mSpService.saveCurrentUser(mUser);
				} else {
					List<User> userList=dataBean.getmFirstlist();
					// Only the first user in the result list is read.
					User loginResult=userList.get(0);
					String retCode=loginResult.getCode();
					if("-1".equals(retCode)){ //用户未注册，删除本地用户数据并重新注册
						mSpService.removeUser();
						mActivityId=ActivityConstUtils.REGISTER_ACTIVITY.getSimpleName();
						mClazz=ActivityConstUtils.REGISTER_ACTIVITY;
						Toast.makeText(RtgoTab1Entry.this,"手机用户不存在,请注册", Toast.LENGTH_LONG).show();
					} else {
						// The choice uses the code of the stored user, not the one just returned
						// by the server.
						String code=mUser.getCode();
						if("-2".equals(code)){
							mActivityId= ActivityConstUtils.UNBIND_CARD_ACTIVITY.getSimpleName();
							mClazz= ActivityConstUtils.UNBIND_CARD_ACTIVITY;
						}else{
							mActivityId= ActivityConstUtils.BIND_CARD_ACTIVITY.getSimpleName();
							mClazz= ActivityConstUtils.BIND_CARD_ACTIVITY;
						}
					}
				}
				// Every branch ends here, starting the screen held in mClazz and mActivityId.
				Intent intent=new Intent(RtgoTab1Entry.this,mClazz);
				intent.putExtra("TAB", "TAB3");
				startActivityFromChild(mActivityId,intent);
				break;
			}
		}
	};
}
