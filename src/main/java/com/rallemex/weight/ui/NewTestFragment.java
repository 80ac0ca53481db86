/*
 * Builds a test screen in which a header sits over a list and reacts to scrolling. The list gets
 * an invisible placeholder header row so that its entries start below the real header, and it is
 * filled with 100 generated text rows. On each scroll the listener asks getScrollY for the
 * scrolled distance in pixels and moves the header up by that amount, stopping at
 * mMinHeaderTranslation. The three text views move at a third of that speed. The circle view tilts
 * during small scrolls and, together with the arrow and two of the texts, hides once the distance
 * reaches 250 pixels.
 */
package com.rallemex.weight.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallemex.weight.R;
import com.rallemex.weight.view.MyCircleView;

import java.util.ArrayList;

/**
 * 新的测试界面
 */
public class NewTestFragment extends Fragment {
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_newtest, container, false);
		findView();
		initData();
		return mView;
	}

	private MyCircleView circleView;

	private void findView() {
		listView = (ListView) mView.findViewById(R.id.listView);
		mHeader = mView.findViewById(R.id.header);

		circleView = (MyCircleView) mView.findViewById(R.id.circleView);
		tv_weight = (TextView) mView.findViewById(R.id.tv_weight);
		tv_bmi = (TextView) mView.findViewById(R.id.tv_bmi);
		tv_name = (TextView) mView.findViewById(R.id.tv_name);
		iv_up = (ImageView) mView.findViewById(R.id.iv_up);

	}

	private TextView tv_weight, tv_bmi, tv_name;
	private ImageView iv_up;
	private ListView listView;
	private View mHeader;
	/*
	 * The hight of the header
	 */
	private int mHeaderHeight;

	private int mMinHeaderTranslation;
	/*
	 * The placeholder View is responsible for pushing the ListView content.
	 */
	private View mPlaceHolderView;
	private TypedValue mTypedValue = new TypedValue();
	private int mActionBarHeight;

	private void initData() {

		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.header_height);
		// Lowest header offset: the header may rise until two action-bar heights of it remain
		// visible, e.g. a 600 px header with a 112 px bar gives -600 + 224 = -376.
		mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight() * 2;

		final ArrayList<String> FAKES = new ArrayList<String>();
		for (int i = 0; i < 100; i++) {
			FAKES.add("entry " + i);
		}

		mPlaceHolderView = getActivity().getLayoutInflater().inflate(
				R.layout.view_header_placeholder, listView, false);
		// The placeholder takes list position 0, which getScrollY adds back as extra height once
		// the first visible position is 1 or more.
		listView.addHeaderView(mPlaceHolderView);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, FAKES));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int scrollY = getScrollY();
				// Math.max keeps the less negative value, so the header follows the scroll until
				// it reaches the floor; e.g. scrollY 100 gives -100, while scrollY 500 with a
				// floor of -376 gives -376.
				mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
				// Dividing by 3 makes the texts drift slower than the header for a parallax look,
				// e.g. -120 becomes -40.
				tv_weight.setTranslationY(Math.max(-scrollY,
						mMinHeaderTranslation) / 3);
				tv_bmi.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation)
						/ 3);
				tv_name.setTranslationY(Math.max(-scrollY,
						mMinHeaderTranslation) / 3);

				// f is one third, so at the 300 px limit the circle is tilted 100 degrees about
				// the X axis; past 300 px the last tilt that was set stays in place.
				float f = (1000.0f / 3000.0f);// 圆圈随滑动旋转的系数
				if (scrollY <= 300) {
					circleView.setRotationX(scrollY * f);
				}
				// From 250 px on, the name and BMI texts become transparent and the circle and
				// arrow leave the layout; below 250 px every scroll call restores them.
				if (scrollY >= 250) {
					tv_name.setAlpha(0f);
					tv_bmi.setAlpha(0f);
					circleView.setVisibility(View.GONE);
					iv_up.setVisibility(View.GONE);
				} else {
					circleView.setVisibility(View.VISIBLE);
					iv_up.setVisibility(View.VISIBLE);
					tv_name.setAlpha(1f);
					tv_bmi.setAlpha(1f);
				}

			}

		});
	}

	public int getActionBarHeight() {
		// Cached after the first lookup; zero means not yet resolved, so a theme value of 0 would
		// be looked up again on each call.
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		// 获取actionbar的高度
		getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, mTypedValue, true);
		// Converts the theme's dimension value into pixels for the current display.
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(
				mTypedValue.data, getResources().getDisplayMetrics());

		return mActionBarHeight;
	}

	/**
	 * Estimates the scrolled pixels from the first visible child: its hidden top part, plus the
	 * rows above it taken at this child's height, plus the placeholder once it has scrolled away.
	 * E.g. position 3, top -20, row 48, placeholder 300 gives 20 + 144 + 300 = 464.
	 */
	public int getScrollY() {
		View c = listView.getChildAt(0);
		// No child exists before the list is first laid out, so the distance counts as 0.
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

}
