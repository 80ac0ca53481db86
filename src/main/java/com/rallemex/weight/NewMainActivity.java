/*
 * Runs the main weighing screen. Scale frames reach WeightBthCallBack on the Bluetooth service's
 * thread and go through mHandler to DealWithData on the main thread, which shows weight and BMI,
 * uploads the reading and animates the score ring. DataRequest replies come back through the same
 * mHandler by their what codes: GETRECORD fills the paged history list, GETDATA redraws the month
 * chart and UPLOAD_WEIGHT reloads the first page. The methods share roleId, pageIndex, year and
 * month, plus MyApp's role list, currentPos and lastWei. onResume binds the service and registers
 * the GATT receiver and onPause releases both, while the role receiver lives from onCreate to
 * onDestroy.
 */
package com.rallemex.weight;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallemex.weight.adapter.NewRecordAdapter;
import com.rallemex.weight.bean.RecordResult;
import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.lib.BleCommThread;
import com.rallemex.weight.lib.BthCommService;
import com.rallemex.weight.lib.DataUtil;
import com.rallemex.weight.lib.IBthMsgCallback;
import com.rallemex.weight.ui.LeftFragment;
import com.rallemex.weight.ui.RightFragment;
import com.rallemex.weight.util.CommonUtil;
import com.rallemex.weight.util.CountUtil;
import com.rallemex.weight.util.ImageLoader;
import com.rallemex.weight.util.LogUtil;
import com.rallemex.weight.util.ShareUtil;
import com.rallemex.weight.view.DiagramView;
import com.rallemex.weight.view.MyCircleView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewMainActivity extends SlidingFragmentActivity implements LeftFragment.SLMenuListOnItemClickListener,
        View.OnClickListener {

    private static boolean isExit = false;
    /**
     * This value and GETRECORD, UPLOAD_WEIGHT, GETDATA, INIT_BHT_FAILE and
     * DataRequest.REQUEST_ERROR are case labels in one switch in mHandler, so they must stay
     * distinct.
     */
    private static final int RECRIVE_WEIGHT_DATA = 18;
    private SlidingMenu mSlidingMenu;
    protected static final int GETRECORD = 17;
    private ImageButton ib_left;
    private ImageView iv_right;

    private static final int INIT_BHT_FAILE = 1;
    private static final int UPLOAD_WEIGHT = 50;
    private static final int GETDATA = 51;

    private Button bt_left;
    private Button bt_right;
    private TextView tv_title;
    private TextView tv_date;
    private Dialog dialog;
    private List<Fragment> mViews = new ArrayList<Fragment>();
    private RelativeLayout rl_main;
    private RelativeLayout linear;
    private View lineView;

    private LinearLayout ll_main;
    private Context mContext;
    private static final String TAG = "MainActivity";
    private ListView listView;

    private View mHeader;
    private int mHeaderHeight;
    private int mMinHeaderTranslation;
    private View mPlaceHolderView;
    private TypedValue mTypedValue = new TypedValue();
    private NewRecordAdapter recordAdapter;
    private List<TestInfo> infoList;
    /**
     * 1-based page of the history list. Setting it back to 1 makes onResult replace the list
     * instead of appending to it.
     */
    private int pageIndex = 1;
    private View rl_more;
    private String roleId;
    // UI
    private MyCircleView circleView;
    /**
     * Current ring value. It is written by the ring thread and set to 0 before each new animation
     * starts.
     */
    private int progress;
    /** The thread that moves the ring up to the latest score. */
    private volatile Thread ringThread;
    private TextView tv_weight, tv_bmi, tv_name;
    private ImageView iv_up, iv_share, iv_chart;
    private TextView tv_judge;
    private ImageLoader imageLoader;
    private ProgressBar progressBar;
    /**
     * A reply holding exactly this many rows shows the "more" footer, because another page may
     * follow.
     */
    private int pageSize = 10;
    private int year;
    /**
     * Month shown in the chart header, 1 to 12. mon holds the same value padded to two digits for
     * tv_date and the month request.
     */
    private int month;
    String mon;
    private BleCommThread bthThread;
    private WeightBthCallBack weightBthCallBack = null;
    /** The last frame from the scale, so that a full frame sent again is not uploaded twice. */
    private String dataResult = "";

    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views. Both Bluetooth frames and network replies arrive here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case GETRECORD:
                    RecordResult result = (RecordResult) msg.obj;
                    onResult(result);
                    break;
                case UPLOAD_WEIGHT:
                    String code = (String) msg.obj;
                    // Only code "1" counts as success. Any other code is dropped without a
                    // message. On success page 1 is reloaded so the new record shows at the top,
                    // and an "update" broadcast is sent for other listeners.
                    if ("1".equals(code)) {
                        Toast.makeText(mContext, "上传数据成功", Toast.LENGTH_SHORT).show();
                        LogUtil.e(TAG, "上次数据成功");
                        pageIndex = 1;
                        DataRequest.getInstance().GetRecord(roleId, "" + pageIndex, "" + pageSize, mHandler,
                                GETRECORD);
                        Intent intent = new Intent();
                        intent.setAction("update");
                        mContext.sendBroadcast(intent);
                    }

                    break;
                case DataRequest.REQUEST_ERROR:
                    // The error text carried in msg.obj is shown to the user as it is.
                    String error = (String) msg.obj;
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    break;

                case RECRIVE_WEIGHT_DATA:
                    String data = (String) msg.obj;
                    DealWithData(data);
                    break;
                case GETDATA:
                    RecordResult recordResult = (RecordResult) msg.obj;
                    onChartResult(recordResult);
                    break;
                case INIT_BHT_FAILE:
                    // bthThread.init(): -3 no Bluetooth, -2 Android below 4.3, -1 no Bluetooth LE.
                    Toast.makeText(mContext, msg.arg1 == -3 ? "该手机不支持蓝牙" : msg.arg1 == -2
                            ? "该手机系统不是4.3以上版本" : "该手机不支持蓝牙4.0", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        };

    };
    /**
     * Chart points for the shown month. The list is reused and cleared on every chart reply.
     */
    List<Integer> weiList = new ArrayList<Integer>();

    private void onChartResult(RecordResult recordResult) {
        weiList.clear();

        // Only code "1" adds points. Each weight string goes through Float.parseFloat, which
        // throws on text that is not a number.
        if (recordResult.code.equals("1")) {
            List<TestInfo> weightList = recordResult.weightList;
            if (weightList != null && weightList.size() > 0) {
                for (TestInfo testInfo : weightList) {
                    String weight = testInfo.weight;
                    float wei = Float.parseFloat(weight);
                    int w = CountUtil.floatToInt(wei);
                    weiList.add(w);
                }
            }

        }
        // The chart is drawn even when the code is not "1", so a failed or empty month shows an
        // empty chart instead of the previous month's.
        drawChart(weiList);
    }

    private void drawChart(List<Integer> lists) {
        // Clears the container first so that it never holds more than one DiagramView.
        linear.removeAllViews();
        LogUtil.e(TAG, "lists==" + lists.size());
        linear.addView(new DiagramView(mContext, lists));
    }

    private void onResult(RecordResult result) {
        // The progress bar is hidden before the code check, so it also clears when the reply has
        // no code.
        progressBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(result.code))
            return;
        String code = result.code;
        if ("1".equals(code)) {
            List<TestInfo> list = result.weightList;
            // Page 1 is a fresh load. The old rows are dropped, and the newest record, the first
            // item, becomes lastWei, the base for the change that DealWithData uploads.
            if (pageIndex == 1) {
                infoList.clear();
                if (list != null && list.size() > 0) {
                    String weight = list.get(0).weight;
                    MyApp.getInstance().lastWei = weight;
                }

            }

            if (list != null && list.size() > 0) {
                for (TestInfo testInfo : list) {
                    infoList.add(testInfo);
                }
                recordAdapter.notifyDataSetChanged();
                // With pageSize 10, a reply of 10 rows shows the footer and a reply of 7 hides it.
                // If the last page holds exactly 10 rows, the next tap returns an empty list and
                // the footer is hidden then.
                if (list.size() == pageSize) {
                    rl_more.setVisibility(View.VISIBLE);
                } else {
                    rl_more.setVisibility(View.GONE);

                }

            } else {
                rl_more.setVisibility(View.GONE);

            }

        } else if ("2".equals(code) || "3".equals(code)) {
            // Codes "2" and "3" are treated as no more data. On page 1 this empties the list.
            if (pageIndex == 1) {
                infoList.clear();
            }
            rl_more.setVisibility(View.GONE);
            recordAdapter.notifyDataSetChanged();
        } else if ("-1".equals(code)) {
            Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Receives frames from the Bluetooth thread and hands them to mHandler, because OnReceive is
     * not on the main thread and DealWithData writes to views.
     */
    public class WeightBthCallBack implements IBthMsgCallback {

        @Override
        public void OnReceive(String data, int BizCode, int Models) {
            // Message.obtain reuses a pooled message. The frame text travels in obj and is read
            // back in the RECRIVE_WEIGHT_DATA case.
            Message msg = Message.obtain();
            msg.what = RECRIVE_WEIGHT_DATA;
            msg.obj = data;
            mHandler.sendMessage(msg);
            Log.e(TAG, "onReceiver===data");
        }

        @Override
        public void OnMessage(String Action) {

        }
    }

    /**
     * Turns one frame of space-separated decimal numbers into a weight. Field 1 becomes weightGao
     * and field 2 becomes weightDi, both converted to hex. Frames with fewer than three fields, or
     * with field 1 below 16 so that weightGao has one hex digit, change nothing.
     */
    public void DealWithData(String data) {
        LogUtil.e(TAG, "data==" + data);
        String WeightResultData = data.trim();
        int length = WeightResultData.length();
        LogUtil.e(TAG, "weightReuslt.lenght==" + length);
        // Fields are split from the untrimmed data, while length and the repeat check use the
        // trimmed text.
        String[] val = data.split(" ");
        if (val.length >= 3) {
            // The repeat test must run before dataResult is overwritten, or a frame would always
            // match itself.
            boolean repeated = WeightResultData.equals(dataResult);
            dataResult = WeightResultData;
            // Integer.parseInt throws on a field that is not a decimal number.
            String weightGao = Integer.toHexString(Integer.parseInt(val[1]));
            String weightDi = Integer.toHexString(Integer.parseInt(val[2]));
            LogUtil.e(TAG, "weightGao==" + weightGao + "weightDi==" + weightDi);
            // weightDi is padded to two hex digits so that joining keeps its place value. For
            // example, field 2 = 5 gives "5", which becomes "05". The one exact frame in the test
            // is left unpadded.
            if (!"255 66 16 0 0 0 0 0 0".equals(data) && Integer.parseInt(weightDi, 16) < 16) {
                Log.i(TAG, "####进行了加0处理。");
                weightDi = "0" + weightDi;
            }
            if (weightGao.length() >= 2) {
            	// Takes only the second hex digit of weightGao. Example: fields 18 and 200 give
            	// "12" and "c8", so weight = "2" + "c8" = "2c8", which is 712, shown as 71.2 kg.
            	String weight = weightGao.substring(1, 2) + weightDi;
            	
                float weightValue = Integer.parseInt(weight, 16);
                // The joined hex value counts tenths of a kilogram.
                float weightValue2 = weightValue / 10.0F;
                LogUtil.e(TAG, "weightValue2===" + weightValue2);
                int unit = 2;
                if (unit == 1) {
                    float weightValue3 = Float.parseFloat(DataUtil.kgTolb(weightValue2 + ""));

                    tv_weight.setText((weightValue3) + "kg");
                } else {
                    tv_weight.setText(weightValue2 + "kg");
                }

                if (weightValue2 > 0 && data.length() > 12) {
                    if (unit == 1) {
                        float weightValue3 = Float.parseFloat(DataUtil.kgTolb(weightValue2 + ""));

                        tv_weight.setText((weightValue3) + "kg");
                    } else {
                        tv_weight.setText(weightValue2 + "kg");
                    }

                }
                // Whatever the branches above did, the text ends up as the kilogram value with one
                // decimal from the float.
                tv_weight.setText(weightValue2 + "kg");
                tv_weight.setVisibility(View.VISIBLE);
                // Only frames whose trimmed text is at least 20 characters get a BMI, an upload
                // and a score animation, and not again when the same frame repeats. Shorter frames
                // only update the weight text.
                if (length >= 20 && !repeated) {
                    float bmi = CountUtil.getBmi(weightValue2 + "");
                    int bmiIndex = CountUtil.getBmiIndex(bmi);
                    float score = CountUtil.getScore(bmi + "");

                    // Cuts the BMI to one decimal without rounding. For example, 22.857 becomes
                    // "22.8". This same string is uploaded.
                    String bm = bmi + "";
                    if (bm.contains(".")) {
                        bm = bm.substring(0, bm.indexOf(".") + 2);
                    }
                    // Index 3 and index 4 show the same label. An index outside 0 to 4 leaves the
                    // previous BMI text in place.
                    switch (bmiIndex) {
                        case 0:
                            tv_bmi.setText("BMI " + bm + " 偏瘦");

                            break;

                        case 1:
                            tv_bmi.setText("BMI " + bm + " 正常");

                            break;
                        case 2:
                            tv_bmi.setText("BMI " + bm + " 偏胖");

                            break;
                        case 3:
                            tv_bmi.setText("BMI " + bm + " 肥胖");

                            break;
                        case 4:
                            tv_bmi.setText("BMI " + bm + " 肥胖");

                            break;

                        default:
                            break;
                    }
                    tv_bmi.setVisibility(View.VISIBLE);
                    String lastWei = MyApp.getInstance().lastWei;
                    // lastWei comes from the newest history record, or is "0" after a role switch.
                    // A null or non-numeric value makes parseFloat throw here.
                    float lastW = Float.parseFloat(lastWei);
                    // Zero means no earlier weight, so an empty change string is uploaded.
                    if (lastW != 0) {
                        float changeWei = weightValue2 - lastW;
                        // Rounds the change to two decimals. For example, 71.2 − 70.05 is about
                        // 1.15 in float, ×100 rounds to 115, and /100 gives 1.15.
                        float c = Math.round(changeWei * 100) / (float) 100;
                        LogUtil.e(TAG, "lastWei==" + lastW + "----wei==" + weightValue2 + "---changeWei===" + changeWei
                                + "ccc=" + c);
                        DataRequest.getInstance().uploadWeight(roleId, weightValue2 + "", score + "", bm + "", c + "",
                                mHandler, UPLOAD_WEIGHT);
                    } else {
                        DataRequest.getInstance().uploadWeight(roleId, weightValue2 + "", score + "", bm + "", "",
                                mHandler, UPLOAD_WEIGHT);
                    }
                    progress = 0;
                    // Animates the ring from 0 up to the integer part of the score, one step every
                    // 30 ms, so a score of 80 takes about 2.4 s. progress is reset first so each
                    // new reading starts from zero, and a newer reading's thread ends the older one.
                    ringThread = new Thread() {
                        public void run() {
                            while (ringThread == this && progress < (int) score) {
                                progress++;
                                circleView.setProgress(progress);
                                SystemClock.sleep(30);
                            }
                        }
                    };
                    ringThread.start();
                }
            }
        }
    }

    /**
     * findView must run before initData, which uses the list, the labels and iv_chart that
     * findView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmain);
        mContext = this;
        // The display metrics are only written to the log.
        DisplayMetrics metric = new DisplayMetrics();
        // 得到窗体的宽高等
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）
        int height = metric.heightPixels; // 高度（PX）
        float density = metric.density; // 密度（0.75 / 1.0 / 1.5） dpi/160
        int densityDpi = metric.densityDpi; // 密度DPI（120 / 160 / 240）

        LogUtil.e(TAG, "width=" + width + " height=" + height + " densityDpi=" + densityDpi);

        findView();
        initSlidingMenu();

        initData();
        // Registered for the activity's whole life and unregistered in onDestroy. These actions
        // come from other screens when the user or their profile changes.
        IntentFilter inf = new IntentFilter();
        inf.addAction("rightFragment");
        inf.addAction("userInfoActivity");
        registerReceiver(receiver, inf);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, it binds the service and starts listening for
        // connection state again.
        this.initBlueTooth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must undo both steps of initBlueTooth, with the same application context that did the
        // binding.
        this.getApplicationContext().unbindService(this.mServiceConnection);
        mContext.unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    // 初始化蓝牙连接
    private void initBlueTooth() { // Bluetooth start
        // A new callback on each resume. onServiceConnected hands it to the thread.
        weightBthCallBack = new WeightBthCallBack();
        Intent BthServiceIntent = new Intent(mContext, BthCommService.class);

        BthServiceIntent.putExtra("BizCode", 2);
        BthServiceIntent.putExtra("Models", 1);
        // Binds through the application context, so onPause must unbind through the same context.
        // Each resume binds and registers again and each pause releases both.
        boolean isStartService = mContext.getApplicationContext().bindService(BthServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        Log.i(TAG, "isStartService = " + isStartService);
        mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Six actions are registered, but mGattUpdateReceiver acts only on the connected and
     * disconnected ones.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_FINISH_SEARCH");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_BEGIN_CONNECT");
        return intentFilter;
    }

    /**
     * Callbacks arrive on the main thread. A zero result from init starts the thread, and any
     * other result goes to mHandler as INIT_BHT_FAILE with the code in arg1.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bthThread = ((BthCommService.MyBinder) service).getThread();
            bthThread.setBthCallBack(weightBthCallBack);

            // 蓝牙数据处理线程的初始化操作
            int res = bthThread.init();

            // 如果初始化没有发生错误则启动线程，否则通知UI错误状态。
            if (res == 0) {
                bthThread.start();
            } else {
                Message msg = Message.obtain();
                msg.what = INIT_BHT_FAILE;
                msg.arg1 = res;
                mHandler.sendMessage(msg);
            }
            Log.i(TAG, "res = " + res);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    // 蓝牙状态回调
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "蓝牙连接完成！！！");
                tv_judge.setText("蓝牙连接完成");
                // Clearing dataResult makes the first frame after a reconnect count as new, even
                // if it matches the last one.
                dataResult = "";
                circleView.setProgress(0);
                tv_bmi.setVisibility(View.GONE);
                tv_name.setTextColor(Color.rgb(49, 197, 16));
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i(TAG, "蓝牙断开！！！");
                tv_judge.setText("请踩亮秤，等待秤连接");
                tv_name.setTextColor(Color.WHITE);
            }
        }
    };
    /**
     * Also loads the current role's avatar. This needs MyApp's roleList to hold an entry at
     * currentPos.
     */
    private void findView() {
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        tv_date = (TextView) findViewById(R.id.tv_date);
        linear = (RelativeLayout) findViewById(R.id.linear);
        lineView = findViewById(R.id.lineView);

        bt_left.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        ib_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);

        imageLoader = new ImageLoader(mContext);
        User user = MyApp.getInstance().roleList.get(MyApp.getInstance().currentPos);

        imageLoader.DisplayImage(user.pic, iv_right, false);

        listView = (ListView) findViewById(R.id.listView);
        mHeader = findViewById(R.id.header);
        circleView = (MyCircleView) findViewById(R.id.circleView);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_bmi = (TextView) findViewById(R.id.tv_bmi);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_up = (ImageView) findViewById(R.id.iv_up);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_chart = (ImageView) findViewById(R.id.iv_chart);
        tv_judge = (TextView) findViewById(R.id.tv_judge);

        iv_share.setOnClickListener(this);
        iv_chart.setOnClickListener(this);

    }

    private void initData() {
        List<User> roleList = MyApp.getInstance().roleList;
        int pos = MyApp.getInstance().currentPos;
        User user = roleList.get(pos);
        roleId = user.roleid;
        tv_name.setText(user.name);

        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // The lowest offset the header may move to. For example, a 600 px header with a 112 px
        // action bar gives −600 + 224 = −376.
        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight() * 2;
        // An empty list header as tall as the fixed header, so the first rows start below it.
        // getScrollY adds its height back once it scrolls off.
        mPlaceHolderView = getLayoutInflater().inflate(R.layout.view_header_placeholder, listView, false);
        listView.addHeaderView(mPlaceHolderView);

        // The footer doubles as the "more" button, and its progress bar shows while a page loads.
        rl_more = getLayoutInflater().inflate(R.layout.footer, listView, false);
        listView.addFooterView(rl_more);
        rl_more.setOnClickListener(this);

        progressBar = (ProgressBar) rl_more.findViewById(R.id.progressBar);

        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added. March becomes 3 and mon becomes "03".
        month = cal.get(Calendar.MONTH) + 1;
        mon = month < 10 ? "0" + month : month + "";
        tv_date.setText(year + "年" + mon + "月");
        // Loads history page 1 and, below, the current month's chart. Both replies come back
        // through mHandler.
        DataRequest.getInstance().GetRecord(roleId, "" + pageIndex, "" + pageSize, mHandler, GETRECORD);

        infoList = new ArrayList<TestInfo>();
        recordAdapter = new NewRecordAdapter(mContext, infoList);
        listView.setAdapter(recordAdapter);

        DataRequest.getInstance().getDataMonth(user.roleid, year + "-" + mon, mHandler, GETDATA);
        


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the chart is showing, scrolling leaves the header and the labels where
                // they are.
                if (iv_chart.isSelected())
                    return;

                int scrollY = getScrollY();
                // Clamps the header offset. With a minimum of −376, scrollY 200 gives −200, and
                // scrollY 500 gives −376.
                int length = Math.max(-scrollY, mMinHeaderTranslation);
                LogUtil.e(TAG, "length==" + length);

                mHeader.setTranslationY(length);
                // The labels move at a third of the header's offset, for example −120 when the
                // header is at −360.
                tv_weight.setTranslationY(length / 3);
                tv_bmi.setTranslationY(length / 3);
                tv_name.setTranslationY(length / 3);
                tv_judge.setTranslationY(length / 3);

                // Reached only when mMinHeaderTranslation is −408 or lower. Until then the clamp
                // stops length above this value.
                if (length <= -408) {
                    tv_name.setAlpha(0);
                    tv_bmi.setAlpha(0);

                    circleView.setVisibility(View.GONE);
                    iv_up.setVisibility(View.GONE);
                    iv_chart.setVisibility(View.GONE);
                    iv_share.setVisibility(View.GONE);
                    tv_judge.setVisibility(View.GONE);
                }

                String y1 = getResources().getString(R.string.scroll1);
                String y2 = getResources().getString(R.string.scroll2);

                // Degrees per pixel, so that the ring turns 100 degrees by scroll1. If scroll1 is
                // 200, then a is 0.5 and scrollY 100 turns it 50 degrees. Both resources must
                // parse as integers.
                float a = 100 / (float) Integer.parseInt(y1);

                LogUtil.e(TAG, "scrollY===" + scrollY);
                // Past scroll1 the rotation is not updated, so the ring keeps its last turn.
                if (scrollY <= Integer.parseInt(y1)) {
                    circleView.setRotationX(scrollY * a);
                }
                // At scroll2 or beyond, the ring and labels are hidden. Below it, they are all
                // shown again, which also shows tv_bmi even after a connect has hidden it.
                if (scrollY >= Integer.parseInt(y2)) {
                    tv_name.setAlpha(0);
                    tv_bmi.setAlpha(0);

                    iv_up.setVisibility(View.GONE);
                    iv_chart.setVisibility(View.GONE);
                    iv_share.setVisibility(View.GONE);
                    circleView.setVisibility(View.GONE);
                    tv_judge.setVisibility(View.GONE);
                } else {
                    circleView.setVisibility(View.VISIBLE);
                    iv_up.setVisibility(View.VISIBLE);
                    tv_name.setAlpha(1);
                    tv_bmi.setAlpha(1);
                    iv_chart.setVisibility(View.VISIBLE);
                    iv_share.setVisibility(View.VISIBLE);
                    tv_judge.setVisibility(View.VISIBLE);
                    tv_bmi.setVisibility(View.VISIBLE);
                    tv_name.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                // Opens or closes the left menu.
                toggle();

                break;
            case R.id.iv_right:
                // Opens the right-hand menu only when it is not already open.
                if (!mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
          
            case R.id.iv_share:
                ShareUtil su = new ShareUtil(this);
                su.initShare("健康分享",su.cut(v));
                su.mController.openShare(this, false);
                break;
                
            case R.id.iv_chart:
                // The selected state of iv_chart switches between the ring and the line chart.
                // onScroll reads this state to freeze the header.
                if (iv_chart.isSelected()) {
                    // 显示圆形
                    circleView.setVisibility(View.VISIBLE);
                    tv_judge.setVisibility(View.VISIBLE);
                    tv_bmi.setVisibility(View.VISIBLE);
                    tv_name.setVisibility(View.VISIBLE);

                    // 隐藏图表
                    lineView.setVisibility(View.GONE);
                    iv_chart.setSelected(false);

                } else {
                    // 选中图表
                    iv_chart.setSelected(true);
                    lineView.setVisibility(View.VISIBLE);
                    // 隐藏圆形
                    circleView.setVisibility(View.GONE);
                    tv_judge.setVisibility(View.GONE);
                    tv_bmi.setVisibility(View.GONE);
                    tv_name.setVisibility(View.GONE);
                }

                break;
            case R.id.rl_more:

                progressBar.setVisibility(View.VISIBLE);
                // onResult appends this page because pageIndex is then above 1.
                pageIndex++;
                DataRequest.getInstance().GetRecord(roleId, "" + pageIndex, "" + pageSize, mHandler, GETRECORD);
                break;
            case R.id.bt_left:
                // Steps back one month, wrapping from month 1 to month 12 of the year before, then
                // requests that month's chart.
                if (month == 1) {
                    year--;
                    month = 12;
                } else {
                    month--;
                }
                mon = month < 10 ? "0" + month : month + "";

                tv_date.setText(year + "年" + mon + "月");
                DataRequest.getInstance().getDataMonth(roleId, year + "-" + mon, mHandler, GETDATA);

                break;
            case R.id.bt_right:
                // Steps forward one month, wrapping from month 12 to month 1 of the next year.
                if (month == 12) {
                    year++;
                    month = 1;
                } else {
                    month++;
                }
                mon = month < 10 ? "0" + month : month + "";

                tv_date.setText(year + "年" + mon + "月");
                DataRequest.getInstance().getDataMonth(roleId, year + "-" + mon, mHandler, GETDATA);

                break;

            default:
                break;
        }
    }

    @Override
    public void selectItem(int position, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
        switch (position) {
            default:
                break;
        }
    }

    private void initSlidingMenu() {
        // 设置 slidingmenu 的内容，为一个 fragment
        setBehindContentView(R.layout.frame_left_menu);
        mSlidingMenu = getSlidingMenu();
        // LEFT_RIGHT holds the left menu behind the content and the right one as the secondary
        // menu. The fragments are placed into those two layouts' containers.
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mSlidingMenu.setSecondaryMenu(R.layout.frame_right_menu);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // Swipes on the content do not open a menu, so the menus open only through ib_left,
        // iv_right and code.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        LeftFragment leftFg = new LeftFragment();
        transaction.replace(R.id.left_menu, leftFg);
        RightFragment rightFragment = new RightFragment();
        transaction.replace(R.id.right_menu, rightFragment);
        transaction.commit();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent when the role changes in the right menu. The menu closes and, if any roles
            // exist, everything is reloaded for the one at currentPos.
            if ("rightFragment".equals(intent.getAction())) {

                mSlidingMenu.showContent();

                List<User> roleList = MyApp.getInstance().roleList;
                int pos = MyApp.getInstance().currentPos;
                if (roleList != null && roleList.size() > 0) {

                    User user = roleList.get(pos);
                    roleId = user.roleid;

                    imageLoader.DisplayImage(user.pic, iv_right, false);
                    tv_name.setText(user.name);
                    circleView.setProgress(0);

                    pageIndex = 1;
                    // lastWei is reset to "0" so the next upload sends no change until the new
                    // role's page 1 sets it. pageIndex 1 makes onResult replace the list.
                    MyApp.getInstance().lastWei = "0";
                    tv_weight.setText("");
                    tv_bmi.setText("");
                    DataRequest.getInstance().GetRecord(roleId, "" + pageIndex, "" + pageSize, mHandler, GETRECORD);
                    DataRequest.getInstance().getDataMonth(user.roleid, year + "-" + mon, mHandler, GETDATA);
                }
            }
            // Only the avatar and name are refreshed. History and chart are not reloaded.
            if ("userInfoActivity".equals(intent.getAction())) {
                List<User> roleList = MyApp.getInstance().roleList;
                int pos = MyApp.getInstance().currentPos;
                User user = roleList.get(pos);
                roleId = user.roleid;

                imageLoader.DisplayImage(user.pic, iv_right, false);
                tv_name.setText(user.name);

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed and asks for confirmation instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {

        dialog = CommonUtil.getInstance().getDelDialog(mContext);
        dialog.show();
        TextView tv_context = (TextView) dialog.getWindow().findViewById(R.id.dialog_content);
        Button bt_cancle = (Button) dialog.getWindow().findViewById(R.id.bt_dialog_cancle);
        Button bt_ok = (Button) dialog.getWindow().findViewById(R.id.bt_dialog_ok);
        tv_context.setText("确定退出吗？");
        bt_cancle.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // On confirm, the Bluetooth adapter is turned off if it is on, then the activity
                // finishes and System.exit ends the process.
                BluetoothManager bluetoothManager = (BluetoothManager) mContext
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
                NewMainActivity.this.finish();
                System.exit(0);
                dialog.dismiss();
            }
        });

    }

    /**
     * 获取actionbar的高度
     * 
     * @return The action bar height in pixels.
     */
    public int getActionBarHeight() {
        // The result is cached in mActionBarHeight, where 0 means not yet resolved. A resolved
        // height of 0 is looked up again on each call.
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources()
                .getDisplayMetrics());
        return mActionBarHeight;
    }

    private int mActionBarHeight;

    /**
     * 获取滚动的高度
     */
    public int getScrollY() {
        // Estimates how far the list has scrolled from its first visible child, taking every row
        // to be as tall as that child. An empty list gives 0.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        int headerHeight = 0;
        // Once position 1 or later is first, the placeholder at position 0 has scrolled off, so
        // its full height is counted.
        if (firstVisiblePosition >= 1) {
            headerHeight = mPlaceHolderView.getHeight();
        }

        // Example: position 2 first, top −20, row height 100 and placeholder 600 give 20 + 200 +
        // 600 = 820. At position 0 with top −50, the result is 50.
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }
}
