/*
 * Draws a horizontal bar as two lines along the view's vertical centre: a full-width background
 * line, then a progress line whose length is progress/max of the width. onMeasure sets the stroke
 * width to the measured height so both lines fill the view vertically. Colours come from the
 * cpb_progressColor and cpb_backgroundColor attributes when present, otherwise from the secondary
 * colour and a fixed default.
 */
package com.renberen.aiostatussaver.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renberen.aiostatussaver.R;

public class CustomProgressBar extends View {
    private Paint progressPaint;
    private Paint disabledProgressPaint;

    /**
     * max starts at 100, and setMax only accepts positive values, so the division in onDraw never
     * divides by zero.
     */
    private long max = 100;
    private long progress;

    public CustomProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int progressColor = ContextCompat.getColor(context, R.color.colorSecondary);
        int disabledProgressColor = 0x1A000000;
        if (attrs != null) {
            @SuppressLint("CustomViewStyleable")
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
            progressColor = array.getColor(R.styleable.CustomProgressBar_cpb_progressColor, progressColor);
            disabledProgressColor = array.getColor(R.styleable.CustomProgressBar_cpb_backgroundColor, disabledProgressColor);
            array.recycle();
        }

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);

        disabledProgressPaint = new Paint();
        disabledProgressPaint.setColor(disabledProgressColor);
    }

    public void setMax(long max) {
        // Zero or negative values are ignored and the old max is kept, but the view still redraws.
        if (max > 0) this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        // Not clamped here; onDraw draws any value at or above max as a full-width line.
        this.progress = progress;
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public long getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size from the height spec rather than getHeight(), since layout has not
        // assigned the final height yet.
        progressPaint.setStrokeWidth(MeasureSpec.getSize(heightMeasureSpec));
        disabledProgressPaint.setStrokeWidth(MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, disabledProgressPaint);
        // Multiplying before dividing keeps long precision. Example: progress 30, max 120, width
        // 400 gives an end x of 30 * 400 / 120 = 100.
        canvas.drawLine(0, getHeight() / 2, progress >= max ? getWidth() : progress * getWidth() / max, getHeight() / 2, progressPaint);
    }
}
