/*
 * Shows a clock widget whose time, with seconds, is drawn into a bitmap, with a date line and a
 * Lunar-derived line beneath it. onUpdate starts WidgetClockUpdateService and has AlarmManager
 * restart it every 1000 ms. When WidgetClockProvider.sign allows, the service sends TIME_UPDATE,
 * and onReceive here redraws through updateAppWidget. The time format and text color come from the
 * service's static fields, not from preferences read here. Tapping the bitmap or the lunar line
 * sends CLICK or CLICK2, which launch this app or the calendar package.
 */
package com.android.xinclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class XinClockProvider extends AppWidgetProvider {
	public static boolean sign = true;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d("server", "onEnabled over");
	}

	@Override
	public void onDisabled(Context context) {
		// The alarm both providers share is cancelled only once WidgetClockProvider also has no
		// widgets.
		WidgetClockUpdateService.cancelAlarmWhenNoWidgetsOf(context, WidgetClockProvider.class);
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super handles the standard widget actions first; the custom actions are tested
		// afterwards on the same intent.
		super.onReceive(context, intent);
		if (intent.getAction().equals("android.intent.action.TIME_UPDATE")) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			updateAppWidget(context, appWidgetManager);
			sign = true;
			Log.d("server", "onReceive ok");
		}
		if (intent.getAction().equals("android.appwidget.action.CLICK")) {
			PackageManager pm = context.getPackageManager();
			Intent mIntent = new Intent();
			sign = true;
			// A missing launch intent or a failed start is only logged, so the tap has no effect.
			mIntent = pm.getLaunchIntentForPackage("com.android.xinclock");
			try {
				context.startActivity(mIntent);
			} catch (Exception ne) {
				Log.d("server", ne.toString());
			}
			Log.d("server", "onReceive CLICK");
		}
		if (intent.getAction().equals("android.appwidget.action.CLICK2")) {
			PackageManager pm = context.getPackageManager();
			Intent mIntent = new Intent();
			sign = true;
			mIntent = pm.getLaunchIntentForPackage("com.android.calendar");
			try {
				context.startActivity(mIntent);
			} catch (Exception ne) {
				Log.d("server", ne.toString());
			}
			Log.d("server", "onReceive CLICK2");
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent intent = new Intent(context, WidgetClockUpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Trigger time 0 is past, so the first alarm fires immediately and then every 1000 ms
		// without waking the device; startService below also starts the service right away.
		alarmManager.setRepeating(AlarmManager.RTC, 0, 1 * 1000, pendingIntent);
		context.startService(intent);
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		Log.d("server", "onUpdate over");
	}

	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager) {
		Date date = new Date();
		String str;
		String date_Format;
		// Only "24" selects the 24-hour form; otherwise 14:05:09 shows as "2:05:09".
		if (WidgetClockUpdateService.timeDisplay.equals("24"))
			str = (String) DateFormat.format("kk:mm:ss", date);
		else
			str = (String) DateFormat.format("h:mm:ss", date);
		Log.d("debug", str);
		String[] WD = { "日", "一", "二", "三", "四", "五", "六", };
		int wd = date.getDay();
		// getMonth is zero-based, hence the +1, and getDay's 0-for-Sunday numbering indexes WD
		// directly, e.g. 6 gives "六".
		date_Format = " " + (date.getMonth() + 1) + "月" + date.getDate() + "日" + "  星期" + WD[wd];

		String yyyyMMdd = (String) DateFormat.format("yyyyMMdd", date);
		// 今曰是农历
		Lunar lunar = new Lunar(Calendar.getInstance());
		String lunarStrDate = lunar.toString() + " " + lunar.getJQ(yyyyMMdd);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_main);
		Bitmap bitmap = buildUpdate(str, context);
		updateViews.setImageViewBitmap(R.id.imageView1, bitmap);
		Intent intent = new Intent("android.appwidget.action.CLICK");
		// Distinct actions keep the two request-code-0 PendingIntents apart, so each view sends
		// its own broadcast.
		updateViews.setOnClickPendingIntent(
				R.id.imageView1,
				PendingIntent.getBroadcast(context, 0, intent, 0));
		Intent intent2 = new Intent("android.appwidget.action.CLICK2");
		updateViews.setOnClickPendingIntent(
				R.id.weather,
				PendingIntent.getBroadcast(context, 0, intent2, 0));
		// Targets every widget of XinClockProvider by component name; the later calls resend these
		// views with more text set.
		appWidgetManager.updateAppWidget(new ComponentName(context,
				XinClockProvider.class), updateViews);

		// Each update replaces the whole widget, so the date and lunar lines join the same views.
		updateViews.setTextViewText(R.id.date, date_Format);
		updateViews.setTextColor(R.id.date, WidgetClockUpdateService.color);
		appWidgetManager.updateAppWidget(new ComponentName(context,
				XinClockProvider.class), updateViews);

		updateViews.setTextViewText(R.id.weather, lunarStrDate);
		updateViews.setTextColor(R.id.weather, WidgetClockUpdateService.color);
		appWidgetManager.updateAppWidget(new ComponentName(context,
				XinClockProvider.class), updateViews);

	}

	// 此处进行定制对应的widget
	static Bitmap buildUpdate(String time, Context context) {
		int ncolor = WidgetClockUpdateService.color;
		String str = Integer.toHexString(ncolor);
		Log.d("debug", str);
		// A 320×96 ARGB bitmap; 82-pixel text starts at x=0 on baseline y=82, with the typeface
		// reloaded from the assets on each call.
		Bitmap myBitmap = Bitmap.createBitmap(320, 96, Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		Typeface clock = Typeface.createFromAsset(context.getAssets(),
				"fonts/DroidSans.ttf");
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ncolor);
		paint.setTextSize(82);
		paint.setTextAlign(Paint.Align.LEFT);
		myCanvas.drawText(time, 0, 82, paint);
		return myBitmap;
	}

}
