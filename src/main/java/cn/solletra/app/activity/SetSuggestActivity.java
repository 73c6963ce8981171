/*
 * Sends the user's feedback text to the server. Placeholder text sits in the edit field until it
 * gains focus, and it comes back if the field is left empty. Submitting opens a progress dialog,
 * builds the POST parameters and runs HandleDataListThread with what 0. mUIHandler receives the
 * result on the UI thread, closes the dialog, and shows a success toast when catchExceptionCode
 * reports no error.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.SuggestService;
import cn.solletra.app.activity.threads.HandleDataListThread;

import java.util.HashMap;
import java.util.Map;

public class SetSuggestActivity extends BaseActivity {

    private EditText mSuggestEditTxt;
    private DataService mSuggestService;
    private String mTips;
    private ProgressDialog mProgressDialog;

    /**
     * Case 0 matches the what value given to the thread in onClickHandler. mProgressDialog is
     * always set before that thread starts, so it is present when dismissed here.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        mProgressDialog.dismiss();
                        final DataBean dataBean = (DataBean) msg.obj;
                        final String retCode = dataBean.getResponseCode();
                        // The failure text is passed to catchExceptionCode. The success toast
                        // appears only when the call returns false.
                        if (!catchExceptionCode(retCode, "提交失败")) {
                            showToast("提交成功,感谢您的宝贵建议。");
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentViewId(R.layout.suggest);
        titleId = R.string.suggest;
        super.onCreate(savedInstanceState);
        btnRight.setVisibility(View.INVISIBLE);
        mSuggestEditTxt = (EditText) findViewById(R.id.suggest_content);
        mSuggestService = new SuggestService();
        mTips = "您反馈的信息对我们的产品改进很重要";
        mSuggestEditTxt.setText(mTips);
        mSuggestEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    if (mTips.equals(mSuggestEditTxt.getText().toString())) {
                        mSuggestEditTxt.setText("");
                    }

                } else {
                    if ("".equals(mSuggestEditTxt.getText().toString())) {
                        mSuggestEditTxt.setText(mTips);
                    }
                }

            }

        });

        final Button button = (Button) findViewById(R.id.btn_suggest);
        button.setOnClickListener(listener);

    }

    @Override
    protected void onClickHandler(final View v) {
        switch (v.getId()) {
            case R.id.btn_suggest:
                final String content = mSuggestEditTxt.getText().toString();
                if ("".equals(content) || mTips.equals(content)) {
                    showToast("请填写您的宝贵建议");
                } else {
                    final User curUser = mSpService.getCurrentUser();
                    // The dialog is shown on the parent activity. With cancelable set, the back
                    // key can close it while the request is still running.
                    mProgressDialog = ProgressDialog.show(getParent(), "请稍等", "正在提交您的建议...");
                    mProgressDialog.setCancelable(true);
                    final String path = mServerPath + "reply.do";
                    // The request sends method=save, the text, the user's phone number, the device
                    // brand, and the OS version with "Android" in front, for example "Android4.4".
                    // The map must be set on the service before the thread starts.
                    final Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("method", "save");
                    paramsMap.put("content", content);
                    paramsMap.put("mobile", curUser.getPhone());
                    paramsMap.put("brand", Build.BRAND);
                    paramsMap.put("version", "Android" + Build.VERSION.RELEASE);

                    mSuggestService.setPostReqMap(paramsMap);
                    final HandleDataListThread thread = new HandleDataListThread(path,
                            mSuggestService, mUIHandler, 0);
                    thread.setActivity(this);
                    thread.start();
                }

                break;

            default:
                break;
        }

    }

}
