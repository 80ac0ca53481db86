/*
 * A history-list adapter: each TestInfo becomes a row with a formatted date, the weight, the BMI,
 * an image chosen by CountUtil.getBmiIndex and a sentence comparing the weight with the previous
 * one. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.rallemex.weight.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.util.CountUtil;
import com.rallemex.weight.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewRecordAdapter extends BaseAdapter {

	private static final String TAG = "NewRecordAdapter";

	private Context context;
	private List<TestInfo> infoList;

	public NewRecordAdapter(Context context, List<TestInfo> infoList) {
		this.context = context;
		this.infoList = infoList;
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only when there is no recycled row; otherwise the
		// holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_history, null);

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_weight = (TextView) convertView
					.findViewById(R.id.tv_weight);
			holder.tv_bmi = (TextView) convertView.findViewById(R.id.tv_bmi);
			holder.tv_reduce = (TextView) convertView
					.findViewById(R.id.tv_reduce);
			holder.iv_result = (ImageView) convertView
					.findViewById(R.id.iv_result);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TestInfo info = infoList.get(position);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日HH:mm");
		// timestamp holds seconds as text, and appending "000" turns it into milliseconds, e.g.
		// "1500000000" becomes 1500000000000; a null or non-numeric value makes parseLong throw
		// NumberFormatException.
		String date = simpleDateFormat.format(new Date(Long.parseLong(info.timestamp+ "000")));
		holder.tv_time.setText(date);
		String weight = info.weight;
		holder.tv_weight.setText("体重 : " + weight +"kg");
		String bmi = info.bmi;
		// bmi must parse as a float; null throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		float bm = Float.parseFloat(bmi);
		int bmiIndex = CountUtil.getBmiIndex(bm);
		// Indices 3 and 4 share the same image; an index outside 0–4 sets no image, so a recycled
		// row keeps its earlier one.
		switch (bmiIndex) {
		case 0:
			holder.iv_result.setImageResource(R.drawable.thiner);
			break;
		case 1:
			holder.iv_result.setImageResource(R.drawable.standard);
			break;
		case 2:
			holder.iv_result.setImageResource(R.drawable.fatter);
			break;
		case 3:
			holder.iv_result.setImageResource(R.drawable.fat);
			break;
		case 4:
			holder.iv_result.setImageResource(R.drawable.fat);
			break;
		}

		holder.tv_bmi.setText("BMI : " + bmi);
		String changeWeight = info.changeWeight;
		LogUtil.e(TAG, "changeWeight==" + changeWeight);
		if (!TextUtils.isEmpty(changeWeight)) {
			float cWei = Float.parseFloat(changeWeight);
			// For a drop, the leading minus sign is cut from the original text, e.g. "-1.5" shows
			// 1.5. A rise prints the parsed float instead, so "2.00" shows 2.0.
			if (cWei < 0) {
				String c = changeWeight.substring(1,
						changeWeight.length());
				holder.tv_reduce.setText("比上次减少" + c + "公斤哦");
			} else if (cWei == 0) {
				holder.tv_reduce.setText("和上次体重持平哦");
			} else if (cWei > 0) {
				holder.tv_reduce.setText("比上次增加" + cWei + "公斤哦");
			}
		} else {
			// Cleared so that a recycled row does not keep the text from its last binding.
			holder.tv_reduce.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_weight;
		TextView tv_bmi;
		TextView tv_reduce;
		ImageView iv_result;
	}
}
