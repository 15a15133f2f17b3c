/*
 * Base activity that keeps the screen on, hides the title bar and, the first time any subclass
 * opens, records the real screen size and creates the shared database and protocol objects in
 * Variable. Static helpers scale layouts built for a fixed 800x1280 reference screen to the
 * measured one. They rely on the Prac_* fields, which stay 0 until FirstOpen has run. It also
 * posts a status-bar notification that reopens MainActivity, using the manager and intent that
 * FirstOpen stores.
 */
package com.dalrito.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrito.protocol.ProtocolClass;
import com.dalrito.sql.DeviceDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.tempmonitor.MainActivity;
import com.dalrito.tempmonitor.R;

import java.io.File;
import java.lang.reflect.Field;

public class MRAActivity extends Activity {

	/**
	 * These give the reference screen that layout sizes are written for. Every scale helper
	 * divides by them.
	 */
	public static int Ref_width = 800;			//開發板的寬
	public static int Ref_height = 1280;		//開發版的高
	public static float Ref_density = 160;      //開發版的密度
	
	/**
	 * These are filled only once, by FirstOpen. Prac_height leaves out the status bar.
	 */
	public static int Prac_width = 0;			//實際手機的寬
	public static int Prac_height = 0;			//實際手機的高
	public static float Prac_density = 0;		//實際手機的密度
	/**
	 * This is kept static so the static ScaleView can load drawables without a Context.
	 */
	private static Resources res = null; 		//避免resources 錯誤
	
	
	/**
	 * nm is set only on the first open, so ShowNotification must not run before that.
	 */
	public static NotificationManager nm; // 用來管理Notification
	public static PendingIntent pd;
	private static Notification baseNF; // 創建一個基礎的Notification
	private static Notification mediaNF;
	/**
	 * Each post reuses this ID, so a new notification replaces the one before it.
	 */
	private static int Notification_ID_BASE = 110; // 設定該Notification的ID用作于管理
	private static int Notification_ID_MEDIA = 119; // 設定該Notification的ID用作于管理
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//螢幕永亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		res=getResources();		
		
		// This has to come before any setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//取消標題
		 FirstOpen();
		
	}
	

	//首次開啟(首次執行所有Activity 都會執行此函式)
	public void FirstOpen() {
		//通知列
		Intent intent = new Intent();
		intent.setClass(MRAActivity.this, MainActivity.class);
		// The PendingIntent is rebuilt on every activity creation, even though the rest of
		// first-open setup runs only once.
		pd = PendingIntent.getActivity(MRAActivity.this, 0, intent, 0);
		
		// Variable.FirstOpen works as a process-wide flag, so the screen metrics and databases are
		// set up by whichever activity opens first.
		if (Variable.FirstOpen == 0) {

			Variable.FirstOpen = 1;	
			  //取得目前螢幕資訊
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Prac_width = dm.widthPixels;
			Prac_height = dm.heightPixels - getStatusBarHeight(MRAActivity.this);
			Prac_density = dm.densityDpi;
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			//建立資料庫
			DataBaseCreate();
		}
	}

	public void DataBaseCreate() {
		
		Variable.NowSystem = new SystemDB(MRAActivity.this);
		Variable.NowProtocol = new ProtocolClass();
		Variable.NowDevice = new DeviceDB(MRAActivity.this);
	
		File sdFile = Environment.getExternalStorageDirectory();
		String path = sdFile.getPath() + File.separator + "TempMonitorApp";  
		File dirFile = new File(path);  
		// A missing folder marks the first run. It is then seeded with five copies of the default
		// user image, saved as User0 to User4.
		if(!dirFile.exists()){  
			dirFile.mkdir();
			//目錄不存在，第一次開機，初始化圖片
			for (int i = 0; i < 5; i++) {
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.home_user_default);
				Variable.saveImgToSD(bitmap, "User"+i);
			}
			
		}  
	}
	
public void UpdatedInterface() {

}

/**
 * This is static and uses Variable.NowActivity for the title and pd for the tap action. Both must
 * be set beforehand.
 */
