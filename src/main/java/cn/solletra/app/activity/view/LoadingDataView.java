/*
 * Linear layout that inflates loading_anim, which holds a progress bar, as a child and hides the
 * bar once told that loading has finished. notifyLoadFinish only posts a message, and the Handler
 * created with the view makes the change on its own thread.
 */
package cn.solletra.app.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.solletra.app.activity.R;

public class LoadingDataView extends LinearLayout {

	private View mView;
	
	private ProgressBar mPbar;
	
	private LayoutParams mHeaderViewParams;
	
	private static final int WHAT_LOAD_DATA_FINISH = 1;
	
	// 加载数据监听
	public interface LoadDataListener {
		public void loadData();
	}

	public LoadingDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LoadingDataView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.loading_anim, null);
		mPbar = (ProgressBar)mView.findViewById(R.id.pulldown_header_loading);
		mHeaderViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Added at index 0, so it sits ahead of the children present when it is inserted.
		addView(mView, 0, mHeaderViewParams);
	}
	
	/**
	 * 通知 完成加载数据
	 */
	public void notifyLoadFinish() {
		// Can be called from any thread, since the view is changed only when the handler processes
		// the message.
		mUIHandler.sendEmptyMessage(WHAT_LOAD_DATA_FINISH);
	}
	
	/**
	 * Field initializers run before the constructor body, so this handler exists before initView
	 * runs. The no-argument Handler binds to the Looper of the thread that creates the view.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_LOAD_DATA_FINISH:
				// Changes the same params object passed to addView, while GONE takes the progress
				// bar out of the layout.
				mHeaderViewParams.height = 0;
				mPbar.setVisibility(View.GONE);
				break;
			}
		}
	};
}
