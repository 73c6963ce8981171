/*
 * Base screen for activities hosted in an RtgoActivityGroup. onCreate inflates a title-bar layout,
 * sets up the left and right buttons and the shared services, and routes clicks through one
 * listener: the two title buttons are handled here, and any other view goes to the subclass's
 * onClickHandler. Paged list screens fill mDataList, mPullDownView and mCustomAdapter, then post
 * DataBean results to mUIHandler, which resets or advances mCurrentPageNo around the subclass's
 * updateDataList. Child screens are opened through the parent group, with the String values of a
 * map copied into Intent extras. The update flow asks the user, downloads the APK on a background
 * thread, reports percentages through UIDownloadHandler and offers installation at 100.
 */
package cn.solletra.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletra.app.activity.interfaces.BackHidePopupWindowHandler;
import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.interfaces.TextViewOnClickHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.model.Version;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.ISMICardInfoService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.MyFavoriteGoodsService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.threads.download.DownloadListener;
import cn.solletra.app.activity.threads.download.MultiDownloadService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.ConfigUtils;
import cn.solletra.app.activity.view.AsyncImageLoader;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.PullDownListView;
import cn.solletra.app.login.filter.LoginFilter;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 有标题栏的基类,OnClickListener定义了公共的监听事件
 * 
 */
public abstract class BaseActivity extends Activity {
	/* Activity title */
	protected int titleId = R.string.wumart_online;
	/* add shopcart button drawable id */
	protected int drawableId = R.drawable.btn_common;
	/* left btn drawable */
	protected int leftDrawableId = R.drawable.btn_return;
	/* main content id layout */
	private int contentViewId = R.layout.main_title;
	/* show right button flag */
	protected boolean showRightBtn;
	/* rightbutton text */
	protected String btnRightTxt;

	protected Button btnLeft;
	protected Button btnRight;

	private TextView centerTxt;
	/* 子类activity响应函数 */
	protected OnClickListener listener;
	/* 返回按钮隐藏首页弹出框 */
	private BackHidePopupWindowHandler backHidePopupWindowHandler;
	/**
	 * Right title button callback. While it is null, tapping the right button does nothing.
	 */
	private IRightBtnHandler iRightBtnHandler;

	protected Context mContext;
	protected ISMICardInfoService mISMICardInfoService;
	protected LoginFilter mLoginFilter;
	protected SharedPreferencesService mSpService;
	protected Handler mUIHandler;
	private Handler mUIDownloadHandler;
	/* 与主界面通讯 */
	protected Handler mUICommunicateHandler;
	/**
	 * Cast from getParent() in onCreate. startActivityFromChild, goBack and both launcher classes
	 * depend on it.
	 */
	protected RtgoActivityGroup group;
	/* 等待提示框 */
	protected ProgressDialog mProgressDialog;
	/* 配置路径 */
	protected String mRootPath;
	protected String mServerPath;

	/* 异步加载图片 */
	protected AsyncImageLoader mAsyncImageLoader;
	/* 加载数据 */
	protected DataService mDataService;

	/* 点击事件哈柄 */
	protected OnClickListenerWithImgOrText mOnClickListenerWithImgOrText;
	protected TextViewOnClickHandler mTextViewOnClickHandler;

	/* 自定义列表 */
	protected CustomAdapter mCustomAdapter;
	/*列表*/
	protected ListView mListView;
	protected PullDownListView mPullDownView;

	/**
	 * UIHandler clears this list and compares its size with mtotalItemNum, so a subclass must
	 * create it, along with mPullDownView and mCustomAdapter, before posting list messages.
	 */
	protected List<Map<String, Object>> mDataList;
	
	/*保存本地*/
	private LocalDataService mMyFavoriteService;


	/* 错误信息 */
	protected String exceptionMsg = "手机网络异常,请检查网络";
	protected String networkWarnMsg = "当前网络不可用,请检查网络";
	/**
	 * Toast text that catchExceptionCode uses for a "-1" code when no message argument is passed.
	 */
	protected String emptyMsg = "暂无可供查看的数据";

