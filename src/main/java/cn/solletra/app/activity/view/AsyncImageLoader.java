/*
 * Enum singleton that shows remote images in ImageViews. If a soft-reference cache still holds the
 * bitmap, it is shown at once. Otherwise a placeholder is set, the image is downloaded on a new
 * thread, and the bitmap goes to a MyHandler that applies it on the handler's thread.
 * requestedUrls, reached by MyHandler through INSTANCE, records the last URL asked for each view,
 * so late results for reused views are dropped.
 */
package cn.solletra.app.activity.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.solletra.app.activity.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public enum AsyncImageLoader {
	
	INSTANCE;

	// 用软引用的HashMap保存图片的引用，以防内存溢出
	// 下载线程写入,界面线程读取,所以同步
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	// 每个ImageView最后请求的图片地址;复用的行只显示它最后请求的图片
	private Map<ImageView, String> requestedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public interface ImageCallback {
		
		void imageLoaded(Bitmap bitmap, String imageUrl);
		
	}
	

	public void loadDrawable(final String imageUrl, ImageView imageView) {
		
		// Recorded before any early return, so even a cache hit replaces an older pending request
		// for this view.
		requestedUrls.put(imageView, imageUrl);
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			// A reference the garbage collector has cleared returns null here, and the image is
			// fetched again.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		
		// Handler() binds to the calling thread's Looper, so loadDrawable must be called from a
		// thread that has one, normally the UI thread.
		final MyHandler handler =new MyHandler(imageView, imageUrl);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed download sends nothing, so the placeholder stays.
				if (bitmap != null) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			}
		}.start();
		
		// The result arrives through the handler and is handled only after this method returns, so
		// the placeholder cannot overwrite a downloaded bitmap.
		imageView.setImageResource(R.drawable.empty_photo);
		
	}

	@SuppressWarnings("deprecation")
	private Bitmap loadImageFromUrl(String url) {
		
		Bitmap bitmap = null;
		
		// The whole response is held in memory and then decoded. Any exception is logged and null
		// is returned; bytes that cannot be decoded also give null from decodeByteArray.
		try {
			URL url1 = new URL(url);
			InputStream is = (InputStream) url1.getContent();
			BufferedInputStream bis = new BufferedInputStream(is, 8 * 1024); // 8K的数据单元
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = bis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}

			byte[] data = baos.toByteArray();
			baos.close();
			bis.close();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			Log.e("DataListErr", e.toString());
		}
		
		return bitmap;
	}
	
	
	static class MyHandler extends Handler {
		
		private ImageView imgView ;
		private String imgUrl;
		
        public MyHandler(ImageView imgView, String imgUrl){
            this.imgView = imgView;
            this.imgUrl = imgUrl;
        }
        
        @Override
        public void handleMessage(Message message) {
        	switch (message.what) {
			case 0:
				Bitmap bitmap = (Bitmap) message.obj;
				// a view reused for another url since keeps that one's image
				if (imgUrl.equals(INSTANCE.requestedUrls.get(imgView))) {
					imgView.setImageBitmap(bitmap);
				}
				break;
			case 1:
				break;
			}
        }
        
	}

}
