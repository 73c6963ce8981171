/*
 * Opens the login screen inside the shared activity group, building an intent from the group's
 * application context and optionally attaching one caller-supplied value.
 */
package cn.solletra.app.login.filter;

import android.content.Intent;

import cn.solletra.app.activity.ActivityGroupManager;
import cn.solletra.app.activity.RtgoActivityGroup;
import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.io.Serializable;

public class LoginFilter {
    
    /**
     * 重定向到登录界面
     * 将登录界面显示在RtGoActivityGroup之中
     * @param serializables 第一个元素作为 "TAB" 附加数据传给登录界面
     */
    public void redirectLoginUI(Serializable... serializables) {
        RtgoActivityGroup activityGroup = ActivityGroupManager.getActivityGroup();
        Intent intent = new Intent(activityGroup.getApplicationContext(), ActivityConstUtils.LOGIN_ACTIVITY);
        // A null or empty argument list leaves the intent without a "TAB" extra, and any arguments
        // after the first are ignored.
        if(serializables != null && serializables.length > 0) {
            intent.putExtra("TAB", serializables[0]);
        }
        // The login class's simple name serves as the child id within the group.
        activityGroup.startActivityFromChild(ActivityConstUtils.LOGIN_ACTIVITY.getSimpleName(), intent);
    }
}
