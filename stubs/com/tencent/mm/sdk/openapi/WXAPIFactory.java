/*
 * Stand-in for the chat-share SDK's factory (the real SDK can't be had here). The client it
 * makes reads the answer from the intent's extras (EXTRA_ERR_CODE, EXTRA_TRANSACTION). Nothing is
 * sent to a chat app: sendReq keeps the request in lastRequest and answers at once, as the chat
 * app would after a share, by starting the app's wxapi.WXEntryActivity with ERR_OK in those extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	/** The last request a client was handed (what a chat app would have received). */
	public static BaseReq lastRequest;

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				Intent answer = new Intent();
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(answer);
				return true;
			}
		};
	}
}
