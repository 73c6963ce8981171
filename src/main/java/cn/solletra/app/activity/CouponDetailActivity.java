/*
 * Shows one coupon passed in through intent extras and lets the user share or claim it. onCreate
 * copies the extras into fields, fills the views and builds a share message whose web link carries
 * the DES-encrypted detail path. It also wires the download button and a two-tab radio group that
 * swaps one text view between the coupon rule and a no-comments note. For a logged-in user, the
 * download button starts a thread tagged 25 on this class's own mUIHandler. That handler checks
 * the server result and, on success, saves the coupon locally from the same extras.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.impl.ShareBtnClickListener;
import cn.solletra.app.activity.model.CouponRes;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.ShareMsgBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.DownloadCouponService;
import cn.solletra.app.activity.service.LocalDataService;
import cn.solletra.app.activity.service.MyCouponService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.util.List;

/**
 * 优惠券详情
 */
public class CouponDetailActivity extends BaseActivity {

	// 优惠券号
	private String mCouponCode;

	// 过期日期
	private String expireDate;

	/**
	 * Goods number, sent as articleCode in the download request and as itemNo in the share path.
	 */
	private String mGoodsNo;

	// 物品名称
	private String mGoodsName;

	// 规则描述
	private String mCouponRule;

	// 优惠券面值
	private String mCouponPrice;

	// 优惠券图片路径
	private String mCouponPhotoPath;

	/**
	 * A single text view shared by both radio tabs, whose content follows the checked tab.
	 */
	private TextView mCouponRuleVsCommentTxt;

	// 下载优惠券DataService对象
	private DataService mDownloadCouponService;

	// 我的优惠券数据服务
	private LocalDataService myCouponService;

	/**
	 * Set when a download starts and dismissed first thing in the result handler.
	 */
	private ProgressDialog mProgressDialog;

	private ImageView mLodingImg;

