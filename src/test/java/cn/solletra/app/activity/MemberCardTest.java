/*
 * Covers the member area: the card home with points, barcode, notice and unbinding; a card that is
 * no longer valid; barcode sizes; the home without a card; binding a store card in three steps and
 * the ways each step can refuse; and applying for a new card with a shop picked from a list. Each
 * flow logs in with a phone and password and names the activity class it expects to land on.
 * Outcomes are checked through toasts, dialog messages, the locally stored user and shop, and the
 * member record on the fake server.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.model.Area;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.utils.BarcodeCreater;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Member homes, binding a store card, applying for a new one. */
public class MemberCardTest extends MemberTestBase {

	/**
	 * Fills in the ID card and card number, remembers the latest dialog, presses next, then waits
	 * until a different dialog appears or the screen changes. Comparing against the earlier dialog
	 * keeps a message left over from a previous try from being taken as this answer.
	 */
	private static void next(Activity step1, String idCard, String cardNo) {
		type(step1, R.id.login_name, idCard);
		type(step1, R.id.pwd, cardNo);
		AlertDialog before = dialog();
		click(step1, R.id.btn_next_step);
		waitFor(() -> dialog() != before || current() != step1);
	}

	/**
	 * Reads read_over_flag for one notice from the local database through a parameterised query,
	 * taking the first row's only column.
	 */
	private static String readFlag(String noticeId) {
		Cursor c = new RtgoDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select read_over_flag from wumart_notice where notice_id=?", new String[] { noticeId });
		c.moveToFirst();
		String flag = c.getString(0);
		c.close();
		return flag;
	}

