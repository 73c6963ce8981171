/*
 * Reads and updates notice rows in the local SQLite database opened through RtgoDBHelper. The
 * list, unread-count and member-type queries all bind today's date, formatted as yyyy-MM-dd, and
 * keep only rows where it lies between start_date and end_date. BETWEEN is inclusive, so a notice
 * is shown on both its first and last day. updateNoticeStateBy sets read_over_flag to "1", which
 * drops the notice from the unread count, since that count filters on "0". Each method opens and
 * closes its own database handle.
 */
package cn.solletra.app.activity.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.solletra.app.activity.db.RtgoDBHelper;
import cn.solletra.app.activity.model.Notice;
import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: LocalNoticeService
 *
 */
public class LocalNoticeService {
	
	private RtgoDBHelper dbHelper;
	
	public LocalNoticeService(Context context){
		dbHelper = new RtgoDBHelper(context);
	}

	/**
	 * 查询通知列表
	 * @return 通知数据
	 */
	public List<Notice> queryNoticeList() {
		String beginDate = ActivityConstUtils.getDateStrBy(new Date(),"yyyy-MM-dd");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select notice_id,title,content,publish_time,read_over_flag from wumart_notice where ? between start_date and end_date order by publish_time desc";
		// Today's date is the only bound parameter. Rows come back with the newest publish_time
		// first.
		Cursor cursor = db.rawQuery(sql, new String[]{beginDate});
		List<Notice> nlist = new ArrayList<Notice>();
		while(cursor.moveToNext()){
			Notice n = new Notice();
			n.setNoticeId(cursor.getString(0));
			n.setTitle(cursor.getString(1));
			n.setContent(cursor.getString(2));
			n.setPublishTime(cursor.getString(3));
			n.setOverReadFlag(cursor.getString(4));
			nlist.add(n);
		}
		cursor.close();
		db.close();
		return nlist;
	}
	
	/**
	 * 修改通知状态
	 */
	public void updateNoticeStateBy(String noticeId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update wumart_notice set read_over_flag=? where notice_id=?";
		db.execSQL(sql,new String[]{"1",noticeId});
		db.close();
	}
	
	public int queryUnreadCount(){
		int count = 0;
		String today = ActivityConstUtils.getDateStrBy(new Date(),"yyyy-MM-dd");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(_id) from wumart_notice where read_over_flag=? and ? between start_date and end_date";
		// Only rows whose read_over_flag is exactly "0" are counted; a null or any other flag
		// value is not counted.
		Cursor cursor = db.rawQuery(sql, new String[]{"0",today});
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * 根据会员类型查询通知 
	 */
	public Notice queryMemberNoticeBy(String memberType){
		Notice n = null;
		String today = ActivityConstUtils.getDateStrBy(new Date(),"yyyy-MM-dd");//当前日期
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select title,content,publish_time,read_over_flag,notice_id from wumart_notice where type=? and ? between start_date and end_date order by publish_time desc";
		Cursor cursor = db.rawQuery(sql, new String[]{memberType,today});
		// Only the first row is used, which is the most recently published notice of that type.
		// null is returned when no notice of that type is in its date window.
		if(cursor.moveToFirst()){
			n = new Notice();
			n.setTitle(cursor.getString(0));
			n.setContent(cursor.getString(1));
			n.setPublishTime(cursor.getString(2));
			n.setOverReadFlag(cursor.getString(3));
			n.setNoticeId(cursor.getString(4));
		}
		cursor.close();
		db.close();
		return n;
	}

	/**
	 * 根据通知编号删除通知
	 */
	public void delNoticeBy(String noticeKey) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from  wumart_notice where notice_id=?";
		// Deleting a notice_id that does not exist affects no rows and raises no error.
		db.execSQL(sql,new String[]{noticeKey});
		db.close();
	}

	
}
