/*
 * Login screen hosted inside a parent activity: it checks a phone number and password, builds
 * request URLs from mServerPath and starts a HandleDataListThread for each request. Each thread
 * gets mUIHandler and a message code (7 for login, 33 for the support phone, 0 for password
 * recovery), and that code picks the handler branch that hides the shared progress dialog and
 * applies the result. A successful login saves the user and a current shop through mSpService,
 * then opens a card-binding or card-unbinding screen. The support phone is read from mSpService at
 * startup and saved again after a successful refresh.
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
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.LocalAreaService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.LoginService;
import cn.solletra.app.activity.service.MTSerTelService;
import cn.solletra.app.activity.service.RegService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.AppFactory;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    // 用户名文本和密码文本
    private EditText loginNameTxt, pwdTxt;

    // 注册按钮， 登录按钮
    private Button registerBtn, loginBtn;

    /**
     * Read only when a login response arrives; its state does not change what is saved.
     */
    private CheckBox mAutoLogin;

    /**
     * Copied from the text boxes at click time and used again when the response arrives, so edits
     * made while a request runs do not change what is saved.
     */
    private String mLoginname, mPwd;

    /**
     * One dialog field is shared by all three requests; the handler hides whichever dialog was
     * stored here last.
     */
    private ProgressDialog mProgressDialog;

    private DataService loginService;

    //商店服务
    private LocalShopService mLocalShopService;

    /**
     * Maps a city number to a province number when the current shop is built after login.
     */
    private LocalAreaService mLocalAreaService;

    // 技术电话显示控件
    private TextView wumartTelLbl;

    // 技术电话服务
    private DataService mMTSerTelService;

    // 找回密码标签
    private TextView mRetrievePwdTxt;

    /**
     * Handles the password-recovery request even though its type is RegService.
     */
    private DataService mRetrievePwdService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, title and right-button settings are assigned before super.onCreate, and
        // every view lookup comes after it.
        setContentViewId(R.layout.login);
        titleId = R.string.member;
        drawableId = R.drawable.btn_2index;
        showRightBtn = true;
        super.onCreate(savedInstanceState);

        // 技术电话
        wumartTelLbl = (TextView) findViewById(R.id.service_tel);
        // The number cached by an earlier refresh; with no cached value the label keeps its layout
        // text.
        String sTel = mSpService.getServiceTel();
        if (sTel != null && sTel.length() > 0) {
            wumartTelLbl.setText("技术支持:" + sTel);
        }

        mLocalShopService = new LocalShopService(this);
        mLocalAreaService = new LocalAreaService(this);

        // 右上角图片按钮， 用于切换到首页
        setRightBtnHandler(new IRightBtnHandler() {
                @Override
                public void btnRightHandler() {
                    // The home screen is started inside the parent activity and identified by its
                    // simple class name.
                    startActivityFromChild(ActivityConstUtils.HOME_ACTIVITY.getSimpleName(),
                        new Intent(LoginActivity.this.getParent(), ActivityConstUtils.HOME_ACTIVITY));
                }
            });

        // 找回密码
        mRetrievePwdTxt = (TextView) findViewById(R.id.retrieve_pwd);
        // The same listener is attached to all four clickable views; onClickHandler tells them
        // apart by view id.
        mRetrievePwdTxt.setOnClickListener(listener);

        // 标签文本
        TextView loginnameLbl = (TextView) findViewById(R.id.login_name_txt);
        TextView pwdLbl = (TextView) findViewById(R.id.pwd_txt);
        TextView autoLoginLbl = (TextView) findViewById(R.id.auto_login_txt);
        setTextStyle(loginnameLbl, R.string.login_name, 15.0f);
        setTextStyle(pwdLbl, R.string.pwd, 15.0f);
        setTextStyle(autoLoginLbl, R.string.auto_login_txt, 15.0f);

        // 会员名、密码输入框
        loginNameTxt = (EditText) findViewById(R.id.login_name);
        pwdTxt = (EditText) findViewById(R.id.pwd);

        // Pre-fills the phone box from the saved user; the password box is always left empty.
        User user = mSpService.getCurrentUser();
        if (user != null) {
            loginNameTxt.setText(user.getPhone());
        }

        // Each request type gets its own DataService, which is passed to the matching thread
        // below.
        loginService = new LoginService();
        mMTSerTelService = new MTSerTelService();
        mRetrievePwdService = new RegService();

        // 创建帐号，立即登录按钮
        registerBtn = (Button) findViewById(R.id.btn_register);
        loginBtn = (Button) findViewById(R.id.btn_login);
        mAutoLogin = (CheckBox) findViewById(R.id.auto_login);

        //更新技术电话
        Button btnRefesh = (Button) findViewById(R.id.update_tel);
        btnRefesh.setOnClickListener(listener);
        registerBtn.setOnClickListener(listener);
        loginBtn.setOnClickListener(listener);
    }

    @Override
    protected void onClickHandler(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            mLoginname = loginNameTxt.getText().toString();
            mPwd = pwdTxt.getText().toString();
            if (!ActivityConstUtils.validateString(mLoginname)) {
                showToast("手机号不能为空");
            } else if (!ActivityConstUtils.validateMobile(mLoginname)) {
                showToast("手机号格式不合法");
            } else if (!ActivityConstUtils.validateString(mPwd)) {
                showToast("密码不能为空");
            } else {
                mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在登录验证中...", true);
                // Only the password is URI-encoded; the mobile has already passed validateMobile
                // before it is put into the query.
                String loginPath = mServerPath + "member.do?method=login&mobile=" + mLoginname + "&password=" + Uri.encode(mPwd);
                login(loginPath);
            }
            break;
        case R.id.btn_register:
            startActivityFromChild(ActivityConstUtils.REGISTER_ACTIVITY.getSimpleName(),
                new Intent(this.getApplicationContext(), ActivityConstUtils.REGISTER_ACTIVITY));
            break;

        case R.id.update_tel:
            // The request starts first and the wait dialog is shown right after; the reply arrives
            // with code 33.
            queryServiceTel(mServerPath + "/member.do?method=serviceCall");
            mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在更新技术电话...", true);
            break;

        case R.id.retrieve_pwd:
            mLoginname = loginNameTxt.getText().toString();
            if (!ActivityConstUtils.validateString(mLoginname)) {
                showToast("手机号不能为空");
            } else if (!ActivityConstUtils.validateMobile(mLoginname)) {
                showToast("手机号格式不合法");
            } else {
                String imsi = mISMICardInfoService.getIMSI();
                // Throttles recovery per SIM by using the IMSI plus a fixed suffix as the key with
                // a window of 60; a second tap inside the window gets the toast and sends nothing.
                boolean allowed = AppFactory.getInstance().checkSleepTimePhase(imsi + "retrievepwd", 60);
                if (!allowed) {
                    showToast("请耐心等候,无须重复请求...");
                    // This break leaves the whole switch, so no request is sent and no dialog is
                    // shown.
                    break;
                }
                String path = mServerPath + "member.do?method=getBackPwd&mobile=" + mLoginname + "&imsi=" + imsi;
                retrievePwd(path);
                mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在找回密码...", true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 处理网络请求结果
     */
    private Handler mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The wait dialog is hidden first for every message code, before any branch runs.
                hideWaitBufferCircle(mProgressDialog);
                DataBean dataBean = (DataBean) msg.obj;
                String retCode = dataBean.getResponseCode();
                switch (msg.what) {
                // Login reply: the success path runs only when catchExceptionCode returns false,
                // and the first list entry is read as a User.
                case 7:
                    try {
                        if (!catchExceptionCode(retCode, "登录失败了")) {
                            User loginResult = (User) dataBean.getmFirstlist().get(0);
                            String memberCardNo = loginResult.getCode();
                            // A code of -1 means the credentials were rejected; nothing is saved
                            // and the user stays on this screen.
                            if ("-1".equals(memberCardNo)) {
                                showToast("手机号或密码错误");
                            } else {
                                if (mAutoLogin.isChecked()) {
                                }

                                // The saved user keeps the typed phone and password, status 1 and
                                // the returned code; that code is -2 when the phone has no card
                                // yet.
                                User user = new User();
                                user.setPhone(mLoginname);
                                user.setPwd(mPwd);
                                user.setStatus("1");
                                user.setCode(memberCardNo);
                                mSpService.saveCurrentUser(user);

                                // 设置当前商店
                                Shop shop = new Shop();
                                // The shop number comes from the server; a missing or empty value
                                // falls back to the fixed number 1313.
                                String shopNo = loginResult.getFirstShopNo();
                                if (!ActivityConstUtils.validateString(shopNo)) {
                                    shopNo = "1313";
                                }
                                shop.setShopNo(shopNo);
                                // The name is looked up locally; if the lookup gives an empty
                                // value, a fixed store name is used instead.
                                String shopName = mLocalShopService.getShopNameBy(shopNo);
                                if (!ActivityConstUtils.validateString(shopName)) {
                                    shopName = "玉蜓桥店";
                                }
                                shop.setSiteName(shopName);
                                // City and province are optional: a null city leaves both unset,
                                // and a null province leaves only the province unset.
                                String cityNo = mLocalShopService.getCityNoBy(shopNo);
                                if (cityNo != null) {
                                    shop.setCityNo(cityNo);
                                    String provinceNo = mLocalAreaService.getProvinceNoBy(cityNo);
                                    if (provinceNo != null) {
                                        shop.setProvinceNo(provinceNo);
                                    }
                                }
                                mSpService.saveCurrentShop(shop);
                                // The same shop is saved as the current shop and also added to the
                                // commonly used list.
                                mSpService.saveCommonUsedShopList(shop);

                                // 该手机号尚未绑定会员卡
                                if ("-2".equals(memberCardNo)) {
                                    // A code of -2 opens the unbind-card screen with the mobile as
                                    // an extra; any other code, such as 1001, opens the bind-card
                                    // screen with no extras.
                                    Intent intent = new Intent(LoginActivity.this.getParent(), ActivityConstUtils.UNBIND_CARD_ACTIVITY);
                                    intent.putExtra("mobile", mLoginname);
                                    startActivityFromChild(ActivityConstUtils.UNBIND_CARD_ACTIVITY.getSimpleName(), intent);
                                } else {
                                    Intent intent = new Intent(LoginActivity.this.getParent(), ActivityConstUtils.BIND_CARD_ACTIVITY);
                                    startActivityFromChild(ActivityConstUtils.BIND_CARD_ACTIVITY.getSimpleName(), intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        hideWaitBufferCircle(mProgressDialog);
                        showToast(exceptionMsg);
                        e.printStackTrace();
                    }
                    break;
                case 33:
                    try {
                        if (!catchExceptionCode(retCode, "获取技术支持电话失败了")) {
                            // On success the response code itself is the phone number; it is shown
                            // and saved so the next onCreate shows it too.
                            wumartTelLbl.setText("技术支持:" + retCode);
                            mSpService.saveServiceTel(retCode);
                        }
                    } catch (Exception e) {
                        hideWaitBufferCircle(mProgressDialog);
                        e.printStackTrace();
                    }
                    break;

                case 0:
                    hideWaitBufferCircle(mProgressDialog);
                    try {
                        if (!catchExceptionCode(retCode, "该手机号尚未注册")) {
                            // Recovery reply: the toast names the typed phone; failures are
                            // reported through catchExceptionCode with the not-registered text.
                            showToast("密码已经发送到" + mLoginname + "上,请注意查收。");
                        }
                    } catch (Exception e) {
                        hideWaitBufferCircle(mProgressDialog);
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
                }
            }
        };

    /**
     * 找回密码
     */
    private void retrievePwd(String path) {
        // Code 0 sends the reply to the recovery branch of mUIHandler.
        HandleDataListThread hThread = new HandleDataListThread(path, this.mRetrievePwdService, this.mUIHandler, 0);
        hThread.setActivity(this);
        hThread.start();
    }

    /**
     * 查询技术电话
     */
    private void queryServiceTel(String path) {
        // Code 33 sends the reply to the support-phone branch of mUIHandler.
        HandleDataListThread hThread = new HandleDataListThread(path, this.mMTSerTelService, this.mUIHandler, 33);
        hThread.setActivity(this);
        hThread.start();
    }

    /**
     * 登录操作
     */
    private void login(String loginPath) {
        // Code 7 sends the reply to the login branch of mUIHandler; the dialog was already shown
        // by onClickHandler.
        HandleDataListThread hThread = new HandleDataListThread(loginPath, this.loginService, this.mUIHandler, 7);
        hThread.setActivity(this);
        hThread.start();
    }
}
