/*
 * Builds the bottom-tab shell: a TabHost with a single tab whose content is the RTGO_TAB1_ENTRY
 * class, plus five radio buttons whose clicks route navigation into the RtgoActivityGroup returned
 * by ActivityGroupManager. The buttons are public static so RtgoActivityGroup.selectedByActivityId
 * can check the tab matching the page it shows. The activity registers with ExitApplication when
 * created and unregisters when destroyed.
 */
package cn.solletra.app.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.solletra.app.activity.interfaces.impl.MyCouponTabClickHandler;
import cn.solletra.app.activity.interfaces.impl.MyFavoriteTabClickHandler;
import cn.solletra.app.activity.model.User;
import cn.solletra.app.activity.service.SharedPreferencesService;
import cn.solletra.app.activity.utils.ActivityConstUtils;
import cn.solletra.app.activity.utils.ExitApplication;

public class RtgoAppTabActivity extends TabActivity {
    private static final String WUMART_ONLINE = "物美在线";
    private SharedPreferencesService mSpService;
    private TabHost tabHost;
    private TabHost.TabSpec tabSpec;
    /**
     * Assigned in onCreate, so they hold nothing until it has run and afterwards point at the
     * views of the most recently created instance.
     */
    public static RadioButton btn0,btn1,btn2,btn3,btn4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ExitApplication.getInstance().addActivity(this);
        mSpService = SharedPreferencesService.getInstance(this);
        tabHost = getTabHost();
        btn0 = (RadioButton)findViewById(R.id.radio_button0);
        btn1 = (RadioButton)findViewById(R.id.radio_button1);
        btn2 = (RadioButton)findViewById(R.id.radio_button2);
        btn3 = (RadioButton)findViewById(R.id.radio_button3);
        btn4 = (RadioButton)findViewById(R.id.radio_button4);
        final RadioBtnClickListener listener = new RadioBtnClickListener();
        btn0.setOnClickListener(listener);
        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);
        //首页
        addTags(this, WUMART_ONLINE,ActivityConstUtils.RTGO_TAB1_ENTRY);
    }

    @Override
    protected void onDestroy() {
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 填充选项卡.
     */
    private void addTags(Context mContext, String title, Class c){
        // The tab's content intent carries CLEAR_TOP, and the given title serves as both the tab
        // tag and its indicator.
        final Intent intent = new Intent(mContext, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabSpec = tabHost.newTabSpec(title).setIndicator(title).setContent(intent);
        tabHost.addTab(tabSpec);
    }

    /**
     * 底部选项卡按钮点击事件.
     */
    private final class RadioBtnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Each click fetches the current group from ActivityGroupManager; every branch that
            // launches a page sends its intent through it.
            @SuppressWarnings("static-access") final RtgoActivityGroup activityGroup = ActivityGroupManager.getActivityGroup();
            switch (v.getId()){
                case R.id.radio_button0:
                    Intent h_intent = new Intent(getApplicationContext(), ActivityConstUtils.HOME_ACTIVITY);
                    // The TAB extra makes startActivityFromChild destroy all hosted pages first,
                    // so each tab press starts a fresh stack; only the extra's presence matters
                    // there, not its value.
                    h_intent.putExtra("TAB","TAB1");
                    activityGroup.startActivityFromChild(ActivityConstUtils.HOME_ACTIVITY.getSimpleName(),h_intent);
                    break;
                case R.id.radio_button1:
                    // Coupon and favourite tabs delegate to their handlers' btnRightHandler
                    // instead of launching a page here.
                    MyCouponTabClickHandler handler = new MyCouponTabClickHandler(v.getContext());
                    handler.btnRightHandler();
                    break;
                case R.id.radio_button2:
                    User user = mSpService.getCurrentUser();
                    String key = ActivityConstUtils.LOGIN_ACTIVITY.getSimpleName();
                    Class entry_class = ActivityConstUtils.LOGIN_ACTIVITY;
                    // No saved user, or a status other than "1", opens login; status "1" with code
                    // "-2", as saved right after registration, opens the unbind-card page; any
                    // other code opens the bind-card page.
                    if (user != null && "1".equals(user.getStatus())){
                        String code = user.getCode();
                        if ("-2".equals(code)){
                            key = ActivityConstUtils.UNBIND_CARD_ACTIVITY.getSimpleName();
                            entry_class = ActivityConstUtils.UNBIND_CARD_ACTIVITY;
                        } else {
                            key = ActivityConstUtils.BIND_CARD_ACTIVITY.getSimpleName();
                            entry_class = ActivityConstUtils.BIND_CARD_ACTIVITY;
                        }
                    }
                    Intent m_intent = new Intent(getApplicationContext(), entry_class);
                    m_intent.putExtra("TAB","TAB3");
                    activityGroup.startActivityFromChild(key,m_intent);
                    break;
                case R.id.radio_button3:
                    MyFavoriteTabClickHandler fTabHandler = new MyFavoriteTabClickHandler(v.getContext());
                    fTabHandler.btnRightHandler();
                    break;
                case R.id.radio_button4:
                    // Launched under its simple class name; selectedByActivityId has no case for
                    // this id.
                    Intent s_intent = new Intent(getApplicationContext(), ActivityConstUtils.SET_LIST_ACTIVITY);
                    s_intent.putExtra("TAB", "TAB5");
                    activityGroup.startActivityFromChild(ActivityConstUtils.SET_LIST_ACTIVITY.getSimpleName(), s_intent);
                    break;
            }
        }
    }

}
