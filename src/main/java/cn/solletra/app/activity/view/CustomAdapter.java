/*
 * ListView adapter that binds each row map to views through parallel key and id arrays: the value
 * under mFrom[i] goes into the view with id mTo[i]. TextViews get text, optional font styling,
 * click-handler wiring, a link span for one view id and a promotion badge. ImageViews get a
 * resource, a bitmap, or a URL built from the configured root path. A URL is loaded through
 * AsyncImageLoader unless the no-icon preference is set. Handlers and background images come from
 * setters and apply from the next getView.
 */
package cn.solletra.app.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletra.app.activity.R;
import cn.solletra.app.activity.interfaces.ImageViewOnClickHandler;
import cn.solletra.app.activity.interfaces.TextViewOnClickHandler;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.ConfigUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class CustomAdapter extends BaseAdapter {

	/**
	 * Parallel to mFrom. The loop runs over this array's length, so mFrom needs at least as many
	 * entries.
	 */
	private int[] mTo;
	private int mResource;
	private String[] mFrom;

	private int[] mBackgroundImageIds;// 随机加载背景的图片资源

	private List<? extends Map<String, ?>> mDataList;
	private Map<String, Object> mFontMap;
	private Context mContext;

	private LayoutInflater mInflater;

	// 监听TxtView点击
	private TextViewOnClickHandler txtClickHandler;
	// 监听ImageView点击
	private ImageViewOnClickHandler imgClickHandler;

	private AsyncImageLoader mAsyncImageLoader;
	private SharedPreferencesService mSpService;

	public CustomAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to,
			Map<String, Object> fontStytes) {
		mDataList = data;
		mFrom = from;
		mTo = to;

		mFontMap = fontStytes;

		mResource = resource;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mAsyncImageLoader = AsyncImageLoader.INSTANCE;

		mSpService = SharedPreferencesService.getInstance(mContext);
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {

		View v;
		Map<String, ?> dataSet = mDataList.get(position);
		// A recycled row keeps its old children, and only the views listed in mTo are rebound
		// below.
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
		} else {
			v = convertView;
		}

		final int[] toViewIds = mTo;
		final int size = toViewIds.length;
		for (int i = 0; i < size; i++) {
			final Object data = dataSet.get(mFrom[i]);
			// A missing value becomes empty text for a TextView. An ImageView whose value is null
			// keeps whatever it showed before.
			String text = (data == null) ? "" : data.toString();

			View v1 = v.findViewById(toViewIds[i]);

			String dataId = null;
			if (v1 instanceof TextView) {

				if (txtClickHandler != null) {
					// The row map is stored under the view's own id as key, so the handler can
					// read the row back from the view.
					v1.setTag(v1.getId(), dataSet);// 增加tag
					txtClickHandler.onclickEvent((TextView) v1);
				}
				if (mFontMap != null && mFontMap.size() > 0) {

					// The defaults apply when the style map lacks a key. fontColor must hold an
					// Integer and fontSize a Float, or the casts throw ClassCastException.
					int color = Color.BLACK;
					float fontSize = 15.0f;

					if (mFontMap.containsKey("fontColor")) {
						color = (Integer) mFontMap.get("fontColor");
					}

					if (mFontMap.containsKey("fontSize")) {
						fontSize = (Float) mFontMap.get("fontSize");
					}

					((TextView) v1).setTextColor(color);
					((TextView) v1).setTextSize(fontSize);

					TextPaint tp = ((TextView) v1).getPaint();
					tp.setFakeBoldText(true);

				}
				if (v1.getId() == R.id.use_rule_desc) {
					SpannableString ss = new SpannableString(text);
					if (text.length() > 0) {
						// The span covers at most the first four chars: text "ab" gets 0..2, and
						// "abcdef" gets 0..4.
						ss.setSpan(new URLSpan(""), 0, Math.min(4, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					((TextView) v1).setText(ss);
				} else {
					((TextView) v1).setText(text);
				}

				// Looked up on the whole row and reset for each TextView bound, so the last
				// TextView in mTo order decides whether the badge shows.
				TextView promotionTag = (TextView) v.findViewById(R.id.promotion_type);
				if (promotionTag != null) {
					if ("惊爆".equals(text)) {
						promotionTag.setBackgroundResource(R.drawable.jingbao_price);
						promotionTag.setVisibility(View.VISIBLE);
						promotionTag.setText("");
					} else {
						promotionTag.setVisibility(View.GONE);
						promotionTag.setText("");
					}
				}

				if (mBackgroundImageIds != null
						&& mBackgroundImageIds.length > 0) {

					// A new random pick on every bind, so a row may change background each time it
					// is redrawn or reused.
					Random mRandom = new Random();
					int randomId = mRandom.nextInt(mBackgroundImageIds.length);
					((TextView) v1).setBackgroundDrawable(mContext
							.getResources().getDrawable(
									mBackgroundImageIds[randomId]));
				}

			} else if (v1 instanceof ImageView) {

				if (imgClickHandler != null) {

					v1.setTag(v1.getId(), dataSet);// 增加tag
					imgClickHandler.onclickEvent((ImageView) v1);
				}

				if (data instanceof Integer) {
					((ImageView) v1).setImageResource((Integer) data);
				} else if (data instanceof String) {
					// For example, text a.png gives rootpath + middle/a.png, or rootpath +
					// activity/a.png when the row's data_id starts with BL.
					String imgUrl = ConfigUtils.getRootpath() + "middle/" + text;

					dataId = (String) dataSet.get("data_id");
					if (ActivityConstUtils.validateString(dataId)
							&& dataId.startsWith("BL")) {
						imgUrl = ConfigUtils.getRootpath() + "activity/" + text;
					}

					// setViewImage looks for this plain tag, which is separate from the id-keyed
					// tag set for click handling.
					v1.setTag(imgUrl);
					this.setViewImage(v, v1, imgUrl);
				} else if (data instanceof Bitmap) {
					((ImageView) v1).setImageBitmap((Bitmap) data);
				}
			}
		}

		return v;
	}

	private void setViewImage(View v, View v1, String imgUrl) {

		// findViewWithTag also matches the view it is called on, so this returns v1 itself when
		// its tag equals imgUrl.
		ImageView imgView = (ImageView) v1.findViewWithTag(imgUrl);
		// With the no-icon flag set, no download starts.
		if (mSpService.getNoneIconFlag()) {
			imgView.setImageResource(R.drawable.empty_photo);
		} else {
			mAsyncImageLoader.loadDrawable(imgUrl, imgView);
		}

	}

	/**
	 * 监听TextView的点击
	 * 
	 * @param txtClickHandler
	 */
	public void setTextClickHandler(TextViewOnClickHandler txtClickHandler) {
		this.txtClickHandler = txtClickHandler;
	}

	/**
	 * 监听ImageView的点击
	 * 
	 * @param imgClickHandler
	 */
	public void setImgClickHandler(ImageViewOnClickHandler imgClickHandler) {
		this.imgClickHandler = imgClickHandler;
	}

	/**
	 * 设置item的背景图片资源
	 * 
	 * @param imgResourcesIds
	 */
	public void setBackGroundImageToItem(int[] imgResourcesIds) {
		this.mBackgroundImageIds = imgResourcesIds;
	}

}
