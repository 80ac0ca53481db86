/*
 * Draws a list of integers as a polyline with a dot and a value label at each point. The x spacing
 * depends only on the number of values, and y on where each value lies between the list's minimum
 * and maximum. Both are recomputed on every draw.
 */
package com.rallemex.weight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Line chart of a month's weights in list order: evenly spaced points scaled between the lowest
 * and highest weight, each marked with its value. An empty list draws nothing. The list is copied,
 * since the caller reuses it.
 */
public class DiagramView extends View {

	private final List<Integer> values;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float density;

	public DiagramView(Context context, List<Integer> values) {
		super(context);
		this.values = new ArrayList<Integer>(values);
		density = getResources().getDisplayMetrics().density;
		// Dark grey, the layouts' text colour, so the chart stands out on its white container.
		paint.setColor(Color.rgb(0x33, 0x33, 0x33));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * density);
		paint.setStrokeWidth(2 * density);
	}

	public List<Integer> getValues() {
		return values;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (values.isEmpty()) {
			return;
		}
		// The 20 dp margin on every side leaves room for the labels above the highest point.
		float pad = 20 * density;
		float left = pad, right = getWidth() - pad, top = pad, bottom = getHeight() - pad;
		int min = Collections.min(values);
		int max = Collections.max(values);
		// Equal values would divide by zero below; widening to min-1..max+1 centres them, e.g. all
		// 60 gives range 59..61 and every point at mid-height.
		if (max == min) {
			min--;
			max++;
		}
		int n = values.size();
		path.reset();
		for (int i = 0; i < n; i++) {
			// A single value is centred, since n - 1 would be zero; with n = 3 the points sit at
			// left, middle and right.
			float x = n > 1 ? left + i * (right - left) / (n - 1) : (left + right) / 2;
			// Screen y grows downwards, so the minimum lands on bottom and the maximum on top.
			float y = bottom - (values.get(i) - min) * (bottom - top) / (max - min);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			// The style is switched for each point because the same paint strokes the path after
			// the loop.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x, y, 3 * density, paint);
			canvas.drawText(String.valueOf(values.get(i)), x, y - 6 * density, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}
}
