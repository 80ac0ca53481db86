/*
 * The main screen is a two-page ViewPager (NewTestFragment, then RecordFragment) inside a sliding
 * menu, with LeftFragment on the left and RightFragment on the right. onCreate binds the views
 * first, because the later setup steps use those fields. The header image shows the avatar of the
 * user at MyApp.currentPos in MyApp.roleList. It is reloaded when a broadcast with action
 * "rightFragment" or "userInfoActivity" arrives; the receiver is registered in onCreate and
 * unregistered in onDestroy. The back key opens a confirm dialog, and its OK button turns
 * Bluetooth off and ends the process.
 */
package com.rallemex.weight;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallemex.weight.bean.User;
import com.rallemex.weight.ui.LeftFragment;
import com.rallemex.weight.ui.NewTestFragment;
import com.rallemex.weight.ui.RecordFragment;
import com.rallemex.weight.ui.RightFragment;
import com.rallemex.weight.util.CommonUtil;
import com.rallemex.weight.util.ImageLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements
		LeftFragment.SLMenuListOnItemClickListener, View.OnClickListener {

	private static final String TAG = "MainActivity";
	private RelativeLayout rl_main;
	private LinearLayout ll_main;
	private ImageButton ib_left;
	private ImageView iv_right;
	private ViewPager viewPager;
	private TextView tv_title;
	private ImageView iv_one;
	private ImageView iv_two;

	private List<Fragment> mViews = new ArrayList<Fragment>();

	MyPageAdapter pageAdapter;

	private SlidingMenu mSlidingMenu;
	private Context mContext;
	private static boolean isExit = false;
	private Dialog dialog;
	private ImageLoader imageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		findView();
		initSlidingMenu();
		initData();

		// 动态注册广播，
		IntentFilter inf = new IntentFilter();
		inf.addAction("rightFragment");
		inf.addAction("userInfoActivity");
		registerReceiver(receiver, inf);
	}

	/** 绑定布局 */
	private void findView() {
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ib_left = (ImageButton) findViewById(R.id.ib_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_one = (ImageView) findViewById(R.id.iv_one);
		iv_two = (ImageView) findViewById(R.id.iv_two);

		ib_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		
		// The background is cleared so that only the avatar loaded below shows in this view.
		iv_right.setBackgroundResource(0);
		imageLoader = new ImageLoader(this);
		// Requires MyApp.roleList to hold an entry at currentPos; an empty list throws
		// IndexOutOfBoundsException while the activity is being created.
		User user = MyApp.getInstance().roleList.get(MyApp.getInstance().currentPos);
		imageLoader.DisplayImage(user.pic, iv_right, false);
	}

	/**
	 * 初始化布局
	 */
	private void initData() {
		// Marks the first tab icon, matching page 0, which the ViewPager shows first.
		iv_one.setSelected(true);
		NewTestFragment testFragment = new NewTestFragment();
		RecordFragment recordFragment = new RecordFragment();

		mViews.add(testFragment);
		mViews.add(recordFragment);

		// The adapter keeps this same list, so the order added above fixes the page indices: 0 is
		// the test page and 1 is the record page, as onPageSelected expects.
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), mViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new MyOnPagerChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			// The left button toggles the primary (left) menu, while the right avatar only ever
			// opens the secondary menu.
			toggle();
			break;
		case R.id.iv_right:
			if (!mSlidingMenu.isSecondaryMenuShowing()) {
				mSlidingMenu.showSecondaryMenu();
			}
			break;
		}
	}

	@Override
	public void selectItem(int position, String title) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction();
		switch (position) {
		}
	}

	/** 初始化左右菜单 */
	private void initSlidingMenu() {
		// 设置要使用的左侧菜单
		setBehindContentView(R.layout.frame_left_menu);
		// Kept in a field because onClick and the broadcast receiver later drive the menu through
		// it.
		mSlidingMenu = getSlidingMenu();
		// 设置模式（左侧，右侧，或者左右）
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		// The right-hand layout must be set before the fragment transaction below, which places
		// RightFragment into its right_menu container.
		mSlidingMenu.setSecondaryMenu(R.layout.frame_right_menu); // 设置右边布局
		// 设置滑动阴影的宽度
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// 设置滑动菜单子菜单宽度
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// 主界面不能通过滑动打开菜单
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// replace() puts a fresh fragment into each menu container.
		fragmentTransaction.replace(R.id.left_menu, new LeftFragment());
		fragmentTransaction.replace(R.id.right_menu, new RightFragment());
		fragmentTransaction.commit();

	}

	/** ViewPager的监听器 */
	public class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Only pages 0 and 1 exist; each case sets the title text and marks exactly one of the
			// two tab icons as selected.
			switch (pos) {
			case 0:
				tv_title.setText("测量");
				iv_one.setSelected(true);
				iv_two.setSelected(false);
				break;
			case 1:
				tv_title.setText("记录");
				iv_one.setSelected(false);
				iv_two.setSelected(true);
				break;
			}
		}
	}

	/** 适配器--ViewPager的适配器 */
	private class MyPageAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			fragmentList = fragments;
		}

		@Override
		public Fragment getItem(int pos) {
			// Serves fragments straight from the shared mViews list; FragmentPagerAdapter calls
			// this only for a position whose fragment is not yet held by the FragmentManager.
			return fragmentList.get(pos);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so notifyDataSetChanged never replaces a
			// page that already exists.
			return super.getItemPosition(object);
		}
	}

	/** 监听手机返回键，退出程序 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume;
		switch (keyCode) {
		// Back is always consumed here, so the default back handling never finishes the activity;
		// leaving goes only through the dialog.
		case KeyEvent.KEYCODE_BACK:
			exit();
			isConsume = true;
			break;
		default:
			isConsume = super.onKeyDown(keyCode, event);
			break;
		}
		return isConsume;
	}

	/** 退出程序的函数 */
	private void exit() {
		// The dialog is stored in a field so the button listeners below can dismiss it; its views
		// are looked up after show().
		dialog = CommonUtil.getInstance().getDelDialog(this);
		dialog.show();
		TextView tv_context = (TextView) dialog.getWindow().findViewById(
				R.id.dialog_content);
		Button bt_cancle = (Button) dialog.getWindow().findViewById(
				R.id.bt_dialog_cancle);
		Button bt_ok = (Button) dialog.getWindow().findViewById(
				R.id.bt_dialog_ok);
		tv_context.setText("确定退出吗？");
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 获取蓝牙管理器
				final BluetoothManager bluetoothManager = (BluetoothManager) mContext
						.getSystemService(Context.BLUETOOTH_SERVICE);
				// 获取蓝牙适配器
				BluetoothAdapter bluetoothAdapter = bluetoothManager
						.getAdapter();
				// 关闭蓝牙适配器
				if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.disable();
				}
				// 退出程序
				finish();
				System.exit(0);
				dialog.dismiss();
			}
		});
	}
	/** 广播监听：监听切换用户，修改界面 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The menu closes back to the content, then the avatar reloads for the new currentPos;
			// an empty or null list skips the reload, but the position itself is not
			// range-checked.
			if ("rightFragment".equals(intent.getAction())) {
				// 切换执行、同时更新
				mSlidingMenu.showContent();
				List<User> roleList = MyApp.getInstance().roleList;
				int position = MyApp.getInstance().currentPos;
				if (roleList != null && roleList.size() > 0) {
					User user = roleList.get(position);
					imageLoader.DisplayImage(user.pic, iv_right,false);
				}
			} 
			// 修改用户信息，接收到广播，直接更新就行
			if("userInfoActivity".equals(intent.getAction())){
				// Unlike the branch above, this reads roleList at currentPos without checking that
				// the list is empty.
				User user = MyApp.getInstance().roleList.get(MyApp.getInstance().currentPos);
				imageLoader.DisplayImage(user.pic, iv_right, false);
			}
			
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

}
