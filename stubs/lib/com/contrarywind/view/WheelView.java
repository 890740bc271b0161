// Stand-in for the wheelview library's WheelView (com.contrarywind is not served by the registry), written from the
// app's calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel of items: the current item sits in the middle between two lines, its neighbours above and
 * below in a paler colour. Dragging turns the wheel; when the finger lifts, it settles on the item nearest the
 * middle, which becomes the current item. A cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;
    private boolean isLoop = true;
    /**
     * Seven rows by default; the library's WheelView defaults to 11.
     */
    private int itemsVisible = 7;
    private float lineSpacingMultiplier = 1.6f;
    private String label;
    private boolean isCenterLabel = true;
    /** How far a drag has turned the wheel past the current item, in pixels (positive: towards later items). */
    private float offset;
    private float lastY;

    private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintOuterText.setColor(0xFFA8A8A8);
        paintCenterText.setColor(0xFF2A2A2A);
        paintOuterText.setTextAlign(Paint.Align.CENTER);
        paintCenterText.setTextAlign(Paint.Align.CENTER);
        paintIndicator.setColor(0xFFD5D5D5);
        paintIndicator.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(18);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public final void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public final void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        offset = 0;
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    public final void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /** In sp. */
    public final void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintOuterText.setTextSize(px);
        paintCenterText.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setItemsVisibleCount(int visibleCount) {
        // Taken as given; the library rounds an even count up to an odd one and adds two rows for
        // the half-shown edges.
        itemsVisible = Math.max(1, visibleCount);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Only the lower bound of 1 is kept; the library also caps the multiplier at 4.
        this.lineSpacingMultiplier = Math.max(1f, lineSpacingMultiplier);
        requestLayout();
    }

    /** The unit written after the items (年, 月, …). */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Whether the label follows the middle item only, rather than every item. */
    public void isCenterLabel(boolean isCenterLabel) {
        this.isCenterLabel = isCenterLabel;
        invalidate();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        // a font without metrics counts as high as its size
        float textHeight = fm.descent - fm.ascent > 0 ? fm.descent - fm.ascent : paintCenterText.getTextSize();
        return textHeight * lineSpacingMultiplier;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, paintCenterText.measureText(textAt(i, true)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * itemsVisible) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private String textAt(int index, boolean center) {
        String text = String.valueOf(adapter.getItem(index));
        if (label != null && (center || !isCenterLabel)) {
            text += label;
        }
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintIndicator);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintIndicator);
        if (count == 0) {
            return;
        }
        int shift = (int) Math.floor(offset / itemHeight);
        float fraction = offset - shift * itemHeight;
        int half = itemsVisible / 2 + 1;
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        for (int i = -half; i <= half; i++) {
            int index = currentItem + shift + i;
            if (isLoop) {
                index = Math.floorMod(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - fraction;
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            float baseline = y - (fm.ascent + fm.descent) / 2;
            canvas.drawText(textAt(index, center), getWidth() / 2f, baseline, center ? paintCenterText : paintOuterText);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = count();
        if (count == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                if (!isLoop) {
                    float itemHeight = itemHeight();
                    offset = Math.max(-currentItem * itemHeight, Math.min((count - 1 - currentItem) * itemHeight, offset));
                }
                invalidate();
                return true;
            // The wheel stops where the finger lifts; the library flings on after a fast drag and
            // also turns to an item that is tapped, which this stub doesn't.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int index = currentItem + Math.round(offset / itemHeight());
                index = isLoop ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
                boolean changed = index != currentItem;
                setCurrentItem(index);
                if (changed && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(index);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
