/*
 * Shows and edits the profile of the role selected in MyApp (avatar, sex, nickname, age, height,
 * target weight) and sends the edited values to the server. onCreate calls findView, then init:
 * init loads the role from the shared roleList at currentPos, fills the views and builds the
 * avatar popup and the three picker panels. Each confirmed picker value is written to a field,
 * then a flip animation runs, and its interpolatedTime callback swaps the placeholder icon for the
 * value text past the halfway point. The avatar path goes camera or gallery, then a crop activity,
 * then a rounded bitmap saved under Constant.sdPath, with picPath set for upload. bt_ok validates
 * the fields and calls DataRequest.updateRole, whose reply arrives on mHandler.
 */
package com.rallemex.weight.ui;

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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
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
import com.rallemex.weight.R;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.AnimationUtil;
import com.rallemex.weight.util.CommonUtil;
import com.rallemex.weight.util.HorizontalActivity;
import com.rallemex.weight.util.ImageLoader;
import com.rallemex.weight.util.MySharedPreferences;
import com.rallemex.weight.util.RotateAnimation;
import com.rallemex.weight.view.CircularProgress;
import com.rallemex.weight.wheel.AbWheelUtil;
import com.rallemex.weight.wheel.AbWheelView;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @类说明 用户信息界面
 */
