/*
 * Image view that lets the parent decide its width, then reports a height equal to it, which makes
 * a square whatever height spec was passed.
 */
package com.zenvolix.controlcenter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Square_Image extends AppCompatImageView {
        public int measuredWidth;


        public Square_Image(Context context) {
            super(context);
        }

        public Square_Image(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public Square_Image(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            measuredWidth = getMeasuredWidth();

            // Replaces the size super.onMeasure set and discards the height it computed from
            // heightMeasureSpec. A view 300 px wide is therefore 300 px tall.
            setMeasuredDimension(measuredWidth, measuredWidth);
        }

    }
