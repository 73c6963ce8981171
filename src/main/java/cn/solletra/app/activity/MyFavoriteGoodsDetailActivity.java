/*
 * Shows one favorite goods item from the values passed in the starting intent, with the header's
 * right button hidden. Two radio tabs swap a shared text view between the promotion description
 * and a fixed no-comments message. The loading image and the delete area are hidden throughout.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

public class MyFavoriteGoodsDetailActivity extends BaseActivity {
	
	private ImageView mLodingImg;

	private TextView mGoodsDescVsCommentTxt;

	private String mPromotionDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.my_favorite_goods_details);
		titleId = R.string.myfavorite;
		super.onCreate(savedInstanceState);
		
		btnRight.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		String posterExpire = intent.getStringExtra("posterExpire");
		String goodsName = intent.getStringExtra("goodsName");
		String goodsUnit = intent.getStringExtra("goodsUnit");
		String posterPrice = intent.getStringExtra("posterPrice");
		String memberPrice = intent.getStringExtra("memberPrice");
		String imgPath = intent.getStringExtra("goodsPhoto");
		String goodsNo = getIntent().getStringExtra("goodsNo");
		String promotionType = intent.getStringExtra("promotionType");

		mPromotionDes = intent.getStringExtra("promotionDes");

		ImageView goodsImgView = (ImageView) findViewById(R.id.goods_img);
		// The image URL is the server path plus "middle/" plus the photo path from the intent, and
		// it is also stored as the view's tag before setBitmap loads it.
		String imgUrl = mServerPath + "middle/" + imgPath;
		goodsImgView.setTag(imgUrl);
		setBitmap(goodsImgView, imgUrl);

		TextView goodsNoTxt = (TextView) findViewById(R.id.goods_no);
		goodsNoTxt.setText(goodsNo);

		TextView goodsNameTxt = (TextView) findViewById(R.id.goods_name);
		goodsNameTxt.setText(goodsName);

		TextView goodsUnitTxt = (TextView) findViewById(R.id.goods_unit);
		goodsUnitTxt.setText(goodsUnit);

		TextView posterPriceTxt = (TextView) findViewById(R.id.poster_price);
		posterPriceTxt.setText(posterPrice);

		TextView memberPriceTxt = (TextView) findViewById(R.id.member_price);
		memberPriceTxt.setText(memberPrice);

		TextView promotionTypeTxt = (TextView) findViewById(R.id.promotion_type);
		// Only this promotion type sets a background and makes the label visible. The other value
		// listed does nothing, and any other type leaves the label as the layout defines it.
		if ("惊爆".equals(promotionType)) {
		    promotionTypeTxt.setBackgroundResource(R.drawable.jingbao_price);
		    promotionTypeTxt.setVisibility(TextView.VISIBLE);
		} else if ("快报".equals(promotionType)) {
		}

		TextView expireDateTxt = (TextView) findViewById(R.id.expire_date);
		expireDateTxt.setText(posterExpire);

		mGoodsDescVsCommentTxt = (TextView) findViewById(R.id.desc_vs_comment);
		mLodingImg = (ImageView) findViewById(R.id.loading);
		mLodingImg.setVisibility(View.GONE);

		// The description is shown at start because the radio listener is registered later and
		// does not fire for the layout's initial state.
		mGoodsDescVsCommentTxt.setGravity(Gravity.LEFT);
		mGoodsDescVsCommentTxt.setText(mPromotionDes);
		
		findViewById(R.id.layout_del).setVisibility(View.GONE);

		RadioGroup goodsDetailRadioGroup = (RadioGroup) findViewById(R.id.goods_detail_radio);
		goodsDetailRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						
						// Both tabs reuse mGoodsDescVsCommentTxt and hide the loading image, so
						// switching tabs only replaces its text.
						switch (checkedId) {
						case R.id.goods_detail_info: // 点击商品信息
							mLodingImg.setVisibility(View.GONE);
							mGoodsDescVsCommentTxt.setGravity(Gravity.LEFT);
							mGoodsDescVsCommentTxt.setText(mPromotionDes);
							break;
						case R.id.goods_detail_comment: // 点击用户评论
							mLodingImg.setVisibility(View.GONE);
							mGoodsDescVsCommentTxt.setGravity(Gravity.LEFT);
							mGoodsDescVsCommentTxt.setText("暂无评论!");
							break;
						default:
							break;
						}
					}

				});

	}

	/**
	 * The body is empty, so clicks routed here have no effect on this screen.
	 */
	@Override
	protected void onClickHandler(View v) {
	}
}
