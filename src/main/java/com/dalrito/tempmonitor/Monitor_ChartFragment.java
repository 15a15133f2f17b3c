/*
 * Shows a bar chart of ChartDB readings for Variable.NowDevice over Variable.NowSystem.Chart_Days
 * days, next to a separate ruler view. The data is loaded in onAttach. onActivityCreated then runs
 * InitParameter, which starts the refresh timer, InitInterface, which builds both chart views and
 * scrolls the bar view, and InitTouch, which wires the back and clear buttons. The list field is
 * shared by the timer, the clear dialog and BarView. Each reload replaces it, hands it to BarView
 * with a new x-axis maximum and redraws. onDestroyView removes the timer callback.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.dalrito.library.ChartView;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.sql.ChartDB;
import com.dalrito.sql.ThermDB;

import java.util.ArrayList;
import java.util.HashMap;

public class Monitor_ChartFragment extends Fragment {
	/**
	 * Set by GotoBack so that repeated taps on Back pop the back stack only once. InitParameter
	 * resets it.
	 */
	private boolean PageLock=false;
	private View view;
	ArrayList<HashMap<String, Object>> list;
	private ChartView BarView;
    /**
     * Static, so every instance of this page posts to the same handler. That is why onDestroyView
     * must remove this instance's runnable.
     */
    private static Handler TimerLoop = new Handler();
    /**
     * Minute of the last reload, so the quarter-hour check runs once per matching minute even
     * though the timer polls twice a minute.
     */
    private int lastMinute = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded before the views exist because InitBarArrView reads list.size() to size the
		// chart.
		list = ChartDB.Select(Variable.NowDevice.UUID,Variable.GatDate(),Variable.NowSystem.Chart_Days);
	    
	}

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_monitor_chart, container, false);
    	// Setting a listener makes the root view clickable, so taps on empty areas are consumed
    	// here and do not reach views behind it.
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
    	Variable.NowPage = Variable.Page.Monitor_ChartFragment;
    	PageLock = false;
    	
    	// Seeding with the current minute stops an extra reload. If the page opens at minute 30,
    	// the first run sees 30 == lastMinute and keeps the data loaded in onAttach.
    	lastMinute = Variable.GatMinute();
    	// A delay of 0 queues the first run on the main thread; the runnable then reposts itself.
    	TimerLoop.postDelayed(runnable,0);
    }
    
    public void InitInterface(){
    	View MonitorFLayout = getView().findViewById(R.id.Monitor_ChartFLayout);
    	
    	InitBarArrView();
    	InitRulerArrView();
		MRAActivity.LayoutScanner(MonitorFLayout);
		
		// The scroll is posted instead of called directly, so it runs after this callback returns
		// and the newly added bar view can be laid out first. fullScroll(FOCUS_RIGHT) then moves
		// to the right end.
		Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                InitChartBScroll();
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
		Button ClearBut = (Button)getView().findViewById(R.id.ClearBut);
		ClearBut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert = new AlertDialog.Builder(Variable.NowActivity);  
				         alert.setIcon(android.R.drawable.ic_dialog_alert);
				         alert.setTitle(Variable.NowActivity.getString(R.string.warning_7));
				         alert.setMessage(Variable.NowActivity.getString(R.string.warning_5));
				         alert.setCancelable(false);
				         alert.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes), new DialogInterface.OnClickListener() {    
				             @Override    
				             public void onClick(DialogInterface dialog, int which) {
				            	 // Deletes the device's ThermDB rows, empties the shared history
				            	 // list and deletes its ChartDB data. It then re-queries ChartDB
				            	 // so the chart shows whatever remains.
				            	 ThermDB.Delete_Therm_ID(Variable.NowDevice.UUID);
				            	 Variable.NowHistoryData.removeAll(Variable.NowHistoryData);
				            	 ChartDB.DeleteData(Variable.NowDevice.UUID);
				            	 
			         			list.clear();
			         			list = ChartDB.Select(Variable.NowDevice.UUID,Variable.GatDate(),Variable.NowSystem.Chart_Days);
				         		BarView.list = list;
				         		// The x maximum is the entry count plus 5. For example, 10 entries
				         		// give 15, and an empty result gives 5.
				         		BarView.NumberLineMax.set(list.size()+5, 50);
				         		BarView.invalidate();
				         		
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
    
    public void InitChartBScroll() {
    	HorizontalScrollView ChartBScroll = (HorizontalScrollView)getView().findViewById(R.id.ChartBScroll);
    	ChartBScroll.fullScroll(View.FOCUS_RIGHT);
    }
    
    /**
     * The ruler uses a one-unit x range and a fixed 790 x 900 size. Unlike the bar view, this size
     * is not converted through CoordX or CoordY.
     */
    public void InitRulerArrView() {
    	FrameLayout ChartViewFL = (FrameLayout)getView().findViewById(R.id.ChartRFL);
    	ChartView RulerView = new ChartView(getActivity());
    	RulerView.ChartStyle = ChartView.Chart.Chart_Ruler;
    	RulerView.NumberLineMax.set(1, 50);
    	RulerView.NumberLineOrigin.set(70,0);
	    RulerView.paint.setColor(getResources().getColor(R.color.TextBlack));
	    RulerView.paint.setStrokeJoin(Paint.Join.ROUND);
	    RulerView.paint.setStrokeCap(Paint.Cap.ROUND);
	    RulerView.paint.setStrokeWidth(3);
	    RulerView.paint.setAntiAlias(true);
	    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    	layoutParams0.gravity = Gravity.TOP | Gravity.LEFT;
    	layoutParams0.leftMargin = 0;
    	layoutParams0.topMargin = 0;
    	layoutParams0.width = 790;
    	layoutParams0.height = 900;
    	RulerView.setLayoutParams(layoutParams0);
    	ChartViewFL.addView(RulerView);
	}
    
    public void InitBarArrView() {
    	FrameLayout ChartViewFL = (FrameLayout)getView().findViewById(R.id.ChartBFL);
    	BarView = new ChartView(getActivity());
    	
    	BarView.list = list;
    	BarView.ChartStyle = ChartView.Chart.Chart_Bar;
    	BarView.NumberLineOrigin.set(20,0);
    	BarView.NumberLineSpacing.set(2, 0);
    	// Uses the same entry-count-plus-5 x range as every reload, so the bars and the width
    	// below stay in step.
    	BarView.NumberLineMax.set(list.size()+5, 50);
	    BarView.paint.setColor(getResources().getColor(R.color.TextBlue));
	    BarView.paint.setStrokeWidth(3);
	    BarView.paint.setAntiAlias(true);
	    BarView.paint.setStyle(Paint.Style.FILL);
	    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    	layoutParams0.gravity = Gravity.TOP | Gravity.LEFT;
    	layoutParams0.leftMargin = 0;
    	layoutParams0.topMargin = 0;
    	// Each x unit gets 100 before CoordX conversion. For example, 20 entries give (20+5)*100 =
    	// 2500.
    	layoutParams0.width = MRAActivity.CoordX((list.size()+5)*100);
    	layoutParams0.height = MRAActivity.CoordY(900);
    	// The same LayoutParams object is given to the ChartBFL container and to BarView, so both
    	// take the computed width and height.
    	ChartViewFL.setLayoutParams(layoutParams0);
    	
    	BarView.setLayoutParams(layoutParams0);
    	ChartViewFL.addView(BarView);
	}
    
    public void GotoBack(){
    	if(!PageLock){
			PageLock=true;
		    getFragmentManager().popBackStack();
		}
    }
    
    // Reloads the chart data once per quarter hour, polling every 30 seconds
    private Runnable runnable=new Runnable() {
    	          
        @Override
        public void run() { 
        	int nowMinute = Variable.GatMinute();
        	Log.d("Robin", "lastMinute--->1:"+lastMinute+","+nowMinute);
 
        	// Only minutes 0, 15, 30 and 45 qualify, and polling every 30 s sees each one about
        	// twice. For example, runs at 10:15:05 and 10:15:35: the first reloads and sets
        	// lastMinute to 15, and the second is skipped.
        	if(nowMinute%15 == 0){
        		if(lastMinute != nowMinute){
        			lastMinute = nowMinute;
        			list.clear();
        			list = ChartDB.Select(Variable.NowDevice.UUID,Variable.GatDate(),Variable.NowSystem.Chart_Days);
            		BarView.list = list;
            		BarView.NumberLineMax.set(list.size()+5, 50);
            		BarView.invalidate();
        		}
        	}
        	
            // Reposts whether or not a reload happened. Only removeCallbacks in onDestroyView ends
            // the chain.
            TimerLoop.postDelayed(this, 30000);
        }
    };
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Robin", "onDestroyView()............");
		// Without this, the shared static handler would keep running this runnable against BarView
		// after the view is destroyed.
		TimerLoop.removeCallbacks(runnable);
	}
  
}
