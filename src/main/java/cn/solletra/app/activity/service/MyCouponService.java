/*
 * Keeps the signed-in user's coupons in the local app_coupon table, keyed by mobile number
 * together with coupon group code, goods number and coupon number. Writes come from single saves,
 * a full replace of coupons flagged "1" and "0", flag updates and deletions of flagged or expired
 * rows, while the reads rebuild Goods objects and compute an overdue flag from expire_date.
 * Methods without a mobile parameter take the phone of the current user from the shared
 * preferences service, so a current user must exist before they are called. Each method opens and
 * closes its own database handle.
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
 *  我的优惠券信息的处理逻辑
 *
 */
public class MyCouponService extends LocalDataService {

    private RtgoDBHelper dbHelper;
    /**
     * Source of the current user's phone for getDataBy, delBy and updateCouponDataDB.
     */
    private SharedPreferencesService mspService;

    public MyCouponService(Context context){
        dbHelper = new RtgoDBHelper(context);
        mspService = SharedPreferencesService.getInstance(context);
    }

    /**
     *  保存优惠券信息
     *
     * */
    @Override
    public void saveData(String mobile,Object object) {
        // The object must be a Goods; the mobile is passed in rather than taken from the current
        // user.
        Goods goods = (Goods) object;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql ="insert into app_coupon(mobile,coupon_group_code,goods_no,goods_name,"+
                "photo_path,coupon_price,"+
                "coupon_rule,expire_date,coupon_no,coupon_flag) values (?,?,?,?,?,?,?,?,?,?)";
        // Ten values bound in column order; the rule description is stored in coupon_rule and the
        // coupon code in coupon_group_code.
        Object[] paramsData = new Object[]{mobile,goods.getCouponCode(),goods.getGoodsNo(),goods.getGoodsName(),
                goods.getPhotoPath(),goods.getCouponPrice(),goods.getRuleDescript(),
                goods.getExpireDate(),goods.getCouponNo(),goods.getCouponFlag()};
        db.execSQL(sql,paramsData);
        db.close();
    }

    @Override
    public void updateCouponflag(String hasUsedCouponNoStr) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder placeholders = new StringBuilder();
        List<Object> bindArgs = new ArrayList<Object>();
        if (hasUsedCouponNoStr != null) {
            // Accepts a comma-separated list, optionally in SQL quoted form: for "'A1', 'B''2'"
            // the items become A1 and B'2, giving the clause in (?,?); blank items are skipped.
            for (String item : hasUsedCouponNoStr.split(",")) {
                String couponNo = item.trim();
                if (couponNo.length() >= 2 && couponNo.startsWith("'") && couponNo.endsWith("'")) {
                    couponNo = couponNo.substring(1, couponNo.length() - 1).replace("''", "'");
                }
                if (couponNo.length() == 0) {
                    continue;
                }
                if (bindArgs.size() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                bindArgs.add(couponNo);
            }
        }
        // Matching coupons get coupon_flag '0', the value clearUsedCouponBy deletes and
        // isEmptyForUsedCoupon counts.
        String sql ="update  app_coupon set coupon_flag='0' where coupon_no in (" + placeholders + ")";
        db.execSQL(sql, bindArgs.toArray());
        db.close();
    }

