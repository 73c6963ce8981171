/*
 * Defines the contract for local data services. Subclasses must implement save, list query, lookup
 * and delete. Every other method has a default body that does nothing or returns false or null, so
 * a subclass overrides only the batch, coupon, shop or cleanup operations its table needs.
 */
package cn.solletra.app.activity.service;

import cn.solletra.app.activity.model.Goods;

import java.io.Serializable;
import java.util.List;

public abstract class LocalDataService {
	
	abstract public void saveData(String tableName,Object model);
	
	abstract public List queryDataList(String[] params);
	
	abstract public Object getDataBy(Serializable... paramsArgs);
	
	abstract public void delBy(Serializable... datas);

	/**
	 * 删除所有数据
	 */
	public void delAll() {
		
	}
	
	
	/**
	 * 批量保存单表数据
	 */
	public void batchInsertData(String[] params,List dataList) {
	}
	
	/**
	 * 批量保存单表数据
	 */
	public void batchInsertSqlScript(List<String[]> paramsList) {
	}

	/**
	 * 把文件的sql语句直接处理成对应的sql执行序列
	 * */
	public void saveSql(String sql) {
		
	}

	/**
	 * Without an override this always reports that no data exists.
	 */
	public boolean checkDataExists() {
		return false;
	}

	/**
	 * Returns null rather than an empty list unless overridden, so callers must null-check the
	 * result. queryExpireCouponBy has the same default.
	 */
	public List<String> queryAllShopNames() {
		
		return null;
	}

	/**
	 * 修改优惠券刷新页面标志位
	 */
	public void updateCouponflag(String custPhone) {
		
		
	}
	
	public boolean checkGoodsExist(String shopNo, String goodsNo){
		return false;
	}

	/**
	 * 更新优惠券列表
	 * @param goodslist
	 */
	public void updateCouponDataDB(List<Goods> goodslist) {
		
	}
	/**
	 * 清理已使用或已过期的优惠券
	 * @param phone
	 */
	public void clearUsedCouponBy(String phone){
		
	}

	public boolean isEmptyForUsedCoupon(String phone) {

		return false;
	}

	/**
	 * 查找过期的couponNO
	 */
	public List<String> queryExpireCouponBy(String phone) {
		
		return null;
	}

	/**
	 * 清理已失效的优惠券数据
	 * @param phone
	 * @param expireCouponNos 失效的couponNo列表
	 */
	public void clearExpireCoupon(String phone,
			List<String> expireCouponNos) {
		
		
	}

	/**
	 * 把字符串SQL当成需要执行的SQL语句执行，仅作辅助
	 */
	public void handleUpdateSqlData(List<String> sqlScripts) {
	}

}
