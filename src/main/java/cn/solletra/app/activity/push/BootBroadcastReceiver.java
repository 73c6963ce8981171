/*
 * Starts NotificationService on every broadcast it receives, without checking the action, and that
 * service's onCreate then sets up the polling timer.
 */
package cn.solletra.app.activity.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent serviceIntent = new Intent(context, NotificationService.class);
		context.startService(serviceIntent);
	}
}
