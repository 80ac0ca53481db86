/*
 * Draws an indeterminate spinner that redraws every frame while it is shown. The arc's angle and
 * length come from the uptime clock rather than stored state, so the spinner needs no start or
 * stop call. The stroke width is the borderWidth attribute, 3 dp by default.
 */
package com.rallemex.weight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.rallemex.weight.R;

/**
 * Indeterminate spinner shown while a request runs: an arc of width borderWidth that turns once a
 * second and grows and shrinks as it turns.
 */
public class CircularProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgress);
		float borderWidth = a.getDimension(R.styleable.CircularProgress_borderWidth,
				3 * getResources().getDisplayMetrics().density);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(Color.rgb(0x33, 0x99, 0xe6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the thick line from being clipped at the view's
		// edges.
		float inset = paint.getStrokeWidth() / 2;
		oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		long time = SystemClock.uptimeMillis();
		// One full turn per 1000 ms; 250 ms into a second, the arc starts at 90 degrees.
		float start = time % 1000 * 360 / 1000f;
		// Over each 2000 ms the sweep shrinks from 270 degrees (t % 2000 = 0) to 30 (at 1000) and
		// grows back.
		float sweep = 30 + 240 * Math.abs(time % 2000 - 1000) / 1000f;
		canvas.drawArc(oval, start, sweep, false, paint);
		// Frames are scheduled only while the view is shown, so a hidden spinner stops redrawing
		// itself.
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
