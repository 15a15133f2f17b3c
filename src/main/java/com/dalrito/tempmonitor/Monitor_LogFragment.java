/*
 * Lists temperature log rows copied from Variable.NowHistoryData, refreshes them every 5 seconds,
 * and offers Back, a Chart page and a clear-history dialog. onActivityCreated runs InitParameter,
 * which takes the first snapshot into mData and attaches MyAdapter. It then runs InitInterface,
 * which posts InitGetData to start the timer, and InitTouch, which wires the buttons. MyAdapter
 * reads only mData for its count and rows, so the runnable replaces mData with a fresh copy before
 * each notifyDataSetChanged. onDestroyView stops the timer.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.sql.ChartDB;
import com.dalrito.sql.ThermDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Monitor_LogFragment extends Fragment {
	/**
	 * Set by GoToChart or GotoBack, so only the first navigation tap acts until InitParameter runs
	 * again.
	 */
	private boolean PageLock=false;
	private View view;
	private MyAdapter adapter;
	private ListView listView;
	/**
	 * A copy of the history, not the live list. Changes to NowHistoryData show only after
	 * getData() is assigned here again.
	 */
	private List<HashMap<String, Object>> mData = null;
	/**
	 * Static and shared by all instances, so onDestroyView has to remove this instance's runnable.
	 */
	private static Handler TimerLoop = new Handler();
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_monitor_log, container, false);
    	view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
    	
        return view;
    }    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);  
        InitParameter();
        InitInterface();
        InitTouch();
    } 
    
    public void InitParameter(){
    	Variable.NowPage = Variable.Page.Monitor_LogFragment;
    	PageLock = false;
    	mData = getData();
		adapter = new MyAdapter(Variable.NowActivity);
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
    }
    
    public void InitInterface(){
    	View MonitorFLayout = getView().findViewById(R.id.Monitor_LogFLayout);
		MRAActivity.LayoutScanner(MonitorFLayout);   
		
		// Posting defers the first timer run until after onActivityCreated has finished wiring the
		// buttons.
		Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
            	InitGetData();
            }
        });
    }
    
    public void InitTouch(){
    	Button BackBut = (Button)getView().findViewById(R.id.BackBut);
    	BackBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GotoBack();
			}
		});
    	Button ChartBut = (Button)getView().findViewById(R.id.ChartBut);
    	ChartBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoToChart();
			}
		});
		Button ClearBut = (Button)getView().findViewById(R.id.ClearBut);
		ClearBut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);  
				         alert.setIcon(android.R.drawable.ic_dialog_alert);
				         alert.setTitle(Variable.NowActivity.getString(R.string.warning_8));
				         alert.setMessage(Variable.NowActivity.getString(R.string.warning_5));
				         alert.setCancelable(false);
				         alert.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes), new DialogInterface.OnClickListener() {    
				             @Override    
				             public void onClick(DialogInterface dialog, int which) {
				            	 ThermDB.Delete_Therm_ID(Variable.NowDevice.UUID);
				            	 // Calling removeAll with the list itself empties the shared
				            	 // history that getData copies from.
				            	 Variable.NowHistoryData.removeAll(Variable.NowHistoryData);
				            	 ChartDB.DeleteData(Variable.NowDevice.UUID);
				            	 
				            	 // refresh() redraws from the current mData. The emptied history
				            	 // is copied in on the next timer run, within 5 seconds.
				            	 adapter.refresh();
				             }    
				         });  
				         alert.setNegativeButton(Variable.NowActivity.getString(R.string.share_but_no), new DialogInterface.OnClickListener() {    
				             @Override    
				             public void onClick(DialogInterface dialog, int which) {
					         } 
				         });  
				         alert.show();
					}
				});
    }
    
    public void InitGetData(){
    	TimerLoop.postDelayed(runnable,0);
    }
    
    // 初始化要顯示的資料列表
  	private List<HashMap<String, Object>> getData() {
  		// Copies at most the first 1500 history entries
  		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
  		for (int i = 0; i < 1500; i++) {
  			        // With an empty history the break fires at i = 0, and an empty list is
  			        // returned.
  			        if (i == Variable.NowHistoryData.size())break;
  			        list.add(Variable.NowHistoryData.get(i));
  		}
  		return list;
  	}

  	public void showInfo(int position) {
  		getData();
  	}
  	
  	public class MyAdapter extends BaseAdapter { // ListView Adapter
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows the snapshot. For example, 2000 history entries give 1500
			// rows.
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

		public void refresh() {
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				// 獲得容器
				convertView = mInflater.inflate(R.layout.item_log, null);
				InitInterface(convertView, position);
				MRAActivity.LayoutScanner(convertView);
			return convertView;
		}
		
		public void InitInterface(View convertView, int position) {
			TextView TempText = (TextView)convertView.findViewById(R.id.TempText);
			String NowTempStr = "";
			Double temps = 0.000;
			// The stored "temp" is parsed from its string form and treated as Celsius. With
			// Temp_Unit 0 it is shown as °C. Any other unit converts it first; for example, 25
			// becomes 77 before SetDecimalPlace formats it.
			temps = Double.valueOf(mData.get(position).get("temp").toString());
			if(Variable.NowSystem.Temp_Unit==0){
				NowTempStr = Variable.SetDecimalPlace(temps, 1)+"°C";
			}else{
				NowTempStr = Variable.SetDecimalPlace(Variable.CelciusToFahrenheit(temps), 1)+"°F";
			}
			TempText.setText(NowTempStr);
			TextView InfoText = (TextView)convertView.findViewById(R.id.InfoText);
			InfoText.setText(mData.get(position).get("info").toString());
			// Only the first row is highlighted. Other rows need no reset because each row is
			// freshly inflated.
			if(position==0){
				TempText.setTextColor(Color.rgb(0x34,0xB4,0xE4));
				InfoText.setTextColor(Color.rgb(0x34,0xB4,0xE4));
			}
		}
  	}
  	
  	// Reloads the log list every 5 seconds
  	private Runnable runnable=new Runnable() {
        @Override
        public void run() {
        	// InitParameter sets adapter before InitGetData is posted, so the else branch is
        	// normally the one taken.
        	if(adapter == null){
        		mData = getData();
    			adapter = new MyAdapter(Variable.NowActivity);
    			listView = (ListView)view.findViewById(R.id.listView);
    			listView.setAdapter(adapter);
        	}else{
        		if(adapter != null){
        			
        			mData = getData();
        			
        			adapter.notifyDataSetChanged();
        		}
        	}
        	
            // Repeats every 5 s until onDestroyView removes the callback.
            TimerLoop.postDelayed(this, 5000);
      }
    }; 
  	
    public void GoToChart(){
    	if(!PageLock){
			PageLock=true;
			
			Fragment newFragment = new Monitor_ChartFragment();
	        Variable.NowFragmentTx = getFragmentManager().beginTransaction();
	        // The next_slide animations play on entering the chart page, and the back_slide pair
	        // plays when that entry is popped.
	        Variable.NowFragmentTx.setCustomAnimations(R.anim.next_slide_in, R.anim.next_slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
	        // Replace whatever is in MonitorFLayout with this fragment,
	        // and add the transaction to the back stack
	        Variable.NowFragmentTx.replace(R.id.MonitorFLayout, newFragment);
	        // The back stack entry lets popBackStack on the chart page return to this list.
	        Variable.NowFragmentTx.addToBackStack(null);
	        // Commit the transaction
	        Variable.NowFragmentTx.commit();
		}
    }
    
    public void GotoBack(){
    	if(!PageLock){
			PageLock=true;
		    getFragmentManager().popBackStack();
		}
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Robin", "onDestroyView()............");
		// Ends the 5-second chain on the shared static handler once this view is gone.
		TimerLoop.removeCallbacks(runnable);
	}
	
  
}
