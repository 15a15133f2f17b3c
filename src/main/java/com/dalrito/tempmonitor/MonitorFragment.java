/*
 * Shows the monitor screen: it inflates fragment_monitor and, only on a fresh start, puts a new
 * Monitor_TempFragment into MonitorFLayout through a back-stacked transaction.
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

public class MonitorFragment extends Fragment {
	private boolean PageLock=false;
	private View view;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_monitor, container, false);
    	
        return view;
    }    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);  
        // A saved state means the fragment manager is restoring its existing fragments and back
        // stack, so running the replace again would push a second temperature page.
        if(savedInstanceState==null) GoToTemp();
        
    } 
    
    public void GoToTemp(){
    	getFragmentManager().getFragments().clear();
    	Fragment newFragment = new Monitor_TempFragment();
        // The transaction is kept in the shared Variable.NowFragmentTx field, which the other
        // monitor pages overwrite when they navigate.
        Variable.NowFragmentTx = getFragmentManager().beginTransaction();
        // Replace whatever is in MonitorFLayout with this fragment,
        // and add the transaction to the back stack
        Variable.NowFragmentTx.replace(R.id.MonitorFLayout, newFragment);
        // An unnamed back stack entry is added, so a later popBackStack() undoes this replace.
        Variable.NowFragmentTx.addToBackStack(null);
        // Commit the transaction
        Variable.NowFragmentTx.commit();
    }  
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Robin", "onDestroyView()............");
		
	}
  
}
