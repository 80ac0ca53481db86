/*
 * Stand-in for the third-party SlidingMenu library's
 * com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity, which no package registry serves.
 * A support-library FragmentActivity whose window holds a SlidingMenu: setContentView puts the
 * content into it, setBehindContentView the left menu, so findViewById (and the fragment
 * transactions that use it) reach the content and both menus.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		// Inflated against the content holder, so the layout's own root size is kept.
		View view = getLayoutInflater().inflate(layoutResID, (ViewGroup) menu.getContent(), false);
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view, params);
	}

	/** The left menu, behind the content. */
	public void setBehindContentView(int layoutResID) {
		// Nothing here requires this call: a screen that skips it just has an empty left menu. The
		// library's activity instead throws IllegalStateException after onCreate when no behind
		// view was set.
		getSlidingMenu().setMenu(layoutResID);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
