/*
 * Edits or creates the current user's profile (name, birthday, blood type and a round photo) held
 * in the shared Variable.NowUser. On start it fills the fields from NowUser, enters add mode when
 * the stored name is empty, and attaches the handlers. Birthday and blood type are set only
 * through modal dialogs guarded by ShowPicker. The photo comes from the camera (request 1) or a
 * content picker (request 2), and onActivityResult turns it into roundBitmap. UpSaveText recolours
 * the save button as fields change, and SaveUserData validates, writes NowUser and the image, then
 * leaves through GotoBack, whose PageLock lets the back stack be popped only once.
 */
package com.dalrito.tempmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.wheel.ArrayWheelAdapter;
import com.dalrito.wheel.WheelView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Home_EditFragment extends Fragment {
	private View view;
	/**
	 * PageLock is set by GotoBack so repeated back or save taps pop only once; AddMode is true
	 * when NowUser.Name was empty at open.
	 */
	private boolean PageLock = false, AddMode = false;
	/**
	 * Stays null until a photo is picked; SaveUserData writes the image only when it is non-null,
	 * so an edit without a new photo keeps the stored file.
	 */
	public Bitmap roundBitmap;
	/**
	 * The camera output location: set by Show_CameraApp and read back for request code 1, since
	 * the camera writes to it rather than returning data.
	 */
	Uri uriMyImage;
	AlertDialog.Builder dialog;
	DatePicker BirthdayDPicker;
	WheelView wheelView;
	LinearLayout WheelLL;
	public String[] Wheel_BloodArr = { "A", "B", "AB", "O" };
	/**
	 * True while a birthday or blood dialog is open; both dialogs are non-cancelable, so one of
	 * their two buttons always clears it.
	 */
	public boolean ShowPicker = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_edit, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The camera may outlive this page's activity; the file it writes to is kept.
		if (savedInstanceState != null)
			uriMyImage = savedInstanceState.getParcelable("uriMyImage");
		// InitInterface fills the fields before InitTouch adds the TextWatcher, so the setText
		// calls do not trigger it; InitInterface calls UpSaveText itself instead.
		InitParameter();
		InitInterface();// 介面初始化
		InitTouch();// 觸發初始化

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file location so request code 1 can still find it after the fragment is
		// recreated.
		outState.putParcelable("uriMyImage", uriMyImage);
	}

	public void InitParameter() {
		Variable.NowPage = Variable.Page.Home_EditFragment;
		PageLock = false;
		ShowPicker = false;
	}

	public void InitInterface() {
		// 版面自動縮放
		View HomeFLayout = getView().findViewById(
				R.id.Home_EditFLayout);
		MRAActivity.LayoutScanner(HomeFLayout);

		// 用戶名稱
		EditText NameEdit = (EditText) getView().findViewById(R.id.NameEdit);
		NameEdit.setText(Variable.NowUser.Name);

		// 生日
		EditText BODEdit = (EditText) getView().findViewById(R.id.BODEdit);
		BODEdit.setText(Variable.NowUser.Birthday);

		// 血型
		EditText BloodEdit = (EditText) getView().findViewById(R.id.BloodEdit);
		BloodEdit.setText(Variable.NowUser.Blood);

		// 圖像檔案
		ImageView PhotoImg = (ImageView) getView().findViewById(R.id.PhotoImg);
		// An empty name means a new user: show the default drawable; otherwise load the stored
		// image saved under the key "User" plus the user's id.
		if (Variable.NowUser.Name.equals("")) {
			AddMode = true;
			PhotoImg.setImageResource(R.drawable.home_user_default);
		} else {
			AddMode = false;
			PhotoImg.setImageBitmap(Variable.loadImgFromSD("User"
					+ Variable.NowUser.id));
		}
		// Sets the save button's look for the values just filled in.
		UpSaveText();
	}

	public void InitTouch() {
		// 背景觸發事件
		view.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 踩到View不會穿透
			}
		});

		// 返回按鈕
		Button BackBut = (Button) getView().findViewById(R.id.BackBut);
		BackBut.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				GotoBack();
			}
		});

		// 儲存按鈕
		Button SaveBut = (Button) getView().findViewById(R.id.SaveBut);
		SaveBut.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveUserData();

			}
		});

		// 生日Edit
		EditText BODEdit = (EditText) getView().findViewById(R.id.BODEdit);
		// TYPE_NULL keeps the soft keyboard closed, so the birthday can be set only through the
		// date dialog.
		BODEdit.setInputType(InputType.TYPE_NULL);
		BODEdit.setOnTouchListener(new EditText.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// onTouch fires for every motion event of one touch (down, move, up); the
				// ShowPicker check lets only the first one open a dialog. Returning false leaves
				// normal EditText handling in place.
				if (!ShowPicker)
					ShowDialog_DayPicker();
				return false;
			}
		});

		// 血型Edit
		EditText BloodEdit = (EditText) getView().findViewById(R.id.BloodEdit);
		// As with the birthday field: no keyboard, and the wheel dialog is the only way to set the
		// value.
		BloodEdit.setInputType(InputType.TYPE_NULL);
		BloodEdit.setOnTouchListener(new EditText.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!ShowPicker)
					ShowDialog_BloodPicker();
				return false;
			}
		});

		// 照相
		ImageView CameraImg = (ImageView) getView()
				.findViewById(R.id.CameraImg);
		CameraImg.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show_CameraApp();
			}
		});

		// 影像檔案
		ImageView PhotoImg = (ImageView) getView().findViewById(R.id.PhotoImg);
		PhotoImg.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show_PhotoApp();
			}
		});

		// 用戶名稱
		EditText NameEdit = (EditText) getView().findViewById(R.id.NameEdit);
		NameEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on each keystroke, so the save button follows whether the name is empty.
				UpSaveText();
			}
		});

	}

	public void Show_PhotoApp() {
		// Request code 2: any image picked through a content chooser; its Uri comes back in
		// data.getData().
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.putExtra("robin", "photo");
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * Each capture goes to the same fixed CAPTURE.png under external storage, overwriting the
	 * previous one.
	 */
	public void Show_CameraApp() {
		String SD_Path = Environment.getExternalStorageDirectory()
				+ File.separator + "TempMonitorApp/CAPTURE.png";
		File file = new File(SD_Path);
		uriMyImage = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("robin", "photo");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriMyImage);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Variable.quitApp = 0;
		// A cancelled or failed result leaves the displayed photo and roundBitmap unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Uri uriRecode = null;
			if (requestCode == 1) {
				uriRecode = uriMyImage;
			} else if (requestCode == 2) {
				uriRecode = data.getData();
			}
			Log.d("Exception", "KKKK:" + uriRecode);

			ContentResolver cr = getActivity().getContentResolver();
			try {
				// 縮放至短邊400後裁成圓形
				InputStream in = cr.openInputStream(uriRecode);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				// The short side is scaled to 400: a 1200x800 image gives scale 400/800 = 0.5 and
				// becomes 600x400; an 800x1200 image becomes 400x600; a 1000x1000 image, scale
				// 0.4, becomes 400x400.
				int oldwidth = bmp.getWidth(), oldheight = bmp.getHeight();
				float scaleWidth = 400, scaleHeight = 400, scale = 0;
				if (oldwidth > oldheight)
					scale = scaleWidth / oldheight;
				else
					scale = scaleWidth / oldwidth;

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// Applying the matrix over the full source bounds returns the scaled copy; true
				// turns on filtering for smoother scaling.
				Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, oldwidth,
						oldheight, matrix, true);
				// A radius of 200 is half the 400 output size, so the circle touches all four
				// edges.
				int roundCircle = 200;
				roundBitmap = createRoundedBitmap(resizedBitmap, (int) scaleWidth,
						(int) scaleHeight, roundCircle);
				ImageView PhotoImg = (ImageView) getView().findViewById(
						R.id.PhotoImg);
				PhotoImg.setImageBitmap(roundBitmap);

			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws bmp centred on a new width x height ARGB_8888 canvas and keeps only the pixels inside
	 * a centred circle of radius roundCircle. A null bmp returns null.
	 */
	public Bitmap createRoundedBitmap(Bitmap bmp, int width, int height,
			int roundCircle) {

		if (null == bmp)
			return null;
		final android.graphics.Bitmap output = android.graphics.Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// Offsets that centre bmp: for a 600x400 bitmap in 400x400, left = -0.5 * 200 = -100 and
		// top = 0, so 100 px are cut from each side.
		int left = (int) (-0.5 * (bmp.getWidth() - width)), top = (int) (-0.5 * (bmp
				.getHeight() - height));

		// Passed to drawBitmap as the destination rectangle; it has bmp's own size, so the image
		// is placed unscaled.
		Rect srcRect = new Rect(left, top, bmp.getWidth() + left,
				bmp.getHeight() + top);
		final android.graphics.Canvas canvas = new android.graphics.Canvas(
				output);
		final android.graphics.Paint paint = new android.graphics.Paint();
		// 防止鋸齒
		paint.setAntiAlias(true);
		// The opaque circle must be drawn first: SRC_IN then keeps bitmap pixels only where the
		// circle already is, leaving the corners transparent.
		canvas.drawCircle(width * 0.5f, height * 0.5f, roundCircle, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		// A null source rectangle draws the whole bitmap.
		canvas.drawBitmap(bmp, null, srcRect, paint);
		return output;
	}

	// *創建生日選單
	public void ShowDialog_DayPicker() {
		ShowPicker = true;
		dialog = new AlertDialog.Builder(Variable.NowActivity);
		BirthdayDPicker = new DatePicker(Variable.NowActivity);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setCancelable(false);
		dialog.setTitle(Variable.NowActivity
				.getString(R.string.home_edit_birthday));
		dialog.setView(BirthdayDPicker);

		dialog.setPositiveButton(Variable.NowActivity
				.getString(R.string.share_but_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TextView BODText = (TextView) view
								.findViewById(R.id.BODEdit);
						// DatePicker months are zero-based, hence the +1; the result has no
						// padding, e.g. 1990/3/7.
						BODText.setText(String.valueOf(BirthdayDPicker
								.getYear())
								+ "/"
								+ String.valueOf(BirthdayDPicker.getMonth() + 1)
								+ "/"
								+ String.valueOf(BirthdayDPicker
										.getDayOfMonth()));
						ShowPicker = false;
						// The birthday may have been the last empty field, so the save button is
						// refreshed.
						UpSaveText();
					}
				});

		dialog.setNegativeButton(Variable.NowActivity
				.getString(R.string.share_but_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShowPicker = false;
					}
				});
		dialog.show();
	}

	// *創建血型選單
	public void ShowDialog_BloodPicker() {
		ShowPicker = true;
		WheelLL = new LinearLayout(Variable.NowActivity);
		wheelView = new WheelView(Variable.NowActivity);
		dialog = new AlertDialog.Builder(Variable.NowActivity);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setCancelable(false);
		wheelView.setMinimumWidth(dialog.getContext()
				.getWallpaperDesiredMinimumWidth());
		wheelView.setInterpolator(new AnticipateOvershootInterpolator());
		wheelView.setAdapter(new ArrayWheelAdapter<String>(Wheel_BloodArr));
		// The wheel always starts at "A", not at the field's current value.
		wheelView.setCurrentItem(0);
		WheelLL.addView(wheelView);
		dialog.setTitle(Variable.NowActivity
				.getString(R.string.home_edit_blood));
		dialog.setView(WheelLL);
		dialog.setPositiveButton(Variable.NowActivity
				.getString(R.string.share_but_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TextView BloodText = (TextView) view
								.findViewById(R.id.BloodEdit);
						// The wheel index maps straight into Wheel_BloodArr, whose four entries
						// match the adapter.
						BloodText
								.setText(Wheel_BloodArr[wheelView
										.getCurrentItem()]);
						ShowPicker = false;
						UpSaveText();
					}
				});

		dialog.setNegativeButton(Variable.NowActivity
				.getString(R.string.share_but_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShowPicker = false;
					}
				});
		dialog.show();
	}

	/**
	 * Changes only the button's look: DeepBlue with the _h drawable when all three fields are
	 * non-empty. The button stays clickable either way, and SaveUserData checks the fields again.
	 */
	public void UpSaveText() {
		// Edit
		EditText NameEdit = (EditText) getView().findViewById(R.id.NameEdit);
		EditText BODEdit = (EditText) getView().findViewById(R.id.BODEdit);
		EditText BloodEdit = (EditText) getView().findViewById(R.id.BloodEdit);

		// Button
		TextView SaveText = (TextView) getView().findViewById(R.id.SaveText);
		Button SaveBut = (Button) getView().findViewById(R.id.SaveBut);

		// 判斷儲存鈕狀態
		if (!NameEdit.getText().toString().equals("")
				&& !BODEdit.getText().toString().equals("")
				&& !BloodEdit.getText().toString().equals("")) {
			SaveText.setTextColor(getResources().getColor(R.color.DeepBlue));
			SaveBut.setBackgroundResource(R.drawable.share_but_save_h);
		} else {
			SaveText.setTextColor(getResources().getColor(R.color.TextBlack));
			SaveBut.setBackgroundResource(R.drawable.share_but_save_l);
		}
	}

	public void SaveUserData() {
		// Edit
		EditText NameEdit = (EditText) getView().findViewById(R.id.NameEdit);
		EditText BODEdit = (EditText) getView().findViewById(R.id.BODEdit);
		EditText BloodEdit = (EditText) getView().findViewById(R.id.BloodEdit);

		// Checked in the order name, birthday, blood; only the first empty field is reported, with
		// warning 0, 1 or 2.
		if (NameEdit.getText().toString().equals("")) {
			Show_AlertDialog(0);
		} else if (BODEdit.getText().toString().equals("")) {
			Show_AlertDialog(1);
		} else if (BloodEdit.getText().toString().equals("")) {
			Show_AlertDialog(2);
		} else {
			// A new user without a picked photo gets the default drawable saved, so a later
			// loadImgFromSD has a file; an existing user keeps the old file.
			if (roundBitmap == null && AddMode)
				roundBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.home_user_default);

			// 儲存入資料庫
			Variable.NowUser.Name = NameEdit.getText().toString();
			Variable.NowUser.Birthday = BODEdit.getText().toString();
			Variable.NowUser.Blood = BloodEdit.getText().toString();
			// The image key below uses NowUser.id as read after Save().
			Variable.NowUser.Save();

			// 儲存入影像至SD
			if (roundBitmap != null) {
				Variable.saveImgToSD(roundBitmap,
						"User" + Variable.NowUser.id);
			}

			// GotoBack runs only after a successful save; a failed validation stays on this page.
			GotoBack();
		}
	}

	/* 彈跳警告視窗 */
	public void Show_AlertDialog(int warning) {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				Variable.NowActivity);
		alert.setTitle(Variable.NowActivity
				.getString(R.string.share_but_warning));
		if (warning == 0) {
			alert.setMessage(Variable.NowActivity.getString(R.string.warning_1));
		} else if (warning == 1) {
			alert.setMessage(Variable.NowActivity.getString(R.string.warning_2));
		} else if (warning == 2) {
			alert.setMessage(Variable.NowActivity.getString(R.string.warning_3));
		} else if (warning == 3) {
			alert.setMessage(Variable.NowActivity.getString(R.string.warning_4));
		}
		alert.setPositiveButton(Variable.NowActivity
				.getString(R.string.share_but_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alert.show();
	}

	/**
	 * Runs at most once per page start: PageLock is reset only in InitParameter. Clearing
	 * NowUser.Name makes a later open of this page start in add mode unless the name is set first.
	 */
	public void GotoBack() {
		if (PageLock)
			return;
		PageLock = true;
		Variable.NowUser.Name = "";
		Variable.NowProtocol.Disconnection();
		Home_EditFragment.this.getFragmentManager().popBackStack();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Robin", "onDestroyView()............");
	}

}
