// Stand-in for an obfuscated view-compat helper of an outside support library (ViewCompat), handing on to support-v4's ViewCompat.
package android.support.v4.view;

import android.view.View;

public final class bb {
	private bb() {
	}

	/* postInvalidateOnAnimation */
	public static void b(View view) {
		ViewCompat.postInvalidateOnAnimation(view);
	}
}
