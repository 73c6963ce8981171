/*
 * Defines the local SQLite schema as five create-table statements (favorites, coupons, delivery
 * areas, shops, notices) for SQLiteOpenHelper to run. A fresh install runs every statement in
 * onCreate, and a stored version lower than DATABASE_VERSION makes onUpgrade rerun the same
 * statements. Every column besides _id is declared varchar, so prices, dates and flags are stored
 * as text, and SQLite does not enforce the declared lengths.
 */
package cn.solletra.app.activity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 应用程序SQLite数据库创建
 * 
 *
 */
public class RtgoDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME 			 = "rtgoapp.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices whose database file has
	 * an older version, the next time the database is opened.
	 */
	private static final int DATABASE_VERSION			 = 7;
	
	private static final String MY_FAVORITE_TABLE_NAME="app_favorite"; //我的收藏表名
	private static final String MY_COUPON_TABLE_NAME="app_coupon"; //我的优惠券表名
	private static final String AREA_TABLE_NAME="app_area"; //可配送区域表名
	private static final String SHOP_TABLE_NAME="app_shop"; //店铺信息表名
	private static final String NOTICE_TABLE_NAME="wumart_notice"; //公告表名
	
	//收藏表
	private static final String MY_FAVORITE_TABLE_SQL = "create table if not exists " 
    	+ MY_FAVORITE_TABLE_NAME+" ("
    	+BaseColumns._ID+" integer primary key autoincrement,"
    	+"mobile varchar(11),"
    	+"goods_no verchar(20),"
    	+"goods_name varchar(50),"
    	+"photo_path varchar(100),"
    	+"goods_unit varchar(50),"
    	+"goods_price varchar(20),"
    	+"member_price varchar(20),"
    	+"promotion_type varchar(20),"
    	+"promotion_des varchar(500),"
    	+"expire_date varchar(30))";//促销结束时间

	//优惠券表
	private static final String MY_COUPON_TABLE_SQL = "create table if not exists "
		+MY_COUPON_TABLE_NAME+" ("
		+BaseColumns._ID+" integer primary key autoincrement,"
		+"mobile varchar(11),"
		+"coupon_group_code varchar(30),"
		+"goods_no verchar(20),"
		+"goods_name varchar(50),"
		+"coupon_price varchar(50)," //优惠价格
		+"photo_path varchar(100),"
		+"coupon_rule varchar(500)," //优惠规则
		+"expire_date varchar(30)," //优惠券过期时间
		+"expire_date_phase varchar(30)," // 优惠券有效期描述信息
		+"coupon_no varchar(30)," //优惠券号码
		+"coupon_flag varchar(1))"; //过期标识

	//可配送区域
	private static final String AREA_TABLE_SQL = "create table if not exists "
		+AREA_TABLE_NAME+" ("
		+BaseColumns._ID+" integer primary key autoincrement,"
		+"area_no varchar(10),"
		+"area_name varchar(100),"
		+"parent_no varchar(10)," //父级代码
		+"depth varchar(10))"; //层级
	
	//店铺信息表
	private static final String SHOP_TABLE_SQL = "create table if not exists "
		+SHOP_TABLE_NAME+" ("
		+BaseColumns._ID+" integer primary key autoincrement,"
		+"shop_no varchar(10),"
		+"shop_name varchar(100)," 
		+"area_no varchar(10)," 
		+"photo_path varchar(100)," //店铺封面图片
		+"sale_time varchar(30),"	
		+"customer_service_tel varchar(30)," 
		+"group_purchase_tel varchar(30)," 
		+"address varchar(100)," 
		+"baidu_map_params varchar(30)," //百度地图参数
		+"regular_bus_ins varchar(20)," 
		+"delivery_ins varchar(20)," 
		+"coupon_pay_ins varchar(20),"
		+"mtk_ins varchar(20)," 
		+"shop_descrpt varchar(800))"; //店铺描述信息
	
	//公告表
	private static final String NOTICE_TABLE_SQL = "create table if not exists "
		+NOTICE_TABLE_NAME+" ("
		+BaseColumns._ID+" integer primary key autoincrement,"
		+"notice_id varchar(10),"
		+"title varchar(50)," 
		+"content varchar(300)," 
		+"publish_time varchar(30)," //发布日期
		+"read_over_flag varchar(1)," //是否已读
		+"type varchar(50)," //公告分类
		+"start_date varchar(20)," //起始时间
		+"end_date varchar(20))"; //截止时间
	
	
	public RtgoDBHelper(Context context) {
		// A null cursor factory gives default cursors; the file is only opened or created when a
		// readable or writable database is first requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses "if not exists", so running them against a database that already
		// holds some of these tables leaves those tables and their rows untouched.
		db.execSQL(MY_FAVORITE_TABLE_SQL);
		db.execSQL(MY_COUPON_TABLE_SQL);
		db.execSQL(AREA_TABLE_SQL);
		db.execSQL(SHOP_TABLE_SQL);
		db.execSQL(NOTICE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because of "if not exists", an upgrade only creates missing tables; an existing table is
		// not altered, so columns added to a statement above do not appear in databases created
		// under an older version.
		onCreate(db);
	}

}
