/*
 * Splash screen that lays out the logo, resets Variable.quitApp to 0 and, 2000 ms later, opens
 * MainActivity with a fade and then finishes itself.
 */
package com.dalrito.tempmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class LogoActivity extends MRAActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		InitParameter();
		InitInterface();
		InitTouch();
	}
	
	public void InitParameter(){
		
	}
	
	public void InitInterface(){
		
		LayoutScanner(findViewById(R.id.LogoFLayout));
		Variable.quitApp = 0;
		new Handler().postDelayed(new Runnable(){
		    @Override
		    public void run(){
		    	GoToMenu();
		    }
		}, 2000);
	}
	
	public void InitTouch(){
		
	}
			    

	public void GoToMenu(){
		
		Intent intent = new Intent();
		intent.setClass(this,MainActivity.class);
		// MainActivity sets quitApp to 1 only when this extra equals "logo"; a missing or other
		// value gives 2.
		intent.putExtra("kimi","logo");
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
