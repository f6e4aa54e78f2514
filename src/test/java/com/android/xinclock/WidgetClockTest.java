/*
 * Exercises the settings screen, both widget providers and the update service under Robolectric,
 * acting as the home screen by binding widget ids and sending its broadcasts. Shared static state
 * in the provider and service is reset before each test. Redraws are triggered with a TIME_UPDATE
 * broadcast and observed three ways: through the views the widget manager keeps, the drawing
 * messages logged under tag debug, and the count of TIME_UPDATE broadcasts sent.
 */
package com.android.xinclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {
	private Application app;
	/**
	 * Each placed widget takes the next id, so ids within one test never repeat.
	 */
	private int nextId = 1;

	@Before
	public void resetStatics() {
		app = RuntimeEnvironment.getApplication();
		WidgetClockProvider.sign = true;
		WidgetClockUpdateService.color = Color.BLUE;
		WidgetClockUpdateService.timeDisplay = "24";
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WidgetClockActivity openSettings() {
		WidgetClockActivity settings = Robolectric.buildActivity(WidgetClockActivity.class).setup().get();
		idle();
		return settings;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	private ShadowAppWidgetManager home() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	// Places a widget as a home screen does: binds an id to the provider, then sends APPWIDGET_UPDATE.
	private int place(Class<?> provider) {
		int id = nextId++;
		ComponentName name = new ComponentName(app, provider);
		home().bindAppWidgetId(id, name);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(name)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		idle();
		// The id is returned so that tests can look up the widget's view later.
		return id;
	}

	// Sent by the home screen when the last widget of a provider is removed.
	private void disable(Class<?> provider) {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, provider)));
		idle();
	}

	private void redraw() {
		app.sendBroadcast(new Intent("android.intent.action.TIME_UPDATE"));
		idle();
	}

	private long redrawRequests() {
		// Counts every TIME_UPDATE sent so far, so tests clear the list or compare counts before
		// and after.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.TIME_UPDATE".equals(i.getAction())).count();
	}

	private static boolean drawn(String regex) {
		// String.matches must match the whole message. At 14:05, for example, 2:\d\d matches 2:05
		// but not 14:05.
		return ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.matches(regex));
	}

	@Test
	public void pickedColourIsSavedDrawnAndRestored() {
		Spinner spinner = openSettings().findViewById(R.id.spinner_ColorSet);
		assertEquals(22, spinner.getCount());
		assertEquals("蓝色", spinner.getSelectedItem());
		// Cleared so that redrawRequests counts only broadcasts caused by the new selection.
		shadowOf(app).clearBroadcastIntents();
		// Position 7 of the 22 entries is 红色, as the following assertions check.
		spinner.setSelection(7);
		idle();
		assertEquals("红色", prefs().getString("TextColor", null));
		assertEquals(Color.RED, WidgetClockUpdateService.color);
		assertTrue(redrawRequests() > 0);
		assertTrue(WidgetClockProvider.sign);
		// Reopening the screen shows that the saved choice is restored, not just kept in memory.
		spinner = openSettings().findViewById(R.id.spinner_ColorSet);
		assertEquals("红色", spinner.getSelectedItem());
	}

	@Test
	public void twelveHourBoxIsSavedAndDrawn() {
		// Local time 14:xx, where h:mm and kk:mm differ.
		TimeZone zone = TimeZone.getDefault();
		// The offset makes local time 14:xx. At UTC hour 5 it picks GMT+9, and at UTC hour 20 it
		// picks GMT-6.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
		CheckBox box = openSettings().findViewById(R.id.checkBox_TimeDisplay);
		// Cleared so that drawn sees only messages from this click.
		ShadowLog.clear();
		box.performClick();
		idle();
		assertEquals("12", prefs().getString("TimeDisplay", null));
		assertEquals("12", WidgetClockUpdateService.timeDisplay);
		// A bare 2:mm matches only the 12-hour form, because 14:mm fails the whole-string match.
		assertTrue(drawn("2:\\d\\d"));
		assertTrue(((CheckBox) openSettings().findViewById(R.id.checkBox_TimeDisplay)).isChecked());
		box.performClick();
		idle();
		assertEquals("24", prefs().getString("TimeDisplay", null));
		assertTrue(drawn("14:\\d\\d"));
		// Puts back the zone that other tests expect.
		TimeZone.setDefault(zone);
	}

	@Test
	public void placingAWidgetSetsTheOneSecondAlarmAndStartsTheService() {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		for (Class<?> provider : new Class<?>[] { WidgetClockProvider.class, XinClockProvider.class }) {
			place(provider);
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			assertEquals(AlarmManager.RTC, alarm.getType());
			// A trigger time of 0 is already past, so the alarm is due at once and then repeats
			// every 1000 ms.
			assertEquals(0, alarm.getTriggerAtMs());
			assertEquals(1000, alarm.getIntervalMs());
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(WidgetClockUpdateService.class.getName(), service.getComponent().getClassName());
			// The alarm's PendingIntent targets the same service that placing the widget started.
			assertEquals(service.getComponent(), shadowOf(alarm.operation).getSavedIntent().getComponent());
		}
	}

	@Test
	public void removingTheLastWidgetOfEitherKindCancelsTheAlarmOnlyWhenNoneIsLeft() {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// The minute widget is already gone; the seconds widget shares the alarm.
		place(XinClockProvider.class);
		disable(WidgetClockProvider.class);
		assertNotNull(alarms.peekNextScheduledAlarm());
		disable(XinClockProvider.class);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void serviceTickRereadsSettingsAndRequestsOneRedraw() {
		// commit writes synchronously, so the service reads these values on its first tick.
		prefs().edit().putString("TextColor", "绿色").putString("TimeDisplay", "12").commit();
		ServiceController<WidgetClockUpdateService> service = Robolectric
				.buildService(WidgetClockUpdateService.class).create().startCommand(0, 1);
		assertEquals(Color.GREEN, WidgetClockUpdateService.color);
		assertEquals("12", WidgetClockUpdateService.timeDisplay);
		// One tick with sign true sends exactly one redraw request.
		assertEquals(1, redrawRequests());
		// While a redraw is pending, the next tick asks for none.
		WidgetClockProvider.sign = false;
		service.startCommand(0, 2);
		assertEquals(1, redrawRequests());
	}

	@Test
	public void timeUpdateRedrawsMinuteAndSecondsWidgets() {
		int minutes = place(WidgetClockProvider.class);
		int seconds = place(XinClockProvider.class);
		// Set after placing, so the asserted colour must come from this redraw.
		WidgetClockUpdateService.color = Color.RED;
		ShadowLog.clear();
		redraw();
		Calendar now = Calendar.getInstance();
		// The line has a leading space and two spaces before 星期. DAY_OF_WEEK 1 is Sunday, which
		// maps to 日.
		String dateLine = " " + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH)
				+ "日  星期" + "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1);
		Lunar lunar = new Lunar(now);
		// On days with no term, getJQ returns an empty string, leaving a trailing space after the
		// lunar date.
		String lunarLine = lunar + " " + lunar.getJQ(DateFormat.format("yyyyMMdd", now).toString());
		for (int id : new int[] { minutes, seconds }) {
			// A home screen that rebuilds the widget has only the last update it was sent.
			home().reconstructWidgetViewAsIfPhoneWasRotated(id);
			View widget = home().getViewFor(id);
			Bitmap clock = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageView1))
					.getDrawable()).getBitmap();
			// Both providers draw a bitmap of the same size, 320 by 96.
			assertEquals(320, clock.getWidth());
			assertEquals(96, clock.getHeight());
			TextView date = widget.findViewById(R.id.date);
			TextView weather = widget.findViewById(R.id.weather);
			assertEquals(dateLine, date.getText().toString());
			assertEquals(lunarLine, weather.getText().toString());
			assertEquals(Color.RED, date.getCurrentTextColor());
			assertEquals(Color.RED, weather.getCurrentTextColor());
		}
		// Two patterns tell the minute drawing (hh:mm) apart from the seconds drawing (hh:mm:ss),
		// since each must match a whole message.
		assertTrue(drawn("\\d\\d:\\d\\d"));
		assertTrue(drawn("\\d\\d:\\d\\d:\\d\\d"));
		// sign is back to true once the redraw has run.
		assertTrue(WidgetClockProvider.sign);
	}

	@Test
	public void tappingTheClockOpensSettings() {
		int id = place(XinClockProvider.class);
		redraw();
		home().getViewFor(id).findViewById(R.id.imageView1).performClick();
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetClockActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void tappingTheLunarLineOpensTheCalendarOrOnlyLogs() {
		int id = place(WidgetClockProvider.class);
		redraw();
		View lunarLine = home().getViewFor(id).findViewById(R.id.weather);
		lunarLine.performClick();
		idle();
		// With no calendar app installed, the tap starts nothing and only an exception message is
		// logged under tag server.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("server").stream().anyMatch(l -> l.msg.contains("Exception")));

		ComponentName calendar = new ComponentName("com.android.calendar", "com.android.calendar.Launcher");
		// Registers a launcher activity in the calendar package, so the same tap now has something
		// to start.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(calendar);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(calendar, launcher);
		lunarLine.performClick();
		idle();
		assertEquals(calendar, shadowOf(app).getNextStartedActivity().getComponent());
	}
}
