package com.alsavo.airpaz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The start command (README): the app from its launcher against the backend stand-in; prints the main screen. */
public class AppStart extends AppTestBase {
	@Test
	public void start() {
		MainActivity main = startApp();
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(main.getWindow().getDecorView(), "");
	}

	/** Prints the visible texts and the tab titles of a view tree. */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + " ");
	}
}