public static void ShowNotification(String text) {
	baseNF = new Notification();
	baseNF.icon = R.drawable.ic_launcher;
	baseNF.tickerText = "You clicked BaseNF!";

	// Notification sets its parameters for triggering.
	baseNF.defaults |= Notification.DEFAULT_SOUND;//声音
	baseNF.defaults |= Notification.DEFAULT_VIBRATE;//震动
	baseNF.defaults |= Notification.DEFAULT_LIGHTS;//闪光
	
	baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
	baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
	
	baseNF.setLatestEventInfo(Variable.NowActivity,
			Variable.NowActivity.getString(R.string.app_name),
			text,pd);

	nm.notify(Notification_ID_BASE, baseNF);
	
}
	
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key is consumed, so pressing back does nothing in these activities.
	if(keyCode==KeyEvent.KEYCODE_BACK)
	{
		
		return true;
	}
	return super.onKeyDown(keyCode, event);
}


@Override  
protected void onDestroy() {  
    super.onDestroy();  

}  
	

/**
 * Reflection reads the status bar dimension's resource ID from Android's internal R$dimen. Any
 * failure along the way leaves the result at 0.
 */
public static int getStatusBarHeight(Context context) {
	int statusBarHeight = 0;
	try {
		Class<?> c = Class.forName("com.android.internal.R$dimen");
		Object obj = c.newInstance();
		Field field = c.getField("status_bar_height");
		int x = Integer.parseInt(field.get(obj).toString());
		statusBarHeight = context.getResources().getDimensionPixelSize(x);
	}
	
	catch (Exception e1) {
		e1.printStackTrace();
	}
	return statusBarHeight;
}
	

/**
 * Walks a view tree and detaches drawables and their callbacks so bitmaps are no longer held.
 * Children are cleared before their parent's background. An ImageView's drawable must be a
 * BitmapDrawable or null, or the cast throws.
 */
public void unbindDrawablesAll(View view) {
	if(view instanceof ImageView){
		ImageView iv = (ImageView) view;
		BitmapDrawable ib =(BitmapDrawable) iv.getDrawable();
		if (ib != null) {
			ib.setCallback(null);
		}
		iv.invalidate();
		iv.setImageBitmap(null);
        iv.setImageDrawable(null);
        if(view.getBackground() !=null )
        	iv.getBackground().setCallback(null);
        iv.setBackgroundDrawable(null);
	}else if (view instanceof ViewGroup) {
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			unbindDrawablesAll(((ViewGroup) view).getChildAt(i));
		}

		if(view.getBackground() !=null )
		view.getBackground().setCallback(null);
		view.setBackgroundDrawable(null);
	}else if (view instanceof TextView) {
		TextView tv = (TextView) view;
		tv.removeCallbacks(null);
		tv.setBackgroundDrawable(null);
		
	}
}

public void unbindDrawablesBG(View view) {
	if(view !=null )
	view.setBackgroundDrawable(null);
	
}




/**
 * Only the direct children are scaled here, not the root. Nested FrameLayouts are handled when
 * ScaleView calls back into this method.
 */
public static void LayoutScanner(View layoutViews) {

	if (layoutViews instanceof ViewGroup) {

		for (int i = 0; i < ((ViewGroup) layoutViews).getChildCount(); i++) {

			View child = ((ViewGroup) layoutViews).getChildAt(i);
			ScaleView(child);
		}
	}
}

