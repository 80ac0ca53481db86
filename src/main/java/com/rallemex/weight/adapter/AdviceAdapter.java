/*
 * A list adapter for AdviceInfo entries; each row shows the entry's content and time. Rows
 * alternate between two layouts: even positions use item_other and odd positions use item_me.
 */
package com.rallemex.weight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.bean.AdviceInfo;

import java.util.List;

public class AdviceAdapter extends BaseAdapter {
	private Context context;
	private List<AdviceInfo> adviceList;
	TextView tv_advice, tv_time;

	public AdviceAdapter(Context context, List<AdviceInfo> adviceList) {
		this.context = context;
		this.adviceList = adviceList;
	}

	@Override
	public int getCount() {
		return adviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return adviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View view;
		// A new view is inflated on every call and convertView is ignored, so a row never reuses
		// the other layout; for example, position 3 always gets item_me.
		if (position % 2 == 0) {
			view = View.inflate(context, R.layout.item_other,
					null);
		} else {
			view = View.inflate(context, R.layout.item_me, null);
		}
		AdviceInfo info = adviceList.get(position);
		// These fields are overwritten on every call and hold only the views of the row bound
		// last.
		tv_advice = (TextView) view.findViewById(R.id.tv_content);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_advice.setText(info.content);
		tv_time.setText(info.time);
		return view;
	}
	class ViewHolder {
		TextView tv_advice;
		TextView tv_time;
	}
}
