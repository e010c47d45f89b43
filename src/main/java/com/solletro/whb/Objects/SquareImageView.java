/*
 * An ImageView that measures as a square whose side is the width it was given.
 */
package com.solletro.whb.Objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView  {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measuring normally first is what fills getMeasuredWidth(); with a width of 300 px the
        // view ends up 300 by 300, whatever the height spec asked.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // height follows the measured width to keep the view square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
