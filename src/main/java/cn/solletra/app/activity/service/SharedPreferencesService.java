/*
 * Keeps small pieces of app state in Android SharedPreferences, one preference file per topic:
 * user, default shop, temp card info, flags and counters. Most string groups go through saveData
 * and getData, which store each field under its own key and read the fields back in a fixed order.
 * The common-used shop list is instead a Java-serialized List<Shop> stored as a single Base64
 * string. Every method works through the static context that getInstance last received, so
 * getInstance must be called before any of them.
 */
package cn.solletra.app.activity.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import cn.solletra.app.activity.model.CardInfo;
import cn.solletra.app.activity.model.Shop;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SharedPreferencesService {
	/**
	 * Shared by the single instance and replaced on every getInstance call, so the most recent
	 * caller's Context is used for all later reads and writes.
	 */
	private static Context context;

	private static SharedPreferencesService instance = new SharedPreferencesService();

	private SharedPreferencesService() {}

	/**
	 * Returns the same instance every time; the argument only updates the static context.
	 */
	public static SharedPreferencesService getInstance(Context _context) {
		context = _context;
		return instance;
	}

	public void saveServiceTel(String serviceTel) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("serTel", serviceTel);
		saveData(paramsMap, "mt_serTel");

	}

	public String getServiceTel() {
		List<String> paramsList = new ArrayList<String>();
		paramsList.add("serTel");
		// Null when no number has been saved, because getData leaves missing keys out of the map.
		Map<String, String> dataMap = getData(paramsList, "mt_serTel");
		return dataMap.get("serTel");
	}

	public int getUpdateDBNum(){
		SharedPreferences sPreferences = context.getSharedPreferences("db_update_num", Context.MODE_PRIVATE);
		// 0 until saveUpdateDBNum has run.
		return sPreferences.getInt("updateDBNum", 0);
	}
	
	public void saveUpdateDBNum(int num){
		SharedPreferences sPreferences = context.getSharedPreferences("db_update_num", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putInt("updateDBNum", num);
		// commit writes synchronously, so the value is stored by the time the method returns.
		editor.commit();
	}
	
	public void saveEnterFlag() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("enterFlag", "1");
		saveData(paramsMap, "app_enter_flag");
	}

	/**
	 * True until saveEnterFlag has stored "1". Any stored value other than "-1" counts as already
	 * entered.
	 */
	public boolean checkFirstEnter() {
		SharedPreferences sPreferences = context.getSharedPreferences("app_enter_flag", Context.MODE_PRIVATE);
		String enterFlag = sPreferences.getString("enterFlag", "-1");
		if ("-1".equals(enterFlag)) {
			return true;
		}
		return false;
	}

	public void removeUser() {
		SharedPreferences sPreferences = context.getSharedPreferences("app_user", Context.MODE_PRIVATE);
		Editor edit = sPreferences.edit();
		// clear removes every key in the file, so getCurrentUser returns null afterwards.
		edit.clear();
		edit.commit();
	}
	
	public void removeTempCardInfo(){
		SharedPreferences sPreferences = context.getSharedPreferences("temp_card_info", Context.MODE_PRIVATE);
		Editor edit = sPreferences.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Returns null if no mobile is stored. Because getData stops at the first missing key, a
	 * missing pwd also leaves status and code null even when they are stored.
	 */
	public User getCurrentUser() {
		List<String> paramsList = new ArrayList<String>();
		paramsList.add("mobile");
		paramsList.add("pwd");
		paramsList.add("status");
		paramsList.add("cardId");
		Map<String, String> dataMap = getData(paramsList, "app_user");
		if (!dataMap.containsKey("mobile")) {
			return null;
		} else {
			User user = new User();
			user.setPhone(dataMap.get("mobile"));
			user.setPwd(dataMap.get("pwd"));
			user.setStatus(dataMap.get("status"));
			user.setCode(dataMap.get("cardId"));
			return user;
		}
	}

	/**
	 * Null unless both provinceNo and cityNo are stored, because a missing provinceNo stops
	 * getData before cityNo is read.
	 */
	public Shop getCurrentShop() {
		List<String> paramsList = new ArrayList<String>();
		paramsList.add("provinceNo");
		paramsList.add("cityNo");
		paramsList.add("shopNo");
		paramsList.add("shopName");
		Map<String, String> dataMap = getData(paramsList, "sp_default_shop");
		if (!dataMap.containsKey("cityNo")) {
			return null;
		} else {
			Shop shop = new Shop();
			shop.setProvinceNo(dataMap.get("provinceNo"));
			shop.setProvinceName(dataMap.get("provinceName"));
			shop.setCityNo(dataMap.get("cityNo"));
			shop.setCityName(dataMap.get("cityName"));
			shop.setShopNo(dataMap.get("shopNo"));
			shop.setSiteName(dataMap.get("shopName"));
			return shop;
		}
	}

	/**
	 * Only the province, city, shop number and shop name are written. The shop must not be null.
	 */
	public void saveCurrentShop(Shop shop) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("provinceNo", shop.getProvinceNo());
		paramsMap.put("cityNo", shop.getCityNo());
		paramsMap.put("shopNo", shop.getShopNo());
		paramsMap.put("shopName", shop.getSiteName());
		saveData(paramsMap, "sp_default_shop");
	}

	public void savePushVersion(int pushVersion) {
		SharedPreferences sPreferences = context.getSharedPreferences("push_version_flag", Context.MODE_PRIVATE);
		Editor edit = sPreferences.edit();
		edit.putInt("pushVersion", pushVersion);
		edit.commit();
	}

	/**
	 * 0 until savePushVersion has run.
	 */
	public int getPushVersion() {
		SharedPreferences sPreferences = context.getSharedPreferences("push_version_flag", Context.MODE_PRIVATE);
		return sPreferences.getInt("pushVersion", 0);
	}

	public void saveCommonUsedShopList(Shop shop) {
		// the given shop goes first, followed by the other stored shops without duplicates
		List<Shop> shopList = getCommonUsedShopList();
		// Example: with [A, B, C] stored, saving B gives [B, A, C] and saving a new D gives [D, A,
		// B, C]. Shops are matched by shopNo only. Reading the list first also seeds an empty
		// store with the current shop.
		List<Shop> shopListTemp = new ArrayList<Shop>();
		shopListTemp.add(shop);
		for (Shop s : shopList) {
			if (!s.getShopNo().equals(shop.getShopNo())) {
				shopListTemp.add(s);
			}
		}

		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(shopListTemp);
			// The serialized bytes are Base64-encoded because SharedPreferences stores text. The
			// whole list is kept as one value under "commonUsedShopList".
			String commonUsedShopListBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			SharedPreferences sp = context.getSharedPreferences("common_used_shop_list", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("commonUsedShopList", commonUsedShopListBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shop must stay Serializable. Stored bytes that no longer match the class make readObject
	 * fail, and the method then returns an empty list.
	 */
	public List<Shop> getCommonUsedShopList() {

		SharedPreferences sp = context.getSharedPreferences("common_used_shop_list", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			String commonUsedShopListBase64 = sp.getString("commonUsedShopList", "");
			// nothing stored yet: seed the list with the current shop
			if (!ActivityConstUtils.validateString(commonUsedShopListBase64)) {
				List<Shop> commonUsedShopListTemp = new ArrayList<Shop>();
				// The seed holds the current shop, if one is stored (getCurrentShop gives null
				// when no "cityNo" is stored).
				Shop currentShop = getCurrentShop();
				if (currentShop != null) {
					commonUsedShopListTemp.add(currentShop);
				}
				// The seed list, which may be empty, is written back so that later calls find a
				// stored value and skip this branch.
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(commonUsedShopListTemp);
				String commonUsedShopListTempBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				Editor editor = sp.edit();
				editor.putString("commonUsedShopList", commonUsedShopListTempBase64);
				editor.commit();
				// Read back from preferences so that both branches decode through the same steps
				// below.
				commonUsedShopListBase64 = sp.getString("commonUsedShopList", "");
			}
			// Both sides use Base64.DEFAULT, and decoding accepts the line breaks that DEFAULT
			// encoding inserts.
			byte[] data = Base64.decode(commonUsedShopListBase64, Base64.DEFAULT);
			bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);
			// Unchecked cast: the stored object is taken to be the List<Shop> written by this
			// class.
			List<Shop> commonUsedShopList = (List<Shop>) ois.readObject();
			return commonUsedShopList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The streams are closed only after the return value has been chosen. Byte-array
			// streams hold no outside resources.
			try {
				if (oos != null)
					oos.close();
				if (baos != null)
					baos.close();
				if (ois != null)
					ois.close();
				if (bais != null)
					bais.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new ArrayList<Shop>();
	}

	/**
	 * Replaces the stored list with dataList exactly as given. Unlike saveCommonUsedShopList, it
	 * does no reordering and no shopNo de-duplication.
	 */
	public void updateCommonUsedShopList(final List<Shop> dataList) {

		SharedPreferences sp = context.getSharedPreferences("common_used_shop_list", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(dataList);
			String commonUsedShopListTempBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			Editor editor = sp.edit();
			editor.putString("commonUsedShopList", commonUsedShopListTempBase64);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
				if (baos != null)
					baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * All four fields are written in one commit. A null phone removes the "mobile" key, and
	 * getCurrentUser then returns null.
	 */
	public void saveCurrentUser(User user) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", user.getPhone());
		paramsMap.put("pwd", user.getPwd());
		paramsMap.put("status", user.getStatus());
		paramsMap.put("cardId", user.getCode());
		saveData(paramsMap, "app_user");
	}

	public void saveVerifyCode(String code) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("verifyCode", code);
		saveData(paramsMap, "verify_code");
	}

	/**
	 * Null if no code has been saved.
	 */
	public String getVerifyCode() {
		List<String> paramsList = new ArrayList<String>();
		paramsList.add("verifyCode");
		Map<String, String> dataMap = getData(paramsList, "verify_code");
		return dataMap.get("verifyCode");
	}

	/**
	 * Writes every entry through one editor and one commit, so a group of fields is stored
	 * together. A null value removes that key instead of storing null.
	 */
	private void saveData(Map<String, String> parasMap, String spName) {
		SharedPreferences sPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		Editor edit = sPreferences.edit();
		Iterator<Entry<String, String>> it = parasMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			edit.putString(entry.getKey(), entry.getValue());
		}
		edit.commit();
	}

	// stops reading at the first key that is not stored
	private Map<String, String> getData(List<String> paramsList, String spName) {
		SharedPreferences sPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		Map<String, String> dataMap = new HashMap<String, String>();
		for (String parasName : paramsList) {
			// "-1" marks a missing key, so a stored value that equals "-1" is also treated as
			// absent and ends the loop. Example: keys [mobile, pwd, status] with pwd absent return
			// only {mobile}.
			String parasVal = sPreferences.getString(parasName, "-1");
			if ("-1".equals(parasVal)) {
				break;
			} else {
				dataMap.put(parasName, parasVal);
			}
		}
		return dataMap;
	}
	/**
	 * Unlike the user, the temp card info is read back as an object even when nothing has been
	 * saved.
	 */
	public void saveTempCardInfo(CardInfo cardInfo) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("cardPhone", cardInfo.getPhone());
		paramsMap.put("idCardNo", cardInfo.getIdCardNo());
		paramsMap.put("memberCardNo", cardInfo.getMemberCardNo());
		paramsMap.put("shopNo", cardInfo.getShopNo());
		saveData(paramsMap, "temp_card_info");
		
	}
	
	/**
	 * Always returns a CardInfo. Reading follows the order cardPhone, idCardNo, memberCardNo,
	 * shopNo, and every field from the first missing key onward is null.
	 */
	public CardInfo getTempCardInfo() {
		List<String> paramsList = new ArrayList<String>();
		paramsList.add("cardPhone");
		paramsList.add("idCardNo");
		paramsList.add("memberCardNo");
		paramsList.add("shopNo");
		Map<String, String> dataMap = getData(paramsList, "temp_card_info");
		CardInfo cardInfo = new CardInfo();
		cardInfo.setIdCardNo(dataMap.get("idCardNo"));
		cardInfo.setMemberCardNo(dataMap.get("memberCardNo"));
		cardInfo.setPhone(dataMap.get("cardPhone"));
		cardInfo.setShopNo(dataMap.get("shopNo"));
		return cardInfo;
	}
	
	
	public void saveNoneIconFlag(boolean noneIcon) {
		SharedPreferences sp = context.getSharedPreferences("none_icon_flag", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("flag", noneIcon);
		editor.commit();
	}

	public boolean getNoneIconFlag() {

		SharedPreferences sp = context.getSharedPreferences("none_icon_flag", Context.MODE_PRIVATE);
		// False until saveNoneIconFlag(true) has been stored.
		return sp.getBoolean("flag", false);
	}
	
	public void savePushState(boolean ispush) {
		SharedPreferences sp = context.getSharedPreferences("push_state", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("ispush", ispush);
		editor.commit();
	}

	public boolean getPushState() {

		SharedPreferences sp = context.getSharedPreferences("push_state", Context.MODE_PRIVATE);
		// Push defaults to on and stays true until savePushState(false) is stored.
		return sp.getBoolean("ispush", true);
	}
}
