/*
 * Receives the result the WeChat SDK returns after a request made through it, and reports that
 * result in a toast. onCreate builds an IWXAPI and passes the launching intent to handleIntent,
 * which calls onReq or onResp on this activity. onReq does nothing. onResp closes the activity and
 * reports success only for ERR_OK.
 */
package cn.solletra.app.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.solletra.app.activity.R;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler   { 
        private static final String TAG = "WXEntryActivity";

        @Override 
        protected void onCreate(Bundle savedInstanceState) { 
                super.onCreate(savedInstanceState); 

                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            
               api.handleIntent(getIntent(), this); 
        } 

        @Override 
        public void onReq(BaseReq req) { 
        } 

        @Override 
        public void onResp(BaseResp resp) { 
            // finish only schedules the close; the rest of the method still runs, so the toast is
            // still shown.
            finish();
            
            int result;
            switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_fail;
                Log.e(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_fail;
                Log.e(TAG, "发送被拒绝");
                break;
            // Any other code counts as failure.
            default:
                result = R.string.errcode_fail;
                Log.e(TAG, "发送返回");
                break;
            }
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();

        } 

}
