/*
 * Sizes, draws and scrolls a vertical picker. onMeasure reserves visibleItems rows of itemHeight,
 * and onDraw paints those rows centred on currentItem. onTouchEvent turns drag distance into calls
 * to setCurrentItem, the one place where the index is wrapped or range-checked. The adapter,
 * cyclic flag and row count are plain fields, so a change shows on the next draw or drag.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dji.video.adapter.IndexedSource;

/**
 * Shows an IndexedSource's items around the current one; a vertical drag moves the current item
 * by one for every item height dragged, wrapping at the ends when cyclic.
 */
public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndexedSource adapter;
    /**
     * With an even count such as 4, onMeasure reserves four rows while onDraw still paints offsets
     * -2..2, which is five rows.
     */
    private int visibleItems = 5;
    private boolean cyclic = false;
    private int currentItem = 0;
    /**
     * Y of the touch point where the last whole step was taken, not where the finger last moved.
     */
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAdapter(IndexedSource adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap when cyclic and are ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.size();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo keeps the result non-negative: with count 10 and index -1, -1 % 10
            // is -1, plus 10 is 9, and 9 % 10 is 9.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        currentItem = index;
        invalidate();
    }

    private float itemHeight() {
        // Row height follows the text size: 40 gives 60 px, so five visible rows measure 300 px.
        return paint.getTextSize() * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * visibleItems);
        // resolveSize lets the parent's height spec cap or override the wanted height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.size() == 0) {
            return;
        }
        float h = itemHeight();
        float centre = getHeight() / 2f;
        // Integer division centres the rows on offset 0: 5 visible items give offsets -2 to 2.
        for (int offset = -visibleItems / 2; offset <= visibleItems / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                // When not cyclic, an index outside the adapter's range is passed to get as is; a
                // null result leaves that row empty.
                index = ((index % adapter.size()) + adapter.size()) % adapter.size();
            }
            String text = adapter.get(index);
            if (text != null) {
                paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
                // Lowering the baseline by a third of the text size puts the glyphs roughly on the
                // row's centre line.
                canvas.drawText(text, getWidth() / 2f, centre + offset * h + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on DOWN claims the gesture so that the MOVE events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives positive steps and later items; the cast truncates, so 150 px
                // with 60 px rows gives 2 steps.
                int steps = (int) ((lastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    setCurrentItem(currentItem + steps);
                    // Only the distance used by whole steps is consumed, so the 30 px left over
                    // counts towards the next move, even when setCurrentItem ignored an
                    // out-of-range index.
                    lastY -= steps * itemHeight();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
