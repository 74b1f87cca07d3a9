// Stand-in for an obfuscated task stack builder of an outside support library (TaskStackBuilder), handing on to support-v4's TaskStackBuilder.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

public final class ay {
	private final TaskStackBuilder builder;

	private ay(Context context) {
		builder = TaskStackBuilder.create(context);
	}

	/* create */
	public static ay a(Context context) {
		return new ay(context);
	}

	/* addParentStack */
	public ay a(Class<?> activityClass) {
		builder.addParentStack(activityClass);
		return this;
	}

	/* addNextIntent */
	public ay a(Intent intent) {
		builder.addNextIntent(intent);
		return this;
	}

	/* addNextIntentWithParentStack */
	public ay b(Intent intent) {
		builder.addNextIntentWithParentStack(intent);
		return this;
	}

	/* startActivities */
	public void a() {
		builder.startActivities();
	}
}
