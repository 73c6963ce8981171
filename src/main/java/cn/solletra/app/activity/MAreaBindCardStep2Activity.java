/*
 * Second step of binding an existing store membership card. The user types a phone number, which
 * must be non-empty, well-formed and exactly equal to the phone on the temporary card info. On a
 * match, a background thread requests a verification code from the server and posts its result to
 * the UI handler with message code 8. The handler stores the returned response code as the
 * verification code and opens step 3 inside the parent container.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.solletra.app.activity.model.CardInfo;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.service.ApplyCodeService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;

/**
 * <p>绑定门店会员卡第二步<P>
 *
 */
public class MAreaBindCardStep2Activity extends BaseActivity{

	private EditText mCardPhoneEditTxt;
	/**
	 * Set in onCreate and handed to every request thread, so it must exist before the next-step
	 * button can be clicked.
	 */
	private DataService mApplyCodeService;
	private ProgressDialog mProgressDialog;
	
	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Runs before the switch, so the wait dialog closes for every message, including codes
			// other than 8.
			hideWaitBufferCircle(mProgressDialog);
			switch (msg.what) {
			case 8:
				try {
					DataBean dataBean = (DataBean) msg.obj;
					String retCode = dataBean.getResponseCode();
					if (!catchExceptionCode(retCode,"申请验证码失败了")) {
						// The response code itself is saved as the verification code, and step 3
						// compares the user's entry against this saved value.
						mSpService.saveVerifyCode(retCode);
						// The Intent uses the parent activity as context, and the step 3 screen is
						// started by its simple class name as the child id.
						startActivityFromChild(ActivityConstUtils.BIND_CARD_STEP3_ACTIVITY.getSimpleName(), 
							new Intent(getParent(),ActivityConstUtils.BIND_CARD_STEP3_ACTIVITY));
					}
					
				} catch (Exception e) {
					// The dialog is dismissed again here so a failed cast or parse still leaves no
					// spinner on screen.
					hideWaitBufferCircle(mProgressDialog);
					e.printStackTrace();
				}
				break;
			default:

				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.banding_mcard_step2);
		titleId = R.string.member;
		super.onCreate(savedInstanceState);
		btnRight.setVisibility(View.INVISIBLE);
		TextView wumartTelLbl = (TextView)findViewById(R.id.service_tel);
		String sTel = mSpService.getServiceTel();
		if(sTel != null && sTel.length()> 0){
			wumartTelLbl.setText("服务电话:"+sTel);
		}
		
		TextView subHeadTitle = (TextView)findViewById(R.id.sub_head_title);
		setTextStyle(subHeadTitle,"绑定已有门店会员卡",15.0f);
		
		mApplyCodeService = new ApplyCodeService();
		mCardPhoneEditTxt = (EditText)findViewById(R.id.card_phone);
		Button btnNext = (Button)findViewById(R.id.btn_next_step);
		btnNext.setOnClickListener(listener);
	}
	
	@Override
	protected void onClickHandler(View v) {
		switch(v.getId()){
			case R.id.btn_next_step:
				String cardPhone = mCardPhoneEditTxt.getText().toString();
				if(!ActivityConstUtils.validateString(cardPhone)){
					showToast("手机号不能为空");
					return;
				}
				// Format is checked only after the empty check, so an empty field always gets the
				// empty-field message.
				if(!ActivityConstUtils.validateMobile(cardPhone)){
					showToast("手机号格式不合法");
					return;
				}
				CardInfo cardInfo = mSpService.getTempCardInfo();
				String cardInfoPhone = cardInfo.getPhone();
				//手机号不一致
				if(!cardPhone.equals(cardInfoPhone)){
					// The match is exact string equality, so any difference from the stored card
					// phone stops the flow here.
					showRemindDialog("绑定失败","您录入的手机号与您会员卡中的手机号不一致。");
					return;
				}
				
				//申请验证码
				String path = mServerPath+"member.do?method=applyVerifyCode&mobile="+cardInfoPhone;
				// The phone appended to the query is the card's stored phone, which equals the
				// entered one at this point.
				applyVerifyCode(path);
				//显示进度条
				mProgressDialog = showWaitBufferCircle(getParent(), "请稍等","正在申请验证码...", true);
				break;
		}
	}

	/**
	 * Builds a request thread with the shared service and handler, tagged 8 so the reply reaches
	 * case 8, then gives it this activity and starts it.
	 */
	private void applyVerifyCode(String path) {
		HandleDataListThread applyCodeThread = new HandleDataListThread(
				path, mApplyCodeService, mUIHandler,
				8);
		applyCodeThread.setActivity(MAreaBindCardStep2Activity.this);
		applyCodeThread.start();
	}
}
