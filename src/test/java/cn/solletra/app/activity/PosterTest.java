/*
 * Exercises the poster screens under a tall screen qualifier: the schedule page of activities and
 * goods, the schedule list, the category grid and its goods lists, search, the detail screens and
 * favourites. Screens are opened through the activity group as the app does, then found and tapped
 * by their visible text. rows waits for an activity's mDataList to reach a size and idles so the
 * list redraws. Paging uses the "查看更多" footer, refreshing uses pullDown, and the frequent-shop
 * popup is reached by reflection through commonlyUsedHandler. Server data is changed through
 * server.store(), and removed entries are put back.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.interfaces.impl.ShareBtnClickListener;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.MyFavoriteGoodsService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ConfigUtils;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The poster screens, entered from the home page's poster cell. */
@Config(qualifiers = "w480dp-h1600dp")
public class PosterTest extends AppTestBase {

	/**
	 * Header text of the current schedule: its number and date range in one string. Screens
	 * started from it receive the same two parts separately as scheduleNo and posterExpire.
	 */
	private static final String TITLE = "201305A 2013.05.01-2013.05.07";

	private static SharedPreferencesService sp() {
		// Read through the application context, so it works before launch and from any screen.
		return SharedPreferencesService.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Launches the app and taps the home page's poster cell (the group starts the schedule page). */
	private static PosterActivityGoodsListActivity posterPage() {
		launch();
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		Class<?> clazz = PosterActivityGoodsListActivity.class;
		group.startActivityFromChild(clazz.getSimpleName(), new Intent(group, clazz));
		idle();
		return (PosterActivityGoodsListActivity) current();
	}

	private static <T extends BaseActivity> T rows(T a, int n) {
		// Waits on the data list, not the views; the idle that follows lets the adapter's rows
		// catch up. The activity is returned so calls can chain.
		waitFor(() -> a.mDataList.size() == n);
		idle();
		return a;
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The (first) visible view showing that text. */
	private static View find(View v, String text) {
		// A view that is not VISIBLE cuts off its whole subtree, so a hidden footer or row yields
		// null even if its children are visible.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The search is depth-first in child order. The instanceof test on each round ends the
		// loop at once for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Activity tap(Activity a, String text) {
		// A text that is not visible makes find return null, so the tap fails with a
		// NullPointerException.
		find(a.getWindow().getDecorView(), text).performClick();
		idle();
		return current();
	}

	/** The list's "查看更多" footer, null when it is hidden. */
	private static View footer(ListView list) {
		// Builds the last position's row fresh with a null convertView, so the adapter's current
		// state is read rather than the laid-out children; the last position is taken to be the
		// footer row.
		return find(list.getAdapter().getView(list.getCount() - 1, null, list), "查看更多");
	}

	/** The texts of the list's row at that position. */
	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * The click goes to the footer text's parent, the clickable row. It needs the footer shown,
	 * otherwise footer returns null.
	 */
	private static void more(ListView list) {
		((View) footer(list).getParent()).performClick();
	}


	private static Activity itemClick(ListView list, int position) {
		// Uses getChildAt, so position must be among the rows laid out on screen.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		return current();
	}

	private static Intent bigImage() {
		// Each call takes one recorded start. The big-image screen is started as a plain activity
		// whose imgUrl extra names the image.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowBigImgActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static Shop shop(String no, String name) {
		// Every shop built here shares province 4 and city 13; only the number and name differ.
		Shop shop = new Shop();
		shop.setProvinceNo("4");
		shop.setCityNo("13");
		shop.setShopNo(no);
		shop.setSiteName(name);
		return shop;
	}

	/** Opens the frequent-shop popup of the screen and picks the shop at that position. */
	private static void pickFrequentShop(Activity a, int position) {
		click(a, R.id.btn_right);
		// The popup sits two fields deep: the screen's commonlyUsedHandler, then its popupWindow,
		// whose content view is the shop list.
		PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "commonlyUsedHandler"), "popupWindow");
		ListView shops = (ListView) popup.getContentView();
		// The click goes to the shop-name text in the row built for that position, as a finger
		// would tap it.
		shops.getAdapter().getView(position, null, shops).findViewById(R.id.first_shop_name_txt).performClick();
		idle();
	}

