/*
 * Static helpers shared by the screens: Class constants for every screen, a process-wide list of
 * shop names, regex validators, date parsing and formatting, a version check against the installed
 * package, and DES encryption to a hex string. Nothing here keeps per-instance state; the
 * shop-name list is the only mutable static.
 */
package cn.solletra.app.activity.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import cn.solletra.app.activity.CommonDescriptActivity;
import cn.solletra.app.activity.CouponActivity;
import cn.solletra.app.activity.CouponDetailActivity;
import cn.solletra.app.activity.HomeActivity;
import cn.solletra.app.activity.LoginActivity;
import cn.solletra.app.activity.MAreaBindCardActivity;
import cn.solletra.app.activity.MAreaBindCardStep1Activity;
import cn.solletra.app.activity.MAreaBindCardStep2Activity;
import cn.solletra.app.activity.MAreaBindCardStep3Activity;
import cn.solletra.app.activity.MAreaUnbindCardActivity;
import cn.solletra.app.activity.MeiTongCardQuery;
import cn.solletra.app.activity.MemberUpdatePwdActivity;
import cn.solletra.app.activity.MicroBlogActivity;
import cn.solletra.app.activity.MyCouponDetailActivity;
import cn.solletra.app.activity.MyCouponListActivity;
import cn.solletra.app.activity.MyFavoriteGoodsDetailActivity;
import cn.solletra.app.activity.MyFavoriteGoodsListActivity;
import cn.solletra.app.activity.PosterActivityDetailActivity;
import cn.solletra.app.activity.PosterActivityGoodsListActivity;
import cn.solletra.app.activity.PosterGoodsCategoryActivity;
import cn.solletra.app.activity.PosterGoodsDetailActivity;
import cn.solletra.app.activity.PosterGoodsListActivity;
import cn.solletra.app.activity.PosterListActivity;
import cn.solletra.app.activity.RegisterActivity;
import cn.solletra.app.activity.RtgoTab1Entry;
import cn.solletra.app.activity.ScanActivity;
import cn.solletra.app.activity.SearchActivity;
import cn.solletra.app.activity.SetListActivity;
import cn.solletra.app.activity.SetSuggestActivity;
import cn.solletra.app.activity.ShopDetailActivity;
import cn.solletra.app.activity.ShopListActivity;
import cn.solletra.app.activity.ShowBigImgActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 界面常量与公用校验、日期、版本、加密方法
 */
public class ActivityConstUtils {

	/**
	 * Each constant is just the class literal, so screens can be referred to through one place
	 * when intents are built.
	 */
	public static final Class<?> RTGO_TAB1_ENTRY = RtgoTab1Entry.class;
	public static final Class<?> HOME_ACTIVITY = HomeActivity.class;
	public static final Class<?> LOGIN_ACTIVITY = LoginActivity.class;
	public static final Class<?> REGISTER_ACTIVITY = RegisterActivity.class;
	public static final Class<?> UPDATE_PWD_ACTIVITY = MemberUpdatePwdActivity.class;
	public static final Class<?> BIND_CARD_ACTIVITY = MAreaBindCardActivity.class;
	public static final Class<?> UNBIND_CARD_ACTIVITY = MAreaUnbindCardActivity.class;
	public static final Class<?> BIND_CARD_STEP1_ACTIVITY = MAreaBindCardStep1Activity.class;
	public static final Class<?> BIND_CARD_STEP2_ACTIVITY = MAreaBindCardStep2Activity.class;
	public static final Class<?> BIND_CARD_STEP3_ACTIVITY = MAreaBindCardStep3Activity.class;
	public static final Class<?> MEITONG_CARD_QUERY_ACTIVITY = MeiTongCardQuery.class;
	public static final Class<?> COMMON_DESC_ACTIVITY = CommonDescriptActivity.class;
	public static final Class<?> COUPON_ACTIVITY = CouponActivity.class;
	public static final Class<?> COUPON_DETAIL_ACTIVITY = CouponDetailActivity.class;
	public static final Class<?> MY_COUPON_LIST_ACTIVITY = MyCouponListActivity.class;
	public static final Class<?> MY_COUPON_DETAIL_ACTIVITY = MyCouponDetailActivity.class;
	public static final Class<?> MY_FAVORITE_GOODS_LIST_ACTIVITY = MyFavoriteGoodsListActivity.class;
	public static final Class<?> MY_FAVORITE_GOODS_DETAIL_ACTIVITY = MyFavoriteGoodsDetailActivity.class;
	public static final Class<?> POSTER_ACTIVITY_GOODS_LIST_ACTIVITY = PosterActivityGoodsListActivity.class;
	public static final Class<?> POSTER_ACTIVITY_DETAIL_ACTIVITY = PosterActivityDetailActivity.class;
	public static final Class<?> POSTER_LIST_ACTIVITY = PosterListActivity.class;
	public static final Class<?> POSTER_GOODS_CATEGORY_ACTIVITY = PosterGoodsCategoryActivity.class;
	public static final Class<?> POSTER_GOODS_LIST_ACTIVITY = PosterGoodsListActivity.class;
	public static final Class<?> POSTER_GOODS_DETAIL_ACTIVITY = PosterGoodsDetailActivity.class;
	public static final Class<?> SEARCH_ACTIVITY = SearchActivity.class;
	public static final Class<?> SHOP_LIST_ACTIVITY = ShopListActivity.class;
	public static final Class<?> SHOP_DETAIL_ACTIVITY = ShopDetailActivity.class;
	public static final Class<?> SET_LIST_ACTIVITY = SetListActivity.class;
	public static final Class<?> SET_SUGGEST_ACTIVITY = SetSuggestActivity.class;
	public static final Class<?> MICRO_BLOG_ACTIVITY = MicroBlogActivity.class;
	public static final Class<?> SHOW_BIG_IMG_ACTIVITY = ShowBigImgActivity.class;
	public static final Class<?> SCAN_ACTIVITY = ScanActivity.class;

