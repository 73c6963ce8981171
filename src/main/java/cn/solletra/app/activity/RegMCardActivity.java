/*
 * Collects a member-card registration form (name, ID card, gender, address, optional email and
 * shop), validates it, and posts it to "marketMember.do" with method=reg on a
 * HandleDataListThread. The text fields show grey placeholder text handled by
 * HolderFocusChangeListen, and validation treats a field that still equals its placeholder as
 * empty. LimitWordNumberListen caps the length of some fields. RegCardHandler gets the result,
 * hides the wait dialog and, when the code is "1", saves the returned code and the chosen shop,
 * then opens the bind-card screen and finishes.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solletra.app.activity.model.DataBean;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.DataService;
import cn.solletra.app.activity.service.LocalAreaService;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.RegMCardService;
import cn.solletra.app.activity.threads.HandleDataListThread;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.AppFactory;

import java.util.HashMap;
import java.util.Map;

public class RegMCardActivity extends BaseActivity {

	/**
	 * The placeholder strings are typed into the fields as real text, so onClickHandler compares
	 * each field with its placeholder as well as with "".
	 */
	private static final String PLACE_HOLDER_TRUE_NAME = "请输入您的姓名";

	private static final String PLACE_HOLDER_EMAIL = "请输入您的邮箱";

	private static final String PLACE_HOLDER_HOME_ADDR = "请输入您的住址";

	private static final String PLACE_HOLDER_ID_CARD = "请输入您的身份证号码";

	private RadioGroup mRadioGroup;

	private EditText mTruenameEtxt;

	private EditText mIdCardEtxt;

	private EditText mHomeAddrEtxt;

	private EditText mEmailEtxt;

	private Button mRegCardBtn;

	/**
	 * "0" is the value the listener sets for radio_male, and "1" the value for radio_female.
	 */
	private String mGender = "0";

	private DataService mRegMCardService;

	private Handler mRegCardHandler;

	/**
	 * When its tag is set, it is read as the Shop picked for registration; when the tag is null,
	 * the current shop is used.
	 */
	TextView mRegShoptxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.reg_card);
		titleId = R.string.reg_card;
		super.onCreate(savedInstanceState);
		initPrams();
		AppFactory.getInstance().saveInstance(this);
	}

	private void initPrams() {
		mRegMCardService = new RegMCardService();
		// The handler is made here during onCreate, so it belongs to the thread that runs
		// onCreate.
		mRegCardHandler = new RegCardHandler(this);
		mTruenameEtxt = (EditText) findViewById(R.id.true_name);
		mTruenameEtxt
				.setOnFocusChangeListener(new HolderFocusChangeListen(
						PLACE_HOLDER_TRUE_NAME));
		// Name is capped at 10 characters, address at 100 and email at 40; the ID card field has
		// no cap.
		mTruenameEtxt
				.addTextChangedListener(new LimitWordNumberListen(
						mTruenameEtxt, 10));
		mIdCardEtxt = (EditText) findViewById(R.id.id_card);
		mIdCardEtxt
				.setOnFocusChangeListener(new HolderFocusChangeListen(
						PLACE_HOLDER_ID_CARD));
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
		// The listener is added after the first radio child is checked, so that first check does
		// not call it and mGender keeps its "0" default.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radio_male)
							mGender = "0";
						else if (checkedId == R.id.radio_female)
							mGender = "1";
					}
				});
		mHomeAddrEtxt = (EditText) findViewById(R.id.home_addr);
		mHomeAddrEtxt
				.setOnFocusChangeListener(new HolderFocusChangeListen(
						PLACE_HOLDER_HOME_ADDR));
		mHomeAddrEtxt.addTextChangedListener(new LimitWordNumberListen(
				mHomeAddrEtxt, 100));
		mRegShoptxt = (TextView) findViewById(R.id.reg_shop);
		mRegShoptxt.setOnClickListener(listener);
		mRegShoptxt.setText(mSpService.getCurrentShop().getSiteName());
		mEmailEtxt = (EditText) findViewById(R.id.email);
		mEmailEtxt.setOnFocusChangeListener(new HolderFocusChangeListen(
				PLACE_HOLDER_EMAIL));
		mEmailEtxt.addTextChangedListener(new LimitWordNumberListen(
				mEmailEtxt, 40));
		mRegCardBtn = (Button) findViewById(R.id.reg_card);
		mRegCardBtn.setOnClickListener(this.listener);
	}

	@Override
	protected void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.reg_card:
			String truename = mTruenameEtxt.getText().toString().trim();
			String idCard = mIdCardEtxt.getText().toString().trim();
			String homeAddr = mHomeAddrEtxt.getText().toString().trim();
			String email = mEmailEtxt.getText().toString().trim();
			// Checks run in the order name, ID card, address, email. The first failure shows a
			// toast and returns before any request is built.
			if (truename.equals("") || truename.equals(PLACE_HOLDER_TRUE_NAME)) {
				showToast("请输入您的姓名");
				return;
			}
			else if (!ActivityConstUtils.isChineseCharacter(truename)) {
				showToast("姓名格式不合法,请确认名称中无字母、数字、空格及特殊字符");
				return;
			}
			if (idCard.equals("") || idCard.equals(PLACE_HOLDER_ID_CARD)) {
				showToast("请输入您的身份证号码");
				return;
			}
			else if (!ActivityConstUtils.validateIdCard(idCard)) {
				showToast("身份证号码格式不合法,请核实后重新录入");
				return;
			}
			if (homeAddr.equals("") || homeAddr.equals(PLACE_HOLDER_HOME_ADDR)) {
				showToast("请输入您的住址");
				return;
			}
			// Email is optional: an empty field or one still holding its placeholder is sent as
			// "". Any other text must pass validateEmail.
			if (!email.equals("") && !email.equals(PLACE_HOLDER_EMAIL)) {
				if (!ActivityConstUtils.validateEmail(email)) {
					showToast("邮箱格式不合法,请核实后重新录入");
					return;
				}
			}
			else {
				email = "";
			}
			String regPath = mServerPath + "marketMember.do";
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("method", "reg");
			paramsMap.put("name", truename);
			paramsMap.put("IDCard", idCard);
			paramsMap.put("gender", mGender);
			paramsMap.put("phoneNo", mSpService.getCurrentUser().getPhone());
			paramsMap.put("address", homeAddr);
			paramsMap.put("email", email);
			// siteNo is the picked shop's number if the shop text view has a tag, otherwise the
			// current shop's number.
			Object tag = mRegShoptxt.getTag();
			String shopNo = mSpService.getCurrentShop().getShopNo();
			if (tag != null)
				shopNo = ((Shop) tag).getShopNo();
			paramsMap.put("siteNo", shopNo);
			// The POST parameters are set on the service before the thread starts, because the
			// thread reads them from the service.
			mRegMCardService.setPostReqMap(paramsMap);
			regMCard(regPath);
			// The dialog is kept in mProgressDialog so that RegCardHandler can hide it when the
			// result arrives.
			mProgressDialog = showWaitBufferCircle(getParent(), "请稍等", "正在注册中...",
					true);
			break;
		case R.id.reg_shop:
			Class<?> targetActivity = SelectShopListActivity.class;
			startActivityFromChild(targetActivity.getSimpleName(), new Intent(
					group, targetActivity));
			break;
		}
	}

	private void regMCard(String path) {
		HandleDataListThread thread = new HandleDataListThread(path,
				mRegMCardService, mRegCardHandler, 6);
		thread.setActivity(this);
		thread.start();
	}

	/**
	 * Caps an EditText at limit characters by removing one character after each change that leaves
	 * the text too long.
	 */
	private static final class LimitWordNumberListen implements TextWatcher {

		private final EditText editText;

		private final int limit;

		public LimitWordNumberListen(EditText editText, int limit) {
			this.editText = editText;
			this.limit = limit;
		}

		/**
		 * 编辑框的内容发生改变之前的回调方法
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// temp keeps the sequence given before the change; afterTextChanged compares its
			// length with limit.
			temp = s;
		}

		/**
		 * 编辑框的内容发生改变以后的回调方法
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// isEdit is false only while a trim is under way; the trim moves the cursor to the end.
			if (!isEdit) {
				Editable editable = editText.getText();
				int pos = editable.length();
				Selection.setSelection(editable, pos);
			}
		}

		/**
		 * 编辑框的内容改变以后,用这个方法来处理
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// 判断这段数据的长度,如果超过限制则剪切
			if (temp.length() > limit) {
				// The character just typed (before the cursor) is cut. For example, with limit
				// 10, 11 characters become 10.
				isEdit = false;
				int cursor = Selection.getSelectionEnd(s);
				// The character before the cursor is removed. With 11 characters and the cursor at
				// 5, delete(4, 5) removes the fifth one. If the cursor is 0 or has no position,
				// the last character is removed.
				int len = cursor > 0 ? cursor : temp.length();
				s.delete(len - 1, len);
				// setText changes the text again and calls back into this watcher while isEdit is
				// still false.
				editText.setText(s);
				isEdit = true;
			}
		}

		private CharSequence temp;

		private boolean isEdit = true;
	}

	/**
	 * Acts as a placeholder: it clears the tip text when the field gains focus and puts it back,
	 * in grey, when the field loses focus empty.
	 */
	private static final class HolderFocusChangeListen implements
			View.OnFocusChangeListener {

		private final String tips;

		public HolderFocusChangeListen(String tips) {
			this.tips = tips;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editTxt = (EditText) v;
			String textValue = editTxt.getText().toString();
			// Text the user typed that matches the tip exactly is also cleared, because it can't
			// be told apart from the placeholder.
			if (hasFocus && textValue.trim().equals(tips)) {
				editTxt.setTextColor(Color.BLACK);
				editTxt.setText("");
			}
			else if (!hasFocus && textValue.trim().equals("")) {
				editTxt.setTextColor(Color.parseColor("#afafaf"));
				editTxt.setText(tips);
			}
		}
	}

	private static final class RegCardHandler extends Handler {

		private final RegMCardActivity activity;

		public RegCardHandler(RegMCardActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The wait dialog is hidden first, whatever the result.
			activity.hideWaitBufferCircle(activity.mProgressDialog);
			DataBean dataBean = (DataBean) msg.obj;
			String retCode = dataBean.getResponseCode();
			String retMsg = dataBean.getRetMsg();
			// "403" and "404" get a fixed network-failure toast, any other code except "1" shows
			// the server's message, and only "1" counts as success.
			if ("403".equals(retCode) || "404".equals(retCode)) {
				activity.showToast("网络异常,会员卡注册失败");
			}
			else if (!"1".equals(retCode)) {
				activity.showToast(retMsg);
			}
			else {
				User currentUser = activity.mSpService.getCurrentUser();
				// The result object is cast to String and stored as the user's code.
				currentUser.setCode((String) dataBean.getObj());
				activity.mSpService.saveCurrentUser(currentUser);
				Object tag = activity.mRegShoptxt.getTag();
				if (tag != null) {
					Shop currentShop = (Shop) tag;
					// 选店列表只带门店编号和名称,地市、省份从本地表补齐,否则当前门店存不下
					String cityNo = new LocalShopService(activity).getCityNoBy(currentShop.getShopNo());
					currentShop.setCityNo(cityNo);
					// If no city number is found, the province number is not set, but the shop is
					// still saved.
					if (cityNo != null) {
						currentShop.setProvinceNo(new LocalAreaService(activity).getProvinceNoBy(cityNo));
					}
					activity.mSpService.saveCurrentShop(currentShop);
					activity.mSpService.saveCommonUsedShopList(currentShop);
				}
				activity.showToast("恭喜您,会员卡注册成功!");
				// The bind-card screen is opened with extra TAB=TAB3, and this activity then
				// finishes so registration can't be sent again from it.
				Intent intent = new Intent(activity.getParent(),
						ActivityConstUtils.BIND_CARD_ACTIVITY);
				intent.putExtra("TAB", "TAB3");
				activity.startActivityFromChild(
						ActivityConstUtils.BIND_CARD_ACTIVITY.getSimpleName(),
						intent);
				activity.finish();
			}
		}
	}

}
