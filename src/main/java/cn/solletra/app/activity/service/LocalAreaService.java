/*
 * Stores and reads area rows in the app_area table of the SQLite database opened through
 * RtgoDBHelper, as the area implementation of LocalDataService. Every method opens its own
 * database handle and closes it before returning, so no connection is shared between calls. Rows
 * are written one at a time with saveData, or in one transaction through batchInsertData (Area
 * objects) or batchInsertSqlScript (string arrays). queryDataList, checkDataExists and
 * getProvinceNoBy read them back. SQLException from saveData, delAll and the two batch inserts is
 * logged under DataListErr and not rethrown.
 */
package cn.solletra.app.activity.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.model.Area;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalAreaService extends LocalDataService{
	
	private RtgoDBHelper dbHelper;
	
	public LocalAreaService(Context context){
		dbHelper = new RtgoDBHelper(context);
	}

	@Override
	public void saveData(String tableName,Object model) {
		// model must be an Area. Any other type fails this cast with ClassCastException before the
		// database is opened.
		Area area = (Area)model;
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "insert into app_area(area_no,area_name,parent_no,depth) values (?,?,?,?)";
			db.execSQL(sql, new Object[]{area.getIdx(),area.getCityName(),area.getParentId(),area.getDepth()});
			db.close();
		}catch (SQLException e) {
			Log.e("DataListErr",e.toString());
		}
	}

	@Override
	public List<Area> queryDataList(String[] params) {
		String where = "";
		if(params!=null &&params.length>0){
			// params[0] 为 "1" 时按层级查询，否则按上级编号查询
			if("1".equals(params[0])){
				where = "depth=?";
			}else{
				where = "parent_no=?";
			}
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// params[1] is the single bound value. For example, {"1","2"} selects rows whose depth is
		// 2, while {"0","5"} selects rows whose parent_no is 5.
		String sql ="select area_no,area_name from app_area where "+where;
		Cursor cursor = db.rawQuery(sql, new String[]{params[1]});
		List<Area> alist = new ArrayList<Area>();
		while(cursor.moveToNext()){
			Area area = new Area();
			// Only area_no and area_name are read, so parentId and depth are left unset on the
			// returned Areas.
			area.setIdx(cursor.getInt(0));
			area.setCityName(cursor.getString(1));
			alist.add(area);
		}
		cursor.close();
		db.close();
		return alist;
	}

	@Override
	public List getDataBy(Serializable... params) {
		return null;
	}

	@Override
	public void delBy(Serializable... params) {
		
	}
	
	@Override
	public boolean checkDataExists(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql ="select area_no,area_name from app_area";
		Cursor cursor = db.rawQuery(sql, null);
		// moveToFirst is true exactly when the table holds at least one row, which is all this
		// check needs.
		boolean status = cursor.moveToFirst();
		cursor.close();
		db.close();
		return status;
	}
	
	@Override
	public void delAll(){
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = "delete from app_area";
			db.execSQL(sql);
			db.close();
		}catch (SQLException e) {
			Log.e("DataListErr",e.toString());
		}
	
	}
	
	/**
	 * Executes the given statement as-is and lets any SQLException reach the caller.
	 */
	public void exe(String sql){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	@Override
	public void batchInsertSqlScript(List<String[]> list){
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();//手动设置开始事务
			try{
				for (String[] item : list) {
					String sql = "insert into app_area(area_no,area_name,parent_no,depth) values (?,?,?,?)";
					// Each item must hold four values in column order area_no, area_name,
					// parent_no, depth. A failure on any item skips setTransactionSuccessful, so
					// the batch is stored all or nothing.
					db.execSQL(sql,item);
				}
				db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交 
			}finally{
				db.endTransaction();//处理完成   
				db.close();
			}
		}catch (SQLException e) {
			Log.e("DataListErr",e.toString());
		}
	}
	
	@Override
	public void batchInsertData(String[] params,List dataList){
		try{
			String sql = "insert into app_area(area_no,area_name,parent_no,depth) values (?,?,?,?)";
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try{
				// dataList must contain only Area objects. On any other element the cast throws,
				// the finally block still ends the transaction, and no row of the batch is kept.
				for(Area p:(List<Area>)dataList){
					db.execSQL(sql,new Object[]{p.getIdx(),p.getCityName(),p.getParentId(),p.getDepth()});
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
				db.close();
			}
		}catch (SQLException e) {
			Log.e("DataListErr",e.toString());
		}
	}

	public String getProvinceNoBy(String cityNo) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql ="select parent_no from app_area where area_no=?";
		Cursor cursor = db.rawQuery(sql, new String[]{cityNo});
		String provinceNo = null;
		// Returns the parent_no of the first row whose area_no equals cityNo, or null when no row
		// matches.
		if(cursor.moveToFirst()){
			provinceNo = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return provinceNo;
	}

}
