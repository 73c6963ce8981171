/*
 * Lists locally stored notices, marks unread ones with a flag, and opens NoticeDetailActivity on
 * tap after marking the notice read. noticeList is the single list read by both the adapter and
 * the delete path. updateNoticeList reloads it in place from LocalNoticeService in onResume and
 * after a delete, so changes made while another screen was open show on return. Deleting goes
 * through a context menu attached to the list on a long press and handled in onContextItemSelected
 * by row position.
 */
package cn.solletra.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.solletra.app.activity.model.Notice;
import cn.solletra.app.activity.service.LocalNoticeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告列表视图
 */
public class NoticeListActivity extends BaseActivity {

	private ListView noticeListView;
	private NoticeAdapter adapter;

	/**
	 * Shared with NoticeAdapter, which reads it directly; it is refilled in place, never replaced.
	 */
	private List<Notice> noticeList;
	private LocalNoticeService noticeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置当前activity的布局文件
		setContentViewId(R.layout.notice_list);
		// 标题名
		titleId = R.string.notice;

		super.onCreate(savedInstanceState);

		initData();
	}

	/**
	 * 初始化activity数据
	 */
	private void initData() {
		noticeListView = (ListView) findViewById(R.id.list_view);

		noticeService = new LocalNoticeService(this);
		noticeList = new ArrayList<Notice>();
		adapter = new NoticeAdapter(this);
		// The list is still empty here; rows first appear when onResume calls updateNoticeList.
		noticeListView.setAdapter(adapter);
		// 更新视图
		adapter.notifyDataSetChanged();
		
		// 设置点击listener
		noticeListView.setOnItemClickListener(new NoticeListItemClickListener(this));
		noticeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int positon, long id) {
				// Each long press sets the list's context menu listener, which offers a single
				// delete item with id 0.
				noticeListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						System.out.println(menuInfo);
						menu.add(0, 0, 0, "删除");
					}
				});
				// Returning false leaves the long press unconsumed, so the list goes on to open
				// the context menu.
				return false;
			}
		});
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info position indexes noticeList directly, since the adapter's positions are
		// that list's indexes.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Notice notice = noticeList.get(menuInfo.position);
		// 从数据库删除
		noticeService.delNoticeBy(notice.getNoticeId());
		// Reloads from storage instead of removing the single entry, so the list matches the
		// database.
		updateNoticeList();
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Reloading here shows read flags that were changed just before the detail screen was
		// opened.
		super.onResume();
		// 更新通知列表
		updateNoticeList();
	}

	/**
	 * 更新通知列表
	 */
	private void updateNoticeList() {
		// If the query returns nothing, the list is left empty and the adapter shows no rows.
		List<Notice> tempNoticeList = noticeService.queryNoticeList();
		noticeList.clear();
		if (tempNoticeList.size() > 0) {
			noticeList.addAll(tempNoticeList);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onClickHandler(View v) {

	}

	/**
	 * 自定义通知公告的适配器
	 */
	private final class NoticeAdapter extends BaseAdapter {
		// 加载布局
		private LayoutInflater inflater;

		public NoticeAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions; nothing here relies on a stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 如果当前没有可重用的convertView
			View view = convertView;
			// A recycled row is reused, so every field below is set again for each position.
			if (view == null) {
				view = inflater.inflate(R.layout.notice_list_item, null);
			}

			final Notice notice = noticeList.get(position);
			// 将Notice保存起来，用于后续的点击事件处理
			view.setTag(notice);
			// Each row gets its own listener that captures its Notice, marks it read if unread and
			// opens the detail screen.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An overReadFlag of exactly 0 as text means unread; any other value, null
					// included, counts as read.
					String flag = notice.getOverReadFlag();
					// "0" 表示未读
					if ("0".equals(flag)) {
						noticeService.updateNoticeStateBy(notice.getNoticeId());
					}

					Class<?> clazz = NoticeDetailActivity.class;
					// 跳转到NoticeDetailActivity.class
					Intent intent = new Intent(getParent(), clazz);
					// 通知标题
					intent.putExtra("title", notice.getTitle());
					// 通知发布时间
					intent.putExtra("publishTime", notice.getPublishTime());
					// 通知内容
					intent.putExtra("content", notice.getContent());

					// The simple class name serves as the child id for the started activity.
					startActivityFromChild(clazz.getSimpleName(), intent);
				}
			});

			TextView titleTxtView = (TextView) view
					.findViewById(R.id.notice_title);
			TextView publishTimeTxtView = (TextView) view
					.findViewById(R.id.publish_time);

			titleTxtView.setText(notice.getTitle());
			publishTimeTxtView.setText("发布时间:" + notice.getPublishTime());

			String flag = notice.getOverReadFlag();
			TextView flagTxtView = (TextView) view
					.findViewById(R.id.notice_read_flag);
			// The unread marker is made INVISIBLE rather than GONE, so the row layout keeps its
			// space.
			if ("0".equals(flag)) {
				flagTxtView.setVisibility(View.VISIBLE);
			} else {
				flagTxtView.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	/**
	 * 自定义 ListView item的点击事件处理类
	 */
	private static final class NoticeListItemClickListener implements
			AdapterView.OnItemClickListener {

		/**
		 * The class is static and holds an explicit activity reference, used to reach
		 * noticeService, group and startActivityFromChild.
		 */
		private NoticeListActivity activity;

		public NoticeListItemClickListener(NoticeListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ListView noticeListView = (ListView) adapterView;
			Notice notice = (Notice) noticeListView
					.getItemAtPosition(position);

			String flag = notice.getOverReadFlag();
			// Same read marking and detail launch as the row listener in NoticeAdapter, but the
			// intent is built on activity.group.
			if ("0".equals(flag)) {
				activity.noticeService.updateNoticeStateBy(notice
						.getNoticeId());
			}

			Class<?> clazz = NoticeDetailActivity.class;
			// 跳转到NoticeDetailActivity.class
			Intent intent = new Intent(activity.group, clazz);
			// 通知标题
			intent.putExtra("title", notice.getTitle());
			// 通知发布时间
			intent.putExtra("publishTime", notice.getPublishTime());
			// 通知内容
			intent.putExtra("content", notice.getContent());

			activity.startActivityFromChild(clazz.getSimpleName(), intent);
		}

	}
}
