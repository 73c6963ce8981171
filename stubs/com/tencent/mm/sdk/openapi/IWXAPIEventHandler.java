/*
 * Stand-in for the chat-share SDK's event handler (the real SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
