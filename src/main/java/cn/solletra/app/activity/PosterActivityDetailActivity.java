/*
 * Shows a poster activity's name, validity period, photo and description taken from the intent
 * extras. A radio group switches the text between that description and a fixed no-comments note.
 * The right title button shares the poster through a web link whose query path is DES-encrypted.
 * Tapping the photo opens the big-image screen on the same photo URL.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solletra.app.activity.interfaces.impl.ShareBtnClickListener;
import cn.solletra.app.activity.model.ShareMsgBean;
import cn.solletra.app.activity.utils.ActivityConstUtils;

/**
 * 海报活动明细介绍
 * 
 */
public class PosterActivityDetailActivity extends BaseActivity {
	
	private ImageView mLodingImg;
	private TextView mActivityDesVsCommentTxt;
	private String mActivityDes;
	private String mImgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置当前activity的布局文件
		setContentViewId(R.layout.poster_activity_details);
		// 标题名
		titleId = R.string.poster;
		// The right button and its label are set before super.onCreate, alongside the layout and
		// title.
		showRightBtn = true;
		// 设置按钮文字
		btnRightTxt = "分享海报";

		super.onCreate(savedInstanceState);

		mActivityDes = getIntent().getStringExtra("data_des_");
		String activityName = getIntent().getStringExtra("data_name");
		TextView activityTxtView = (TextView) findViewById(R.id.sub_head_title);
		TextView valiDateTxtView = (TextView) findViewById(R.id.item_txt);
		valiDateTxtView.setText(getIntent().getStringExtra("data_indate_phase_"));

		ImageView activityPhoto = (ImageView) findViewById(R.id.item_img);
		// 设置监听事件
		activityPhoto.setOnClickListener(listener);
		setTextStyle(activityTxtView, activityName, 15.0F);
		// The photo URL is the server path plus activity/ plus the photo name extra; it is kept in
		// mImgUrl for the big-image screen and set as the view tag.
		mImgUrl = mServerPath + "activity/"
				+ getIntent().getStringExtra("data_photo");
		activityPhoto.setTag(mImgUrl);
		setBitmap(activityPhoto, mImgUrl);

		String shareContent = "我在物美乐惠中发现了一张" + activityName
				+ "的超值海报,真心便宜,快来参加吧!物美乐惠App下载地址:http://app.downloads.example";
		
		// 使用DES加密
		String activityNo = getIntent().getStringExtra("data_id");
		// The detail query path built from the activity number is encrypted before it goes into
		// the share link.
		String path = "webmobile.do?method=detail&itemNo=" + activityNo + "&itemType=activity";
		String dataPath = "";
		try {
			dataPath = ActivityConstUtils.encryptTextWithDES(path, "CHANGEME");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If encryption throws, dataPath keeps its empty default and the link ends at the share/
		// segment.
		String webpageUrl = mServerPath + "share/" + dataPath;

		ShareMsgBean shareBean = new ShareMsgBean(activityName, mImgUrl,
				shareContent, webpageUrl);

		// 设置按钮点击事件
		setRightBtnHandler(new ShareBtnClickListener(getParent(), btnRight,
				shareBean));

		((RadioButton) findViewById(R.id.goods_detail_info))
				.setText("活动描述");

		mActivityDesVsCommentTxt = (TextView) findViewById(R.id.desc_vs_comment);
		mLodingImg = (ImageView) findViewById(R.id.loading);
		// The loading image stays hidden because both tabs show local text and nothing is fetched.
		mLodingImg.setVisibility(View.GONE);
		// 设置文字显示模式
		mActivityDesVsCommentTxt.setGravity(Gravity.LEFT);
		mActivityDesVsCommentTxt.setText(mActivityDes);
		RadioGroup goodsDetailRadioGroup = (RadioGroup) findViewById(R.id.goods_detail_radio);
		goodsDetailRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Either tab only swaps the text; the comment tab always shows the fixed
						// no-comments message.
						switch (checkedId) {
						case R.id.goods_detail_info:
							// 隐藏loading text,显示选中的文字
							mLodingImg.setVisibility(View.GONE);
							mActivityDesVsCommentTxt.setGravity(Gravity.LEFT);
							mActivityDesVsCommentTxt.setText(mActivityDes);
							break;
						case R.id.goods_detail_comment:
							// 隐藏loading text,显示选中的文字
							mLodingImg.setVisibility(View.GONE);
							mActivityDesVsCommentTxt.setGravity(Gravity.LEFT);
							mActivityDesVsCommentTxt.setText("暂无评论!");
							break;
						}
					}
				});

	}

	@Override
	protected void onClickHandler(View v) {

		switch (v.getId()) {
		case R.id.item_img:
			// 启动查看图片Activity
			Intent intent = new Intent(getParent(),
					ActivityConstUtils.SHOW_BIG_IMG_ACTIVITY);
			// Started with plain startActivity and the parent as context, passing the same URL the
			// photo was loaded from.
			intent.putExtra("imgUrl", mImgUrl);
			startActivity(intent);
			break;
		}
	}

}
