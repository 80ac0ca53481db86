/*
 * Lists the roles held in MyApp's shared roleList. A tap selects a role, a long press asks to
 * delete one, and a tap on rl_add opens AddUserActivity. The selected index is stored in
 * MyApp.currentPos and announced with a "rightFragment" broadcast. A delete goes through
 * DataRequest.DeleRole to mHandler, and only when the reply is "1" is the row removed locally and
 * currentPos adjusted. A receiver for "userInfoActivity" is registered in findView, unregistered
 * in onDestroy, and refreshes the list when that action arrives.
 */
package com.rallemex.weight.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.adapter.UserAdapter;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.CommonUtil;

public class RightFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private RelativeLayout rl_add;
	private ListView listView;
	private UserAdapter userAdapter;
	private Dialog delDialog;
	/**
	 * DELETE is the msg.what of the delete reply. REQUEST_BACK is the request code used to launch
	 * AddUserActivity.
	 */
	protected static final int DELETE = 17;
	protected static final int REQUEST_BACK = 21;
	/**
	 * Remembers the confirmed row, because the server reply reaches mHandler later and does not
	 * carry the position.
	 */
	private int delPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_right, container, false);
		findView();
		init();
		return mView;
	}

	private void init() {
		userAdapter = new UserAdapter(getActivity(), MyApp.getInstance().roleList);
		listView.setAdapter(userAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped index becomes the app-wide currentPos, and other listeners for the
				// "rightFragment" action are told by broadcast.
				userAdapter.setbackground(position);
				MyApp.getInstance().currentPos = position;
				Intent intent = new Intent();
				intent.setAction("rightFragment");
				getActivity().sendBroadcast(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The same dialog is reused. Its buttons are looked up and their listeners
				// replaced on every long press, so OK always acts on this press's position.
				delDialog.show();
				Button bt_cancle = (Button) delDialog.getWindow().findViewById(R.id.bt_dialog_cancle);
				Button bt_ok = (Button) delDialog.getWindow().findViewById(R.id.bt_dialog_ok);
				TextView tv_content = (TextView) delDialog.getWindow().findViewById(R.id.dialog_content);
				tv_content.setText("确定删除该角色？");
				bt_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
					}
				});
				bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The role in use can't be deleted, and neither can the last remaining
						// one. A request is sent only when both checks pass.
						if (position == MyApp.getInstance().currentPos) {
							Toast.makeText(getActivity(), "该角色正在使用，请勿删除", Toast.LENGTH_SHORT).show();
						} else if (MyApp.getInstance().roleList.size() == 1) {
							Toast.makeText(getActivity(), "不能全部删除", Toast.LENGTH_SHORT).show();
						} else {
							delPosition = position;
							String rid = MyApp.getInstance().roleList.get(position).roleid;
							DataRequest.getInstance().DeleRole(rid, mHandler, DELETE);
						}
					}
				});
				return true;
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed for every reply, whether it reports success or an error.
			if (delDialog != null) {
				delDialog.dismiss();
			}
			String result;
			switch (msg.what) {
			case DELETE:
				result = (String) msg.obj;
				if ("1".equals(result)) {
					Toast.makeText(MyApp.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
					// For example, with currentPos 3, deleting row 1 shifts the rows up, and the
					// decrement below moves currentPos to 2, which is the same role. Deleting a
					// row after currentPos leaves it unchanged.
					MyApp.getInstance().roleList.remove(delPosition);
					// The member in use moves up when one above it goes.
					if (delPosition < MyApp.getInstance().currentPos) {
						MyApp.getInstance().currentPos--;
					}
					// Reset once the removal is done, so the next delete sets it afresh.
					delPosition = 0;
					userAdapter.setbackground(MyApp.getInstance().currentPos);
				}
				break;
			// On an error reply, msg.obj holds a message string, which is shown as it is.
			case DataRequest.REQUEST_ERROR:
				result = (String) msg.obj;
				Toast.makeText(MyApp.getInstance(), result, Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		};
	};

	private void findView() {
		delDialog = CommonUtil.getInstance().getDelDialog(getActivity());
		rl_add = (RelativeLayout) mView.findViewById(R.id.rl_add);
		listView = (ListView) mView.findViewById(R.id.listView);
		rl_add.setOnClickListener(this);

		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("userInfoActivity");
		// Registered on the host activity, which is why onDestroy unregisters it through
		// getActivity.
		getActivity().registerReceiver(receiver, inFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("userInfoActivity".equals(action)) {
				userAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add:
			// Adding is blocked once the list holds exactly 8 roles.
			if (MyApp.getInstance().roleList.size() == 8) {
				Toast.makeText(getActivity(), "不能添加更多", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), AddUserActivity.class);
				// Started from the fragment, so the result returns to this fragment's
				// onActivityResult with REQUEST_BACK.
				startActivityForResult(intent, REQUEST_BACK);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BACK:
				// Refreshes the list so a role added by AddUserActivity appears.
				userAdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in findView and must use the same activity.
		getActivity().unregisterReceiver(receiver);
	}
}