public class UserInfoActivity extends HorizontalActivity implements View.OnClickListener,
        RotateAnimation.InterpolatedTimeListener {
    private String TAG = "UserInfoActivity";
    private View parentView;
    private RelativeLayout rl_parent;
    private InputMethodManager inputMethodManager;
    private ImageView iv_back;//返回
    private Button bt_ok;//确定
    protected static final int UPLOADIMG = 17;//上传头像
    /**
     * Message "what" code passed to DataRequest.updateRole and matched in mHandler to recognise
     * the update reply.
     */
    protected static final int UPDATEROLEINFO = 18;//修改角色信息
    // 头像
    private ImageView iv_portrait;//头像
    /**
     * Timestamp-based file name, overwritten each time a camera shot, cropped photo or saved
     * bitmap is given a new file.
     */
    private String fileName;
    /**
     * File the camera is told to write into; the REQUEST_CAMERA result reads its path and name
     * from here, so it must survive until the camera returns.
     */
    private File cameFile;
    /**
     * Local file of the latest cropped or saved avatar; its path is also held in picPath.
     */
    private File localFile;
    // 性别选择
    private LinearLayout ll_sex;
    private LinearLayout ll_man, ll_gril;
    private ImageView iv_man, iv_gril;
    /**
     * "1" means male; init and the sex rows treat every other value as female.
     */
    private String sex = "2";// 1男2女
    // 昵称
    private LinearLayout ll_name;
    private RelativeLayout rl_name;
    private ImageView iv_name;
    private EditText et_name;
    // 生日
    private LinearLayout ll_birthday;
    private RelativeLayout rl_birthday;
    private ImageView iv_birthday;
    private TextView tv_birthday;
    private View dialog_birthday;
    // 身高
    private LinearLayout ll_height;
    private RelativeLayout rl_height;
    private ImageView iv_height;
    private TextView tv_height;
    private View dialog_height;
    // 体重
    private LinearLayout ll_target;
    private RelativeLayout rl_target;
    private ImageView iv_target;
    private TextView tv_target;
    private View dialog_target;

    // 小窗口
    private LinearLayout ll_popup;
    /**
     * Slide-in panel holding the age wheel, shown by the birthday row.
     */
    private View dialog_age;
    private Context context;
    //是否刷新身高，生日，体重
    private Boolean enableRefreshHeigh = false, enableRefreshBirth = false, enableRefreshName = false, enableRefreshTarget = false;
    private PopupWindow pop = null;
    // 当前角色ID、名称、年龄、身高、体重、头像
    private String rid, birthday, height, target, picPath, pic, name;
    /**
     * Last picker panel opened by show(); it is hidden when another panel or the avatar popup
     * opens. dismiss() does not reset it.
     */
    private View CurrentView;
    /**
     * Spinner shown while the update request runs and hidden by mHandler on any reply.
     */
    private CircularProgress progress;
    /**
     * Index into roleList; copied from MyApp in findView, so findView must run before init reads
     * the role.
     */
    private int position;//当前角色位置
    private List<User> roleList;//角色列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_userinfo, null);
        setContentView(parentView);
        context = this;
        // findView must come first: init uses the views it finds and the position it copies.
        findView();
        init();
    }

    /**
     * Reads the current role into the string fields, then shows each value or, when it is empty,
     * the placeholder icon, and finally builds the avatar popup and the three pickers.
     */
    private void init() {
        View view = getLayoutInflater().inflate(R.layout.item_popwindows, null);
        roleList = MyApp.getInstance().roleList;
        // The role is looked up by the position copied in findView; the list is shared through the
        // MyApp instance.
        User role = roleList.get(position);
        rid = role.roleid;
        if (role != null) {
            pic = role.pic;
            name = role.name;
            birthday = role.birthday;
            height = role.height;
            sex = role.sex;
            target = role.weight;
        }
        // The remote avatar is only loaded when a URL exists; clearing the background removes the
        // default picture behind it.
        if (!TextUtils.isEmpty(pic)) {
            iv_portrait.setBackgroundResource(0);
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.DisplayImage(pic, iv_portrait, false);
        }
        // An empty name leaves the editor at its layout visibility and shows the placeholder; a
        // non-empty name hides the placeholder and fills the editor.
        if (TextUtils.isEmpty(name)) {
            iv_name.setVisibility(View.VISIBLE);
        } else {
            iv_name.setVisibility(View.INVISIBLE);
            et_name.setVisibility(View.VISIBLE);
            et_name.setText(name);
        }
        if (TextUtils.isEmpty(birthday)) {
            iv_birthday.setVisibility(View.VISIBLE);
        } else {
            //将birthday这个日期改成对应的年龄 begin
            if (birthday.length() > 2) {
                String year0 = birthday.substring(0, 4);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                Date curDate = new Date(System.currentTimeMillis());
                String year1 = simpleDateFormat.format(curDate);
                birthday = (Integer.parseInt(year1) - Integer.parseInt(year0)) + "";
            }
            //将birthday这个日期改成对应的年龄 end
            iv_birthday.setVisibility(View.INVISIBLE);
            // Displays the age with the 岁 suffix; the field itself keeps only the number.
            tv_birthday.setText(birthday + "岁");
            tv_birthday.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(height)) {
            iv_height.setVisibility(View.VISIBLE);
        } else {
            iv_height.setVisibility(View.INVISIBLE);
            tv_height.setText(height + "cm");
            tv_height.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(target)) {
            iv_target.setVisibility(View.VISIBLE);
        } else {
            iv_target.setVisibility(View.INVISIBLE);
            tv_target.setText(target + "kg");
            tv_target.setVisibility(View.VISIBLE);
        }
        // Restores the sex selector; any value other than "1" selects the female row.
        if ("1".equals(sex)) {
            iv_man.setSelected(true);
            iv_gril.setSelected(false);
        } else {
            iv_man.setSelected(false);
            iv_gril.setSelected(true);
        }
        // 弹出头像选择
        pop = new PopupWindow(context);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        // The popup's root layout is registered too, so a tap on its empty area reaches onClick as
        // R.id.parent and closes it.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt_cancle = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(this);
        bt_camera.setOnClickListener(this);
        bt_photo.setOnClickListener(this);
        bt_cancle.setOnClickListener(this);
        // 初始化轮播数据
        initWheelHeight(dialog_height, tv_height);
        initWheelAge(dialog_age, tv_birthday);
        initWheelTarget(dialog_target, tv_target);
    }

    /**
     * Looks up every view once, copies the current role position and registers this activity as
     * click listener for the rows, buttons and sex options.
     */
    private void findView() {
        position = MyApp.getInstance().currentPos;
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_man = (LinearLayout) ll_sex.findViewById(R.id.ll_man);
        ll_gril = (LinearLayout) ll_sex.findViewById(R.id.ll_gril);
        iv_man = (ImageView) ll_sex.findViewById(R.id.iv_man);
        iv_gril = (ImageView) ll_sex.findViewById(R.id.iv_gril);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        rl_name = (RelativeLayout) ll_name.findViewById(R.id.rl_name);
        iv_name = (ImageView) ll_name.findViewById(R.id.iv_name);
        et_name = (EditText) ll_name.findViewById(R.id.et_name);
        et_name.setEnabled(true);
        et_name.setFocusable(true);
        ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        rl_birthday = (RelativeLayout) ll_birthday.findViewById(R.id.rl_birthday);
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
        // The three picker panels live in the activity layout itself and are only toggled visible
        // or invisible by show and dismiss.
        dialog_height = (View) findViewById(R.id.dialog_height);
        progress = (CircularProgress) findViewById(R.id.progress);
        dialog_age = (View) findViewById(R.id.dialog_age);
        dialog_target = (View) findViewById(R.id.dialog_target);
        // 设置监听事件
        iv_back.setOnClickListener(this);
        iv_portrait.setOnClickListener(this);
        ll_man.setOnClickListener(this);
        ll_gril.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_target.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    /**
     * Single dispatcher for clicks on the activity views and on the avatar popup buttons, told
     * apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 退出用户信息页面
                this.finish();
                break;
            case R.id.bt_ok:// 保持修改内容并更新服务器
                updateRole();
                break;
            case R.id.iv_portrait:// 点击头像，更换头像
                // An open picker panel is hidden first so it does not stay on screen under the
                // avatar popup.
                if (CurrentView != null) {
                    CurrentView.setVisibility(View.INVISIBLE);
                }
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_translate_in);
                ll_popup.startAnimation(animation);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.parent:// 关闭pop
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_camera:// 拍照
                // Makes sure the avatar directory exists before the camera is asked to write into
                // it.
                path = new File(Constant.sdPath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                try {
                    // 照片的命名，目标文件夹下，以当前时间数字串为名称
                    fileName = System.currentTimeMillis() + ".png";// png图片  jpg没有透明通道
                    // picPath and TEMP take this file only once the camera has written it.
                    cameFile = new File(Constant.sdPath + fileName);
                    // 启动相机程序
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to cameFile; the
                    // REQUEST_CAMERA branch then reads that file rather than the result intent.
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameFile));
                    startActivityForResult(intentCamera, REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_Photo:// 从相册中选择
                selectPicture();
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_cancel:// 取消
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.rl_birthday:// 选择年龄
                // The keyboard is hidden before a picker panel slides in so the panel is not
                // covered.
                dismissInput();
                show(dialog_age);
                break;
            case R.id.rl_height:// 选择身高
                dismissInput();
                show(dialog_height);
                break;
            case R.id.rl_name:// 输入昵称
                // Flips the name row; interpolatedTime then reveals the editor and brings up the
                // keyboard.
                RoateName();
                break;
            case R.id.ll_man:// 男
                // The choice is stored at once but only reaches the server when bt_ok triggers
                // updateRole.
                sex = "1";
                iv_man.setSelected(true);
                iv_gril.setSelected(false);
                break;
            case R.id.ll_gril:// 女
                sex = "2";
                iv_man.setSelected(false);
                iv_gril.setSelected(true);
                break;
            case R.id.rl_target:// 选择目标体重
                dismissInput();
                show(dialog_target);

                break;

            default:
                break;
        }
    }

    /**
     * 角色信息修改
     */
    private void updateRole() {
        // The name is read from the editor at save time and trimmed, so whitespace-only input
        // counts as empty; the other fields were already set by init or the pickers.
        name = et_name.getText().toString().trim();
        // Checks run in order name, age, height, target weight; the first empty one shows its
        // toast and stops the save.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(birthday)) {
            Toast.makeText(getApplicationContext(), "生日不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(height)) {
            Toast.makeText(getApplicationContext(), "身高不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(target)) {
            Toast.makeText(getApplicationContext(), "请填写目标体重", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The spinner stays visible until mHandler receives any message.
            progress.setVisibility(View.VISIBLE);
            Log.e(TAG, "birthday= " + birthday);
            // pic is the role's existing avatar URL, and picPath is the local file of a new
            // avatar, null if none was taken in this session; the reply comes back on mHandler
            // with what = UPDATEROLEINFO.
            DataRequest.getInstance().updateRole(pic, picPath, sex, name, birthday, height,
                    target, rid, mHandler, UPDATEROLEINFO);
        }
    }

    // 选择相册
    private void selectPicture() {
        // Below API 19 uses ACTION_GET_CONTENT with request code 0, from 19 on
        // ACTION_OPEN_DOCUMENT with code 1; onActivityResult uses the code to know whether the
        // returned Uri must first be resolved to a file path.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 0);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * These fields are shadowed inside onActivityResult by locals of the same names; the bitmap
     * field is what saveBitmap compresses.
     */
    Uri uri = null;
    Bitmap bitmap = null;
    /**
     * Crop output size in pixels, used for both outputX and outputY, so every crop returns a 200
     * by 200 square.
     */
    int crop = 200;
    /**
     * Avatar directory under Constant.sdPath, recreated if missing before each save or camera
     * shot.
     */
    private File path;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    /* 此处的用于判断接收的Activity是不是你想要的那个 */
                    // 直接裁剪选择的照片
                    Uri uri = data.getData();
                    // 启动裁剪程序
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // Square 1:1 crop at crop by crop pixels; return-data asks the crop activity
                    // to put the bitmap in the "data" extra, which the INTENT_CROP branch reads.
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", crop);
                    intent.putExtra("outputY", crop);
                    intent.putExtra("return-data", true);
                    intent.putExtra("scale", true);//黑边
                    startActivityForResult(intent, INTENT_CROP);
                    break;
                case 1:
                    // 直接裁剪选择的照片  版本大于19特殊处理
                    Uri uri1 = data.getData();
                    // 判断uri的文件路径
                    String thePath = CommonUtil.getInstance().getPath(context, uri1);
                    // The document Uri returned from API 19 on is turned into a file path by
                    // CommonUtil.getPath and wrapped in a file Uri before being handed to the crop
                    // activity.
                    uri1 = Uri.fromFile(new File(thePath));
                    // 启动裁剪程序
                    Intent intent1 = new Intent("com.android.camera.action.CROP");
                    intent1.setDataAndType(uri1, "image/*");
                    intent1.putExtra("crop", "true");
                    intent1.putExtra("aspectX", 1);
                    intent1.putExtra("aspectY", 1);
                    intent1.putExtra("outputX", crop);
                    intent1.putExtra("outputY", crop);
                    intent1.putExtra("return-data", true);
                    intent1.putExtra("scale", true);//黑边
                    startActivityForResult(intent1, INTENT_CROP);
                    break;
                case REQUEST_CAMERA:
                    Log.e(TAG, "camera");
                    // Until the crop returns, picPath points at the full-size camera file.
                    picPath = cameFile.getPath();
                    // 以防出现内存过大，删除上一张图片是否为空，不为空删除
                    MySharedPreferences msp2 = new MySharedPreferences(context);
                    // TEMP holds the name of the last avatar file written in sdPath; that file is
                    // deleted before a new one is recorded, so at most one leftover image stays on
                    // disk.
                    String temp2 = msp2.getInfo(msp2.TEMP);
                    if (temp2 != null) {
                        CommonUtil.deletePhotoAtPathAndName(Constant.sdPath, temp2);
                    }
                    msp2.setInfo(msp2.TEMP, cameFile.getName());
                    // 调起裁剪程序
                    Intent intent2 = new Intent("com.android.camera.action.CROP");
                    intent2.setDataAndType(Uri.fromFile(cameFile), "image/*");
                    intent2.putExtra("crop", "true");
                    // 裁剪框比例
                    intent2.putExtra("aspectX", 1);
                    intent2.putExtra("aspectY", 1);
                    // 输出图片大小
                    intent2.putExtra("outputX", crop);
                    intent2.putExtra("outputY", crop);
                    intent2.putExtra("outputFormat", "JPEG");// 图片格式
                    intent2.putExtra("noFaceDetection", true);// 关闭人脸识别
                    intent2.putExtra("return-data", true);
                    startActivityForResult(intent2, PHOTO);
                    break;
                case INTENT_CROP:
                    // 获取返回数据
                    Bitmap bitmap = data.getParcelableExtra("data");
                    // The radius 100 is half of the 200 pixel crop size, which the code marks as
                    // giving a round avatar.
                    bitmap = CommonUtil.getInstance().toRoundCorner(bitmap, 100);// 圆形
                    iv_portrait.setImageBitmap(bitmap);
                    // Writes the cropped bitmap to a new JPEG file and points picPath at it for
                    // the upload.
                    toLocalBitmap(bitmap);
                    break;
                case PHOTO:
                    Bitmap photo = data.getParcelableExtra("data");
                    photo = CommonUtil.getInstance().toRoundCorner(photo, 100);// 圆形
                    iv_portrait.setImageBitmap(photo);// 显示剪切之后的图片
                    // The cropped camera photo gets a new PNG name; TEMP still names the raw
                    // camera file recorded in the REQUEST_CAMERA branch, so that raw file is
                    // deleted here and the new PNG is recorded instead.
                    fileName = System.currentTimeMillis() + ".png";
                    picPath = Constant.sdPath + fileName;
                    localFile = new File(picPath);
                    MySharedPreferences msp = new MySharedPreferences(context);
                    String temp = msp.getInfo(msp.TEMP);
                    if (temp != null) {
                        CommonUtil.deletePhotoAtPathAndName(Constant.sdPath, temp);
                    }
                    msp.setInfo(msp.TEMP, fileName);
                    // Exceptions from writing are caught with no action, and picPath has already
                    // been set to the new file.
                    try {
                        FileOutputStream foutput = new FileOutputStream(localFile);
                        photo.compress(Bitmap.CompressFormat.PNG, 100, foutput);
                        foutput.close();
                    } catch (Exception e) {

                    }

                    break;
            }
        }
    }

    /**
     * 将传递过来的位图写入相应的文件
     *
     * @param bitmap 此参数为传递过来的， 需要写入相册的位图
     */
    public void toLocalBitmap(Bitmap bitmap) {
        // Saves a bitmap as a timestamped JPEG at quality 100 in sdPath, deletes the file named by
        // TEMP, records the new name there and sets picPath for updateRole.
        path = new File(Constant.sdPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        fileName = System.currentTimeMillis() + ".jpg"; //当前文件命名
        picPath = Constant.sdPath + fileName;//组成新的文件路径
        localFile = new File(picPath);
        // 判断删除上一张图片是否存在，是否为空，存在删除
        MySharedPreferences msp = new MySharedPreferences(context);
        String temp = msp.getInfo(msp.TEMP);
        if (temp != null) {
            CommonUtil.deletePhotoAtPathAndName(Constant.sdPath, temp);
        }
        msp.setInfo(msp.TEMP, fileName);
        try {
            FileOutputStream foutput = new FileOutputStream(localFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);// 设置格式，质量，输出流
            foutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将成员位图写入相应的文件
     */
    private void saveBitmap() {
        // Same flow as toLocalBitmap but for the bitmap field and as PNG; here the file is written
        // before the previous TEMP file is deleted, and CommonUtil.getimage is then called on the
        // new path.
        path = new File(Constant.sdPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        fileName = System.currentTimeMillis() + ".png"; //当前文件命名
        picPath = Constant.sdPath + fileName;//组成新的文件路径
        localFile = new File(picPath);
        try {
            FileOutputStream foutput = new FileOutputStream(localFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);// 设置格式，质量，输出流
            foutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 判断删除上一张图片是否存在，是否为空，存在删除
        MySharedPreferences msp = new MySharedPreferences(context);
        String temp = msp.getInfo(msp.TEMP);
        if (temp != null) {
            CommonUtil.deletePhotoAtPathAndName(Constant.sdPath, temp);
        }
        msp.setInfo(msp.TEMP, fileName);
        CommonUtil.getInstance().getimage(picPath);
    }

    //初始化轮播设置，“身高”
    public void initWheelHeight(View mTimeView, TextView mText) {

        // Sets up the height wheel for 150 to 190 and wires its buttons; the mText argument is not
        // read by this method.
        final AbWheelView wheelHeight = (AbWheelView) mTimeView.findViewById(R.id.wheelHeight);
        // 确定
        Button okBtn = (Button) mTimeView.findViewById(R.id.bt_ok);
        // 取消
        Button cancelBtn = (Button) mTimeView.findViewById(R.id.bt_cancle);
        //滚轮背景
        wheelHeight.setCenterSelectDrawable(getResources().getDrawable(R.drawable.dialog_sele));
        //设置轮播范围
        AbWheelUtil.initWheelHeightPicker(wheelHeight, 150, 190);

        // Finds the wheel index of the stored height by offset from 150; for example a height of
        // "170" selects item 20. Values outside the loop range leave the wheel at its default.
        if (!TextUtils.isEmpty(height)) {
            for (int i = 150; i < 190; i++) {
                if (i == Integer.parseInt(height)) {
                    wheelHeight.setCurrentItem(i - 150);
                    break;
                }
            }
        }

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取适配器
                int currentItem = wheelHeight.getCurrentItem();
                // The selected adapter item string becomes the height field, which both the row
                // text and updateRole use.
                height = wheelHeight.getAdapter().getItem(currentItem);
                dismiss(dialog_height);
                // The flip animation drives interpolatedTime, which writes the new height into the
                // row.
                RoateHeigh();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancelling only hides the panel; height keeps its previous value.
                dismiss(dialog_height);
            }
        });
    }

    //初始化轮播设置,“年龄”
    public void initWheelAge(View mTimeView, TextView mText) {

        // Sets up the age wheel for 15 to 80 and wires its buttons; birthday must already hold an
        // age, not a date, for the preselection to parse it.
        final AbWheelView wheelAge = (AbWheelView) mTimeView.findViewById(R.id.wheel_age);
        // 确定
        Button okBtn = (Button) mTimeView.findViewById(R.id.bt_ok);
        // 取消
        Button cancelBtn = (Button) mTimeView.findViewById(R.id.bt_cancle);
        //滚轮背景
        wheelAge.setCenterSelectDrawable(getResources().getDrawable(R.drawable.dialog_sele));
        //设置轮播范围
        AbWheelUtil.initWheelAgePicker(wheelAge, 15, 80);

        if (!TextUtils.isEmpty(birthday)) {
            // The index is the age minus 15; for example an age of "30" selects item 15.
            for (int i = 15; i < 80; i++) {
                if (i == Integer.parseInt(birthday)) {
                    wheelAge.setCurrentItem(i - 15);
                    break;
                }
            }
        }

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = wheelAge.getCurrentItem();
                // The chosen age replaces birthday, so the value sent to the server is the age
                // string.
                birthday = wheelAge.getAdapter().getItem(currentItem);
                dismiss(dialog_age);
                RoateBirth();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss(dialog_age);
            }
        });
    }

    //初始化轮播设置,”体重“
    public void initWheelTarget(View mTimeView, TextView mText) {

        final AbWheelView wheelTarget = (AbWheelView) mTimeView.findViewById(R.id.wheeltarget);
        // 确定
        Button okBtn = (Button) mTimeView.findViewById(R.id.bt_ok);
        // 取消
        Button cancelBtn = (Button) mTimeView.findViewById(R.id.bt_cancle);
        //滚轮背景
        wheelTarget.setCenterSelectDrawable(getResources().getDrawable(R.drawable.dialog_sele));
        // Target weight wheel with range 0 to 200.
        AbWheelUtil.initWheelWeightPicker(wheelTarget, 0, 200);
        if (!TextUtils.isEmpty(target)) {
            // The parsed target is used directly as the wheel index, so a target of "60" selects
            // item 60, matching a range that begins at 0.
            int pos = Integer.parseInt(target);
            wheelTarget.setCurrentItem(pos);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = wheelTarget.getCurrentItem();
                // The selected item string becomes target, later shown with "kg" and sent by
                // updateRole.
                target = wheelTarget.getAdapter().getItem(currentItem);
                dismiss(dialog_target);
                RoateTarget();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss(dialog_target);
            }
        });
    }

    /**
     * Sets the height refresh flag, then flips rl_height around its centre; the activity is the
     * listener, so interpolatedTime applies the new value mid-flip, and fillAfter keeps the end
     * state.
     */
    private void RoateHeigh() {
        enableRefreshHeigh = true;
        float centerX = rl_height.getWidth() / 2.0f;
        float centerY = rl_height.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
        if (null != rotateAnim) {
            rotateAnim.setInterpolatedTimeListener(UserInfoActivity.this);
            rotateAnim.setFillAfter(true);
            rl_height.startAnimation(rotateAnim);
        }
    }

    /**
     * Same as RoateHeigh for the target weight row.
     */
    private void RoateTarget() {
        enableRefreshTarget = true;
        float centerX = rl_target.getWidth() / 2.0f;
        float centerY = rl_target.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
        if (null != rotateAnim) {
            rotateAnim.setInterpolatedTimeListener(UserInfoActivity.this);
            rotateAnim.setFillAfter(true);
            rl_target.startAnimation(rotateAnim);
        }
    }

    /**
     * Same as RoateHeigh for the age row.
     */
    private void RoateBirth() {
        enableRefreshBirth = true;
        float centerX = rl_birthday.getWidth() / 2.0f;
        float centerY = rl_birthday.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
        if (null != rotateAnim) {
            rotateAnim.setInterpolatedTimeListener(UserInfoActivity.this);
            rotateAnim.setFillAfter(true);
            rl_birthday.startAnimation(rotateAnim);
        }
    }

    /**
     * Same as RoateHeigh for the name row; at mid-flip the callback shows the editor instead of
     * setting text.
     */
    private void RoateName() {
        enableRefreshName = true;
        float centerX = rl_name.getWidth() / 2.0f;
        float centerY = rl_name.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, true);
        if (null != rotateAnim) {
            rotateAnim.setInterpolatedTimeListener(UserInfoActivity.this);
            rotateAnim.setFillAfter(true);
            rl_name.startAnimation(rotateAnim);
        }
    }

    /**
     * Called as each flip animation advances; every flag is checked on its own, and the first
     * frame past 0.5 swaps the placeholder for the value and clears the flag, so the swap happens
     * once per flip.
     */
    @Override
    public void interpolatedTime(float interpolatedTime) {
        if (enableRefreshHeigh == true && interpolatedTime > 0.5) {
            iv_height.setVisibility(View.INVISIBLE);
            tv_height.setVisibility(View.VISIBLE);
            tv_height.setText(height + "cm");
            enableRefreshHeigh = false;
        }
        if (enableRefreshBirth == true && interpolatedTime > 0.5) {
            iv_birthday.setVisibility(View.INVISIBLE);
            tv_birthday.setVisibility(View.VISIBLE);
            tv_birthday.setText(birthday + "岁");
            enableRefreshBirth = false;
        }
        if (enableRefreshName == true && interpolatedTime > 0.5) {
            iv_name.setVisibility(View.INVISIBLE);
            et_name.setVisibility(View.VISIBLE);
            enableRefreshName = false;
            // Only the name row takes focus and toggles the soft keyboard so the user can type
            // right away.
            et_name.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (enableRefreshTarget == true && interpolatedTime > 0.5) {
            iv_target.setVisibility(View.INVISIBLE);
            tv_target.setVisibility(View.VISIBLE);
            tv_target.setText(target + "kg");
            enableRefreshTarget = false;
        }
    }

    /**
     * 显示动画
     */
    private void show(View v) {
        // Hides the previously shown panel only if it is a different one; showing the same panel
        // again just replays the animation.
        if (CurrentView != null && CurrentView != v) {
            CurrentView.setVisibility(View.INVISIBLE);
        }
        AnimationUtil.showAnimation(v);
        v.setVisibility(View.VISIBLE);
        CurrentView = v;
    }

    /**
     * 隐藏动画
     */
    private void dismiss(View v) {
        // The panel is hidden after starting the back animation.
        AnimationUtil.backAnimation(v);
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * 当前显示控件的的时候，消失输入法
     */
    private void dismissInput() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            // 获取输入法管理器对象
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // 隐藏输入法
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //handler  用于处理消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is hidden first, whatever the message type.
            progress.setVisibility(View.GONE);
            switch (msg.what) {
                // REQUEST_ERROR carries an error text in obj, which is shown directly.
                case DataRequest.REQUEST_ERROR:
                    String error = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    break;
                case UPDATEROLEINFO:
                    String ret = (String) msg.obj;
                    // The reply string "1" means success: a broadcast with action
                    // "userInfoActivity" goes out, the screen closes and a success toast is shown.
                    // Any other reply only shows the failure toast.
                    if ("1".equals(ret)) {
                        Intent intent = new Intent();
                        intent.setAction("userInfoActivity");
                        sendBroadcast(intent);
                        finish();
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Request codes must stay distinct because onActivityResult switches on them: 0 and 1 are the
     * gallery picks, 21 the camera, 23 the crop of a camera shot, 1074 the crop of a gallery pick.
     */
    private static final int PHOTO = 23;// 裁剪相机照片
    protected static final int REQUEST_CAMERA = 21;// 相机请求码
    protected static final int REQUEST_PHOTO = 22;// 相册请求码
    private static final int INTENT_CROP = 1074;// 裁剪
}