// 動態更改的API
@SuppressLint("NewApi")
public static void ScaleView(View view) {

	// The cast requires the view's parent to be a FrameLayout.
	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
			.getLayoutParams();// 取得控件的封装好的参数。在此做的是layout参数设置节点形式

	// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept; only sizes in reference pixels are scaled.
	if (layoutParams.width >= 0) layoutParams.width = SizeW(layoutParams.width);// 修改宽和高
	// Width and height are scaled as reference pixels. With Prac_width 1080, a width of 400
	// becomes 1080*400/800 = 540. Margins are scaled unconditionally, including negative ones.
	if (layoutParams.height >= 0) layoutParams.height = SizeH(layoutParams.height);
	layoutParams.leftMargin = CoordX(layoutParams.leftMargin);
	layoutParams.topMargin = CoordY(layoutParams.topMargin);
	// 写下来的是特殊性的物件
	if (view.getClass() == FrameLayout.class) {
		LayoutScanner(view);

	} else if (view.getClass() == TextView.class
			|| view.getClass() == EditText.class
			|| view.getClass() == Button.class) {

		TextView textview = (TextView) view;

		float TextSize = textview.getTextSize();
		float scaledDensity = textview.getResources().getDisplayMetrics().scaledDensity;

		// setTextSize(float) takes sp, so PointsH turns scaled pixels back into sp by dividing by
		// scaledDensity.
		textview.setTextSize(PointsH(TextSize,scaledDensity));
		
		float textX = textview.getPaint().measureText(textview.getText().toString()); 
		
		if(textX>layoutParams.height)
			textview.setTextSize(PointsH(TextSize,scaledDensity));
		

	} else if (view.getClass() == Switch.class) {
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Switch switchView = (Switch) view;

			Drawable drawable = res.getDrawable(R.drawable.transparent);
			BitmapDrawable BD = (BitmapDrawable) drawable;
			Bitmap bmp = BD.getBitmap();
			int width = bmp.getWidth();
			int height = bmp.getHeight();

			// The track bitmap is stretched to the scaled layout size, and the height is also
			// multiplied by the density ratio. A 100x50 bitmap with a 200x60 layout at 480 dpi
			// against 160 gives scales of 2 and 60/50*3 = 3.6.
			int newWidth = layoutParams.width;
			int newHeight = layoutParams.height;
			// 計算縮放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height * (Prac_density/Ref_density);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的圖片
			Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
					true);
			Drawable trackDrawable = new BitmapDrawable(newbm);// 调整图片大小

			switchView.setTrackDrawable(trackDrawable);

			// 設置Thumb文字的邊距
			switchView.setThumbTextPadding(layoutParams.width / 5);
			switchView.setSwitchMinWidth(layoutParams.width);

		}
	}else if (view.getClass() == ToggleButton.class) {
		ToggleButton toggleButton = (ToggleButton) view;
		float TextSize = toggleButton.getTextSize(); 
		
		
		float scaledDensity = toggleButton.getResources().getDisplayMetrics().scaledDensity;
		
	
		toggleButton.setTextSize( PointsH(TextSize,scaledDensity) );
		
		
		
		float textX = toggleButton.getPaint().measureText(toggleButton.getText().toString()); 
	
		// If the measured text width exceeds the layout height, the text size is halved.
		if(textX>layoutParams.height)
			toggleButton.setTextSize( PointsH(TextSize,scaledDensity)/2 );
	}

	view.setLayoutParams(layoutParams);

}

// 開發板尺寸計算直接給，不能直接輸入
public static int SizeW(int value) {
	// The multiplication runs before the integer division so small values keep their precision,
	// with the result truncated. CoordX uses the same formula.
	return Prac_width * (value) / Ref_width;
}

public static int SizeH(int value) {
	return Prac_height * (value) / Ref_height;
}

public static int CoordX(int value) {
	return Prac_width * (value) / Ref_width;
}

public static int CoordY(int value) {
	return Prac_height * (value) / Ref_height;
}

public static float PointsW(float value, float scale) {

	return Prac_width * (value) / Ref_width / scale;
}

public static float PointsH(float value, float scale) {
	// For example, with Prac_height 1920, a 48 px size and scaledDensity 3, this gives
	// 1920*48/1280/3 = 24 sp.
	return Prac_height * (value) / Ref_height / scale;
}


public static int MRA_pxTosp(Context context, float pxValue) {
	 final float fontScale = context.getResources().getDisplayMetrics().scaledDensity; 
	// Adding 0.5 before the int cast rounds positive results to the nearest whole number. For
	// example, 46 px at a scale of 3 gives 15.33 + 0.5, which becomes 15.
	return  (int) (pxValue / fontScale + 0.5f); 
}

public static int MRA_spTopx(Context context, float spValue) {
	final float fontScale = context.getResources().getDisplayMetrics().scaledDensity; 
			return (int) (spValue * fontScale + 0.5f); 
	}



	


}
