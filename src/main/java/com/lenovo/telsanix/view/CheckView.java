/*
 * Circular check box drawn in code. The view is always measured as an mSize square, and onDraw
 * scales either a filled circle with a tick or a thin ring to that size. setChecked only redraws,
 * while the size setters trigger a new layout.
 */
package com.lenovo.telsanix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.lenovo.telsanix.uitils.Uitils;

/**
 * 选中状态的圆形勾选框：选中为蓝底白勾，未选中为灰色圆环
 */
public class CheckView extends View {

    public boolean isChecked;
    public int mSize;
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckView(Context context) {
        super(context);
        // Starts at the big size, 20 dp converted to pixels.
        mSize = Uitils.getDensityDimen(context, 20);
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    /**
     * 大尺寸为20dp，小尺寸为15dp；setmSize可再指定具体像素
     */
    public void setBigSize(boolean bigSize) {
        mSize = Uitils.getDensityDimen(getContext(), bigSize ? 20 : 15);
        // Uses requestLayout rather than invalidate because the measured size changes.
        requestLayout();
    }

    public void setmSize(int size) {
        mSize = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so layout params cannot change the size.
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = mSize / 2f;
        // The stroke grows with the size but is never under one pixel. A 24 px view gives a stroke
        // of 2, and a 9 px view gives 1.
        float stroke = Math.max(1f, mSize / 12f);
        if (isChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.parseColor("#579DFF"));
            canvas.drawCircle(radius, radius, radius, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke * 1.5f);
            mPaint.setColor(Color.WHITE);
            Path path = new Path();
            // The tick points are fractions of mSize, so the mark scales with the view. At 40 px
            // it runs from (10.8, 20.8) to (17.6, 27.2) to (29.6, 14.4).
            path.moveTo(mSize * 0.27f, mSize * 0.52f);
            path.lineTo(mSize * 0.44f, mSize * 0.68f);
            path.lineTo(mSize * 0.74f, mSize * 0.36f);
            canvas.drawPath(path, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.parseColor("#BBBBBB"));
            // The radius is reduced by the stroke width so that the stroke, which is centred on
            // the circle's edge, stays inside the view.
            canvas.drawCircle(radius, radius, radius - stroke, mPaint);
        }
    }
}
