package com.dalrito.tempmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrito.im.IM_Service;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.sql.ChartDB;
import com.dalrito.sql.UserDB;
import com.dalrito.stubs.Thermometer;
import com.dalrito.wheel.WheelView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The rules the jobs rest on: storage, chart slots, alarms, device checks, units and scaling. */
public class RulesTest extends AppTestCase {

	private static void chartPoint(int day, int hour, int minute) {
		ChartDB.Therm_UUID = ADDRESS;
		ChartDB.Date = Variable.GatOddDateInt(day);
		ChartDB.Hour = hour;
		ChartDB.Minute = minute;
		ChartDB.Temp = 36.6;
		ChartDB.Tag = 0;
		ChartDB.InsertData();
	}

	@Test
	public void chartFillsEveryEmptyQuarterHourAcrossHoursAndDaysOnce() throws Exception {
		startApp();
		chartPoint(0, 0, 15);
		chartPoint(0, 1, 0);
		chartPoint(0, 1, 45);
		chartPoint(0, 3, 10);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		ArrayList<HashMap<String, Object>> slots = ChartDB.Select(ADDRESS, Variable.GatDate(), 2);
		int firstDay = (24 - hour) * 4 - 1;
		assertEquals(firstDay + 96 + 14, slots.size());
		assertEquals(Variable.GatOddDateStr(-2).replace('-', '/'), slots.get(0).get("date"));
		assertEquals(Variable.SetIntegerPlace(hour, 2) + ":15", slots.get(0).get("time"));
		assertEquals("00:00", slots.get(firstDay).get("time"));
		assertEquals(Variable.GatOddDateStr(-1).replace('-', '/'), slots.get(firstDay).get("date"));
		List<String> today = new ArrayList<String>();
		for (HashMap<String, Object> slot : slots.subList(slots.size() - 14, slots.size())) {
			today.add(slot.get("time") + ("-1".equals(slot.get("tag")) ? "" : "*"));
		}
		assertEquals(Arrays.asList("00:00", "00:15*", "00:30", "00:45", "01:00*", "01:15", "01:30", "01:45*",
				"02:00", "02:15", "02:30", "02:45", "03:00", "03:10*"), today);
		for (int i = 0; i < slots.size(); i++) {
			assertEquals(i, slots.get(i).get("dataX"));
		}
		ChartDB.Date = Variable.GatDate();
		ChartDB.Hour = 1;
		ChartDB.Minute = 0;
		ChartDB.Temp = 38.0;
		new ChartDB(main).Save();
		slots = ChartDB.Select(ADDRESS, Variable.GatDate(), 0);
		List<Double> temps = new ArrayList<Double>();
		for (HashMap<String, Object> slot : slots) {
			if (!"-1".equals(slot.get("tag"))) temps.add(Math.round(((Number) slot.get("dataY")).doubleValue() * 10) / 10.0);
		}
		assertEquals(Arrays.asList(36.6, 38.0, 36.6, 36.6), temps);
	}

	@Test
	public void highAlarmHoldsHalfAnHourAndClearsHalfADegreeInside() throws Exception {
		Thermometer thermometer = connect(36.5);
		thermometer.sendTemperature(37.5);
		idle(10000);
		assertEquals(1, Variable.NowProtocol.list.size());
		thermometer.sendTemperature(36.6);
		idle(2000);
		assertTrue(Variable.NowProtocol.AlarmCountdown > 0);
		thermometer.sendTemperature(36.5);
		idle(1000);
		assertEquals(-1, Variable.NowProtocol.AlarmCountdown);
		thermometer.sendTemperature(37.5);
		idle(1000);
		assertEquals(2, Variable.NowProtocol.list.size());
		idle(1795 * 1000);
		assertEquals(2, Variable.NowProtocol.list.size());
		idle(10 * 1000);
		assertEquals(3, Variable.NowProtocol.list.size());
		int connectPoints = 0;
		for (HashMap<String, Object> slot : ChartDB.Select(ADDRESS, Variable.GatDate(), 1)) {
			if (Integer.valueOf(1).equals(slot.get("tag"))) connectPoints++;
		}
		assertEquals(1, connectPoints);
	}

