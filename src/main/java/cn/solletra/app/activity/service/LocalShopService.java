/*
 * Local SQLite access for shop records in the app_shop table, plus one read of app_area,
 * implementing the base class's save, query, delete and bulk-load operations. Every method opens
 * its own database handle from the helper, runs one statement or transaction, and closes the
 * handle before returning, so no connection or cursor outlives a call. Single-row inserts, batch
 * inserts from Shop objects or raw string arrays, and raw SQL update scripts all write the table
 * that the list, lookup and map queries read back. The bulk writers wrap their work in a
 * transaction and log SQL errors instead of throwing them.
 */
package cn.solletra.app.activity.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.model.Area;
import cn.solletra.app.activity.model.Shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来查询商店数据的业务处理
 */
public class LocalShopService extends LocalDataService {

    /**
     * Created once per service from the caller's context; each method asks it for a fresh readable
     * or writable database and closes that database itself.
     */
    private RtgoDBHelper dbHelper;

    public LocalShopService(Context context) {
        dbHelper = new RtgoDBHelper(context);
    }

    /*************************************************************************
     * 保存商店数据</br>
     *************************************************************************/
    @Override
    public void saveData(String mobile, Object o) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The object must be a Shop; any other type fails this cast with a ClassCastException,
            // which the SQLException handler below does not catch.
            Shop shop = (Shop) o;

