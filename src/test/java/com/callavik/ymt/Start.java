/*
 * Walks the app's screens as a launch would. It sets up each activity, prints its visible labelled
 * views, and builds the next screen from the intent that activity started. The walk stops once a
 * screen starts nothing within 10 s.
 */
package com.callavik.ymt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host here (README: start command), not a test: starts the launcher MainActivity,
 * lets the splash run out and prints what each screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (screen != null) {
			show(screen);
			final Activity shown = screen;
			try {
				// Wait.until throws AssertionError when time runs out. Here that means the last
				// screen was reached, so the walk ends without failing.
				Wait.until("the next screen", 10000, () -> shadowOf(shown).peekNextStartedActivity() != null);
			} catch (AssertionError e) {
				return;
			}
			Intent next = shadowOf(shown).getNextStartedActivity();
			// The intent must name its component, since the class is loaded by that name.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// Returning here skips the whole subtree under a hidden view.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only app ids, whose top byte is 0x7f, get a name. A view without an id has -1, whose top
		// byte is 0xff, so it gets none.
		String id = v.getId() >>> 24 == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + id + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
