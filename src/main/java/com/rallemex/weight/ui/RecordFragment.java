/*
 * Shows the weight records of the role currently chosen in MyApp, 30 per page. Creating the view
 * reads roleId from MyApp.roleList at currentPos, wires pull-to-refresh and load-more, and sends
 * the first GetRecord request. Every reply returns through mHandler, which adds rows to infoList,
 * the list the adapter shows. pageIndex is shared state: refresh and the receiver reset it to 1,
 * load-more increments it, and the handler uses it to decide whether a reply replaces or extends
 * the list. A receiver reloads from page 1 when the role changes or records are deleted, and
 * onDestroy unregisters it.
 */
package com.rallemex.weight.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.adapter.RecordAdapter;
import com.rallemex.weight.bean.RecordResult;
import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.LogUtil;
import com.rallemex.weight.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录界面
 */
public class RecordFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
	private View mView;
	private SwipeRefreshLayout swipeLayout;
	protected static final String TAG = "RecordFragment";
	/**
	 * 获得历史记录
	 */
	protected static final int GETRECORD = 0x11;
	private List<TestInfo> infoList;// 记录数据

	private RecordAdapter recordAdapter;
	private LoadMoreListView listView;
	/**
	 * 1-based number of the page last requested; it is sent as a string together with pageSize.
	 */
	private int pageIndex = 1;
	private int pageSize = 30;
	private String roleId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_record, container, false);
		findView();
		init();
		return mView;
	}

	private void init() {
		List<User> roleList = MyApp.getInstance().roleList;
		int pos = MyApp.getInstance().currentPos;
		// Requires roleList to hold an entry at currentPos, as set up after login; otherwise get
		// throws.
		User user = roleList.get(pos);
		roleId = user.roleid;

		swipeLayout.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);// 滑动刷新
		swipeLayout.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		listView.setCanLoadMore(true);
		// The request goes out before infoList and the adapter exist. This works because the reply
		// is delivered later on the main thread, after init has returned.
		DataRequest.getInstance().GetRecord(roleId, "" + pageIndex,
				"" + pageSize, mHandler, GETRECORD);

		infoList = new ArrayList<TestInfo>();
		recordAdapter = new RecordAdapter(getActivity(), infoList);
		listView.setAdapter(recordAdapter);
	}

	private void findView() {
		swipeLayout = (SwipeRefreshLayout) mView
				.findViewById(R.id.swipeLayout);
		listView = (LoadMoreListView) mView.findViewById(R.id.listView);
		IntentFilter interFilter = new IntentFilter();
		interFilter.addAction("rightFragment");// 右侧栏退出更新
		interFilter.addAction("update");// 我的界面里数据删除
		getActivity().registerReceiver(receiver, interFilter);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(
				android.os.Message msg) {
			switch (msg.what) {
			case GETRECORD:
				RecordResult result = (RecordResult) msg.obj;
				onResult(result);
				break;

			case DataRequest.REQUEST_ERROR:
				String error = (String) msg.obj;
				Toast.makeText(getActivity(), error,
						Toast.LENGTH_SHORT).show();
				// On a request error, load-more is switched off and the refresh spinner is
				// stopped, so neither keeps waiting.
				listView.setCanLoadMore(false);
				swipeLayout.setRefreshing(false);
				break;
			}
		}

		private void onResult(RecordResult result) {
			if (!TextUtils.isEmpty(result.code)) {
				String code = result.code;
				if ("1".equals(code)) {
					// Page 1 means a fresh load (first load, refresh or broadcast), so old rows
					// are cleared and load-more is re-enabled; later pages only end the load-more
					// state and append. E.g. after two load-mores pageIndex is 3, and 30 new rows
					// join the 60 already shown.
					if (pageIndex == 1) {
						infoList.clear();
						swipeLayout.setRefreshing(false);
						listView.setCanLoadMore(true);
					} else {
						listView.onLoadMoreComplete();
					}
					List<TestInfo> list = result.weightList;
					for (TestInfo testInfo : list) {
						infoList.add(testInfo);
					}
					recordAdapter.notifyDataSetChanged();
				} else {
					// Codes 2 and 3 mean no more data: a toast appears only if nothing is shown
					// yet, and paging stops. Code -1 stops paging with a toast, and other codes
					// are ignored.
					if ("2".equals(code) || "3".equals(code)) {
						if (infoList.size() == 0) {
							Toast.makeText(getActivity(), "没有记录信息",
									Toast.LENGTH_SHORT).show();
						}
						recordAdapter.notifyDataSetChanged();
						listView.setCanLoadMore(false);
						swipeLayout.setRefreshing(false);
						listView.onLoadMoreComplete();
					} else {
						if ("-1".equals(code)) {
							Toast.makeText(getActivity(), "参数错误",
									Toast.LENGTH_SHORT)
									.show();
							listView.setCanLoadMore(false);
							swipeLayout.setRefreshing(false);
						}

					}
				}
			}
		}

	};

	@Override
	public void onLoadMore() {
		// The page number is raised before the request, so the handler's pageIndex check treats
		// the reply as an appended page.
		pageIndex++;
		DataRequest.getInstance().GetRecord(roleId, "" + pageIndex,
				"" + pageSize, mHandler, GETRECORD);
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the handler clear infoList when the reply arrives rather than now,
		// so the old rows stay visible during the refresh.
		pageIndex = 1;
		DataRequest.getInstance().GetRecord(roleId, "" + pageIndex,
				"" + pageSize, mHandler, GETRECORD);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 右侧栏退出更新 roleId发生变化
			if ("rightFragment".equals(intent.getAction())) {
				pageIndex = 1;// 重置为1
				// Unlike a refresh, the list is emptied at once, because its rows belong to the
				// previous role.
				infoList.clear();// 清除旧数据
				recordAdapter.notifyDataSetChanged();
				List<User> roleList = MyApp.getInstance().roleList;
				int position = MyApp.getInstance().currentPos;
				// With no roles, no request is sent and the list stays empty.
				if (roleList != null && roleList.size() > 0) {
					roleId = roleList.get(position).roleid;
				} else {
					return;
				}
				LogUtil.e(TAG, "roleId==" + roleId);
				DataRequest.getInstance().GetRecord(roleId, "" + pageIndex,
						"" + pageSize, mHandler, GETRECORD);
			} else {
				// 我的界面里历史记录数据删除，相连更新
				if ("update".equals(intent.getAction())) {
					pageIndex = 1;// 重置为1
					infoList.clear();// 清除旧数据
					recordAdapter.notifyDataSetChanged();
					roleId = MyApp.getInstance().roleList.get(MyApp
							.getInstance().currentPos).roleid;
					LogUtil.e(TAG, "roleId==" + roleId);
					DataRequest.getInstance().GetRecord(roleId,
							"" + pageIndex, "" + pageSize, mHandler, GETRECORD);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in findView, so the activity stops delivering these
		// broadcasts to this fragment.
		getActivity().unregisterReceiver(receiver);
	}

}
