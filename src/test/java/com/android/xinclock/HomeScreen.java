/*
 * Drives the app as a home screen would under Robolectric, and prints what happens rather than
 * asserting it. Settings are changed first, so the widget updates and the service tick that follow
 * use them. Each provider then gets one bound id and an update broadcast. One started-service
 * intent is replayed as a single tick before the widget views and the drawing log are printed.
 */
package com.android.xinclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the home screen's part and no more. Opens the settings screen, picks the colour
 * named by -Dcolor and ticks the 12-hour box when -Dhours=12, places one widget of each provider,
 * runs one tick of the update service and prints what each widget shows.
 *
 * mvn -B test -Dtest=HomeScreen -Dcolor=红色 -Dhours=12
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		WidgetClockActivity settings = Robolectric.buildActivity(WidgetClockActivity.class).setup().get();
		// Runs work posted to the main looper so the settings screen has finished loading before
		// its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		Spinner spinner = settings.findViewById(R.id.spinner_ColorSet);
		String color = System.getProperty("color");
		if (color != null) {
			// The property must match one of the adapter's strings exactly, because the position
			// is looked up by value.
			spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(color));
			shadowOf(Looper.getMainLooper()).idle();
		}
		CheckBox hours = settings.findViewById(R.id.checkBox_TimeDisplay);
		// performClick toggles the box, so it is clicked only when not yet ticked. Nothing here
		// ever unticks it.
		if ("12".equals(System.getProperty("hours")) && !hours.isChecked())
			hours.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		Class<?>[] providers = { WidgetClockProvider.class, XinClockProvider.class };
		// Ids start at 1, and id - 1 indexes providers, so each provider gets exactly one widget.
		for (int id = 1; id <= providers.length; id++) {
			ComponentName provider = new ComponentName(app, providers[id - 1]);
			home.bindAppWidgetId(id, provider);
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
			// Lets the provider's update run before the next widget is bound.
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Cleared so that the log printed at the end holds only what this tick drew.
		ShadowLog.clear();
		// Takes the first service intent a provider started while being placed and replays it as
		// one start command.
		Intent tick = shadowOf(app).getNextStartedService();
		Robolectric.buildService(WidgetClockUpdateService.class, tick).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("colour " + spinner.getSelectedItem() + ", 12-hour box " + hours.isChecked());
		for (int id = 1; id <= providers.length; id++) {
			View widget = home.getViewFor(id);
			TextView date = widget.findViewById(R.id.date);
			// The lunar line lives in the view whose id is weather.
			TextView lunar = widget.findViewById(R.id.weather);
			ImageView clock = widget.findViewById(R.id.imageView1);
			BitmapDrawable drawn = (BitmapDrawable) clock.getDrawable();
			System.out.println(providers[id - 1].getSimpleName() + ": date \"" + date.getText()
					+ "\", lunar \"" + lunar.getText() + "\", text colour "
					+ Integer.toHexString(date.getCurrentTextColor()) + ", clock bitmap "
					+ drawn.getBitmap().getWidth() + "x" + drawn.getBitmap().getHeight());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("debug"))
			System.out.println("drawn (log tag debug): " + item.msg);
	}
}
