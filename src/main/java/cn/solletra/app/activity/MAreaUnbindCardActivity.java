/*
 * Screen shown when no store card is bound. It greets the user by phone, shows the local "会员通知"
 * notice on a clickable board and wires four buttons. onCreate calls initNoticeTitleBoard, which
 * creates the notice service and finds the views that loadNoticeTitle fills on every resume, so
 * the unread marker reflects changes made before returning. Clicking the board marks the notice
 * read and opens its detail page. The buttons open bind step 1, show a coming-soon toast, or open
 * a shared description screen with a title and a text resource.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solletra.app.activity.model.Notice;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.LocalNoticeService;
import cn.solletra.app.activity.utils.ActivityConstUtils;

/**
 * <p>未绑定任何门店卡时的视图<P>
 *
 */
public class MAreaUnbindCardActivity extends BaseActivity{
	
	//欢迎头部视图
	private TextView boardTxt;
	private User mUser;
	private LocalNoticeService noticeService;
	private RelativeLayout noticeBoardContainer;
	private TextView noticeTxtView;
	private TextView publishTimeTxtView;
	private TextView unreadTxtView;
	/**
	 * Holds the notice from the last loadNoticeTitle call; the click handler uses it, and null
	 * means none was found.
	 */
	private Notice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.member_area_unbanding_card);
		titleId = R.string.member;
		super.onCreate(savedInstanceState);

		btnRight.setVisibility(View.INVISIBLE);
		boardTxt = (TextView)findViewById(R.id.sub_head_title);
		mUser = mSpService.getCurrentUser();
		// The welcome line is built from the current user's phone, so a user must already be
		// stored when this screen opens.
		setTextStyle(boardTxt,"欢迎:"+mUser.getPhone(),15.0f);
		
		//会员通知
		initNoticeTitleBoard();
		
		//下面4个按钮
		Button bindCardBtn = (Button)findViewById(R.id.bind_card);
		bindCardBtn.setOnClickListener(listener);
		Button regCardBtn = (Button)findViewById(R.id.reg_card);
		regCardBtn.setOnClickListener(listener);
		Button cardIntroduceBtn = (Button)findViewById(R.id.bind_card_intro);
		cardIntroduceBtn.setOnClickListener(listener);
		Button regCardIntroBtn = (Button)findViewById(R.id.reg_card_intro);
		regCardIntroBtn.setOnClickListener(listener);
		
	}
	@Override
	protected void onResume() {
		// The notice is reloaded on each resume, after onCreate has initialised the views and
		// service it uses.
		super.onResume();
		//加载会员通知信息
	    loadNoticeTitle();
	}
	
	//加载通知信息标题
	private void loadNoticeTitle(){
		this.notice = noticeService.queryMemberNoticeBy("会员通知");
		// When no notice is found, visibility is left untouched, so the board keeps whatever state
		// the layout or an earlier load gave it.
		if( notice != null){
			noticeBoardContainer.setVisibility(View.VISIBLE);
			noticeTxtView.setText(notice.getTitle());
			publishTimeTxtView.setText(notice.getPublishTime());
			String overReadFlag = notice.getOverReadFlag();
			// Only "0" shows the unread marker; any other value, including null, hides it.
			if("0".equals(overReadFlag)){
				unreadTxtView.setVisibility(View.VISIBLE);
			}else{
				unreadTxtView.setVisibility(View.INVISIBLE);
			}
		}
	}
	//初始化
	private void initNoticeTitleBoard(){
		// Must run in onCreate because loadNoticeTitle, called from onResume, depends on these
		// fields.
		noticeService = new LocalNoticeService(this);
		noticeBoardContainer = (RelativeLayout)findViewById(R.id.notice_board_container);
		noticeBoardContainer.setOnClickListener(listener);
		noticeTxtView = (TextView)findViewById(R.id.member_notice);
		publishTimeTxtView = (TextView)findViewById(R.id.publish_time);
		unreadTxtView = (TextView)findViewById(R.id.unreaded_count);
	}
	
	@Override
	protected void onClickHandler(View v) {
		switch(v.getId()){
			case R.id.notice_board_container:
				// Ignores the click when no notice has been loaded.
				if(notice != null){
					//设置已读
					noticeService.updateNoticeStateBy(notice.getNoticeId());
					//前往通知详情页面
					Class<?> clazz = NoticeDetailActivity.class;
					// This intent is built with the group field as context, while the bind-step
					// intent uses getParent().
					Intent noticeIntent = new Intent(group,clazz);
					noticeIntent.putExtra("title", notice.getTitle());
					noticeIntent.putExtra("content", notice.getContent());
					noticeIntent.putExtra("publishTime", notice.getPublishTime());
					startActivityFromChild(clazz.getSimpleName(),noticeIntent);
				}
				break;
			case R.id.bind_card:
				startActivityFromChild(ActivityConstUtils.BIND_CARD_STEP1_ACTIVITY.getSimpleName(), 
					new Intent(getParent(),ActivityConstUtils.BIND_CARD_STEP1_ACTIVITY));
				break;
			case R.id.reg_card:
				showToast("敬请期待!");
				break;
			case R.id.bind_card_intro:
				// Both intro buttons open the same description screen, differing only in the two
				// string resource IDs passed as int extras.
				Intent bindIntent = new Intent(this,ActivityConstUtils.COMMON_DESC_ACTIVITY);
				bindIntent.putExtra("commonDescTitle", R.string.card_binding_title);
				bindIntent.putExtra("commonDesc", R.string.card_binding_desc);
				startActivityFromChild(ActivityConstUtils.COMMON_DESC_ACTIVITY.getSimpleName(), bindIntent);
				break;
			case R.id.reg_card_intro:
				Intent regIntent = new Intent(this,ActivityConstUtils.COMMON_DESC_ACTIVITY);
				regIntent.putExtra("commonDescTitle", R.string.card_reg_title);
				regIntent.putExtra("commonDesc", R.string.card_reg_desc);
				startActivityFromChild(ActivityConstUtils.COMMON_DESC_ACTIVITY.getSimpleName(), regIntent);
				break;
		}
	}
	

}
