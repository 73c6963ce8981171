/*
 * Stores and reads a user's followed goods in the local SQLite table app_favorite, where each row
 * is keyed by a mobile number plus a goods number. Every method opens its own database from the
 * helper built in the constructor and closes it before returning, so no connection is kept between
 * calls. saveData writes the mobile number and nine goods columns. queryDataList and getDataBy
 * read those columns back into Goods objects and derive an overdue flag by parsing expire_date
 * with the pattern yyyy.MM.dd and comparing it to the current time. getDataBy takes the phone
 * number from the current user in shared preferences, while delBy and checkGoodsExist take it as
 * an argument.
 */
package cn.solletra.app.activity.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.model.Goods;
import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能描述: 跟“我的关注商品”相关服务，操作本地sqlite数据库表 
 *
 */
public class MyFavoriteGoodsService  extends LocalDataService {

	/**
	 * Source of the readable or writable database that each method opens and closes itself.
	 */
	private RtgoDBHelper dbHelper;
	/**
	 * Read only by getDataBy, which uses it to get the current user's phone number as the mobile
	 * key.
	 */
	private SharedPreferencesService mspService;
	
	public MyFavoriteGoodsService(Context context) {
		super();
		dbHelper = new RtgoDBHelper(context);
		mspService = SharedPreferencesService.getInstance(context);
	}
	
	/**
	 * 检查 商品是否存在
	 * @param mobile 手机号码
	 * @param goodsNo 商品编号
	 * @return true: 商品已经存在 / false：不存在
	 */
	@Override
	public boolean checkGoodsExist(String mobile, String goodsNo) {
		boolean isExist = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from app_favorite where mobile=? and goods_no=?";
		
		// Any row that matches both keys counts, so one duplicate row or several both give true.
		Cursor cursor = db.rawQuery(sql, new String[]{mobile, goodsNo});
		int cnt = cursor.getCount();
		
		if(cnt>0){
			isExist = true;
		}
		
		// The cursor is closed before the database, and both are closed on every call, so the next
		// call reopens the database.
		cursor.close();
		db.close();
		return isExist;
	}

	/**
	 * 保存商品
	 * @param mobile 手机号码
	 * @param obj 商品对象
	 */
	@Override
	public void saveData(String mobile, Object obj) {
		// If obj is not a Goods, the cast throws ClassCastException before the database is opened.
		Goods goods = (Goods) obj;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into app_favorite(mobile,goods_no,goods_name,photo_path," +
						"goods_unit,goods_price,member_price,promotion_type,promotion_des,expire_date) values (?,?,?,?,?,?,?,?,?,?)";

		// The values must stay in the same order as the column list: goods_unit takes getUnit(),
		// and goods_price takes getPosterPrice().
		Object[] objs = new Object[]{mobile,goods.getGoodsNo(),goods.getGoodsName(),goods.getPhotoPath(),
									goods.getUnit(),goods.getPosterPrice(),goods.getMemberPrice(),goods.getPromotionType(),
									goods.getPromotionDes(),goods.getExpireDate()};
		
		// The insert does not look for an existing row first; checkGoodsExist is the method that
		// answers that question.
		db.execSQL(sql, objs);
		
		db.close();

	}

	/**
	 * 查询列表
	 * @param params 查询参数
	 * 		  (目前查询我的关注商品列表)
	 */
	@Override
	public List queryDataList(String[] params) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select goods_no,goods_name,photo_path," +
							"goods_unit,goods_price,member_price,promotion_type,promotion_des,expire_date " +
				     "from app_favorite where mobile=?";
		
		// Only params[0] is read, and it is used as the mobile number; any further elements are
		// ignored.
		Cursor cursor = db.rawQuery(sql, new String[]{params[0]});
		
		List<Goods> goodsList = new ArrayList<Goods>();
		// If the user has no rows, the loop does not run and an empty list is returned.
		while (cursor.moveToNext()) {
			Goods goods = new Goods();
			goods.setGoodsNo(cursor.getString(0));
			goods.setGoodsName(cursor.getString(1));
			goods.setPhotoPath(cursor.getString(2));
			goods.setUnit(cursor.getString(3));
			goods.setPosterPrice(cursor.getString(4));
			goods.setMemberPrice(cursor.getString(5));
			goods.setPromotionType(cursor.getString(6));
			goods.setPromotionDes(cursor.getString(7));
			String expireDate = cursor.getString(8);
			goods.setExpireDate(expireDate);
			
			// The stored expire_date string is parsed with the same dotted pattern that getDataBy
			// uses, and the result is compared with the time of this call.
			Date expire = ActivityConstUtils.getDateBy(expireDate,"yyyy.MM.dd");
			Date currentDate = new Date();
			//默认是未过期
			String overdueFlag = "0";
			// The flag becomes "-1" when checkOverdue reports the date as passed and stays "0"
			// otherwise.
			if(ActivityConstUtils.checkOverdue(expire, currentDate)){
				overdueFlag = "-1";
			}
			
			goods.setOverdueFlag(overdueFlag);
			
			goodsList.add(goods);
		}
		cursor.close();

		db.close();
		
		return goodsList;
	}

	/**
	 * 根据id、objNo等唯一字段查询，获取唯一某条记录，返回对应对象
	 * @param paras 商品编号
	 * @return 商品对象
	 */
	@Override
	public Object getDataBy(Serializable... paras) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select goods_no,goods_name,photo_path," +
				 			"goods_unit,goods_price,member_price,expire_date,promotion_des " +
			     "from app_favorite " +
			     "where mobile=? and goods_no=?";
		
		// The mobile key comes from the current user, so only paras[0] is used, as the goods
		// number.
		Cursor cursor = db.rawQuery(sql, new String[]{mspService.getCurrentUser().getPhone(), (String)paras[0]});
		// Only the first matching row is read, even if several rows share the same mobile number
		// and goods number.
		cursor.moveToFirst();
		
		Goods goods = new Goods();
		goods.setGoodsNo(cursor.getString(0));
		goods.setGoodsName(cursor.getString(1));
		goods.setPhotoPath(cursor.getString(2));
		goods.setUnit(cursor.getString(3));
		goods.setPosterPrice(cursor.getString(4));
		goods.setMemberPrice(cursor.getString(5));
		// Column indexes differ from queryDataList: index 6 is expire_date and index 7 is
		// promotion_des.
		String expireDate = cursor.getString(6);
		goods.setExpireDate(expireDate);
		
		Date expire = ActivityConstUtils.getDateBy(expireDate,"yyyy.MM.dd");
		Date currentDate = new Date();
		String overdueFlag = "0";
		if(ActivityConstUtils.checkOverdue(expire, currentDate)){
			overdueFlag = "-1";
		}
		goods.setOverdueFlag(overdueFlag);
		// Index 7 is promotion_des in this query's column order.
		goods.setPromotionDes(cursor.getString(7));
		
		cursor.close();

		db.close();
		
		return goods;
	}

	/**
	 * 删除收藏夹中的某个商品
	 * @param paras 0:手机号码 1:商品编号
	 */
	@Override
	public void delBy(Serializable... paras) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from app_favorite where mobile=? and goods_no=?";
		// paras[0] is the mobile number and paras[1] the goods number; every row matching both is
		// deleted.
		db.execSQL(sql, new String[]{(String)paras[0],(String)paras[1]});
		db.close();
		
	}

}
