/*
 * Checks one user-facing job per test, end to end: each test starts the app, acts through taps,
 * dialogs and a Thermometer object, then checks views, dialogs, Variable state, database rows,
 * files, notifications and the alarm sound. The idle calls move the main looper's clock on, so the
 * app's timers and countdowns run inside a test, and each wait's length sets how far they get.
 */
package com.dalrito.tempmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalrito.library.ChartView;
import com.dalrito.library.Variable;
import com.dalrito.sql.DeviceDB;
import com.dalrito.sql.ThermDB;
import com.dalrito.sql.UserDB;
import com.dalrito.stubs.Phone;
import com.dalrito.stubs.Thermometer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** One test for each job of the app, started and driven as a user does. */
public class JobsTest extends AppTestCase {

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String tabTitle(int index) {
		return ((TextView) MainActivity.mTabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title)).getText().toString();
	}

	/**
	 * All notifications posted through the application's NotificationManager, as recorded by its
	 * Robolectric shadow.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * After start the four tabs, the lone create row, the default settings and five user images,
	 * User0.png to User4.png, must all be in place.
	 */
	@Test
	public void startShowsSplashThenFourTabsAndCreatesDatabase() throws Exception {
		startApp();
		assertEquals(Arrays.asList("Home", "Monitor", "Alarm", "Setting"), Arrays.asList(tabTitle(0), tabTitle(1), tabTitle(2), tabTitle(3)));
		assertEquals("logo", main.getIntent().getStringExtra("kimi"));
		assertEquals(Arrays.asList("Create"), rows(R.id.NameText));
		assertEquals("en", Variable.NowSystem.Languages);
		assertEquals(37.0, Variable.NowSystem.Temp_Height, 0);
		assertEquals(34.0, Variable.NowSystem.Temp_Low, 0);
		assertEquals(10, Variable.NowSystem.Chart_Days);
		for (int i = 0; i < 5; i++) {
			assertTrue(new File(Environment.getExternalStorageDirectory(), "TempMonitorApp/User" + i + ".png").exists());
		}
	}

	@Test
	public void tappingATabShowsItsPageAndHighlightsIt() throws Exception {
		startApp();
		tapTab(1);
		assertEquals(1, MainActivity.mTabHost.getCurrentTab());
		assertTrue(view(R.id.Monitor_TempFLayout).isShown());
		// Null, not hidden: TabManager replaces the Home fragment with a new Monitor one, so the
		// Home frame leaves the view tree.
		assertTrue(view(R.id.Home_UserFLayout) == null);
		TabWidget tabs = MainActivity.mTabHost.getTabWidget();
		int deep = main.getResources().getColor(R.color.DeepBlue);
		int light = main.getResources().getColor(R.color.LightBlue);
		// The selected tab's background is DeepBlue and the others LightBlue; the casts need both
		// to be plain ColorDrawable backgrounds.
		assertEquals(deep, ((ColorDrawable) tabs.getChildAt(1).getBackground()).getColor());
		assertEquals(light, ((ColorDrawable) tabs.getChildAt(0).getBackground()).getColor());
		tapTab(3);
		assertTrue(view(R.id.Setting_SetFLayout).isShown());
		assertEquals(deep, ((ColorDrawable) tabs.getChildAt(3).getBackground()).getColor());
	}

	/**
	 * Save names the first empty field in order: warning_1 for the name, warning_2 for the
	 * birthday, warning_3 for the blood type.
	 */
	@Test
	public void addingAUserWarnsAboutTheFirstEmptyFieldThenStoresIt() throws Exception {
		startApp();
		tapRow(0);
		tap(R.id.SaveBut);
		assertEquals(main.getString(R.string.warning_1), message());
		((EditText) view(R.id.NameEdit)).setText("Amy");
		tap(R.id.SaveBut);
		assertEquals(main.getString(R.string.warning_2), message());
		touch(view(R.id.BODEdit));
		// DatePicker months start at zero, so updateDate(2001, 4, 9) is 9 May and the field reads
		// "2001/5/9".
		find(dialog().getWindow().getDecorView(), DatePicker.class).updateDate(2001, 4, 9);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2001/5/9", text(R.id.BODEdit));
		tap(R.id.SaveBut);
		assertEquals(main.getString(R.string.warning_3), message());
		// pick drags up by two thirds of the wheel's height, two item heights when it shows three;
		// WheelView.Scroll then steps the selection on twice, which here lands on "AB".
		pick(R.id.BloodEdit, 2);
		assertEquals("AB", text(R.id.BloodEdit));
		tap(R.id.SaveBut);
		assertEquals(Arrays.asList("Amy", "Create"), rows(R.id.NameText));
		UserDB user = new UserDB(main, 0);
		assertEquals("2001/5/9", user.Birthday);
		assertEquals("AB", user.Blood);
	}

	/**
	 * The photo is cut to 400 by 400 whatever the camera's size, and a camera result that arrives
	 * after the activity is recreated still reaches the restored edit page.
	 */
	@Test
	public void editingAUserTakesACameraPhotoCutRound() throws Exception {
		startApp();
		addUser("Amy");
		tap(R.id.EditorBut);
		tapRow(0);
		assertEquals("Amy", text(R.id.NameEdit));
		((EditText) view(R.id.NameEdit)).setText("Ann");
		tap(R.id.CameraImg);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		// The test writes the shot itself to the path the app gave the camera in EXTRA_OUTPUT, as
		// a camera app would.
		FileOutputStream out = new FileOutputStream(output.getPath());
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result has no data Intent, so the app has to read the photo from that output file.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		tap(R.id.SaveBut);
		assertEquals(Arrays.asList("Ann", "Create"), rows(R.id.NameText));
		Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "TempMonitorApp/User0.png").getPath());
		assertEquals(400, saved.getWidth());
		assertEquals(400, saved.getHeight());
		tap(R.id.EditorBut);
		tapRow(0);
		tap(R.id.CameraImg);
		camera = shadowOf(main).getNextStartedActivityForResult().intent;
		// Recreated while the camera is open; the old main is destroyed, so the new instance is
		// taken from Variable.NowActivity.
		main.recreate();
		idle(500);
		main = Variable.NowActivity;
		// Two back-stack entries show the pages came back with the recreated activity instead of a
		// fresh home page.
		assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Home_EditFragment edit = (Home_EditFragment) main.getSupportFragmentManager().findFragmentById(R.id.HomeFLayout);
		assertEquals(edit.roundBitmap, ((BitmapDrawable) ((ImageView) view(R.id.PhotoImg)).getDrawable()).getBitmap());
		tap(R.id.SaveBut);
		assertEquals(Arrays.asList("Ann", "Create"), rows(R.id.NameText));
	}

	/**
	 * Deleting Amy in slot 0 leaves Bob alone, and the next user added takes the freed slot 0.
	 */
	@Test
	public void deletingAUserFreesItsSlot() throws Exception {
		startApp();
		addUser("Amy");
		addUser("Bob");
		tap(R.id.EditorBut);
		View deleteAmy = view(R.id.listView).findViewWithTag(0);
		assertTrue(deleteAmy.isShown());
		deleteAmy.performClick();
		idle(100);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Bob", "Create"), rows(R.id.NameText));
		assertEquals(1, UserDB.GetCount());
		addUser("Cat");
		assertEquals("Cat", UserDB.Select_Name(0));
	}

	/**
	 * A connected sync stores the device address, names it by its id bytes and moves to Monitor;
	 * the Home sync button then disconnects.
	 */
	@Test
	public void syncConnectsStoresTheDeviceAndJumpsToMonitorUntilDisconnected() throws Exception {
		Thermometer thermometer = connect(36.5);
		assertTrue(DeviceDB.SelectExist(ADDRESS));
		// The id bytes 0xAB and 0xCD are shown as hex pairs joined by a colon: "AB:CD".
		assertEquals("AB:CD", Variable.NowDevice.Therm_ID);
		assertEquals(1, MainActivity.mTabHost.getCurrentTab());
		tapTab(0);
		assertEquals(main.getString(R.string.home_sync_disconnection), text(R.id.SyncBut));
		tap(R.id.SyncBut);
		assertFalse(Variable.NowProtocol.ConnectionMode);
		assertEquals(main.getString(R.string.home_sync_sync), text(R.id.SyncBut));
	}

	/**
	 * Until a user is connected the Monitor page is covered by a notice; after that, current is
	 * the last reading and highest is the largest.
	 */
	@Test
	public void monitorShowsCurrentAndHighestInCelsiusOrFahrenheitAndBattery() throws Exception {
		startApp();
		tapTab(1);
		assertEquals(main.getString(R.string.monitor_monitor_4), text(R.id.NotLoginText));
		assertTrue(view(R.id.NotLoginFL).isShown());
		tapTab(0);
		addUser("Amy");
		Thermometer thermometer = new Thermometer(ADDRESS, "Therm", new byte[] {1, 2}, 100, true);
		sync(thermometer);
		thermometer.sendId();
		thermometer.sendTemperature(36.5);
		thermometer.sendTemperature(36.9);
		thermometer.sendTemperature(36.8);
		idle(1000);
		assertFalse(view(R.id.NotLoginFL).isShown());
		assertEquals("36.8°C", text(R.id.CurrentTBut));
		assertEquals("36.9°C", text(R.id.HighestTBut));
		assertTrue(view(R.id.Battery3View).isShown());
		tapTab(3);
		tap(R.id.UnitSwitch);
		tapTab(1);
		idle(1000);
		// Fahrenheit is C × 1.8 + 32 to one decimal: 36.8 gives 98.24, shown as 98.2, and 36.9
		// gives 98.42, shown as 98.4.
		assertEquals("98.2°F", text(R.id.CurrentTBut));
		assertEquals("98.4°F", text(R.id.HighestTBut));
		thermometer.dropLink();
		idle(2000);
		assertTrue(view(R.id.NotLoginFL).isShown());
		assertEquals(main.getString(R.string.monitor_monitor_5), text(R.id.NotLoginText));
	}

	/**
	 * The log lists newest first; the database check sums the third column of both rows, so it
	 * holds whichever order ThermDB returns them in.
	 */
	@Test
	public void logListsTheReadingsNewestFirstAndClearEmptiesIt() throws Exception {
		Thermometer thermometer = connect(36.5);
		thermometer.sendTemperature(37.2);
		idle(1000);
		tap(R.id.LogBut);
		idle(5000);
		assertEquals(Arrays.asList("37.2°C", "36.5°C"), rows(R.id.TempText));
		assertTrue(rows(R.id.InfoText).get(0).startsWith("Amy at "));
		float[][] stored = ThermDB.Select_Therm(ADDRESS, 0);
		assertEquals(36.5 + 37.2, stored[0][2] + stored[1][2], 0.01);
		tap(R.id.ClearBut);
		answer(AlertDialog.BUTTON_POSITIVE);
		idle(5000);
		assertEquals(0, rows(R.id.TempText).size());
		assertEquals(0, ThermDB.Select_Therm_ID_getCount(ADDRESS));
	}

	/**
	 * The bar chart holds one slot per quarter hour across the chart days, with empty slots tagged
	 * "-1" and the reading's slot last.
	 */
	@Test
	public void chartShowsTheQuarterHourBarsWithEmptySlotsAndClearEmptiesIt() throws Exception {
		connect(36.5);
		tap(R.id.LogBut);
		tap(R.id.ChartBut);
		ChartView bars = (ChartView) ((FrameLayout) view(R.id.ChartBFL)).getChildAt(0);
		assertEquals(ChartView.Chart.Chart_Ruler, ((ChartView) ((FrameLayout) view(R.id.ChartRFL)).getChildAt(0)).ChartStyle);
		List<java.util.HashMap<String, Object>> slots = bars.list;
		java.util.HashMap<String, Object> reading = slots.get(slots.size() - 1);
		assertEquals(36.5, ((Number) reading.get("dataY")).doubleValue(), 0.01);
		// A reading slot's tag is the Integer 1 while an empty slot's is the String "-1", so each
		// assert matches the stored type.
		assertEquals(1, reading.get("tag"));
		assertEquals("-1", slots.get(0).get("tag"));
		// 96 quarter hours make a day, so more than 864 slots means over nine full days are laid
		// out.
		assertTrue(slots.size() > 9 * 96);
		tap(R.id.ClearBut);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, bars.list.size());
	}

	/**
	 * A reading over the 37.0 high limit adds an alarm entry, posts a notification, repeats the
	 * alarm sound and sets the unread count; once main is destroyed an SOS plays no more sound.
	 */
	@Test
	public void aReadingAboveTheHighLimitRaisesAnAlarm() throws Exception {
		Thermometer thermometer = connect(36.5);
		thermometer.sendTemperature(37.6);
		idle(11000);
		assertEquals(2, Variable.NowProtocol.list.get(0).get("color"));
		assertEquals("Alarm!", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(MainActivity.sound).wasResourcePlayed(R.raw.alarm));
		int plays = shadowOf(MainActivity.sound).getResourcePlaybacks(R.raw.alarm).size();
		// The sound plays two or three times during the 11 seconds waited.
		assertTrue(plays >= 2 && plays <= 3);
		assertEquals("1", text(R.id.NumText));
		tapTab(2);
		assertEquals(Arrays.asList(main.getString(R.string.alarm_hTemp) + "(37.6°C)"), rows(R.id.TempText));
		Phone.destroy(main);
		plays = shadowOf(MainActivity.sound).getResourcePlaybacks(R.raw.alarm).size();
		thermometer.pressSos();
		idle(11000);
		assertEquals(plays, shadowOf(MainActivity.sound).getResourcePlaybacks(R.raw.alarm).size());
	}

	/**
	 * SOS is recorded at once; a dropped link turns on auto reconnect, which takes the next
	 * advertisement; a second drop left for 305 s brings the warning_9 dialog and a second list
	 * entry.
	 */
	@Test
	public void sosAndALostLinkRaiseAlarmsAndTheLinkComesBackByItself() throws Exception {
		Thermometer thermometer = connect(36.5);
		thermometer.pressSos();
		idle(1000);
		assertEquals(0, Variable.NowProtocol.list.get(0).get("color"));
		thermometer.dropLink();
		idle(1000);
		assertFalse(Variable.NowProtocol.ConnectionMode);
		assertTrue(Variable.NowProtocol.AutoConnectionMode);
		thermometer.advertise();
		idle(1000);
		thermometer.sendTemperature(36.6);
		idle(1000);
		assertTrue(Variable.NowProtocol.ConnectionMode);
		assertEquals(-1, Variable.BreakDialogCountdown);
		thermometer.dropLink();
		idle(305000);
		assertEquals(main.getString(R.string.warning_9), shadowOf(dialog()).getTitle().toString());
		assertEquals(1, Variable.NowProtocol.list.get(0).get("color"));
		assertEquals(2, Variable.NowProtocol.list.size());
	}

	/**
	 * Unread alarms show in TextRed and turn TextBlack once the tab is left and opened again;
	 * Email mails the log to the filled addresses, and Clear empties the list and sets the count
	 * to 0.
	 */
	@Test
	public void alarmTabListsUnreadInRedClearsAndMailsTheLog() throws Exception {
		Thermometer thermometer = connect(36.5);
		tapTab(3);
		((EditText) view(R.id.Email1Edit)).setText("a@example.org");
		((EditText) view(R.id.Email3Edit)).setText("c@example.org");
		thermometer.pressSos();
		tapTab(2);
		idle(100);
		TextView row = view(R.id.listView).findViewById(R.id.TempText);
		assertEquals(main.getString(R.string.alarm_sos), row.getText().toString());
		assertEquals(main.getResources().getColor(R.color.TextRed), row.getCurrentTextColor());
		tap(R.id.EmailBut);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The empty second address is left out and the other two are joined by a comma.
		assertEquals("mailto:a@example.org,c@example.org", mail.getData().toString());
		String log = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(log, log.startsWith("Alarm Log:\n\nUser requested services(SOS)\n\t\t\tAmy at "));
		tapTab(0);
		tapTab(2);
		idle(100);
		row = view(R.id.listView).findViewById(R.id.TempText);
		assertEquals(main.getResources().getColor(R.color.TextBlack), row.getCurrentTextColor());
		tap(R.id.ClearBut);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows(R.id.TempText).size());
		assertEquals(0, Variable.AlarmNum);
	}

	/**
	 * Each change is saved as it is made, with no save button, and a fresh start shows the same
	 * values.
	 */
	@Test
	public void settingsAreSavedAtOnceAndReadBackOnTheNextStart() throws Exception {
		startApp();
		tapTab(3);
		tap(R.id.UnitSwitch);
		assertEquals("°F", text(R.id.UnitSwitch));
		assertEquals("98.6°F", text(R.id.TempHEdit));
		pick(R.id.TempHEdit, 2);
		// The limit is kept in Celsius whatever unit is shown: 79.0, which reads 174.2°F (79 × 1.8
		// + 32) after the restart.
		assertEquals(79.0, Variable.NowSystem.Temp_Height, 0);
		pick(R.id.ChartDaysEdit, 15);
		((EditText) view(R.id.Email2Edit)).setText("b@example.org");
		main.finish();
		Variable.FirstOpen = 0;
		startApp();
		tapTab(3);
		assertEquals("°F", text(R.id.UnitSwitch));
		assertEquals("174.2°F", text(R.id.TempHEdit));
		assertEquals("30 days", text(R.id.ChartDaysEdit));
		assertEquals("b@example.org", text(R.id.Email2Edit));
	}

	/**
	 * One item along the language wheel is Traditional Chinese; the tab titles and the open page's
	 * texts change at once.
	 */
	@Test
	public void choosingTraditionalChineseChangesTabTitlesAndPages() throws Exception {
		startApp();
		tapTab(3);
		pick(R.id.languagesEdit, 1);
		assertEquals(Arrays.asList("首頁", "監測", "警報", "設定"), Arrays.asList(tabTitle(0), tabTitle(1), tabTitle(2), tabTitle(3)));
		assertEquals("資訊", text(R.id.InfoBut));
		assertEquals("繁體中文", text(R.id.languagesEdit));
	}

	/**
	 * Info opens the version page, and its back button brings the settings page back.
	 */
	@Test
	public void infoShowsTheVersionAndBackReturns() throws Exception {
		startApp();
		tapTab(3);
		tap(R.id.InfoBut);
		assertEquals("Version V 1.0.8", text(R.id.VerText));
		tap(R.id.BackBut);
		assertTrue(view(R.id.Setting_SetFLayout).isShown());
	}

	/**
	 * Back asks to quit; Yes posts a notice whose content intent opens LogoActivity again, then
	 * finishes main.
	 */
	@Test
	public void backAsksToQuitAndYesPostsTheReopenNoticeAndFinishes() throws Exception {
		startApp();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.share_Quit_App), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		Notification notice = notifications().get(0);
		assertEquals("App force close", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(LogoActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
