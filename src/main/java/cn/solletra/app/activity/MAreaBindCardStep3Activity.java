/*
 * Final step of binding a store membership card. The entered verification code is compared locally
 * with the code saved by step 2. On a match, the user's phone and the temporary card's ID card,
 * member card and shop numbers are posted to the server's updateUserState method on a background
 * thread. When the handler receives message 0 with response code "1", it updates the current shop
 * from local shop and area lookups, puts the card number on the user and saves shop, common shop
 * list and user. It then clears the temporary card info and returns to the bind-card view with a
 * TAB extra. Any other response code that passes the exception check shows an error toast.
 */
package cn.solletra.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.solletra.app.activity.model.CardInfo;
import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.ApplyCodeService;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.LocalAreaService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>绑定门店会员卡第三步<P>
 *
 */
public class MAreaBindCardStep3Activity extends BaseActivity{
	
	private EditText mVerifyCodeEditTxt;
	private ProgressDialog mProgressDialog;
	/**
	 * Carries the POST parameter map, which is replaced on each confirm click before the thread
	 * starts.
	 */
	private DataService updateUserStateService;
	private User mUser;
	/**
	 * Loaded once in onCreate; the handler and click code read these cached copies rather than
	 * re-reading storage.
	 */
	private CardInfo mTempCardInfo;
	private LocalShopService mLocalShopService;
	private LocalAreaService mLocalAreaService;

	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Dismissed before parsing, so the dialog closes on success and on failure
					// alike.
					hideWaitBufferCircle(mProgressDialog);
					DataBean dataBean  = (DataBean)msg.obj;
					String retCode = dataBean.getResponseCode();
					if(!catchExceptionCode(retCode,"绑定会员卡失败了")){
						// Only the exact string "1" counts as success.
						if("1".equals(retCode)){
							Shop shop = mSpService.getCurrentShop();
							String shopNo = mTempCardInfo.getShopNo();
							// Each shop field is overwritten only when its local lookup returns a
							// value. For example, a shop number unknown locally leaves the current
							// shop as it was, but the card number is still saved below.
							if(ActivityConstUtils.validateString(shopNo)){
								String shopName = mLocalShopService.getShopNameBy(shopNo);
								if(shopName != null){
									shop.setShopNo(shopNo);
									shop.setSiteName(shopName);
								}
								// The city lookup does not depend on the shop-name lookup
								// succeeding.
								String cityNo = mLocalShopService.getCityNoBy(shopNo);
								if(cityNo != null){
									shop.setCityNo(cityNo);
									// The province is resolved only from a city number that was
									// found.
									String provinceNo = mLocalAreaService.getProvinceNoBy(cityNo);
									if(provinceNo != null){
										shop.setProvinceNo(provinceNo);
									}
								}
							}
							mUser.setCode(mTempCardInfo.getMemberCardNo());
							mSpService.saveCurrentShop(shop);
							mSpService.saveCommonUsedShopList(shop);
							mSpService.saveCurrentUser(mUser);
							
							// Removal happens after all saves, so an exception in any save jumps
							// to the catch and leaves the temporary card info in place.
							mSpService.removeTempCardInfo();
							
							showToast("恭喜您,会员卡绑定成功!");
							//回到绑定会员卡页面视图
							Intent intent = new Intent(getParent(),ActivityConstUtils.BIND_CARD_ACTIVITY);
							// The bind-card activity receives the extra TAB with value "TAB3".
							intent.putExtra("TAB", "TAB3");
							
							startActivityFromChild(ActivityConstUtils.BIND_CARD_ACTIVITY.getSimpleName(),intent);
							
						}else{
							showToast("服务器内部发生错误,绑定会员卡失败,请联系示例客服");
						}
					}
				} catch (Exception e) {
					hideWaitBufferCircle(mProgressDialog);
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.banding_mcard_step3);
		titleId = R.string.member;
		super.onCreate(savedInstanceState);
		TextView wumartTelLbl = (TextView)findViewById(R.id.service_tel);
		String sTel = mSpService.getServiceTel();
		if(sTel != null && sTel.length()> 0){
			wumartTelLbl.setText("服务电话:"+sTel);
		}

		// 获得当前用户,临时卡信息
		mUser = mSpService.getCurrentUser();
		mTempCardInfo = mSpService.getTempCardInfo();
		
		mLocalShopService = new LocalShopService(this);
	    mLocalAreaService = new LocalAreaService(this);

		updateUserStateService = new ApplyCodeService();
		
		btnRight.setVisibility(View.INVISIBLE);
		TextView subHeadTitle = (TextView)findViewById(R.id.sub_head_title);
		setTextStyle(subHeadTitle,"绑定已有门店会员卡",15.0f);
		//*提醒用户
		TextView tipsTxt = (TextView)findViewById(R.id.verify_code_box_tips);
		// Appends the card's phone and a fixed suffix to whatever text the layout already gives
		// this view.
		tipsTxt.setText(tipsTxt.getText()+mTempCardInfo.getPhone()+"上,请注意查收");
		
		mVerifyCodeEditTxt = (EditText)findViewById(R.id.verify_code);
		
		Button btnOk = (Button)findViewById(R.id.btn_ensure);
		btnOk.setOnClickListener(listener);
	}

	@Override
	protected void onClickHandler(View v) {
		switch(v.getId()){
			case R.id.btn_ensure:
				String verifyCode = mVerifyCodeEditTxt.getText().toString();
				//*判断验证码是否合法
				if(!ActivityConstUtils.validateString(verifyCode)){
					showToast("验证码不能为空");
					return;
				}
				String savedVerifyCode = mSpService.getVerifyCode();
				// The check is purely local against the value step 2 stored; the verification code
				// is not among the parameters sent to the server.
				if(!verifyCode.equals(savedVerifyCode)){
					showToast("验证码错误");
					return;
				}
				String path = mServerPath+"member.do";
				Map<String ,String > paramsMap = new HashMap<String , String>();
				paramsMap.put("method", "updateUserState");
				// The mobile comes from the current user, while the other three values come from
				// the temporary card info.
				paramsMap.put("mobile", mUser.getPhone());
				paramsMap.put("idCardNo", mTempCardInfo.getIdCardNo());
				paramsMap.put("memberCardNo", mTempCardInfo.getMemberCardNo());
				paramsMap.put("shopNo", mTempCardInfo.getShopNo());
				// The map must be set on the service before the thread starts so the request
				// carries these parameters.
				updateUserStateService.setPostReqMap(paramsMap);
				
				HandleDataListThread updateUserStateThread = new HandleDataListThread(
						path, updateUserStateService, mUIHandler,
						0);
				updateUserStateThread.setActivity(MAreaBindCardStep3Activity.this);
				updateUserStateThread.start();
				mProgressDialog = showWaitBufferCircle(getParent(), "请稍等","正在绑定门店会员卡...", true);
				break;
		}
	}

	
}
