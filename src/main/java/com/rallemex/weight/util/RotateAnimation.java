/*
 * Each frame first reports its progress to the listener, then builds a rotation about the X axis
 * with Camera and moves the pivot to the centre. A listener can use progress 0.5 as the moment to
 * swap content.
 */
package com.rallemex.weight.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D flip of a view about the horizontal line through (centerX, centerY). The first half turns
 * the view edge-on (0 to 90 degrees); the second half turns it back from -90 to 0, so content
 * swapped at the midpoint is never shown mirrored and the view ends flat.
 */
public class RotateAnimation extends Animation {

	/** 每一帧的插值进度 (0 to 1) */
	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private static final long DURATION = 600;

	private final float centerX;
	private final float centerY;
	/** true turns the top edge away from the viewer first, false towards. */
	private final boolean forward;
	private final Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// Progress 0.25 gives 45 degrees, 0.49 about 88, 0.5 gives -90, 0.75 gives -45 and 1 gives
		// 0, so the jump happens while the view is edge-on.
		float degrees = interpolatedTime < 0.5f ? 180f * interpolatedTime
				: 180f * interpolatedTime - 180f;
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the rotation and back after it makes the turn
		// happen about (centerX, centerY) instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
