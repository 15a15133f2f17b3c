package com.dalrito.tempmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.im.IM_Service;
import com.dalrito.library.Variable;
import com.dalrito.stubs.Phone;
import com.dalrito.stubs.Thermometer;
import com.dalrito.wheel.WheelView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does and drives it as a user: taps, dialogs, tabs, and the
 * thermometer stand-in. The app keeps static state between tests, so it is reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String ADDRESS = "00:11:22:33:44:55";
	protected MainActivity main;

	@Before
	public void resetApp() {
		Variable.FirstOpen = 0;
		Variable.NowUser = null;
		Variable.NowHistoryData = null;
		Variable.BreakDialogCountdown = -1;
		Variable.AlarmNum = 0;
		Variable.NowAlarmNum = 0;
		IM_Service.connectStatus = 0;
		MainActivity.AlarmCountdown = -1;
		MainActivity.playBreakAlarm = false;
		shadowOf(MainActivity.sound).clearPlayed();
		Phone.setUp();
	}

	/** The launcher opens the splash; after its 2 s the main screen it starts is opened. */
	protected MainActivity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalrito.tempmonitor");
		Activity logo = Phone.open(launch);
		idle(2000);
		main = Phone.open(shadowOf(logo).getNextStartedActivity());
		idle(100);
		return main;
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected <T extends View> T view(int id) {
		return main.findViewById(id);
	}

	protected void tap(int id) {
		view(id).performClick();
		idle(500);
	}

	protected void tapTab(int index) {
		MainActivity.mTabHost.getTabWidget().getChildAt(index).performClick();
		idle(500);
	}

	protected void tapRow(int index) {
		ListView list = view(R.id.listView);
		shadowOf(list).performItemClick(index);
		idle(500);
	}

	protected List<String> rows(int textId) {
		idle(100);
		ListView list = view(R.id.listView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).isShown()) texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** A finger down and up on the view, as a tap on an input field. */
	protected static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(100);
	}

	/** A vertical drag from the middle of the view by dy pixels, in a few moves. */
	protected static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, 100 + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
		idle(1000);
	}

	/** Taps the field, drags its picker wheel up by the given number of items and says Yes. */
	protected void pick(int fieldId, float items) {
		touch(view(fieldId));
		WheelView wheel = find(dialog().getWindow().getDecorView(), WheelView.class);
		drag(wheel, -items * wheel.getHeight() / 3f);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	protected static void answer(int which) {
		dialog().getButton(which).performClick();
		idle(500);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return (T) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Home: the create row, then name, birthday and blood type typed in, then Save. */
	protected void addUser(String name) {
		List<String> names = rows(R.id.NameText);
		tapRow(names.size() - 1);
		((EditText) view(R.id.NameEdit)).setText(name);
		((EditText) view(R.id.BODEdit)).setText("2000/1/5");
		((EditText) view(R.id.BloodEdit)).setText("A");
		tap(R.id.SaveBut);
	}

	/** The first user is tapped, Sync is tapped, and the thermometer is chosen and connected. */
	protected void sync(Thermometer thermometer) {
		tapRow(0);
		tap(R.id.SyncBut);
		thermometer.advertise();
		idle(6000);
		assertEquals(thermometer.device.getName(), dialog().getListView().getAdapter().getItem(0));
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Amy is added and synced with the thermometer, which sends its id and a first reading. */
	protected Thermometer connect(double firstReading) throws Exception {
		Thermometer thermometer = new Thermometer(ADDRESS, "Therm", new byte[] {(byte) 0xAB, (byte) 0xCD}, 100, true);
		startApp();
		addUser("Amy");
		sync(thermometer);
		thermometer.sendId();
		thermometer.sendTemperature(firstReading);
		idle(1000);
		return thermometer;
	}
}