	/** Launches the app with that shop as the current one and opens its schedule page. */
	private static Activity schedulePageOf(Shop shop) {
		launch();
		// Saving after launch replaces the current shop set at start-up, before the schedule page
		// reads it.
		sp().saveCurrentShop(shop);
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		group.startActivityFromChild(PosterActivityGoodsListActivity.class.getSimpleName(),
				new Intent(group, PosterActivityGoodsListActivity.class));
		idle();
		return current();
	}

	@Test
	public void schedulePageListsActivitiesThenGoodsPagesAndRefreshes() {
		// Page one holds 2 activities and 5 goods (7 rows). Each "more" adds up to 5 goods: first
		// 12 rows, then 13 with the footer hidden because nothing is left. A pull-down goes back
		// to page one, 7 rows with the footer.
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		String shown = shown(page);
		assertTrue(shown, shown.contains("常用首选店\n玉蜓桥店\n商品分类\n搜索\n" + TITLE + "\n更多档期\n"));
		assertTrue(shown, shown.contains("满百减二十\n活动时间:\n2013.05.01-2013.05.07\n活动期间单张小票购物满100元...\n"
				+ "会员日双倍积分\n活动时间:\n2013.05.05\n暂无描述\n可口可乐\n促销时间:\n2013.05.01-2013.05.07\n海报价：5.90\n"));
		more(page.mListView);
		rows(page, 12);
		more(page.mListView);
		rows(page, 13);
		assertNull(footer(page.mListView));
		// Row 12 shows "会员价" where 可口可乐 shows "海报价", so the price label follows each goods.
		assertEquals("维达抽纸\n促销时间:\n2013.05.01-2013.05.07\n会员价：8.80\n", row(page.mListView, 12));
		pullDown(page.mPullDownView);
		rows(page, 7);
		assertTrue(footer(page.mListView) != null);
	}

