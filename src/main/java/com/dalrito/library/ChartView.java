/*
 * Draws a temperature chart onto a custom View from a caller-filled list of string-keyed maps.
 * onDraw picks a style: a ruler of axes and ticks that needs no data, or a bar chart that needs a
 * non-empty list. The caller must set NumberLineMax, NumberLineOrigin and NumberLineSpacing before
 * drawing, because the pixel size of one unit on each axis comes from them. Values are shown in
 * Fahrenheit or Celsius according to Variable.NowSystem.Temp_Unit.
 */
package com.dalrito.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.dalrito.tempmonitor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartView extends View {

	
	public static enum Chart {

		Chart_Pie, Chart_Bar, Chart_Line, Chart_Run,Chart_Ruler
	}
	
	/**
	 * Gives the number of units on each axis. The canvas size is divided by these to get the
	 * pixels per unit.
	 */
	public Point NumberLineMax = new Point(0,0);
	public Point NumberLineOrigin = new Point(0,0);  //坐標軸的原點對應X,Y軸數字
	public Point NumberLineSpacing = new Point(0,0);  //坐標軸上數字的間隔距離
	public Chart ChartStyle = Chart.Chart_Line;
	
	public Paint paint = new Paint();// 定义画笔
	public boolean isRuler = false;
	
	private Paint textPaint = new Paint();
	
	
	/**
	 * Only y is used. It is a strip at the bottom kept for the time labels, so the baseline sits
	 * at canvas height minus textSize.y; with a height of 400 that is y = 360.
	 */
	public Point textSize = new Point(0,40);
	
	 //外部依需求自行設定資料
	//time=時間(不可空白,可放到秒) date=日期(不可空白) dataX=X軸數字 dataY=Y軸數字 tag=註記(可自行定義則需要分色時會用到)
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	
	
	
	/**
	 * SizeW reads MRAActivity.Prac_width, so the label size is only right after
	 * MRAActivity.FirstOpen has measured the screen; before that it is 0.
	 */
	public  ChartView(Context context) {
		super(context);
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.TextBlack));
		textPaint.setTextSize(MRAActivity.SizeW(30));
		textPaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		
		if(ChartStyle == Chart.Chart_Ruler)
			DrawChart_Ruler(canvas);
		else{
			// The line style needs at least two points to connect, so it is skipped for a single
			// entry.
			if(list != null && list.size()!=0)
				if(ChartStyle == Chart.Chart_Line && list.size() >=2)
					DrawChart_Line(canvas);
				else if (ChartStyle == Chart.Chart_Bar)
					DrawChart_Bar(canvas);
		}
		
		
	}
	
	private void DrawChart_Line(Canvas canvas) {
		
	}
	
	private void DrawChart_Bar(Canvas canvas) {

	
		// The X span is divided by max+1 so the bar at dataX = max still gets a full column. With
		// a width of 800 and NumberLineMax.x = 7, each column is 100 px wide.
		float NumberLineInterval_X =  canvas.getWidth() / (float)  (NumberLineMax.x+1);  //座標軸X軸間距
		// The bottom textSize.y pixels are left for the time labels. With a height of 400 and
		// NumberLineMax.y = 36, one unit is (400-40)/36 = 10 px.
		float NumberLineInterval_Y =  (canvas.getHeight() - textSize.y) / (float)  NumberLineMax.y;  //座標軸Y軸間距
		
		for (int i = 0; i < list.size(); i++) {
			
			// Every entry needs a numeric "tag"; a missing or non-numeric one throws here. Tag 1
			// colours the bar yellow and any other value colours it blue.
			if(Integer.parseInt(list.get(i).get("tag").toString())==1)
				paint.setColor(getResources().getColor(R.color.LightYellow)); //設定畫筆顏色
			else
				paint.setColor(getResources().getColor(R.color.LightBlue)); //設定畫筆顏色
			// This resets the text colour each pass, since an "00:00" entry below turns it red.
			textPaint.setColor(getResources().getColor(R.color.TextBlack));
			
			
			// Bars and value labels are drawn only for positive dataY. The time label below is
			// drawn for every entry.
			if(Float.parseFloat(list.get(i).get("dataY").toString())>0)
			{
	
				// The bar is inset 10 px on each side of its column. With origin 0, spacing 0 and
				// dataX = 2, it spans x = 210 to 290. With dataY = 25, origin.y 0 and the 10 px
				// unit above, its top is 400-40-250 = 110.
				canvas.drawRect(NumberLineOrigin.x + (Float.parseFloat(list.get(i).get("dataX").toString())*NumberLineInterval_X) + NumberLineSpacing.x + 10
					, canvas.getHeight() - textSize.y - (Float.parseFloat(list.get(i).get("dataY").toString())-NumberLineOrigin.y)*NumberLineInterval_Y
					 , NumberLineOrigin.x + ((Float.parseFloat(list.get(i).get("dataX").toString())+1)*NumberLineInterval_X) + NumberLineSpacing.x -10
					 , canvas.getHeight() - textSize.y
				 , paint);

				float TempV = Float.parseFloat(list.get(i).get("dataY").toString());
				// The stored value is Celsius and is converted only for display. The label sits
				// one unit above the bar top.
				if(Variable.NowSystem.Temp_Unit == 1)TempV = (float) Variable.CelciusToFahrenheit(TempV);
				canvas.drawText(String.valueOf(TempV), NumberLineOrigin.x + (Float.parseFloat(list.get(i).get("dataX").toString())*NumberLineInterval_X)+NumberLineSpacing.x, canvas.getHeight() - textSize.y - (Float.parseFloat(list.get(i).get("dataY").toString())+1-NumberLineOrigin.y)*NumberLineInterval_Y,textPaint);
		
		
			}
			canvas.drawText(list.get(i).get("time").toString(), NumberLineOrigin.x + (Float.parseFloat(list.get(i).get("dataX").toString())*NumberLineInterval_X)+NumberLineSpacing.x, canvas.getHeight(),textPaint);
			// A time of exactly "00:00" marks a new day, drawn as a red full-height line with the
			// date placed one text height below the top.
			if(list.get(i).get("time").toString().equals("00:00"))
			{
				paint.setColor (getResources().getColor(R.color.TextRed)); //設定畫筆顏色
				textPaint.setColor(getResources().getColor(R.color.TextRed));

				canvas.drawLine( NumberLineOrigin.x + (Float.parseFloat(list.get(i).get("dataX").toString())*NumberLineInterval_X)+NumberLineSpacing.x,0, NumberLineOrigin.x + (Float.parseFloat(list.get(i).get("dataX").toString())*NumberLineInterval_X)+NumberLineSpacing.x,canvas.getHeight(), paint);
				canvas.drawText(list.get(i).get("date").toString(), NumberLineOrigin.x + (Float.parseFloat(list.get(i).get("dataX").toString())*NumberLineInterval_X)+NumberLineSpacing.x,textPaint.getTextSize(),textPaint);
			}
			
			
		}

		
	}
	
	
	private void DrawChart_Ruler(Canvas canvas) {
		
		// Unlike the bar chart, the width is divided by max rather than max+1.
		float NumberLineInterval_X =  canvas.getWidth() / (float)  (NumberLineMax.x);  //座標軸X軸間距
		float NumberLineInterval_Y =  (canvas.getHeight() - textSize.y) / (float)  NumberLineMax.y;  //座標軸Y軸間距
		
		// The horizontal axis runs along the baseline above the label strip. The vertical axis is
		// shifted by half the stroke width so its full thickness stays right of the origin.
		canvas.drawLine(NumberLineOrigin.x , canvas.getHeight() -textSize.y,  NumberLineMax.x*NumberLineInterval_X,  canvas.getHeight() -textSize.y, paint);
		canvas.drawLine(NumberLineOrigin.x + (int) (paint.getStrokeWidth()*0.5) ,  canvas.getHeight() - textSize.y,NumberLineOrigin.x + (int) (paint.getStrokeWidth()*0.5),canvas.getHeight() - NumberLineMax.y*NumberLineInterval_Y, paint);
		
		for (int i = 0; i < NumberLineMax.y; i++) {

			
			
			// Every fifth unit gets a 40 px tick and a label. The other units get a 20 px tick.
			if(i %5==0)
			{
				
				canvas.drawLine(NumberLineOrigin.x - 20,  canvas.getHeight() - textSize.y-i*(NumberLineInterval_Y),NumberLineOrigin.x +20, canvas.getHeight() - textSize.y - i*(NumberLineInterval_Y), paint);
				
				// The label is origin.y + i, so origin.y sets the lowest value shown. In
				// Fahrenheit the converted value is cast to int, which drops the fraction.
				if(Variable.NowSystem.Temp_Unit==0)
					canvas.drawText(String.valueOf(NumberLineOrigin.y + i), 0,canvas.getHeight() - textSize.y - i*(NumberLineInterval_Y),textPaint);
				else
					canvas.drawText(String.valueOf((int) Variable.CelciusToFahrenheit(NumberLineOrigin.y + i)), 0,canvas.getHeight() - textSize.y - i*(NumberLineInterval_Y),textPaint);
			}
			else
				canvas.drawLine(NumberLineOrigin.x - 10,  canvas.getHeight() - textSize.y-i*(NumberLineInterval_Y),NumberLineOrigin.x +10, canvas.getHeight() -  textSize.y- i*(NumberLineInterval_Y), paint);
		}
		
		
		
	}
}