	@Test
	public void lowAlarmIsArmedOnlyAfterHalfADegreeAboveTheLowLimit() throws Exception {
		Thermometer thermometer = connect(33.0);
		idle(5000);
		assertEquals(0, Variable.NowProtocol.list.size());
		thermometer.sendTemperature(34.5);
		idle(2000);
		thermometer.sendTemperature(33.9);
		idle(2000);
		assertEquals(0, Variable.NowProtocol.list.size());
		thermometer.sendTemperature(34.6);
		idle(2000);
		thermometer.sendTemperature(33.9);
		idle(2000);
		assertEquals(3, Variable.NowProtocol.list.get(0).get("color"));
		thermometer.sendTemperature(34.4);
		idle(2000);
		assertTrue(Variable.NowProtocol.AlarmCountdown > 0);
		thermometer.sendTemperature(34.5);
		idle(1000);
		assertEquals(-1, Variable.NowProtocol.AlarmCountdown);
	}

	@Test
	public void mailListsTemperatureAlarmsInTheChosenUnit() throws Exception {
		Thermometer thermometer = connect(36.5);
		thermometer.sendTemperature(37.6);
		idle(2000);
		thermometer.sendTemperature(36.4);
		idle(2000);
		thermometer.sendTemperature(33.5);
		idle(2000);
		tapTab(3);
		tap(R.id.UnitSwitch);
		tapTab(2);
		assertEquals(Arrays.asList(main.getString(R.string.alarm_lTemp) + "(92.3°F)", main.getString(R.string.alarm_hTemp) + "(99.7°F)"), rows(R.id.TempText));
		tap(R.id.EmailBut);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals("mailto:", mail.getData().toString());
		String[] lines = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals("Temperature is under limit (92.3°F)", lines[2]);
		assertEquals("Temperature is over limit (99.7°F)", lines[4]);
	}

	@Test
	public void aKnownDeviceIsTakenAtOnceAndADeviceLackingAServiceIsRefused() throws Exception {
		Thermometer thermometer = connect(36.5);
		tapTab(0);
		tap(R.id.SyncBut);
		tap(R.id.SyncBut);
		thermometer.advertise();
		idle(1000);
		assertEquals(null, dialog().getListView());
		thermometer.sendTemperature(36.7);
		idle(1000);
		assertTrue(Variable.NowProtocol.ConnectionMode);
		tapTab(0);
		tap(R.id.SyncBut);
		tap(R.id.BackBut);
		sync(new Thermometer("66:77:88:99:AA:BB", "Copy", new byte[] {1, 2}, 100, false));
		idle(1000);
		assertEquals("此設備不為原廠設備，請選擇其他設備", message());
		assertFalse(Variable.NowProtocol.ConnectionMode);
		answer(AlertDialog.BUTTON_POSITIVE);
		tap(R.id.BackBut);
		Thermometer noFee0 = new Thermometer("66:77:88:99:AA:CC", "Part", new byte[] {1, 2}, 100, true);
		noFee0.services.remove(0);
		sync(noFee0);
		idle(1000);
		assertEquals("此設備不為原廠設備，請選擇其他設備", message());
		assertFalse(Variable.NowProtocol.ConnectionMode);
	}

	@Test
	public void batteryBarsFollowTheLevel() throws Exception {
		connect(36.5);
		int[][] levels = {{99, 3}, {98, 2}, {81, 2}, {80, 1}, {60, 1}, {59, 0}};
		for (int[] level : levels) {
			Variable.NowProtocol.Battery = level[0];
			idle(1000);
			int bars = 0;
			for (int id : new int[] {R.id.Battery1View, R.id.Battery2View, R.id.Battery3View}) {
				if (view(id).getVisibility() == View.VISIBLE) bars++;
			}
			assertEquals("level " + level[0], level[1], bars);
		}
	}

	@Test
	public void userSlotsAreReusedLowestFirstAndOnlyNamedRowsCount() throws Exception {
		startApp();
		for (String name : new String[] {"A", "B", "C", "D", "E"}) {
			addUser(name);
		}
		assertEquals(Arrays.asList("A", "B", "C", "D", "E"), rows(R.id.NameText));
		UserDB.DeleteData(3);
		UserDB.DeleteData(1);
		assertEquals(3, UserDB.GetCount());
		UserDB user = new UserDB(main, 4);
		user.InsertData();
		assertEquals(1, user.id);
		assertEquals("", user.Name);
		user.Name = "F";
		user.Save();
		user.InsertData();
		assertEquals(3, user.id);
		assertFalse(user.Select(7));
		assertEquals(7, user.id);
		assertNull(UserDB.Select_Name(7));
	}

