package com.evrotia.trainstatuslivenew.irctc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is always forced to equal its measured width.
 */
public class EvrotiaSquareImageView extends ImageView
    {
        public EvrotiaSquareImageView(Context context) {
            super(context);
        }

        public EvrotiaSquareImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public EvrotiaSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The width from super.onMeasure is reused as the height; this call must come after
            // super.onMeasure.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
