/*
 * Looks up a prepaid card's balance, status and end date by card number, and refreshes a stored
 * service telephone. Each button click builds a server URL, starts a HandleDataListThread with a
 * DataService and a what code, and shows a progress dialog. The thread's result comes back to
 * mUIHandler as a DataBean, which hides the dialog and updates the views chosen by that code. The
 * service telephone is saved through mSpService, so onCreate can show the last saved value before
 * any refresh.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.MTKInfo;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.MTCardService;
import cn.solletra.app.activity.service.MTSerTelService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;

public class MeiTongCardQuery extends BaseActivity {
    private TextView mcardExpireDateTxt;
    private TextView mCardBalanceTxt;
    private EditText mMTCardNoTxt;
    private TextView mCardValidTxt;
    private TextView mServiceTel;
    /**
     * Shared by both queries and reassigned on each click, so the handler hides whichever dialog
     * was shown last.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Both services are created in onCreate and handed to each new thread, so one instance serves
     * every query of its kind.
     */
    private DataService mMTCardService;
    private DataService mMTSerTelService;

    // what: 0 = card info result, 33 = service tel result
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hidden first, so the dialog closes even if handling the result below throws.
            hideWaitBufferCircle(mProgressDialog);
            DataBean dataBean = (DataBean) msg.obj;
            // Every message must carry a DataBean in obj; the response code is read before
            // branching because both cases test it.
            String retCode = dataBean.getResponseCode();

            switch (msg.what) {
            case 0:
                try {
                    // Results are shown only when catchExceptionCode returns false for the
                    // response code; the message text is passed to it for the failure case.
                    if (!catchExceptionCode(retCode, "查询美通卡余额失败了")) {
                        // Only the first entry of the first list is read; an empty list throws and
                        // is caught below.
                        MTKInfo mtkInfo = (MTKInfo) dataBean.getmFirstlist().get(0);
                        String resultFlag = mtkInfo.getResultFlag();

                        // A flag of "0" leaves the three result views as they were and only shows
                        // a toast.
                        if ("0".equals(resultFlag)) {
                            showToast("卡号不正确");
                        } else {

                            setTextStyle(mCardBalanceTxt,
                                    "余额：" + mtkInfo.getBalanceAmt() + "元",
                                    20.0F);
                            setTextStyle(mCardValidTxt,
                                    "状态：" + mtkInfo.getCardStatus(), 20.0F);
                            setTextStyle(mcardExpireDateTxt,
                                    "有效期至：" + mtkInfo.getEndDate(), 20.0F);
                        }
                    }
                } catch (Exception e) {
                    // Catches any failure in the block, such as a wrong cast or an empty list, and
                    // hides the dialog again.
                    hideWaitBufferCircle(mProgressDialog);
                    e.printStackTrace();
                }
                break;
            case 33:
                try {
                    if (!catchExceptionCode(retCode, "更新服务电话失败了")) {
                        // The response code itself is used as the telephone number: it is shown
                        // and saved, so the next onCreate shows it.
                        mServiceTel.setText("服务电话:" + retCode);
                        mSpService.saveServiceTel(retCode);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and title ids are assigned before super.onCreate runs; btnRight and the views
        // are used only after it.
        setContentViewId(R.layout.meitongka_query);
        titleId = R.string.meitong_card_query;
        super.onCreate(savedInstanceState);

        btnRight.setVisibility(View.INVISIBLE);

        mMTCardService = new MTCardService();
        mMTSerTelService = new MTSerTelService();

        Button btnRefesh = (Button) findViewById(R.id.update_tel);
        btnRefesh.setOnClickListener(listener);

        mServiceTel = (TextView) findViewById(R.id.service_tel);
        String sTel = mSpService.getServiceTel();
        // A null or empty saved number leaves the view with its layout text.
        if (sTel != null && sTel.length() > 0) {
            mServiceTel.setText("服务电话:" + sTel);
        }

        TextView subHeadTitle = (TextView) findViewById(R.id.sub_head_title);
        setTextStyle(subHeadTitle, "余额查询", 15.0F);

        TextView verifyCodeLbl = (TextView) findViewById(R.id.verify_code_lbl);
        setTextStyle(verifyCodeLbl, "美通卡卡号：", 15.0F);

        mMTCardNoTxt = (EditText) findViewById(R.id.verify_code);

        Button btnQuery = (Button) findViewById(R.id.btn_query);

        mCardBalanceTxt = (TextView) findViewById(R.id.card_balance);
        mcardExpireDateTxt = (TextView) findViewById(R.id.card_expiredate);
        mCardValidTxt = (TextView) findViewById(R.id.card_valid);

        btnQuery.setOnClickListener(listener);

    }

    @Override
    protected void onClickHandler(View v) {
        switch (v.getId()) {
        case R.id.btn_query:
            String mtcardNo = mMTCardNoTxt.getText().toString();

            // An input that validateString rejects only shows a toast; no request is sent.
            if (!ActivityConstUtils.validateString(mtcardNo)) {
                showToast("美通卡卡号不能为空");
                break;
            } else {
                // The number is appended as typed; for input 12345 the URL ends with mtkNo=12345.
                String path = mServerPath + "/member.do?method=mtkInfo&mtkNo=" + mtcardNo;

                queryMTCardInfo(path);

                // The dialog is built with getParent() as its context, so this activity is
                // expected to run inside a parent activity.
                mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
                        "正在查询美通卡信息...", true);
            }
            break;
        case R.id.update_tel:
            String serviceCallPath = mServerPath + "/member.do?method=serviceCall";

            queryServiceTel(serviceCallPath);

            mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
                    "正在更新服务电话...", true);
            break;
        default:
            break;
        }

    }

    private void queryServiceTel(String serviceCallPath) {
        // The what code 33 selects the service-telephone case in mUIHandler.
        HandleDataListThread thread = new HandleDataListThread(serviceCallPath, mMTSerTelService, this.mUIHandler, 33);
        thread.setActivity(this);
        thread.start();
    }

    private void queryMTCardInfo(String path) {

        // The what code 0 selects the card-info case in mUIHandler.
        HandleDataListThread thread = new HandleDataListThread(path, mMTCardService, this.mUIHandler, 0);
        thread.setActivity(this);
        thread.start();

    }
}
