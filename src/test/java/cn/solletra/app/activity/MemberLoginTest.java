/*
 * Drives the member screens from the login screen through the MemberTestBase helpers. start
 * launches the app and sets sp; login types the credentials and waits for the next screen class;
 * clickToast clears the recorded toasts before clicking, so each expected message has to come from
 * that click. Results are read back from preferences through sp and from the server's member
 * records through member(phone). Tests that send a throttled request twice call clearRequestLimits
 * in between, because the once-a-minute limit lives in a singleton.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;

import org.junit.Test;

/** Login, service phone, password retrieval, registration, password change, prepaid card. */
public class MemberLoginTest extends MemberTestBase {

	@Test
	public void loginSavesUserAndFirstShopAndOpensCardHome() {
		// A card holder lands on the card-bound home. The user's first shop becomes the current
		// shop and also heads the frequent-shop list.
		login("13800138000", "123456", MAreaBindCardActivity.class);
		User user = sp.getCurrentUser();
		// Joining phone, password, status and code into one string lets a single assertion show
		// which field differs.
		assertEquals("13800138000|123456|1|10012001", user.getPhone() + "|" + user.getPwd() + "|" + user.getStatus() + "|" + user.getCode());
		Shop shop = sp.getCurrentShop();
		assertEquals("4|15|1502|双榆树店", shop.getProvinceNo() + "|" + shop.getCityNo() + "|" + shop.getShopNo() + "|" + shop.getSiteName());
		assertEquals("1502", sp.getCommonUsedShopList().get(0).getShopNo());
	}

	@Test
	public void loginChecksAndRoutesByTheAnswer() throws Exception {
		Activity login = start();
		// The checks come in a fixed order: empty phone, malformed phone, empty password, then a
		// wrong password, which only the server's answer rejects.
		clickToast(login, R.id.btn_login, "手机号不能为空");
		type(login, R.id.login_name, "2380013800");
		clickToast(login, R.id.btn_login, "手机号格式不合法");
		type(login, R.id.login_name, "13800138000");
		clickToast(login, R.id.btn_login, "密码不能为空");
		type(login, R.id.pwd, "000000");
		clickToast(login, R.id.btn_login, "手机号或密码错误");
		// A rejected login leaves no user stored.
		assertEquals(null, sp.getCurrentUser());

		// "-2": registered without a card; no first shop gives the default shop. The password
		// reaches the server as typed, reserved URL characters too.
		member("13900139000").put("password", "8&8+8#8");
		type(login, R.id.login_name, "13900139000");
		type(login, R.id.pwd, "8&8+8#8");
		click(login, R.id.btn_login);
		// Code "-2" routes to the screen without a card rather than the card-bound one.
		waitFor(() -> current() instanceof MAreaUnbindCardActivity);
		assertEquals("-2", sp.getCurrentUser().getCode());
		// 1313 is the default shop given when the answer has no first shop.
		assertEquals("1313", sp.getCurrentShop().getShopNo());
	}

	@Test
	public void updateTelShowsAndSavesServicePhone() {
		Activity login = start();
		click(login, R.id.update_tel);
		// The fetched number is shown after a label and also stored in preferences.
		waitFor(() -> text(login, R.id.service_tel).equals("技术支持:400-810-6655"));
		assertEquals("400-810-6655", sp.getServiceTel());
	}

	@Test
	public void retrievePwdOncePerMinute() {
		Activity login = start();
		clickToast(login, R.id.retrieve_pwd, "手机号不能为空");
		type(login, R.id.login_name, "13800138000");
		// The first request is answered. A second one within the minute gets the "please wait"
		// toast instead of a new request.
		clickToast(login, R.id.retrieve_pwd, "密码已经发送到13800138000上,请注意查收。");
		clickToast(login, R.id.retrieve_pwd, "请耐心等候,无须重复请求...");
		// Clearing the limit lets the unregistered-number check run without waiting a minute.
		clearRequestLimits();
		type(login, R.id.login_name, "13312340000");
		clickToast(login, R.id.retrieve_pwd, "该手机号尚未注册");
	}

	@Test
	public void registerWithVerifyCodeOpensHomeWithoutCard() throws Exception {
		click(start(), R.id.btn_register);
		Activity reg = current();
		assertTrue(String.valueOf(reg), reg instanceof RegisterActivity);
		type(reg, R.id.login_name, "13312345678");
		clickToast(reg, R.id.btn_get_verify_code, "验证码已经发送到您所填写的手机号上，请注意查收。");
		// On this screen R.id.pwd is the verify-code field, fed with the code the app saved when
		// it got the send answer.
		type(reg, R.id.pwd, sp.getVerifyCode());
		// Ticking the poster box makes an email required, as the checks in the next test show.
		click(reg, R.id.is_accept_poster);
		type(reg, R.id.email, "a+b@example.com");
		click(reg, R.id.btn_register);
		waitFor(() -> current() instanceof MAreaUnbindCardActivity);
		assertEquals("注册成功.", lastToast());
		User user = sp.getCurrentUser();
		assertEquals("13312345678|1|-2", user.getPhone() + "|" + user.getStatus() + "|" + user.getCode());
		// The password stored locally must match the one the server recorded for the new member.
		assertEquals(user.getPwd(), member("13312345678").optString("password"));
		// The "+" in the email reaches the server unchanged.
		assertEquals("a+b@example.com", member("13312345678").optString("email"));
	}

