/*
 * A LinearLayout that is always measured square: the height spec is passed for both sides, so the
 * width follows the height.
 */
package com.garbevan.finddiftoys;

import android.content.Context;
import android.widget.LinearLayout;

public class SquareLayoutHorisontal extends LinearLayout {
    public SquareLayoutHorisontal(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec); //ширина всегда равна высоте
    }
}
