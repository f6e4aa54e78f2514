package com.android.xinclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

/**
 * On every alarm tick, rereads the display settings from preferences and asks the providers to
 * redraw.
 */
public class WidgetClockUpdateService extends Service {
	public static String timeDisplay = "24";
	/**
	 * Set to blue before any preferences are read, so a redraw before the first onStart still has
	 * a color.
	 */
	public static int color = Color.parseColor("#0000FF");

	/**
	 * Both providers share the alarm that starts this service (intent and request code 0 as in
	 * their onUpdate). The one whose last widget was removed cancels it only when the other
	 * provider has no widgets left.
	 */
	static void cancelAlarmWhenNoWidgetsOf(Context context, Class<?> otherProvider) {
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, otherProvider)).length == 0)
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.cancel(PendingIntent.getService(context, 0, new Intent(context,
							WidgetClockUpdateService.class), 0));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);
		timeDisplay = settings.getString("TimeDisplay", "24");
		String ts = settings.getString("TextColor", "#0000FF");
		for (int i = 0; i < WidgetClockActivity.color.length; i++) {
			if (WidgetClockActivity.color[i][0].equals(ts)) {
				ts = WidgetClockActivity.color[i][1];
				break;
			}
		}
		color = Color.parseColor(ts);
		// Skips the broadcast while an earlier redraw is still pending.
		if (WidgetClockProvider.sign) {
			WidgetClockProvider.sign = false;
			super.onStart(intent, startId);
			sendBroadcast(new Intent("android.intent.action.TIME_UPDATE"));
			Log.d("server", "onStart over");
		}
	}

}
