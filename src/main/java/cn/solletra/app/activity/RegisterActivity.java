/*
 * Collects a mobile number, a verification code and an optional email, checks them locally, and
 * sends one of two requests through HandleDataListThread: one asking the server for a code, one
 * registering. onClickHandler validates input and builds the request URL, applyCode and reg start
 * a thread tagged 5 or 6, and mUIHandler receives the DataBean on the main thread and branches on
 * that tag. The code saved from an apply reply must exist before registration is allowed, and
 * mProgressDialog is shown after each request starts and dismissed when the reply arrives.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.ApplyCodeService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.RegService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.AppFactory;

/**
 * 注册action类.
 */
public class RegisterActivity extends BaseActivity {

	private EditText loginNameTxt;
	/**
	 * Set on every click, so the registration reply saves the number held in this field when the
	 * reply arrives.
	 */
	private String mLoginname; //手机号
	private EditText verifyCodeTxt; //验证码
	private CheckBox mCheckbox; //是否接受海报
	private EditText mEmailTxt; //邮箱
	private ImageButton registerBtn; //提交
	private DataService mApplyCodeService; //申请验证码service
	private DataService mRegService; //注册service
	private ProgressDialog mProgressDialog; //进度对话框


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and title ids are assigned before super.onCreate, so any use of them inside the
		// base class's onCreate sees these values; btnRight is only touched after that call.
		setContentViewId(R.layout.register);
		this.titleId = R.string.member;
		super.onCreate(savedInstanceState);
		loginNameTxt = (EditText)findViewById(R.id.login_name);
		verifyCodeTxt = (EditText)findViewById(R.id.pwd);
		mEmailTxt = (EditText)findViewById(R.id.email);
		mCheckbox = (CheckBox)findViewById(R.id.is_accept_poster);
		btnRight.setVisibility(View.INVISIBLE);
		mApplyCodeService = new ApplyCodeService();
		mRegService = new RegService();
		registerBtn = (ImageButton)findViewById(R.id.btn_register);
		Button verifyCodeBtn = (Button)findViewById(R.id.btn_get_verify_code);
		registerBtn.setOnClickListener(listener);
		verifyCodeBtn.setOnClickListener(listener);
	}

	@Override
	protected void onClickHandler(View v) {
		mLoginname = loginNameTxt.getText().toString();
		String path;
		// Each break inside the validation branches leaves the whole switch, so a failed check
		// shows its toast and sends no request.
		switch (v.getId()){
			case R.id.btn_register:
                String verifyCode = verifyCodeTxt.getText().toString();
                if (!ActivityConstUtils.validateString(mLoginname)){
                    showToast("手机号不能为空");
                    break;
                } else if (!ActivityConstUtils.validateMobile(mLoginname)){
                    showToast("手机号格式不合法");
                    break;
                } else if (!ActivityConstUtils.validateString(verifyCode)){
                    showToast("验证码不能为空");
                    break;
                }
                // The code saved from the last apply-code reply; registration is refused until one
                // exists, and the typed code must equal it exactly, e.g. typed "1234" against
                // saved "1234" passes, "1234 " does not.
                String savedVerifyCode = mSpService.getVerifyCode();
                if (!ActivityConstUtils.validateString(savedVerifyCode)){
                    showToast("请点击获取验证码按钮申请验证码");
                    break;
                }
                if (!verifyCode.equals(savedVerifyCode)){
                    showToast("手机号与验证码不匹配");
                    break;
                }
                // receiveFlag becomes 1 only when the checkbox is ticked, and only then is the
                // email required and checked; otherwise the flag stays 0 and the email field's
                // content, possibly empty, is still sent.
                int receiveFlag = 0;
                String email = mEmailTxt.getText().toString();
                if (mCheckbox.isChecked()){
                    receiveFlag = 1;
                    if (!ActivityConstUtils.validateString(email)){
                        showToast("请输入邮箱");
                        break;
                    } else if (!ActivityConstUtils.validateEmail(email)){
                        showToast("邮箱格式不合法,请重新输入");
                        break;
                    }
                }
			    // The typed code goes out as the password parameter; only the email is passed
			    // through Uri.encode.
			    path = mServerPath + "member.do?method=reg&mobile=" + mLoginname + "&password=" + verifyCode + "&email=" + Uri.encode(email) + "&receiveFlag=" + receiveFlag;
                reg(path);
                mProgressDialog = showWaitBufferCircle(getParent(),"请稍等","正在注册中...",true);
				break;
				case R.id.btn_get_verify_code:
                    if (!ActivityConstUtils.validateString(mLoginname)){
                        showToast("手机号不能为空");
                        break;
                    } else if (!ActivityConstUtils.validateMobile(mLoginname)){
                        showToast("手机号格式不合法");
                        break;
                    }
                    String imsi = mISMICardInfoService.getIMSI();
					// Throttle keyed on the IMSI plus "reg"; when checkSleepTimePhase refuses, the
					// user is told to wait and no code request is sent.
					boolean allowed = AppFactory.getInstance().checkSleepTimePhase(imsi+"reg",60);
					if (!allowed){
						showToast("请耐心等候,无须重复请求...");
						break;
					}
					path = mServerPath + "member.do?method=applyVerifyCode&mobile=" + mLoginname + "&flag=reg";
					applyCode(path);
					mProgressDialog = showWaitBufferCircle(getParent(),"请稍等","正在向服务器请求验证码...",true);
					break;
			default:
				break;
		}
	}

	/**
	 * 申请验证码
	 * @param path
	 */
	private void applyCode(String path){
		// Tag 5 comes back as msg.what and selects the apply-code branch in mUIHandler; reg uses
		// tag 6 for the registration branch.
		HandleDataListThread thread = new HandleDataListThread(path,mApplyCodeService,mUIHandler, 5);
		thread.setActivity(this);
		thread.start();
	}

	/**
	 * 注册
	 * @param path
	 */
	private void reg(String path){
		HandleDataListThread thread = new HandleDataListThread(path,mRegService,mUIHandler, 6);
		thread.setActivity(this);
		thread.start();
	}

	/**
	 * 接收后台线程的结果并在主线程处理
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// Dismissed before reading the reply so the dialog closes whichever branch runs;
				// an exception here or below reaches the catch, which hides it through
				// hideWaitBufferCircle.
				mProgressDialog.dismiss();
				DataBean dataBean = (DataBean)msg.obj;
				String retCode = dataBean.getResponseCode();
				switch (msg.what){
					case 5: //申请验证码
						{
                            // Only when catchExceptionCode returns false is the response code
                            // stored as the verification code that onClickHandler later compares
                            // against.
                            if (!catchExceptionCode(retCode,"手机号已注册，请用其他手机号注册.")){
								mSpService.saveVerifyCode(retCode);
                                showToast("验证码已经发送到您所填写的手机号上，请注意查收。");
                            }
						}
						break;
					case 6: //注册
						{
                            if (!catchExceptionCode(retCode,"注册失败,此手机号已经被注册过.")){
								// "0" means success; any other code that catchExceptionCode lets
								// through is reported as server maintenance.
								if ("0".equals(retCode)){
                                    showToast("注册成功.");
                                    // The new user is saved with status "1" and code "-2"; that
                                    // code makes the card tab open the unbind-card page and keeps
                                    // card pages alive in RtgoActivityGroup.removeByActivityId.
                                    User user = new User();
                                    user.setPhone(mLoginname);
                                    user.setPwd(verifyCodeTxt.getText().toString());
                                    user.setStatus("1");
                                    user.setCode("-2");
                                    mSpService.saveCurrentUser(user);
                                    String key = ActivityConstUtils.UNBIND_CARD_ACTIVITY.getSimpleName();
                                    Intent intent = new Intent(RegisterActivity.this,ActivityConstUtils.UNBIND_CARD_ACTIVITY);
                                    startActivityFromChild(key,intent);
                                } else {
									showToast("注册服务器正在维护,请稍后再试.");
								}
                            }
						}
						break;
					default:
						break;
				}
			}catch (Exception e){
				hideWaitBufferCircle(mProgressDialog);
				e.printStackTrace();
			}
		}
	};

}
