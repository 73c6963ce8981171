/*
 * Lets the current user change their password. onCreate caches the user's phone and stored
 * password from mSpService. The click handler checks the three fields locally, including the old
 * password against the cached one, then starts a HandleDataListThread with UpdatePwdService and
 * what code 6. mUIHandler gets the DataBean back; on response code "0" it writes the new password
 * into the stored user and starts ActivityConstUtils.SET_LIST_ACTIVITY through
 * startActivityFromChild.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.UpdatePwdService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;

public class MemberUpdatePwdActivity extends BaseActivity {
    private EditText oldPwdTxt;
    private EditText newPwdTxt;
    private EditText newPwdAgainTxt;
    /**
     * Captured once in onCreate; a successful update changes the stored user but not these fields.
     */
    private String mMobile;
    private String mPwd;

    private ProgressDialog mProgressDialog;
    private DataService mUpdateService;
    private ImageButton updateBtn;

    // what: 5 = verify code result, 6 = password update result
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hidden before the result is read, so the dialog closes on every reply.
            hideWaitBufferCircle(mProgressDialog);
            DataBean dataBean = (DataBean) msg.obj;
            String retCode = dataBean.getResponseCode();

            switch (msg.what) {
            case 5:
                try {
                    // The response code is stored as the verify code; on failure the generic
                    // exceptionMsg is shown.
                    mSpService.saveVerifyCode(retCode);

                } catch (Exception e) {
                    showToast(exceptionMsg);
                    e.printStackTrace();
                }
                break;
            case 6: {
                try {
                    if (!catchExceptionCode(retCode, "修改密码失败了")) {
                        // Only "0" counts as success; any other code that gets past
                        // catchExceptionCode shows the retry toast.
                        if ("0".equals(retCode)) {
                            showToast("修改密码成功，请妥善保管。");

                            User user = mSpService.getCurrentUser();
                            // The password saved is the field text at the moment the reply
                            // arrives.
                            user.setPwd(newPwdTxt.getText().toString());
                            mSpService.saveCurrentUser(user);

                            startActivityFromChild(ActivityConstUtils.SET_LIST_ACTIVITY.getSimpleName(), new Intent(
                                    MemberUpdatePwdActivity.this, ActivityConstUtils.SET_LIST_ACTIVITY));
                        } else {
                            showToast("修改密码失败，请稍后重试。");
                        }
                    }
                } catch (Exception e) {
                    hideWaitBufferCircle(mProgressDialog);
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.member_update_pwd);
        titleId = R.string.update_pwd;

        super.onCreate(savedInstanceState);

        mMobile = mSpService.getCurrentUser().getPhone();
        mPwd = mSpService.getCurrentUser().getPwd();

        oldPwdTxt = (EditText) findViewById(R.id.old_pwd);
        newPwdTxt = (EditText) findViewById(R.id.new_pwd);
        newPwdAgainTxt = (EditText) findViewById(R.id.new_pwd_again);

        btnRight.setVisibility(View.INVISIBLE);
        mUpdateService = new UpdatePwdService();
        updateBtn = (ImageButton) findViewById(R.id.btn_ensure);
        updateBtn.setOnClickListener(listener);
    }

    @Override
    protected void onClickHandler(View v) {
        // All three fields are read on every click, before the view id is checked.
        String oldPwd = oldPwdTxt.getText().toString();
        String newPwd = newPwdTxt.getText().toString();
        String newPwdAgain = newPwdAgainTxt.getText().toString();

        switch (v.getId()) {
        case R.id.btn_ensure:
            // Checks run in order and only the first failure is reported; with an empty old
            // password and a 3-character new one, only the old-password toast appears.
            if (!ActivityConstUtils.validateString(oldPwd)) {
                showToast("旧密码不能为空。");
                break;
            } else if (!ActivityConstUtils.validateString(newPwd)) {
                showToast("新密码不能为空。");
                break;
            } else if (newPwd.length() < 6 || newPwd.length() > 20) {
                showToast("新密码必须在6-20个字符之间");
                break;
            } else if (!ActivityConstUtils.validateString(newPwdAgain)) {
                showToast("确认新密码不能为空。");
                break;
            } else if (!mPwd.equals(oldPwd)) {
                showToast("旧密码错误，请重新输入。");
                break;
            } else if (!newPwd.equals(newPwdAgain)) {
                showToast("两次新密码必须一致。");
                break;
            } else if (oldPwd.equals(newPwd)) {
                showToast("新密码和旧密码一样。");
                break;
            } else {
                // Only the new password goes through Uri.encode, so characters such as & or spaces
                // cannot split the query; the mobile number is appended as stored.
                String updatePath = mServerPath + "member.do?method=updatePwd&mobile="
                        + mMobile + "&password=" + Uri.encode(newPwd);

                update(updatePath);

                mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
                        "正在更新密码...", true);
                break;
            }
        default:
            break;
        }
    }

    private void update(String updatePath) {

        // The what code 6 selects the password-result case in mUIHandler.
        HandleDataListThread thread = new HandleDataListThread(updatePath, mUpdateService, this.mUIHandler, 6);
        thread.setActivity(this);
        thread.start();
    }

}
