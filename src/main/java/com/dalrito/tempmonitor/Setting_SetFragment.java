/*
 * Shows the settings screen and binds each row to the matching field of Variable.NowSystem,
 * calling Save after every change. onActivityCreated runs InitParameter, InitInterface, InitTouch
 * and InitUnits in that order. InitInterface inflates the five row views that the later steps
 * search. Tapping a read-only field opens a wheel-picker dialog through ShowDialog_Picker.
 * ShowPicker keeps a second dialog from opening while one is up. PageLock lets this instance
 * commit only one navigation: either to the info page or to a fresh copy of itself after a
 * language change.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.view.SwitchView;
import com.dalrito.wheel.ArrayWheelAdapter;
import com.dalrito.wheel.WheelView;

public class Setting_SetFragment extends Fragment 
{
	//MRA---MRA---MRA---
	private View view;
	/**
	 * Set to true by GoToInfo and ReplaceLanguageInterface so that later taps commit no further
	 * transactions. InitParameter clears it whenever onActivityCreated runs again.
	 */
	private boolean PageLock = false;
	
	
	//Dialog---Dialog---Dialog---
	AlertDialog.Builder dialog;
	/**
	 * ShowDialog_Picker replaces these on every call, and the confirm listeners read wheelView
	 * when the button is pressed.
	 */
	WheelView wheelView;
	LinearLayout WheelLL;
		
	/**
	 * Built by InitWheelArry. Index i stands for 80.0 - 0.5*i °C, which is the mapping the mode-0
	 * confirm handler turns back into a value.
	 */
	public String[] Wheel_TempHArr ;
	/**
	 * Built by InitWheelArry. Index i stands for 0.5*i °C.
	 */
	public String[] Wheel_TempLArr ;
	/**
	 * The confirm handler parses the chosen entry with Integer.valueOf, so every entry must stay a
	 * plain integer string.
	 */
	public String[] Wheel_ChartDaysArr = {"10","20","30"};
	public String[] Wheel_LanguagesArr = {"English","繁體中文","简体中文"};
	/**
	 * Parallel to Wheel_LanguagesArr: the same index gives the display name and the code stored in
	 * Languages. Both arrays must keep the same length and order.
	 */
	public String[] Wheel_LanguagesCodesArr = {"en","zh-Hant","zh-Hans"};
	
	//View---View---View---
	View unitsView,tempView,chartView,languagesView,alarmView;
	/**
	 * True while a picker dialog is open. The dialog cannot be cancelled, so only its two buttons
	 * set this back to false.
	 */
	public boolean ShowPicker = false;	
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is not attached to container here; the fragment manager adds it.
		view = inflater.inflate(R.layout.fragment_setting_set, container, false);
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// InitInterface must come before InitTouch and InitUnits, because both look up children of
		// the row views it creates.
		InitParameter();

		InitInterface();
		
		InitTouch();
		
		InitUnits();
		
	}	
	
	//MRA---MRA---MRA---
	public void InitParameter()
	{
		Variable.NowPage = Variable.Page.Setting_SetFragment;
		PageLock = false;
	}
	
	public void InitInterface()
	{		
		View SettingFLayout = getView().findViewById(R.id.Setting_SetFLayout);
		MRAActivity.LayoutScanner(SettingFLayout);
		
		
		LinearLayout LinearL = (LinearLayout)getView().findViewById(R.id.LinearL);
		
		
		// Rows are inflated without a parent and only gain layout params when added to LinearL.
		unitsView = LayoutInflater.from(Variable.NowActivity).inflate(R.layout.item_setting_units,null);
		tempView = LayoutInflater.from(Variable.NowActivity).inflate(R.layout.item_setting_temp,null);
		chartView = LayoutInflater.from(Variable.NowActivity).inflate(R.layout.item_setting_chart,null);
		languagesView = LayoutInflater.from(Variable.NowActivity).inflate(R.layout.item_setting_language,null);
		alarmView = LayoutInflater.from(Variable.NowActivity).inflate(R.layout.item_setting_alarm,null);
		
		MRAActivity.LayoutScanner(unitsView);
		MRAActivity.LayoutScanner(tempView);
		MRAActivity.LayoutScanner(chartView);
		MRAActivity.LayoutScanner(languagesView);
		MRAActivity.LayoutScanner(alarmView);
		
		// The addView order sets the on-screen order: units, temperature range, chart days,
		// language, alarm.
		LinearL.addView(unitsView);
		LinearL.addView(tempView);
		LinearL.addView(chartView);
		LinearL.addView(languagesView);
		LinearL.addView(alarmView);
		
	}
	public void InitTouch()
	{				
		Button InfoBut = (Button)getView().findViewById(R.id.InfoBut);
		InfoBut.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GoToInfo();
			}
		});
		
		
		
		SwitchView UnitSwitch = (SwitchView)unitsView.findViewById(R.id.UnitSwitch);
		// A Temp_Unit of 0 means Celsius and shows the switch checked as "°C". Any other value
		// shows it as Fahrenheit.
		if(Variable.NowSystem.Temp_Unit == 0)
		{
			UnitSwitch.setChecked(true);
		}
		else
		{
			UnitSwitch.setChecked(false);
		}
		UnitSwitch.setTextOn("°C");
		UnitSwitch.setTextOff("°F");
		
		// Stores 0 or 1 and saves, then InitUnits redraws both limits and rebuilds the wheels in
		// the new unit.
		UnitSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			
			@Override
			public void checkedChange(boolean isChecked) {
				if(isChecked)
				{
					Variable.NowSystem.Temp_Unit = 0;
				}
				else
				{
					Variable.NowSystem.Temp_Unit = 1;
				}
				Variable.NowSystem.Save();
				
				InitUnits();
			}
		});
		
		EditText TempHEdit = (EditText)tempView.findViewById(R.id.TempHEdit);
		// TYPE_NULL keeps the soft keyboard away, so the field behaves as a button and changes
		// only through the picker.
		TempHEdit.setInputType(InputType.TYPE_NULL);
		TempHEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens on ACTION_UP. Returning false lets the EditText still handle
				// the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if(!ShowPicker)
					ShowDialog_Picker(0);
				}
				
				return false;
			}
		});
		
		EditText TempLEdit = (EditText)tempView.findViewById(R.id.TempLEdit);
		TempLEdit.setInputType(InputType.TYPE_NULL);
		TempLEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if(!ShowPicker)
					ShowDialog_Picker(1);
				}
				
				return false;
			}
		});
		
		
		
		EditText ChartDaysEdit = (EditText)chartView.findViewById(R.id.ChartDaysEdit);
		ChartDaysEdit.setInputType(InputType.TYPE_NULL);
		// For example, a Chart_Days of 20 shows "20 days".
		ChartDaysEdit.setText(Variable.NowSystem.Chart_Days+" days");
		ChartDaysEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if(!ShowPicker)
					ShowDialog_Picker(2);
				}
				
				return false;
			}
		});
		
		
		EditText languagesEdit = (EditText)languagesView.findViewById(R.id.languagesEdit);
		languagesEdit.setInputType(InputType.TYPE_NULL);
		// Finds the display name for the stored language code. If no code matches, the field keeps
		// its text from the layout.
		for(int i = 0;i < Wheel_LanguagesCodesArr.length;i++)
		{
			if(Variable.NowSystem.Languages.equals(Wheel_LanguagesCodesArr[i]))
			{
				languagesEdit.setText(Wheel_LanguagesArr[i]);
				break;
			}
		}
		languagesEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if(!ShowPicker)
					ShowDialog_Picker(3);
				}
				
				return false;
			}
		});
		
		
		EditText Email1Edit= (EditText)alarmView.findViewById(R.id.Email1Edit);
		EditText Email2Edit= (EditText)alarmView.findViewById(R.id.Email2Edit);
		EditText Email3Edit= (EditText)alarmView.findViewById(R.id.Email3Edit);
		
		Email1Edit.setText(Variable.NowSystem.Email_1);
		Email2Edit.setText(Variable.NowSystem.Email_2);
		Email3Edit.setText(Variable.NowSystem.Email_3);
		
		// The watchers are attached after setText, so filling in the stored addresses triggers no
		// save.
		Email1Edit.addTextChangedListener(textWatcher_1);
		Email2Edit.addTextChangedListener(textWatcher_2);
		Email3Edit.addTextChangedListener(textWatcher_3);
		
	}
	/**
	 * afterTextChanged fires on every edit, so each typed character updates Email_1 and calls
	 * Save. The text is read from the field found in alarmView.
	 */
	private TextWatcher textWatcher_1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {

        	EditText Email1Edit= (EditText)alarmView.findViewById(R.id.Email1Edit);
        	Variable.NowSystem.Email_1 = Email1Edit.getText().toString();
        	
        	Variable.NowSystem.Save();
        }
    };
    /**
     * Same pattern as textWatcher_1, for Email_2.
     */
    private TextWatcher textWatcher_2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {

        	EditText Email2Edit= (EditText)alarmView.findViewById(R.id.Email2Edit);
        	Variable.NowSystem.Email_2 = Email2Edit.getText().toString();
        	
        	Variable.NowSystem.Save();
        }
    };
    /**
     * Same pattern as textWatcher_1, for Email_3.
     */
    private TextWatcher textWatcher_3 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        	
        	EditText Email3Edit= (EditText)alarmView.findViewById(R.id.Email3Edit);
        	Variable.NowSystem.Email_3 = Email3Edit.getText().toString();
        	
        	Variable.NowSystem.Save();
        }
    };
	
	
	/**
	 * The limits are stored in Celsius and converted only for display. For example, a Temp_Height
	 * of 30.0 shows "30.0°C", or CelciusToFahrenheit(30.0) followed by "°F".
	 */
	public void InitUnits()
	{
		EditText TempHEdit = (EditText)tempView.findViewById(R.id.TempHEdit);
		EditText TempLEdit = (EditText)tempView.findViewById(R.id.TempLEdit);
		
		if(Variable.NowSystem.Temp_Unit == 0)
		{
			TempHEdit.setText(Variable.NowSystem.Temp_Height+"°C");
			TempLEdit.setText(Variable.NowSystem.Temp_Low+"°C");
		}
		else
		{			
			TempHEdit.setText(Variable.CelciusToFahrenheit(Variable.NowSystem.Temp_Height)+"°F");
			TempLEdit.setText(Variable.CelciusToFahrenheit(Variable.NowSystem.Temp_Low)+"°F");
		}
		// The wheel labels depend on both the unit and the current limits, so they are rebuilt
		// whenever either changes.
		InitWheelArry();
	}
	public void InitWheelArry()
	{		
		// Wheel entries step by 0.5 degree Celsius; the high range stays above the low limit and vice versa
		int TempHArr_MaxNum = (int)((80.0 - Variable.NowSystem.Temp_Low)*2.0);
		
		// Example: with Temp_Low at 20.0, (80-20)*2 = 120 entries run from 80.0 (i=0) down to 20.5
		// (i=119). The lowest high offered is therefore half a degree above the low limit. The int
		// cast truncates, so a low of 20.3 gives 119 entries.
		Wheel_TempHArr = new String[TempHArr_MaxNum];
		
		// Each index is filled on its own, so the loop direction does not affect the result.
		for(int i = TempHArr_MaxNum-1;i>=0;i--)
		{
			if(Variable.NowSystem.Temp_Unit == 0)
			{
				Wheel_TempHArr[i] = ((80.0 - i*0.5)+"°C");
			}
			else
			{
				Wheel_TempHArr[i] = (Variable.CelciusToFahrenheit((80.0 - i*0.5))+"°F");
			}
		}
		
		
		
		// Example: with Temp_Height at 30.0 there are 60 entries, from 0.0 to 29.5 °C. The range
		// always starts at 0, so no negative low limit can be picked.
		int TempLArr_MaxNum = (int)(Variable.NowSystem.Temp_Height*2.0);
		
		Wheel_TempLArr = new String[TempLArr_MaxNum ];
		
		for(int i = 0;i < TempLArr_MaxNum;i++)
		{
			if(Variable.NowSystem.Temp_Unit == 0)
			{
				Wheel_TempLArr[i] = ((i*0.5)+"°C");
			}
			else
			{
				Wheel_TempLArr[i] = (Variable.CelciusToFahrenheit((i*0.5))+"°F");
			}
		}
	}
			
	
	/**
	 * Modes 0 to 3 choose the high limit, low limit, chart days or language. Each call builds a
	 * new layout and wheel, and only the negative button is added for every mode.
	 */
	public void ShowDialog_Picker(int mode)
	{
		ShowPicker = true;
		
		WheelLL = new LinearLayout(Variable.NowActivity);
		wheelView = new WheelView(Variable.NowActivity);
		
		dialog = new AlertDialog.Builder(Variable.NowActivity);
		
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setCancelable(false);
		
		wheelView.setMinimumWidth(dialog.getContext().getWallpaperDesiredMinimumWidth());
		
		wheelView.setInterpolator(new AnticipateOvershootInterpolator());
		
		switch(mode)
		{
		//TEMPH----------------------------
		case 0:
			wheelView.setAdapter(new ArrayWheelAdapter<String>(Wheel_TempHArr));			
			// The wheel starts at the first entry, such as 80.0 for the high limit, not at the
			// stored value.
			wheelView.setCurrentItem(0);
			
			WheelLL.addView(wheelView);
			dialog.setTitle(Variable.NowActivity.getString(R.string.setting_setting_rangeH));
			dialog.setView(WheelLL);
			
			dialog.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					TextView TempHEdit = (TextView)view.findViewById(R.id.TempHEdit);
					TempHEdit.setText(Wheel_TempHArr[wheelView.getCurrentItem()]);	
					
					// Turns the index back into Celsius whatever unit is shown. For example, item
					// 10 gives 80.0 - 5.0 = 75.0.
					Variable.NowSystem.Temp_Height = 80.0-0.5*wheelView.getCurrentItem();
					// Rebuilds the arrays so the low-limit wheel's range follows the new high
					// limit.
					InitWheelArry();
					
					ShowPicker = false;
					Variable.NowSystem.Save();
					
				}
			});
		break;  
		//TEMPH----------------------------
		
		//TEMPL----------------------------
		case 1:
			wheelView.setAdapter(new ArrayWheelAdapter<String>(Wheel_TempLArr));			
			wheelView.setCurrentItem(0);
			
			WheelLL.addView(wheelView);
			dialog.setTitle(Variable.NowActivity.getString(R.string.setting_setting_rangeL));
			dialog.setView(WheelLL);
			
			dialog.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					TextView TempLEdit = (TextView)view.findViewById(R.id.TempLEdit);
					TempLEdit.setText(Wheel_TempLArr[wheelView.getCurrentItem()]);	
					
					// For example, item 41 gives 20.5 °C. InitWheelArry then resizes the
					// high-limit wheel so it starts above this value.
					Variable.NowSystem.Temp_Low = 0.5*wheelView.getCurrentItem();					
					
					InitWheelArry();
					
					ShowPicker = false;
					Variable.NowSystem.Save();
					
				}
			});
		break;
		//TEMPL----------------------------  
		  
		//ChartDays----------------------------
		case 2:
			wheelView.setAdapter(new ArrayWheelAdapter<String>(Wheel_ChartDaysArr));			
			wheelView.setCurrentItem(0);
			
			WheelLL.addView(wheelView);
			dialog.setTitle(Variable.NowActivity.getString(R.string.setting_setting_showday));
			dialog.setView(WheelLL);
			
			dialog.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					TextView ChartDaysEdit = (TextView)view.findViewById(R.id.ChartDaysEdit);
					ChartDaysEdit.setText(Wheel_ChartDaysArr[wheelView.getCurrentItem()]+" days");	
					
					// For example, the entry "20" stores the integer 20.
					Variable.NowSystem.Chart_Days = Integer.valueOf(Wheel_ChartDaysArr[wheelView.getCurrentItem()]);					
									
					
					ShowPicker = false;
					Variable.NowSystem.Save();
					
				}
			});
		break;
		//ChartDays----------------------------   
		  
		//Languages----------------------------  
		case 3:
			wheelView.setAdapter(new ArrayWheelAdapter<String>(Wheel_LanguagesArr));			
			wheelView.setCurrentItem(0);
			
			WheelLL.addView(wheelView);
			dialog.setTitle(Variable.NowActivity.getString(R.string.setting_setting_languages));
			dialog.setView(WheelLL);
			
			dialog.setPositiveButton(Variable.NowActivity.getString(R.string.share_but_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					TextView languagesEdit = (TextView)view.findViewById(R.id.languagesEdit);
					languagesEdit.setText(Wheel_LanguagesArr[wheelView.getCurrentItem()]);
					
					// Stores the code at the same index as the chosen name, for example index 1
					// gives "zh-Hant".
					Variable.NowSystem.Languages = Wheel_LanguagesCodesArr[wheelView.getCurrentItem()];										
								
					Variable.NowSystem.Save();
					// The locale is updated before the replacement fragment is created, so that
					// fragment inflates its strings in the new language.
					Variable.NowActivity.UpdatedLocale();
							
					ReplaceLanguageInterface();
					ShowPicker = false;	
					
				}
			});
		break;
		//Languages----------------------------  
		}		
		
		// Cancelling only clears the flag. No setting is changed or saved.
		dialog.setNegativeButton(Variable.NowActivity.getString(R.string.share_but_no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShowPicker = false;
			}
		});
		dialog.show();
		
	}
	
	
	/**
	 * A repeated tap cannot stack two info pages, because PageLock stays true until InitParameter
	 * runs again for this instance.
	 */
	public void GoToInfo() {
		if(!PageLock)
		{
			PageLock = true;
			
			// Create new fragment and transaction
			Fragment newFragment = new Setting_InfoFragment();
			Variable.NowFragmentTx = getFragmentManager().beginTransaction();
			// The first two animations play for this transaction; the back_ pair plays when the
			// back stack is popped.
			Variable.NowFragmentTx.setCustomAnimations(R.anim.next_slide_in, R.anim.next_slide_out,R.anim.back_slide_in,R.anim.back_slide_out);
			Variable.NowFragmentTx.replace(R.id.SettingFLayout, newFragment);
			// Putting the transaction on the back stack lets Back return to this settings page.
			Variable.NowFragmentTx.addToBackStack(null);
			// Commit the transaction
			Variable.NowFragmentTx.commit();
		}
	 }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Replaces this page with a new Setting_SetFragment so every row is rebuilt under the new
	 * locale. It uses no custom animations, and because of the back-stack entry, Back returns to
	 * the previous instance.
	 */
	public void ReplaceLanguageInterface() {
		if(!PageLock)
		{
			PageLock = true;
			
			// Create new fragment and transaction
			Fragment newFragment = new Setting_SetFragment();
			Variable.NowFragmentTx = getFragmentManager().beginTransaction();
			Variable.NowFragmentTx.replace(R.id.SettingFLayout, newFragment);
			Variable.NowFragmentTx.addToBackStack(null);
			// Commit the transaction
			Variable.NowFragmentTx.commit();
			
		}
	 }
}
