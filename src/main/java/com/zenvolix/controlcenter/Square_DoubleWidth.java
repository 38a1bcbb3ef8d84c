/*
 * Image view that keeps its measured width and sets its height to four ninths of it, ignoring the
 * height spec.
 */
package com.zenvolix.controlcenter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Square_DoubleWidth extends AppCompatImageView {
    public int heightobserver;
    int measuredWidth;

    public Square_DoubleWidth(Context context) {
        super(context);
    }

    public Square_DoubleWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Square_DoubleWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        // Dividing first rounds the width down to a multiple of 9. Width 100 gives 100/9 = 11,
        // then 11*4 = 44 rather than 44.4.
        heightobserver=(measuredWidth/9)*4;
        setMeasuredDimension(measuredWidth, heightobserver);
    }

}
