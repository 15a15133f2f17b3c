/*
 * Shows an info page with the app version and a back button that returns to the previous page.
 * onActivityCreated records this page as current, fills the version label, runs the shared layout
 * scan and wires the back button. The root view swallows taps, and PageLock makes sure back pops
 * the stack only once per view.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class Setting_InfoFragment extends Fragment {
    private View view;

    /**
     * Guards GotoBack so repeated taps pop only one back-stack entry. It is reset whenever the
     * view is rebuilt.
     */
    private boolean PageLock = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_setting_info, container, false);

        // Consumes clicks so they don't reach the views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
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

    public void InitParameter() {
        Variable.NowPage = Variable.Page.Setting_InfoFragment;

        PageLock = false;
    }
    public void InitInterface() {
        View SettingFLayout = getView().findViewById(R.id.Setting_InfoFLayout);

        TextView VerText = (TextView) SettingFLayout.findViewById(R.id.VerText);
        // The label is the localized version prefix, a space, then Variable.AppVersion.
        VerText.setText(Variable.NowActivity.getString(R.string.setting_untitled_ver) + " " + Variable.AppVersion);

        // Called after the label text is set.
        MRAActivity.LayoutScanner(SettingFLayout);
    }
    public void InitTouch() {
        Button BackBut = (Button) getView().findViewById(R.id.BackBut);
        BackBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoBack();
            }
        });
    }

    public void GotoBack() {
        if (!PageLock) {
            PageLock = true;

            // Pops the most recent back-stack entry, which returns to the page that opened this
            // one if it was added with addToBackStack.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("Robin", "onDestroyView()............");
    }
}