	@Test
	public void activityRowOpensActivityDetailWithBigImageAndShare() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		// Positions 0 and 1 are the two activities; goods follow from position 2.
		Activity detail = itemClick(page.mListView, 0);
		assertTrue(String.valueOf(detail), detail instanceof PosterActivityDetailActivity);
		String shown = shown(detail);
		assertTrue(shown, shown.contains("分享海报\n满百减二十\n活动时间  2013.05.01-2013.05.07\n活动描述\n评论\n"
				+ "活动期间单张小票购物满100元立减20元，特价商品除外。"));
		// On the activity detail screen, the right button shares the poster.
		assertTrue(ReflectionHelpers.getField(detail, "iRightBtnHandler") instanceof ShareBtnClickListener);
		click(detail, R.id.item_img);
		assertEquals(ConfigUtils.getServerpath() + "activity/bl01.jpg", bigImage().getStringExtra("imgUrl"));
		click(detail, R.id.goods_detail_comment);
		// The comment tab of a poster without comments ends the screen with the empty message.
		assertTrue(shown(detail).endsWith("暂无评论!\n"));
		// the row's own texts lead the same way
		click(detail, R.id.btn_left);
		assertTrue(tap(current(), "会员日双倍积分") instanceof PosterActivityDetailActivity);
		assertTrue(shown(current()).contains("会员日双倍积分\n活动时间  2013.05.05\n"));
	}

	@Test
	public void goodsRowOpensGoodsDetailWithBigImage() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		Activity detail = tap(page, "可口可乐");
		assertTrue(String.valueOf(detail), detail instanceof PosterGoodsDetailActivity);
		// The detail shows the schedule header, name, code, spec, both prices, then the promotion
		// description.
		assertTrue(shown(detail), shown(detail).contains(TITLE + "\n可口可乐\n6901001\n2L/瓶\n5.90\n5.50\n收藏\n商品描述\n评论\n每人限购两瓶\n"));
		// The promotion mark is VISIBLE for goods with a promotion, and GONE for row 3 below.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.promotion_type).getVisibility());
		click(detail, R.id.goods_img);
		assertEquals(ConfigUtils.getServerpath() + "middle/6901001.jpg", bigImage().getStringExtra("imgUrl"));
		click(detail, R.id.goods_detail_comment);
		assertTrue(shown(detail).endsWith("暂无评论!\n"));
		click(detail, R.id.btn_left);
		// Row 3 is the second goods, after the two activities.
		detail = itemClick(((BaseActivity) current()).mListView, 3);
		assertTrue(shown(detail), shown(detail).contains("农夫山泉\n6901002\n"));
		assertEquals(View.GONE, detail.findViewById(R.id.promotion_type).getVisibility());
	}

	@Test
	public void frequentShopPickReloadsThePagesAndIsSaved() {
		PosterActivityGoodsListActivity page = posterPage();
		// Each save puts the shop first. After these two saves the popup lists the current shop
		// 1313 at position 0 and 1315 at position 1.
		sp().saveCommonUsedShopList(shop("1315", "方庄店"));
		sp().saveCommonUsedShopList(sp().getCurrentShop());
		rows(page, 7);
		click(page, R.id.btn_right);
		PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "commonlyUsedHandler"), "popupWindow");
		assertTrue(popup.isShowing());
		ListView shops = (ListView) popup.getContentView();
		View second = shops.getAdapter().getView(1, null, shops);
		assertEquals("方庄店", ((TextView) second.findViewById(R.id.first_shop_name_txt)).getText().toString());
		// The current shop's row hides its delete button.
		assertEquals(View.INVISIBLE, shops.getAdapter().getView(0, null, shops).findViewById(R.id.del_item).getVisibility());
		second.findViewById(R.id.first_shop_name_txt).performClick();
		// The pick closes the popup before the reload.
		assertFalse(popup.isShowing());
		// Shop 1315's page one has 5 rows starting with 雪碧, and the header shows its name.
		waitFor(() -> page.mDataList.size() == 5 && "雪碧".equals(page.mDataList.get(0).get("data_name")));
		assertTrue(shown(page).contains("方庄店\n商品分类\n搜索\n" + TITLE + "\n"));
		assertEquals("1315", sp().getCurrentShop().getShopNo());
		// The picked shop becomes current and moves to the head of the frequent list.
		assertEquals("1315", sp().getCommonUsedShopList().get(0).getShopNo());
		// the next page comes from the shop picked
		more(page.mListView);
		// "More" after the switch asks shop 1315 for page two, which brings the sixth row.
		assertTrue(row(rows(page, 6).mListView, 5).startsWith("美汁源果粒橙\n"));

		// the poster list switches the same way
		PosterListActivity list = rows((PosterListActivity) tap(page, "更多档期"), 1);
		click(list, R.id.btn_right);
		popup = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "commonlyUsedHandler"), "popupWindow");
		shops = (ListView) popup.getContentView();
		shops.getAdapter().getView(1, null, shops).findViewById(R.id.first_shop_name_txt).performClick();
		rows(list, 5);
		assertEquals("玉蜓桥店", sp().getCurrentShop().getSiteName());

		// deleting a frequent shop
		click(list, R.id.btn_right);
		shops.getAdapter().getView(1, null, shops).findViewById(R.id.del_item).performClick();
		List<Shop> left = sp().getCommonUsedShopList();
		assertEquals(1, left.size());
		assertEquals("1313", left.get(0).getShopNo());
		assertEquals(1, shops.getAdapter().getCount());
	}

	@Test
	public void posterListPagesAndOpensASchedule() throws Exception {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		// The schedule list shows 5 schedules per page, and "more" brings the sixth.
		PosterListActivity list = rows((PosterListActivity) tap(page, "更多档期"), 5);
		assertTrue(shown(list), shown(list).contains("五月第一期\n" + TITLE + "\n四月第二期\n201304B 2013.04.15-2013.04.21\n"));
		more(list.mListView);
		assertEquals("二月第二期\n201302B 2013.02.15-2013.02.21\n", row(rows(list, 6).mListView, 5));
		pullDown(list.mPullDownView);
		assertNotNull(footer(rows(list, 5).mListView));
		// a pull-down takes the server's new count: with one schedule gone, there is no more
		JSONArray schedules = server.store().get("posters").getJSONObject("shops").getJSONArray("1313");
		Object last = schedules.remove(5);
		pullDown(list.mPullDownView);
		waitFor(() -> footer(list.mListView) == null);
		schedules.put(last);
		// Number and range are one TextView's text joined by a newline, which is why the tapped
		// text holds one. The tap opens that schedule's page.
		tap(list, "四月第二期\n201304B 2013.04.15-2013.04.21");
		waitFor(() -> shown(current()).contains("201304B 2013.04.15-2013.04.21\n更多档期\n下拉刷新\n金龙鱼调和油\n"));
	}

	@Test
	public void categoriesShowAllChildrenAndOpenTheirGoods() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		Activity categories = tap(page, "商品分类");
		ListView list = (ListView) categories.findViewById(R.id.list_view);
		// The 2 adapter rows are the parent categories, each showing its children in a grid.
		waitFor(() -> list.getAdapter().getCount() == 2);
		idle();
		// four children in a three-column grid: the grid shows its second row too
		assertTrue(shown(categories), shown(categories).contains(
				"玉蜓桥店\n搜索\n" + TITLE + "\n食品饮料\n饮料\n休闲零食\n粮油\n乳品\n日用百货\n洗护\n纸品\n"));
		// A child category opens its goods list under the same schedule header.
		Activity goods = tap(categories, "饮料");
		assertTrue(String.valueOf(goods), goods instanceof PosterGoodsListActivity);
		rows((BaseActivity) goods, 5);
		assertTrue(shown(goods), shown(goods).contains(TITLE + "\n饮料\n下拉刷新\n可口可乐\n6901001\n2L/瓶\n5.90\n5.50\n"));
	}

	@Test
	public void categoryGoodsListPagesAndOpensGoodsDetail() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		Activity categories = tap(page, "商品分类");
		// The tap waits until the child text is visible, because find skips hidden views.
		waitFor(() -> find(categories.getWindow().getDecorView(), "饮料") != null);
		PosterGoodsListActivity goods = rows((PosterGoodsListActivity) tap(categories, "饮料"), 5);
		// One more goods gives 6 rows, and the pull-down returns to 5.
		more(goods.mListView);
		assertTrue(row(rows(goods, 6).mListView, 5).startsWith("青岛啤酒\n"));
		pullDown(goods.mPullDownView);
		rows(goods, 5);
		Activity detail = itemClick(goods.mListView, 1);
		assertTrue(shown(detail), shown(detail).contains(TITLE + "\n农夫山泉\n6901002\n"));
		// Back, then a tap on the image inside row 2 opens that row's detail as a row click would.
		click(detail, R.id.btn_left);
		((ViewGroup) goods.mListView.getChildAt(2)).findViewById(R.id.goods_img).performClick();
		idle();
		assertTrue(shown(current()), shown(current()).contains("王老吉\n6901003\n"));
	}

	@Test
	public void searchFindsTheShopsGoodsAndOpensThem() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		Activity search = tap(page, "搜索");
		assertTrue(String.valueOf(search), search instanceof SearchActivity);
		assertEquals("商品查询", ((TextView) search.findViewById(R.id.center_txt)).getText().toString());
		click(search, R.id.btn_query);
		// An empty keyword gets a toast at once.
		assertEquals("请输入商品名称", lastToast());
		// "乐" matches two goods; the second belongs to an earlier schedule, whose range its detail
		// shows.
		type(search, R.id.search_keyword, "乐");
		click(search, R.id.btn_query);
		ListView list = (ListView) search.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		idle();
		assertTrue(shown(search), shown(search).contains("可口可乐\n6901001\n2L/瓶\n5.90\n5.50\n乐事薯片\n6904001\n104g/袋\n6.90\n6.50\n"));
		Activity detail = itemClick(list, 1);
		assertTrue(shown(detail), shown(detail).contains("2013.04.01-2013.04.07\n乐事薯片\n"));
		click(detail, R.id.btn_left);
		// a search finding nothing leaves no rows of the one before
		type(search, R.id.search_keyword, "榴莲");
		click(search, R.id.btn_query);
		waitFor(() -> "无商品数据".equals(lastToast()));
		idle();
		assertFalse(shown(search), shown(search).contains("可口可乐"));
	}

	@Test
	public void searchGetsTheScheduleAndExpiryOfTheScreenItIsOpenedFrom() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		// Search takes scheduleNo and posterExpire from the screen it is opened from, both from
		// the schedule page and from the categories.
		Intent fromPage = tap(page, "搜索").getIntent();
		assertEquals("201305A", fromPage.getStringExtra("scheduleNo"));
		assertEquals("2013.05.01-2013.05.07", fromPage.getStringExtra("posterExpire"));
		click(current(), R.id.btn_left);
		Activity categories = tap(current(), "商品分类");
		Intent fromCategories = tap(categories, "搜索").getIntent();
		assertEquals("201305A", fromCategories.getStringExtra("scheduleNo"));
		assertEquals("2013.05.01-2013.05.07", fromCategories.getStringExtra("posterExpire"));
	}

	@Test
	public void favouriteNeedsALoggedInUserAndIsSavedOnce() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		Activity detail = tap(page, "可口可乐");
		// Without a user, a favourite leads to login. A user saved with "0" still leads to login;
		// one saved with "1" can save, and a second save of the same goods is refused.
		click(detail, R.id.btn_favorite);
		assertTrue(String.valueOf(current()), current() instanceof LoginActivity);
		saveUser("13800000001", "0");
		click(current(), R.id.btn_left);
		click(current(), R.id.btn_favorite);
		assertTrue(String.valueOf(current()), current() instanceof LoginActivity);
		saveUser("13800000001", "1");
		click(current(), R.id.btn_left);
		click(current(), R.id.btn_favorite);
		assertEquals("收藏成功", lastToast());
		click(current(), R.id.btn_favorite);
		assertEquals("此商品已经收藏", lastToast());
		// The saved goods keeps its promotion description.
		Goods saved = (Goods) new MyFavoriteGoodsService(page).getDataBy("6901001");
		assertEquals("每人限购两瓶", saved.getPromotionDes());
	}

	@Test
	public void favouriteFromAGoodsDetailWithoutAnEndDateIsSaved() {
		launch();
		saveUser("13800000001", "1");
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		group.startActivityFromChild(PosterGoodsDetailActivity.class.getSimpleName(), new Intent(group, PosterGoodsDetailActivity.class)
				.putExtra("data_id", "6901001").putExtra("data_name", "可口可乐"));
		idle();
		click(current(), R.id.btn_favorite);
		assertEquals("收藏成功", lastToast());
	}

	@Test
	public void schedulePageHasNoMoreWhenThePickedShopFitsOnePage() throws Exception {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		// Shop 1315's first schedule has 6 goods; removing the last leaves 5, which fits one page,
		// so no footer follows the pick.
		assertNotNull(footer(page.mListView));
		JSONArray goods = server.store().get("posters").getJSONObject("shops").getJSONArray("1315").getJSONObject(0).getJSONArray("goods");
		Object last = goods.remove(goods.length() - 1);
		sp().saveCommonUsedShopList(shop("1315", "方庄店"));
		sp().saveCommonUsedShopList(sp().getCurrentShop());
		pickFrequentShop(page, 1);
		waitFor(() -> page.mDataList.size() == 5 && "雪碧".equals(page.mDataList.get(0).get("data_name")));
		// Putting the entry back after the load does not bring the footer back.
		goods.put(last);
		assertNull(footer(page.mListView));
	}

	@Test
	public void frequentShopsAreSavedOnAFreshOrUnreadableList() {
		// no current shop stored yet
		sp().saveCommonUsedShopList(shop("1315", "方庄店"));
		assertEquals(1, sp().getCommonUsedShopList().size());
		// The key is overwritten with a value the list cannot read. The next save must still store
		// the new shop at the head.
		RuntimeEnvironment.getApplication().getSharedPreferences("common_used_shop_list", Context.MODE_PRIVATE).edit()
				.putString("commonUsedShopList", "AAAA").commit();
		sp().saveCommonUsedShopList(shop("1313", "玉蜓桥店"));
		assertEquals("1313", sp().getCommonUsedShopList().get(0).getShopNo());
	}

	@Test
	public void favouriteKeepsTheEndDateOfTheRowsSchedule() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		saveUser("13800000001", "1");
		// search opened from the poster list has no schedule of its own
		PosterListActivity list = rows((PosterListActivity) tap(page, "更多档期"), 5);
		Activity search = tap(list, "搜索");
		type(search, R.id.search_keyword, "乐");
		click(search, R.id.btn_query);
		ListView found = (ListView) search.findViewById(R.id.list_view);
		waitFor(() -> found.getAdapter().getCount() == 2);
		idle();
		found.getChildAt(1).findViewById(R.id.btn_favorite).performClick();
		assertEquals("收藏成功", lastToast());
		itemClick(found, 0);
		click(current(), R.id.btn_favorite);
		assertEquals("收藏成功", lastToast());
		// Three backs lead from the detail to search, then to the schedule list, then to the
		// schedule page.
		click(current(), R.id.btn_left);
		// the category goods list
		click(current(), R.id.btn_left);
		click(current(), R.id.btn_left);
		Activity categories = tap(current(), "商品分类");
		waitFor(() -> find(categories.getWindow().getDecorView(), "饮料") != null);
		PosterGoodsListActivity goods = rows((PosterGoodsListActivity) tap(categories, "饮料"), 5);
		goods.mListView.getChildAt(1).findViewById(R.id.btn_favorite).performClick();
		assertEquals("收藏成功", lastToast());
		// The table is read directly, ordered by goods_no so the rows come in a fixed order. Both
		// 6901001 and 6901002 carry the current schedule's end date; 6904001 carries its earlier
		// one.
		SQLiteDatabase db = new RtgoDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select goods_no, expire_date from app_favorite order by goods_no", null);
		StringBuilder saved = new StringBuilder();
		while (c.moveToNext()) {
			saved.append(c.getString(0)).append(' ').append(c.getString(1)).append(';');
		}
		c.close();
		db.close();
		assertEquals("6901001 2013.05.07;6901002 2013.05.07;6904001 2013.04.07;", saved.toString());
	}

	@Test
	public void shopWithoutPostersGetsTheEmptyMessages() {
		// Shop 1502 has no posters, so each screen gives its own empty toast and the page loads no
		// rows.
		Activity page = schedulePageOf(shop("1502", "双榆树店"));
		waitFor(() -> "当前门店下无促销商品".equals(lastToast()));
		assertEquals(0, ((BaseActivity) page).mDataList.size());
		tap(page, "更多档期");
		waitFor(() -> "当前门店下无促销海报".equals(lastToast()));
		click(current(), R.id.btn_left);
		tap(current(), "商品分类");
		waitFor(() -> "无可供查看的类别".equals(lastToast()));
	}

	@Test
	public void frequentShopPickedOnAnEmptySchedulePageLoadsThatShop() {
		// A pick from the frequent list still loads shop 1315 on a page that found nothing.
		PosterActivityGoodsListActivity page = (PosterActivityGoodsListActivity) schedulePageOf(shop("1502", "双榆树店"));
		waitFor(() -> "当前门店下无促销商品".equals(lastToast()));
		sp().saveCommonUsedShopList(shop("1315", "方庄店"));
		sp().saveCommonUsedShopList(sp().getCurrentShop());
		pickFrequentShop(page, 1);
		waitFor(() -> page.mDataList.size() == 5 && "雪碧".equals(page.mDataList.get(0).get("data_name")));
	}

	@Test
	public void posterListPagesFromPageOneAfterAFrequentShopSwitch() {
		PosterActivityGoodsListActivity page = rows(posterPage(), 7);
		sp().saveCommonUsedShopList(shop("1315", "方庄店"));
		sp().saveCommonUsedShopList(sp().getCurrentShop());
		PosterListActivity list = rows((PosterListActivity) tap(page, "更多档期"), 5);
		// Shop 1315 has one schedule and no footer. Picking position 1 (now 1313) restarts at page
		// one: 5 schedules, then the sixth after "more".
		pickFrequentShop(list, 1);
		rows(list, 1);
		assertNull(footer(list.mListView));
		pickFrequentShop(list, 1);
		more(rows(list, 5).mListView);
		assertEquals("二月第二期\n201302B 2013.02.15-2013.02.21\n", row(rows(list, 6).mListView, 5));
	}
}