    /**
     *  得到优惠券信息
     *
     * */
    @Override
    public List<Goods> queryDataList(String[] params) {
        String whereSql = "mobile=?";
        // A single element filters on mobile only; two or more add coupon_flag, so {phone, "1"}
        // returns only that phone's rows whose flag is "1".
        if(params != null && params.length >=2){
            whereSql = "mobile=? and coupon_flag=?";
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select coupon_group_code,goods_no,goods_name,photo_path,coupon_price,"+
                "expire_date, coupon_no,coupon_flag,coupon_rule from app_coupon where "+whereSql;
        Cursor cursor = db.rawQuery(sql, params);
        Goods goods;
        List<Goods> goodsList = new ArrayList<Goods>();

        while (cursor.moveToNext()) {
            goods = new Goods();
            goods.setCouponCode(cursor.getString(0));
            goods.setGoodsNo(cursor.getString(1));
            goods.setGoodsName(cursor.getString(2));
            goods.setPhotoPath(cursor.getString(3));
            goods.setCouponPrice(cursor.getString(4));

            String endDateStr = (cursor.getString(5));
            goods.setExpireDate(endDateStr);
            // Today is formatted as yyyy.MM.dd and parsed back so it carries only the day,
            // matching the precision of the stored expiry text before checkOverdue compares them.
            Date endDate = ActivityConstUtils.getDateBy(endDateStr, "yyyy.MM.dd");
            Date currentDate = ActivityConstUtils.getDateBy(ActivityConstUtils.getDateStrBy(new Date(),
                    "yyyy.MM.dd"), "yyyy.MM.dd");
            //评估日期结束与当前日期比较：0未过期，-1已过期
            String overdueFlag = "0";
            //如果已过期，则标记-1
            if(ActivityConstUtils.checkOverdue(endDate, currentDate)){
                overdueFlag = "-1";
            }

            goods.setOverdueFlag(overdueFlag);
            goods.setCouponNo(cursor.getString(6));
            goods.setCouponFlag(cursor.getString(7));
            goods.setRuleDescript(cursor.getString(8));
            goodsList.add(goods);
        }
        cursor.close();
        db.close();

        return goodsList;
    }

    /**
     *  得到参与的团购的指定信息
     *  参数keyId[]:count=3
     *    keyId[0]:couponGroupCode
     *    keyId[1]:goodsNo
     *    keyId[2]:couponNo
     *
     * */
    @Override
    public List getDataBy(Serializable... keyId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "select goods_name,photo_path,coupon_price,coupon_rule,"+
                "expire_date,coupon_no,expire_date_phase,coupon_flag from app_coupon "+
                "where mobile=? and coupon_group_code=? and goods_no=? and coupon_no=?";

        Cursor cursor = db.rawQuery(sql, new String[] { mspService.getCurrentUser().getPhone(),
                (String)keyId[0],(String)keyId[1],(String)keyId[2]});
        List<Goods> goodsList = new ArrayList<Goods>();
        // Only the first matching row is used; an empty list means the coupon is not stored for
        // the current user.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Goods goods = new Goods();
            goods.setGoodsName(cursor.getString(0));
            goods.setPhotoPath(cursor.getString(1));
            goods.setCouponPrice(cursor.getString(2));
            goods.setRuleDescript(cursor.getString(3));
            String expireDateStr = cursor.getString(4);
            goods.setCouponNo(cursor.getString(5));
            goods.setExpireDate(expireDateStr);
            // expire_date_phase is copied through unchanged and plays no part in the overdue
            // check.
            String expireDatePhase = cursor.getString(6);
            goods.setCouponFlag(cursor.getString(7));
            goods.setExpireDatePhase(expireDatePhase);
            goods.setExpireDate(expireDateStr);
            Date endDate = ActivityConstUtils.getDateBy(expireDateStr, "yyyy.MM.dd");
            // Compared with today's date, as in queryDataList, so the last day is still valid.
            Date currentDate = ActivityConstUtils.getDateBy(ActivityConstUtils.getDateStrBy(new Date(),
                    "yyyy.MM.dd"), "yyyy.MM.dd");
            //评估日期结束与当前日期比较：0未过期，-1已过期
            String overdueFlag = "0";
            //如果已过期，则标记-1
            if(ActivityConstUtils.checkOverdue(endDate,currentDate)){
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
     *  删除指定主键的数据
     *
     * */
    @Override
    public void delBy(Serializable... keyId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from app_coupon where mobile=?"+
                " and coupon_group_code=? and coupon_no=?";
        // keyId[0] is the coupon group code and keyId[1] the coupon number; all of the current
        // user's rows matching both are removed, whatever their goods number.
        db.execSQL(sql, new String[] { mspService.getCurrentUser().getPhone(),
                (String)keyId[0],(String)keyId[1] });
        db.close();

    }

    /**
     *  更新优惠券信息
     *
     * */
    @Override
    public void updateCouponDataDB(List<Goods> couponList) {
        String mobile = mspService.getCurrentUser().getPhone();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete of flags "1" and "0" and the inserts run in one transaction, so rows with any
        // other flag survive the refresh while the stored "1" and "0" coupons are replaced by the
        // list.
        db.beginTransaction();
        //删除已使用和未使用的优惠券信息，再插入新的数据
        String sql =  "delete from app_coupon where mobile=? and coupon_flag in (?,?)";
        db.execSQL(sql, new Object[]{mobile,"1","0"});
        for (Goods goods : couponList) {
            sql ="insert into app_coupon(mobile,coupon_group_code,goods_no,goods_name,"+
                    "photo_path,coupon_price,"+
                    "coupon_rule,expire_date,coupon_no,coupon_flag) values (?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql,new Object[]{mobile,goods.getCouponCode(),goods.getGoodsNo(),
                    goods.getGoodsName(),goods.getPhotoPath(),
                    goods.getCouponPrice(),goods.getRuleDescript(),goods.getExpireDate(),
                    goods.getCouponNo(),goods.getCouponFlag()});
        }
        // The replace becomes visible as a whole when endTransaction commits it.
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    /**
     *  清除已使用的优惠券
     *
     * */
    @Override
    public void clearUsedCouponBy(String mobile) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql ="delete from app_coupon where mobile=? and coupon_flag=?";
        // Deletes this mobile's rows whose flag is "0", the value updateCouponflag sets.
        db.execSQL(sql, new Object[]{mobile, "0"});
        db.close();
    }

    /**
     *  判断是否已使用的优惠券信息为空
     *
     * */
    @Override
    public boolean isEmptyForUsedCoupon(String mobile) {
        boolean nodata = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from app_coupon where mobile=? and coupon_flag=?";
        Cursor cursor = db.rawQuery(sql, new String[]{mobile, "0"});
        int count = cursor.getCount();
        // True when the mobile has no row flagged "0", including when it has no coupons at all.
        if(count == 0){
            nodata = true;
        }
        cursor.close();
        db.close();
        return nodata;
    }

    /**
     *  查询数据库中过期的优惠券
     *
     * */
    @Override
    public List<String> queryExpireCouponBy(String mobile) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql ="select coupon_no,expire_date from app_coupon where mobile=?";
        Cursor cursor = db.rawQuery(sql, new String[]{mobile});
        List<String> couponNoList = new ArrayList<String>();
        String couponNo;
        Date endDate;
        // Every coupon of the mobile is checked regardless of its flag, with the same
        // day-precision comparison as queryDataList, and only overdue coupon numbers are returned.
        while (cursor.moveToNext()) {
            couponNo = cursor.getString(0);
            //如果已过期，则加入列表
            endDate = ActivityConstUtils.getDateBy(cursor.getString(1), "yyyy.MM.dd");

            if(ActivityConstUtils.checkOverdue(endDate,
                    ActivityConstUtils.getDateBy(ActivityConstUtils.getDateStrBy(new Date(), "yyyy.MM.dd"),"yyyy.MM.dd"))){
                couponNoList.add(couponNo);
            }
        }
        cursor.close();
        db.close();
        return couponNoList;
    }

    /**
     *  删除本地数据中过期的优惠券
     *
     * */
    @Override
    public void clearExpireCoupon(String mobile, List<String> couponNoList) {

        String placeholders = "";
        List<Object> bindArgs = new ArrayList<Object>();
        bindArgs.add(mobile);
        int i = 0;
        // The mobile is always the first bound value, followed by one placeholder per coupon
        // number; for ["C1","C2"] the statement ends in coupon_no in (?,?) with arguments mobile,
        // C1, C2, so the list from queryExpireCouponBy fits directly.
        for(String couponNo : couponNoList){
            if(i > 0){
                placeholders += ",";
            }
            //使用占位符绑定优惠券编号
            placeholders += "?";
            bindArgs.add(couponNo);
            i++;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from app_coupon where mobile=? and coupon_no in ("+placeholders+")";
        db.execSQL(sql, bindArgs.toArray());
        db.close();

    }
}
