/*
 * Hosts the home area HomeFLayout and, on first creation, pushes the user page and then, if the
 * current user has a name, the sync page. Each GoTo method replaces whatever HomeFLayout holds
 * with a new fragment, stores the transaction in Variable.NowFragmentTx, adds it to the back stack
 * and commits it.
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

public class HomeFragment extends Fragment {
	
    private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_home, container, false);
		
		return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		InitParameter();
		InitInterface(); 
		InitTouch();
		
		// The user page is always pushed first, so Back from the sync page returns to it. Sync is
		// added only when the current user has a non-empty name. A page brought back with a
		// recreated activity keeps the pages and back stack it had.
		if(savedInstanceState!=null) return;
		if(Variable.NowUser!=null){
			if(Variable.NowUser.Name.equals("")==false){
				GoToUser();
				GoToSync();
			}
			else {
				GoToUser();
			}
		}
		else {
			GoToUser();
		}
	}

    public void BackFragment(){
        Log.d("=====>", "AppleFragment BackFragment");
    }

    public void InitParameter(){
    }   

    public void InitInterface(){
    }

    public void InitTouch(){

    }

    public void GoToUser(){
        Fragment newFragment = new Home_UserFragment();

        // getFragmentManager() is the manager this fragment belongs to, so the container is found
        // by id among the activity's views and the entry joins the same back stack as this
        // fragment.
        Variable.NowFragmentTx = getFragmentManager().beginTransaction();
        Variable.NowFragmentTx.replace(R.id.HomeFLayout, newFragment);
        // Each entry is unnamed, so every Back press pops a single page.
        Variable.NowFragmentTx.addToBackStack(null);
        Variable.NowFragmentTx.commit();
    }

    public void GoToSync(){
        Fragment newFragment = new Home_SyncFragment();

        Variable.NowFragmentTx = getFragmentManager().beginTransaction();
        Variable.NowFragmentTx.replace(R.id.HomeFLayout, newFragment);
        Variable.NowFragmentTx.addToBackStack(null);
        Variable.NowFragmentTx.commit();
    }

    public void GoToEdit(){
        Fragment newFragment = new Home_EditFragment();

        Variable.NowFragmentTx = getFragmentManager().beginTransaction();
        Variable.NowFragmentTx.replace(R.id.HomeFLayout, newFragment);
        Variable.NowFragmentTx.addToBackStack(null);
        Variable.NowFragmentTx.commit();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.i("Kimi", "onDestroyView()............");
	}

}
