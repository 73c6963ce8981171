/*
 * Full-screen viewer that loads the image named by the "imgUrl" intent extra into an ImageView
 * through the shared AsyncImageLoader, and closes when touched.
 */
package cn.solletra.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.solletra.app.activity.view.AsyncImageLoader;

public class ShowBigImgActivity extends Activity {
	
	private ProgressBar mProgressBar;
	protected AsyncImageLoader mAsyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.show_big_img);
		
		mProgressBar = (ProgressBar) findViewById(R.id.data_loading);
		mAsyncImageLoader = AsyncImageLoader.INSTANCE;
		
		ImageView imageView = (ImageView) findViewById(R.id.item_img);
		String imgUrl = getIntent().getStringExtra("imgUrl");
		mAsyncImageLoader.loadDrawable(imgUrl, imageView);
	}

	/**
	 * 触屏监听，点击屏幕后，直接关闭图片查看页面
	 * @return boolean
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// Any touch event that reaches the activity finishes it, not only a tap, and returning
		// true marks the event as consumed.
		finish(); 
		return true; 
	}
}
