/*
 * An adapter that lists users by name and avatar, with avatars loaded through an ImageLoader the
 * adapter creates for itself. The row at curPos is drawn pressed to mark it as selected, and
 * setbackground moves that mark and redraws the list.
 */
package com.rallemex.weight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.util.ImageLoader;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private Context context;
	private List<User> userList;
	private int curPos = 0;
	private ImageLoader imageLoader;
	public UserAdapter(Context context, List<User> userList) {
		super();
		this.context = context;
		this.userList = userList;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_user, null);
			holder.rl_add = (RelativeLayout) convertView.findViewById(R.id.rl_add);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The pressed state is set both ways because a recycled row may still be pressed from its
		// last position.
		if(position == curPos){
			holder.rl_add.setPressed(true);
		}else{
			holder.rl_add.setPressed(false);
		}
		User user = userList.get(position);
		holder.tv_name.setText(user.name);
		imageLoader.DisplayImage(user.pic, holder.iv_portrait, false);
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv_name;
		ImageView iv_delete;
		RelativeLayout rl_add;
		ImageView iv_portrait;
	}
	
	/** 设置哪一个背景被选中 */
	public void setbackground(int position) {
		// No range check is made: a position past the end leaves no row marked, and 0 marks the
		// first row, as at the start.
		curPos = position;
		notifyDataSetChanged();
	}

}
