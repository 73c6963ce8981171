/*
 * Shows the signed-in member's bound card: a barcode and number built from the stored user's code,
 * a points line fetched from the server, and the newest local member notice. Each server request
 * runs on a HandleDataListThread that reports back to mUIHandler. The tag 0 selects the points
 * branch and 100 the unbind branch. mPath is built once in onCreate and reused by onResume and the
 * refresh button. The wait dialog shown with a request is hidden when its reply reaches the
 * handler. Unbinding asks for confirmation, then stores "-2" as the user's card code and opens the
 * unbind screen.
 */
package cn.solletra.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Notice;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.ApplyCodeService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.LocalNoticeService;
import cn.solletra.app.activity.service.RegService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.BarcodeCreater;

public class MAreaBindCardActivity extends BaseActivity {

	private User mUser;
	private DataService mGetIntegralService;
	private DataService mApplyCodeService;

	private String mPath;

	private TextView boardTxt;
	private TextView mIntegralTxt;
	private TextView noticeTxtView;
	private TextView publishTimeTxtView;
	private TextView unreadTxtView;
	private TextView mCardCodeTxt;
	private TextView mRebindingLinkTxt;

	private ImageView mCodeImg;

	private RelativeLayout noticeBoardContainer;

	private LocalNoticeService noticeService;
	private Notice notice;

