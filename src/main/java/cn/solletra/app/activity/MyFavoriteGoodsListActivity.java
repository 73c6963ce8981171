/*
 * Shows the current user's favorite goods from local storage in a pull-down list. Tapping an image
 * opens the detail activity, and the delete button removes an item after confirmation. onCreate
 * wires the list, adapter and listeners, then starts a background load whose result comes back to
 * mUIHandler tagged 0; a pull-down refresh starts the same load tagged 1. The handler turns each
 * Goods into a row map in mDataList, the same list the adapter was built on. Adding, clearing or
 * removing maps there and then calling notifyDataSetChanged is how the view is updated.
 */
package cn.solletra.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.solletra.app.activity.interfaces.ImageViewOnClickHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.MyFavoriteGoodsService;
import cn.solletra.app.activity.threads.HandleLoadLocalDataThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.view.CustomAdapter;
import cn.solletra.app.activity.view.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏商品列表
 */
public class MyFavoriteGoodsListActivity extends BaseActivity implements
		PullDownListView.OnRefreshListioner {

	/**
	 * The list inside the pull-down view; it gets the adapter and the row click listener.
	 */
	private ListView mGoodsListView;
	private CustomAdapter mCustomAdapter;
	/**
	 * Row maps keyed by the adapter's from-keys; the adapter holds this same list, so it must be
	 * changed in place, never replaced.
	 */
	private List<Map<String, Object>> mDataList;
	private LocalDataService mMyFavoriteService;
	/**
	 * Phone of the current user, used as the only query argument for loads and as the owner key
	 * for deletes.
	 */
	private String mPhone;
	private OnClickListenerWithImgOrText mOnClickListenerWithImgOrText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置当前activity的布局文件
		setContentViewId(R.layout.my_favorite_goods_list);
		// 标题名
		titleId = R.string.myfavorite;

		// Runs after the layout id and title are assigned, and every view lookup below comes after
		// it.
		super.onCreate(savedInstanceState);

		// findViewById
		mPullDownView = (PullDownListView) findViewById(R.id.pull_down_view);
		// 设置回调
		mPullDownView.setRefreshListioner(this);
		// Load-more is turned off, which matches the empty onMore; only pull-down refresh reloads.
		mPullDownView.setMore(false);
		mGoodsListView = mPullDownView.mListView;

		// 数据库访问对象
		mMyFavoriteService = new MyFavoriteGoodsService(this);

		// 设置点击事件
		String activityName = ActivityConstUtils.MY_FAVORITE_GOODS_DETAIL_ACTIVITY
				.getSimpleName();
		Class<?> clazz = ActivityConstUtils.MY_FAVORITE_GOODS_DETAIL_ACTIVITY;

		// The image listener and the row listener are both built for the favorite goods detail
		// activity.
		mOnClickListenerWithImgOrText = new OnClickListenerWithImgOrText(
				activityName, clazz);
		ItemOnClickListener itemListener = new ItemOnClickListener(
				activityName, clazz);
		mGoodsListView.setOnItemClickListener(itemListener);

		// 初始化listView
		mDataList = new ArrayList<Map<String, Object>>();
		// Each from-key is bound to the view id at the same index, so the two arrays must stay in
		// step; for example the fifth key, posterPrice, fills poster_price.
		mCustomAdapter = new CustomAdapter(this,
				mDataList,
				R.layout.my_favorite_goods_list_item,
				// 定义适配器显示数据
				new String[] { "goodsPhoto", "goodsName", "goodsNo",
						"goodsUnit", "posterPrice", "memberPrice",
						"posterExpire", "delBtn", "promotionType" },
				// 定义适配器显示控件
				new int[] { R.id.goods_img, R.id.goods_name, R.id.goods_no,
						R.id.goods_unit, R.id.poster_price, R.id.member_price,
						R.id.expire_date, R.id.btn_del, R.id.promotion_type },
				null);
		// 设置适配器
		mGoodsListView.setAdapter(mCustomAdapter);
		// 给"收藏"操作按钮设置onClick事件
		mCustomAdapter.setTextClickHandler(mTextViewOnClickHandler);
		mCustomAdapter
				.setImgClickHandler(new ImageViewOnClickHandler() {

					@Override
					public void onclickEvent(ImageView view) {
						// Every image view the adapter hands over gets the activity's shared click
						// listener.
						view.setOnClickListener(listener);
					}
				});

		// 从SpService中获取当前用户
		mPhone = mSpService.getCurrentUser().getPhone();

		loadFavoriteGoodsListData(mPhone);

		// 显示【加载中】对话框
		mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
				"正在加载我的收藏列表...", true);
	}

	/**
	 * 开启线程加载我的收藏列表
	 * 
	 * @param phone
	 */
	private void loadFavoriteGoodsListData(String phone) {
		// Request code 0 marks the first load; mUIHandler appends its rows without clearing the
		// list.
		new HandleLoadLocalDataThread(
				new String[] { mPhone }, mMyFavoriteService,
				mUIHandler, 0).start();
	}

	/**
	 * 给handler用 接收返回的数据 更新ui
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// 隐藏加载框
				hideWaitBufferCircle(mProgressDialog);
				DataBean dataBean = (DataBean) msg.obj;

				// 如果查询返回结果为空,弹出提示信息
				if (dataBean.getmFirstlist().isEmpty()) {
					// An empty result only shows a toast on the first load; on a refresh (what 1)
					// the old rows are also cleared and the pull-down header is closed.
					showToast("无收藏商品");
					// 下拉刷新同样要收起头部,并清空原先数据
					if (msg.what == 1) {
						mDataList.clear();
						mCustomAdapter.notifyDataSetChanged();
						mPullDownView.onRefreshComplete();
					}
				} else {
					switch (msg.what) {
					case 0:
						updateDataList(dataBean);
						// 通知适配器更新
						mCustomAdapter.notifyDataSetChanged();
						break;
					case 1:
						// 清空数据
						mDataList.clear();
						// Old rows were cleared just above, so a refresh replaces the list rather
						// than appending to it.
						updateDataList(dataBean);
						mPullDownView.onRefreshComplete();
						// 通知适配器更新
						mCustomAdapter.notifyDataSetChanged();
						break;
					}
				}
			} catch (Exception e) {
				// Any failure, such as msg.obj not being a DataBean, still hides the waiting
				// dialog.
				hideWaitBufferCircle(mProgressDialog);
				e.printStackTrace();
			}
		}

		/**
		 * 更新数据
		 * 
		 * @param dataBean
		 * @throws Exception
		 */
		private void updateDataList(DataBean dataBean) throws Exception {
			List<Goods> favoriteGoodsList = dataBean.getmFirstlist();

			// 将查询返回的结果转换成能放入adapter里面的List类型
			for (Goods goods : favoriteGoodsList) {
				// One map per Goods, keyed by the adapter's from-keys; delBtn is empty text so the
				// button shows no label from the data, and promotionDes is carried along but bound
				// to no view here.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("posterExpire", goods.getExpireDate());
				map.put("goodsNo", goods.getGoodsNo());
				map.put("goodsName", goods.getGoodsName());
				map.put("goodsUnit", goods.getUnit());
				map.put("posterPrice", goods.getPosterPrice());
				map.put("memberPrice", goods.getMemberPrice());
				// 设置"删除"按钮显示为空
				map.put("delBtn", "");
				map.put("goodsPhoto", goods.getPhotoPath());
				map.put("promotionType", goods.getPromotionType());
				map.put("promotionDes", goods.getPromotionDes());

				mDataList.add(map);
			}
		}
	};

	/**
	 * Same load as the first one but with code 1, so the handler clears the list and closes the
	 * refresh header.
	 */
	@Override
	public void onRefresh() {
		// 重新获取数据
		new HandleLoadLocalDataThread(
				new String[] { mPhone }, mMyFavoriteService,
				mUIHandler, 1).start();
	}

	@Override
	public void onMore() {
		// 无更多

	}

	/**
	 * 点击事件处理方法
	 */
	@Override
	protected void onClickHandler(View view) {
		// The row map behind the tapped view; it is final because the confirm callback captures
		// it.
		final Map<String, Object> dataSet = ActivityConstUtils.getDataSet(view);
		
		switch (view.getId()) {

		case R.id.goods_img:
			// 显示商品详情
			mOnClickListenerWithImgOrText.startActivity(dataSet);
			break;

		case R.id.btn_del:

			// 删除操作--弹出删除确认框
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			// The dialog is built on the parent activity's context.
			builder.setTitle("删除收藏").setMessage("您确定要删除此海报商品吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							String goodsNo = (String) dataSet.get("goodsNo");
							// The entry is deleted from storage first, keyed by phone and goods
							// number.
							mMyFavoriteService.delBy(mPhone, goodsNo);

							// 更新收藏列表
							mDataList.remove(dataSet);
							// The remove just above uses equals, and HashMap equality is by
							// content, so the first row map equal to dataSet is the one taken out.
							mCustomAdapter.notifyDataSetChanged();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			break;
		}
	}
}
