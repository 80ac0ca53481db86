/*
 * Draws a progress ring in two passes with one paint: a translucent full circle, then a white arc
 * of progress × 3.6 degrees. The stroke width is parsed from the circle_width string when the view
 * is constructed.
 */
package com.rallemex.weight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rallemex.weight.R;

/**
 * Score ring: a faint full circle with an arc from the top, clockwise, covering progress out of
 * 100; the string circle_width holds the ring's width in dp. setProgress may be called from any
 * thread.
 */
public class MyCircleView extends View {

	private static final int MAX = 100;

	private volatile int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public MyCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// parseInt throws during inflation unless circle_width holds a whole number.
		paint.setStrokeWidth(Integer.parseInt(getResources().getString(R.string.circle_width))
				* getResources().getDisplayMetrics().density);
	}

	/** Values are kept within 0..100; the ring is redrawn on the UI thread. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate rather than invalidate is what lets background threads call this.
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke width is subtracted so the ring's outer edge fits the smaller side of the
		// view.
		float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(0x55ffffff);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		// -90 starts at twelve o'clock; e.g. progress 25 sweeps 90 degrees, to three o'clock.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
