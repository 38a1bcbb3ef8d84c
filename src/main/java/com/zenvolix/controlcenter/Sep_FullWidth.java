/*
 * Image view that keeps the width its parent allows and sets its height to one nineteenth of that
 * width, storing the height in the public heightobserver field as well.
 */
package com.zenvolix.controlcenter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Sep_FullWidth extends AppCompatImageView {

    int measuredWidth;
    public int heightobserver;

    public Sep_FullWidth(Context context) {
        super(context);
    }

    public Sep_FullWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sep_FullWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = this.getMeasuredWidth();
        // Integer division truncates: a measured width of 1900 px gives a height of 100 px, and
        // any width under 19 px gives 0.
        heightobserver = measuredWidth / 19;
        setMeasuredDimension(measuredWidth, heightobserver);
    }
}
