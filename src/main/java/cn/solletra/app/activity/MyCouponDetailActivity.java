/*
 * Shows one coupon from values passed as intent extras: its name, price, end date and number, a
 * server image, and a barcode built from the coupon number. A radio group switches one shared text
 * view between the coupon rule and a fixed no-comments message. The loading image stays hidden in
 * every state.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solletra.app.activity.utils.BarcodeCreater;

public class MyCouponDetailActivity extends BaseActivity {

    private ImageView mLodingImg;
    private TextView mCouponRuleVsCommentTxt;
    /**
     * Kept as a field so the radio listener can show the rule again after switching away from it.
     */
    private String mCouponRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.my_coupon_details);
        titleId = R.string.my_coupon;

        super.onCreate(savedInstanceState);

        btnRight.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();

        String couponNo = intent.getStringExtra("couponNo");
        String couponName = intent.getStringExtra("couponName");
        String couponPrice = intent.getStringExtra("couponPrice");
        String couponPhotoPath = intent.getStringExtra("couponPhoto");
        String expireDate = intent.getStringExtra("expireDate");
        mCouponRule = intent.getStringExtra("couponRule");

        ImageView couponImgView = (ImageView) findViewById(R.id.coupon_photo);

        // For a photo path "a.jpg", the URL is mServerPath followed by "middle/a.jpg".
        String imgUrl = mServerPath + "middle/" + couponPhotoPath;

        // The tag is set to the same URL that setBitmap is then called with.
        couponImgView.setTag(imgUrl);
        setBitmap(couponImgView, imgUrl);

        TextView couponNameTxt = (TextView) findViewById(R.id.coupon_name);
        couponNameTxt.setText(couponName);

        TextView couponPriceTxt = (TextView) findViewById(R.id.coupon_price);
        couponPriceTxt.setText(couponPrice);

        TextView expireDateTxt = (TextView) findViewById(R.id.expire_date);
        expireDateTxt.setText(expireDate);

        ImageView couponCodeImg = (ImageView) findViewById(R.id.coupon_code_img);
        // The barcode is drawn 450 by 120 from the coupon number, which is also shown as text
        // below it.
        Bitmap bitmap = BarcodeCreater.creatBarcode(mContext, couponNo, 450, 120, false);
        couponCodeImg.setImageBitmap(bitmap);

        TextView couponNoTxt = (TextView) findViewById(R.id.coupon_no);
        couponNoTxt.setText(couponNo);

        RadioButton radioGoodsDetail = (RadioButton) findViewById(R.id.goods_detail_info);

        // The first radio option is relabelled for the coupon rule.
        radioGoodsDetail.setText("规则描述");

        mCouponRuleVsCommentTxt = (TextView) findViewById(R.id.desc_vs_comment);

        mLodingImg = (ImageView) findViewById(R.id.loading);
        // This starting state matches the goods_detail_info branch, so the rule is visible before
        // any option is chosen.
        mLodingImg.setVisibility(View.GONE);

        mCouponRuleVsCommentTxt.setGravity(Gravity.LEFT);
        mCouponRuleVsCommentTxt.setText(mCouponRule);

        RadioGroup goodsDetailRadioGroup = (RadioGroup) findViewById(R.id.goods_detail_radio);
        goodsDetailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both options hide the loading image and set left gravity; only the text differs,
                // and any other id changes nothing.
                switch (checkedId) {
                case R.id.goods_detail_info:
                    mLodingImg.setVisibility(View.GONE);
                    mCouponRuleVsCommentTxt.setGravity(Gravity.LEFT);
                    mCouponRuleVsCommentTxt.setText(mCouponRule);
                    break;
                case R.id.goods_detail_comment:
                    mLodingImg.setVisibility(View.GONE);
                    mCouponRuleVsCommentTxt.setGravity(Gravity.LEFT);

                    mCouponRuleVsCommentTxt.setText("暂无评论!");
                    break;
                default:
                    break;
                }

            }

        });

    }

    @Override
    protected void onClickHandler(View v) {
    }

}
