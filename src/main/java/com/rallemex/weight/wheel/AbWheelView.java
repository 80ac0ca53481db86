/*
 * Draws up to seven rows of adapter text around currentItem and turns vertical drags into index
 * changes. Finger movement accumulates in scrollingOffset. Whenever that passes half a row,
 * currentItem moves and the offset is reduced by whole rows, so the rows appear to slide. Every
 * index change goes through setCurrentItem, which wraps or rejects the index and notifies
 * listeners. Size depends on the adapter, label and text sizes, so the setters for those request
 * layout as well as a redraw.
 */
package com.rallemex.weight.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker. The current item sits in the middle row with the label after it, neighbours above
 * and below. Dragging vertically by one row moves the current item by one; every change reaches
 * the changing listeners with item indices. Text sizes are in sp.
 */
public class AbWheelView extends View {

    /**
     * The measured height holds five rows; onDraw draws one more on each side so rows can slide in
     * at the edges.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbWheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private String label;
    private int valueTextSize = 24;
    private int labelTextSize = 24;
    private int valueTextColor = Color.WHITE;
    private int labelTextColor = Color.WHITE;
    private Drawable centerSelectDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each listener gets onChanged with the old and new indices, then onStringChanged with their
     * texts.
     */
    private final List<AbOnWheelChangedListener> changingListeners = new ArrayList<AbOnWheelChangedListener>();

    // how far the rows are dragged from their rest position, in px; positive is downwards
    private float scrollingOffset;
    private float lastTouchY;

    public AbWheelView(Context context) {
        this(context, null);
    }

    public AbWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbWheelAdapter getAdapter() {
        return adapter;
    }

    /** Keeps the current index, moved onto the last item when the new adapter is shorter. */
    public void setAdapter(AbWheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        // Resetting the offset makes the new items start at rest; an empty adapter leaves
        // currentItem at 0.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indices wrap on a cyclic wheel and are ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps negatives as well: with count 10, index -1 becomes 9 and index 12 becomes 2.
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterating a copy lets a listener add listeners while being notified without a
            // ConcurrentModificationException.
            for (AbOnWheelChangedListener listener : new ArrayList<AbOnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
                // Texts are fetched from the adapter at notification time.
                listener.onStringChanged(this, adapter.getItem(old), adapter.getItem(index));
            }
            invalidate();
        }
    }

    /** Selects the first item whose text equals text; unknown text leaves the wheel as it is. */
    public void setCurrentText(String text) {
        for (int i = 0; i < getItemsCount(); i++) {
            // equals is called on text, so text must not be null.
            if (text.equals(adapter.getItem(i))) {
                setCurrentItem(i);
                return;
            }
        }
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setValueTextSize(int size) {
        valueTextSize = size;
        requestLayout();
        invalidate();
    }

    public void setLabelTextSize(int size) {
        labelTextSize = size;
        requestLayout();
        invalidate();
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
        invalidate();
    }

    /** Drawn behind the middle row. */
    public void setCenterSelectDrawable(Drawable drawable) {
        centerSelectDrawable = drawable;
        invalidate();
    }

    public void addChangingListener(AbOnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    private int getItemHeight() {
        // Each row is twice the larger text size; e.g. 24 sp at scaled density 2 gives 96 px.
        return (int) (sp(Math.max(valueTextSize, labelTextSize)) * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(sp(valueTextSize));
        // Width of a "0" times the longest item length, counting at least two characters.
        float width = paint.measureText("0") * Math.max(adapter == null ? 0 : adapter.getMaximumLength(), 2);
        if (label != null) {
            paint.setTextSize(sp(labelTextSize));
            // The label is counted twice because the value is centred, so the same width is kept
            // free on both sides of it.
            width += paint.measureText(label) * 2;
        }
        // Five rows high: with 96 px rows that is 480 px plus padding.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (centerSelectDrawable != null) {
            centerSelectDrawable.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(), (int) (centerY + itemHeight / 2f));
            centerSelectDrawable.draw(canvas);
        }
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp(valueTextSize));
        // Shifts from a row's centre line to its baseline so the text is vertically centred on y.
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        // half is 3, so rows -3..3 are drawn: one beyond the visible five on each side, for partly
        // scrolled rows.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // The drag offset shifts every row together; a positive offset moves them down.
            float y = centerY + i * itemHeight + scrollingOffset;
            // fade is 0 on the middle row and 1 three rows away, so alpha falls from 255 to 51.
            float fade = Math.min(1f, Math.abs(y - centerY) / (half * itemHeight));
            paint.setColor(valueTextColor);
            paint.setAlpha((int) (255 * (1 - 0.8f * fade)));
            canvas.drawText(adapter.getItem(index), centerX, y + baseline, paint);
        }
        if (label != null) {
            // paint still has the value text size here, so the label begins right after the
            // centred current value.
            float valueWidth = paint.measureText(adapter.getItem(currentItem));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(sp(labelTextSize));
            paint.setColor(labelTextColor);
            canvas.drawText(label, centerX + valueWidth / 2, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (!isEnabled() || count == 0) {
            // Returning false when empty or disabled leaves the touch to other views.
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            if (getParent() != null) {
                // Stops parent scroll containers from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scrollingOffset += event.getY() - lastTouchY;
            lastTouchY = event.getY();
            int itemHeight = getItemHeight();
            // Dragging down brings the earlier items into the middle row.
            int target = currentItem - Math.round(scrollingOffset / itemHeight);
            if (!isCyclic) {
                // A non-cyclic wheel stops at its first and last item; on a cyclic wheel
                // setCurrentItem wraps an out-of-range target.
                target = Math.max(0, Math.min(count - 1, target));
            }
            // Only the remainder beyond whole rows is kept: with 96 px rows, offset 60 rounds to
            // one row, currentItem 5 becomes 4, and the offset becomes 60 - 96 = -36.
            scrollingOffset -= (currentItem - target) * itemHeight;
            setCurrentItem(target);
            // At an end, further dragging is dropped so the first or last item can't slide away
            // from the middle row.
            if (!isCyclic && (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0)) {
                scrollingOffset = 0;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // There is no fling or settle animation: releasing snaps the rows back to rest on the
            // current item.
            scrollingOffset = 0;
            invalidate();
            break;
        }
        return true;
    }
}
