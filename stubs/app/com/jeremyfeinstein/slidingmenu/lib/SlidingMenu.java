/*
 * Stand-in for the third-party SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu,
 * which no package registry serves. A small working replacement with only what the app uses:
 * a left menu (behind content) and a secondary right menu beside the content. When a menu shows,
 * it is made visible and the content is pushed aside by the menu width (the width minus the behind
 * offset, so that much of the content stays visible and reachable); showContent hides both menus.
 * Menus open and close at once (no animation) through the calls below, and a tap on the strip of
 * content beside an open menu goes back to the content (not to the content's views). The app turns
 * dragging the content off (TOUCHMODE_NONE) and lets both menus open (LEFT_RIGHT).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Mode: both menus may open. */
	public static final int LEFT_RIGHT = 2;

	/** Touch mode of the content: dragging it never moves the menus. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHOW_CONTENT = 0;
	private static final int SHOW_MENU = 1;
	private static final int SHOW_SECONDARY = 2;

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private int mShowing = SHOW_CONTENT;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		// The content comes first, so a view lookup by id finds the content's views before the menus'.
		mContent = addHolder();
		mMenu = addHolder();
		mSecondaryMenu = addHolder();
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(GONE);
	}

	private FrameLayout addHolder() {
		FrameLayout holder = new FrameLayout(getContext());
		addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return holder;
	}

	/** Puts the content view above the menus (used by SlidingFragmentActivity.setContentView). */
	public void setContent(View view, android.view.ViewGroup.LayoutParams params) {
		mContent.removeAllViews();
		mContent.addView(view, params);
	}

	/**
	 * Returns the holder that wraps the content, not the view given to setContent as the library's
	 * getContent does. SlidingFragmentActivity inflates layouts against this holder.
	 */
	public View getContent() {
		return mContent;
	}

	/** Inflates the left menu (used by SlidingFragmentActivity.setBehindContentView). */
	public void setMenu(int layoutRes) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
	}

	public void setSecondaryMenu(int layoutRes) {
		mSecondaryMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryMenu, true);
	}

	/** Kept for the caller, which asks for LEFT_RIGHT, the only mode here. */
	public void setMode(int mode) {
	}

	/** Kept for the caller, which asks for TOUCHMODE_NONE, the only touch mode here. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Offset: how much of the content stays visible beside an open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Kept for the caller; no shadow drawable is set, so no shadow is drawn. */
	public void setShadowWidthRes(int resId) {
	}

	/** Kept for the caller; menus open at once, so there is no partial slide to fade. */
	public void setFadeDegree(float degree) {
	}

	public boolean isMenuShowing() {
		return mShowing != SHOW_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOW_SECONDARY;
	}

	public void showMenu() {
		show(SHOW_MENU);
	}

	public void showSecondaryMenu() {
		show(SHOW_SECONDARY);
	}

	public void showContent() {
		show(SHOW_CONTENT);
	}

	/** Opens the left menu from the content, otherwise goes back to the content. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void show(int which) {
		mShowing = which;
		mMenu.setVisibility(which == SHOW_MENU ? VISIBLE : GONE);
		mSecondaryMenu.setVisibility(which == SHOW_SECONDARY ? VISIBLE : GONE);
		requestLayout();
		invalidate();
	}

	private boolean onContentBesideMenu(MotionEvent ev) {
		return isMenuShowing() && ev.getX() >= mContent.getLeft() && ev.getX() < mContent.getRight();
	}

	/** While a menu shows, a touch that starts on the content strip is kept from the content's views. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && onContentBesideMenu(ev);
	}

	/** Lifting that touch goes back to the content. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return onContentBesideMenu(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isMenuShowing()) {
			showContent();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int menuWidth = Math.max(0, w - mBehindOffset);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), hSpec);
		mSecondaryMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int menuWidth = Math.max(0, w - mBehindOffset);
		int dx = mShowing == SHOW_MENU ? menuWidth : mShowing == SHOW_SECONDARY ? -menuWidth : 0;
		mContent.layout(dx, 0, dx + w, h);
		mMenu.layout(0, 0, menuWidth, h);
		mSecondaryMenu.layout(w - menuWidth, 0, w, h);
	}
}
