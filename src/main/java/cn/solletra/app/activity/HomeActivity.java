/*
 * Builds the home screen from three parts: a grid of eight fixed shortcut icons, a banner
 * ViewPager that advances on its own, and background syncs. onResume starts HandleDataListThread
 * jobs for the banner list and for local database SQL updates, and it refreshes the unread notice
 * badge. Each result comes back as a Message whose what code picks the branch in a handler: 0 for
 * banners, 16 for version, 26 for a slide tick and 500 for the DB update. The banner and dot view
 * lists and currentItem are shared by the handler, BannerAdapter, BannerPageListner and SlideTask.
 */
package cn.solletra.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solletra.app.activity.model.Banner;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Version;
import cn.solletra.app.activity.service.BannerDataService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.LocalNoticeService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.UpdateLocalDBService;
import cn.solletra.app.activity.service.VersionDataService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.AppFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 系统主页
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Drawable IDs of the grid shortcuts. Index i pairs with titleIds[i], and each ID is also the
	 * view tag that onClickHandler switches on, so both arrays must keep the same length and
	 * order.
	 */
	private static final Integer[] imgIds = new Integer[] { R.drawable.coupon, R.drawable.poster, R.drawable.meitongka,
		R.drawable.shop, R.drawable.logo_sina_weibo, R.drawable.logo_tencent_weibo, R.drawable.notice,
		R.drawable.scan };

	private static final Integer[] titleIds = new Integer[] { R.string.coupon, R.string.poster, R.string.meitongka,
		R.string.shop, R.string.sina_weibo_title, R.string.tencent_weibo_title, R.string.notice, R.string.scan };

	/**
	 * Runs SlideTask every 5 seconds. onPause shuts it down, and the banner handler creates a new
	 * one, because a shut-down executor accepts no new tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Holds one ImageView per banner and is rebuilt on each banner load. BannerAdapter pages over
	 * this list, and SlideTask wraps its index modulo the list size.
	 */
	private List<ImageView> bannerImgViewList;
	/**
	 * Indicator dots, kept parallel by index to bannerImgViewList.
	 */
	private List<ImageView> dotImgViewList;
	private BannerAdapter mBannerAdapter;
	private BannerUpdateHandler mHandler;
	private DataService updateLocalDBService;

	private String imsi;

	private ViewPager mViewPager;

	private LinearLayout mFocusViewContainer;

	/**
	 * Index of the banner page to show. Page selection and SlideTask write it, and the message-26
	 * branch reads it.
	 */
	private int currentItem;

	private LocalNoticeService noticeService;
	/**
	 * Unread notice count, read on each resume and shown as a badge by the grid adapter.
	 */
	private int unreadCount;

	private DataService bannerDataService; // 广告列表数据

	private DataService mVersionDataService;

	private GridView gridView;
	private HomeItemIconAdpter iconAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		initParams();
	}

	private void initParams() {
		this.mViewPager = (ViewPager) this.findViewById(R.id.view_pager); // 图片滚动
		mVersionDataService = new VersionDataService();

		this.mFocusViewContainer = (LinearLayout) this.findViewById(R.id.dot); // 焦点
		bannerDataService = new BannerDataService();

		updateLocalDBService = new UpdateLocalDBService();
		mBannerAdapter = new BannerAdapter();
		// The handler gets the adapter, the page listener and the slide task so that it can bind
		// the pager and start sliding once banners arrive.
		mHandler = new BannerUpdateHandler(this, mBannerAdapter, new BannerPageListner(), new SlideTask());
		noticeService = new LocalNoticeService(this);

		// The IMSI prefixes the throttling key that updateLocalDB and UpdateDBHandler share.
		imsi = mISMICardInfoService.getIMSI();

		bannerImgViewList = new ArrayList<ImageView>();
		dotImgViewList = new ArrayList<ImageView>();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 设置首页表格
		gridView = (GridView) this.findViewById(R.id.grid_view);
		iconAdapter = new HomeItemIconAdpter(this);
		gridView.setAdapter(iconAdapter);
		// 从网络获取最本新版本
		if (lateVersionNo == -1) {
			// The version check runs only while lateVersionNo is -1, and the handler's case 16
			// overwrites it with the returned code.
			String versionPath = this.mServerPath + "version.do?method=serverVersion";
			this.checkUpdateVersion(versionPath);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从服务器端获取广告数据
		String path = mServerPath + "banner.do?method=list";
		// Banners are fetched again on every resume. The handler clears and rebuilds the lists and
		// replaces the executor that onPause shut down.
		loadBannerList(path);// 加载广告

		// 从网络获取最新数据更新本地数据库
		this.updateLocalDB();

		// Reading the count and then notifying the adapter redraws the notice badge.
		this.unreadCount = noticeService.queryUnreadCount();
		iconAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!scheduledExecutorService.isShutdown()) {
			// shutdownNow cancels the repeating slide task so no slide messages are posted while
			// the screen is paused.
			scheduledExecutorService.shutdownNow();
		}
	}

	private class BannerPageListner implements ViewPager.OnPageChangeListener {

		/**
		 * Last focused dot. The banner handler resets it to 0 when it rebuilds the dots, because a
		 * stale value could index past a shorter new list.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Keeping currentItem in sync lets the next automatic slide continue from the page the
			// user swiped to.
			currentItem = position;
			dotImgViewList.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dotImgViewList.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	/**
	 * 轮播广告
	 */
	private class SlideTask implements Runnable {

		@Override
		public void run() {
			// This runs on the executor thread, so it only advances the index and posts message
			// 26, and the handler moves the pager. With 3 banners, index 2 becomes (2+1)%3 = 0 and
			// wraps to the first. The task is scheduled only after a non-empty list has loaded, so
			// the size is never 0 here.
			currentItem = (currentItem + 1) % bannerImgViewList.size();
			Message msg = mHandler.obtainMessage();
			// A DataBean is attached because handleMessage drops any message whose obj is null.
			msg.obj = new DataBean();
			msg.what = 26;
			msg.sendToTarget();
		}
	}

	/**
	 * 更新版本信息
	 * 
	 * @param path
	 */
	private void checkUpdateVersion(String path) {
		// The result returns to mHandler with what 16, the version branch.
		HandleDataListThread thread = new HandleDataListThread(path, mVersionDataService, mHandler, 16);
		thread.start();
	}

	/**
	 * 加载广告数据
	 * 
	 * @param path
	 */
	private void loadBannerList(String path) {
		// what 0 sends the result to the branch that builds the banners.
		HandleDataListThread thread = new HandleDataListThread(path, bannerDataService, mHandler, 0);
		thread.setActivity(this);
		thread.start();
	}

	@Override
	protected void onClickHandler(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.item_img:
				// The tag is the drawable ID set by the grid adapter, so the inner switch maps
				// each icon to its target activity.
				Integer imgId = (Integer) v.getTag();
				Class<?> clazz = null;
				Context context = getParent();
				switch (imgId) {
					case R.drawable.coupon: {
						clazz = ActivityConstUtils.COUPON_ACTIVITY;
						break;
					}
					case R.drawable.poster: {
						clazz = ActivityConstUtils.POSTER_ACTIVITY_GOODS_LIST_ACTIVITY;
						break;
					}
					case R.drawable.meitongka: {
						clazz = ActivityConstUtils.MEITONG_CARD_QUERY_ACTIVITY;
						break;
					}
					case R.drawable.shop: {
						clazz = ActivityConstUtils.SHOP_LIST_ACTIVITY;
						break;
					}
					case R.drawable.logo_sina_weibo: {
						clazz = ActivityConstUtils.MICRO_BLOG_ACTIVITY;
						// Both weibo entries open the same activity and differ only in the title
						// and URL extras. They launch it here and return, so they skip the shared
						// launch below.
						final Intent intent = new Intent(context, clazz);
						intent.putExtra("titleId", R.string.sina_weibo_title);
						intent.putExtra("urlString", "http://weibo.cn/exampleshop");
						startActivityFromChild(clazz.getSimpleName(), intent);
						return;
					}
					case R.drawable.logo_tencent_weibo: {
						clazz = ActivityConstUtils.MICRO_BLOG_ACTIVITY;
						final Intent intent = new Intent(context, clazz);
						intent.putExtra("titleId", R.string.tencent_weibo_title);
						intent.putExtra("urlString", "http://e.t.qq.com/exampleshop?preview");
						startActivityFromChild(clazz.getSimpleName(), intent);
						return;
					}
					case R.drawable.notice: {
						clazz = NoticeListActivity.class;
						break;
					}
					case R.drawable.scan: {
						clazz = ActivityConstUtils.SCAN_ACTIVITY;
						break;
					}
					default: {
						break;
					}
				}
				// Shared launch for the cases that only chose a class.
				final Intent intent = new Intent(context, clazz);
				startActivityFromChild(clazz.getSimpleName(), intent);
				break;

			default:
				break;
		}
	}

	/**
	 * Handles messages 0 (banner list), 26 (slide tick) and 16 (version) against the activity it
	 * holds. It reaches into the activity's fields directly.
	 */
	static final class BannerUpdateHandler extends Handler {
		final HomeActivity activity;
		private final BannerAdapter bannerAdapter;// 轮播广告
		private final Context context;
		private final BannerPageListner pageListner;
		private final SlideTask slideTask;

		public BannerUpdateHandler(HomeActivity activity, BannerAdapter bannerAdapter, BannerPageListner pageListner,
			SlideTask slideTask) {
			this.activity = activity;
			// Views built for the banners use the activity's group field as their Context.
			this.context = activity.group;
			this.bannerAdapter = bannerAdapter;
			this.pageListner = pageListner;
			this.slideTask = slideTask;
		}

		@Override
		public void handleMessage(Message msg) {
			DataBean dataBean = (DataBean) msg.obj;
			if (dataBean == null) {
				return;
			}
			String retCode = dataBean.getResponseCode();
			// Responses with code -1, 403 or 404 are ignored for every message type.
			if (!"-1".equals(retCode) && !"403".equals(retCode) && !"404".equals(retCode)) {
				switch (msg.what) {
					case 0: {
						List<Banner> bannerList = dataBean.getmFirstlist();
						if (bannerList == null || bannerList.size() == 0) { // 没有资源
							return;
						}
						// All three are cleared before rebuilding, which keeps the banners, the
						// dots and the pager children in step when the list reloads on resume.
						activity.bannerImgViewList.clear();
						activity.dotImgViewList.clear();
						activity.mFocusViewContainer.removeAllViews();
						pageListner.oldPosition = 0;
						String imgUrl = activity.mServerPath + "banner/normal/";
						for (Banner banner : bannerList) {
							String normalImgUrl = imgUrl + banner.getNormalImg();
							final ImageView imageView = new ImageView(context);
							// The tag carries the big image name. The click listener reads it back
							// to build the full-size image URL.
							imageView.setTag(banner.getBigImg());
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							activity.setBitmap(imageView, normalImgUrl);
							activity.bannerImgViewList.add(imageView);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String bigImgUrl = activity.mServerPath + "banner/big/";
									bigImgUrl += (String) v.getTag();
									final Intent intent = new Intent(activity.group,
										ActivityConstUtils.SHOW_BIG_IMG_ACTIVITY);
									intent.putExtra("imgUrl", bigImgUrl);
									activity.startActivity(intent);
								}
							});

							// focus
							ImageView focusImageView = new ImageView(context);
							// Each dot is 8x8 pixels with a 10-pixel left margin.
							LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(8, 8);
							layout.setMargins(10, 0, 0, 0);
							focusImageView.setLayoutParams(layout);
							focusImageView.setBackgroundResource(R.drawable.dot_normal);
							activity.mFocusViewContainer.addView(focusImageView);
							activity.dotImgViewList.add(focusImageView);
						}
						// The first dot starts focused, which matches pageListner.oldPosition
						// being reset to 0.
						activity.dotImgViewList.get(0).setBackgroundResource(R.drawable.dot_focused);
						activity.mViewPager.setAdapter(bannerAdapter);
						activity.mViewPager.setOnPageChangeListener(pageListner);
						bannerAdapter.notifyDataSetChanged();
						// A new executor is needed after onPause, because scheduling on a
						// shut-down executor is rejected.
						if (activity.scheduledExecutorService.isShutdown()) {
							activity.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
						}
						// The initial delay and the period are both 5 seconds, so the first
						// automatic slide comes 5 seconds after loading.
						activity.scheduledExecutorService.scheduleAtFixedRate(slideTask, 5, 5, TimeUnit.SECONDS);
						break;
					}
					// 广告轮播
					case 26: {
						// This runs on the handler's thread and applies the index that SlideTask
						// computed.
						activity.mViewPager.setCurrentItem(activity.currentItem);
						break;
					}
					case 16: {
						// For this message the response code holds the server's version number.
						// compareVersion checks it against the app, and only when that returns
						// true is the Version object taken from the bean and passed to
						// updateAppVersion.
						activity.lateVersionNo = Integer.valueOf(retCode);
						try {
							if (ActivityConstUtils.compareVersion(context, activity.lateVersionNo)) {
								Version verion = (Version) dataBean.getObj();
								activity.updateAppVersion(verion);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The size follows the shared list, so notifyDataSetChanged after a rebuild makes the
			// pager see the new count.
			return bannerImgViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(bannerImgViewList.get(position));
			return bannerImgViewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	// 更新本地数据库
	private void updateLocalDB() {
		// checkSleepTimePhase gets a key made of the IMSI plus a suffix and the value 600, and the
		// request is sent only when it returns true. UpdateDBHandler removes that same key when
		// the server reports -1, 403 or 404.
		boolean shouldUpdate = AppFactory.getInstance().checkSleepTimePhase(imsi + "updateDB", 600);
		if (shouldUpdate) {
			// The locally stored update number goes into the request. After applying the returned
			// SQL, the handler saves the response's max version as the new number.
			int updateNum = mSpService.getUpdateDBNum();
			String path = this.mServerPath + "updateSql.do?method=list&version=" + updateNum;
			HandleDataListThread thread = new HandleDataListThread(path, updateLocalDBService,
				new UpdateDBHandler(this), 500);
			thread.setActivity(this);
			thread.start();
		}
	}

	/**
	 * 更新本地数据库（数据同步更新）
	 */
	static final class UpdateDBHandler extends Handler {

		private HomeActivity activity;

		public UpdateDBHandler(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			DataBean dataBean = (DataBean) msg.obj;
			String retCode = dataBean.getResponseCode();
			// On these codes the throttle key is cleared and nothing is applied or saved.
			if ("-1".equals(retCode) || "404".equals(retCode) || "403".equals(retCode)) {
				AppFactory.getInstance().removeTimeLimitWith(activity.imsi + "updateDB");
				return;
			}
			@SuppressWarnings("unchecked")
			List<String> sqlList = (List<String>) dataBean.getmFirstlist();
			Integer maxVersion = (Integer) dataBean.getObj();
			// The SQL statements are applied through a LocalShopService before the number is
			// saved, so the stored version only advances after handleUpdateSqlData returns.
			LocalDataService dataService = new LocalShopService(activity);
			dataService.handleUpdateSqlData(sqlList);
			activity.mSpService.saveUpdateDBNum(maxVersion); // 更新本地SQL版本号
		}
	}

	private final class HomeItemIconAdpter extends BaseAdapter {
		private LayoutInflater inflater;

		public HomeItemIconAdpter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return imgIds.length;
		}

		@Override
		public Object getItem(int position) {
			return imgIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled view is reused when one is given, so every field below must be set
				// again for this position.
				view = inflater.inflate(R.layout.grid_item, null);
			}
			final ImageView itemImgView = (ImageView) view.findViewById(R.id.item_img);
			TextView countTxtView = (TextView) view.findViewById(R.id.unreaded_count);
			// The badge is hidden first because a recycled view may still show it from the notice
			// cell.
			countTxtView.setVisibility(View.INVISIBLE);
			if (imgIds[position] == R.drawable.notice) {
				if (unreadCount > 0) {
					countTxtView.setText(String.valueOf(unreadCount));
					countTxtView.setVisibility(View.VISIBLE);
				} else {
					countTxtView.setVisibility(View.INVISIBLE);
				}
			}
			// This tag is the drawable ID that onClickHandler reads to pick the target activity.
			itemImgView.setTag(imgIds[position]);
			itemImgView.setOnClickListener(listener);
			TextView itemTxtView = (TextView) view.findViewById(R.id.item_txt);
			itemImgView.setImageResource(imgIds[position]);
			// titleIds is indexed with the same position as imgIds, so the two arrays must stay
			// the same length and order.
			itemTxtView.setText(titleIds[position]);
			return view;
		}
	}
}
