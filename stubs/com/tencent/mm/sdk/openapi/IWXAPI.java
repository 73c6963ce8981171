/*
 * Stand-in for the chat-share SDK's client interface (the real SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	/** Hands the answer carried by an intent the chat app sent back to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Registers the app id with the chat app. */
	boolean registerApp(String appId);

	/** Hands a request to the chat app; its answer comes back to the app's wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);
}