	/**
	 * Settings, including the share label for the right button, are assigned before super.onCreate
	 * so they are already set when it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.coupon_details);
		titleId = R.string.coupon;
		showRightBtn = true;
		btnRightTxt = "分享优惠";

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Extras are read by the same keys the coupon list puts in its row maps; a missing extra
		// leaves its field null.
		mCouponCode = intent.getStringExtra("couponCode");
		expireDate = intent.getStringExtra("expireDate");

		mGoodsNo = intent.getStringExtra("goodsNo");
		mGoodsName = intent.getStringExtra("goodsName");

		mCouponRule = intent.getStringExtra("couponRule");
		mCouponPrice = intent.getStringExtra("couponPrice");
		mCouponPhotoPath = intent.getStringExtra("couponPhotoPath");

		String shareContent = "我在优选商城中下载了一张" + mGoodsName + "的超值优惠券,折抵:"
				+ mCouponPrice + ",真心能用.优选商城App下载地址:http://app.shop.example";

		// The server path plus middle/ plus the photo path; this URL also serves as the share
		// image and the image view's tag.
		String imgUrl = mServerPath + "middle/" + mCouponPhotoPath;

		// Only this relative path is encrypted. On an encryption error the stack trace is printed
		// and dataPath keeps its empty default, so the share URL then ends at share/.
		String path = "webmobile.do?method=detail&itemNo=" + mGoodsNo
				+ "&itemType=coupon";
		String dataPath = "";
		try {
			dataPath = ActivityConstUtils.encryptTextWithDES(path, "CHANGEME");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String webpageUrl = mServerPath + "share/" + dataPath;

		ShareMsgBean shareBean = new ShareMsgBean(mGoodsName, imgUrl,
				shareContent, webpageUrl);

		setRightBtnHandler(new ShareBtnClickListener(getParent(), btnRight,
				shareBean));

		ImageView couponImg = (ImageView) findViewById(R.id.coupon_photo);
		couponImg.setTag(imgUrl);
		setBitmap(couponImg, imgUrl);
		TextView couponNameTxt = (TextView) findViewById(R.id.coupon_name);
		couponNameTxt.setText(mGoodsName);
		TextView expireDateTxt = (TextView) findViewById(R.id.expire_date);
		expireDateTxt.setText(expireDate);
		TextView couponPriceTxt = (TextView) findViewById(R.id.coupon_price);
		couponPriceTxt.setText(mCouponPrice);

		// 初始化服务
		myCouponService = new MyCouponService(this);
		mDownloadCouponService = new DownloadCouponService();

		TextView downloadButton = (TextView) findViewById(R.id.btn_down_coupon);
		downloadButton.setOnClickListener(listener);

		RadioButton radioButton = (RadioButton) findViewById(R.id.goods_detail_info);
		radioButton.setText("规则描述");
		mCouponRuleVsCommentTxt = (TextView) findViewById(R.id.desc_vs_comment);
		// 进度条
		mLodingImg = (ImageView) findViewById(R.id.loading);
		// Initial state matches the rule tab, with the loader hidden and the rule text
		// left-aligned.
		mLodingImg.setVisibility(View.GONE);
		mCouponRuleVsCommentTxt.setGravity(Gravity.LEFT);
		mCouponRuleVsCommentTxt.setText(mCouponRule);

		RadioGroup goodsDetailRadioGroup = (RadioGroup) findViewById(R.id.goods_detail_radio);
		goodsDetailRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// The rule tab restores the rule text; the comment tab shows a fixed note,
						// since no comments are fetched here.
						switch (checkedId) {
						case R.id.goods_detail_info:
							mLodingImg.setVisibility(View.GONE);
							mCouponRuleVsCommentTxt.setGravity(Gravity.LEFT);
							mCouponRuleVsCommentTxt.setText(mCouponRule);
							break;

						case R.id.goods_detail_comment:
							mLodingImg.setVisibility(View.GONE);
							mCouponRuleVsCommentTxt.setGravity(Gravity.LEFT);
							mCouponRuleVsCommentTxt.setText("暂无评论!");
							break;

						}

					}
				});
	}

	/**
	 * 监听事件的处理
	 * 
	 * @param v
	 */
	protected void onClickHandler(View v) {
		switch (v.getId()) {

		case R.id.btn_down_coupon: // 下载优惠券
			User user = mSpService.getCurrentUser();
			// No user, or status "0", sends the user to login without a request.
			if (user == null || "0".equals(user.getStatus())) {

				mLoginFilter.redirectLoginUI();

				return;
			}
			// Built the same way as in the list screen, from the user's phone and this coupon's
			// goods number and code.
			String path = mServerPath
					+ "favorableGoods.do?method=download&markNo="
					+ user.getPhone() + "&articleCode=" + mGoodsNo
					+ "&couponCode=" + mCouponCode;

			// Tag 25 matches the one case mUIHandler below handles; any other tag falls to its
			// default and is ignored.
			HandleDataListThread t = new HandleDataListThread(path,
					mDownloadCouponService, mUIHandler, 25);
			t.start();

			mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
					"正在下载优惠券...", true);

			break;

		default:
			break;
		}

	}

	/**
	 * UI处理
	 */
	private Handler mUIHandler = new Handler() {
		// The field is declared in this class, so the mUIHandler given to the download thread in
		// onClickHandler is this handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 25:
				try {
					// The wait dialog is dismissed before parsing, so it closes even when the
					// result turns out to be a failure.
					mProgressDialog.dismiss();
					DataBean dataBean = (DataBean) msg.obj;
					List<CouponRes> couponResList = (List<CouponRes>) dataBean
							.getmFirstlist();

					// An empty result list is reported with the generic error text.
					if (couponResList.size() == 0) {
						showToast(exceptionMsg);
						break;
					}

					CouponRes couponRes = couponResList.get(0);

					// 消息提示下载完成啊
					if (!"1".equals(couponRes.getResultFlag())) {
						showToast(couponRes.getResultMesg());
						break;
					}

					// The user is read again at result time. The coupon gets the server's coupon
					// number and flag "1", and its other fields come from the extras.
					User user = mSpService.getCurrentUser();
					Goods coupon = new Goods();
					coupon.setCouponCode(mCouponCode);
					coupon.setGoodsNo(mGoodsNo);
					coupon.setGoodsName(mGoodsName);
					coupon.setRuleDescript(mCouponRule);
					coupon.setPhotoPath(mCouponPhotoPath);

					coupon.setCouponPrice(mCouponPrice);
					coupon.setCouponNo(couponRes.getCouponNo());
					coupon.setExpireDate(expireDate);
					coupon.setCouponFlag("1");
					myCouponService.saveData(user.getPhone(), coupon);
					showToast("下载成功");
				} catch (Exception e) {
					showToast(exceptionMsg);
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};

	};

}
