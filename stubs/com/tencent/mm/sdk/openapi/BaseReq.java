/*
 * Stand-in for the chat-share SDK's request base (the real SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
