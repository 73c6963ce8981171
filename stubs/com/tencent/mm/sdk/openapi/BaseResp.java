/*
 * Stand-in for the chat-share SDK's answer (the real SDK can't be had here): the result
 * code the chat app hands back after a share.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;
}