	/* 列表总条数及当前页码 */
	protected int mtotalItemNum;
	/**
	 * Next page to request. UIHandler sets it back to 1 on a reload and adds 1 after each load
	 * that still leaves items on the server.
	 */
	protected int mCurrentPageNo = 1;

	/*版本*/
	protected int lateVersionNo = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate reads contentViewId, titleId, leftDrawableId, showRightBtn, drawableId and
		// btnRightTxt, so a subclass must set them before calling super.onCreate.
		super.onCreate(savedInstanceState);
		// 改变主标题栏布局
		View viewToLoad = LayoutInflater.from(getParent()).inflate(
				contentViewId, null);
		setContentView(viewToLoad);

		mContext = this;
		mServerPath = ConfigUtils.getServerpath();
		mRootPath = ConfigUtils.getRootpath();
		mSpService = SharedPreferencesService.getInstance(this);
		mLoginFilter = new LoginFilter();
		mISMICardInfoService = new ISMICardInfoService(this);
		/* 下载更新主类 */
		mUIDownloadHandler = new UIDownloadHandler(this);
		mUIHandler = new UIHandler(this);
		listener = new OnClickListener();
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);

		// When validateString accepts the TAB extra, the screen is treated as a tab root and the
		// back button is hidden. Otherwise the button gets the return drawable and the shared
		// listener.
		String tabFlag = getIntent().getStringExtra("TAB");
		if (ActivityConstUtils.validateString(tabFlag)) {
			btnLeft.setVisibility(View.GONE);
		} else {
			btnLeft.setBackgroundResource(leftDrawableId);
			btnLeft.setOnClickListener(listener);
		}
		if (showRightBtn) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(drawableId);
			if (ActivityConstUtils.validateString(btnRightTxt)) {
				// A size of 0.0f makes setTextStyle fall back to its 15-point default.
				setTextStyle(btnRight, btnRightTxt, 0.0f);
			}
			btnRight.setOnClickListener(listener);
		}
		centerTxt = (TextView) findViewById(R.id.center_txt);
		setTextStyle(centerTxt, titleId, 15.0f);

		// getParent() must be an RtgoActivityGroup. Navigation and the Intent contexts below all
		// go through this field.
		group = (RtgoActivityGroup) getParent();
		mAsyncImageLoader = AsyncImageLoader.INSTANCE;
		mTextViewOnClickHandler = new MyTextViewOnclickHandler();
		
		mMyFavoriteService = new MyFavoriteGoodsService(this);
	}

	/** 定义公共回调事件，由子类实现 */
	protected abstract void onClickHandler(View v);

	/**
	 * this activity has same list adapter
	 * 
	 * @param data
	 * @throws Exception
	 */
	protected void updateDataList(DataBean data) throws Exception {

	}

	/**
	 * 右侧边按钮事件回调接口
	 * 
	 * @param irb
	 */
	protected void setRightBtnHandler(IRightBtnHandler irb) {
		this.iRightBtnHandler = irb;
	}

	/*
	 * 关闭子activity和首页按钮返回,需要显示隐藏的控件也通过该接口进行控制
	 */
	protected void setBackHidePopupWindowHandler(
			BackHidePopupWindowHandler backHidePopupWindowHandler) {

		this.backHidePopupWindowHandler = backHidePopupWindowHandler;
	}

	/**
	 * show wait circle
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param cancelable
	 * @return ProgressDialog
	 */
	public ProgressDialog showWaitBufferCircle(Context context,
			String title, String message, boolean cancelable) {
		// ProgressDialog.show creates and displays the dialog in one step. The dialog is returned
		// so the caller can keep it, usually in mProgressDialog, for hideWaitBufferCircle.
		ProgressDialog pd = ProgressDialog.show(context, title, message);
		pd.setCancelable(cancelable);
		return pd;
	}

	/** hide wait circle */
	public void hideWaitBufferCircle(ProgressDialog pd) {
		// The null check lets callers pass mProgressDialog even if no dialog has been shown yet.
		if (pd != null) {
			pd.dismiss();
		}
	}

	/** set text style */
	@SuppressWarnings("deprecation")
	protected void setTextStyle(TextView textView, Object txtId, float pFontSize) {
		// txtId may be a literal String or a string resource id. Any other type, null included,
		// returns early and leaves the size and bold settings unchanged.
		if (txtId instanceof String) {
			textView.setText((String) txtId);
		} else if (txtId instanceof Integer) {
			textView.setText((Integer) txtId);
		} else {
			return;
		}
		float fontSize = 15.0f;
		// Zero means "use the default". For example, 0.0f gives 15 and 20.0f gives 20.
		if (0.0f != pFontSize) {
			fontSize = pFontSize;
		}

		textView.setTextSize(fontSize);
		textView.getPaint().setFakeBoldText(true);
	}

	/*** 加载ActivityGroup中的子Activity */
	protected void startActivityFromChild(String id, Intent intent) {
		// The id names the child activity inside the group.
		group.startActivityFromChild(id, intent);
	}

	/** 回退 */
	protected void goBack() {
		group.goBack();
	}

	/**
	 * 为主标题栏按钮和文本对象赋值操作
	 * 
	 * @param btnLeft
	 * @param btnLeftImgId
	 * @param centerTxt
	 * @param txtId
	 * @param btnRight
	 * @param btnRightImgId
	 */
	protected void setMainTilte(Button btnLeft, int btnLeftImgId,
			TextView centerTxt, int txtId, Button btnRight, int btnRightImgId) {

		// Passing null for any view skips that view, so the other two can still be set.
		if (null != btnLeft) {
			btnLeft.setBackgroundResource(btnLeftImgId);
		}
		if (null != centerTxt) {
			setTextStyle(centerTxt, txtId, 15.0f);
		}
		if (null != btnRight) {
			btnRight.setBackgroundResource(btnRightImgId);
		}
	}

	/** 为标题和右侧按钮赋值 */
	protected void setMainTilte(int btnRightImgId) {
		// Always resets the left button to the return drawable and the title to titleId. Only the
		// right drawable is chosen by the caller.
		this.setMainTilte(this.btnLeft, R.drawable.btn_return, this.centerTxt,
				this.titleId, this.btnRight, btnRightImgId);
	}

	/**
	 * 如果文本框为扫码操作，设置文本框为只读
	 * 
	 * @param editText
	 */
	protected void setReadOnly(EditText editText) {
		// With the cursor hidden and both focus modes off, the field cannot be edited by touch,
		// but its text can still be set from code.
		editText.setCursorVisible(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
	}

	/* 短暂提示 */
	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/* 长时间提示 */
	protected void showlongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title
	 * @param msg
	 */
	protected void showRemindDialog(String title, String msg) {
		new AlertDialog.Builder(getParent())
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						}).show();
	}

	/** 设置该子类marin_title布局 */
	protected void setContentViewId(int contentViewId) {
		this.contentViewId = contentViewId;
	}

	/**
	 * 缺省显示图片
	 * 
	 * @param imgPath
	 */
	protected void setBitmap(ImageView imageView, String imgPath) {
		// A preference flag chooses the empty_photo placeholder instead of loading imgPath through
		// the shared async loader.
		if (mSpService.getNoneIconFlag()) // 缺省显示
		{
			imageView.setImageResource(R.drawable.empty_photo);
		} else {
			mAsyncImageLoader.loadDrawable(imgPath, imageView);
		}
	}


	/**
	 * 退出应用
	 */
	protected void exit(User user, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("物美乐惠提示您").setMessage("确定" + msg + "吗？")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/* 设置为未激活状态 */
						User user = mSpService.getCurrentUser();
						// The current user is reloaded from preferences, given status "0", and
						// saved back before the login activity is started inside the group under
						// its simple class name.
						user.setStatus("0");
						/* 保存当前激活状态 */
						mSpService.saveCurrentUser(user);
						/* 跳转回登录界面 */
						String activityId = ActivityConstUtils.LOGIN_ACTIVITY
								.getSimpleName();
						Class<?> clazz = ActivityConstUtils.LOGIN_ACTIVITY;
						startActivityFromChild(activityId, new Intent(mContext,
								clazz));
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 回退响应
	 */
	protected final class OnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// btn_left hides the popup and goes back, and btn_right runs iRightBtnHandler. Every
			// other id, including text views registered through MyTextViewOnclickHandler, goes to
			// the subclass.
			switch (v.getId()) {
			case R.id.btn_left:
				// The popup handler runs before goBack, while this screen is still the current
				// child.
				if (backHidePopupWindowHandler != null) {
					backHidePopupWindowHandler.hidePopubWindowHandler();
				}
				goBack();
				break;
			case R.id.btn_right:
				if (iRightBtnHandler != null) {
					iRightBtnHandler.btnRightHandler();
				}
				break;
			default:
				onClickHandler(v);
				break;
			}
		}
	}

	/**
	 * ListView的Click监听类
	 * 
	 */
	protected class ItemOnClickListener implements AdapterView.OnItemClickListener {
		private String activityId;
		private Class<?> clazz;

		public ItemOnClickListener(String activityId, Class<?> clazz) {
			this.activityId = activityId;
			this.clazz = clazz;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each list item must be a Map<String, Object>. Only String values become extras. For
			// example, {"goodsNo":"123","price":5} yields one extra, goodsNo.
			ListView listView = (ListView) parent;
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) listView
					.getItemAtPosition(position);
			Intent intent = new Intent(getParent(), clazz);
			if (map != null) {
				Set<Entry<String, Object>> set = map.entrySet();
				Iterator<Entry<String, Object>> iterator = set.iterator();
				Entry<String, Object> entry;
				Object obj;
				String value;
				while (iterator.hasNext()) {
					entry = iterator.next();
					obj = entry.getValue();
					if (obj instanceof String) {
						value = (String) obj;
						intent.putExtra(entry.getKey(), value);
					}
				}
			}

			// Runs even when the item is null, opening clazz with no extras.
			startActivityFromChild(activityId, intent);
		}
	}

	/**
	 * 图片或文本类的点击事件监听类
	 */
	protected final class OnClickListenerWithImgOrText {
		private String activityId;
		private Class<?> clazz;

		public OnClickListenerWithImgOrText(String activityId, Class<?> clazz) {
			this.activityId = activityId;
			this.clazz = clazz;
		}

		public void startActivity(Map<String, Object> dataSet) {
			// Works like ItemOnClickListener but takes the map directly and uses the group as the
			// Intent context.
			Intent intent = new Intent(group, clazz);
			if (dataSet != null) {
				Set<Entry<String, Object>> set = dataSet.entrySet();
				Iterator<Entry<String, Object>> iterator = set.iterator();
				Entry<String, Object> entry;
				Object obj;
				String value;
				while (iterator.hasNext()) {
					entry = iterator.next();
					obj = entry.getValue();
					if (obj instanceof String) {
						value = (String) obj;
						intent.putExtra(entry.getKey(), value);
					}
				}
			}
			startActivityFromChild(activityId, intent);
		}
	}

	/**
	 * 不带状态返回 (更新列表专用)
	 */
	private static final class UIHandler extends Handler {
		/**
		 * The handler is static and holds the activity explicitly, so messages act on the
		 * activity's fields through this reference.
		 */
		private final BaseActivity activity;

		public UIHandler(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// The wait dialog is dismissed first for every message code, including codes that
				// do nothing else.
				activity.hideWaitBufferCircle(activity.mProgressDialog);

				// what 0 is a full reload, 1 is a pull-down refresh, 2 appends the next page, and
				// 25 downloads a coupon. The same bean is cast for every code.
				DataBean dataBean = (DataBean) msg.obj;
				switch (msg.what) {
				case 0:
					/* 清空原先数据 */
					activity.mDataList.clear();
					/* 重新载入(如换店)也从第一页开始 */
					activity.mCurrentPageNo = 1;
					/* 加载下一页数据 */
					activity.updateDataList(dataBean);
					// The total is read after updateDataList has added this page's rows, so the
					// size comparison below includes them.
					activity.mtotalItemNum = dataBean.getMtotalItemNum();
					/* 准备增加数据 */
					if (activity.mDataList.size() < activity.mtotalItemNum) {
						activity.mPullDownView.setMore(true);
						/* 刷新到第二页 */
						activity.mCurrentPageNo = activity.mCurrentPageNo + 1;
					} else {
						activity.mPullDownView.setMore(false);
					}
					activity.mCustomAdapter.notifyDataSetChanged();
					break;
				// Same reset as case 0, but it also ends the pull-down refresh animation.
				case 1: // 下拉刷新
					activity.mDataList.clear();
					activity.mCurrentPageNo = 1;
					activity.updateDataList(dataBean);
					activity.mtotalItemNum = dataBean.getMtotalItemNum();

					activity.mPullDownView.onRefreshComplete();
					if (activity.mDataList.size() < activity.mtotalItemNum) {
						activity.mPullDownView.setMore(true);
						activity.mCurrentPageNo = activity.mCurrentPageNo + 1;
					} else {
						activity.mPullDownView.setMore(false);
					}
					activity.mCustomAdapter.notifyDataSetChanged();
					break;
				// Appends without clearing. It compares against the mtotalItemNum saved by the
				// last reload or refresh.
				case 2:
					activity.updateDataList(dataBean);

					activity.mPullDownView.onLoadMoreComplete();
					if (activity.mDataList.size() < activity.mtotalItemNum) {
						activity.mPullDownView.setMore(true);
						activity.mCurrentPageNo = activity.mCurrentPageNo + 1;
					} else {
						activity.mPullDownView.setMore(false);
					}
					activity.mCustomAdapter.notifyDataSetChanged();
					break;
				// downloadCoupon is a no-op here unless a subclass overrides it.
				case 25: // 下载优惠券
					activity.downloadCoupon(dataBean);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				activity.hideWaitBufferCircle(activity.mProgressDialog);
				if (msg.what == 1) {
					activity.mPullDownView.onRefreshComplete();
				} else if (msg.what == 2) {
					activity.mPullDownView.onLoadMoreComplete();
				}
				e.printStackTrace();
			}
		}

	}

	/**
	 * update goods view
	 * 
	 * @param dataBean
	 */
	protected void updateGoodsList(DataBean dataBean) throws Exception {
	}

	/**
	 * 检查服务端返回值
	 * 
	 * @param retCode
	 */
	protected boolean catchExceptionCode(String retCode,
			Serializable... serializables) {
		// Returns true only for "403", "404" and "-1", each of which also shows a long toast. Any
		// other code, null included, returns false with no toast.
		boolean isErrorCode = false;
		String message = emptyMsg;
		if ("403".equals(retCode)) {
			this.showlongToast(networkWarnMsg);
			isErrorCode = true;
		} else if ("404".equals(retCode)) {
			this.showlongToast(exceptionMsg);
			isErrorCode = true;
		} else if ("-1".equals(retCode)) {
			if (serializables != null && serializables.length > 0) {
				// The first extra argument must be a String, or this cast throws
				// ClassCastException.
				message = (String) serializables[0];
			}
			this.showlongToast(message);
			isErrorCode = true;
		}
		return isErrorCode;
	}

	/**
	 * 保存收藏夹
	 * 
	 * @param phone
	 * @param goods
	 */
	protected void addFavorite(String phone, Goods goods) {
		// A null goods is ignored with no toast.
		if (goods != null) {
			/* 检查商品是否收藏 */
			String goodsNo = goods.getGoodsNo();
			// Duplicates are detected per phone number and goods number. Already saved goods only
			// produce a toast.
			boolean alreadySaved = mMyFavoriteService.checkGoodsExist(phone, goodsNo);
			if (alreadySaved) {
				this.showToast("此商品已经收藏");
			} else {
				try {
					mMyFavoriteService.saveData(phone, goods);
					this.showToast("收藏成功");
				} catch (Exception e) {
					this.showToast("收藏失败");
					Log.e("DataListErr", e.toString());
				}
			}
		}
	}


	/**
	 * download coupont item
	 * 
	 * @param dataBean
	 */
	protected void downloadCoupon(DataBean dataBean) {
	}

	private final class MyTextViewOnclickHandler implements
			TextViewOnClickHandler {
		@Override
		public void onclickEvent(TextView txtView) {
			// Gives the text view the shared listener, so its clicks reach onClickHandler unless
			// its id is one of the title buttons.
			txtView.setOnClickListener(listener);
		}

	}

	/*--------------------下载更新-------------*/
	/**
	 * 提示更新软件
	 * 
	 * @param version
	 */
	protected void updateAppVersion(Version version) {
		new AlertDialog.Builder(getParent())
				.setTitle("检测到可更新的版本:" + version.getVersionName())
				.setMessage(
						"为了您更好的体验,建议到您更新到最新版本。\n"
								+ version.getUpdateContent())
				.setCancelable(true)
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File saveFile;
								/* 判断sd卡是否存在 */
								boolean sdCardExist = Environment
										.getExternalStorageState().equals(
												Environment.MEDIA_MOUNTED);
								// Uses external storage when it is mounted, otherwise app-private
								// files. installAPK repeats this test to rebuild the same path.
								if (sdCardExist) {
									saveFile = Environment
											.getExternalStorageDirectory();
								} else {
									saveFile = getFilesDir();
								}
								// mProgressDialog, shown as cancelable, is the dialog that
								// UIDownloadHandler updates with percentages and that
								// prepareInstallAPK dismisses.
								downloadAPK(saveFile,
										"http://app.downloads.example/apk/rtgoApp.apk");
								/* Show ProgressDialog */
								mProgressDialog = BaseActivity.this
										.showWaitBufferCircle(getParent(),
												"请稍等", "准备下载...", true);
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining records -10 in lateVersionNo, which differs from its
								// initial -1.
								lateVersionNo = -10;
								dialog.cancel();
							}
						}).show();
	}

	private void downloadAPK(final File dir, final String downpath) {
		// The download and its listener callbacks run on this new thread, not the UI thread.
		new Thread() {
			public void run() {
				try {
					final MultiDownloadService service = new MultiDownloadService(
							downpath, dir, 2);
					service.downloader(new DownloadListener() {
						@Override
						public void currentDownLen(int size) {
							// Progress is truncated to a whole percent. For example, 512000 of
							// 1024000 bytes gives 0.5, then 50. 100 is reached only when size
							// equals the file size.
							float nums = (float) size / service.getFilesize();
							int downloadNums = (int) (nums * 100);
							/* 更新进度条 */
							Message msg = mUIDownloadHandler
									.obtainMessage(11);
							msg.obj = downloadNums;
							msg.sendToTarget();
						}
					});
				} catch (Exception e) {
					// Failures are posted to the main thread, which dismisses the wait dialog and
					// shows exceptionMsg.
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							hideWaitBufferCircle(mProgressDialog);
							showToast(exceptionMsg);
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void prepareInstallAPK(final String filename) {
		// Posted to the UI thread because the call comes from UIDownloadHandler.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				hideWaitBufferCircle(mProgressDialog);
				Dialog installDialog = new AlertDialog.Builder(getParent())
						.setTitle("下载完成")
						.setMessage("是否安装新版本应用")
						.setPositiveButton("立即安装",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										installAPK(filename);
										// The activity finishes after either choice, install or
										// cancel.
										finish();
									}
								})
						.setNegativeButton("取消安装",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create();
				// 显示提示框
				installDialog.show();
			}
		});
	}

	private void installAPK(String filename) {
		Intent intent = new Intent();
		// A VIEW intent with the package-archive MIME type hands the file to the system installer.
		intent.setAction("android.intent.action.VIEW");
		/* 与下载时同样判断sd卡是否存在 */
		File file = new File(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() : getFilesDir(), filename);
		intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Handles only message 11. Its obj must be an Integer percentage, and mProgressDialog must
	 * already be set.
	 */
	public static final class UIDownloadHandler extends Handler {
		private final BaseActivity activity;

		public UIDownloadHandler(BaseActivity activity) {
			this.activity = activity;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11: // 下载进度
				int downloadNums = (Integer) msg.obj;
				activity.mProgressDialog.setMessage("已经下载："
						+ downloadNums + "%");
				// Reaching exactly 100 starts the install prompt, passing the APK file name.
				if (downloadNums == 100) {
					activity.prepareInstallAPK("rtgoApp.apk");
				}
				break;
			}
		}
	}
}
