package com.zenvolix.controlcenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedPoints, int points);

        void onStartTrackingTouch(BoxedVertical boxedPoints);

        void onStopTrackingTouch(BoxedVertical boxedPoints);
    }

    // covers the screen brightness range, the slider that gets no setMax
    int max = 255;
    int value;
    OnValuesChangeListener listener;
    Paint boxPaint = new Paint();
    Paint fillPaint = new Paint();

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.argb(90, 0, 0, 0));
        fillPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    // no height of its own: its cell takes Square_DoubleHeight's, then sizes the slider to it
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), boxPaint);
        canvas.drawRect(0, getHeight() - getHeight() * value / (float) max, getWidth(), getHeight(), fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                valueFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                valueFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    // the bottom edge is 0 and the top edge is max
    private void valueFromTouch(MotionEvent event) {
        setValue(Math.round(max * (getHeight() - event.getY()) / getHeight()));
        if (listener != null) listener.onPointsChanged(this, value);
    }
}
