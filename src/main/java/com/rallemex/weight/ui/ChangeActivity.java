/*
 * Lets the user pick one of two background pictures from a grid. The chosen one is marked, its
 * index is saved in MySharedPreferences under BACKGROUND, and it is applied to ll_change. findView
 * must run before init because it loads msp and the saved index that init uses to mark the initial
 * selection.
 */
package com.rallemex.weight.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallemex.weight.R;
import com.rallemex.weight.adapter.GridAdapter;
import com.rallemex.weight.bean.Backgrounds;
import com.rallemex.weight.util.HorizontalActivity;
import com.rallemex.weight.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ChangeActivity extends HorizontalActivity implements View.OnClickListener{

	private GridView gridView;
	private ImageView iv_back;
	private List<Backgrounds> datas;
	private GridAdapter adapter;
	private LinearLayout ll_change;
	private int currentPos;
	private MySharedPreferences msp;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		context = this;
		findView();
		init();
	}

	private void init() {
		datas = new ArrayList<Backgrounds>();
		// img and name are parallel arrays; the loop uses name.length, so each name needs a
		// matching image at the same index.
		int[] img = {R.drawable.bg,R.drawable.bg1};
		String[] name = {"蓝色天空","海之蓝"};
		for(int i =0;i<name.length;i++)
		{
			Backgrounds bg = new Backgrounds();
			bg.name = name[i];
			bg.pic = img[i];
			datas.add(bg);
		}
		
		//选中当前图片
		datas.get(currentPos).isSelected = true;
		adapter = new GridAdapter(context, datas);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Clearing every flag first keeps exactly one item selected; for example, tapping
				// item 1 after item 0 leaves only item 1 marked.
				for(int i=0;i<datas.size();i++)
				{
					datas.get(i).isSelected = false;
				}
				datas.get(position).isSelected = true;
				adapter.notifyDataSetChanged();
				//保存背景位置
				msp.setInt(msp.BACKGROUND, position);
				//改变背景图片
				ll_change.setBackgroundResource(datas.get(position).pic);
			}
		});
		
	}

	private void findView() {
		//取上次选择的背景的位置
		msp = new MySharedPreferences(getApplicationContext());
		currentPos = msp.getInt(msp.BACKGROUND);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_change = (LinearLayout) findViewById(R.id.ll_change);
		gridView = (GridView) findViewById(R.id.gridView);
		// A transparent selector, so the grid draws no press highlight of its own.
		gridView.setSelector(new ColorDrawable(0));
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
