/*
 * Shows the alarm log kept in Variable.NowProtocol.list and lets the user clear it or send it by
 * email. After the activity is created, InitParameter starts a one-second poll on a static
 * Handler; the poll builds MyAdapter once the list holds an alarm, then refreshes it while
 * Variable.NowAlarmNum is above zero. Each entry is a map whose "color" value picks the row text
 * (0 SOS, 1 disconnected, 2 high and 3 low temperature), with "temp", "info" and "read" filling in
 * the rest. onDestroyView zeroes the alarm counters, marks every entry read and stops the poll.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.im.IM_Service;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

import java.util.HashMap;
import java.util.List;

public class AlarmFragment extends Fragment {

	/**
	 * Static, so one Handler is shared by every instance of this fragment; it is bound to the
	 * looper of the thread that first loaded the class.
	 */
	private static Handler TimerLoop = new Handler();
	private boolean PageLock=false;

    private View view;

    private ListView listView;
    /**
     * Filled from getData(), which hands back Variable.NowProtocol.list itself, so rows follow
     * changes made to that list elsewhere.
     */
    private List<HashMap<String, Object>> mData;//要顯示的資訊
    private MyAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the poll later looks up the ListView through it.
		view = inflater.inflate(R.layout.fragment_alarm, container, false);

		return view;

    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These steps use getView(), which only returns a view after onCreateView has run, so they
		// are done here rather than in onAttach.
		InitParameter();
		InitInterface();
		InitTouch();
		
	}
	
	public void InitParameter(){
		
		Variable.NowPage = Variable.Page.AlarmFragment;

		PageLock=false;

		// Connection status values 4 and 5 are reset to 0 whenever this page is entered.
		if(IM_Service.connectStatus==4
		   || IM_Service.connectStatus==5) {
			IM_Service.connectStatus=0;
		}

		// Removing first keeps a second entry to the page from starting a second loop on the
		// shared handler; a delay of 0 runs the first check on the looper's next pass.
		TimerLoop.removeCallbacks(runnable);
		TimerLoop.postDelayed(runnable, 0);
	}   

	public void InitInterface(){
		View AlarmFLayout = getView().findViewById(R.id.AlarmFLayout);
		MRAActivity.LayoutScanner(AlarmFLayout);
	}   

	public void InitTouch(){

		Button EmailBut = (Button)getView().findViewById(R.id.EmailBut);
		EmailBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				GoToEmail();
			}
		});  

		Button ClearBut = (Button)getView().findViewById(R.id.ClearBut);
		ClearBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){

				// Not cancellable, so only the Yes or No button closes the dialog.
				AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);
				alert.setIcon(android.R.drawable.ic_dialog_alert); //設定Title的圖示
				alert.setTitle(Variable.NowActivity.getString(R.string.warning_6)); //設定Title的內容
				alert.setMessage(Variable.NowActivity.getString(R.string.warning_5));
				alert.setCancelable(false); //在點選Dialog外的地方時無法退出Dialog
				alert.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Because mData is this same list, clearing it empties the rows on the
						// next refresh; zeroing NowAlarmNum stops the poll from refreshing until a
						// new alarm raises it again.
						Variable.NowProtocol.list.clear();

						Variable.NowAlarmNum=0;
						Variable.AlarmNum=0;

						// the adapter only exists once an alarm has been listed
						if(adapter!=null){
							adapter.refresh();
						}
					}
				});//end of setPositiveButton

				alert.setNegativeButton(Variable.NowActivity.getString(R.string.share_but_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();

			}
		});  
	}   

	// Polls every second: builds the list once alarms exist, then refreshes it on new alarms
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			
			// With an empty list nothing is built and the loop just reschedules itself.
			if(adapter==null){
				if(Variable.NowProtocol.list.size()>0){

					mData = getData();//取得要顯示的資訊
					adapter = new MyAdapter(Variable.NowActivity);
					listView = (ListView) view.findViewById(R.id.listView);
					listView.setAdapter(adapter);
				}
			}
			else if(adapter!=null){
				// While NowAlarmNum is 0 the poll does not redraw the rows.
				if(Variable.NowAlarmNum>0){
					adapter.refresh();
				}
			}

			// Reposting at the end keeps the loop alive until onDestroyView removes it.
			TimerLoop.postDelayed(this, 1000);
		}
	};

	private List<HashMap<String, Object>> getData() {
		return Variable.NowProtocol.list;
	}


	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override  
		public int getCount() {
			// Read from mData on each call, so entries added to the shared list show up after the
			// next notifyDataSetChanged.
			return mData.size();
		}

		@Override  
		public Object getItem(int arg0) {
			return null;  
		} 

		@Override  
		public long getItemId(int arg0) {  
			return 0;  
		}  

		public View getView(int position, View convertView, ViewGroup parent) {  
			View view;
			// A new row is inflated on every call; convertView is not reused.
			view = mInflater.inflate(R.layout.item_alarm, null);
			InitInterface(view, position);
			
			return view;  
		}


		public void InitInterface(View convertView, int position){

			TextView TempText = (TextView)convertView.findViewById(R.id.TempText);
			TextView InfoText = (TextView)convertView.findViewById(R.id.InfoText);
			
			InfoText.setText(mData.get(position).get("info").toString());
			// The stored value goes through toString and Integer.valueOf, so a non-numeric value
			// throws NumberFormatException, and a number outside 0 to 3 leaves TempText as the
			// layout set it.
			switch(Integer.valueOf( mData.get(position).get("color").toString() )) {
				case 0:
					TempText.setText( Variable.NowActivity.getString(R.string.alarm_sos) );
					TempText.setTextColor( getResources().getColor(R.color.TextBlack) );
					break;			
					
				case 1:
					TempText.setText( Variable.NowActivity.getString(R.string.alarm_disconnected) );
					TempText.setTextColor( getResources().getColor(R.color.TextBlack) );
					break;

				case 2:
					Double temps;
					// "temp" holds Celsius; with Temp_Unit 0 it is shown as is, otherwise it goes
					// through CelciusToFahrenheit first, both with one decimal place requested.
					// For example, color 2 and temp 38.5 give the alarm_hTemp text followed by
					// "(38.5°C)".
					temps = Double.valueOf(mData.get(position).get("temp").toString());

					String temp;
					if(Variable.NowSystem.Temp_Unit==0){
						temp = Variable.SetDecimalPlace(temps, 1) + "\u00B0C";
					}
					else {
						temp = Variable.SetDecimalPlace(Variable.CelciusToFahrenheit(temps), 1) + "\u00B0F";
					}
					TempText.setText( Variable.NowActivity.getString(R.string.alarm_hTemp) + "(" + temp + ")" );
					TempText.setTextColor( getResources().getColor(R.color.TextBlack) );
					break;

				case 3:
					temps = Double.valueOf(mData.get(position).get("temp").toString());

					if(Variable.NowSystem.Temp_Unit==0){
						temp = Variable.SetDecimalPlace(temps, 1) + "\u00B0C";
					}
					else {
						temp = Variable.SetDecimalPlace(Variable.CelciusToFahrenheit(temps), 1) + "\u00B0F";
					}
					TempText.setText( Variable.NowActivity.getString(R.string.alarm_lTemp) + "(" + temp + ")" );
					TempText.setTextColor( getResources().getColor(R.color.TextBlack) );
					break;
			}
			
			// unread alarms are shown in red
			if(mData.get(position).get("read").toString().equals("0")){
				TempText.setTextColor(getResources().getColor(R.color.TextRed));
			}
			
			
            MRAActivity.LayoutScanner(convertView);
		}
		
		
		public void refresh( ){
			
			mData = getData();//取得要顯示的資訊

			// Makes the ListView call getCount and getView again for the current contents.
			this.notifyDataSetChanged();
		}
	}

	public void showInfo(int position) {
		
		getData();//加载数据

	}
	
	public void GoToEmail(){
		// Builds a comma-separated mailto URI and skips empty addresses; with Email_1 "a@x",
		// Email_2 empty and Email_3 "c@x" it becomes "mailto:a@x,c@x".
		String People="mailto:";
		
		if(Variable.NowSystem.Email_1.equals("")==false){
			People += Variable.NowSystem.Email_1 + ",";
		}

		if(Variable.NowSystem.Email_2.equals("")==false){
			People += Variable.NowSystem.Email_2 + ",";
		}

		if(Variable.NowSystem.Email_3.equals("")==false){
			People += Variable.NowSystem.Email_3;
		}
		
		String Text="Alarm Log:\n\n";
		mData = getData();

       	// mData and NowProtocol.list are the same list object, so index i refers to the same alarm
       	// in both.
       	for(int i=0; i<Variable.NowProtocol.list.size(); i++){
       		// The email uses fixed English text instead of string resources; a Celsius temperature
       		// is written as stored, without rounding.
       		switch(Integer.valueOf(mData.get(i).get("color").toString())) {
    			case 0:
    				Text += "User requested services(SOS)" + "\n";
    				break;			
    					
    			case 1:
    				Text += "Disconnected" + "\n";
    				break;
    
    			case 2:
    				String temp;
    				if(Variable.NowSystem.Temp_Unit==0){
    					temp = mData.get(i).get("temp").toString() + "\u00B0C";
    				}
    				else {
    					temp = Variable.CelciusToFahrenheit(Double.valueOf(mData.get(i).get("temp").toString())) + "\u00B0F";
    				}
    			
        			Text += "Temperature is over limit (" + temp + ")" + "\n";
    				break;
    
    			case 3:
    				if(Variable.NowSystem.Temp_Unit==0){
    					temp = mData.get(i).get("temp").toString() + "\u00B0C";
    				}
    				else {
    					temp = Variable.CelciusToFahrenheit(Double.valueOf(mData.get(i).get("temp").toString())) + "\u00B0F";
    				}
    			
        			Text += "Temperature is under limit (" + temp + ")" + "\n";
    				break;
    		}
    		Text += "\t\t\t" + Variable.NowProtocol.list.get(i).get("info").toString() + "\n";
        }
		
		// ACTION_SENDTO with mailto data offers only apps that handle mailto; if none is
		// installed, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(People));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Alarm Log from Temp Monitor");
		intent.putExtra(Intent.EXTRA_TEXT, Text);
		startActivity(intent);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Leaving the page clears the alarm counters and SOS mode so they no longer count as
		// pending.
		Variable.NowAlarmNum=0;
		Variable.AlarmNum=0;

		Variable.NowProtocol.SOSMode=false;

		MainActivity.AlarmCountdown = -1;
		
		// mark every alarm as read when leaving the page
		for(int i=0; i<Variable.NowProtocol.list.size(); i++) {
			Variable.NowProtocol.list.get(i).put("read", 1);
		}
		
		Log.i("Kimi", "onDestroyView()............");
		
		// Without this the static handler would keep running the poll, which holds this fragment
		// and its view.
		TimerLoop.removeCallbacks(runnable);
		// A new view gets a new list, so the poll builds its adapter again.
		adapter=null;
	}


}
