/*
 * Keeps one checked flag and repaints from it through ShowState after each state or text change:
 * textOn on LightBlue when checked, textOff on LightGray when not.
 */
package com.dalrito.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrito.tempmonitor.R;

/**
 * A two-state switch that shows the on or off text. A tap flips it and tells the listener;
 * setChecked from code does not.
 */
public class SwitchView extends TextView {

	public interface OnCheckedChangeListener {
		void checkedChange(boolean isChecked);
	}

	private boolean checked = false;
	/**
	 * Both texts start empty, so a switch shows no text until setTextOn or setTextOff is called.
	 */
	private CharSequence textOn = "";
	private CharSequence textOff = "";
	private OnCheckedChangeListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable is what makes a tap reach performClick.
		setClickable(true);
		ShowState();
	}

	public void setChecked(boolean isChecked) {
		checked = isChecked;
		ShowState();
	}

	public void setTextOn(CharSequence text) {
		textOn = text;
		ShowState();
	}

	public void setTextOff(CharSequence text) {
		textOff = text;
		ShowState();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
		listener = checkedChangeListener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener and super.performClick run, so both see the new
		// value.
		setChecked(!checked);
		if (listener != null) listener.checkedChange(checked);
		return super.performClick();
	}

	//依狀態顯示文字與底色
	private void ShowState() {
		setText(checked ? textOn : textOff);
		setBackgroundColor(getResources().getColor(checked ? R.color.LightBlue : R.color.LightGray));
	}
}
