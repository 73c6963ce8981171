/*
 * Stand-in for the chat-share SDK's message (the real SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What the message carries (a web page, ...). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** The thumbnail, as image file bytes. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
