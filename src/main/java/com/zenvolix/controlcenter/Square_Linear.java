/*
 * LinearLayout that measures itself normally, then replaces its height with its measured width so
 * the box is square.
 */
package com.zenvolix.controlcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Square_Linear extends LinearLayout {
        public int measuredWidth;
        public Square_Linear(Context context) {
            super(context);
        }

        public Square_Linear(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public Square_Linear(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

             measuredWidth = getMeasuredWidth();

            // super.onMeasure already measured the children against the original height spec. Only
            // this layout's own reported height changes, not the children's.
            setMeasuredDimension(measuredWidth, measuredWidth);
        }

    }
