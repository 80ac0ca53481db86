/*
 * Binds a list of Backgrounds to grid cells. getView inflates a cell only when none is recycled,
 * keeps its three views in a ViewHolder stored as the cell's tag, and then, for new and reused
 * cells alike, sets the picture, name and check mark from the item at that position. The list is
 * held by reference, not copied, so changes to it show the next time cells are drawn.
 */
package com.rallemex.weight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.bean.Backgrounds;

import java.util.List;

/**
 * Background thumbnails: each cell shows its picture and name, and the check mark on the item
 * whose isSelected is set.
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private List<Backgrounds> datas;

	public GridAdapter(Context context, List<Backgrounds> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against the grid, so the cell keeps the height its layout gives.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
			holder.rl_bg = convertView.findViewById(R.id.rl_bg);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.tv_bg_name = (TextView) convertView.findViewById(R.id.tv_bg_name);
			// The holder is stored in the view's tag, so a recycled cell skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Backgrounds bg = datas.get(position);
		holder.rl_bg.setBackgroundResource(bg.pic);
		holder.tv_bg_name.setText(bg.name);
		// Both states are set on every call, because a recycled cell would otherwise keep the
		// check mark of the item it showed before.
		holder.iv_check.setVisibility(bg.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		View rl_bg;
		ImageView iv_check;
		TextView tv_bg_name;
	}
}