	@Test
	public void registerVerifyCodeChecks() {
		click(start(), R.id.btn_register);
		Activity reg = current();
		clickToast(reg, R.id.btn_get_verify_code, "手机号不能为空");
		type(reg, R.id.login_name, "1331234");
		clickToast(reg, R.id.btn_get_verify_code, "手机号格式不合法");
		type(reg, R.id.login_name, "13800138000");
		// The rejected registered number still starts the one-minute limit, so the very next
		// request is refused as a repeat.
		clickToast(reg, R.id.btn_get_verify_code, "手机号已注册，请用其他手机号注册.");
		clickToast(reg, R.id.btn_get_verify_code, "请耐心等候,无须重复请求...");

		type(reg, R.id.login_name, "13312345679");
		// The register checks run in this order: empty code, no code ever requested, code
		// mismatch, email required once the box is ticked, email format, and finally the server's
		// refusal of a registered number.
		clickToast(reg, R.id.btn_register, "验证码不能为空");
		type(reg, R.id.pwd, "123456");
		clickToast(reg, R.id.btn_register, "请点击获取验证码按钮申请验证码");
		// Saving a code directly stands in for a request that never succeeded, so the comparison
		// with the typed code is reached.
		sp.saveVerifyCode("654321");
		clickToast(reg, R.id.btn_register, "手机号与验证码不匹配");
		type(reg, R.id.pwd, "654321");
		click(reg, R.id.is_accept_poster);
		clickToast(reg, R.id.btn_register, "请输入邮箱");
		type(reg, R.id.email, "a@b");
		clickToast(reg, R.id.btn_register, "邮箱格式不合法,请重新输入");
		type(reg, R.id.email, "a@example.com");
		type(reg, R.id.login_name, "13900139000");
		clickToast(reg, R.id.btn_register, "注册失败,此手机号已经被注册过.");
	}

	@Test
	public void updatePwdSavesNewPassword() throws Exception {
		login("13822220002", "222222", MAreaUnbindCardActivity.class);
		// The current screen's grandparent holds the tab bar, and its fourth tab leads to the
		// settings list that has update_pwd.
		click(current().getParent().getParent(), R.id.radio_button4);
		click(current(), R.id.update_pwd);
		Activity update = current();
		type(update, R.id.old_pwd, "222222");
		// Reserved URL characters in the new password must be stored exactly, both locally and on
		// the server.
		type(update, R.id.new_pwd, "ab&c+1#2");
		type(update, R.id.new_pwd_again, "ab&c+1#2");
		clickToast(update, R.id.btn_ensure, "修改密码成功，请妥善保管。");
		assertEquals("ab&c+1#2", sp.getCurrentUser().getPwd());
		assertEquals("ab&c+1#2", member("13822220002").optString("password"));
		// A successful change returns to the settings list.
		assertTrue(current() instanceof SetListActivity);
	}

	@Test
	public void updatePwdChecks() {
		login("13800138000", "123456", MAreaBindCardActivity.class);
		Activity update = open(MemberUpdatePwdActivity.class);
		clickToast(update, R.id.btn_ensure, "旧密码不能为空。");
		type(update, R.id.old_pwd, "111111");
		clickToast(update, R.id.btn_ensure, "新密码不能为空。");
		type(update, R.id.new_pwd, "12345");
		// A 5-character password fails the 6 to 20 length rule, and "123456" passes it.
		clickToast(update, R.id.btn_ensure, "新密码必须在6-20个字符之间");
		type(update, R.id.new_pwd, "123456");
		clickToast(update, R.id.btn_ensure, "确认新密码不能为空。");
		type(update, R.id.new_pwd_again, "123457");
		// The wrong old password is reported before the unequal confirmation, so the old password
		// is checked first.
		clickToast(update, R.id.btn_ensure, "旧密码错误，请重新输入。");
		type(update, R.id.old_pwd, "123456");
		clickToast(update, R.id.btn_ensure, "两次新密码必须一致。");
		type(update, R.id.new_pwd_again, "123456");
		// With everything else valid, a new password equal to the old one is refused.
		clickToast(update, R.id.btn_ensure, "新密码和旧密码一样。");
	}

	@Test
	public void prepaidCardBalanceFromHomeCell() {
		// The login screen's right button opens the home page without logging in, and home cell 2
		// opens the prepaid card query.
		click(start(), R.id.btn_right);
		Activity query = clickCell((HomeActivity) current(), 2);
		assertTrue(query instanceof MeiTongCardQuery);
		clickToast(query, R.id.btn_query, "美通卡卡号不能为空");
		type(query, R.id.verify_code, "6200000000000000");
		// A 16-digit number can still fail the card-number check.
		clickToast(query, R.id.btn_query, "卡号不正确");
		type(query, R.id.verify_code, "6200001234567890");
		click(query, R.id.btn_query);
		waitFor(() -> text(query, R.id.card_balance).equals("余额：356.50元"));
		// Status and expiry come back from the same query as the balance.
		assertEquals("状态：正常|有效期至：2027-12-31", text(query, R.id.card_valid) + "|" + text(query, R.id.card_expiredate));
		click(query, R.id.update_tel);
		// The same number is fetched here, shown after this screen's own label and stored in the
		// same preference.
		waitFor(() -> text(query, R.id.service_tel).equals("服务电话:400-810-6655"));
		assertEquals("400-810-6655", sp.getServiceTel());
	}
}
