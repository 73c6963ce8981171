/*
 * Stand-in for the chat-share SDK's "send a message" request (the real SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		/** To one chat. */
		public static final int WXSceneSession = 0;
		/** To the user's moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
