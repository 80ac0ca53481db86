/*
 * Starts the slide-in and slide-out animations of a panel. Each call loads the animation resource
 * afresh, so two views never share one running animation.
 */
package com.rallemex.weight.util;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.rallemex.weight.R;

/**
 * 滚轮面板的进出动画
 */
public class AnimationUtil {

	/**
	 * 显示动画: the panel slides in. The caller makes it visible right after.
	 */
	public static void showAnimation(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.activity_translate_in));
	}

	/**
	 * 隐藏动画: the panel slides out. The caller hides it right after; a view that still has an
	 * animation keeps being drawn until the animation ends.
	 */
	public static void backAnimation(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.activity_translate_out));
	}
}
