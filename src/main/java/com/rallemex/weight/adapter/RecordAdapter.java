/*
 * A history adapter that shows each TestInfo as an item_record row with its date, weight and BMI.
 * The row views are cached in a ViewHolder stored as the tag of the recycled view.
 */
package com.rallemex.weight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.bean.TestInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends BaseAdapter
{

	private static final String TAG = "RecordAdapter";
	
	private Context context;
	private List<TestInfo> infoList;

	public RecordAdapter(Context context,List<TestInfo> infoList)
	{
		this.context = context;
		this.infoList = infoList;
	}
	
	@Override
	public int getCount()
	{
		return infoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Inflates and caches the views only for a new row; a recycled row gives back its holder
		// through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,R.layout.item_record, null);
			
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
			holder.tv_bmi = (TextView) convertView.findViewById(R.id.tv_bmi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TestInfo info = infoList.get(position);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日HH:mm"); 
        // Treats timestamp as seconds: the appended "000" makes milliseconds before formatting as
        // month, day and time. A null or non-numeric timestamp throws NumberFormatException.
        String date = simpleDateFormat.format(new Date(Long.parseLong(info.timestamp+"000")));
		holder.tv_time.setText(date);
		String weight = info.weight;
		holder.tv_weight.setText("体重 : "+weight+"kg");
		String bmi = info.bmi;
		holder.tv_bmi.setText("BMI : "+bmi);
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_time;
		TextView tv_weight;
		TextView tv_bmi;
	}
}