            String sql = "insert into app_shop(shop_no,shop_name,area_no,photo_path,sale_time,customer_service_tel,group_purchase_tel,address," +
                    "baidu_map_params,regular_bus_ins,delivery_ins,coupon_pay_ins,mtk_ins,shop_descrpt) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Binds the 14 columns in the insert's order, and the model names differ from the
            // columns: site name goes to shop_name, city number to area_no, site image to
            // photo_path, getMtcPayIns to mtk_ins and the site description to shop_descrpt.
            db.execSQL(sql, new Object[]{shop.getShopNo(), shop.getSiteName(), shop.getCityNo(), shop.getSiteImage(), shop.getSaleTime(),
                    shop.getCustomerServiceTel(), shop.getGroupPurchaseTel(), shop.getAddress(), shop.getBaiduMapParam(), shop.getRegularBusIns(),
                    shop.getDeliveryIns(), shop.getCouponPayIns(), shop.getMtcPayIns(), shop.getSiteDescript()});
            db.close();
        } catch (SQLException e) {
            // Insert failures are only logged, so callers cannot tell from this method whether the
            // row was stored.
            Log.e("DataListErr", e.toString());
        }
    }

    /*************************************************************************
     * 得到区域列表的数据</br>
     *************************************************************************/
    public List<Area> queryAreaList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select area_no,area_name from app_area";
        Cursor cursor = db.rawQuery(sql, null);
        List<Area> areaList = new ArrayList<Area>();
        // Rows come back in the order SQLite returns them; area_no is read as an int into idx and
        // area_name into the city name field, and an empty table yields an empty list.
        while (cursor.moveToNext()) {
            Area area = new Area();
            area.setIdx(cursor.getInt(0));
            area.setCityName(cursor.getString(1));
            areaList.add(area);
        }
        cursor.close();
        db.close();
        return areaList;
    }

    /*************************************************************************
     * 得到商店列表的数据</br>
     *************************************************************************/
    @Override
    public List<Shop> queryDataList(String[] whereParams) {

        String whereClause = "";
        // whereParams[0] picks the filter and whereParams[1] is the only bound value: "1" filters
        // on area_no, so {"1", "21"} matches shops in area 21, while any other selector runs a
        // LIKE on shop_name, where the caller must supply any % wildcards since none are added
        // here.
        if(whereParams != null && whereParams.length > 0){
            if("1".equals(whereParams[0])){
                whereClause = "area_no=?";
            }else{
                whereClause = "shop_name like ?";
            }
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select shop_no,shop_name from app_shop where "+whereClause;
        Cursor cursor = db.rawQuery(sql, new String[] { whereParams[1] });

        List<Shop> shopList = new ArrayList<Shop>();
        // Only shop number and name are filled on each result; the detail columns are read
        // separately by getDataBy.
        while (cursor.moveToNext()) {
            Shop shop = new Shop();
            shop.setShopNo(cursor.getString(0));
            shop.setSiteName(cursor.getString(1));
            shopList.add(shop);
        }
        cursor.close();
        db.close();
        return shopList;
    }

    /**
     * keyId[0] must be the shop number as a String. Only the detail columns are filled, and shop
     * number and name stay unset on the result; with no such shop every field stays unset.
     */
    @Override
    public Object getDataBy(Serializable... keyId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select photo_path,sale_time,customer_service_tel,group_purchase_tel,address,"+
                "regular_bus_ins,delivery_ins,coupon_pay_ins,mtk_ins,shop_descrpt from app_shop where shop_no=?";
        Cursor cursor = db.rawQuery(sql, new String[] { (String) keyId[0] });

        Shop shop = new Shop();

        if (cursor.moveToFirst()) {
            shop.setSiteImage(cursor.getString(0));
            shop.setSaleTime(cursor.getString(1));
            shop.setCustomerServiceTel(cursor.getString(2));
            shop.setGroupPurchaseTel(cursor.getString(3));
            shop.setAddress(cursor.getString(4));
            shop.setRegularBusIns(cursor.getString(5));
            shop.setDeliveryIns(cursor.getString(6));
            shop.setCouponPayIns(cursor.getString(7));
            shop.setMtcPayIns(cursor.getString(8));
            shop.setSiteDescript(cursor.getString(9));
        }

        cursor.close();
        db.close();
        return shop;
    }

    @Override
    public void delBy(Serializable... keyId){

    }

    /*************************************************************************
     * 判断是否数据已经存在了</br>
     * 用来判断是否需要调用数据。
     *************************************************************************/
    @Override
    public boolean checkDataExists() {
        boolean exists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select shop_no,shop_name from app_shop";
        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst is true exactly when the table holds at least one row, so a single shop
        // counts as existing data.
        exists = cursor.moveToFirst();
        cursor.close();
        db.close();
        return exists;
    }

    /*************************************************************************
     * 删除所有数据
     *************************************************************************/
    @Override
    public void delAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every shop row but leaves app_area untouched.
        String sql = "delete from app_shop";
        db.execSQL(sql);
        db.close();
    }

    /*************************************************************************
     * 得到所有商店名称
     *************************************************************************/
    @Override
    public List<String>  queryAllShopNames() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select shop_name from app_shop";
        Cursor cursor = db.rawQuery(sql, null);
        List<String> shopNameList = new ArrayList<String>();
        // One entry per row in query order, so duplicate names are kept.
        while (cursor.moveToNext()) {
            shopNameList.add(cursor.getString(0));
        }

        cursor.close();
        db.close();

        return shopNameList;
    }

    @Override
    public void batchInsertSqlScript(List<String[]> paramsList) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                String sql;
                // Each array must hold 14 strings in the insert's column order, starting with shop
                // number, shop name and area number.
                for (String[] params : paramsList) {
                    sql = "insert into app_shop(shop_no,shop_name,area_no,photo_path,sale_time,customer_service_tel,group_purchase_tel,address," +
                            "baidu_map_params,regular_bus_ins,delivery_ins,coupon_pay_ins,mtk_ins,shop_descrpt) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, params);
                }

                // Marked successful only after every insert ran; if any insert throws,
                // endTransaction in the finally block rolls back the whole batch and the outer
                // handler logs the error, so a batch is stored entirely or not at all.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();

                db.close();
            }
        } catch (SQLException e) {
            Log.e("DataListErr", e.toString());
        }
    }
    @Override
    public void batchInsertData(String[] where, List list) {
        try {
            String sql;
            sql = "insert into app_shop(shop_no,shop_name,area_no,photo_path,sale_time,customer_service_tel,group_purchase_tel,address," +
                    "baidu_map_params,regular_bus_ins,delivery_ins,coupon_pay_ins,mtk_ins,shop_descrpt) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                Shop shop;
                // Every element must be a Shop; its fields map to columns exactly as in saveData.
                for (Object o : list) {
                    shop = (Shop) o;
                    db.execSQL(sql, new Object[]{shop.getShopNo(), shop.getSiteName(), shop.getCityNo(), shop.getSiteImage(), shop.getSaleTime(),
                            shop.getCustomerServiceTel(), shop.getGroupPurchaseTel(), shop.getAddress(), shop.getBaiduMapParam(), shop.getRegularBusIns(),
                            shop.getDeliveryIns(), shop.getCouponPayIns(), shop.getMtcPayIns(), shop.getSiteDescript()});
                }

                db.setTransactionSuccessful();
            } finally {
                // As in batchInsertSqlScript, a failure on any shop rolls back the whole list and
                // is only logged.
                db.endTransaction();

                db.close();
            }
        } catch (SQLException e) {
            Log.e("DataListErr", e.toString());
        }
    }

    /*************************************************************************
     * 得到城市代码
     *************************************************************************/
    public String getCityNoBy(String shopNo){
        String cityNo = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select area_no from app_shop where shop_no=?";
        // A null shop number is replaced with a fixed shop number before the lookup; the result is
        // null when no row matches, otherwise the first match's area_no.
        if(shopNo == null){
            shopNo = "1313";
        }
        Cursor cursor = db.rawQuery(sql, new String[] { shopNo });
        if (cursor.moveToFirst()) {
            cityNo = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return cityNo;
    }

    /*************************************************************************
     * 得到商店名称
     *************************************************************************/
    public String getShopNameBy(String shopNo){
        String shopName = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select shop_name from app_shop where shop_no=?";
        // Returns null when no shop has this number; if several rows share it, the first one
        // returned wins.
        Cursor cursor = db.rawQuery(sql, new String[] { shopNo });
        if (cursor.moveToFirst()) {
            shopName = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return shopName;
    }

    /*************************************************************************
     * 得到城市门店的地图坐标
     *************************************************************************/
    public List<Shop> queryMapShopList(String cityNo) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // cityNo is matched against area_no, the same column queryDataList filters on with
        // selector "1"; baidu_map_params is passed through as the stored text.
        String sql = "select shop_no,shop_name,baidu_map_params from app_shop where area_no=?";
        Cursor cursor = db.rawQuery(sql, new String[] { cityNo });
        List<Shop> shopList = new ArrayList<Shop>();
        while (cursor.moveToNext()) {
            Shop shop = new Shop();
            shop.setShopNo(cursor.getString(0));
            shop.setSiteName(cursor.getString(1));
            shop.setBaiduMapParam(cursor.getString(2));
            shopList.add(shop);
        }
        cursor.close();
        db.close();
        return shopList;
    }

    @Override
    public void handleUpdateSqlData(List<String> sqlScripts) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                // Each string runs as a complete SQL statement with no bound arguments, in list
                // order; they commit together, or if one fails none do and the failure is only
                // logged.
                for (String sql : sqlScripts) {
                    db.execSQL(sql);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();

                db.close();
            }
        } catch (SQLException e) {
            Log.e("DataListErr", e.toString());
        }
    }
}
