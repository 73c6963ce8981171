/*
 * Handles the first step of binding an existing store card: the member enters an ID number and
 * card number, which are checked locally before the card is looked up on the server. mUIHandler
 * receives the card lookup under tag 8 and the verification-code request under tag 17, both sent
 * by HandleDataListThread. A found card must carry the same ID number, ignoring case, and is saved
 * as temporary card info. Its phone is then compared with the account phone. A matching phone
 * leads straight to a verification code and step three, a different phone asks whether to continue
 * to step two, and a card without a phone adopts the account phone after a reminder.
 */
package cn.solletra.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.solletra.app.activity.model.CardInfo;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.ApplyCodeService;
import cn.solletra.app.activity.service.BindingCardService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;

public class MAreaBindCardStep1Activity extends BaseActivity {

	private User mUser;

	private Button btnNextStep;
	private EditText identityNoTxt;
	private EditText memberCardNoTxt;

	private DataService mBindingCardService;
	private DataService mApplyCodeService;

	private String mIdentityNo;
	private String mMemberCardNo;

	/**
	 * This class keeps its own dialog field, set when a request starts and hidden by mUIHandler on
	 * each reply.
	 */
	private ProgressDialog mProgressDialog;

	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideWaitBufferCircle(mProgressDialog);
			DataBean dataBean = (DataBean) msg.obj;
			String retCode = dataBean.getResponseCode();
			switch (msg.what) {
			case 8:
				try {
					if (!catchExceptionCode(retCode, "绑定失败了")) {
						if ("-3".equals(retCode)) {
							// "-3" means the card number was not accepted, and no card info is
							// read or saved.
							showRemindDialog("绑定失败", "您申请绑定的会员卡号无效");
						} else {

							// Only the first entry of the first list is used as the card's
							// details.
							final CardInfo cardInfo = (CardInfo) dataBean
									.getmFirstlist().get(0);
							String idCardNo = cardInfo.getIdCardNo();
							//切记要忽略大小写 
							if (!mIdentityNo.equalsIgnoreCase(idCardNo)) {
								showRemindDialog("绑定失败", "您录入的身份证号与您会员卡中的身份证号不一致.");
							} else {

								// 获取会员卡中的手机号码
								String cardPhone = cardInfo.getPhone();

								if (!ActivityConstUtils
										.validateString(cardPhone)) {
									new AlertDialog.Builder(
											MAreaBindCardStep1Activity.this
													.getParent())
											.setTitle("提醒")
											.setMessage(
													"您的会员卡中未绑定手机号，请尽快到办理会员卡门店完善会员信息补填手机号")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The card takes the account phone before being
															// saved, so the verification code goes to the
															// account's number.
															cardInfo
																	.setPhone(mUser
																			.getPhone());
															mSpService
																	.saveTempCardInfo(cardInfo);
															sendVerifyCode();
														}
													}).show();
									// Leaves the switch so nothing below runs now; the code
									// request happens only when the reminder is confirmed.
									break;
								}

								User user = mSpService.getCurrentUser();
								// Saved before the phone check, which is exact unlike the ID
								// check. Continuing to step two keeps the saved card info, while
								// "暂不绑定" removes it again.
								mSpService.saveTempCardInfo(cardInfo);

								if (!user.getPhone().equals(cardPhone)) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											MAreaBindCardStep1Activity.this
													.getParent());
									dialog.setTitle("绑定会员卡");
									dialog
											.setMessage("您要绑定的手机号与您会员卡中的手机号不一致,是否继续绑定？");

									dialog
											.setPositiveButton(
													"继续绑定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															String activityId = ActivityConstUtils.BIND_CARD_STEP2_ACTIVITY
																	.getSimpleName();
															Intent intent = new Intent(
																	MAreaBindCardStep1Activity.this
																			.getParent(),
																	ActivityConstUtils.BIND_CARD_STEP2_ACTIVITY);
															startActivityFromChild(
																	activityId,
																	intent);

														}
													}).setNegativeButton(
													"暂不绑定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															mSpService
																	.removeTempCardInfo();
															dialog.cancel();
														}
													}).show();
								} else {
									sendVerifyCode();
								}
							}
						}
					}
				} catch (Exception e) {
					showToast(exceptionMsg);
					e.printStackTrace();
				}
				break;
			case 17:
				try {
					if (!catchExceptionCode(retCode, "申请验证码失败了")) {
						if ("-5".equals(retCode)) {
							showToast("您申请验证码过于频繁,请稍后再试...");
						} else {
							// On success the response code itself is the verification code, kept
							// in storage before step three opens.
							mSpService.saveVerifyCode(retCode);
							startActivityFromChild(
									ActivityConstUtils.BIND_CARD_STEP3_ACTIVITY
											.getSimpleName(),
									new Intent(
											MAreaBindCardStep1Activity.this
													.getParent(),
											ActivityConstUtils.BIND_CARD_STEP3_ACTIVITY));
						}
					}
				} catch (Exception e) {
					hideWaitBufferCircle(mProgressDialog);
					e.printStackTrace();
				}
				break;
			}

		}

		// Declared inside the handler so both the reminder dialog and the matching-phone path can
		// call it; the code is requested for mUser's phone, the account number.
		private void sendVerifyCode() {
			// 申请验证码
			String path = mServerPath
					+ "member.do?method=applyVerifyCode&mobile="
					+ mUser.getPhone();
			applyVerifyCode(path);
			mProgressDialog = showWaitBufferCircle(
					MAreaBindCardStep1Activity.this.getParent(), "请稍等",
					"正在申请验证码...", true);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.banding_mcard_step1);
		titleId = R.string.member;
		super.onCreate(savedInstanceState);

		mContext = this;

		btnRight.setVisibility(View.INVISIBLE);

		mBindingCardService = new BindingCardService();
		mApplyCodeService = new ApplyCodeService();

		mUser = mSpService.getCurrentUser();

		TextView wumartTelLbl = (TextView) this.findViewById(R.id.service_tel);
		String sTel = mSpService.getServiceTel();
		// The service number is shown only when one is stored; otherwise the label keeps its
		// layout text.
		if (sTel != null && sTel.length() > 0) {
			wumartTelLbl.setText("服务电话:" + sTel);
		}

		// 身份证号码和会员卡号码对应文本控件
		TextView identifyNoLbl = (TextView) this
				.findViewById(R.id.login_name_txt);
		TextView memberCardNoLbl = (TextView) this.findViewById(R.id.pwd_txt);
		TextView subHeadTitle = (TextView) this.findViewById(R.id.sub_head_title);

		// 设置身份证号码和会员卡号码对应文本控件文本
		identifyNoLbl.setText(R.string.identify_card_no);
		memberCardNoLbl.setText(R.string.member_card_no);

		setTextStyle(subHeadTitle, "绑定已有门店会员卡", 15.0f);

		// 身份证号码输入框
		identityNoTxt = (EditText) this.findViewById(R.id.login_name);
		// Text input allows letters in the ID number, which the card check compares ignoring case,
		// while the card number field accepts digits only.
		identityNoTxt.setInputType(InputType.TYPE_CLASS_TEXT);

		// 会员卡号码输入框
		memberCardNoTxt = (EditText) this.findViewById(R.id.pwd);
		memberCardNoTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

		// 下一步按钮
		btnNextStep = (Button) this.findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(listener);

	}

	@Override
	protected void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			// 获取身份证输入框中的内容
			mIdentityNo = identityNoTxt.getText().toString();

			// 获取会员卡输入框中的内容
			mMemberCardNo = memberCardNoTxt.getText().toString();

			// Checks run in order: empty ID, ID format, then empty card number. The first failure
			// shows a toast and no request is sent.
			if (!ActivityConstUtils.validateString(mIdentityNo)) {
				showToast("身份证号码不能为空");
				break;
			}
			if(!ActivityConstUtils.validateIdCard(mIdentityNo)){
				
				showToast("身份证号码格式不合法");
				
				break;
			}
			if (!ActivityConstUtils.validateString(mMemberCardNo)) {
				showToast("会员卡号不能为空");
				break;
			}

			String path = mServerPath
					+ "member.do?method=getBindingMemberCardInfo&memberCardNo="
					+ mMemberCardNo;

			verifyMemberCard(path);

			mProgressDialog = showWaitBufferCircle(MAreaBindCardStep1Activity.this
					.getParent(), "请稍等", "正在验证会员卡信息...", true);

			break;
		}
	}

	private void verifyMemberCard(String path) {
		// Tag 8 routes the reply to the card-check branch of mUIHandler.
		HandleDataListThread thread = new HandleDataListThread(path,
				mBindingCardService, mUIHandler, 8);
		thread.setActivity(this);
		thread.start();
	}

	private void applyVerifyCode(String path) {
		// Tag 17 routes the reply to the verification-code branch.
		HandleDataListThread thread = new HandleDataListThread(path,
				mApplyCodeService, mUIHandler, 17);
		thread.setActivity(this);
		thread.start();
	}
}
