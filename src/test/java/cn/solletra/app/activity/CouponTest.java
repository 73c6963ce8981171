package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.MyCouponService;
import cn.solletra.app.activity.service.MyFavoriteGoodsService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.ConfigUtils;
import cn.solletra.app.activity.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Coupons, my coupons, my favourites and sharing, against the stand-in server. */
public class CouponTest extends AppTestBase {

	private static final String BUYER = "13700001111";
	private static final String MEMBER = "13911112222";

	/** Opens the screen in the group as HomeActivity's cell does. */
	private static Activity open(Class<?> clazz) {
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		group.startActivityFromChild(clazz.getSimpleName(), new Intent(group, clazz));
		idle();
		return current();
	}

	private static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickIn(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	private static ListView couponList(Activity activity) {
		return ((CouponActivity) activity).mListView;
	}

	private static ListView myCouponList() {
		return (ListView) current().findViewById(R.id.list_view);
	}

	private static String query(String sql, String... args) {
		SQLiteDatabase db = new RtgoDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		db.close();
		return sb.toString();
	}


	private static void saveCoupon(String no, String code, String name, String end) {
		Goods coupon = new Goods();
		coupon.setCouponCode(code);
		coupon.setGoodsNo(code);
		coupon.setGoodsName(name);
		coupon.setCouponPrice("5元");
		coupon.setPhotoPath(code + ".jpg");
		coupon.setRuleDescript(name + "的规则");
		coupon.setCouponNo(no);
		coupon.setExpireDate(end);
		coupon.setCouponFlag("1");
		new MyCouponService(RuntimeEnvironment.getApplication()).saveData(MEMBER, coupon);
	}

	private static void saveFavorite(String no, String name, String type) {
		Goods goods = new Goods();
		goods.setGoodsNo(no);
		goods.setGoodsName(name);
		goods.setPhotoPath(no + ".jpg");
		goods.setUnit("袋");
		goods.setPosterPrice("9.90");
		goods.setMemberPrice("8.80");
		goods.setPromotionType(type);
		goods.setPromotionDes(name + "促销说明");
		goods.setExpireDate("2099.12.31");
		new MyFavoriteGoodsService(RuntimeEnvironment.getApplication()).saveData(MEMBER, goods);
	}

	@Test
	public void couponCellListsTheShopsCouponsAndItsRightButtonOpensMyCoupons() {
		launch();
		Activity coupons = open(CouponActivity.class);
		waitFor(() -> count(couponList(coupons)) == 5);
		String shown = texts(row(couponList(coupons), 0));
		assertEquals("伊利纯牛奶250ml*16\n5元\n2099.12.31\n立即领取\n", shown);

		click(coupons, R.id.btn_right);
		assertTrue(String.valueOf(current()), current() instanceof LoginActivity);
		saveUser(MEMBER, "1");
		click(open(CouponActivity.class), R.id.btn_right);
		assertTrue(String.valueOf(current()), current() instanceof MyCouponListActivity);
	}

	@Test
	public void listPagesAgainstTheTotalRefreshesAndSaysWhenTheShopHasNone() {
		launch();
		CouponActivity coupons = (CouponActivity) open(CouponActivity.class);
		ListView list = coupons.mListView;
		waitFor(() -> count(list) == 5);
		View more = ((ViewGroup) row(list, 5)).getChildAt(0);
		assertTrue(texts(more).contains("查看更多"));
		more.performClick();
		waitFor(() -> count(list) == 7);
		assertTrue(texts(row(list, 6)).contains("五常大米5kg"));
		assertEquals(View.GONE, more.getVisibility());

		pullDown(coupons.mPullDownView);
		waitFor(() -> count(list) == 5);
		assertEquals(View.VISIBLE, more.getVisibility());

		Shop shop = new Shop();
		shop.setProvinceNo("4");
		shop.setCityNo("15");
		shop.setShopNo("1502");
		shop.setSiteName("1502");
		SharedPreferencesService.getInstance(coupons).saveCurrentShop(shop);
		Activity none = open(CouponActivity.class);
		waitFor(() -> "当前门店下无优惠券数据".equals(lastToast()));
		assertEquals(0, count(couponList(none)));
	}

	@Test
	public void rowOrPhotoOpensTheDetailWithRuleAndCommentTabs() {
		launch();
		Activity coupons = open(CouponActivity.class);
		ListView list = couponList(coupons);
		waitFor(() -> count(list) == 5);
		list.performItemClick(row(list, 1), 1, 1);
		idle();
		Activity detail = current();
		assertTrue(String.valueOf(detail), detail instanceof CouponDetailActivity);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("金龙鱼调和油5L\n10元\n2099.12.31\n立即领取\n规则描述\n用户评论\n购买金龙鱼调和油5L时使用"));
		assertEquals(ConfigUtils.getServerpath() + "middle/q131302.jpg", detail.findViewById(R.id.coupon_photo).getTag());
		click(detail, R.id.goods_detail_comment);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("暂无评论!"));
		click(detail, R.id.goods_detail_info);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("购买金龙鱼调和油5L时使用"));

		coupons = open(CouponActivity.class);
		ListView again = couponList(coupons);
		waitFor(() -> count(again) == 5);
		clickIn(row(again, 2), R.id.coupon_photo);
		assertTrue(texts(current().getWindow().getDecorView()).contains("蓝月亮洗衣液3kg"));
	}

	@Test
	public void downloadNeedsALoginAndSavesTheIssuedNumberOncePerCoupon() throws Exception {
		launch();
		Activity coupons = open(CouponActivity.class);
		waitFor(() -> count(couponList(coupons)) == 5);
		clickIn(row(couponList(coupons), 0), R.id.btn_down_coupon);
		assertTrue(String.valueOf(current()), current() instanceof LoginActivity);
		saveUser(BUYER, "0");
		Activity loggedOut = open(CouponActivity.class);
		waitFor(() -> count(couponList(loggedOut)) == 5);
		clickIn(row(couponList(loggedOut), 0), R.id.btn_down_coupon);
		assertTrue(String.valueOf(current()), current() instanceof LoginActivity);

		saveUser(BUYER, "1");
		Activity list = open(CouponActivity.class);
		waitFor(() -> count(couponList(list)) == 5);
		clickIn(row(couponList(list), 0), R.id.btn_down_coupon);
		waitFor(() -> "下载成功".equals(lastToast()));
		assertEquals(issued("Q131301") + "|1|2099.12.31|伊利纯牛奶250ml*16",
				query("select coupon_no||'|'||coupon_flag||'|'||expire_date||'|'||goods_name from app_coupon where mobile=?", BUYER));
		clickIn(row(couponList(list), 0), R.id.btn_down_coupon);
		waitFor(() -> "您已领取过该优惠券".equals(lastToast()));

		couponList(list).performItemClick(row(couponList(list), 1), 1, 1);
		idle();
		click(current(), R.id.btn_down_coupon);
		waitFor(() -> query("select count(*) from app_coupon where mobile=?", BUYER).equals("2"));
		assertEquals("下载成功", lastToast());
		assertEquals(issued("Q131302"), query("select coupon_no from app_coupon where coupon_group_code=?", "Q131302"));
	}

	/** The number the stand-in server issued to BUYER for the coupon. */
	private static String issued(String couponCode) throws Exception {
		JSONArray issued = server.store().get("coupons").getJSONArray("issued");
		for (int i = 0; i < issued.length(); i++) {
			JSONObject one = issued.getJSONObject(i);
			if (BUYER.equals(one.getString("markNo")) && couponCode.equals(one.getString("couponCode"))) {
				return one.getString("couponNo");
			}
		}
		return null;
	}

	@Test
	public void shareSendsTheCouponAsAWebPageAndShowsTheAnswer() throws Exception {
		WXAPIFactory.lastRequest = null;
		launch();
		Activity coupons = open(CouponActivity.class);
		waitFor(() -> count(couponList(coupons)) == 5);
		couponList(coupons).performItemClick(row(couponList(coupons), 0), 0, 0);
		idle();
		Activity detail = current();
		assertTrue(texts(detail.findViewById(R.id.btn_right)).contains("分享优惠"));
		click(detail, R.id.btn_right);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView choices = (ListView) popup.getContentView();
		assertEquals("微信好友\n", texts(row(choices, 0)));
		assertEquals("微信朋友圈\n", texts(row(choices, 1)));
		choices.performItemClick(row(choices, 1), 1, 1);
		waitFor(() -> WXAPIFactory.lastRequest != null);
		assertFalse(popup.isShowing());

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("伊利纯牛奶250ml*16", req.message.title);
		assertTrue(req.message.description, req.message.description.contains("伊利纯牛奶250ml*16的超值优惠券,折抵:5元"));
		assertNotNull(req.message.thumbData);
		assertEquals(ConfigUtils.getServerpath() + "share/" + ActivityConstUtils.encryptTextWithDES(
				"webmobile.do?method=detail&itemNo=6901028001&itemType=coupon", "CHANGEME"),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);

		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("分享成功", lastToast());
		answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("分享失败", lastToast());
	}

	@Test
	public void myCouponsTabMarksTheCouponsTheServerSaysAreUsedAndFiltersTheTabs() {
		RtgoAppTabActivity tabs = launch();
		click(tabs, R.id.radio_button1);
		assertTrue(String.valueOf(current()), current() instanceof LoginActivity);
		assertEquals("TAB2", current().getIntent().getStringExtra("TAB"));

		saveCoupon("880001", "Q131301", "伊利纯牛奶250ml*16", "2099.12.31");
		saveCoupon("880002", "Q131302", "金龙鱼调和油5L", "2099.12.31");
		saveCoupon("880003", "Q131501", "三元酸奶100g*8", "2013.06.30");
		saveUser(MEMBER, "1");
		click(tabs, R.id.radio_button1);
		Activity mine = current();
		assertTrue(String.valueOf(mine), mine instanceof MyCouponListActivity);
		assertEquals(View.GONE, mine.findViewById(R.id.btn_left).getVisibility());
		waitFor(() -> count(myCouponList()) == 1);
		assertEquals("0", query("select coupon_flag from app_coupon where coupon_no=?", "880002"));
		View first = row(myCouponList(), 0);
		assertEquals("伊利纯牛奶250ml*16\n5元\n2099.12.31\n880001\n使用规则\n", texts(first));
		assertNotNull(((ImageView) first.findViewById(R.id.coupon_code_img)).getDrawable());

		click(mine, R.id.radio_coupon_used);
		assertEquals(1, count(myCouponList()));
		assertTrue(texts(row(myCouponList(), 0)).contains("880002"));
		click(mine, R.id.radio_coupon_outdated);
		assertEquals(1, count(myCouponList()));
		assertTrue(texts(row(myCouponList(), 0)).contains("880003"));

		clickIn(row(myCouponList(), 0), R.id.btn_del);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count(myCouponList()));
		assertEquals("880001,880002", query("select coupon_no from app_coupon where mobile=? order by coupon_no", MEMBER));
		click(mine, R.id.radio_coupon_useable);
		click(mine, R.id.radio_coupon_outdated);
		assertEquals(0, count(myCouponList()));
	}

	@Test
	public void rightButtonsRetrieveMyCouponsAndClearUsedAndExpiredOnes() {
		RtgoAppTabActivity tabs = launch();
		saveUser("13600000000", "1");
		click(tabs, R.id.radio_button1);
		assertEquals("本地没有可用优惠券", lastToast());
		click(current(), R.id.btn_right);
		waitFor(() -> lastToast().startsWith("找回优惠券失败,可能是"));

		saveCoupon("870001", "Q131303", "蓝月亮洗衣液3kg", "2099.06.30");
		saveUser(MEMBER, "1");
		click(tabs, R.id.radio_button1);
		Activity mine = current();
		waitFor(() -> count(myCouponList()) == 1);
		click(mine, R.id.btn_right);
		waitFor(() -> texts(row(myCouponList(), 0)).contains("880001"));
		assertEquals("880001|1,880002|0,880003|1",
				query("select coupon_no||'|'||coupon_flag from app_coupon where mobile=? order by coupon_no", MEMBER));

		click(mine, R.id.radio_coupon_used);
		assertEquals(R.drawable.clear1_my_coupon,
				shadowOf(mine.findViewById(R.id.btn_right).getBackground()).getCreatedFromResId());
		click(mine, R.id.btn_right);
		assertEquals(0, count(myCouponList()));
		click(mine, R.id.radio_coupon_outdated);
		assertEquals(1, count(myCouponList()));
		click(mine, R.id.btn_right);
		assertEquals("880001", query("select coupon_no from app_coupon where mobile=?", MEMBER));
		click(mine, R.id.radio_coupon_useable);
		assertEquals(1, count(myCouponList()));
	}

	@Test
	public void useRuleOpensMyCouponDetailWithItsBarcode() {
		RtgoAppTabActivity tabs = launch();
		saveCoupon("880001", "Q131301", "伊利纯牛奶250ml*16", "2099.12.31");
		saveUser(MEMBER, "1");
		click(tabs, R.id.radio_button1);
		waitFor(() -> count(myCouponList()) == 1);
		clickIn(row(myCouponList(), 0), R.id.use_rule_desc);
		Activity detail = current();
		assertTrue(String.valueOf(detail), detail instanceof MyCouponDetailActivity);
		assertEquals("我的优惠券\n伊利纯牛奶250ml*16\n5元\n2099.12.31\n880001\n规则描述\n用户评论\n伊利纯牛奶250ml*16的规则\n",
				texts(detail.getWindow().getDecorView()).replace("返回\n", ""));
		assertNotNull(((ImageView) detail.findViewById(R.id.coupon_code_img)).getDrawable());
		click(detail, R.id.goods_detail_comment);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("暂无评论!"));

		// on its last day a coupon looked up alone is still good, as in the list
		saveCoupon("880002", "Q131302", "金龙鱼调和油5L", ActivityConstUtils.getDateStrBy(new Date(), "yyyy.MM.dd"));
		List<?> found = new MyCouponService(detail).getDataBy("Q131302", "Q131302", "880002");
		assertEquals("0", ((Goods) found.get(0)).getOverdueFlag());
	}

	@Test
	public void favouritesTabListsSavedGoodsRefreshesDeletesAndOpensTheDetail() {
		RtgoAppTabActivity tabs = launch();
		click(tabs, R.id.radio_button3);
		assertEquals("TAB4", current().getIntent().getStringExtra("TAB"));
		saveUser(MEMBER, "1");
		click(tabs, R.id.radio_button3);
		assertEquals("您还未收藏任何促销商品", lastToast());

		saveFavorite("6901028001", "伊利纯牛奶250ml*16", "惊爆");
		saveFavorite("6902083001", "金龙鱼调和油5L", "快报");
		click(tabs, R.id.radio_button3);
		MyFavoriteGoodsListActivity favourites = (MyFavoriteGoodsListActivity) current();
		ListView list = favourites.mPullDownView.mListView;
		waitFor(() -> count(list) == 2);
		View first = row(list, 0);
		assertEquals("伊利纯牛奶250ml*16\n6901028001\n袋\n9.90\n8.80\n2099.12.31\n", texts(first));
		assertEquals(View.VISIBLE, first.findViewById(R.id.promotion_type).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.promotion_type).getVisibility());

		saveFavorite("6903148001", "蓝月亮洗衣液3kg", "");
		pullDown(favourites.mPullDownView);
		waitFor(() -> count(list) == 3);
		clickIn(row(list, 1), R.id.btn_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, count(list));
		assertEquals("6901028001,6903148001", query("select goods_no from app_favorite where mobile=? order by goods_no", MEMBER));

		list.performItemClick(row(list, 0), 0, 0);
		idle();
		Activity detail = current();
		assertTrue(String.valueOf(detail), detail instanceof MyFavoriteGoodsDetailActivity);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("伊利纯牛奶250ml*16\n6901028001\n袋\n9.90\n8.80\n2099.12.31\n商品信息\n用户评论\n伊利纯牛奶250ml*16促销说明"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.promotion_type).getVisibility());
		click(detail, R.id.goods_detail_comment);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("暂无评论!"));
	}

	@Test
	public void favouritesRefreshEndsWhenTheLastOneIsDeleted() {
		RtgoAppTabActivity tabs = launch();
		saveUser(MEMBER, "1");
		saveFavorite("6901028001", "伊利纯牛奶250ml*16", "惊爆");
		saveFavorite("6902083001", "金龙鱼调和油5L", "快报");
		click(tabs, R.id.radio_button3);
		MyFavoriteGoodsListActivity favourites = (MyFavoriteGoodsListActivity) current();
		ListView list = favourites.mPullDownView.mListView;
		waitFor(() -> count(list) == 2);
		clickIn(row(list, 0), R.id.btn_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// the other one is removed outside the list
		new MyFavoriteGoodsService(favourites).delBy(MEMBER, "6902083001");
		pullDown(favourites.mPullDownView);
		waitFor(() -> "无收藏商品".equals(lastToast()));
		assertTrue(texts(favourites.mPullDownView).startsWith("下拉刷新\n"));
		assertEquals(0, count(list));
	}
}
