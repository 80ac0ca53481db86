/*
 * Builds a screen for adding a family member: the user picks a portrait, sex, nickname, age,
 * height and target weight, then submits them through DataRequest.createRole. The age, height and
 * weight values come from wheel pickers inside overlay views. Confirming a picker stores the value
 * and flips its row, and interpolatedTime swaps the row's icon for the value halfway through the
 * flip. Portrait images go from the camera or gallery to a crop activity and back through
 * onActivityResult, which saves a file and points picPath at it. mHandler receives both the
 * createRole result and the delayed reset of the double-back-to-exit flag.
 */
package com.rallemex.weight.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallemex.weight.Constant;
import com.rallemex.weight.MyApp;
import com.rallemex.weight.NewMainActivity;
import com.rallemex.weight.R;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.AnimationUtil;
import com.rallemex.weight.util.CommonUtil;
import com.rallemex.weight.util.MySharedPreferences;
import com.rallemex.weight.util.RotateAnimation;
import com.rallemex.weight.util.RotateAnimation.InterpolatedTimeListener;
import com.rallemex.weight.view.CircularProgress;
import com.rallemex.weight.wheel.AbWheelUtil;
import com.rallemex.weight.wheel.AbWheelView;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

/**
 * 添加成员
 */

public class AddUserActivity extends Activity implements OnClickListener,
		InterpolatedTimeListener {
	/**
	 * Used only by the log call in the camera result branch.
	 */
	private String TAG = "UserInfoActivity";
	private RelativeLayout rl_parent;
	private Context context;
	private ImageView iv_portrait;
	private LinearLayout ll_sex;
	private ImageView iv_back;
	private Button bt_ok;
	/**
	 * Starts at "1" to match the initial selection in init; the other option sets "2".
	 */
	private String sex = "1";
	private TextView tv_title;
	private LinearLayout ll_name;
	private RelativeLayout rl_name;
	private ImageView iv_name;
	private EditText et_name;
	private InputMethodManager inputMethodManager;
	private LinearLayout ll_birthday;
	private RelativeLayout rl_birthday;
	private ImageView iv_birthday;
	private TextView tv_birthday;
	private LinearLayout ll_height;
	private RelativeLayout rl_height;
	private ImageView iv_height;
	private TextView tv_height;
	private LinearLayout ll_target;
	private RelativeLayout rl_target;
	private ImageView iv_target;
	private TextView tv_target;
	private View dialog_height;
	private View dialog_age;
	private View dialog_target;
	/**
	 * Overlay last opened by show(); it is hidden when a different overlay opens or the portrait
	 * menu appears.
	 */
	private View CurrentView;
	private String name;
	private String height;
	private CircularProgress progress;
	/**
	 * Each flag is raised by its Roate method and cleared by interpolatedTime the first time the
	 * animation passes halfway, so each value is written once per flip.
	 */
	private Boolean enableRefreshHeigh = false;
	private Boolean enableRefreshBirth = false;
	private Boolean enableRefreshName = false;
	private Boolean enableRefreshTarget = false;
	private String birthday;
	private String target;
	private LinearLayout ll_man;
	private LinearLayout ll_gril;
	private ImageView iv_man;
	private ImageView iv_gril;
	private View parentView;
	/**
	 * Portrait source menu (camera, gallery, cancel), built in init and shown from the portrait
	 * click.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private File localFile;
	private String fileName;
	private String picPath;
	private File path;
	private File cameFile;
	/**
	 * Request codes 0 and 1 (gallery) are used as literals; REQUEST_CAMERA, PHOTO and INTENT_CROP
	 * follow them through the camera and crop steps in onActivityResult.
	 */
	protected static final int REQUEST_CAMERA = 21;
	protected static final int REQUEST_PHOTO = 22;
	private static final int PHOTO = 23;
	private static final int INTENT_CROP = 1074;
	/**
	 * Static, so it outlives the activity instance; it is reset by handler message 0 two seconds
	 * after the first back press.
	 */
	private static boolean isExit = false;
	/**
	 * Passed to createRole as the message code and matched in mHandler.
	 */
	protected static final int ADDROLE = 34;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because pop.showAtLocation needs it as the anchor view.
		parentView = getLayoutInflater().inflate(R.layout.activity_userinfo,
				null);
		setContentView(parentView);
		context = this;
		// findView must run first because init uses iv_back, iv_man and iv_gril.
		findView();
		init();
	}

	private void init() {
		// With no existing roles, the back arrow is hidden and onKeyDown makes the back key need a
		// second press within two seconds.
		if (MyApp.getInstance().roleList == null
				|| MyApp.getInstance().roleList.size() == 0) {
			iv_back.setVisibility(View.INVISIBLE);
		}
		View view = getLayoutInflater().inflate(R.layout.item_popwindows, null);
		pop = new PopupWindow(context);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set alongside focusable and outside-touchable so that touches
		// outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt_cancle = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// The popup's full-width parent layout acts as a tap-to-close area, handled by the
		// R.id.parent case.
		parent.setOnClickListener(this);
		bt_camera.setOnClickListener(this);
		bt_photo.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		// Matches the default sex value "1".
		iv_man.setSelected(true);
		iv_gril.setSelected(false);
	}

	private void findView() {
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 待会输入框用到，记得定义在此
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加成员");
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);// 上传头像的控件
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);// 选择性别的控件
		iv_man = (ImageView) ll_sex.findViewById(R.id.iv_man);
		iv_gril = (ImageView) ll_sex.findViewById(R.id.iv_gril);
		ll_man = (LinearLayout) ll_sex.findViewById(R.id.ll_man);
		ll_gril = (LinearLayout) ll_sex.findViewById(R.id.ll_gril);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		rl_name = (RelativeLayout) ll_name.findViewById(R.id.rl_name);
		int width = rl_name.getWidth();
		// 翻转的图标 点击即可显示 输入框
		iv_name = (ImageView) ll_name.findViewById(R.id.iv_name);
		et_name = (EditText) ll_name.findViewById(R.id.et_name);
		et_name.setWidth(width - 40);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		rl_birthday = (RelativeLayout) ll_birthday
				.findViewById(R.id.rl_birthday);
		iv_birthday = (ImageView) ll_birthday.findViewById(R.id.iv_birthday);
		tv_birthday = (TextView) ll_birthday.findViewById(R.id.tv_birthday);
		ll_height = (LinearLayout) findViewById(R.id.ll_height);
		rl_height = (RelativeLayout) ll_height.findViewById(R.id.rl_height);
		iv_height = (ImageView) ll_height.findViewById(R.id.iv_height);
		tv_height = (TextView) ll_height.findViewById(R.id.tv_height);
		ll_target = (LinearLayout) findViewById(R.id.ll_target);
		rl_target = (RelativeLayout) ll_target.findViewById(R.id.rl_target);
		iv_target = (ImageView) ll_target.findViewById(R.id.iv_target);
		tv_target = (TextView) ll_target.findViewById(R.id.tv_target);

		progress = (CircularProgress) findViewById(R.id.progress);

		// 身高控件
		dialog_height = (View) findViewById(R.id.dialog_height);
		// Each overlay is wired once here; its confirm button writes height, birthday or target,
		// which bt_ok later checks.
		initWheelHeight(dialog_height, tv_height);
		// 生日控件
		dialog_age = (View) findViewById(R.id.dialog_age);
		initWheelAge(dialog_age, tv_birthday);
		// 目标体重
		dialog_target = (View) findViewById(R.id.dialog_target);
		initWheelTarget(dialog_target, tv_target);
		iv_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		ll_man.setOnClickListener(this);
		ll_gril.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		rl_height.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_target.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.bt_ok:
			// Checks run in order name, age, height, target; the first empty one shows a toast and
			// stops the submit. picPath is not checked and is passed as it stands.
			name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(birthday)) {
				Toast.makeText(context, "请选择您的生日", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(height)) {
				Toast.makeText(context, "请选择您的身高", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(target)) {
				Toast.makeText(context, "请选择您目标体重", Toast.LENGTH_SHORT).show();
				break;
			}
			// Stays visible until mHandler receives any message, which hides it.
			progress.setVisibility(View.VISIBLE);
			DataRequest.getInstance().createRole(picPath, sex, name, birthday,
					height, target, MyApp.getInstance().uid, mHandler,
					ADDROLE);
			break;
		case R.id.iv_portrait:

			// Closes any open picker overlay so it does not stay on screen under the portrait
			// menu.
			if (CurrentView != null) {
				CurrentView.setVisibility(View.INVISIBLE);
			}
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.parent:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_camera:
			// The directory is created before the camera is asked to write its file there.
			path = new File(Constant.sdPath);
			if (!path.exists()) {
				path.mkdirs();
			}

			try {
				// Picture names are millisecond timestamps. picPath and TEMP take the camera's file
				// only once the camera has written it (REQUEST_CAMERA).
				fileName = System.currentTimeMillis() + ".png";
				cameFile = new File(Constant.sdPath + fileName);
				Intent intentCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentCamera.putExtra("orientation", 0);
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameFile));
				startActivityForResult(intentCamera, REQUEST_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The menu closes whether or not the camera intent was started.
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo:
			selectPicture();

			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.rl_birthday:
			dismissInput();
			show(dialog_age);
			break;
		case R.id.rl_height:
			dismissInput();
			show(dialog_height);
			break;
		case R.id.rl_name:
			RoateName();
			break;
		case R.id.ll_man:
			sex = "1";
			iv_man.setSelected(true);
			iv_gril.setSelected(false);
			break;
		case R.id.ll_gril:
			sex = "2";
			iv_man.setSelected(false);
			iv_gril.setSelected(true);
			break;
		case R.id.rl_target:
			dismissInput();
			show(dialog_target);
			break;

		}
	}

	/**
	 * Below API 19 it uses ACTION_GET_CONTENT with request code 0; otherwise ACTION_OPEN_DOCUMENT
	 * with code 1, whose Uri onActivityResult converts to a file path before cropping.
	 */
	private void selectPicture() {
		Intent intent = new Intent();
		intent.setType("image/*"); // 开启Pictures画面Type设定为image
		if (Build.VERSION.SDK_INT < 19) // 判断Android的版本是4.4以下还是以上
		{
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 0); // 使用图库
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			startActivityForResult(intent, 1); // 使用图库
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so picPath and the portrait keep their previous
		// values.
		if (resultCode == Activity.RESULT_OK) {

			Uri uri;
			switch (requestCode) {
			// Gallery result on older versions: the returned Uri goes straight to the crop
			// activity. The crop is 1:1 and crop by crop pixels (200 by 200), and return-data asks
			// for the bitmap in the result extras.
			case 0:
				uri = data.getData();
				Intent innerIntent = new Intent("com.android.camera.action.CROP");
				innerIntent.setDataAndType(uri, "image/*");
				innerIntent.putExtra("crop", "true");
				// 设置宽高比例
				innerIntent.putExtra("aspectX", 1);
				innerIntent.putExtra("aspectY", 1);
				innerIntent.putExtra("outputX", crop);
				innerIntent.putExtra("outputY", crop);
				innerIntent.putExtra("return-data", true);
				innerIntent.putExtra("scale", true);
				startActivityForResult(innerIntent, INTENT_CROP);
				break;
			case 1:
				// document类型走这里，需要先取得该Uri对应的文件路径
				uri = data.getData();
				// CommonUtil resolves the document Uri to a file path, and a file Uri built from
				// it is handed to the crop activity.
				String thePath = CommonUtil.getInstance().getPath(context, uri);
				uri = Uri.fromFile(new File(thePath));

				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				// 设置宽高比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", crop);
				intent.putExtra("outputY", crop);
				intent.putExtra("return-data", true);
				intent.putExtra("scale", true);
				startActivityForResult(intent, INTENT_CROP);
				break;
			case REQUEST_CAMERA:
				Log.e(TAG, "camera");
				// picPath is what createRole uploads. The camera, PHOTO and crop steps each
				// overwrite it with their own new file. The name stored under TEMP is deleted
				// before the new one is recorded, so only the latest picture is kept.
				picPath = cameFile.getPath();
				MySharedPreferences msp2 = new MySharedPreferences(context);
				String temp2 = msp2.getInfo(msp2.TEMP);
				if (temp2 != null) {
					CommonUtil.deletePhotoAtPathAndName(Constant.sdPath, temp2);
				}
				msp2.setInfo(msp2.TEMP, cameFile.getName());
				// The crop of the camera shot comes back under PHOTO rather than INTENT_CROP, so
				// it is saved as PNG instead of JPEG.
				Intent intent2 = new Intent("com.android.camera.action.CROP");
				Uri uri2 = Uri.fromFile(cameFile);
				intent2.setDataAndType(uri2, "image/*");
				intent2.putExtra("crop", "true");
				intent2.putExtra("aspectX", 1);
				intent2.putExtra("aspectY", 1);
				intent2.putExtra("outputX", crop);
				intent2.putExtra("outputY", crop);
				intent2.putExtra("scale", true);
				intent2.putExtra("outputFormat", "JPEG");
				intent2.putExtra("noFaceDetection", true);
				intent2.putExtra("return-data", true);
				startActivityForResult(intent2, PHOTO);
				break;
			case PHOTO:
				// Handles the cropped camera image: a rounded copy from toRoundCorner is shown and
				// written as a new timestamp-named PNG. picPath moves to that PNG and TEMP is
				// updated, so the camera's original file is deleted through TEMP.
				Bitmap photo = data.getParcelableExtra("data");
				Bitmap b = CommonUtil.getInstance().toRoundCorner(photo, 100);
				iv_portrait.setImageBitmap(b);
				fileName = System.currentTimeMillis() + ".png";
				picPath = Constant.sdPath + fileName;
				localFile = new File(picPath);
				MySharedPreferences msp = new MySharedPreferences(context);
				String temp = msp.getInfo(msp.TEMP);
				if (temp != null) {
					CommonUtil.deletePhotoAtPathAndName(Constant.sdPath, temp);
				}
				msp.setInfo(msp.TEMP, fileName);
				try {
					FileOutputStream foutput = new FileOutputStream(localFile);
					b.compress(Bitmap.CompressFormat.PNG, 100, foutput);
					foutput.close();
				} catch (Exception e) {
				}

				break;
			case INTENT_CROP:
				// Handles the cropped gallery image: the rounded bitmap is shown, then saved as
				// JPEG by toLocalBitmap, which also moves picPath.
				Bitmap cropped = data.getParcelableExtra("data");
				Bitmap round = CommonUtil.getInstance().toRoundCorner(cropped, 100);
				iv_portrait.setImageBitmap(round);
				toLocalBitmap(round);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Saves a bitmap as a new JPEG named by the current millisecond time under Constant.sdPath. It
	 * points picPath at that file, deletes the file named under TEMP and records the new name
	 * there, so only the newest portrait file stays on disk.
	 */
	public void toLocalBitmap(Bitmap bitmap) {
		path = new File(Constant.sdPath);
		if (!path.exists()) {
			path.mkdirs();
		}
		fileName = System.currentTimeMillis() + ".jpg";
		picPath = Constant.sdPath + fileName;
		localFile = new File(picPath);
		MySharedPreferences msp = new MySharedPreferences(context);
		String temp = msp.getInfo(msp.TEMP);
		if (temp != null) {
			CommonUtil.deletePhotoAtPathAndName(Constant.sdPath, temp);
		}
		msp.setInfo(msp.TEMP, fileName);
		try {
			FileOutputStream foutput = new FileOutputStream(localFile);
			// JPEG quality 100; an IOException is only printed, and picPath still points at the
			// new name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
			foutput.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the height wheel with the range 150 to 190. Confirm reads the adapter item at the
	 * current index as the height string, closes the overlay and flips the height row; cancel only
	 * closes it.
	 */
	public void initWheelHeight(View mTimeView, TextView mText) {
		final AbWheelView wheelHeight = (AbWheelView) mTimeView
				.findViewById(R.id.wheelHeight);
		final Button okBtn = (Button) mTimeView.findViewById(R.id.bt_ok);
		final Button cancelBtn = (Button) mTimeView.findViewById(R.id.bt_cancle);
		wheelHeight.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.dialog_sele));
		AbWheelUtil.initWheelHeightPicker(wheelHeight, 150, 190);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = wheelHeight.getCurrentItem();
				height = wheelHeight.getAdapter().getItem(currentItem);
				dismiss(dialog_height);
				RoateHeigh();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(dialog_height);
			}
		});

	}
	/**
	 * Fills the age wheel with 15 to 80. The chosen item is stored in birthday, so submit sends
	 * this age value, and the row shows it followed by 岁.
	 */
	public void initWheelAge(View mTimeView, TextView mText) {
		final AbWheelView wheelAge = (AbWheelView) mTimeView
				.findViewById(R.id.wheel_age);
		final Button okBtn = (Button) mTimeView.findViewById(R.id.bt_ok);
		final Button cancelBtn = (Button) mTimeView.findViewById(R.id.bt_cancle);
		wheelAge.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.dialog_sele));
		AbWheelUtil.initWheelAgePicker(wheelAge, 15, 80);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = wheelAge.getCurrentItem();
				birthday = wheelAge.getAdapter().getItem(currentItem);
				dismiss(dialog_age);
				RoateBirth();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(dialog_age);
			}
		});

	}
	/**
	 * Fills the target weight wheel with 0 to 200; the chosen item goes into target and is shown
	 * followed by kg.
	 */
	public void initWheelTarget(View mTimeView, TextView mText) {
		final AbWheelView wheelTarget = (AbWheelView) mTimeView
				.findViewById(R.id.wheeltarget);
		final Button okBtn = (Button) mTimeView.findViewById(R.id.bt_ok);
		final Button cancelBtn = (Button) mTimeView.findViewById(R.id.bt_cancle);
		wheelTarget.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.dialog_sele));
		AbWheelUtil.initWheelWeightPicker(wheelTarget, 0, 200);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = wheelTarget.getCurrentItem();
				target = wheelTarget.getAdapter().getItem(currentItem);
				dismiss(dialog_target);
				RoateTarget();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(dialog_target);
			}
		});

	}

	/**
	 * Raises the height flag, then flips the row about its centre. For a 600 by 120 pixel row the
	 * pivot is (300, 60). FillAfter keeps the rotated end state after the animation finishes.
	 */
	private void RoateHeigh() {
		enableRefreshHeigh = true;
		final float centerX = rl_height.getWidth() / 2.0f;
		final float centerY = rl_height.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			rl_height.startAnimation(rotateAnim);
		}
	}
	/**
	 * Same flip as RoateHeigh, applied to the age row.
	 */
	private void RoateBirth() {
		enableRefreshBirth = true;
		final float centerX = rl_birthday.getWidth() / 2.0f;
		final float centerY = rl_birthday.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			rl_birthday.startAnimation(rotateAnim);
		}
	}
	/**
	 * Same flip for the name row; the halfway callback shows the edit box and opens the keyboard
	 * instead of showing a value.
	 */
	private void RoateName() {
		enableRefreshName = true;
		final float centerX = rl_name.getWidth() / 2.0f;
		final float centerY = rl_name.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			rl_name.startAnimation(rotateAnim);
		}
	}

	/**
	 * Same flip as RoateHeigh, applied to the target weight row.
	 */
	private void RoateTarget() {
		enableRefreshTarget = true;
		final float centerX = rl_target.getWidth() / 2.0f;
		final float centerY = rl_target.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			rl_target.startAnimation(rotateAnim);
		}
	}

	/**
	 * Called with animation progress from 0 to 1. The first call above 0.5 for a raised flag hides
	 * the row's icon, shows the value with its unit (height "170" becomes "170cm") and clears the
	 * flag. All four flags are tested on every call.
	 */
	@Override
	public void interpolatedTime(float interpolatedTime) {
		if (enableRefreshHeigh && interpolatedTime > 0.5f) {
			iv_height.setVisibility(View.INVISIBLE);
			tv_height.setVisibility(View.VISIBLE);
			tv_height.setText(height + "cm");
			enableRefreshHeigh = false;
		}
		if (enableRefreshBirth && interpolatedTime > 0.5f) {
			iv_birthday.setVisibility(View.INVISIBLE);
			tv_birthday.setVisibility(View.VISIBLE);
			tv_birthday.setText(birthday + "岁");
			enableRefreshBirth = false;
		}
		if (enableRefreshName && interpolatedTime > 0.5f) {
			iv_name.setVisibility(View.INVISIBLE);
			et_name.setVisibility(View.VISIBLE);
			enableRefreshName = false;
			// Focus goes to the name box before the keyboard toggle so typing lands there.
			et_name.requestFocus();
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (enableRefreshTarget && interpolatedTime > 0.5f) {
			iv_target.setVisibility(View.INVISIBLE);
			tv_target.setVisibility(View.VISIBLE);
			tv_target.setText(target + "kg");
			enableRefreshTarget = false;
		}
	}
	/**
	 * Hides the previous overlay only when it is a different view, animates the new one in and
	 * records it as CurrentView.
	 */
	private void show(View v) {
		if (CurrentView != null && CurrentView != v) {
			CurrentView.setVisibility(View.INVISIBLE);
		}
		AnimationUtil.showAnimation(v);
		v.setVisibility(View.VISIBLE);
		CurrentView = v;
	}
	/**
	 * CurrentView is left pointing at the hidden view; a later show() just hides it again.
	 */
	private void dismiss(View v) {
		AnimationUtil.backAnimation(v);
		v.setVisibility(View.INVISIBLE);
	}
	/**
	 * 隐藏软键盘
	 */
	private void dismissInput() {
		// The keyboard is hidden only when some view holds focus, since its window token is
		// needed.
		if (((AddUserActivity) context).getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) ((AddUserActivity) context)
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((AddUserActivity) context)
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Back finishes the screen when roles exist. Otherwise it goes through exit() and needs a
	 * second press. False is returned in both cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MyApp.getInstance().roleList == null
					|| MyApp.getInstance().roleList.size() == 0) {
				exit();
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The first call sets isExit, shows a hint and posts message 0 to arrive after 2000 ms. A
	 * second call before that message arrives finishes the activity and ends the process.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();

			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);

		}

	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:// 取消退出应用程序

				isExit = false;
				break;
			case ADDROLE:
				// msg.obj holds the result code as a String: "1" means created, "-2" shows an
				// already-created toast, and any other code gets no feedback.
				String code = (String) msg.obj;
				if ("1".equals(code)) {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(getApplicationContext(), "创建成功", 0).show();
					// When roleList holds exactly one entry here, NewMainActivity is started
					// before this screen closes; otherwise the screen only returns RESULT_OK.
					if (MyApp.getInstance().roleList.size() == 1) {
						Intent intent = new Intent(AddUserActivity.this,
								NewMainActivity.class);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else if ("-2".equals(code)) {
					Toast.makeText(context, "该角色已经创建", 0).show();
				}
				break;

			default:
				break;
			}

		}

	};

	Uri uri = null;
	Bitmap bitmap = null;
	/**
	 * Output width and height in pixels requested from every crop intent.
	 */
	int crop = 200;
}
