// Plain stand-in for the alorma timeline library, which Maven Central does not serve: a vertical line with a dot on it.
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundTimelineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int timelineType = 1;

    public RoundTimelineView(Context context) {
        this(context, null);
    }

    public RoundTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Color and width are fixed; the library takes them from XML attributes.
        paint.setColor(0xFF1A4F8B);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    // 0 is the first row (no line above the dot), 3 the last (no line below), any other a middle row.
    public void setTimelineType(int timelineType) {
        this.timelineType = timelineType;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.drawLine(x, timelineType == 0 ? y : 0, x, timelineType == 3 ? y : getHeight(), paint);
        canvas.drawCircle(x, y, Math.min(getWidth(), getHeight()) / 3f, paint);
    }
}
