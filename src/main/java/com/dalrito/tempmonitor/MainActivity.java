/*
 * Main screen that hosts four tabs (Home, Monitor, Alarm, Setting) through TabManager, colours the
 * selected tab and applies the chosen language to the tab titles. A static runnable re-posts
 * itself every 100 ms to update the alarm-count badge and, on every tenth tick, to drive alarm
 * sounds and the disconnect countdown. Back asks for confirmation before posting a notification
 * and finishing every activity registered with ActivityStackControlUtil. Other classes read and
 * write its public static fields for the tab host and alarm sound state.
 */
package com.dalrito.tempmonitor;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalrito.im.IM_BLE;
import com.dalrito.im.IM_Service;
import com.dalrito.library.ActivityStackControlUtil;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.TabManager;
import com.dalrito.library.Variable;
import com.dalrito.protocol.ProtocolClass;

import java.util.Locale;

public class MainActivity extends FragmentActivity {
	
	private TabManager mTabManager;
    public static TabHost mTabHost;
    private static TextView textView;
    private static Handler TimerLoop = new Handler();
    /**
     * Counts 100 ms ticks; the alarm work runs only when it is a multiple of 10, about once a
     * second.
     */
    private static int TimerLoopCountdown=0;
    public static SoundPool sound = new SoundPool(10, AudioManager.STREAM_MUSIC, 5); 
    /**
     * Counts those one-second slices; sound plays when it is a multiple of 5. Example: ticks 0, 50
     * and 100 give values 0, 5 and 10, so the alarm sounds every five seconds.
     */
    private static int SOSModeCountdown=0;
    /**
     * alarm holds the SoundPool id from load. AlarmCountdown at -1 means no pending alarm; any
     * other value makes the loop sound and increment it.
     */
    public static int alarm,AlarmCountdown=-1;
    /**
     * Raised by Show_BreakAlertDialog and lowered only by that dialog's Yes button, so the
     * disconnect alarm repeats until acknowledged.
     */
    public static boolean playBreakAlarm=false;
    
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView fixes the window decor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		// Registered so finishProgram can close this screen along with the others; onDestroy
		// removes it.
		ActivityStackControlUtil.add(this); 
		InitParameter();
		InitInterface();
		InitTouch();
	}
	
	public void InitParameter(){
		
		Log.d("","Kimi:onDestroy:"+ getIntent().getStringExtra("kimi"));
		   if(getIntent().getStringExtra("kimi") == null){
			   Variable.quitApp = 2;
		   }
		   else if(!getIntent().getStringExtra("kimi").toString().equals("logo")){
			   Variable.quitApp = 2;
		   }
		   else{
			   Variable.quitApp = 1;
		   }
		   
    	Variable.NowActivity = this;
		// When ConnectionMode is false, a fresh BLE service, its intent, a new protocol and zeroed
		// alarm counters replace the shared ones; otherwise the existing ones are kept.
		if(Variable.NowProtocol.ConnectionMode==false){
			Variable.NowActivity = this;
			Variable.im_Service = new IM_BLE();
			Variable.im_ServiceIntent = new Intent(Variable.NowActivity,IM_BLE.class);
			Variable.NowProtocol = new ProtocolClass();
			Variable.AlarmNum = 0;
			Variable.NowAlarmNum = 0;
		}
		alarm = MainActivity.sound.load(this, R.raw.alarm, 1);
		// Removing first ensures a recreated activity never has two copies of the loop posted.
		TimerLoop.removeCallbacks(runnable);
		TimerLoop.postDelayed(runnable, 0);
	}
	
	public void InitInterface(){
		   
		   MRAActivity.LayoutScanner(findViewById(R.id.MainFLayout));
		   textView = (TextView)findViewById(R.id.NumText);
		   mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		   mTabHost.setup();
		   mTabManager = new TabManager(this,mTabHost, R.id.realtabcontent);
		   //設定分頁頁面與圖示、文字
		   mTabManager.addTab(mTabHost.newTabSpec("Home").setIndicator(getResources().getText(R.string.share_home),getResources().getDrawable(R.drawable.main_tab_l0)),HomeFragment.class, null);
		   mTabManager.addTab(mTabHost.newTabSpec("Monitor").setIndicator(getResources().getText(R.string.share_monitor),getResources().getDrawable(R.drawable.main_tab_l1)),MonitorFragment.class, null);
		   mTabManager.addTab(mTabHost.newTabSpec("Alarm").setIndicator(getResources().getText(R.string.share_alarm),getResources().getDrawable(R.drawable.main_tab_l2)),AlarmFragment.class, null);
		   mTabManager.addTab(mTabHost.newTabSpec("Setting").setIndicator(getResources().getText(R.string.share_setting),getResources().getDrawable(R.drawable.main_tab_l3)),SettingFragment.class, null);
		   //Set the default tab page
		   mTabHost.setCurrentTab(0);
		   //get the all tab widget
		   TabWidget tabWidget = mTabHost.getTabWidget();
		   //get the all tab
		   int count = tabWidget.getChildCount();
		  
			   //調整頁籤文字顏色與背景
			   if(count==4){
				   for (int i = 0; i < count; i++) {
				    //change the text color
					TextView tv = (TextView)mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
					tv.setTextColor(this.getResources().getColor(R.color.TextBlack));
					//change the tab background color
					if (i!=0){ mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.LightBlue));}
					else{mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.DeepBlue));}
				   }
			   }
		   
		   
		   UpdatedLocale();
	}
	
	public void InitTouch(){
		
		   // Each tab gets its own click handler so switching and recolouring happen together;
		   // indexes 0–3 rely on exactly four tabs.
		   mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {   
	          public void onClick(View v) {   
	             mTabHost.setCurrentTab(0);
	             ShowTabHost(0);
	          }   
	       });
		   mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {   
				public void onClick(View v) {
					mTabHost.setCurrentTab(1);
					ShowTabHost(1);
				}
			});
		   mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {   
				public void onClick(View v) {
					mTabHost.setCurrentTab(2);
					ShowTabHost(2);
				}
			});
		   mTabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {   
				public void onClick(View v) {
					mTabHost.setCurrentTab(3);
					ShowTabHost(3);
				}
			});
	}
	
	public void ShowTabHost(int mode){
		int i=0;
		for (i=0;i<4;i++){
			if(i!=mode){mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.LightBlue));}
			else{mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.DeepBlue));}
		}
	} 
	
	/**
	 * Maps the stored language code to a locale, defaulting to English, and updates the resources.
	 * It then sets the tab titles again, because they were first set before the locale changed.
	 */
	public void UpdatedLocale(){
		
		 Resources res= this.getResources();
		 Configuration conf=res.getConfiguration();
		 
		 if(Variable.NowSystem.Languages.equals("zh-Hant")){conf.locale=Locale.TRADITIONAL_CHINESE;}
		 else if(Variable.NowSystem.Languages.equals("zh-Hans")){conf.locale=Locale.SIMPLIFIED_CHINESE;}
		 else {conf.locale=Locale.ENGLISH;}
		 DisplayMetrics dm=res.getDisplayMetrics(); 
		 res.updateConfiguration(conf,dm);
		 
		 TextView tv0 = (TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		 tv0.setText(getResources().getText(R.string.share_home));
		 TextView tv1 = (TextView)mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		 tv1.setText(getResources().getText(R.string.share_monitor));
		 TextView tv2 = (TextView)mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
		 tv2.setText(getResources().getText(R.string.share_alarm));
		 TextView tv3 = (TextView)mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
		 tv3.setText(getResources().getText(R.string.share_setting));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
	    boolean flag;
	    // Back is consumed (true is returned) and replaced by a quit prompt; other keys go to the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    	dialog.setTitle(Variable.NowActivity.getString(R.string.share_but_warning));
	    	dialog.setMessage(R.string.share_Quit_App);
			dialog.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes),new DialogInterface.OnClickListener() {
	            @Override 
                public void onClick(DialogInterface dialog,int which) {
	               // Setting 1 guarantees NotificationGoToLogo acts, since it does nothing when
	               // quitApp is 2.
	               Variable.quitApp = 1;
	               Log.d("","onKeyDown:"+ Variable.quitApp);
	               NotificationGoToLogo();
	               ActivityStackControlUtil.finishProgram();
                }  
            });
			dialog.setNegativeButton(Variable.NowActivity.getString(R.string.share_but_no),new DialogInterface.OnClickListener() {
                  @Override 
                  public void onClick(DialogInterface dialog,int which) {  
                	  //取消
                  }  
            });
			dialog.show();
			flag=true;
	    }
	    else{
	    	flag = super.onKeyDown(keyCode, event);
	    }
	    return flag; 
	}
	
	/**
	 * Runs on TimerLoop and reposts itself each time. The alarm sound follows a priority order:
	 * SOS mode or connectStatus 4, then the disconnect alarm, then AlarmCountdown.
	 */
	private static Runnable runnable = new Runnable(){
		@Override 
		public void run(){
			if(Variable.AlarmNum==0){textView.setVisibility(View.GONE);}
			else{textView.setVisibility(View.VISIBLE);textView.setText(""+ Variable.AlarmNum);}
			if(TimerLoopCountdown%10==0){
				if((Variable.NowProtocol.SOSMode==true || (IM_Service.connectStatus == 4)) && SOSModeCountdown%5==0){
					sound.play(alarm, 1, 1, 0, 0, 1);
				}
				else if(playBreakAlarm==true && SOSModeCountdown%5==0){sound.play(alarm, 1, 1, 0, 0, 1);}
				else{
					if(AlarmCountdown!=-1){
						if(SOSModeCountdown%5==0){sound.play(alarm, 1, 1, 0, 0, 1);}
						AlarmCountdown++;
					}
				}
				// Counts down once a second while at least 0. Example: starting at 3, it reads 2,
				// 1, 0 and then -1 in the fourth second, which logs an alarm, saves it and shows
				// the disconnect dialog.
				if(Variable.BreakDialogCountdown>=0){
					Variable.BreakDialogCountdown--;
					if(Variable.BreakDialogCountdown==-1){
						Variable.NowAlarmNum++;
						Variable.AlarmNum = Variable.NowAlarmNum;
						Variable.NowProtocol.SaveAlarm(1);
						Show_BreakAlertDialog();
					}
				}
				SOSModeCountdown++;
			}
			TimerLoopCountdown++;
			TimerLoop.postDelayed(runnable,100);
		}
	};
	
	/**
	 * Shows a non-cancelable disconnect dialog, starts the repeating alarm and sets the countdown
	 * to -1 so the loop stops counting. It also sets connectStatus to 2, stops scanning and stops
	 * the BLE service.
	 */
	public static void Show_BreakAlertDialog() {
		
		   AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);
		   alert.setIcon(android.R.drawable.ic_dialog_alert);
		   alert.setTitle(Variable.NowActivity.getString(R.string.warning_9));
		   alert.setMessage("已與設備斷線");
		   alert.setCancelable(false);
		   playBreakAlarm = true;
		   Variable.BreakDialogCountdown = -1;
		   IM_Service.connectStatus = 2;
		   Variable.im_Service.StopScan();
		   Variable.NowActivity.stopService(Variable.im_ServiceIntent);
		   alert.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes),new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog,int which){
					playBreakAlarm = false;
				}
			});  
	   alert.show();	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
		// The loop is static: it stops with the screen it serves, and a new one starts it again.
		if(Variable.NowActivity==this) TimerLoop.removeCallbacks(runnable);
	}
	
	/**
	 * Acts only when quitApp is not 2. It resets quitApp to 0, stops the service and the loop,
	 * then posts a notification whose pending intent reopens LogoActivity with the "logo" extra.
	 */
	public void NotificationGoToLogo(){
	   if(Variable.quitApp!=2){
		   Variable.quitApp = 0;
		   Variable.NowActivity.stopService(Variable.im_ServiceIntent);
		   TimerLoop.removeCallbacks(runnable);
		   MRAActivity.nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		   Intent intent = new Intent(this,LogoActivity.class);
		   intent.putExtra("kimi", "logo");
		   MRAActivity.pd = PendingIntent.getActivity(this,0,intent,0);
		   MRAActivity.ShowNotification(Variable.NowActivity.getString(R.string.share_App_Force_Close));
		   Log.d("","KKKKIMI0:");
	   }
	}
	
	/**
	 * Restarts at the splash screen with a fade and finishes this activity.
	 */
	public void GoToLogo(){
		   Intent intent = new Intent();
		   intent.setClass(this,LogoActivity.class);
		   startActivity(intent);
		   overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		   finish();
	}
	
	/**
	 * Returns to the Home tab; the tab colours are not changed here.
	 */
	public void GoToMain(){
		   mTabHost.setCurrentTab(0);
	}
}
