/*
 * Shows one poster item's details from values passed in the starting intent, with no network load
 * of its own. onCreate copies the extras into fields, fills the text views, and loads the
 * middle-size image from the server path. It also wires a radio group that swaps the text area
 * between the promotion description and a fixed no-comment message. Clicking the image opens a
 * large-image screen with the same URL. The favorite button builds a Goods from the fields and
 * saves it for a logged-in user, or else sends the user to login.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.utils.ActivityConstUtils;

public class PosterGoodsDetailActivity extends BaseActivity {
	
	private TextView mGoodsDescVsCommentTxt;
	private ImageView mLodingImg;
	private String mGoodsNo;
	private String mGoodsName;
	private String mGoodsUnit;
	private String mPromotionType;
	private String mPromotionDes;
	private String mPosterPrice;
	private String mMemberPrice;
	private String mImgPath;
	private String mScheduleNo;
	private String mPosterExpire;
	private String mImgUrl;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so they are in place when the base class's onCreate runs.
    	setContentViewId(R.layout.poster_goods_details);
    	titleId = R.string.poster;
        super.onCreate(savedInstanceState);
        TextView schedualTxtView = (TextView)findViewById(R.id.sub_head_title);
        Intent intent = getIntent();
        mScheduleNo = intent.getStringExtra("scheduleNo");
        mPosterExpire = intent.getStringExtra("posterExpire");
        // The schedule sub-header is hidden when no expire date came in, whether null or empty.
        if(mPosterExpire == null || ("").equals(mPosterExpire))
        	findViewById(R.id.sub_head).setVisibility(View.GONE);
        // These extra names match the map keys PosterGoodsListActivity builds for each goods row.
        mGoodsNo = intent.getStringExtra("data_id");
        mGoodsName = intent.getStringExtra("data_name");

        mGoodsUnit = intent.getStringExtra("goods_unit");
        mPosterPrice = intent.getStringExtra("poster_price");
        mMemberPrice = intent.getStringExtra("member_price");
        mImgPath = intent.getStringExtra("data_photo");
        mPromotionType = intent.getStringExtra("promotion_type");
        mPromotionDes = intent.getStringExtra("promotion_des");
        // Concatenation turns a null schedule number into "null". The header reads "scheduleNo
        // posterExpire".
        setTextStyle(schedualTxtView, mScheduleNo + " " + mPosterExpire, 15.0F);
        
        ImageView goodsImgView = (ImageView)findViewById(R.id.goods_img);
        goodsImgView.setOnClickListener(listener);
        // For example, server path P and photo path a.jpg give P + "middle/a.jpg". The same URL is
        // stored as the view's tag and handed to the large-image screen.
        mImgUrl = mServerPath + "middle/" + mImgPath;
        goodsImgView.setTag(mImgUrl);
        setBitmap(goodsImgView, mImgUrl);
        
        TextView goodsNoTxt = (TextView)findViewById(R.id.goods_no);
        goodsNoTxt.setText(mGoodsNo);
        TextView goodsNameTxt = (TextView)findViewById(R.id.goods_name);
        goodsNameTxt.setText(mGoodsName);
        TextView goodsUnitTxt = (TextView)findViewById(R.id.goods_unit);
        goodsUnitTxt.setText(mGoodsUnit);
        TextView posterPriceTxt = (TextView)findViewById(R.id.poster_price);
        posterPriceTxt.setText(mPosterPrice);
        TextView memberPriceTxt = (TextView)findViewById(R.id.member_price);
        memberPriceTxt.setText(mMemberPrice);
        TextView promotionTypeTxt = (TextView)findViewById(R.id.promotion_type);
        // Only the 惊爆 type gets the highlighted background and is made visible. Any other type, 快报
        // included, leaves the view as the layout defines it.
        if("惊爆".equals(mPromotionType)) {
        	promotionTypeTxt.setBackgroundResource(R.drawable.jingbao_price);
        	promotionTypeTxt.setVisibility(View.VISIBLE);
        } else if("快报".equals(mPromotionType)) {
        }
        
        mGoodsDescVsCommentTxt = (TextView)findViewById(R.id.desc_vs_comment);
        mLodingImg = (ImageView)findViewById(R.id.loading);
        // This initial state matches the goods_detail_info tab: loading image hidden and
        // description text left-aligned.
        mLodingImg.setVisibility(View.GONE);
        mGoodsDescVsCommentTxt.setGravity(Gravity.LEFT);
        mGoodsDescVsCommentTxt.setText(mPromotionDes);
        RadioGroup goodsDetailRadioGroup = (RadioGroup)findViewById(R.id.goods_detail_radio);
        goodsDetailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both tabs hide the loading image and left-align the text; only the text differs.
				switch(checkedId) {
				
				case R.id.goods_detail_info:
					mLodingImg.setVisibility(View.GONE);
					mGoodsDescVsCommentTxt.setGravity(Gravity.LEFT);
					mGoodsDescVsCommentTxt.setText(mPromotionDes);
					break;
				case R.id.goods_detail_comment:
					mLodingImg.setVisibility(View.GONE);
					mGoodsDescVsCommentTxt.setGravity(Gravity.LEFT);
					mGoodsDescVsCommentTxt.setText("暂无评论!");
					break;
				}
			}
		});
        
        TextView btnFavorite = (TextView)findViewById(R.id.btn_favorite);
        btnFavorite.setOnClickListener(listener);
	}
	
	@Override
	protected void onClickHandler(View v) {
		switch(v.getId()) {
		
		case R.id.goods_img:
			// Started from the parent activity's context as a plain activity, not through the
			// activity group.
			Intent intent = new Intent(getParent(), ActivityConstUtils.SHOW_BIG_IMG_ACTIVITY);
			intent.putExtra("imgUrl", mImgUrl);
			startActivity(intent);
			break;
		case R.id.btn_favorite:
			User user = mSpService.getCurrentUser();
			// A user counts as logged in when present and its status is anything other than "0".
			// Otherwise the login screen is shown and nothing is saved.
			if(user != null && !"0".equals(user.getStatus())) {
				String phone = user.getPhone();
				Goods goods = new Goods();
				goods.setScheduleNo(mScheduleNo);
				goods.setGoodsNo(mGoodsNo);
				goods.setGoodsName(mGoodsName);
				goods.setUnit(mGoodsUnit);
				goods.setPosterPrice(mPosterPrice);
				goods.setMemberPrice(mMemberPrice);
				// The stored photo path is the raw one from the intent, not the middle-size URL.
				goods.setPhotoPath(mImgPath);
				// Only the part of posterExpire after "-" is stored. For example, "X-Y" stores "Y";
				// a single day "X" stores "X", and no posterExpire stores none.
				String expireDateStr = mPosterExpire == null ? null : mPosterExpire.substring(mPosterExpire.indexOf('-') + 1);
				goods.setExpireDate(expireDateStr);
				goods.setPromotionType(mPromotionType);
				goods.setPromotionDes(mPromotionDes);
				addFavorite(phone, goods);
			} else {
				mLoginFilter.redirectLoginUI();
			}
			break;
		}
	}
	
}
