/*
 * Drives the settings screen. Two checkboxes save their state through mSpService as soon as they
 * change, and turning push on also starts NotificationService. Every menu row shares one click
 * listener, and onClickHandler uses the row id to open a child activity by its simple class name.
 * Feedback, logout and password change are open only to a logged-in user. The update check runs
 * HandleDataListThread against the server and gets its answer back on the UI thread through
 * SetUIHandler, tagged with what 0.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.model.Version;
import cn.solletra.app.activity.push.NotificationService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.VersionDataService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.AppFactory;

public class SetListActivity extends BaseActivity {
	/**
	 * Static, so it reaches the screen only through the activity field passed in.
	 */
	private static final class SetUIHandler extends Handler {
		private final SetListActivity activity;

		public SetUIHandler(final SetListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(final Message msg) {

			// Case 0 matches the what value that checkUpdateVersion gives the thread. Response
			// codes "-1", "403" and "404" are dropped with no message. Any other code is read as
			// the server's version number through Integer.valueOf. A non-numeric code throws, and
			// the catch prints the error, so the user sees nothing.
			switch (msg.what) {
			case 0:
				try {
					final DataBean dataBean = (DataBean) msg.obj;
					final String retCode = dataBean.getResponseCode();
					if (!"-1".equals(retCode) && !"403".equals(retCode) && !"404".equals(retCode)) {
						// 对比版本号, 如果相等 提示已是最新版本
						final boolean hasNewVersion = ActivityConstUtils.compareVersion(
								activity.group, Integer.valueOf(retCode));
						// When compareVersion reports no newer version, a toast says the app is
						// already current. Otherwise the response object is treated as a Version
						// and passed to updateAppVersion.
						if (!hasNewVersion) {
							activity.showToast("当前已是最新版本");
						} else {
							final Version verion = (Version) dataBean.getObj();
							// 升级新版本
							activity.updateAppVersion(verion);
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	}

	private SetUIHandler mSetUIHandler;

	private DataService mVersionDataService;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentViewId(R.layout.set);
		titleId = R.string.set;
		super.onCreate(savedInstanceState);
		btnRight.setVisibility(View.INVISIBLE);
		mVersionDataService = new VersionDataService();
		mSetUIHandler = new SetUIHandler(this);

		final TextView setShopTxt = (TextView) findViewById(R.id.set_shop);
		final TextView setHelpTxt = (TextView) findViewById(R.id.set_help);
		final TextView setServiceTxt = (TextView) findViewById(R.id.set_service_rule);
		final TextView setAboutTxt = (TextView) findViewById(R.id.set_about_us);
		final TextView setSuggestTxt = (TextView) findViewById(R.id.set_suggest_feedback);
		final TextView setLogoutTxt = (TextView) findViewById(R.id.set_logout);
		final TextView setUpdatePwd = (TextView) findViewById(R.id.update_pwd);
		final TextView setUpdateTxt = (TextView) findViewById(R.id.set_update_release);

		// 周边搜索
		final TextView aroundSearchTxt = (TextView) findViewById(R.id.around_search);

		final CheckBox checkBox = (CheckBox) findViewById(R.id.set_none_icon);
		checkBox.setChecked(mSpService.getNoneIconFlag());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					mSpService.saveNoneIconFlag(true);
				} else {
					mSpService.saveNoneIconFlag(false);
				}
			}

		});
		final CheckBox pushCheckBox = (CheckBox) findViewById(R.id.accept_msg_push);
		// Unchecking only saves the flag. The service is not stopped here.
		pushCheckBox.setChecked(mSpService.getPushState());
		pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					final Intent serviceIntent = new Intent(group, NotificationService.class);
					startService(serviceIntent);
				}
				mSpService.savePushState(isChecked);
			}

		});
		final String versionName = ActivityConstUtils.getVersionName(group);
		setUpdateTxt.setText("检查更新:     当前版本v" + versionName);

		setShopTxt.setOnClickListener(listener);
		setHelpTxt.setOnClickListener(listener);
		setServiceTxt.setOnClickListener(listener);
		setAboutTxt.setOnClickListener(listener);
		setSuggestTxt.setOnClickListener(listener);
		setUpdatePwd.setOnClickListener(listener);
		setLogoutTxt.setOnClickListener(listener);
		setUpdateTxt.setOnClickListener(listener);
		aroundSearchTxt.setOnClickListener(listener);

	}

	/**
	 * Passes what 0, which SetUIHandler's case 0 expects.
	 */
	private void checkUpdateVersion(final String path) {
		final HandleDataListThread thread = new HandleDataListThread(path, mVersionDataService,
				mSetUIHandler, 0);
		thread.setActivity(this);
		thread.start();
	}

	@Override
	protected void onClickHandler(final View v) {
		// Built before the switch and filled only by the three description rows. The title and
		// text extras carry string resource ids, not the strings themselves.
		final Intent intent = new Intent(this, ActivityConstUtils.COMMON_DESC_ACTIVITY);
		final User curUser = mSpService.getCurrentUser();
		switch (v.getId()) {
		case R.id.set_shop:
			startActivityFromChild(ActivityConstUtils.SHOP_LIST_ACTIVITY.getSimpleName(), new Intent(
					this, ActivityConstUtils.SHOP_LIST_ACTIVITY));
			break;
		case R.id.set_help:
			intent.putExtra("commonDescTitle", R.string.help_title);
			intent.putExtra("commonDesc", R.string.help_desc);
			startActivityFromChild(ActivityConstUtils.COMMON_DESC_ACTIVITY.getSimpleName(), intent);
			break;
		case R.id.set_service_rule:
			intent.putExtra("commonDescTitle", R.string.serviceRule_title);
			intent.putExtra("commonDesc", R.string.serviceRule_desc);
			startActivityFromChild(ActivityConstUtils.COMMON_DESC_ACTIVITY.getSimpleName(), intent);
			break;
		case R.id.set_about_us:
			intent.putExtra("commonDescTitle", R.string.aboutUs_title);
			intent.putExtra("commonDesc", R.string.aboutUs_desc);
			startActivityFromChild(ActivityConstUtils.COMMON_DESC_ACTIVITY.getSimpleName(), intent);
			break;
		case R.id.set_suggest_feedback:
			// 如果没有登录,跳转到登录
			if (curUser == null || "0".equals(curUser.getStatus())) {
				startActivityFromChild(ActivityConstUtils.LOGIN_ACTIVITY.getSimpleName(),
						new Intent(this, ActivityConstUtils.LOGIN_ACTIVITY));
			} else {
				startActivityFromChild(ActivityConstUtils.SET_SUGGEST_ACTIVITY.getSimpleName(),
						new Intent(this, ActivityConstUtils.SET_SUGGEST_ACTIVITY));
			}
			break;
		case R.id.set_logout:
			if (curUser == null || "0".equals(curUser.getStatus())) {
				showToast("您还未登录，请登录");
			} else {
				// 退出登录
				final String msg = "退出";
				exit(curUser, msg);
			}
			break;
		case R.id.set_update_release:
			final String path = mServerPath + "version.do?method=serverVersion";
			checkUpdateVersion(path);
			break;
		case R.id.update_pwd:
			if (curUser == null || "0".equals(curUser.getStatus())) {
				showToast("您还未登录，请登录");
			} else {
				// 修改密码
				final Intent myintent = new Intent(this, ActivityConstUtils.UPDATE_PWD_ACTIVITY);
				startActivityFromChild(ActivityConstUtils.UPDATE_PWD_ACTIVITY.getSimpleName(),
						myintent);
			}
			break;
		case R.id.around_search:
			// 判断手机的网络状态
			if (!AppFactory.isNetwork(group)) {
				final Class<?> clazz = NetworkErrActivity.class;
				startActivityFromChild(clazz.getSimpleName(), new Intent(group, clazz));
			} else {
				final Class<?> clazz = ShopPOIActivity.class;
				final Intent poiIntent = new Intent(group, clazz);
				startActivityFromChild(clazz.getSimpleName(), poiIntent);
			}

			break;
		default:
			break;
		}

	}

}
