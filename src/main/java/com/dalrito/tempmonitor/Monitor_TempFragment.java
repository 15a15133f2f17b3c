/*
 * Shows the live and highest temperature and the battery level from the shared
 * Variable.NowProtocol state, or a not-logged-in overlay, and lets a logged-in user open the log
 * page. onActivityCreated sets the current page, starts a one-second refresh loop, builds the
 * layout and overlay, wires the log button and fills the temperature fields. The loop either
 * rebuilds the overlay or refreshes only the readings, depending on whether the overlay matches
 * the connection state. onDestroyView stops the loop.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class Monitor_TempFragment extends Fragment {
    private View view;
    /**
     * Static, so every instance of this fragment posts to and removes from the same handler.
     */
    private static Handler TimerLoop = new Handler();

    private boolean PageLock = false;
    /**
     * Starts true to match an overlay shown before the first UpdateInterface call. The refresh
     * loop compares it with the connection state.
     */
    private boolean NotLoginFLMode = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_monitor_temp, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InitParameter();
        InitInterface();
        InitTouch();
        InitUnits();
    }

    public void InitParameter() {
        Variable.NowPage = Variable.Page.Monitor_TempFragment;

        // Cleared each time the view is rebuilt, for example after returning from the log page, so
        // the log button works again.
        PageLock = false;

        // Delay 0 only queues the first refresh. Later refreshes are rescheduled by the runnable
        // itself.
        TimerLoop.postDelayed(runnable, 0);
    }
    public void InitInterface() {
        View MonitorFLayout = getView().findViewById(R.id.Monitor_TempFLayout);

        FrameLayout infoFL = (FrameLayout) getView().findViewById(R.id.infoFL);

        // Only for a language other than en is infoFL moved to a different frame.
        if (!Variable.NowSystem.Languages.equals("en")) Variable.SetFrame(infoFL, -100, 600, 800, 250);

        // Runs on the layout before UpdateInterface fills in text and images.
        MRAActivity.LayoutScanner(MonitorFLayout);

        UpdateInterface();
    }
    public void InitTouch() {
        Button LogBut = (Button) getView().findViewById(R.id.LogBut);
        LogBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same condition as the logged-in branch of UpdateInterface: a user exists, the
                // link is up and the name is not empty.
                if (Variable.NowUser != null && Variable.NowProtocol.ConnectionMode && !Variable.NowUser.Name.equals(""))
                    GoToLog();
            }
        });
    }
    public void InitUnits() {
        Show_Temp();
    }

    public void UpdateInterface() {
        FrameLayout NotLoginFL = (FrameLayout) getView().findViewById(R.id.NotLoginFL);
        Button LogBut = (Button) getView().findViewById(R.id.LogBut);

        // Three outcomes: connected with an unnamed user shows the overlay, connected with a named
        // user shows the profile, and anything else shows the overlay with a reason.
        if (Variable.NowUser != null && Variable.NowProtocol.ConnectionMode) {
            if (Variable.NowUser.Name.equals("")) {
                TextView NotLoginText = (TextView) getView().findViewById(R.id.NotLoginText);
                NotLoginText.setText(Variable.NowActivity.getString(R.string.monitor_monitor_4));

                NotLoginFLMode = true;

                NotLoginFL.setVisibility(View.VISIBLE);
                LogBut.setBackgroundResource(R.drawable.share_but_log_n);
            }
            else {
                NotLoginFLMode = false;

                NotLoginFL.setVisibility(View.GONE);
                TextView NameText = (TextView) getView().findViewById(R.id.NameText);
                NameText.setText(Variable.NowUser.Name);
                ImageView PhotoImg = (ImageView) getView().findViewById(R.id.PhotoImg);
                // The photo is looked up by the key "User" plus the user's id, so user 7 loads
                // "User7".
                PhotoImg.setImageBitmap(Variable.loadImgFromSD("User" + Variable.NowUser.id));
                LogBut.setBackgroundResource(R.drawable.share_but_log_l);

                // Battery bars are drawn only in the logged-in branch. While the overlay is up,
                // they stay as they were.
                Show_Battery();
            }
        }
        else {
            TextView NotLoginText = (TextView) getView().findViewById(R.id.NotLoginText);
            // If the user is null, message 4 is shown even when the link is also down. If neither
            // test matches, the text is left unchanged.
            if (Variable.NowUser == null) NotLoginText.setText(Variable.NowActivity.getString(R.string.monitor_monitor_4));
            else if (!Variable.NowProtocol.ConnectionMode) NotLoginText.setText(Variable.NowActivity.getString(R.string.monitor_monitor_5));

            NotLoginFLMode = true;

            NotLoginFL.setVisibility(View.VISIBLE);
            LogBut.setBackgroundResource(R.drawable.share_but_log_n);
        }
    }

    public void Show_Temp() {
        TextView CurrentTBut = (TextView) getView().findViewById(R.id.CurrentTBut);
        TextView HighestTBut = (TextView) getView().findViewById(R.id.HighestTBut);

        if (Variable.NowProtocol.ConnectionMode) {
            // Temp_Unit 0 means Celsius. Any other value converts to Fahrenheit. Both are rounded
            // to one decimal place.
            if (Variable.NowSystem.Temp_Unit == 0) {
                CurrentTBut.setText(Variable.SetDecimalPlace(Variable.NowProtocol.CurrentTemp, 1)+"\u00B0C");
                HighestTBut.setText(Variable.SetDecimalPlace(Variable.NowProtocol.HighestTemp, 1) + "\u00B0C");
            }
            else {
                CurrentTBut.setText(Variable.SetDecimalPlace(Variable.CelciusToFahrenheit(Variable.NowProtocol.CurrentTemp), 1)+"\u00B0F");
                HighestTBut.setText(Variable.SetDecimalPlace(Variable.CelciusToFahrenheit(Variable.NowProtocol.HighestTemp), 1) + "\u00B0F");
            }
        }
        else {
            // While disconnected, dashes replace both readings.
            CurrentTBut.setText("-----");
            HighestTBut.setText("-----");
        }
    }
    public void Show_Battery() {
        View Battery1View = getView().findViewById(R.id.Battery1View);
        View Battery2View = getView().findViewById(R.id.Battery2View);
        View Battery3View = getView().findViewById(R.id.Battery3View);

        if (Variable.NowProtocol.ConnectionMode) {
            // Thresholds give the bar count: 99 and above shows three bars, 81 to 98 two, 60 to 80
            // one, below 60 none. For example, 85 shows two bars.
            if (Variable.NowProtocol.Battery >= 99) {
                Battery1View.setVisibility(View.VISIBLE);
                Battery2View.setVisibility(View.VISIBLE);
                Battery3View.setVisibility(View.VISIBLE);
            } else if (Variable.NowProtocol.Battery >= 81) {
                Battery1View.setVisibility(View.VISIBLE);
                Battery2View.setVisibility(View.VISIBLE);
                Battery3View.setVisibility(View.INVISIBLE);
            } else if (Variable.NowProtocol.Battery >= 60) {
                Battery1View.setVisibility(View.VISIBLE);
                Battery2View.setVisibility(View.INVISIBLE);
                Battery3View.setVisibility(View.INVISIBLE);
            } else {
                Battery1View.setVisibility(View.INVISIBLE);
                Battery2View.setVisibility(View.INVISIBLE);
                Battery3View.setVisibility(View.INVISIBLE);
            }
        }
        else {
            Battery1View.setVisibility(View.INVISIBLE);
            Battery2View.setVisibility(View.INVISIBLE);
            Battery3View.setVisibility(View.INVISIBLE);
        }
    }

    public void GoToLog() {
        // Blocks a second transaction if the button is tapped again before this fragment's view is
        // torn down.
        if (!PageLock) {
            PageLock = true;

            Fragment newFragment = new Monitor_LogFragment();
            Variable.NowFragmentTx = getFragmentManager().beginTransaction();
            Variable.NowFragmentTx.setCustomAnimations(R.anim.next_slide_in, R.anim.next_slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            // Replaces the content of R.id.MonitorFLayout and adds the step to the back stack, so
            // Back slides this page in again.
            Variable.NowFragmentTx.replace(R.id.MonitorFLayout, newFragment);
            Variable.NowFragmentTx.addToBackStack(null);
            Variable.NowFragmentTx.commit();
        }
    }

    // Refreshes the page once a second until the view is destroyed
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // UpdateInterface is rerun while the overlay does not match the link: up while
            // connected, so the page switches over once a named user appears, or down while
            // disconnected, so it comes back. Otherwise only the readings and battery bars are
            // refreshed.
            if (Variable.NowProtocol.ConnectionMode == NotLoginFLMode) UpdateInterface();
            else {
                Show_Temp();
                Show_Battery();
            }

            // Reschedules itself, so the loop keeps running until onDestroyView removes it.
            TimerLoop.postDelayed(runnable, 1000);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("Robin", "onDestroyView()............");

        // Without this, the static handler would keep calling into a fragment whose view is gone.
        TimerLoop.removeCallbacks(runnable);
    }
}
