/*
 * Draws a filled sine wave whose baseline sits level percent up from the bottom. Every onDraw
 * advances phase and moves level one point towards target, then schedules the next frame while
 * shown, so the waves keep moving even when the level is reached. changeWater only sets target,
 * and sets level too when not animating.
 */
package com.rallemex.weight.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.rallemex.weight.R;

/**
 * Moving water filling the view from the bottom up to a level in percent of its height. The
 * string wave_width holds how many waves span the width, wave_offset their height in dp.
 */
public class WaveView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final int waveCount;
	private final float amplitude;
	// water level drawn now, moving towards target when animated
	private float level;
	private int target;
	private float phase;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		waveCount = Integer.parseInt(res.getString(R.string.wave_width));
		// Half of wave_offset, so crest to trough spans the full wave_offset in dp.
		amplitude = Integer.parseInt(res.getString(R.string.wave_offset)) * res.getDisplayMetrics().density / 2;
		paint.setColor(0x66ffffff);
	}

	/** Sets the water level (0..100); with animate it rises or falls one point per frame. */
	public void changeWater(int value, boolean animate) {
		target = Math.max(0, Math.min(100, value));
		if (!animate) {
			level = target;
		}
		invalidate();
	}

	public int getWater() {
		return target;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Level 0 puts waterTop on the bottom edge and 100 on the top; e.g. level 2 on a 100 px
		// view gives 98, and the amplitude below is then clamped to 2 px.
		float waterTop = height - height * level / 100;
		// The crests stay inside the view and flatten out on an empty or full view.
		float a = Math.min(amplitude, Math.min(height - waterTop, waterTop));
		path.reset();
		path.moveTo(0, height);
		// The curve is sampled every 4 px; when the width isn't a multiple of 4, the lineTo after
		// the loop still reaches the right edge.
		for (int x = 0; x <= width; x += 4) {
			// waveCount full periods fit across the width, and phase shifts them sideways each
			// frame.
			path.lineTo(x, waterTop + a * (float) Math.sin(2 * Math.PI * waveCount * x / width + phase));
		}
		path.lineTo(width, height);
		path.close();
		canvas.drawPath(path, paint);

		// 0.1 rad per frame; the modulo keeps phase small so float precision does not drift.
		phase = (float) ((phase + 0.1) % (2 * Math.PI));
		// The step is clamped to ±1: going from 40 to 43 takes three frames, and a fractional gap
		// is closed exactly.
		level += Math.max(-1, Math.min(1, target - level));
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
