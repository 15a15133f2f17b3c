/*
 * Holds the app's shared static state (current activity, service, protocol, page, database
 * records, alarm counters and history list) and the static helpers other classes call. The helpers
 * place views absolutely, look up drawables, convert Celsius to Fahrenheit and round or zero-pad
 * numbers. They also read the clock into packed integers or strings and save or load PNGs under
 * the external storage directory. The fields have no synchronisation and are read and written
 * directly. ProtocolClass, for example, needs NowSystem, NowUser, NowDevice and NowHistoryData set
 * before its timer and save methods run.
 */
package com.dalrito.library;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrito.im.IM_Service;
import com.dalrito.protocol.ProtocolClass;
import com.dalrito.sql.DeviceDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;
import com.dalrito.tempmonitor.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Variable
{
	public static boolean DeBugMode = false;	//DeBug模式開關
	public static String AppVersion = "V 1.0.8";		//APP版本號
	
	/**
	 * Must be set before ImageNameToRID or loadImgFromSD run, because both dereference it.
	 */
	public static MainActivity NowActivity;	//APP專用，當前上下文
	public static int FirstOpen = 0;			//是否為第一次開啟
	
	//背景 Service 專用變數
	public static IM_Service im_Service;
	public static Intent im_ServiceIntent;
	
	//變數跳頁管理
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int quitApp = 0;								//結束 APP 倒數計時
	/**
	 * SaveData reads the reading it stores in the history list through this field.
	 */
	public static ProtocolClass NowProtocol;					//當前通訊協定
	public static FragmentTransaction NowFragmentTx;
	
	//頁面編號
	public enum Page
	{
		/**
		 * The numbers in these comments are the enum ordinals, counting from 0.
		 */
		LogoActivity,			//00：動畫 Activity
		MainActivity,			//01：基本框架 Activity
		Home_EditFragment,		//02：基本資料編輯
		Home_SyncFragment,
		Home_UserFragment,
		Monitor_ChartFragment,
		Monitor_LogFragment,
		Monitor_TempFragment,
		Setting_InfoFragment,
		Setting_SetFragment,
		AlarmFragment,			//11：警報紀錄
	}
	
	public static Page NowPage = Page.LogoActivity;		//開場默認為 Logo 介面
	public static Page LastPage = Page.LogoActivity;
	public static Page NextPage = Page.LogoActivity;
	/**
	 * SaveAlarm increments NowAlarmNum for each high or low alarm and then copies it into
	 * AlarmNum, so the two rise together there.
	 */
	public static int AlarmNum = 0;
	public static int NowAlarmNum = 0;
	/**
	 * ProtocolClass's timer reads Temp_Low and Temp_Height from NowSystem on every tick, so it
	 * must be non-null while that loop runs.
	 */
	public static SystemDB NowSystem = null;
	public static UserDB NowUser = null;
	public static DeviceDB NowDevice = null;
	
	/**
	 * SaveData inserts each new reading at index 0, so the list runs newest first; it must already
	 * exist when SaveData is called.
	 */
	public static ArrayList<HashMap<String, Object>> NowHistoryData;
	
	//儀器連結狀態
	public static int BreakDialogCountdown = -1;	//連接中斷時倒數計時
	
	//設定繪圖
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void SetFrame(View v, int x, int y, int w, int h)
	{
		// The margins act as an absolute offset from the parent's top-left corner, and w and h
		// then replace WRAP_CONTENT; all values are pixels. The view must sit in a FrameLayout for
		// these params to apply.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = x;
		params.topMargin = y;
		params.width = w;
		params.height = h;
		v.setLayoutParams(params);
	}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//-----圖片處理-----
	public static int ImageNameToRID(String imagename)
	{
		Resources res = NowActivity.getResources();
		// getIdentifier returns 0 when no drawable of that name exists in the fixed package, so
		// callers must check for 0.
		return res.getIdentifier(imagename, "drawable", "com.dalrito.tempmonitor");
	}
	//-----圖片處理-----
	
	//-----溫度轉換-----
	public static double CelciusToFahrenheit(double Celcius)
	{
		double Num;
		// Example: 37 gives 98.60000000000001, which SetDecimalPlace rounds to 98.6.
		Num = 1.8 * Celcius + 32;
		return SetDecimalPlace(Num,1);
	}
	
	//設定小數點位置
	public static double SetDecimalPlace(double num, int length)
	{
		// The text is parsed back, so it takes a decimal point and no grouping, whatever the
		// phone's language.
		NumberFormat formatNumber = NumberFormat.getInstance(Locale.US);
		formatNumber.setGroupingUsed(false);
		// NumberFormat rounds half-even by default and drops trailing zeros, so 98.76 with length
		// 1 gives "98.8" and 2.50 with length 2 gives 2.5.
		formatNumber.setMaximumFractionDigits(length);//設定最大小數位數為length
		return Double.valueOf(formatNumber.format(num));//四捨五入到length位，返回double型資料
	}
	
	public static String SetIntegerPlace(int num, int length)
	{
		NumberFormat formatNumber = NumberFormat.getInstance();
		formatNumber.setGroupingUsed(false);
		// Example: num 7 with length 2 gives "07", and with grouping off 2024 stays "2024";
		// numbers longer than length are not cut.
		formatNumber.setMinimumIntegerDigits(length);//設定最小整數位數為length
		return formatNumber.format(num);//不足length位補0，返回字串
	}
	
	//取得日期"yyyymmdd"，回傳int
	public static int GatDate()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the + 1. Month and day are padded to two digits so
		// they always fill fixed positions, e.g. month 3 and day 5 append "0305" to the year.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		String Date = year+SetIntegerPlace(month,2)+SetIntegerPlace(day,2);
		return Integer.valueOf(Date);
	}

	//取得分鐘，回傳int
	public static int GatMinute()
	{
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.MINUTE);
	}
	//取得小時，回傳int
	public static int GatHour()
	{
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	//取得繪圖用時間
	/*
	 * rtnTime[0]：年月日
	 * rtnTime[1]：小時
	 * rtnTime[2]：分鐘
	 */
	public static int[] GatDateTimeArr()
	{
		// Date, hour (0 to 23) and minute all come from one Calendar read, so they describe the
		// same moment. Separate calls to GatDate, GatHour and GatMinute could straddle a minute or
		// midnight.
		int rtn[] = new int[3];
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		String Date = year+SetIntegerPlace(month,2)+SetIntegerPlace(day,2);
		rtn[0] = Integer.valueOf(Date);
		rtn[1] = hour;
		rtn[2] = minute;
		return rtn;
	}
	
	//取得時間"hhmmss"，回傳int
	public static int GatTime()
	{
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		String strTime = SetIntegerPlace(hour,2)+SetIntegerPlace(minute,2)+SetIntegerPlace(sec,2);
		// The padding lives only in the string; the int drops leading zeros, so 09:05:07 becomes
		// 90507, and callers must pad it back to six digits.
		return Integer.valueOf(strTime);
	}
	public static String GatTimeToString()
	{
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// Keeps the leading zeros that GatTime loses, so character pairs 0-2, 2-4 and 4-6 always
		// hold hours, minutes and seconds.
		return SetIntegerPlace(hour,2)+SetIntegerPlace(minute,2)+SetIntegerPlace(sec,2);
	}
	
	//取得日期字串"yyyy-mm-dd"
	public static String GatOddDateStr(int dd)
	{
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so dd = -1 on the first of a month gives
		// the last day of the previous month. A negative dd looks back and a positive one looks
		// ahead.
		cal.add(Calendar.DATE, dd);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return year+"-"+SetIntegerPlace(month,2)+"-"+SetIntegerPlace(day,2);
	}
	
	//取得日期，回傳int型
	public static int GatOddDateInt(int dd)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, dd);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String Date = year+SetIntegerPlace(month,2)+SetIntegerPlace(day,2);
		return Integer.valueOf(Date);
	}
	
	//取得當日經過的分鐘數
	public static int GatNowTime()
	{
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Example: 13:45 gives 13*60 + 45 = 825, always within 0 to 1439.
		return hour*60 + minute;
	}
	
	//取得當日經過的秒數
	public static int GatNowTimeSec()
	{
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		
		// Example: 13:45:10 gives 46800 + 2700 + 10 = 49510, always within 0 to 86399.
		return (hour*60*60) + (minute*60) + sec;
	}
	
	//YYYYMMDD的突變型
	public static int GatOddTime(int dd)
	{
		// Computes the same yyyymmdd value as GatOddDateInt for the same dd.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, dd);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String Date = year+SetIntegerPlace(month,2)+SetIntegerPlace(day,2);
		return Integer.valueOf(Date);
	}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void saveImgToSD(Bitmap bm , String imageName)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect; the whole image is buffered in memory
		// before the file is touched.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		
		File f = new File(Environment.getExternalStorageDirectory()+File.separator+"TempMonitorApp/", imageName+".png");
		
		FileOutputStream fo = null;
		try
		{
			// createNewFile does not create the TempMonitorApp directory. If that directory is
			// absent, the IOException is only printed and no image is saved. An existing file of
			// the same name is overwritten by the stream.
			f.createNewFile();
			fo = new FileOutputStream(f);
			fo.write(baos.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the file even when the write fails; a failing close is
			// only printed.
			try { if (fo != null) fo.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Reads the PNG that saveImgToSD wrote under the same name. It returns null when the file
	 * can't be opened, because the IOException is only printed, and also when decodeStream can't
	 * decode the data.
	 */
	public static Bitmap loadImgFromSD(String imageName)
	{
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+"TempMonitorApp/", imageName+".png");
		ContentResolver cr = NowActivity.getContentResolver();
		Bitmap bitmap = null;

		try {
			InputStream in = cr.openInputStream(Uri.fromFile(file));
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
