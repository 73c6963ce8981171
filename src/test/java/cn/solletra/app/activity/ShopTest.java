/*
 * Robolectric tests of the shop list opened from the home page's shop cell. The list follows the
 * province and city spinners, searches shops by keyword across every city and reloads on
 * pull-down. Its rows open shop details and let the user set a first shop, which is saved locally
 * and, when a user is stored, on the server. The helpers read the list through the
 * PullDownListView's inner ListView and its map items, and wait for asynchronous loads by polling
 * names() until it matches. One test checks that AsyncImageLoader does not let a late download
 * overwrite an image view that has since been given another image.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.service.LocalShopService;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ConfigUtils;
import cn.solletra.app.activity.view.AsyncImageLoader;
import cn.solletra.app.activity.view.PullDownListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ShopTest extends AppTestBase {

	/** Opens the shop list from the home page's shop cell, once the start's sync is in. */
	private static ShopListActivity openShops() {
		// The start-up sync must finish before the shop cell (cell 3) is opened, so the area and
		// shop data are there.
		RtgoAppTabActivity tabs = launch();
		waitFor(() -> SharedPreferencesService.getInstance(tabs).getUpdateDBNum() > 0);
		click(tabs, R.id.radio_button0);
		ShopListActivity shops = (ShopListActivity) clickCell((HomeActivity) current(), 3);
		// The current city's two shops are expected once the screen settles.
		settle(shops, "玉蜓桥店", "方庄店");
		return shops;
	}

	/** Waits for the shops, then lets the city spinner's own first selection reload them once more. */
	private static void settle(ShopListActivity shops, String... expected) {
		List<String> names = Arrays.asList(expected);
		// The first wait sees the initial load. The 300 ms pause and idle let the spinner's own
		// first selection run its reload, and the second wait confirms that reload ends on the
		// same names.
		waitFor(() -> names(shops).equals(names));
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// The interrupt is rethrown as an assertion failure so callers need not declare it.
			throw new AssertionError(e);
		}
		idle();
		waitFor(() -> names(shops).equals(names));
	}

	private static ListView list(ShopListActivity shops) {
		return ((PullDownListView) shops.findViewById(R.id.pull_down_view)).mListView;
	}

	/** The shop names the list shows, in order. */
	private static List<String> names(ShopListActivity shops) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list(shops).getAdapter();
		// A null adapter yields an empty list, and items that are not maps are skipped; only the
		// "shopName" of each map is read.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Map) {
				names.add((String) ((Map<?, ?>) adapter.getItem(i)).get("shopName"));
			}
		}
		return names;
	}

	private static String selected(ShopListActivity shops, int spinnerId, String key) {
		Map<?, ?> item = (Map<?, ?>) ((Spinner) shops.findViewById(spinnerId)).getSelectedItem();
		// Null when nothing is selected, as for a province with no cities.
		return item == null ? null : (String) item.get(key);
	}

	private static void select(ShopListActivity shops, int spinnerId, int position, String... expected) {
		Spinner spinner = (Spinner) shops.findViewById(spinnerId);
		// The position must exist before it is selected; the wait that follows then checks the
		// reloaded list.
		waitFor(() -> spinner.getCount() > position);
		spinner.setSelection(position);
		waitFor(() -> names(shops).equals(Arrays.asList(expected)));
	}

	/** Taps the view of the row's item (shop_name, shop_detail or set_first_shop). */
	private static void tapRow(ShopListActivity shops, int position, int id) {
		ListView list = list(shops);
		// A row view is built from the adapter and the child view is clicked on it, so the
		// listener the adapter attached is what runs.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		idle();
	}

	private static void query(ShopListActivity shops, String keyword) {
		type(shops, R.id.search_keyword, keyword);
		click(shops, R.id.btn_query);
	}

	@Test
	public void shopCellListsTheCurrentCitysShopsSearchesAllAndRefreshes() {
		ShopListActivity shops = openShops();
		assertEquals("门店", ((TextView) shops.findViewById(R.id.center_txt)).getText().toString());
		assertEquals("玉蜓桥店", ((TextView) shops.findViewById(R.id.current_shop_name)).getText().toString());
		assertEquals("北京市", selected(shops, R.id.province_spinner_list, "provinceName"));
		assertEquals("丰台区", selected(shops, R.id.city_spinner_list, "cityName"));
		assertEquals(Arrays.asList("玉蜓桥店", "方庄店"), names(shops));

		click(shops, R.id.btn_query);
		assertEquals("请输入门店名称关键字", lastToast());
		// Both an untouched field and an empty string give the keyword prompt.
		query(shops, "");
		assertEquals("请输入门店名称关键字", lastToast());
		// The keyword search returns matches from other cities too, not just the current one.
		query(shops, "道");
		waitFor(() -> names(shops).equals(Arrays.asList("五道口店", "滨江道店")));
		query(shops, "不存在");
		waitFor(() -> "查询的门店不存在".equals(lastToast()));

		PullDownListView pull = (PullDownListView) shops.findViewById(R.id.pull_down_view);
		// The pull shows the progress dialog, reloads the current city's shops and then dismisses
		// the dialog.
		pullDown(pull);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在更新门店列表...", shadowOf(wait).getMessage().toString());
		waitFor(() -> names(shops).equals(Arrays.asList("玉蜓桥店", "方庄店")));
		assertFalse(wait.isShowing());
	}

	@Test
	public void pullDownOnAProvinceWithoutCitiesEndsTheRefresh() {
		RtgoAppTabActivity tabs = launch();
		waitFor(() -> SharedPreferencesService.getInstance(tabs).getUpdateDBNum() > 0);
		SQLiteDatabase db = new RtgoDBHelper(tabs).getWritableDatabase();
		// Adds a third province row (spinner index 2) that no city row lists as its parent.
		db.execSQL("insert into app_area(area_no,area_name,parent_no,depth) values (?,?,?,?)", new Object[] { "8", "河北省", "0", "2" });
		db.close();
		click(tabs, R.id.radio_button0);
		ShopListActivity shops = (ShopListActivity) clickCell((HomeActivity) current(), 3);
		settle(shops, "玉蜓桥店", "方庄店");
		Spinner provinces = (Spinner) shops.findViewById(R.id.province_spinner_list);
		provinces.setSelection(2);
		// The city spinner is left with no selection.
		waitFor(() -> selected(shops, R.id.city_spinner_list, "cityName") == null);
		PullDownListView pull = (PullDownListView) shops.findViewById(R.id.pull_down_view);
		pullDown(pull);
		idle();
		// The header back on its resting label shows that the refresh ended even though no shops
		// loaded.
		assertTrue(texts(pull).startsWith("下拉刷新\n"));
	}

	@Test
	public void provinceCityAndShopListsFollowEachOther() {
		ShopListActivity shops = openShops();
		// Beijing's second city lists two shops. The second province lists one shop and selects
		// 和平区, and going back to the first province selects 丰台区 again.
		select(shops, R.id.city_spinner_list, 1, "双榆树店", "五道口店");
		select(shops, R.id.province_spinner_list, 1, "滨江道店");
		waitFor(() -> "和平区".equals(selected(shops, R.id.city_spinner_list, "cityName")));
		select(shops, R.id.province_spinner_list, 0, "玉蜓桥店", "方庄店");
		waitFor(() -> "丰台区".equals(selected(shops, R.id.city_spinner_list, "cityName")));
	}

	@Test
	public void rowNameAndDetailOpenTheShopDetails() {
		ShopListActivity shops = openShops();
		ListView list = list(shops);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		ShopDetailActivity detail = (ShopDetailActivity) current();
		// The hours are filled in after the detail loads, so the wait uses them.
		waitFor(() -> ((TextView) detail.findViewById(R.id.shop_hours)).length() > 0);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("玉蜓桥店\n营业时间\n08:00-22:00\n客服电话\n010-67215566\n团购电话\n010-67215577\n门店地址\n北京市丰台区蒲黄榆路9号\n"
				+ "公交线路\n有\n送货服务\n支持\n优惠券支付\n支持\n储值卡支付\n支持\n店铺描述\n玉蜓桥店地处"));
		Spanned tel = (Spanned) ((TextView) detail.findViewById(R.id.group_perchase_tel)).getText();
		// The group-purchase phone is linked as a tel: URL.
		assertEquals("tel:010-67215577", tel.getSpans(0, tel.length(), URLSpan.class)[0].getURL());
		// Shop images are fetched from the server path plus shop/<shopNo>.jpg. The wait for the
		// loader's cache and the idle let the drawable be set before it is checked.
		String img = ConfigUtils.getServerpath() + "shop/1313.jpg";
		waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(AsyncImageLoader.INSTANCE, "imageCache")).containsKey(img));
		idle();
		ImageView photo = (ImageView) detail.findViewById(R.id.shop_img);
		assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo);

		for (int id : new int[] { R.id.shop_detail, R.id.shop_name }) {
			click(detail, R.id.btn_left);
			// Both the detail view and the name view in row 1 open the details for shop 1315.
			tapRow(shops, 1, id);
			assertEquals("1315", current().getIntent().getStringExtra("shopNo"));
			assertEquals("方庄店", ((TextView) current().findViewById(R.id.shop_name)).getText().toString());
		}
		// a shop number with no local row gives empty details
		assertNull(((Shop) new LocalShopService(detail).getDataBy("9999")).getAddress());
	}

	@Test
	public void aReusedImageViewKeepsTheImageItWasLastGiven() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		Map<?, ?> cache = ReflectionHelpers.getField(AsyncImageLoader.INSTANCE, "imageCache");
		// The cache is cleared so both images have to be downloaded.
		cache.clear();
		String first = ConfigUtils.getServerpath() + "shop/1313.jpg";
		String second = ConfigUtils.getServerpath() + "shop/1315.jpg";
		// The second image is cached first through a throwaway view.
		AsyncImageLoader.INSTANCE.loadDrawable(second, new ImageView(a));
		waitFor(() -> cache.containsKey(second));
		ImageView row = new ImageView(a);
		AsyncImageLoader.INSTANCE.loadDrawable(first, row);
		// The row is given the uncached image and then the cached one, so the slower download
		// finishes last.
		AsyncImageLoader.INSTANCE.loadDrawable(second, row);
		waitFor(() -> cache.containsKey(first));
		// The pause and idle let the first image's late result run before the assert.
		Thread.sleep(100);
		idle();
		// The row must still hold the second image's cached bitmap and not the first image that
		// arrived afterwards.
		assertSame(((SoftReference<?>) cache.get(second)).get(), ((BitmapDrawable) row.getDrawable()).getBitmap());
	}

	@Test
	public void firstShopIsConfirmedSavedAndShowsHome() throws Exception {
		ShopListActivity shops = openShops();
		SharedPreferencesService sp = SharedPreferencesService.getInstance(shops);
		select(shops, R.id.city_spinner_list, 1, "双榆树店", "五道口店");
		// Row 1 of the second city is 五道口店. Choosing the negative button keeps the first shop as
		// 1313.
		tapRow(shops, 1, R.id.set_first_shop);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置首选店", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1313", sp.getCurrentShop().getShopNo());

		tapRow(shops, 1, R.id.set_first_shop);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("设置首选门店成功", lastToast());
		assertTrue(current() instanceof HomeActivity);
		Shop first = sp.getCurrentShop();
		// The saved shop carries its province, city, number and name.
		assertEquals(Arrays.asList("4", "15", "1508", "五道口店"),
				Arrays.asList(first.getProvinceNo(), first.getCityNo(), first.getShopNo(), first.getSiteName()));
		List<Shop> used = sp.getCommonUsedShopList();
		// The new shop goes first in the commonly used list and the previous one follows it.
		assertEquals(Arrays.asList("1508", "1313"), Arrays.asList(used.get(0).getShopNo(), used.get(1).getShopNo()));

		JSONObject member = server.store().get("member").getJSONArray("members").getJSONObject(3);
		// With no user stored, the server's member record is not touched.
		assertEquals("", member.getString("firstShopNo"));

		// with a user stored, the server keeps the member's first shop too
		sp.saveCurrentUser(user("13900139000", "1"));
		ShopListActivity again = (ShopListActivity) clickCell((HomeActivity) current(), 3);
		settle(again, "双榆树店", "五道口店");
		// The list reopens on the first shop's city.
		assertEquals("五道口店", ((TextView) again.findViewById(R.id.current_shop_name)).getText().toString());
		waitFor(() -> "海淀区".equals(selected(again, R.id.city_spinner_list, "cityName")));
		// Row 0 there is shop 1502.
		tapRow(again, 0, R.id.set_first_shop);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		try {
			waitFor(() -> "1502".equals(member.optString("firstShopNo")));
			assertEquals("1502", sp.getCurrentShop().getShopNo());
		} finally {
			// The shared member record is reset even if the wait fails.
			member.put("firstShopNo", "");
		}
	}

	@Test
	public void firstShopPickedFromAKeywordSearchKeepsItsOwnCity() {
		ShopListActivity shops = openShops();
		query(shops, "道");
		waitFor(() -> names(shops).equals(Arrays.asList("五道口店", "滨江道店")));
		tapRow(shops, 1, R.id.set_first_shop);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Shop first = SharedPreferencesService.getInstance(shops).getCurrentShop();
		// The shop found by keyword is saved with its own province and city numbers rather than
		// the spinners' selection.
		assertEquals(Arrays.asList("6", "31", "3101"), Arrays.asList(first.getProvinceNo(), first.getCityNo(), first.getShopNo()));
	}
}
