/*
 * Shows the current user's name and photo with one button that starts or stops the connection
 * service. A self-rescheduling Runnable on a static Handler reads NowProtocol.ConnectionMode every
 * 100 ms and switches the button between its sync state (mode 1) and its disconnect state (mode
 * 0). A sync press sets AutoSyncJump, so the first poll that sees a connection switches to the
 * monitor tab. GotoBack and GotoMonitor set PageLock, which guards against a second navigation and
 * stops the loop from rescheduling. onDestroyView removes any pending run.
 */
package com.dalrito.tempmonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.im.IM_Service;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

@SuppressLint("ResourceAsColor")
public class Home_SyncFragment extends Fragment {
	private View view;
	private boolean PageLock = false;
	/**
	 * Static and set only by a sync press; InitParameter clears it on each start, so a later
	 * connection does not jump unless sync was pressed on this visit.
	 */
	private static boolean AutoSyncJump = false;

	// 定義Handler物件
	private static Handler TimerLoop = new Handler();
	// 定義輪詢工作
	private Runnable runnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// 依連線狀態更新同步按鈕，每100ms輪詢一次
			if (!Variable.NowProtocol.ConnectionMode) {
				Show_SyncBut(1);
			} else if (Variable.NowProtocol.ConnectionMode) {
				Show_SyncBut(0);
			}

			// Polling stops once PageLock is set; the run already in progress still finishes.
			if (!PageLock)
				TimerLoop.postDelayed(runnable, 100);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_sync, container, false);
		view.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 踩到View不會穿透
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InitParameter();
		InitInterface();// 介面初始化
		InitTouch();// 觸發初始化

	}

	public void InitParameter() {
		Variable.NowPage = Variable.Page.Home_SyncFragment;
		PageLock = false;
		AutoSyncJump = false;
	}

	public void InitInterface() {
		// 版面自動縮放
		View HomeFLayout = getView().findViewById(
				R.id.Home_SyncFLayout);
		MRAActivity.LayoutScanner(HomeFLayout);

		// 用戶名稱
		TextView NameText = (TextView) getView().findViewById(R.id.NameText);
		NameText.setText(Variable.NowUser.Name);

		// 圖像檔案
		ImageView PhotoImg = (ImageView) getView().findViewById(R.id.PhotoImg);
		PhotoImg.setImageBitmap(Variable.loadImgFromSD("User"
				+ Variable.NowUser.id));
	}

	public void InitTouch() {
		// 返回按鈕
		Button BackBut = (Button) getView().findViewById(R.id.BackBut);
		BackBut.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				GotoBack();
			}
		});

		// 同步按鈕
		Button SyncBut = (Button) getView().findViewById(R.id.SyncBut);
		if (!Variable.NowProtocol.ConnectionMode) {
			Show_SyncBut(1);
		} else {
			Show_SyncBut(0);
		}
		// The direct Show_SyncBut call above sets the button before the first poll.
		TimerLoop.postDelayed(runnable, 0);
		SyncBut.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button SyncBut = (Button) view.findViewById(R.id.SyncBut);
				// The button's label shows the current state: the sync label means disconnected,
				// so the press restarts the service for a new sync; any other label means it
				// disconnects.
				if (SyncBut.getText().toString()
						.equals(Variable.NowActivity
								.getString(R.string.home_sync_sync))) {
					// 重新啟動服務進行同步，連線後轉向監測頁
					Variable.im_Service.StopScan();
					Variable.BreakDialogCountdown = -1;
					IM_Service.connectStatus = 2;
					Variable.NowActivity.stopService(Variable.im_ServiceIntent);
					Variable.NowProtocol.AlarmCountdown = -1;
					// Set before startService so the poll that first sees the connection triggers
					// GotoMonitor.
					AutoSyncJump = true;
					Variable.NowProtocol.AutoConnectionMode = false;
					Variable.NowActivity.startService(Variable.im_ServiceIntent);
					Log.d("", "startService:2");
				} else {
					Variable.BreakDialogCountdown = -1;
					IM_Service.connectStatus = 2;
					Variable.NowActivity.stopService(Variable.im_ServiceIntent);
					// Shows the sync state at once instead of waiting for the next poll.
					Show_SyncBut(1);
				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	public void Show_SyncBut(int mode) {
		Button SyncBut = (Button) view.findViewById(R.id.SyncBut);
		TextView BackText = (TextView) view.findViewById(R.id.BackText);
		Button BackBut = (Button) view.findViewById(R.id.BackBut);

		// Mode 0 (connected) hides the back controls; mode 1 shows them again; any other value
		// changes nothing.
		if (mode == 0) {
			BackText.setVisibility(View.GONE);
			BackBut.setVisibility(View.GONE);
			SyncBut.setTextColor(getResources().getColor(R.color.DeepBlue));
			SyncBut.setText(Variable.NowActivity
					.getString(R.string.home_sync_disconnection));
			// The poll calls this every 100 ms while connected; PageLock inside GotoMonitor makes
			// the jump happen once.
			if (AutoSyncJump)
				GotoMonitor();
		} else if (mode == 1) {
			BackText.setVisibility(View.VISIBLE);
			BackBut.setVisibility(View.VISIBLE);
			SyncBut.setTextColor(getResources().getColor(R.color.TextBlack));
			SyncBut.setText(Variable.NowActivity
					.getString(R.string.home_sync_sync));
		}
	}

	public void GotoBack() {
		if (PageLock)
			return;
		PageLock = true;
		Variable.NowUser.Name = "";
		// Leaving this page also stops the connection service.
		IM_Service.connectStatus = 2;
		Variable.NowActivity.stopService(Variable.im_ServiceIntent);
		Home_SyncFragment.this.getFragmentManager().popBackStack();
	}

	public void GotoMonitor() {
		if (PageLock)
			return;
		PageLock = true;
		MainActivity.mTabHost.setCurrentTab(1);
		ShowTabHost(1);
	}

	@SuppressWarnings("deprecation")
	private void ShowTabHost(int mode) {
		// Colours exactly four tab children: DeepBlue for index mode and LightBlue for the rest.
		for (int i = 0; i < 4; i++) {
			if (i != mode) {
				MainActivity.mTabHost
						.getTabWidget()
						.getChildAt(i)
						.setBackgroundColor(
								getResources().getColor(R.color.LightBlue));
			} else {
				MainActivity.mTabHost
						.getTabWidget()
						.getChildAt(i)
						.setBackgroundColor(
								getResources().getColor(R.color.DeepBlue));
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Robin", "onDestroyView()............");
		// Removes a queued run, so it does not run after the view is gone.
		TimerLoop.removeCallbacks(runnable);
	}

}
