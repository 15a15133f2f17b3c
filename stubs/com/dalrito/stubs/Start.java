package com.dalrito.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start, on Robolectric as the phone: the launcher's intent opens the app, the splash runs
 * for its 2 s, the activity it then starts is opened, and the texts the user sees are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalrito.tempmonitor");
		Activity logo = Phone.open(launch);
		show(logo);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity main = Phone.open(shadowOf(logo).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		show(main);
	}

	private static void show(Activity activity) {
		StringBuilder seen = new StringBuilder();
		collect(activity.getWindow().getDecorView(), seen);
		System.out.println(activity.getClass().getSimpleName() + ":" + seen);
	}

	private static void collect(View view, StringBuilder seen) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			seen.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), seen);
			}
		}
	}
}