	/** 所有门店名称,供门店名称搜索提示使用 */
	private static List<String> shopNames = new ArrayList<String>();

	public static List<String> getShopNames() {
		return shopNames;
	}

	public static void setShopNames(List<String> names) {
		// A null argument becomes a new empty list; any other list reference is stored as given.
		shopNames = names == null ? new ArrayList<String>() : names;
	}

	/** 非空校验 */
	public static boolean validateString(String str) {
		// Only null and the empty string fail; " " passes because just the length is tested.
		return str != null && str.length() > 0;
	}

	/** 手机号校验:1开头的11位数字 */
	public static boolean validateMobile(String mobile) {
		// matches requires the whole string to fit, so the second digit must be 3 to 9:
		// "13812345678" passes, while "12812345678" and any 10- or 12-digit string fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean validateEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 身份证号校验:15位数字,或17位数字加数字或X */
	public static boolean validateIdCard(String idCard) {
		// An 18-character value may end in an upper- or lower-case X; 16 digits fail, and 18
		// digits pass because the last character may also be a digit.
		return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/** 是否全部为汉字 */
	public static boolean isChineseCharacter(String str) {
		// Only the range U+4E00 to U+9FA5 counts. The + rejects the empty string, and any non-Han
		// character such as a letter or a space makes the whole check false.
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 列表行绑定在视图上的数据(CustomAdapter以视图id为键设置的tag) */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getDataSet(View v) {
		// The tag is looked up under the view's own id. This returns null when no tag was set and
		// throws ClassCastException when the tag is not a Map.
		return (Map<String, Object>) v.getTag(v.getId());
	}

	/** 按格式解析日期,无法解析时返回null */
	public static Date getDateBy(String dateStr, String pattern) {
		// Null or empty input returns null before any formatter is built.
		if (!validateString(dateStr)) {
			return null;
		}
		try {
			// A new formatter per call avoids sharing SimpleDateFormat across threads.
			// parse(String) reads from the start and ignores any text after the matched pattern.
			return new SimpleDateFormat(pattern).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getDateStrBy(Date date, String pattern) {
		// date must not be null; the result uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 截止日期早于当前日期即为过期 */
	public static boolean checkOverdue(Date endDate, Date currentDate) {
		// A null end date is never overdue, and an end equal to the current instant is not overdue
		// because before is strict.
		return endDate != null && endDate.before(currentDate);
	}

	/** 服务器版本号大于本应用的版本号时返回true */
	public static boolean compareVersion(Context context, int serverVersionCode) {
		// Strictly greater: with version code 12 installed, a server code of 12 returns false and
		// 13 returns true.
		return serverVersionCode > getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 本应用自身的包总是存在
			throw new IllegalStateException(e);
		}
	}

	/** DES加密(密钥取前8字节),结果为十六进制字符串,可直接放在URL路径中 */
	public static String encryptTextWithDES(String text, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 encoding and throws
		// InvalidKeyException when fewer are given. With PKCS5 padding the output grows to the
		// next multiple of 8, adding a full block when the input is already a multiple: 5 input
		// bytes give 8 bytes, or 16 hex chars, and 8 input bytes give 16 bytes, or 32 hex chars.
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			// b & 0xff turns the signed byte into 0 to 255, so -1 prints as "FF"; each byte yields
			// exactly two upper-case hex digits, which keeps the string URL-safe.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
