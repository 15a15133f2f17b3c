/*
 * Inflates the settings frame and, on a first creation, puts a new Setting_SetFragment into
 * SettingFLayout through a back-stacked replace whose transaction is also left in the shared
 * Variable.NowFragmentTx.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrito.library.Variable;

/**
 * Hosts the settings pages in SettingFLayout.
 */
public class SettingFragment extends Fragment {
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// False for attachToRoot, since the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_setting, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A page brought back with a recreated activity keeps its own page.
		if(savedInstanceState==null) GoToSet();
	}

	public void GoToSet(){
		Fragment newFragment = new Setting_SetFragment();
		Variable.NowFragmentTx = getFragmentManager().beginTransaction();
		Variable.NowFragmentTx.replace(R.id.SettingFLayout, newFragment);
		// Back-stacked, so a Back press pops this replace and SettingFLayout is left without a
		// page.
		Variable.NowFragmentTx.addToBackStack(null);
		Variable.NowFragmentTx.commit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Robin", "onDestroyView()............");
	}
}