	/**
	 * Created as a field, so it is bound to the thread that builds the activity, the UI thread,
	 * and replies from worker threads are applied to views here. The dialog is hidden first on
	 * every reply, whether or not one was shown.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideWaitBufferCircle(mProgressDialog);
			DataBean dataBean = (DataBean) msg.obj;
			String retCode = dataBean.getResponseCode();
			switch (msg.what) {
			case 0:

				// When catchExceptionCode reports an error, retCode is blanked so the points line
				// below shows only the label instead of parsing an error code.
				if (catchExceptionCode(retCode, "网路异常,获取会员卡积分失败")) {
					retCode = "";
				} else if ("-2".equals(retCode)) {
					showToast("无操作权限");
				} else if ("-3".equals(retCode)) {
					// "-3" swaps the barcode and number for a red re-bind link and breaks early,
					// skipping the points line.
					setTextStyle(mIntegralTxt,
							"您当前的会员卡已经失效,请重新绑定.", 15.0f);
					mCodeImg.setVisibility(View.GONE);
					mCardCodeTxt.setVisibility(View.GONE);
					mRebindingLinkTxt.setVisibility(View.VISIBLE);
					mRebindingLinkTxt.setTextColor(Color.RED);
					setTextStyle(mRebindingLinkTxt, "重新绑定会员卡>>", 20f);
					break;
				}

				// A negative number is shown as 0 and any other number as received; for example
				// "-7" shows 积分：0 and "120" shows 积分：120.
				setTextStyle(mIntegralTxt, "积分："
						+ (retCode.equals("") ? retCode : (Integer
								.valueOf(retCode).intValue() < 0 ? 0 : retCode)),
						15.0f);

				setTextStyle(mCardCodeTxt, mUser.getCode(), 15.0f);

				break;
			case 100:
				// Only on success is the stored user's code changed to "-2" and saved, so later
				// screens reading the current user see the new code.
				if (!catchExceptionCode(retCode, "解除会员卡绑定失败了")) {
					User user = mSpService.getCurrentUser();
					user.setCode("-2");
					mSpService.saveCurrentUser(user);
					showToast("解除会员卡绑定成功");
					Intent memberIntent = new Intent(getApplicationContext(),
							ActivityConstUtils.UNBIND_CARD_ACTIVITY);
					// Passes the TAB extra "TAB3" to the unbind screen.
					memberIntent.putExtra("TAB", "TAB3");
					startActivityFromChild(
							ActivityConstUtils.UNBIND_CARD_ACTIVITY
									.getSimpleName(), memberIntent);
				}
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.member_area_banding_card);
		titleId = R.string.member;
		super.onCreate(savedInstanceState);
		btnRight.setVisibility(View.INVISIBLE);

		boardTxt = (TextView) this.findViewById(R.id.sub_head_title);

		mUser = mSpService.getCurrentUser();

		setTextStyle(boardTxt, "欢迎:" + mUser.getPhone(), 15.0f);
		mApplyCodeService = new ApplyCodeService();

		// 获取会员积分和卡号文本控件
		mIntegralTxt = (TextView) this.findViewById(R.id.card_content);
		mCodeImg = (ImageView) this.findViewById(R.id.card_code_img);
		mCardCodeTxt = (TextView) this.findViewById(R.id.card_code);

		initNoticeTitleBoard();

		// 更新会员积分
		Button integralBtn = (Button) this.findViewById(R.id.update_integral);
		integralBtn.setOnClickListener(listener);

		// 移除会员卡绑定
		TextView removeTxtView=(TextView) this.findViewById(R.id.remove_bingding);
		removeTxtView.setOnClickListener(listener);
		
		// 链接重新绑定会员卡TextView
		mRebindingLinkTxt = (TextView) this.findViewById(R.id.rebinding_link);
		mRebindingLinkTxt.setOnClickListener(listener);
		// 会员卡说明
		TextView cardIntroduceTxt = (TextView) this
				.findViewById(R.id.card_introduce);

		SpannableString ss = new SpannableString("会员卡说明");

		// Both spans cover offsets 0 to 5, the five characters of "会员卡说明", so the whole label is
		// bold and link-styled. The empty URLSpan only gives the link look, while the click is
		// handled by listener.
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new URLSpan(""), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		cardIntroduceTxt.setText(ss);
		cardIntroduceTxt.setOnClickListener(listener);

		String code = mUser.getCode();

		// The barcode is drawn 450 by 90 from the stored card code, using the parent activity as
		// context.
		Bitmap bitmap = BarcodeCreater.creatBarcode(MAreaBindCardActivity.this
				.getParent(), code, 450, 90, false);

		mCodeImg.setImageBitmap(bitmap);
		setTextStyle(mCardCodeTxt, mUser.getCode(), 15.0f);

		mGetIntegralService = new RegService();

		// This is the query URL for this card's points; it is built once here because onResume and
		// the refresh button both reuse it.
		mPath = mServerPath
				+ "member.do?method=storeMemberInfo&memberCardNo="
				+ mUser.getCode();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The placeholder text set just after the thread starts cannot overwrite the result, since
		// the reply is handled on this same UI thread only after onResume returns.
		loadIntegral(this.mPath);
		mIntegralTxt.setText("正在获取最新积分...");
		loadNoticeTitle();
	}

	private void loadNoticeTitle() {
		// noticeService is created in initNoticeTitleBoard, called from onCreate, so this runs
		// only after that setup. When no notice is found, the board keeps its layout visibility.
		notice = noticeService
				.queryMemberNoticeBy("会员通知");
		if (notice != null) {
			noticeBoardContainer.setVisibility(View.VISIBLE);
			noticeTxtView.setText(notice.getTitle());
			publishTimeTxtView.setText(notice.getPublishTime());
			// An over-read flag of "0" shows the unread marker; any other value hides it.
			if ("0".equals(notice.getOverReadFlag())) {
				unreadTxtView.setVisibility(View.VISIBLE);
			}else{
				unreadTxtView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initNoticeTitleBoard() {
		noticeService = new LocalNoticeService(this);
		noticeBoardContainer = (RelativeLayout) findViewById(R.id.notice_board_container);
		noticeBoardContainer.setOnClickListener(listener);
		noticeTxtView = (TextView) findViewById(R.id.member_notice);
		publishTimeTxtView = (TextView) findViewById(R.id.publish_time);
		unreadTxtView = (TextView) findViewById(R.id.unreaded_count);
	}

	private void loadIntegral(String path) {
		// Tag 0 routes the reply to the points branch of mUIHandler.
		HandleDataListThread thread = new HandleDataListThread(path,
				mGetIntegralService, mUIHandler, 0);
		thread.setActivity(this);
		thread.start();
	}

	@Override
	protected void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.card_introduce:
			Intent intent = new Intent(
					this.getParent(),
					ActivityConstUtils.COMMON_DESC_ACTIVITY);
			// Resource ids are passed as int extras, not the resolved strings.
			intent.putExtra("commonDescTitle",
					R.string.card_desc_title);
			intent.putExtra("commonDesc", R.string.card_desc);
			startActivityFromChild(
					ActivityConstUtils.COMMON_DESC_ACTIVITY.getSimpleName(),
					intent);
			break;
		case R.id.rebinding_link:
			
			startActivityFromChild(
					ActivityConstUtils.BIND_CARD_STEP1_ACTIVITY.getSimpleName(),
					new Intent(MAreaBindCardActivity.this.getParent(),
							ActivityConstUtils.BIND_CARD_STEP1_ACTIVITY));
			break;
		case R.id.update_integral:
			loadIntegral(this.mPath);

			// 弹出ProgressDialog对话框
			mProgressDialog = showWaitBufferCircle(MAreaBindCardActivity.this
					.getParent(), "请稍等", "正在从服务器端获取最新会员卡积分...", true);
			break;
		case R.id.remove_bingding:
			new AlertDialog.Builder(this.group)
					.setTitle("解除会员卡绑定").setMessage("您确定要解除当前绑定的会员卡吗?").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The user is re-read from storage at confirmation time, and
									// the unbind URL carries both the phone and the card code.
									User user = mSpService.getCurrentUser();
									String path = mServerPath
											+ "member.do?method=unBinding&mobile="
											+ user.getPhone()
											+ "&memberCardNo=" + user.getCode();
									removeBindingMemberCard(path);
									mProgressDialog = showWaitBufferCircle(
											MAreaBindCardActivity.this
													.getParent(), "请稍等",
											"正在解除会员卡绑定...", true);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			
			break;
		case R.id.notice_board_container:
			if (notice != null) {
				// The notice is marked through updateNoticeStateBy before its title, content and
				// publish time are handed to the detail screen.
				noticeService.updateNoticeStateBy(notice.getNoticeId());
				Class<?> clazz = NoticeDetailActivity.class;
				Intent noticeIntent = new Intent(this.group, clazz);
				noticeIntent.putExtra("title", notice.getTitle());
				noticeIntent.putExtra("content", notice
						.getContent());
				noticeIntent.putExtra("publishTime", notice
						.getPublishTime());
				startActivityFromChild(clazz.getSimpleName(), noticeIntent);
			}
			break;
		}
	}
	
	private void removeBindingMemberCard(String path) {
		// Tag 100 routes the reply to the unbind branch of mUIHandler.
		HandleDataListThread thread = new HandleDataListThread(path,
				mApplyCodeService, mUIHandler, 100);
		thread.setActivity(this);
		thread.start();
	}

}