	@Test
	public void cardHomeShowsPointsBarcodeNoticeAndUnbinds() throws Exception {
		Activity home = login("13811110001", "111111", MAreaBindCardActivity.class);
		// Points are loaded after the screen opens, so the text is awaited before anything else is
		// checked.
		waitFor(() -> text(home, R.id.card_content).equals("积分：1200"));
		assertEquals("欢迎:13811110001|10012005", text(home, R.id.sub_head_title) + "|" + text(home, R.id.card_code));
		Bitmap code = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.card_code_img)).getDrawable()).getBitmap();
		assertEquals(450, code.getWidth());

		assertEquals("会员积分兑换说明", text(home, R.id.member_notice));
		// The unread badge is visible until the notice is opened; the notice's local flag then
		// turns to "1" and the badge becomes INVISIBLE on return.
		assertEquals(View.VISIBLE, home.findViewById(R.id.unreaded_count).getVisibility());
		click(home, R.id.notice_board_container);
		Activity detail = current();
		assertTrue(String.valueOf(detail), detail instanceof NoticeDetailActivity);
		assertTrue(text(detail, R.id.notice_content).startsWith("会员卡积分满500分"));
		assertEquals("1", readFlag("102"));
		click(detail, R.id.btn_left);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.unreaded_count).getVisibility());

		click(home, R.id.card_introduce);
		assertEquals("会员卡说明", text(current(), R.id.common_desc_title));
		click(current(), R.id.btn_left);

		click(home, R.id.update_integral);
		waitFor(() -> text(home, R.id.card_content).equals("积分：1200"));
		click(home, R.id.remove_bingding);
		// Confirming the unbind sends the user to the screen without a card, and the card code
		// becomes "-2" both locally and in the server's member record.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> current() instanceof MAreaUnbindCardActivity);
		assertEquals("解除会员卡绑定成功", lastToast());
		assertEquals("-2", sp.getCurrentUser().getCode());
		assertEquals("-2", member("13811110001").optString("cardNo"));
	}

	@Test
	public void invalidCardShowsRebindLink() {
		Activity home = login("13700137000", "666666", MAreaBindCardActivity.class);
		// For a card that is no longer valid, the barcode image is GONE and a link back to binding
		// step 1 is shown.
		waitFor(() -> text(home, R.id.card_content).equals("您当前的会员卡已经失效,请重新绑定."));
		assertEquals(View.GONE, home.findViewById(R.id.card_code_img).getVisibility());
		assertEquals("重新绑定会员卡>>", text(home, R.id.rebinding_link));
		click(home, R.id.rebinding_link);
		assertTrue(String.valueOf(current()), current() instanceof MAreaBindCardStep1Activity);
	}

	@Test
	public void barcodeHasTheSizeAsked() {
		// The content is drawn at 450×90 with the last flag false.
		Bitmap plain = BarcodeCreater.creatBarcode(RuntimeEnvironment.getApplication(), "10012001", 450, 90, false);
		assertEquals("450x90", plain.getWidth() + "x" + plain.getHeight());
		int black = 0;
		// The middle row (y = 45) is sampled; a count strictly between 50 and 400 of the 450
		// pixels shows both bars and gaps were drawn, ruling out an all-white or all-black image.
		for (int x = 0; x < 450; x++) {
			black += plain.getPixel(x, 45) == Color.BLACK ? 1 : 0;
		}
		assertTrue(black > 50 && black < 400);
		// With the last flag true the bitmap is 120 pixels high, 30 more than the 90 asked, while
		// empty content gives null.
		assertEquals(120, BarcodeCreater.creatBarcode(RuntimeEnvironment.getApplication(), "10012001", 450, 90, true).getHeight());
		assertNull(BarcodeCreater.creatBarcode(RuntimeEnvironment.getApplication(), "", 450, 90, false));
	}

	@Test
	public void homeWithoutCardLinks() {
		Activity home = login("13900139000", "888888", MAreaUnbindCardActivity.class);
		assertEquals("欢迎:13900139000|会员积分兑换说明", text(home, R.id.sub_head_title) + "|" + text(home, R.id.member_notice));
		// The apply button only answers with a toast here; the links that follow each open a
		// description screen whose title is checked before returning.
		clickToast(home, R.id.reg_card, "敬请期待!");
		click(home, R.id.bind_card_intro);
		assertEquals("绑定会员卡说明", text(current(), R.id.common_desc_title));
		click(current(), R.id.btn_left);
		click(home, R.id.reg_card_intro);
		assertEquals("申请会员卡说明", text(current(), R.id.common_desc_title));
		click(current(), R.id.btn_left);
		click(home, R.id.notice_board_container);
		assertEquals("会员积分兑换说明", text(current(), R.id.notice_title));
		click(current(), R.id.btn_left);
		click(home, R.id.bind_card);
		assertTrue(String.valueOf(current()), current() instanceof MAreaBindCardStep1Activity);
	}

	@Test
	public void bindCardWithOtherPhoneThroughThreeSteps() throws Exception {
		click(login("13933330003", "333333", MAreaUnbindCardActivity.class), R.id.bind_card);
		// Card 10012003 carries a phone other than the user's, so a question dialog comes first;
		// confirming it leads to step 2, where that card phone is entered.
		next(current(), "110101199003030033", "10012003");
		assertEquals("您要绑定的手机号与您会员卡中的手机号不一致,是否继续绑定？", message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE);
		Activity step2 = current();
		assertTrue(String.valueOf(step2), step2 instanceof MAreaBindCardStep2Activity);
		type(step2, R.id.card_phone, "13600136000");
		click(step2, R.id.btn_next_step);
		waitFor(() -> current() instanceof MAreaBindCardStep3Activity);
		Activity step3 = current();
		assertEquals("验证码已经发送到13600136000上,请注意查收", text(step3, R.id.verify_code_box_tips));
		// The code the flow stored in SharedPreferences is typed back, so the test never needs the
		// SMS.
		type(step3, R.id.verify_code, sp.getVerifyCode());
		click(step3, R.id.btn_ensure);
		waitFor(() -> current() instanceof MAreaBindCardActivity);
		assertEquals("恭喜您,会员卡绑定成功!", lastToast());
		assertEquals("10012003", sp.getCurrentUser().getCode());
		Shop shop = sp.getCurrentShop();
		// After binding, the current shop is the card's store, given as province, city, shop
		// number and name.
		assertEquals("6|31|3101|滨江道店", shop.getProvinceNo() + "|" + shop.getCityNo() + "|" + shop.getShopNo() + "|" + shop.getSiteName());
		assertEquals("10012003", member("13933330003").optString("cardNo"));
		waitFor(() -> text(current(), R.id.card_content).equals("积分：45"));
	}

	@Test
	public void bindingStepDecisions() {
		click(login("13944440004", "444444", MAreaUnbindCardActivity.class), R.id.bind_card);
		Activity step1 = current();
		// Step 1 checks in this order: empty ID, malformed ID, empty card number, then the
		// server's answers for an unknown card (10012009) and an ID not matching card 10012002.
		clickToast(step1, R.id.btn_next_step, "身份证号码不能为空");
		type(step1, R.id.login_name, "12345");
		clickToast(step1, R.id.btn_next_step, "身份证号码格式不合法");
		type(step1, R.id.login_name, "110101199504040044");
		clickToast(step1, R.id.btn_next_step, "会员卡号不能为空");
		next(step1, "110101197009090099", "10012009");
		assertEquals("您申请绑定的会员卡号无效", message(dialog()));
		next(step1, "110101199003030033", "10012002");
		assertEquals("您录入的身份证号与您会员卡中的身份证号不一致.", message(dialog()));

		// a card phone unlike the user's: "暂不绑定" drops the card, "继续绑定" asks for the card phone
		next(step1, "110101199003030033", "10012003");
		press(AlertDialog.BUTTON_NEGATIVE);
		// Choosing not to bind clears the card number held in the temporary card info.
		assertNull(sp.getTempCardInfo().getMemberCardNo());
		next(step1, "110101199003030033", "10012003");
		press(AlertDialog.BUTTON_POSITIVE);
		Activity step2 = current();
		clickToast(step2, R.id.btn_next_step, "手机号不能为空");
		// A 7-digit phone fails the format check; the user's own phone then passes it but does not
		// match the card's phone.
		type(step2, R.id.card_phone, "1360013");
		clickToast(step2, R.id.btn_next_step, "手机号格式不合法");
		type(step2, R.id.card_phone, "13944440004");
		click(step2, R.id.btn_next_step);
		assertEquals("您录入的手机号与您会员卡中的手机号不一致。", message(dialog()));
		click(step2, R.id.btn_left);

		// no phone on the card: the code goes to the user's phone
		next(step1, "110101199504040044", "10012004");
		assertEquals("您的会员卡中未绑定手机号，请尽快到办理会员卡门店完善会员信息补填手机号", message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> current() instanceof MAreaBindCardStep3Activity);
		Activity step3 = current();
		assertEquals("验证码已经发送到13944440004上,请注意查收", text(step3, R.id.verify_code_box_tips));
		clickToast(step3, R.id.btn_ensure, "验证码不能为空");
		// Prefixing "x" makes the entered code differ from the stored one, giving the error toast.
		type(step3, R.id.verify_code, "x" + sp.getVerifyCode());
		clickToast(step3, R.id.btn_ensure, "验证码错误");
		click(step3, R.id.btn_left);

		// the same phone as the user's: the code is asked at once, and not twice a minute
		type(step1, R.id.login_name, "11010119850202002x");
		type(step1, R.id.pwd, "10012002");
		clickToast(step1, R.id.btn_next_step, "您申请验证码过于频繁,请稍后再试...");
	}

	@Test
	public void newCardWithShopPickedFromList() throws Exception {
		login("13955550005", "555555", MAreaUnbindCardActivity.class);
		// The application screen is opened directly, after login left the user on the screen
		// without a card.
		Activity reg = open(RegMCardActivity.class);
		type(reg, R.id.true_name, "张三");
		type(reg, R.id.id_card, "110101199208080088");
		type(reg, R.id.home_addr, "北京市丰台区蒲黄榆路1号");
		click(reg, R.id.reg_shop);
		Activity select = current();
		assertTrue(String.valueOf(select), select instanceof SelectShopListActivity);
		// province → its cities → the first city's shops, from the local tables
		Spinner provinces = (Spinner) select.findViewById(R.id.province_spinner_list);
		Spinner cities = (Spinner) select.findViewById(R.id.city_spinner_list);
		ListView list = (ListView) select.findViewById(R.id.list_view);
		assertEquals("北京市|丰台区|玉蜓桥店", ((Area) provinces.getSelectedItem()).getCityName() + "|"
				+ ((Area) cities.getSelectedItem()).getCityName() + "|" + ((Shop) list.getItemAtPosition(0)).getSiteName());
		// another province's first city, at the same position, lists its own shops
		provinces.setSelection(1);
		idle();
		assertEquals("天津市|和平区|滨江道店", ((Area) provinces.getSelectedItem()).getCityName() + "|"
				+ ((Area) cities.getSelectedItem()).getCityName() + "|" + ((Shop) list.getItemAtPosition(0)).getSiteName());
		// A keyword search narrows the list to exactly one shop; clicking its panel returns to the
		// form with that shop's name filled in.
		type(select, R.id.search_keyword, "五道口");
		click(select, R.id.btn_query);
		assertEquals(1, list.getCount());
		list.getChildAt(0).findViewById(R.id.shop_list_item_panel).performClick();
		idle();
		assertEquals(reg, current());
		assertEquals("五道口店", text(reg, R.id.reg_shop));

		// Registering issues card 10012010 for the chosen shop, stored both locally and in the
		// server's member record.
		click(reg, R.id.reg_card);
		waitFor(() -> current() instanceof MAreaBindCardActivity);
		assertEquals("恭喜您,会员卡注册成功!", lastToast());
		assertEquals("10012010", sp.getCurrentUser().getCode());
		Shop shop = sp.getCurrentShop();
		assertEquals("4|15|1508|五道口店", shop.getProvinceNo() + "|" + shop.getCityNo() + "|" + shop.getShopNo() + "|" + shop.getSiteName());
		assertEquals("10012010", member("13955550005").optString("cardNo"));
	}

	@Test
	public void newCardFieldChecksAndServerRefusal() {
		login("13900139000", "888888", MAreaUnbindCardActivity.class);
		Activity reg = open(RegMCardActivity.class);
		// Before any choice the form shows 玉蜓桥店 as the shop.
		assertEquals("玉蜓桥店", text(reg, R.id.reg_shop));
		clickToast(reg, R.id.reg_card, "请输入您的姓名");
		// Fields are checked in order: name, then ID card, then address, then e-mail; a Latin name
		// fails the name check.
		type(reg, R.id.true_name, "Zhang");
		clickToast(reg, R.id.reg_card, "姓名格式不合法,请确认名称中无字母、数字、空格及特殊字符");
		type(reg, R.id.true_name, "李四");
		clickToast(reg, R.id.reg_card, "请输入您的身份证号码");
		type(reg, R.id.id_card, "11010119");
		clickToast(reg, R.id.reg_card, "身份证号码格式不合法,请核实后重新录入");
		type(reg, R.id.id_card, "110101198001010011");
		clickToast(reg, R.id.reg_card, "请输入您的住址");
		type(reg, R.id.home_addr, "北京市海淀区");
		type(reg, R.id.email, "li@");
		clickToast(reg, R.id.reg_card, "邮箱格式不合法,请核实后重新录入");
		type(reg, R.id.email, "li@example.com");
		// With every field valid, the server still refuses because this ID card already has a
		// member card.
		clickToast(reg, R.id.reg_card, "该身份证号码已办理过会员卡");
	}
}
