/*
 * Right-button handler that offers WeChat share targets in a drop-down list. The first press
 * builds the popup from three index-aligned arrays; later presses toggle it. Picking a row
 * dismisses the popup and calls share, which downloads a thumbnail on a new thread. It then posts
 * to the main-thread handler, which builds a webpage message from the ShareMsgBean and sends it
 * through the IWXAPI that was registered in the constructor.
 */
package cn.solletra.app.activity.interfaces.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.solletra.app.activity.R;
import cn.solletra.app.activity.interfaces.IRightBtnHandler;
import cn.solletra.app.activity.model.ShareMsgBean;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享按钮：在按钮下方显示分享方式，把内容以网页形式(标题、文字、缩略图、链接)分享到微信，
 * 分享结果由微信回调 wxapi.WXEntryActivity
 */
public class ShareBtnClickListener implements IRightBtnHandler {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Edge length in pixels. The image is scaled to 100x100 whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE = 100;

	/* 分享方式：图标、名称及对应的微信场景 */
	private static final int[] SHARE_ICONS = { R.drawable.logo_wechat, R.drawable.logo_wechatmoments };
	private static final String[] SHARE_TITLES = { "微信好友", "微信朋友圈" };
	private static final int[] SHARE_SCENES = { SendMessageToWX.Req.WXSceneSession,
			SendMessageToWX.Req.WXSceneTimeline };

	private final Context context;
	private final Button button;
	private final ShareMsgBean shareMsgBean;
	private final IWXAPI api;
	/**
	 * Bound to the main looper, so the message is built and sent on the UI thread even though
	 * share starts on a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PopupWindow popupWindow;

	public ShareBtnClickListener(Context context, Button button, ShareMsgBean shareMsgBean) {
		this.context = context;
		this.button = button;
		this.shareMsgBean = shareMsgBean;
		// The app id is registered right after the API object is created, before any sendReq can
		// happen.
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	@Override
	public void btnRightHandler() {
		// 分享方式弹出框第一次点击时创建，之后再点击按钮则显示/隐藏
		if (popupWindow == null) {
			ListView choiceView = (ListView) LayoutInflater.from(context).inflate(R.layout.share_choice_view, null);
			List<Map<String, Object>> choices = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < SHARE_TITLES.length; i++) {
				Map<String, Object> choice = new HashMap<String, Object>();
				// The keys "icon" and "title" must match the from-array given to SimpleAdapter,
				// which maps them onto the share_icon and share_title views.
				choice.put("icon", SHARE_ICONS[i]);
				choice.put("title", SHARE_TITLES[i]);
				choices.add(choice);
			}
			choiceView.setAdapter(new SimpleAdapter(context, choices, R.layout.share_choice_item_view,
					new String[] { "icon", "title" }, new int[] { R.id.share_icon, R.id.share_title }));
			choiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();
					// The list position indexes SHARE_SCENES directly: 0 sends to a chat session
					// and 1 to the timeline.
					share(SHARE_SCENES[position]);
				}
			});
			// Fixed width of 180 pixels with wrapped height; focusable true lets the popup take
			// input while it is open.
			popupWindow = new PopupWindow(choiceView, 180, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 有背景时点击弹出框以外的地方可关闭
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(button);
		}
	}

	/**
	 * 后台下载缩略图，再在界面线程把网页消息发给微信
	 */
	private void share(final int scene) {
		new Thread() {
			@Override
			public void run() {
				// This runs on the worker thread. thumbData is null when the image could not be
				// loaded, and the message is then sent without a thumbnail.
				final byte[] thumbData = loadThumb(shareMsgBean.getPhotoPath());
				handler.post(new Runnable() {
					@Override
					public void run() {
						WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(shareMsgBean.getWebUrl()));
						msg.title = shareMsgBean.getTitle();
						msg.description = shareMsgBean.getContent();
						msg.thumbData = thumbData;

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Tagged with the current time in milliseconds, so each request gets its
						// own transaction string.
						req.transaction = "webpage" + System.currentTimeMillis();
						req.message = msg;
						req.scene = scene;
						api.sendReq(req);
					}
				});
			}
		}.start();
	}

	/**
	 * 分享图片的缩略图(JPEG)，图片取不到时不带缩略图
	 */
	private static byte[] loadThumb(String imgUrl) {
		try {
			// Any failure here (a malformed URL, a network error or a failed scale) is logged and
			// yields null.
			InputStream is = new URL(imgUrl).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap == null) {
				// decodeStream returns null when the bytes are not a decodable image.
				return null;
			}
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 85; the resulting byte array is what is attached as thumbData.
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("ShareBtnClickListener", e.toString());
			return null;
		}
	}
}