	@Test
	public void limitWheelsKeepHighAboveLowInHalfDegrees() throws Exception {
		startApp();
		tapTab(3);
		Setting_SetFragment settings = (Setting_SetFragment) main.getSupportFragmentManager().findFragmentById(R.id.SettingFLayout);
		assertEquals(92, settings.Wheel_TempHArr.length);
		assertEquals("80.0°C", settings.Wheel_TempHArr[0]);
		assertEquals("34.5°C", settings.Wheel_TempHArr[91]);
		assertEquals(74, settings.Wheel_TempLArr.length);
		assertEquals("36.5°C", settings.Wheel_TempLArr[73]);
		touch(view(R.id.TempLEdit));
		WheelView wheel = find(dialog().getWindow().getDecorView(), WheelView.class);
		drag(wheel, wheel.getHeight());
		assertEquals(0, wheel.getCurrentItem());
		drag(wheel, -wheel.getHeight() * 100);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(36.5, Variable.NowSystem.Temp_Low, 0);
		assertEquals("36.5°C", ((TextView) view(R.id.TempLEdit)).getText().toString());
		assertEquals(87, settings.Wheel_TempHArr.length);
		assertEquals("37.0°C", settings.Wheel_TempHArr[86]);
		tap(R.id.UnitSwitch);
		assertEquals("176.0°F", settings.Wheel_TempHArr[0]);
	}

	@Test
	public void hexHelpersConvertBytesBothWays() {
		assertEquals("41FF00", IM_Service.getStringToHex("A\u00FF\u0000"));
		assertEquals("A\u00FF\u0080", IM_Service.getHexToString("41FF80"));
		assertEquals("A", IM_Service.getHexToString("414"));
		assertEquals("AB", IM_Service.ByteToHex((byte) 0xAB));
		assertEquals("09", IM_Service.ByteToHex((byte) 9));
		assertEquals("AB", IM_Service.HexToAscii("4142"));
		assertArrayEquals(new byte[] {0x41, 0x42}, IM_Service.AsciiToHex("AB"));
	}

	@Test
	public void numbersRoundPadAndConvert() {
		assertEquals(98.6, Variable.SetDecimalPlace(98.64, 1), 0);
		assertEquals(0.2, Variable.SetDecimalPlace(0.25, 1), 0);
		assertEquals("05", Variable.SetIntegerPlace(5, 2));
		assertEquals("093005", Variable.SetIntegerPlace(93005, 6));
		assertEquals(98.6, Variable.CelciusToFahrenheit(37.0), 0);
		assertEquals(32.0, Variable.CelciusToFahrenheit(0), 0);
		assertEquals(Variable.GatOddDateInt(0), Variable.GatDate());
		assertEquals(8, String.valueOf(Variable.GatOddDateInt(-400)).length());
		Locale phone = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(98.6, Variable.CelciusToFahrenheit(37.0), 0);
			assertEquals(1234.6, Variable.SetDecimalPlace(1234.56, 1), 0);
		} finally {
			Locale.setDefault(phone);
		}
	}

	@Test
	public void layoutsScaleFromTheReferenceScreenIntoPlainFrames() throws Exception {
		startApp();
		MRAActivity.Prac_width = 400;
		MRAActivity.Prac_height = 640;
		assertEquals(200, MRAActivity.SizeW(400));
		assertEquals(320, MRAActivity.SizeH(640));
		assertEquals(50, MRAActivity.CoordX(100));
		assertEquals(0, MRAActivity.SizeW(-1));
		FrameLayout root = new FrameLayout(main);
		FrameLayout inner = new FrameLayout(main);
		TextView text = new TextView(main);
		text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40);
		ScrollView scroll = new ScrollView(main);
		View deep = new View(main);
		scroll.addView(deep, new FrameLayout.LayoutParams(800, 800));
		inner.addView(text, frame(200, 100, 40, 20));
		root.addView(inner, frame(800, 400, 0, 128));
		root.addView(scroll, frame(800, 800, 0, 0));
		View whole = new View(main);
		root.addView(whole, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		MRAActivity.LayoutScanner(root);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
		assertEquals(100, params.width);
		assertEquals(50, params.height);
		assertEquals(20, params.leftMargin);
		assertEquals(10, params.topMargin);
		assertEquals(64, ((FrameLayout.LayoutParams) inner.getLayoutParams()).topMargin);
		assertEquals(20, text.getTextSize(), 0.01);
		assertEquals(800, deep.getLayoutParams().width);
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, whole.getLayoutParams().width);
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, whole.getLayoutParams().height);
	}

	private static FrameLayout.LayoutParams frame(int width, int height, int left, int top) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}
}
