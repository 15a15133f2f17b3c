/*
 * Checks the thermometer's CurrentTemp once per second, raises high and low alarms, and records
 * readings to the chart, reading and history stores. Connection starts a self-rescheduling
 * runnable on a static Handler. Disconnection removes it, and the runnable also stops rescheduling
 * once IM_Service.connectStatus is not 1. Variable.NowSystem, NowUser, NowDevice and
 * NowHistoryData must be set before Connection or SaveData, since they are read without null
 * checks.
 */
package com.dalrito.protocol;

import android.os.Handler;

import com.dalrito.im.IM_Service;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.sql.ChartDB;
import com.dalrito.sql.ThermDB;
import com.dalrito.tempmonitor.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProtocolClass
{
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static Handler TimerLoop = new Handler();
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int SAVE_COUNTDOWN = 5;

/* << Function >>
 * This Protocol have three functions.
 * You must rewrite to fits each protocol.
 * 1. Connection
 * 2. Disconnection
 * 3. Receive
 */
	public ProtocolClass()
	{
		
	}
	//Description：接收 IM_Service 傳來的訊息
	public void Receive(String message)
	{
	}
	//Description：板子連接開始監聽
	public void Connection()
	{
		// Starts the loop only while not connected, so calls after the first positive reading
		// don't queue a second runnable; the resets begin a fresh session.
		if(!ConnectionMode)
		{
			isSaveChartData = false;
			TempLowDetect = false;
			CurrentTemp = 0;
			HighestTemp = 0;
			// A delay of 0 runs the first tick on the Handler's next message, not inside this
			// call.
			TimerLoop.postDelayed(runnable, 0);
		}
		
		// These reset on every call, so the low alarm re-arms only after the reading again rises
		// above Temp_Low + 0.5.
		SOSMode = false;
		TempLowDetect = false;
	}
	//Description：板子解除連接
	public void Disconnection()
	{
		ConnectionMode = false;
		// Clearing ConnectionMode lets the next Connection call restart the loop.
		TimerLoop.removeCallbacks(runnable);
	}
	
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/* << Other Function >>
 * free use...
 */
	public double CurrentTemp = 0;
	public double HighestTemp = 0;
	public double Battery = 77;
	
	public boolean ConnectionMode = false;	//true：連線成功, false：連接中斷
	public int AlarmCountdown = -1;			//警報倒數計時
	public boolean TempLowDetect = false;	//是否偵測到溫度高於下限 0.5 度，偵測到才開始低溫警報
	public boolean SOSMode = false;
	public boolean AutoConnectionMode = false;
	
	public boolean isSaveChartData = false;
	
	public int AlarmMode = 0;
	private Runnable runnable = new Runnable()	
	{
		@Override
		public void run()
		{
			if(IM_Service.connectStatus == 1)
			{
				if(Variable.DeBugMode)
				{
					// Gives a simulated reading in [25, 45) and a battery value in [2.46, 2.87),
					// rounded to one and two decimals.
					CurrentTemp = Variable.SetDecimalPlace(25 + 0.1 * (Math.random() * 200),1);
					Battery = Variable.SetDecimalPlace(2.46 + 0.01 * (Math.random() * 41),2);
				}
				
				// Arms the low alarm only once the reading has passed Temp_Low + 0.5, so readings
				// that start below the limit don't raise a low alarm.
				if(!TempLowDetect)
					if(CurrentTemp > Variable.NowSystem.Temp_Low + 0.5)
						TempLowDetect = true;
				
				// -1 means no alarm is pending, and a new alarm fires only then. The 1800
				// one-second ticks keep it from repeating for about half an hour while the reading
				// stays out of range.
				if(AlarmCountdown == -1)
				{
					if(CurrentTemp > Variable.NowSystem.Temp_Height)
					{
						AlarmMode = 1;
						SaveAlarm(2);      				//超過上限
						AlarmCountdown = 1800;			//半小時
					}
					else if((CurrentTemp < Variable.NowSystem.Temp_Low) && TempLowDetect)
					{
						AlarmMode = 2;
						SaveAlarm(3);						//低於下限
						AlarmCountdown = 1800;			//半小時
					}
				}
				
				//警報倒數
				if(AlarmCountdown != -1)
				{
					AlarmCountdown -= 1;
					
					// Clearing needs a 0.5 degree margin: with Temp_Height 38, an alarm at 38.2
					// clears only at 37.5 or below, and a new crossing can then alarm at once.
					if(AlarmMode == 2 && CurrentTemp >= Variable.NowSystem.Temp_Low + 0.5)
					{
						AlarmCountdown = -1;
					}
					else if(AlarmMode == 1 && CurrentTemp <= Variable.NowSystem.Temp_Height - 0.5)
					{
						AlarmCountdown = -1;
					}
					
					
				}
				
				// The first positive reading marks the link as up and writes a chart row tagged 1,
				// or 0 if a break countdown is running. Setting isSaveChartData makes SaveData
				// skip its own quarter-hour row for this minute.
				if(!ConnectionMode)
					if(CurrentTemp > 0)
					{
						ConnectionMode = true;
						
						isSaveChartData = true;
						if(Variable.BreakDialogCountdown == -1)
							SaveChartData(1);
						else
							SaveChartData(0);
						
						Variable.BreakDialogCountdown = -1;
					}
	
				// Rescheduling sits inside the connectStatus check, so the loop ends by itself on
				// any other status, and only Connection restarts it.
				TimerLoop.postDelayed(this, 1000);
			}
		}
	};
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//存入圖表資料
	public void SaveChartData(int Tag)
	{
		// Fills ChartDB's static fields, then inserts them; date, hour and minute come from a
		// single Calendar read.
		ChartDB.Therm_UUID = Variable.NowDevice.UUID;
		int DateTimeArr[] = Variable.GatDateTimeArr();
		ChartDB.Date = DateTimeArr[0];
		ChartDB.Hour = DateTimeArr[1];
		ChartDB.Minute = DateTimeArr[2];
		ChartDB.Temp = CurrentTemp;
		ChartDB.Tag = Tag;
		ChartDB.InsertData();
	}
	
	//存入資料庫，並接著存入歷史資料庫
	public void SaveData()
	{
		ThermDB.Therm_UUID = Variable.NowDevice.UUID;
		ThermDB.User_ID = Variable.NowUser.id;
		ThermDB.Date = Variable.GatDate();
		ThermDB.Time = Variable.GatTime();
		ThermDB.Temp = CurrentTemp;
		ThermDB.InsertData();
		
		String name = Variable.NowUser.Name;
		String Date = ""+Variable.GatDate();
		// GatDate has eight digits, so the slices give yyyy/mm/dd. The time uses GatTimeToString
		// because it keeps leading zeros that GatTime drops.
		String date = Date.substring(0, 4) + "/" + Date.substring(4, 6) + "/" + Date.substring(6, 8);
		String Time = Variable.GatTimeToString();
		String time = Time.substring(0, 2) + ":" + Time.substring(2, 4) + ":" + Time.substring(4, 6);
		String info = name + " at " + date + " " + time;
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("temp", Variable.SetDecimalPlace(Variable.NowProtocol.CurrentTemp,1));
		map.put("info", info);
		Variable.NowHistoryData.add(0, map);
		
		// The flag latches, so only the first SaveData call in a minute divisible by 15 (0, 15,
		// 30, 45) writes a chart row. The next call in any other minute unlatches it.
		if((!isSaveChartData) && (Integer.parseInt(Time.substring(2,4)) % 15 == 0)) //分鐘數可以被 15 整除的時候
		{
			isSaveChartData = true;
			SaveChartData(0);
		}
        else if(isSaveChartData && (Integer.parseInt(Time.substring(2,4)) % 15 != 0))
        {
        	isSaveChartData = false;
        }
	}
	
	//從 ProtocolClass 主動傳入警報
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	public void SaveAlarm(int AlarmState)
	{
		String temp = "";
		// Only states 2 (high) and 3 (low) bump the alarm counters and record the temperature; any
		// other state is logged with an empty temp.
		if(AlarmState == 2 || AlarmState == 3)
		{
			Variable.NowAlarmNum++;
			Variable.AlarmNum = Variable.NowAlarmNum;
			MainActivity.AlarmCountdown = 0;
			temp = String.valueOf(CurrentTemp);
		}
		
		String name = Variable.NowUser.Name;
		String Date = ""+Variable.GatDate();
		Date = Date.substring(0, 4) + "/" + Date.substring(4, 6) + "/" + Date.substring(6, 8);
		// GatTime drops leading zeros, so it is padded back to six digits before slicing: 90507
		// becomes "090507" and then "09:05:07".
		String Time = Variable.SetIntegerPlace(Variable.GatTime(), 6);
		Time = Time.substring(0, 2) + ":" + Time.substring(2, 4) + ":" + Time.substring(4, 6);
		String info = name + " at " + Date + " " + Time;
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("color", AlarmState);
		map.put("temp", temp);
		map.put("info", info);
		map.put("read", 0);
		// Inserted at index 0 so the list runs newest first; color holds the alarm state and read
		// starts at 0.
		list.add(0, map);

		// A notification is shown on every call, whatever the state.
		MRAActivity.ShowNotification("Alarm!");
	}
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
