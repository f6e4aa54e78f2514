/*
 * Stand-in for a part of the host, not app code. The app's host here is Robolectric, whose
 * ShadowAppWidgetManager ignores updateAppWidget(ComponentName, RemoteViews), the call that both
 * providers make. A home screen hands such an update to every widget bound to that provider; this
 * shadow does the same and leaves the rest to Robolectric.
 */
package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
